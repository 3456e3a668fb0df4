/*
 * Builds the to-do home tab: four rows whose badges show pending counts, each opening its own
 * to-do list screen when tapped. getMainScreenContentView inflates the layout, wires the rows and
 * shows a loading dialog. Each onResume then asks the server for the counts when a network is
 * available, with this activity as the callback. onGetResult walks the returned array of type/num
 * pairs and hands each to setTvNum, which picks the badge by type. Coming back from a list screen
 * passes through onResume, so the counts are fetched again.
 */
package com.cn7782.safe.android.activity.todo;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.HomeTabActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TodoApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoMainActivity extends HomeTabActivity implements
		View.OnClickListener, ApiCallBack {

	RelativeLayout rlReport, rlXJ, rlTask, rlAppr;

	TextView tvReportnum, tvTasknum, tvApprnum, tvXJTasktnum;

	/**
	 * The report, task and XJ screens are all started with this code; only ApprToDoActivity uses
	 * GOTO_APPR_REQUESTCODE.
	 */
	private static final int GOTO_REPORT_REQUESTCODE = 1;
	private static final int GOTO_APPR_REQUESTCODE = 2;

	Dialog dialog;

	@Override
	protected View getMainScreenContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.todomain, null);
		initViews(view);
		setListener();
		// Shown while the content view is built and dismissed by the first response. If onResume
		// finds no network, no request is sent and onResume dismisses the dialog itself.
		dialog.show();
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (NetWorkUtil.isNetworkAvailable(this)) {
			queryTodoNum();
		} else if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void initViews(View view) {

		// The dialog is created here because getMainScreenContentView shows it right after
		// initViews, and onResume or onGetResult later dismiss it.
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);

		rlReport = (RelativeLayout) view.findViewById(R.id.rlReport);
		rlXJ = (RelativeLayout) view.findViewById(R.id.rlXJ);
		rlTask = (RelativeLayout) view.findViewById(R.id.rlTask);
		rlAppr = (RelativeLayout) view.findViewById(R.id.rlAppr);

		tvReportnum = (TextView) view.findViewById(R.id.tvReportnum);
		tvXJTasktnum = (TextView) view.findViewById(R.id.tvXJTasktnum);
		tvTasknum = (TextView) view.findViewById(R.id.tvTasknum);
		tvApprnum = (TextView) view.findViewById(R.id.tvApprnum);

	}

	private void setListener() {
		rlReport.setOnClickListener(this);
		rlXJ.setOnClickListener(this);
		rlTask.setOnClickListener(this);
		rlAppr.setOnClickListener(this);
	}

	private void queryTodoNum() {
		
		TodoApi.query_todonum_info(
				SharePreferenceUtil.getMyUser_Id(this), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlReport:
			gotoTodoReportActivity();
			break;
		case R.id.rlXJ:
			gotoTodoXJTaskActivity();
			break;
		case R.id.rlTask:
			gotoTodoTaskActivity();
			break;
		case R.id.rlAppr:
			gotoTodoApprActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		LogUtil.d("response", "====onGetResult=====");
		if (dialog != null) {
			dialog.dismiss();
		}
		// errorCode 0 means failure: only a toast is shown, and the badges keep their previous
		// text.
		if (errorCode == 0) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		} else {

			LogUtil.d("response", "response:" + response.toString());
			if(checkCommonReturn(response)){
				try {
					int todonum = 0;
					
					// Each element is read as an object with "type" and "num"; optString yields an
					// empty string for a missing key, which setTvNum turns into "0".
					JSONArray jsonArray = JsonUtil.getReturnInfoArray(response);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String type = jsonObject.optString("type");
						String num = jsonObject.optString("num");
						// The badge is set before num is parsed. A non-numeric num such as "abc"
						// still appears on its badge, but the NumberFormatException ends the loop,
						// so later elements are not applied.
						setTvNum(type,num);
						if(!TextUtils.isEmpty(num)){
							todonum += Integer.parseInt(num);
						}
					}
				} catch (Exception e) {
				}
			}
			
		}

	}
	
	/**
	 * Chooses the badge by type: "task", "appr" and "xjtask" each have their own badge, and any
	 * other type, even an empty one, updates tvReportnum. An empty number is shown as "0"; for
	 * example, {"type":"appr","num":""} sets tvApprnum to 0. Every branch also makes its badge
	 * visible.
	 */
	private void setTvNum(String type, String number){
		if ("task".equals(type)) {
			if(TextUtils.isEmpty(number)){
				tvTasknum.setText("0");
				tvTasknum.setVisibility(View.VISIBLE);
			}else{
				tvTasknum.setText(number);
				tvTasknum.setVisibility(View.VISIBLE);
			}
				
		} else if ("appr".equals(type)) {

			if(TextUtils.isEmpty(number)){
				tvApprnum.setText("0");
				tvApprnum.setVisibility(View.VISIBLE);
			}else{
				tvApprnum.setText(number);
				tvApprnum.setVisibility(View.VISIBLE);
			}
		} else if ("xjtask".equals(type)) {

			if(TextUtils.isEmpty(number)){
				tvXJTasktnum.setText("0");
				tvXJTasktnum.setVisibility(View.VISIBLE);
			}else{
				tvXJTasktnum.setText(number);
				tvXJTasktnum.setVisibility(View.VISIBLE);
			}
		} else {

			if(TextUtils.isEmpty(number)){
				tvReportnum.setText("0");
				tvReportnum.setVisibility(View.VISIBLE);
			}else{
				tvReportnum.setText(number);
				tvReportnum.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; the counts are refreshed by onResume when this screen
		// returns to the front.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoTodoReportActivity() {
		Intent intent = new Intent(this, ReportToDoActivity.class);
		startActivityForResult(intent, GOTO_REPORT_REQUESTCODE);
	}
	private void gotoTodoTaskActivity() {
		Intent intent = new Intent(this, TaskToDoActivity.class);
		startActivityForResult(intent, GOTO_REPORT_REQUESTCODE);
	}
	private void gotoTodoXJTaskActivity() {
		Intent intent = new Intent(this, XJTaskToDoActivity.class);
		startActivityForResult(intent, GOTO_REPORT_REQUESTCODE);
	}
	private void gotoTodoApprActivity() {
		Intent intent = new Intent(this, ApprToDoActivity.class);
		startActivityForResult(intent, GOTO_APPR_REQUESTCODE);
	}

}
