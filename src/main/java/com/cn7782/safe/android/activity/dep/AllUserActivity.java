/*
 * Lets the user pick colleagues from the current group's member list in a grid, then either
 * submits a record with those colleagues attached or hands the picked ids and names back to the
 * caller. onCreate starts two requests: one loads the members into userBeans, which the grid
 * adapter shares, and the other checks whether the group has departments so the right-hand button
 * can be shown or hidden. Both requests answer through onGetResult. Tapping the bottom bar joins
 * the selected ids and branches on the "from" extra. The right-hand button instead forwards every
 * carried extra to DepListActivity, and its OK result is passed straight back to this screen's
 * caller.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.common.SubmitCommon;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.constrant.FromConstant;
import com.cn7782.safe.android.model.DepModel;
import com.cn7782.safe.android.model.UserBean;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for picking colleagues from the group member list. What confirming does depends on the
 * "from" extra: it submits a record or returns the picked ids.
 */
public class AllUserActivity extends CoderActivity implements ApiCallBack,
		View.OnClickListener {

	GridView gvDatas;

	DepListUserAdapter depListUserAdapter;

	private final static int SELDEP_REQUESTCODE = 1;

	CheckBox chkAll;

	LinearLayout lyChk, lyBottom;

	Dialog dialog;

	/**
	 * Shared with depListUserAdapter, so appending here and calling notifyDataSetChanged is what
	 * refreshes the grid; each member's isStatus flag is the only record of whether it is
	 * selected.
	 */
	List<UserBean> userBeans = new ArrayList<UserBean>();

	/**
	 * Everything from here to task_repeate_day is read from the launching intent and used only to
	 * build a submission or to forward to DepListActivity; a missing extra leaves the string at ""
	 * (task_repeate_day at null) and numbers at 0.
	 */
	String event_type = "", event_content = "";

	double event_loc_lat = 0, event_loc_lng = 0;

	String event_loc_str = "", event_user_list = "", event_photo_url = "",
			task_loc_str = "";

	String sel_appr_id = "", leave_type = "", leave_desc = "", bx_type = "",
			bx_desc = "", bx_total = "";
	/**
	 * Stays 0 when the intent has no "from" extra, in which case onClick falls through to the
	 * default report submission.
	 */
	private int from;
	String type = "", cus_id = "", cus_name = "";
	long task_start_date, task_end_date;

	String task_name = "", task_desc = "", task_id = "", task_repeate_day;
	/**
	 * Read from the "signSel" extra; when true, each grid tap first calls initFalse on the adapter
	 * before toggling the tapped member.
	 */
	private boolean signSel;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.alluserlist);
		// Views must be looked up before setLisener attaches listeners to them. getIntentData also
		// runs after initViews, so a "from" extra replaces the title set there.
		initViews();
		setLisener();
		getIntentData();
		getGroupMemberUserInfos();
		querydepsInfo();
	}

	private void initViews() {
		setTitle("选择同事");
		setBtnRightText("部门");
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		gvDatas = (GridView) findViewById(R.id.gvDatas);

		depListUserAdapter = new DepListUserAdapter(this, userBeans);
		gvDatas.setAdapter(depListUserAdapter);
		lyChk = (LinearLayout) findViewById(R.id.lyChk);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);

		chkAll = (CheckBox) findViewById(R.id.chkAll);

	}

	private void setLisener() {
		lyBottom.setOnClickListener(this);
		gvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// With signSel set, initFalse on the adapter runs first and then only the tapped
				// member is flipped.
				if (signSel) {
					depListUserAdapter.initFalse();
				}
				// Guards the get(arg2) lookup while the member list has not loaded yet; arg2 is
				// the tapped grid position.
				if (userBeans.size() > 0) {
					UserBean userBean = userBeans.get(arg2);
					userBean.setStatus(!userBean.isStatus());
					depListUserAdapter.notifyDataSetChanged();
				}
			}
		});
		chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checking or unchecking the "all" box applies initTrue or initFalse to the
				// adapter, which overrides any taps made earlier.
				if (arg1) {
					depListUserAdapter.initTrue();
					depListUserAdapter.notifyDataSetChanged();

				} else {
					depListUserAdapter.initFalse();
					depListUserAdapter.notifyDataSetChanged();

				}
			}
		});
		getBtnRight().setOnClickListener(this);
		getBtnLeft().setOnClickListener(this);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("from")) {
			from = intent.getIntExtra("from", 1);
			setTitle(CommonUtil.getSelPerTitleStrByFrom(from));
		}
		if (intent.hasExtra("event_type")) {
			event_type = intent.getStringExtra("event_type");

		}
		if (intent.hasExtra("event_content")) {
			event_content = intent.getStringExtra("event_content");

		}
		if (intent.hasExtra("event_loc_lat")) {
			event_loc_lat = intent.getDoubleExtra("event_loc_lat", 0);

		}
		if (intent.hasExtra("event_loc_lng")) {
			event_loc_lng = intent.getDoubleExtra("event_loc_lng", 0);

		}
		if (intent.hasExtra("event_loc_str")) {

			event_loc_str = intent.getStringExtra("event_loc_str");
		}
		if (intent.hasExtra("event_photo_url")) {
			event_photo_url = intent.getStringExtra("event_photo_url");
		}
		if (intent.hasExtra("task_start_date")) {
			task_start_date = intent.getLongExtra("task_start_date", 0);

		}
		if (intent.hasExtra("task_end_date")) {
			task_end_date = intent.getLongExtra("task_end_date", 0);

		}
		if (intent.hasExtra("task_repeate_day")) {
			task_repeate_day = intent.getStringExtra("task_repeate_day");

		}

		if (intent.hasExtra("task_loc_str")) {
			task_loc_str = intent.getStringExtra("task_loc_str");
		}
		if (intent.hasExtra("task_cycle")) {
			task_loc_str = intent.getStringExtra("task_cycle");
		}
		// 请假
		if (intent.hasExtra("sel_appr_id")) {
			sel_appr_id = intent.getStringExtra("sel_appr_id");
		}
		if (intent.hasExtra("leave_type")) {
			leave_type = intent.getStringExtra("leave_type");
		}
		if (intent.hasExtra("leave_desc")) {
			leave_desc = intent.getStringExtra("leave_desc");
		}
		if (intent.hasExtra("bx_type")) {
			bx_type = intent.getStringExtra("bx_type");

		}
		if (intent.hasExtra("bx_desc")) {
			bx_desc = intent.getStringExtra("bx_desc");
		}
		if (intent.hasExtra("bx_total")) {
			bx_total = intent.getStringExtra("bx_total");
		}
		if (intent.hasExtra("signSel")) {
			signSel = intent.getBooleanExtra("signSel", true);
			LogUtil.d("coder", "getintendata  signSel" + signSel);
		}
		if (intent.hasExtra("type")) {
			type = intent.getStringExtra("type");
		}
		if (intent.hasExtra("task_name")) {
			task_name = intent.getStringExtra("task_name");
		}
		if (intent.hasExtra("task_desc")) {
			task_desc = intent.getStringExtra("task_desc");
		}
		if (intent.hasExtra("task_id")) {
			task_id = intent.getStringExtra("task_id");
		}
		if (intent.hasExtra("cus_id")) {
			cus_id = intent.getStringExtra("cus_id");
		}
		if (intent.hasExtra("cus_name")) {
			cus_name = intent.getStringExtra("cus_name");
		}

	}

	/**
	 * The answer is used only to decide whether the department button stays visible; no department
	 * data is kept.
	 */
	private void querydepsInfo() {
		DepApi.querydepsInfo(SharePreferenceUtil.getGroup_Id(this), 2, this);
	}

	private void getGroupMemberUserInfos() {
		// Shows the loading dialog, which the first response to reach onGetResult dismisses; the
		// department query runs alongside and shares this dialog.
		dialog.show();
		MemberApi.getGroupMemberUserInfos("get_group_users_info",
				SharePreferenceUtil.getGroup_Account(this),
				SharePreferenceUtil.getMyUser_Id(this), this);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// An errorCode of 0 or a null body is handled as a failed call: dismiss the dialog, show
		// the generic service error, and stop.
		if (errorCode == 0 || response == null) {
			if (dialog != null)
				dialog.dismiss();
			ToastUtil.showMessage(this, R.string.error_service_tip);
			return;
		}
		LogUtil.d("response", apiName + ":" + response.toString());
		if (checkCommonReturn(response)) {
			try {
				if (apiName.equals(ApiName.Dep.QUERYDEPS_INFO)) {
					List<DepModel> list = JsonUtil
							.parseDepModel(JsonUtil
									.getReturnInfoArray(response));

					if (dialog != null)
						dialog.dismiss();
					LogUtil.d("coder", "部门的长度");

					// With no departments there is nothing to drill into, so the right-hand button
					// is hidden.
					if (list.size() == 0) {
						hideBtnRight();
					} else {
						getBtnRight().setVisibility(View.VISIBLE);
					}
				} else if (apiName.equals("get_group_users_info")) {
					if (dialog != null)
						dialog.dismiss();
					JSONObject obj = JsonUtil.getReturnInfoObject(response);
					// The member array sits under "users_list" inside the return-info object; a
					// missing key throws and ends in the catch below.
					JSONArray jsonArray = obj.getJSONArray("users_list");
					List<UserBean> list = JsonUtil.parseUserBean(jsonArray);
					// Appends rather than replaces, so a second response would add its members
					// after the first.
					userBeans.addAll(list);

					// A lone member is shown in a single full-width column; every other count,
					// including zero, uses two columns.
					if (userBeans.size() == 1) {
						gvDatas.setNumColumns(1);
					} else
						gvDatas.setNumColumns(2);
					LogUtil.d("coder", "userBeans.size:" + userBeans.size());
					depListUserAdapter.notifyDataSetChanged();
				} else {
					// Any other API name is taken to be a submission sent from onClick with this
					// activity as callback (leave, expense, task or report), so reaching here
					// means it succeeded and the screen closes with RESULT_OK.
					if (dialog != null)
						dialog.dismiss();
					ToastUtil.showMessage(context, "提交成功");
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				Log.e("coder", "onGetResult " + apiName, e);
				if (dialog != null)
					dialog.dismiss();
				ToastUtil.showMessage(this, R.string.error_service_tip);
			}

		} else {
			if (dialog != null)
				dialog.dismiss();
			// When the server check fails, its common_return text is shown as the message, except
			// for the value "1002", which closes quietly.
			String common_return = response.optString("common_return");
			if (!"1002".equals(common_return))
				ToastUtil.showMessage(context, common_return);
		}
	}

	/**
	 * Joins the ids of selected members in list order and drops the trailing comma; for example,
	 * selected ids 3 and 7 build "3,7," and return "3,7", and no selection returns "".
	 */
	private String getSelUserIds() {
		StringBuffer userIdSB = new StringBuffer();
		for (UserBean bean : userBeans) {
			if (bean.isStatus()) {
				userIdSB.append(bean.getId()).append(",");
			}
		}
		return userIdSB.length() > 0 ? userIdSB.toString().substring(0,
				userIdSB.toString().length() - 1) : "";
	}

	/**
	 * Same joining rule as getSelUserIds but with user names, so both strings list the same
	 * members in the same order.
	 */
	private String getSelUserName() {
		StringBuffer selUserName = new StringBuffer();
		for (UserBean bean : userBeans) {
			if (bean.isStatus()) {
				selUserName.append(bean.getUsername()).append(",");
			}
		}
		LogUtil.d("coder", "selUserName:" + selUserName);
		return selUserName.length() > 0 ? selUserName.toString().substring(0,
				selUserName.toString().length() - 1) : "";
	}

	private void gotoDepListActivty() {
		Intent intent = new Intent(this, DepListActivity.class);
		// Does nothing while no members are loaded. Otherwise every carried extra is forwarded so
		// DepListActivity has the same data to submit or return.
		if (userBeans.size() > 0) {
			intent.putExtra("from", from);
			intent.putExtra("event_type", event_type);
			intent.putExtra("event_content", event_content);
			intent.putExtra("event_loc_lat", event_loc_lat);
			intent.putExtra("event_loc_lng", event_loc_lng);
			intent.putExtra("event_loc_str", event_loc_str);
			intent.putExtra("event_photo_url", event_photo_url);
			intent.putExtra("task_loc_str", task_loc_str);
			// 请假
			intent.putExtra("sel_appr_id", sel_appr_id);
			intent.putExtra("leave_type", leave_type);
			intent.putExtra("leave_desc", leave_desc);
			intent.putExtra("bx_type", bx_type);
			intent.putExtra("bx_desc", bx_desc);
			intent.putExtra("bx_total", bx_total);
			intent.putExtra("type", type);
			intent.putExtra("cus_id", cus_id);
			intent.putExtra("cus_name", cus_name);
			// 任务 的参数
			intent.putExtra("task_start_date", task_start_date);
			intent.putExtra("task_end_date", task_end_date);
			intent.putExtra("task_repeate_day", task_repeate_day);
			intent.putExtra("task_name", task_name);
			intent.putExtra("task_desc", task_desc);
			intent.putExtra("task_id", task_id);
			intent.putExtra("signSel", signSel);
			startActivityForResult(intent, SELDEP_REQUESTCODE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed pick from the department screen ends this screen as well, and the child's
		// result intent, if any, goes unchanged to this screen's caller.
		if (resultCode == RESULT_OK && requestCode == SELDEP_REQUESTCODE) {
			if (data != null)
				setResult(RESULT_OK, data);
			else
				setResult(RESULT_OK);
			finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_button:
			onBackPressed();
			break;
		case R.id.main_right_button:
			gotoDepListActivty();
			break;
		case R.id.lyBottom:
			LogUtil.d("coder", "userIds:" + getSelUserIds());
			// Refuses to continue with no colleague selected.
			if (getSelUserIds().length() == 0) {
				ToastUtil.showMessage(context, "请选择指定用户!");
				return;
			}
			event_user_list = getSelUserIds().toString();
			// The network check covers every branch, including the ones that only return the
			// selection without a request.
			if (NetWorkUtil.isNetworkAvailable(context)) {
				switch (from) {
				case FromConstant.SELPERSON.FROM_XJ:
					// Each submitting branch replaces the loading dialog with a fresh "submitting"
					// dialog before sending.
					dialog = ProgressDialogUtil.getProgressDialog(context,
							R.string.submiting);
					if (dialog != null) {
						dialog.show();
					}
					// This branch uses its own response handler instead of onGetResult; success
					// means a common_return of exactly "true", and the caller gets back its own
					// launching intent.
					SubmitCommon.sumbitXJData(this, event_content,
							task_start_date, task_end_date, event_loc_lat,
							event_loc_lng, task_loc_str, event_user_list,
							task_repeate_day, new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										JSONObject response) {
									super.onSuccess(statusCode, response);
									try {
										String common_return = JsonUtil
												.getCommonReturn(response);
										Log.i("response",
												response.toString());
										if ("true".equals(common_return)) {
											ToastUtil.showMessage(context,
													"提交成功");
											setResult(RESULT_OK, getIntent());
											finish();
										} else {
											ToastUtil.showMessage(context,
													R.string.error_service_tip);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(Throwable arg0,
										String response) {
									super.onFailure(arg0, response);
									Log.e("coder", "onFailure" + response
											+ arg0.toString());
								}

								// onFinish runs after success and after failure, so the dialog is
								// always dismissed here; a failure only logs and keeps the screen
								// open.
								@Override
								public void onFinish() {
									if (dialog != null) {
										dialog.dismiss();
									}
									super.onFinish();
								}

							});
					break;
				// These two callers only need the selection, so the ids go back under "apprid" and
				// the comma-joined names under "selName" without any request.
				case FromConstant.SELPERSON.FROM_SELAPPR:
				case FromConstant.SELPERSON.FROM_CUSADD:
					// 返回所选同事
					Intent intent = new Intent();
					intent.putExtra("apprid", event_user_list);
					intent.putExtra("selName", getSelUserName());
					setResult(RESULT_OK, intent);
					finish();
					break;
				case FromConstant.SELPERSON.FROM_SELXZ:
					// 请假 添加 同事 就提交
					dialog = ProgressDialogUtil.getProgressDialog(context,
							R.string.submiting);
					if (dialog != null) {
						dialog.show();
					}
					// Leave submission with the selected colleagues; the reply comes back to
					// onGetResult, where success closes the screen.
					SubmitCommon.sumbitQJData(context, leave_type, leave_desc,
							task_start_date, task_end_date, sel_appr_id,
							event_user_list,
							SharePreferenceUtil.getMyUser_Id(this), this);
					break;
				case FromConstant.SELPERSON.FROM_SELCF:
					// 添加 同事就提交
					dialog = ProgressDialogUtil.getProgressDialog(context,
							R.string.submiting);
					if (dialog != null) {
						dialog.show();
					}
					SubmitCommon.sumbitBXData(this, bx_type, bx_total, bx_desc,
							sel_appr_id, event_user_list,
							SharePreferenceUtil.getMyUser_Id(this), this);
					break;
				case FromConstant.SELPERSON.FROM_TASK:
					// 任务 添加 同事 就提交
					dialog = ProgressDialogUtil.getProgressDialog(context,
							R.string.submiting);
					if (dialog != null) {
						dialog.show();
					}
					// Task submission sends both the id list and the matching name list, passing
					// an empty string in one argument slot.
					SubmitCommon.addNewTaskInfo(this, task_id, task_name,
							task_desc, event_user_list, getSelUserName(), String
									.valueOf(task_start_date), String
									.valueOf(task_end_date), "",
							SharePreferenceUtil.getMyUser_Id(this),
							SharePreferenceUtil.getMy_User_NAME(this), this);
					break;
				default:
					// Any other "from" value, including 0 when the extra is absent, submits a
					// general report built from the event extras.
					dialog = ProgressDialogUtil.getProgressDialog(context,
							R.string.submiting);
					if (dialog != null) {
						dialog.show();
					}
					SubmitCommon.sumbitReport(this,
							SharePreferenceUtil.getGroup_Id(this),
							SharePreferenceUtil.getMyUser_Id(this),
							event_user_list, event_type, event_content,
							event_loc_lat, event_loc_lng, event_loc_str, type,
							cus_id, cus_name, event_photo_url, this);
					break;
				}

			} else {
				ToastUtil.showMessage(context, getResources().getString(
						R.string.not_connected_network));
			}
			break;

		default:
			break;
		}

	}

}
