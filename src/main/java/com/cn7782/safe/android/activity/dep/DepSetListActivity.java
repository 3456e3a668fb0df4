/*
 * Shows the group's departments and reloads them when a child screen reports success. queryData
 * asks DepApi for the list, and onGetResult fills depModels from the parsed reply. The bottom bar
 * opens DepAddActivity, and the adapter opens the member picker for a row. Both use
 * startActivityForResult, so onActivityResult can trigger the reload.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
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

public class DepSetListActivity extends CoderActivity implements ApiCallBack {
	private static final int ADDDEP_REQUESTCODE = 1;
	/**
	 * Public so DepSetListAdapter can start the member picker with it from a row button.
	 */
	public static final int ADDDEP_MEMREQUESTCODE = 2;
	ListView lvData;
	LinearLayout lyBottom;
	DepSetListAdapter adapter;
	/**
	 * The adapter receives this same list object, so its delete also removes rows from here.
	 */
	List<DepModel> depModels = new ArrayList<DepModel>();
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.depsetlist);
		initViews();
		setLisener();
		queryData();
	}

	private void initViews() {
		setTitle("部门设置");
		hideBtnRight();
		getBtnLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		lvData = (ListView) findViewById(R.id.lvData);
		adapter = new DepSetListAdapter(this, depModels);
		lvData.setAdapter(adapter);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
	}

	private void setLisener() {
		lyBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DepSetListActivity.this,
						DepAddActivity.class);
				startActivityForResult(intent, ADDDEP_REQUESTCODE);
			}
		});
	}

	private void queryData() {
		dialog.show();
		// The same loading dialog is shown on every reload and dismissed in onGetResult.
		DepApi.querydepsInfo(SharePreferenceUtil.getGroup_Id(this), 2, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts; a cancelled add or member pick leaves the list as it is.
		if (resultCode == RESULT_OK && requestCode == ADDDEP_REQUESTCODE) {
			LogUtil.d("coder", "---add---");
			queryData();
		} else if (resultCode == RESULT_OK
				&& requestCode == ADDDEP_MEMREQUESTCODE) {
			queryData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// An errorCode of 0 or a null response is treated as a failure.
		if (errorCode == 0 || response == null) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		} else {
			LogUtil.d("response", apiName + ":" + response.toString());
			// A reply rejected by checkCommonReturn shows nothing on this screen.
			if (checkCommonReturn(response)) {
				try {
					if (apiName.equals(ApiName.Dep.QUERYDEPS_INFO)) {
						List<DepModel> result = JsonUtil.parseDepModel(JsonUtil
								.getReturnInfoArray(response));
						// Clearing first makes each reload replace the rows instead of appending
						// duplicates.
						depModels.clear();
						depModels.addAll(result);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					LogUtil.d("response", apiName + ":" + e.toString());
					ToastUtil.showMessage(this, R.string.error_service_tip);
				}
			}

		}
	}
}
