/*
 * Builds the settings tab of the home screen. getMainScreenContentView inflates the layout,
 * findView binds widgets and hides rows by role, setListener wires the clicks, and setData shows
 * or hides the admin-only rows. Row clicks go through onClick, either to other screens or to the
 * Umeng update check. The group location toggle is read by getgrouploctoggleInfo and written by
 * setgrouploctoggleInfo, which keep openBtn, closeBtn and ly_loc_status in step with the server
 * value. Logout posts to the server and clears local state only on a "true" result, then ends with
 * stopConnection tearing down chat.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn7782.safe.android.AppManager;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.activity.dep.DepSetListActivity;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.activity.voice.manager.XmppService;
import com.cn7782.safe.android.activity.voice.service.OffLineServiceManager;
import com.cn7782.safe.android.activity.voice.service.ReceiveService;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.LoginResiterApi;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.service.LocMonitorService;
import com.cn7782.safe.android.util.AlarmSetUtil;
import com.cn7782.safe.android.util.JPushUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.SystemProUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.jivesoftware.smack.SmackAndroid;
import org.json.JSONObject;

/**
 * @Description: 外勤oa设置模块
 */

public class TabActiviy4 extends HomeTabActivity implements View.OnClickListener {
	private final int CHANGE_INFO_REQUESTCODE = 1;//修改个人信息请求码
	private final int CHANGE_PWD_REQUESTCODE = 2;//修改密码请求码
	private final int ADDMEMBER_REQUESTCODE = 3;//添加成员请求码
	private final int SETMEMBER_REQUESTCODE = 3;//设置管理员请求码

	LinearLayout ly_personinfo, ly_changepwd, ly_addmember, ly_feedback,ly_kqsetting,ly_DepSet,ly_help,
	ly_addaddmin,ly_delmember,ly_about,ly_update,ly_logout ,ly_loc_status,ly_adminloc_toggle;
	TextView btn_locupload_open,btn_locupload_close,tv_delmember;
	private TextView imgbtn_logout;
	private TextView closeBtn;
	private TextView openBtn;
	/**
	 * Progress dialog for the logout request only; it is built once in findView and dismissed in
	 * the logout callback.
	 */
	private Dialog dialog; 

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected View getMainScreenContentView() {
		LogUtil.d("coder", "---TabActiviy4-getMainScreenContentView----");
		View contentView = LayoutInflater.from(this).inflate(R.layout.setting,
				null);
		// Order matters: findView must run first so that setListener and setData find the widget
		// fields already assigned.
		findView(contentView);
		setListener();
		setData();
		return contentView;
	}

	private void findView(View contentView) {
		dialog = ProgressDialogUtil.getProgressDialog(TabActiviy4.this,
				R.string.logouting);

		imgbtn_logout = (TextView) contentView
				.findViewById(R.id.imgbtn_logout);
		ly_personinfo = (LinearLayout) contentView
				.findViewById(R.id.ly_personinfo);
		ly_changepwd = (LinearLayout) contentView
				.findViewById(R.id.ly_changepwd);
		ly_addmember = (LinearLayout) contentView
				.findViewById(R.id.ly_addmember);
		ly_addaddmin = (LinearLayout) contentView
				.findViewById(R.id.ly_addaddmin);
		ly_delmember = (LinearLayout) contentView.findViewById(R.id.ly_delmember);
		ly_about = (LinearLayout) contentView.findViewById(R.id.ly_about);
		ly_feedback = (LinearLayout) contentView.findViewById(R.id.ly_feedback);
		ly_update = (LinearLayout) contentView.findViewById(R.id.ly_update);
		ly_logout = (LinearLayout) contentView.findViewById(R.id.ly_logout);
		ly_help = (LinearLayout) contentView.findViewById(R.id.ly_help);

		openBtn = (TextView) contentView.findViewById(R.id.open_btn);
		closeBtn = (TextView) contentView.findViewById(R.id.close_btn);

		//人员状态开启/关闭布局
		ly_loc_status = (LinearLayout) contentView.findViewById(R.id.ly_loc_status);

		btn_locupload_open = (TextView)contentView.findViewById(R.id.btn_locupload_open);
		btn_locupload_close  = (TextView)contentView.findViewById(R.id.btn_locupload_close);
		//管理员控制当前组成员打卡位置是否可见按钮布局
		ly_adminloc_toggle = (LinearLayout) contentView.findViewById(R.id.ly_adminloc_toggle);
		ly_DepSet = (LinearLayout) contentView.findViewById(R.id.ly_DepSet);


		//版本更新
		TextView versionName = (TextView) contentView.findViewById(R.id.tv_version_name);
		// The version name gets a "V" prefix, so version name 2.1 gives the label 版本更新（当前版本V2.1）.
		versionName.setText("版本更新（当前版本"+"V"+SystemProUtil.getVersionName(this)+"）");

		ly_kqsetting = (LinearLayout) contentView.findViewById(R.id.ly_kqsetting);
		Log.i("isAdmin code", SharePreferenceUtil.getIsAdminInt(this)+"");
		// Admin level 2 marks the creator (as in setData). Only that level keeps the attendance
		// setting row and the group location toggle row; any other value hides both.
		if(SharePreferenceUtil.getIsAdminInt(this) != 2){
			ly_kqsetting.setVisibility(View.GONE);
		}
		//管理员控制开关布局
		if(SharePreferenceUtil.getIsAdminInt(this) == 2){
			ly_adminloc_toggle.setVisibility(View.VISIBLE);
		}else{
			ly_adminloc_toggle.setVisibility(View.GONE);

		}
		// Asks the server for the current group toggle so the button colours and ly_loc_status
		// match it. The answer arrives asynchronously, after the content view has been returned.
		getgrouploctoggleInfo();
	}

	private void setListener() {
		ly_personinfo.setOnClickListener(this);
		ly_changepwd.setOnClickListener(this);
		ly_addmember.setOnClickListener(this);
		ly_addaddmin.setOnClickListener(this);
		ly_delmember.setOnClickListener(this);
		ly_about.setOnClickListener(this);
		ly_feedback.setOnClickListener(this);
		ly_update.setOnClickListener(this);
		ly_logout.setOnClickListener(this);
		ly_kqsetting.setOnClickListener(this);
		ly_help.setOnClickListener(this);
		ly_DepSet.setOnClickListener(this);
		// This anonymous listener replaces the `this` listener registered above, so logout clicks
		// never reach onClick. Both logout controls clear the cached file name before calling
		// logout.
		ly_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().deleteCacheFileName();
				logout();
			}
		});

		//退出按钮
		imgbtn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().deleteCacheFileName();
				logout();
			}
		});

		openBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Colours change at once, before the server answers. If the request fails or the
				// server does not return true, setgrouploctoggleInfo re-reads the server value and
				// resets them.
				closeBtn.setTextColor(getResources().getColor(R.color.toggle_off_color)); 
				openBtn.setTextColor(getResources().getColor(R.color.toggle_on_color));
				setgrouploctoggleInfo("yes");
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBtn.setTextColor(getResources().getColor(R.color.toggle_off_color));
				closeBtn.setTextColor(getResources().getColor(R.color.toggle_on_color));
				setgrouploctoggleInfo("no");
			}
		});
		btn_locupload_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_locupload_open.setTextColor(getResources().getColor(R.color.toggle_on_color)); 
				btn_locupload_close.setTextColor(getResources().getColor(R.color.toggle_off_color));
				// The flag is only saved to preferences; no server call is made.
				SharePreferenceUtil.saveLocUploadFlag(TabActiviy4.this, true);
				ToastUtil.showMessage(TabActiviy4.this, "轨迹定位功能已开启");
			}
		});
		btn_locupload_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_locupload_open.setTextColor(getResources().getColor(R.color.toggle_off_color));
				btn_locupload_close.setTextColor(getResources().getColor(R.color.toggle_on_color));
				SharePreferenceUtil.saveLocUploadFlag(TabActiviy4.this, false);
				ToastUtil.showMessage(TabActiviy4.this, "轨迹定位功能已关闭");
			}
		});
	}
	private void setData(){
		// These are two separate checks. The numeric level 2 (creator) gates setting
		// administrators, while the boolean getIsAdmin gates department setup and adding or
		// removing members.
		if(SharePreferenceUtil.getIsAdminInt(this)==2){//创建者
			ly_addaddmin.setVisibility(View.VISIBLE);
		}else{
			ly_addaddmin.setVisibility(View.GONE);
		}
		if(SharePreferenceUtil.getIsAdmin(this)){
			ly_DepSet.setVisibility(View.VISIBLE);
			ly_addmember.setVisibility(View.VISIBLE);
			ly_delmember.setVisibility(View.VISIBLE);
		}else{
			ly_DepSet.setVisibility(View.GONE);
			ly_addmember.setVisibility(View.GONE);
			ly_delmember.setVisibility(View.GONE);
		}
	}

	/**
	 * 注销重新登陆
	 * 
	 */
	private void logout() {
		if (dialog != null)
			dialog.show();

		LoginResiterApi.logout(ApiName.LoginRegister.LOGOUT_INFO,
				SharePreferenceUtil.getMyUser_Id(TabActiviy4.this),"android",
				BaseApplication.getInstance().getIMEI(), new ApiCallBack() {

			@Override
			public void onGetResult(JSONObject response, String interfaceUrl,
					int code) {
				if (dialog != null)
					dialog.dismiss();
				// A code of 0 or a null response counts as a service error and shows a toast. A
				// result flag other than "true" does nothing, and the user stays logged in.
				if (code != 0 && response != null) {
					try {
						String resultFlag = JsonUtil.getCommonReturn(response);
						// Local cleanup starts only after the server confirms. The order is: push
						// alias, token, both attendance alarms, preferences, then all activities
						// closed, location monitoring stopped and the login screen started.
						if ("true".equals(resultFlag)) {
							// 清除推送绑定
							JPushUtil.setAliasAndTags(TabActiviy4.this, "");
							// 清除token
							BaseApplication.getInstance().saveTokenId("");
							// 取消所有考勤闹钟
							AlarmSetUtil.cancelLocalNotification(TabActiviy4.this, GlobalConstant.KQ_START_ALERM_ID);
							AlarmSetUtil.cancelLocalNotification(TabActiviy4.this, GlobalConstant.KQ_END_ALERM_ID);
							// 清除用户信息
							SharePreferenceUtil
							.clearPreferenceInfo(TabActiviy4.this);

							// 结束所有activity
							AppManager.getAppManager().logoutApp(
									TabActiviy4.this);// 退出
							//退出停止位置监控服务
							Intent locintent = new Intent(TabActiviy4.this, LocMonitorService.class); 
							stopService(locintent);
							Intent it = new Intent(TabActiviy4.this,
									LoginActivity.class);
							// 设置标记位，清除栈顶
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							// finish only schedules this activity's teardown, so stopConnection
							// below still runs inside this callback.
							finish();
							// 停止聊天服务、断开并删除聊天账号
							stopConnection();
						}
					} catch (Exception e) {
						// Any exception stops the sequence where it happened, so the steps after
						// it are left undone and are only logged.
						e.printStackTrace();
					}
				} else {
					ToastUtil.showMessage(TabActiviy4.this,
							R.string.error_service_tip);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_personinfo://个人信息
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("user_id", SharePreferenceUtil.getMyUser_Id(this));//个人信息的id
			// The current user's own id is paired with FROM_MYINFO so the info screen is opened
			// for the logged-in user.
			intent.putExtra("from", PersonInfoActivity.FROM_MYINFO);
			startActivityForResult(intent, CHANGE_INFO_REQUESTCODE);
			break;
		case R.id.ly_changepwd://修改密码
			startActivityForResult(new Intent(this, ChangePwdActivity.class), CHANGE_PWD_REQUESTCODE);
			break;
		case R.id.ly_kqsetting://设置考勤
			gotoKQSetActivity();
			break;
		case R.id.ly_DepSet://部门设置
			gotoDepSetActivity();
			break;
		case R.id.ly_addmember://有管理员权限 可以添加成员
			Intent intent2 = new Intent(TabActiviy4.this, ContactListActivity.class);
			startActivityForResult(intent2, ADDMEMBER_REQUESTCODE);
			break;
		case R.id.ly_addaddmin://有创建者权限 可以设置管理员
			gotoMemberSetActivity(1);
			break;
		case R.id.ly_delmember://有管理员权限 可以删除成员
			gotoMemberSetActivity(2);
			break;
		case R.id.ly_help://帮助
			startActivity(new Intent(TabActiviy4.this, HelpActivity.class));
			break;
		case R.id.ly_feedback://意见反馈
			Intent it = new Intent(TabActiviy4.this,FeedBackActivity.class);
			startActivity(it);
			break;
		case R.id.ly_update://版本更新
			// Auto-popup is turned off so the listener below chooses what to show, and the
			// Wi-Fi-only restriction is turned off so the check also runs on mobile data.
			UmengUpdateAgent.update(TabActiviy4.this);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(
					new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int status, UpdateResponse updateInfo) {
							switch (status) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(TabActiviy4.this, updateInfo);
								break;
							case 1: // has no update
								Toast.makeText(TabActiviy4.this, "没有更新", Toast.LENGTH_SHORT).show();
								break;
							case 2: // none wifi
								Toast.makeText(TabActiviy4.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
								break;
							case 3: // time out
								Toast.makeText(TabActiviy4.this, "超时", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						}
					});
			break;
		case R.id.ly_about://关于我们
			startActivity(new Intent(TabActiviy4.this, AboutActivity.class));
			break;
		default:
			break;
		}
	}

	private void gotoKQSetActivity() {
		Intent intent = new Intent(TabActiviy4.this, KQSetActivity.class);
		startActivity(intent);
	}

	private void gotoDepSetActivity() {
		Intent intent = new Intent(TabActiviy4.this, DepSetListActivity.class);
		startActivity(intent);
	}

	/**
	 * The set-admin row (settype 1) and the delete-member row (settype 2) open the same screen;
	 * the "settype" extra tells it which mode to use.
	 */
	private void gotoMemberSetActivity( int i) {
		Intent intent = new Intent(TabActiviy4.this, DelMemberActivity.class);
		intent.putExtra("settype", i);
		startActivityForResult(intent, SETMEMBER_REQUESTCODE);
	}

	private void setgrouploctoggleInfo(final String toggle) {
		// Each call builds its own progress dialog, kept apart from the logout dialog field.
		// onFinish dismisses that dialog.
		final Dialog settingDialog = ProgressDialogUtil.getProgressDialog(TabActiviy4.this, "正在设置...");
		if (settingDialog != null) {
			settingDialog.show();
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id",
					SharePreferenceUtil.getGroup_Id(TabActiviy4.this));
			jsonObject.put("toggle", toggle);
			AsyncHttpClientUtil.request(RequestConstant.SETGROUPLOCTOGGLE_INFO,
					jsonObject, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					LogUtil.d("coder", "arg1：" + arg1.toString());
					try {
						String resultFlag = JsonUtil.getCommonReturn(arg1);
						if ("true".equals(resultFlag)) {
							ToastUtil.showMessage(TabActiviy4.this, "设置成功");
							// On success the status row follows the requested value. The button
							// colours were already switched by the click.
							if("yes".equals(toggle)){
								ly_loc_status.setVisibility(View.VISIBLE);
							}
							else {
								ly_loc_status.setVisibility(View.GONE);
							}
						} else {
							ToastUtil.showMessage(TabActiviy4.this, "设置失败");
							// Re-reading the server value puts the colours and the status row back
							// to what the server holds.
							getgrouploctoggleInfo();
						}
					} catch (Exception e) {

					}

				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					// A network failure also triggers a re-read, so the optimistic colour change
					// is rolled back.
					getgrouploctoggleInfo();
					Log.e("coder", "onFailure" + arg1 + arg0.toString());
				}

				@Override
				public void onFinish() {
					if (settingDialog != null) {
						settingDialog.dismiss();
					}
					super.onFinish();
				}
			});
		} catch (Exception e) {
		}
	}

	private void getgrouploctoggleInfo() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id",
					SharePreferenceUtil.getGroup_Id(TabActiviy4.this));
			AsyncHttpClientUtil.request(RequestConstant.GETGROUPLOCTOGGLE_INFO,
					jsonObject, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					LogUtil.d("coder", "arg1：" + arg1.toString());
					try {
						String resultFlag = JsonUtil.getCommonReturn(arg1);
						// Defaults to "no". A non-true result, or a missing toggle key (optString
						// returns an empty string), shows the off state and hides ly_loc_status.
						String toggle = "no";
						if ("true".equals(resultFlag)) {
							//获取服务器返回的结果
							JSONObject returnInfoObject = JsonUtil
									.getReturnInfoObject(arg1);
							toggle = returnInfoObject.optString("toggle");
						}
						//根据服务器返回值设置按钮是否可见
						if("yes".equals(toggle)){
							ly_loc_status.setVisibility(View.VISIBLE);
							closeBtn.setTextColor(getResources().getColor(R.color.toggle_off_color)); 
							openBtn.setTextColor(getResources().getColor(R.color.toggle_on_color));
						}
						else {
							ly_loc_status.setVisibility(View.GONE);
							openBtn.setTextColor(getResources().getColor(R.color.toggle_off_color));
							closeBtn.setTextColor(getResources().getColor(R.color.toggle_on_color));
						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Log.e("coder", "onFailure" + arg1 + arg0.toString());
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
	 * Disconnect order: delete the account while the connection is still logged in, close the
	 * XMPP connection, stop the offline services, cancel notification 0, remove the receive
	 * listener, then shut down SmackAndroid.
	 */
	private void stopConnection() {
		XmppService.deleteAccount(XmppConnection.getConnection());
		XmppConnection.closeConnection();
		// 停止离线推送服务
		OffLineServiceManager offLineService = new OffLineServiceManager(
				TabActiviy4.this);
		offLineService.stopService();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消id为0的通知
		notificationManager.cancel(0);
		ReceiveService.removeCMListener();

		SmackAndroid.init(this).onDestroy();
	}

}
