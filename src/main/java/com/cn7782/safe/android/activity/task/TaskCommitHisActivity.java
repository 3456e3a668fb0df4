/*
 * Lists the submission history of one task for one user in a pull-to-refresh list, requesting
 * pages of 30 through TaskApi.query_taskcommithis_info. currentPage holds the next page to ask
 * for. A refresh resets it to 1, each parsed result increments it, and a page-1 result replaces
 * the list instead of extending it. The first request is sent only when a task_id extra is
 * present, with a progress dialog shown until the callback.
 */
package com.cn7782.safe.android.activity.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.TaskApi;
import com.cn7782.safe.android.model.TaskChildModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskCommitHisActivity extends CoderActivity implements
		ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {
	private XPullRefreshListView lv_datas;
	private List<TaskChildModel> taskChildModels = new ArrayList<TaskChildModel>();
	private TaskCommitHisAdapter adapter;
	/**
	 * Empty defaults are sent if the matching extras are missing.
	 */
	String task_id = "", user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.taskcommithis);
		initViews();
		// Must follow initViews, because it shows the dialog and its callback updates the list.
		getIntentData();
	}

	Dialog dialog;

	private void initViews() {
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		hideBtnRight();
		setTitle("提交的历史记录");
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		lv_datas = (XPullRefreshListView) findViewById(R.id.lv_datas);
		lv_datas.setPullLoadEnable(true);
		lv_datas.setPullRefreshEnable(true);
		lv_datas.setXListViewListener(this);
		adapter = new TaskCommitHisAdapter(this, taskChildModels);

		lv_datas.setAdapter(adapter);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("user_id")) {
			user_id = intent.getStringExtra("user_id");
		}
		if (intent.hasExtra("task_id")) {
			task_id = intent.getStringExtra("task_id");
			if (dialog != null) {
				dialog.show();
			}
			// The first page is loaded immediately. currentPage is already 1, so this result
			// clears and fills the list.
			query_taskcommithis_info(task_id, user_id, 1);
		}
	}

	private void query_taskcommithis_info(String task_id, String user_id,
			int page_index) {
		TaskApi.query_taskcommithis_info(task_id, user_id, page_index, 30, this);
	}

	/**
	 * Number of the next page to request. It is advanced only after a page parses successfully.
	 */
	private int currentPage = 1;

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		if (dialog != null) {
			dialog.dismiss();
		}
		lv_datas.stopLoadMore();
		lv_datas.stopRefresh();

		// Results are processed only for a non-zero errorCode. Otherwise only the indicators are
		// stopped.
		if (errorCode != 0) {
			try {
				if (checkCommonReturn(response)) {
					// Responses from any other API name are ignored, leaving currentPage
					// unchanged.
					if (ApiName.Task.QUERY_TASKCOMMITHIS_INFO.equals(apiName)) {
						try {
							// A page-1 result, from the first load or a refresh, replaces the old
							// rows.
							if (currentPage == 1) {
								taskChildModels.clear();
							}
							List<TaskChildModel> results = JsonUtil
									.parseTaskChildModel(JsonUtil
											.getReturnInfoArray(response));

							taskChildModels.addAll(results);
							LogUtil.e("coder",
									"-onGetResult---taskChildModels.size:"
											+ taskChildModels.size());
							adapter.notifyDataSetChanged();
							// A failed parse skips this line, so the next load-more asks for the
							// same page again.
							currentPage++;
						} catch (Exception e) {
							LogUtil.e("coder",
									"ee:" + e.toString() + e.getMessage());
						}
					}

				}
			} catch (Exception e) {
				LogUtil.e("coder", "onGetResult failed: " + e.toString());
				Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			LogUtil.d("response",
					apiName + ":" + response.toString());
		}
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		query_taskcommithis_info(task_id, user_id, currentPage);
	}

	@Override
	public void onLoadMore() {
		// Sends the current page unchanged; onGetResult already advanced it after the last
		// success.
		query_taskcommithis_info(task_id, user_id, currentPage);
	}
}
