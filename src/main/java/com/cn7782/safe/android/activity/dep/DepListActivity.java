/*
 * Lists the user's group departments and passes the form data this screen was started with on to a
 * user-picking screen for the tapped department. onCreate builds the views, wires listeners,
 * copies the incoming extras into fields, and then requests the department list. onGetResult
 * appends the reply to depModels, the same list the adapter draws from. A tap marks that row,
 * starts DepListUserActivity with the department id and the stored fields, and when that screen
 * returns RESULT_OK this one hands the result back to its caller and closes.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.model.DepModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 部门列表
 */
public class DepListActivity extends CoderActivity implements ApiCallBack, View.OnClickListener {

	/**
	 * Holds the same list instance that initViews passes to the adapter, so it must be changed in
	 * place and never reassigned, or the adapter would keep showing the old list.
	 */
	DepListAdapter depListAdapter;
	List<DepModel> depModels = new ArrayList<DepModel>();
	ListView lvData;
	Dialog dialog;
	private Context context = this;
	private int from;
	/**
	 * Matched in onActivityResult to recognise the reply from DepListUserActivity.
	 */
	private static final int SELDEPPERSON_REQUESTCODE = 1;

	/**
	 * These defaults are what gets forwarded when the caller did not send the matching extra;
	 * task_repeate_day and the two task dates have none, so they forward null and 0.
	 */
	String event_type = "";
	String event_content = "";
	double event_loc_lat = 0;
	double event_loc_lng = 0;
	String event_loc_str = "";
	String event_user_list = "";
	String event_photo_url = "";
	String task_loc_str = "";
	String sel_appr_id = "";
	String leave_type = "";
	String leave_desc = "";
	String bx_type = "";
	String bx_desc = "";
	String bx_total = "";
	String type = "";
	String cus_id = "";
	String cus_name = "";
	long task_start_date;
	long task_end_date;
	String task_repeate_day;
	String task_name = "";
	String task_desc = "";
	String task_id = "";
	private boolean signSel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first: setLisener needs lvData and querydepsInfo needs dialog, and
		// both would be null otherwise.
		setContentLayout(R.layout.deplist);
		initViews();
		setLisener();
		getIntentData();
		querydepsInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		setTitle("选择部门");
		hideBtnRight();
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		lvData = (ListView) findViewById(R.id.lvData);
		depListAdapter = new DepListAdapter(this, depModels);
		lvData.setAdapter(depListAdapter);
	}

	private void gotoDepListUserActivity(DepModel depModel) {
		Intent intent = new Intent(DepListActivity.this,
				DepListUserActivity.class);
		// Rows exist only when the list is non-empty, so a tap always passes this check; nothing
		// starts when it fails.
		if (depModels.size() > 0) {
			// Every flag is cleared first, so the toggle that follows always sets the tapped row
			// to checked, leaving exactly one row marked.
			depListAdapter.initFalse();
			depModel.setChecked((depModel.isChecked()) ? false : true);
			depListAdapter.notifyDataSetChanged();
			intent.putExtra("dep_id", depModel.getDep_id());
			intent.putExtra("from", from);
			intent.putExtra("event_type", event_type);
			intent.putExtra("event_content", event_content);
			intent.putExtra("event_loc_lat", event_loc_lat);
			intent.putExtra("event_loc_lng", event_loc_lng);
			intent.putExtra("event_loc_str", event_loc_str);
			intent.putExtra("event_photo_url", event_photo_url);
			intent.putExtra("task_loc_str", task_loc_str);
			intent.putExtra("sel_appr_id", sel_appr_id);
			intent.putExtra("leave_type", leave_type);
			intent.putExtra("leave_desc", leave_desc);
			intent.putExtra("bx_type", bx_type);
			intent.putExtra("bx_desc", bx_desc);
			intent.putExtra("bx_total", bx_total);
			intent.putExtra("type", type);
			intent.putExtra("cus_id", cus_id);
			intent.putExtra("cus_name", cus_name);
			intent.putExtra("task_start_date", task_start_date);
			intent.putExtra("task_end_date", task_end_date);
			intent.putExtra("task_repeate_day", task_repeate_day);
			intent.putExtra("task_name", task_name);
			intent.putExtra("task_desc", task_desc);
			intent.putExtra("task_id", task_id);
			intent.putExtra("signSel", signSel);
			// The request code lets onActivityResult close this screen only when this user picker
			// reports success.
			startActivityForResult(intent, SELDEPPERSON_REQUESTCODE);
		}
	}

	private void setLisener() {
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gotoDepListUserActivity(depModels.get(position));
			}
		});
		getBtnLeft().setOnClickListener(this);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("from")) {
			// The default 1 is never used because of the hasExtra check; when no "from" extra is
			// present, the field stays at 0.
			from = intent.getIntExtra("from", 1);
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
		// When both extras are present, task_cycle is read after task_loc_str and replaces it.
		if (intent.hasExtra("task_cycle")) {
			task_loc_str = intent.getStringExtra("task_cycle");
		}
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
			// As with "from", the default true is unused; signSel stays false when the extra is
			// absent.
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

	private void querydepsInfo() {
		// The dialog is closed again in onGetResult, which receives the reply because this
		// activity is passed as the callback.
		dialog.show();
		DepApi.querydepsInfo(SharePreferenceUtil.getGroup_Id(this), 1, this);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// An errorCode of 0 counts as failure, the same as a null response. The dialog is closed
		// on every reply and the screen stays open.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (errorCode == 0 || response == null) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
			return;
		}
		LogUtil.d("response", apiName + ":" + response.toString());
		// Everything below runs only when checkCommonReturn accepts the response; otherwise
		// nothing beyond the toast-free return happens.
		if (checkCommonReturn(response)) {
			try {
				if (apiName.equals(ApiName.Dep.QUERYDEPS_INFO)) {
					List<DepModel> result = JsonUtil
							.parseDepModel(JsonUtil.getReturnInfoArray(response));
					// An empty reply leaves the list and the screen unchanged.
					if (result.size() == 0) {
						return;
					} else {
						// Rows are appended, not replaced, so a second query would list each
						// department twice; onCreate issues only one.
						depModels.addAll(result);
						depListAdapter.notifyDataSetChanged();
					}
				} else if (apiName.equals("get_group_users_info")) {
				} else {
					// Any API name other than the two above is handled as a finished submission: a
					// toast, RESULT_OK, and the screen closes.
					if (dialog != null) {
						dialog.dismiss();
					}
					com.cn7782.safe.android.util.ToastUtil.showMessage(context,
							"提交成功");
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves this list open, so the user can choose another
		// department.
		if (requestCode == SELDEPPERSON_REQUESTCODE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				LogUtil.d("coder", "deplsit data is not null" + data.toString());
				// Passing the picker's Intent through lets the screen that opened this one receive
				// the picker's data directly.
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_OK);
			}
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
		default:
			break;
		}
	}

}
