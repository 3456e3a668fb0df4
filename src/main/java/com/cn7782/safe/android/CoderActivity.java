/*
 * Base activity that wraps each screen in a shared frame. onCreate inflates the base layout, which
 * holds a title bar (title text plus left and right buttons) and a content container. Subclasses
 * then place their own layout into that container with setContentLayout and adjust the bar with
 * the title and button setters, so those setters need onCreate to have run. onCreate also
 * registers the activity with AppManager and writes the device id and screen metrics to the
 * application's preferences. Resume and pause are reported to the Umeng analytics agent, and
 * checkCommonReturn validates server replies, sending the user back to login on code 1002.
 */
package com.cn7782.safe.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SysUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * activity的基类(处理标题栏、友盟统计)
 * 
 */
public class CoderActivity extends Activity {

	/**
	 * Root of the base layout; setBackground and setBackgroundColor paint this view, and
	 * getLy_root exposes it.
	 */
	private LinearLayout ly_root;

	/**
	 * Container inside the base layout that receives the views added by either setContentLayout
	 * overload.
	 */
	private LinearLayout ly_content;
	/**
	 * Containers around the left and right title buttons; hideBtnLeft and hideBtnRight change
	 * their visibility.
	 */
	private LinearLayout ly_left;
	private LinearLayout ly_right;
	/**
	 * The view most recently inflated by setContentLayout(int); it stays null if only the View
	 * overload was used.
	 */
	private View contentView;
	private TextView tv_title;
	private Button btn_left, btn_right;
	/**
	 * Protected so subclasses can reach the title bar directly; hideTitleView removes it from the
	 * layout.
	 */
	protected View titleView;
	private String TAG = "baseactivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws if window features are requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with AppManager, whose logoutApp is called from
		// checkCommonReturn on code 1002.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.base);
		ly_root = (LinearLayout) findViewById(R.id.ly_root);
		titleView = (View) findViewById(R.id.common_title);
		// Title widgets are looked up inside the common_title view, while the containers are found
		// in the whole base layout.
		tv_title = (TextView) titleView.findViewById(R.id.mainactivity_title);
		btn_left = (Button) titleView.findViewById(R.id.main_left_button);
		btn_right = (Button) titleView.findViewById(R.id.main_right_button);
		ly_content = (LinearLayout) findViewById(R.id.ly_content);
		ly_left = (LinearLayout) findViewById(R.id.ly_left);
		ly_right = (LinearLayout) findViewById(R.id.ly_right);
		
		LogUtil.e("coder", "\tSysUtil.getUniqueId(this):"+ SysUtil.getUniqueId(this));
        
        // The device id is stored only when the preference is missing or empty, so the first value
        // written is kept on later launches.
        if (BaseApplication.getInstance().preferences.getString("deviceImei", "").equals("")) {
        SharedPreferences.Editor edt =  BaseApplication.getInstance().preferences.edit();
        edt.putString("deviceImei", SysUtil.getUniqueId(this));

        edt.commit();
        }
        
        // Filled from the default display with its pixel size and density, then saved below.
        DisplayMetrics dm = new DisplayMetrics();  

        this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
    
         BaseApplication.getInstance();
        SharedPreferences.Editor editor= BaseApplication.getInstance().preferences.edit();
        // The martixtype code comes from an exact width and height match; any resolution not in
        // the table keeps the default 1. Example: 720 x 1280 gives 7, 720 x 1184 gives 11, and
        // 1080 x 2340 matches nothing and stays 1. The codes do not follow branch order, so 768 x
        // 1366 is 10 while 768 x 1024 is 9.
        int i = 1;        
        if(dm.widthPixels==320 && dm.heightPixels==480){  
        	i = 1;
         }else if(dm.widthPixels==480 && dm.heightPixels==640){   
        	i = 2;
         }else if(dm.widthPixels==480 && dm.heightPixels==800){  
        	i = 3;
         }else if(dm.widthPixels==480 && dm.heightPixels==854){ 
        	i = 4;
         }else if(dm.widthPixels==540 && dm.heightPixels==960){ 
        	 i = 5;
         }else if(dm.widthPixels==640 && dm.heightPixels==960){ 
        	 i = 6;
         }else if(dm.widthPixels==720 && dm.heightPixels==1280){
        	 i = 7;
         }else if(dm.widthPixels==800 && dm.heightPixels==1280){
        	 i = 8;
        	 
         }else if(dm.widthPixels==768 && dm.heightPixels==1366){
        	 i = 10;
         }else if(dm.widthPixels==768 && dm.heightPixels==1024){
        	 i = 9;
         }else if(dm.widthPixels==720 && dm.heightPixels==1184){
        	 i = 11;
         }else if(dm.widthPixels==1080 && dm.heightPixels==1920){
        	 i = 12;
         }else if(dm.widthPixels==600 && dm.heightPixels==976){
        	 i = 14;
         }else if(dm.widthPixels==600 && dm.heightPixels==1024){
        	 i = 13;
         }
         
         Log.e("martixconstants", "屏幕分辨率为:"+dm.widthPixels+" * "+dm.heightPixels);
         
        // These four values are rewritten on every onCreate, so they reflect the display at the
        // latest screen creation.
        editor.putInt("densitydpi", dm.densityDpi);
        editor.putInt("widthPixels", dm.widthPixels);
        editor.putInt("heightPixels", dm.heightPixels);
         editor.putInt("martixtype", i);
         
         editor.commit();
		MobclickAgent.onError(this);
		LogUtil.trace(3, TAG, "-------onCreate() -------");

	}

	@Override
	protected void onResume() {
		super.onResume();
		String clsName=this.getClass().getName();
		// lastIndexOf keeps the leading dot, so a class a.b.AboutActivity is logged as
		// ".AboutActivity".
		LogUtil.trace(3, TAG, "this.getClass().getName():"+clsName.substring(clsName.lastIndexOf(".")));
		
		// 收集并分析使用统计数据
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 提示返回
	 */
	public void showBackDialog() {
		// Confirm finishes the activity. The cancel listener does nothing, so the dialog just
		// closes and the user stays on the page.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("友情提示")
				.setMessage("您还有数据未提交,确定要离开页面?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	/**
	 * 布局设置
	 * 
	 * @param resId
	 */
	public void setContentLayout(int resId) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the XML root's layout params are not applied;
		// fill-parent params are set by hand on the next lines.
		contentView = inflater.inflate(resId, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(layoutParams);
		// Removes the inflated root's own background so the background set on ly_root shows
		// through.
		contentView.setBackgroundDrawable(null);
		// Each call appends another child to ly_content and does not remove earlier content. If
		// ly_content is null the view is not attached, though contentView is still updated.
		if (null != ly_content)
			ly_content.addView(contentView);
	}

	/**
	 * 设置背景图片drable
	 * 
	 * @param d
	 */
	public void setBackground(Drawable d) {
		ly_root.setBackgroundDrawable(d);
	}

	/**
	 * 设置背景
	 * 
	 * @param color
	 */
	public void setBackgroundColor(int color) {
		ly_root.setBackgroundColor(color);
	}

	/**
	 * 返回根布局
	 * 
	 * @return
	 */
	public LinearLayout getLy_root() {
		return ly_root;
	}

	/**
	 * 设置背景图片id
	 * 
	 * @param resid
	 */
	public void setBackground(int resid) {
		ly_root.setBackgroundResource(resid);
	}

	/**
	 * 布局设置
	 * 
	 * @param view
	 */
	public void setContentLayout(View view) {
		// Adds the given view with its own layout params and leaves contentView unchanged.
		if (null != ly_content)
			ly_content.addView(view);
	}

	/**
	 * 获取展示view
	 * 
	 * @return
	 */
	public View getLyContentView() {
		return contentView;
	}

	/**
	 * 获取左边按钮
	 * 
	 * @return
	 */
	public Button getBtnLeft() {
		return btn_left;
	}

	/**
	 * 获取右边按钮
	 * 
	 * @return
	 */
	public Button getBtnRight() {
		return btn_right;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		if (null != tv_title)
			tv_title.setText(title);
	}

	/**
	 * 设置标题
	 * 
	 * @param resid
	 */
	@Override
	public void setTitle(int resid) {
		// Uses tv_title without a null check, so it needs onCreate to have run. It overrides
		// Activity.setTitle(int) so the text lands in the custom bar.
		tv_title.setText(getString(resid));
	}

	/**
	 * 设置左按钮背景
	 * 
	 * @param resid
	 */
	public void setBtnLeftRes(int resid) {
		if (null != btn_left)
			btn_left.setBackgroundResource(resid);
	}

	/**
	 * 设置左按钮背景
	 * 
	 * @param bmp
	 */
	public void setBtnLeftRes(Drawable bmp) {
		if (null != btn_left)
			btn_left.setBackgroundDrawable(bmp);
	}

	/**
	 * 设置左按钮文字(资源id)
	 * 
	 * @param resid
	 */
	public void setbtnLeftText(int resid) {
		if (null != btn_left)
			btn_left.setText(getString(resid));
	}

	/**
	 * 设置左按钮文字
	 * 
	 * @param text
	 */
	public void setbtnLeftText(String text) {
		if (null != btn_left)
			btn_left.setText(text);
	}

	/**
	 * 设置右按钮背景
	 * 
	 * @param resid
	 */
	public void setbtnRightRes(int resid) {
		if (null != btn_right)
			btn_right.setBackgroundResource(resid);
	}

	/**
	 * 设置右按钮背景
	 * 
	 * @param bmp
	 */
	public void setBtnRightRes(Drawable bmp) {
		if (null != btn_right)
			btn_right.setBackgroundDrawable(bmp);
	}

	/**
	 * 设置右按钮文字(资源id)
	 * 
	 * @param resid
	 */
	public void setBtnRightText(int resid) {
		if (null != btn_right)
			btn_right.setText(getString(resid));
	}

	/**
	 * 设置右按钮文字
	 * 
	 * @param text
	 */
	public void setBtnRightText(String text) {
		if (null != btn_right)
			btn_right.setText(text);
	}

	/**
	 * 隐藏标题栏
	 */
	public void hideTitleView() {
		if (null != titleView)
			titleView.setVisibility(ViewGroup.GONE);
	}

	/**
	 * 获取标题栏
	 * 
	 * @return
	 */
	public View getTitleView() {
		return titleView;
	}

	/**
	 * 隐藏左边按钮
	 */
	public void hideBtnLeft() {
		// INVISIBLE keeps the container's space in the title bar, whereas hideTitleView uses GONE
		// and frees that space.
		if (null != ly_left)
			ly_left.setVisibility(ViewGroup.INVISIBLE);
	}

	/**
	 * 隐藏右边按钮
	 */
	public void hideBtnRight() {
		// Hides both the right container and the button itself.
		if (null != ly_right)
			ly_right.setVisibility(ViewGroup.INVISIBLE);

		if (null != btn_right)
			btn_right.setVisibility(ViewGroup.INVISIBLE);
	}

	/**
	 * 检查返回值是否合法
	 * 
	 * @param response
	 * @return
	 */
	public boolean checkCommonReturn(JSONObject response) {
		// A null response returns false without parsing. Code "true" gives true and any other code
		// gives false. Code "1002" also overwrites the token id, logs out and opens LoginActivity.
		// An exception while handling the response is swallowed and returns false.
		boolean b = false;
		String common_return="";
		if (null != response) {
			try {
				common_return = JsonUtil.getCommonReturn(response);
				if ("true".equals(common_return)) {
					b = true;
				} else if ("1002".equals(common_return)) {
					// 重新登录
					ToastUtil.showMessage(this, "密码错误,请重新登录");
					BaseApplication.getInstance().saveTokenId("");
					AppManager.getAppManager().logoutApp(this);
					Intent intent = new Intent(this,LoginActivity.class);
					// With CLEAR_TOP, if LoginActivity is already in the task, the activities
					// above it are finished and it comes to the front.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将activity置于节目顶层
					startActivity(intent);
				}
			} catch (Exception e) {
				b = false;

			}
		}
		return b;
	}

	private void reConnect(Context c) {
		XmppConnection.reConnect(c);
	}

	/**
	 * Shows a date given as a millisecond string as yyyy-MM-dd; an empty or non-numeric value
	 * leaves the view as it is.
	 */
	protected void setDateText(TextView tv, String millis) {
		if (TextUtils.isEmpty(millis)) {
			return;
		}
		try {
			// Only NumberFormatException is caught, so any other exception from DateUtil reaches
			// the caller. Values with spaces or a decimal point fail parseLong and leave the view
			// unchanged.
			tv.setText(DateUtil.formartDate("yyyy-MM-dd", DateUtil.getDateFromMilliseconds(Long.parseLong(millis))));
		} catch (NumberFormatException e) {
		}
	}
}
