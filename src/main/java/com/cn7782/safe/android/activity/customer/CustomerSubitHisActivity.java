/*
 * Lists a customer's follow-up records page by page. Each request sends the cus_id and user_id
 * extras plus the logged-in user's id to CustomerApi. Each reply lands in onGetResult, which fills
 * the list shared with CustomerSubitHisAdapter. A progress dialog covers only the first load.
 * Pull-to-refresh resets currentPage to 1, and load-more requests whatever page currentPage points
 * at.
 */
package com.cn7782.safe.android.activity.customer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.CustomerApi;
import com.cn7782.safe.android.model.CustomerSubmit;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户提交历史查询
 */
public class CustomerSubitHisActivity extends CoderActivity implements
		ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {

	XPullRefreshListView lvDatas;
	CustomerSubitHisAdapter adapter;
	String cus_id = "";
	String user_id = "";
	Dialog dialog;
	private int currentPage = 1;
	List<CustomerSubmit> customerSubmits = new ArrayList<CustomerSubmit>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.customersubithis);
		initViews();
		// getIntentData uses the dialog and adapter that initViews creates, so this order is
		// required.
		getIntentData();
	}

	private void initViews() {
		setTitle("客户跟进记录");
		hideBtnRight();
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lvDatas = (XPullRefreshListView) findViewById(R.id.lvDatas);
		lvDatas.setPullLoadEnable(true);
		lvDatas.setPullRefreshEnable(true);
		lvDatas.setXListViewListener(this);
		adapter = new CustomerSubitHisAdapter(this, customerSubmits);
		lvDatas.setAdapter(adapter);
		dialog = ProgressDialogUtil.getProgressDialog(this,
				R.string.loading);

	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("cus_id")) {
			cus_id = intent.getStringExtra("cus_id");
		}
		if (intent.hasExtra("user_id")) {
			user_id = intent.getStringExtra("user_id");
		}
		dialog.show();
		getData(currentPage);
	}

	private void getData(int page_index) {
		// Requests 30 records per page.
		CustomerApi.quercussubmithis_info(cus_id, page_index, 30, user_id,
				SharePreferenceUtil.getMyUser_Id(this), this);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// Every reply, including a failure, dismisses the dialog and stops both pull indicators.
		if (dialog != null) {
			dialog.dismiss();
		}
		lvDatas.stopLoadMore();
		lvDatas.stopRefresh();
		if (errorCode != 0 && response != null) {
			try {
				if (checkCommonReturn(response)) {
					JSONArray jsonArray = JsonUtil.getReturnInfoArray(response);
					List<CustomerSubmit> results = JsonUtil
							.parseCustomerSubmitList(jsonArray);
					// Page 1 replaces the existing rows and later pages append. Example: refresh
					// sets currentPage to 1, the reply clears and refills the list, and
					// currentPage becomes 2 for the next load-more.
					if (currentPage == 1) {
						customerSubmits.clear();
					}
					customerSubmits.addAll(results);
					// Advances only when the server reports success, so a failed page is fetched
					// again next time.
					currentPage++;
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				LogUtil.d("response", apiName + e.toString());
				ToastUtil.showMessage(this, R.string.error_service_tip);
			}
			LogUtil.d("response", apiName + response.toString());
		} else {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		}
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		getData(currentPage);
	}

	@Override
	public void onLoadMore() {
		getData(currentPage);
	}

}
