/*
 * Shows a swipeable set of event detail pages and lets the user post a reply to the event on the
 * page in view. onCreate wires the views, reads parallel string lists from the launching Intent,
 * builds one DetailContentFragment per event id and opens on the page whose id matches the
 * "event_id" extra. Each swipe updates event_id, the current fragment, the title and the send
 * button text. Pressing send builds the reply text, posts it through AsyncHttpClientUtil, and on
 * an accepted response appends the reply to the current fragment.
 */
package com.cn7782.safe.android.activity.event;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cn7782.safe.android.BaseSherlockFragmentActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.DetailFragmentPagerAdapter;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.fragment.DetailContentFragment;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.EventReplyModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener for the send button; clicks on any other view fall through to the
 * default branch and do nothing.
 */
public class EventDetailActivity extends BaseSherlockFragmentActivity  implements OnClickListener{

	/**
	 * These lists are parallel: index i of each belongs to the same event and page. Each one stays
	 * empty unless getIntentData replaces it.
	 */
	private ArrayList<String> eventIds = new ArrayList<String>();//事件ID的集合
	private ArrayList<String> eventImageUrls = new ArrayList<String>();//图片地址的集合
	private ArrayList<String> locationStrs = new ArrayList<String>();//地点字符串的集合
	private ArrayList<String> lats = new ArrayList<String>();//坐标的集合
	private ArrayList<String> lngs = new ArrayList<String>();
	private ArrayList<String> dateStrs = new ArrayList<String>();
	private ArrayList<String> contentStrs = new ArrayList<String>();
	private ArrayList<String> nameStrs = new ArrayList<String>();
	private ArrayList<String> eventTypes = new ArrayList<String>();
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<String> cusIds = new ArrayList<String>();
	private ArrayList<String> cusNames = new ArrayList<String>();
	private ArrayList<String> userIds = new ArrayList<String>();
	private ArrayList<String> kqDescs = new ArrayList<String>();
	private ArrayList<String> imageHeaderUrls = new ArrayList<String>();
	/**
	 * Holds one fragment per event id, in the same order as eventIds, and is handed to the pager
	 * adapter.
	 */
	private ArrayList<DetailContentFragment> contentFragments = new ArrayList<DetailContentFragment>();
	ViewPager pager;
	private ActionBar actionBar;
	/**
	 * Starts empty; if it matches no id in eventIds, selectPostion keeps its default of 0 and the
	 * first page opens.
	 */
	private String event_id = "";
	/**
	 * Also compared against menu item titles in onOptionsItemSelected.
	 */
	private String title = "";
	private TextView titleTV;//标题
	Button btn_send;
	EditText et_comment;
	/**
	 * Created in findViewById, shown in subitReply and dismissed in both request callbacks.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: findViewById must fill pager, et_comment and btn_send before
		// setListener uses them, and getIntentData must load the lists before setData builds pages
		// from them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		findViewById();
		setListener();
		getIntentData();
		setData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Menu items are told apart by their title text; super still runs afterwards for every
		// item.
		if(item.getTitle().equals("Save")){
			Toast.makeText(EventDetailActivity.this, "save", 1500).show();
		}else if(item.getTitle().equals(title)){
			onBackPressed();
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void findViewById() {
		// Built up front so that subitReply can show it at once.
		dialog = ProgressDialogUtil.getProgressDialog(this, "正在提交评论");
		
		actionBar =  getSupportActionBar();  
		actionBar.setDisplayHomeAsUpEnabled(true);  
		actionBar.setHomeButtonEnabled(true);  
		actionBar.setDisplayUseLogoEnabled(true);//使用程序图标作为导航  
		actionBar.setLogo(R.drawable.ic_launcher);//设置导航图标  
		actionBar.setDisplayShowHomeEnabled(true);//显示程序的图标 
		// The action bar is set up and then hidden; the common_title layout shows the title and
		// the back button instead.
		actionBar.hide();
		pager = (ViewPager) findViewById(R.id.pager);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		View common_title = findViewById(R.id.common_title);
		titleTV=(TextView)common_title.findViewById(R.id.mainactivity_title);
		Button btn=(Button)common_title.findViewById(R.id.main_left_button);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void setListener() {
		et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus clears the field, including any text the user had already typed.
				if (hasFocus) {
					et_comment.setText("");
				}
			}
		});
		btn_send.setOnClickListener(this);
		// 添加监听
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {// 获取滑动到当前界面
				// Looks up each list by page position, so eventTypes, eventIds and
				// contentFragments must have an entry for every page.
				Log.i("eventTypes>>第"+position+"个", eventTypes.get(position));
				event_id = eventIds.get(position);// 改变fragment的数值
				currentContentFragment = contentFragments.get(position);// 改变fragment的数值
				title = CommonUtil.getEventTypeStrByEventType(EventDetailActivity.this, eventTypes.get(position));// 改变maintitle
				eventType = eventTypes.get(position);
				// Runs after eventType is updated; for non-report types it also clears the field.
				switchBtnText(eventType);
				Log.i("event_id : Title", event_id + ": " + title);
				titleTV.setText(title); 
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * A list is replaced only when its extra is present, so a missing extra leaves that list
	 * empty.
	 */
	private void getIntentData() {
		// 接受intent里的数据
		Intent intent = getIntent();
		if (intent.hasExtra("eventIds"))
			eventIds = intent.getStringArrayListExtra("eventIds");
		if (intent.hasExtra("eventImageUrls"))
			eventImageUrls = intent.getStringArrayListExtra("eventImageUrls");
		if (intent.hasExtra("locationStrs"))
			locationStrs = intent.getStringArrayListExtra("locationStrs");
		if (intent.hasExtra("lats"))
			lats = intent.getStringArrayListExtra("lats");
		if (intent.hasExtra("lngs"))
			lngs = intent.getStringArrayListExtra("lngs");
		if (intent.hasExtra("dateStrs"))
			dateStrs = intent.getStringArrayListExtra("dateStrs");
		if (intent.hasExtra("nameStrs"))
			nameStrs = intent.getStringArrayListExtra("nameStrs");
		if (intent.hasExtra("contentStrs"))
			contentStrs = intent.getStringArrayListExtra("contentStrs");
		if (intent.hasExtra("eventTypes"))
			eventTypes = intent.getStringArrayListExtra("eventTypes");
		if (intent.hasExtra("types"))
			types = intent.getStringArrayListExtra("types");
		if (intent.hasExtra("imageHeaderUrls"))
			imageHeaderUrls = intent.getStringArrayListExtra("imageHeaderUrls");
		if (intent.hasExtra("cusIds"))
			cusIds = intent.getStringArrayListExtra("cusIds");
		if (intent.hasExtra("cusNames"))
			cusNames = intent.getStringArrayListExtra("cusNames");
		if (intent.hasExtra("userIds"))
			userIds = intent.getStringArrayListExtra("userIds");
		if (intent.hasExtra("kqDescs"))
			kqDescs = intent.getStringArrayListExtra("kqDescs");
		if (intent.hasExtra("event_id")) {
			event_id = intent.getStringExtra("event_id");
			LogUtil.d("coder", "event_id:" + event_id);
		}
	}

	private int selectPostion;
	private DetailContentFragment currentContentFragment;
	private void setData() {

		// Every list must hold at least eventIds.size() entries; for example, three ids read
		// entries 0, 1 and 2 from each list.
		for (int i = 0 ;i < eventIds.size(); i++) {
			Log.i("CK", "图片地址："+eventImageUrls.get(i));
			contentFragments
					.add(new DetailContentFragment(eventIds.get(i), eventImageUrls.get(i),
							locationStrs.get(i), lats.get(i), lngs.get(i),
							dateStrs.get(i), contentStrs.get(i),
							nameStrs.get(i), types.get(i),
							imageHeaderUrls.get(i), eventTypes.get(i),
							cusIds.get(i), cusNames.get(i), userIds.get(i),
							kqDescs.get(i)));
		}
		// 获得选中的item
		for (int i = 0; i < eventIds.size(); i++) {
			// The first match wins, so with duplicate ids the earliest page is chosen. For
			// example, event_id "b" in [a, b, c] gives selectPostion 1.
			if (event_id.equals(eventIds.get(i))) {
				LogUtil.d("coder", "i:" + i);
				selectPostion = i;
				break;
			}
		}
		// 设置adapter
		FragmentManager fm = getSupportFragmentManager();
		pager.setOffscreenPageLimit(1);// viewpage在当前页面左右各缓存一页数据
		pager.setAdapter(new DetailFragmentPagerAdapter(fm, contentFragments));
		LogUtil.d("coder", "selectPostion:" + selectPostion);

		// 设置选中的item
		currentContentFragment =contentFragments.get(selectPostion);// 改变fragment的数值
		pager.setCurrentItem(selectPostion);
		title = CommonUtil.getEventTypeStrByEventType(this, eventTypes.get(selectPostion));// 改变maintitle
		Log.i("EventDetailActivity>>setData", title); 
		titleTV.setText(title);
		eventType = eventTypes.get(selectPostion);
		switchBtnText(eventType);
	}
	/**
	 * 提交回复的内容
	 * @param event_id 同fragmen eventId
	 * @param user_id 当前用户ID
	 * @param reply_content 回复内容
	 */
	private void submitReplyEventInfo(String event_id, final String user_id,
			final String reply_content) {
		try {
			// The request body holds exactly these three fields.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("event_id", event_id);
			jsonObject.put("user_id", user_id);
			jsonObject.put("reply_content",
					reply_content);

			// The request is asynchronous. The callbacks run later, so eventType and
			// currentContentFragment are read as they are at response time, which may be a
			// different page if the user swiped meanwhile.
			AsyncHttpClientUtil.request(RequestConstant.REPLY_EVENT_INFO,  		// 提交地址
					jsonObject, // 参数
					new JsonHttpResponseHandler() { //返回回调类
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							if (dialog != null) {
								dialog.dismiss();
							}
							LogUtil.d("response", "" + response.toString());
							try {
								// The reply counts as posted only when checkCommonReturn accepts
								// the response; otherwise a failure toast is shown.
								if (checkCommonReturn(response)) {
									if (eventType.equals("T_REPORT")) {
										// Restores the default reply text for report events after
										// a successful send.
										commontStr = "已阅";
									}
									et_comment.setText("");
									// 将新回复的信息加入集合
									EventReplyModel eventReplyModel = new EventReplyModel();
									eventReplyModel
											.setEvent_reply_date(System
													.currentTimeMillis());
									eventReplyModel
											.setEvent_reply_content(reply_content);
									eventReplyModel
											.setEvent_reply_sender_id(user_id);
									eventReplyModel
											.setEvent_reply_sender_name(SharePreferenceUtil
													.getMy_User_NAME(EventDetailActivity.this));
									eventReplyModel
											.setEvent_reply_sender_picture(SharePreferenceUtil
													.getMy_User_Picture(EventDetailActivity.this));
									// 刷新视图
									if (currentContentFragment != null)
										currentContentFragment.notifyAdapter(eventReplyModel);
								} else{
									ToastUtil.showMessage(EventDetailActivity.this, "回复失败!");
								}
							} catch (Exception e) {
								// An exception while handling the response is only logged; the
								// dialog has already been dismissed at this point.
								Log.e("coder", "onSuccess" + e.toString());
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if (dialog != null) {
								dialog.dismiss();
							}
							Log.e("coder", "onFailure" + content
									+ error.toString());
							// A network or server failure leaves the typed text in place so the
							// user can resend.
							ToastUtil.showMessage(EventDetailActivity.this, "回复失败!");
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e) {
		}
	}
	/**
	 * Type of the page in view, set in setData and onPageSelected; "T_REPORT" changes how sending
	 * works.
	 */
	private String eventType = "";
	/**
	 * Text to be sent next; for report events it defaults to "已阅".
	 */
	private String commontStr = "";

	private void switchBtnText(String eventType) { //改变按钮的文字
		// Report events keep whatever is in the field and use "已阅" as the button label and hint.
		// All other types clear the field and show the comment prompt.
		if ("T_REPORT".equals(eventType)) {
			btn_send.setText("已阅");
			commontStr = "已阅";
			et_comment.setHint("已阅");
		} else {
			commontStr = "";
			et_comment.setText("");
			et_comment.setHint("请输入评论内容");
			btn_send.setText("评论");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// For a report event an empty field still sends: typed "ok" sends "ok", while an empty
			// field sends "已阅".
			if("T_REPORT".equals(eventType)) {
				if(!TextUtils.isEmpty(et_comment.getText().toString())){
					commontStr = et_comment.getText().toString();
				}else {
					commontStr = "已阅";   //如果用户评去空回复“已阅”
				}
				
				subitReply(commontStr);
			}else {
				// Other event types refuse an empty reply and show a toast instead of sending.
				if(!TextUtils.isEmpty(et_comment.getText().toString())) {
					commontStr = et_comment.getText().toString();
					subitReply(commontStr);
				}else {
					ToastUtil.showMessage(EventDetailActivity.this, "回复内容不能为空");
				}
			}
			break;

		default:
			break;
		}
	}

	private void subitReply(String str) {
		// When no network is available, nothing is sent and the dialog stays hidden.
		if (NetWorkUtil.isNetworkAvailable(EventDetailActivity.this)) {
			dialog.show();
			// Replies to the event on the page in view, using the user id stored in preferences.
			submitReplyEventInfo(event_id,SharePreferenceUtil.getMyUser_Id(EventDetailActivity.this), str);
			CommonUtil.hideInput(this);
		} else {
			ToastUtil.showMessage(EventDetailActivity.this,
					R.string.not_connected_network);
		}
	}
}
