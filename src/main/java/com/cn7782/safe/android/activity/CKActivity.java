/*
 * Standalone base activity, not built on CoderActivity, that loads the activity_ck layout with its
 * own title bar and body container and offers setters for the title, buttons and icon. It reports
 * resume and pause to Umeng analytics and manages a single reusable loading dialog. It also hides
 * the soft keyboard when a touch lands outside the focused text field. Server replies are checked
 * with the same common-return rules as CoderActivity, with a redirect to login on code 1002.
 */
package com.cn7782.safe.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.AppManager;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class CKActivity extends Activity {
	private TextView title;
	private Button leftButton;
	private Button rightButton;
	private LinearLayout mainactivity_body;
	private ImageView typeIcon;
	public ProgressDialog progressDialog;
	/**
	 * The field initializer refers to this, so context is the activity itself.
	 */
	public Context context = this;
	/**
	 * Read only when showLoading builds a new dialog; see canCloseLoading.
	 */
	public boolean canCloseDialog = true;


	private String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, ">>>>>onCreate");
		// The activity is registered with AppManager before super.onCreate runs.
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects feature requests once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ck);
		// Every setter below uses fields set here, so they need onCreate to have finished.
		initViews();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// 收集并分析使用统计数据
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		View common_title = (View) findViewById(R.id.common_title);
		title = (TextView) common_title.findViewById(R.id.mainactivity_title);
		leftButton = (Button) common_title
				.findViewById(R.id.main_left_button);
		rightButton = (Button) common_title
				.findViewById(R.id.main_right_button);
		mainactivity_body = (LinearLayout) findViewById(R.id.mainactivity_body);
		
		typeIcon = (ImageView)common_title.findViewById(R.id.top_icon);
	}

	public void setTitle(String titleName) {
		title.setVisibility(View.VISIBLE);
		title.setText(titleName);
	}

	public void setTitleClickListener(
			android.view.View.OnClickListener onClickListener) {
		title.setOnClickListener(onClickListener);
	}

	public void setLeftBtn(String btnName) {
		// btnName is not read; the call only makes the left button visible.
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setLeftBtnClickListener(
			android.view.View.OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
	}

	public void setRightBtn(String btnName) {
		// btnName is not read; the call only makes the right button visible.
		rightButton.setVisibility(View.VISIBLE);
	}

	public void setRightBtnClickListener(
			android.view.View.OnClickListener onClickListener) {
		rightButton.setOnClickListener(onClickListener);
	}
	
	public void setRightBtnImage(int imgUrl){
		rightButton.setBackgroundResource(imgUrl);
	}
	
	public void setIcon(int imgSource){
		typeIcon.setVisibility(View.VISIBLE);
		typeIcon.setImageResource(imgSource);
	}

	public void setMainactivity_body(LinearLayout mainactivity_body) {
		this.mainactivity_body = mainactivity_body;
	}

	public LinearLayout getBodyLayout() {
		return mainactivity_body;
	}
	
	public Activity getActivity(){
		return this;
	}
	
	public void showLoading() {
		// The dialog is built once and reused. The key listener and canCloseDialog apply only when
		// it is built, so a changed flag takes effect after closeLoading has cleared the dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在加载中，请稍候...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			// With canCloseDialog false, a listener consumes the first back press (repeat count 0)
			// and closes the dialog through closeLoading; repeats and other keys go to default
			// handling. With it true, no listener is set and back uses the dialog's default
			// handling.
			if (!canCloseDialog) {
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							closeLoading();
							flag = true;
						}
						return flag;
					}
				});
			}
		}
		progressDialog.show();
	}

	public void closeLoading() {
		if (progressDialog != null) {
			try {
				// Hide, then cancel, then clear the field so the next showLoading builds a fresh
				// dialog. If either call throws, the field keeps the old dialog.
				progressDialog.hide();
				progressDialog.cancel();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void canCloseLoading(boolean flag) {
		// Affects only a dialog built after this call.
		canCloseDialog = flag;
	}

	/**
	 * 提示返回
	 */
	public  void showBackDialog() {

		// Confirm finishes this activity. The cancel listener is empty, so the dialog just closes.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("友情提示")
				.setMessage("您还有数据未提交,确定要离开页面?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								
								
							}
						}).create();
		dialog.show();
	}
	
	/*
	 * 点击空白区域隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the initial press is checked, and the event is dispatched as usual whether or not
		// the keyboard was hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// True only when the focused view is an EditText and the touch falls outside its bounds.
		// Example: a field at (10, 100) sized 200 x 50 spans x 10..210 and y 100..150, so a touch
		// at (50, 120) keeps the keyboard and one at (50, 200) hides it. The comparisons are
		// strict, so a touch exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token means the view has no window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With HIDE_NOT_ALWAYS, a keyboard that was opened with SHOW_FORCED stays open.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void requestLocInfo() {
	}
	
	
	/**
	 * 检查返回值是否合法
	 * 
	 * @param response
	 * @return
	 */
	public boolean checkCommonReturn(JSONObject response) {
		// Same rules as CoderActivity.checkCommonReturn. A null response gives false and "true"
		// gives true. "1002" gives false after replacing the token, logging out and opening
		// LoginActivity, and an exception gives false.
		boolean b = false;
		String common_return="";
		if (null != response) {
			try {
				common_return = JsonUtil.getCommonReturn(response);
				if ("true".equals(common_return)) {
					b = true;
				} else if ("1002".equals(common_return)) {
					// 重新登录
					ToastUtil.showMessage(getActivity(), "密码错误,请重新登录");
					BaseApplication.getInstance().saveTokenId("");
					AppManager.getAppManager().logoutApp(this);
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将activity置于节目顶层
					startActivity(intent);
				}
			} catch (Exception e) {
				b = false;

			}
		}
		return b;
	}

}
