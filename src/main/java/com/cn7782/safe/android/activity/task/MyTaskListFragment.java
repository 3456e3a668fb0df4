/*
 * Shows the current user's tasks for one task state in a pull-to-refresh list, loaded through
 * TaskApi and handled in onGetResult. Each result is appended to taskModels, which the adapter
 * reads directly. onRefresh and a detail screen that returns with isUpdateFlag set both raise
 * isRefresh, so the next result replaces the list instead of extending it. onLoadMore sends the
 * last item's create time as base_line_time. The view, the list, the adapter and the isRefresh
 * flag are shared between the request paths and the single callback.
 */
package com.cn7782.safe.android.activity.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TaskApi;
import com.cn7782.safe.android.model.TaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyTaskListFragment extends BaseFragment implements ApiCallBack,
		XPullRefreshListView.IXPullRefreshListViewListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are read in preference to the field because the no-argument constructor leaves
		// taskState at its empty default.
		if (getArguments() != null) {
			taskState = getArguments().getString("taskState");
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.taskfragment, null);
		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
		lv_datas.setPullLoadEnable(true);
		lv_datas.setPullRefreshEnable(true);
		lv_datas.setXListViewListener(this);
		// The adapter holds taskModels itself, so changing the list and calling
		// notifyDataSetChanged is enough to redraw the rows.
		adapter = new TaskDataAdapter(getActivity(), taskModels, 1);
		lv_datas.setAdapter(adapter);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		setListener();
		// First load: isRefresh is false, but the list is still empty, so appending gives the same
		// result as replacing.
		getData(taskState, "");

		return view;
	}

	/**
	 * The state goes into the arguments as well as the field, so onCreateView can still read it
	 * when only the arguments are available.
	 */
	public MyTaskListFragment(String taskState) {

		this.taskState = taskState;
		Bundle args = new Bundle();
		args.putString("taskState", taskState);
		setArguments(args);
	}

	public MyTaskListFragment() {

	}

	private static final int GOTOUPDAT_REQUESTCODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the detail screen started in setListener are handled. Any other result
		// goes straight to super.
		if (getActivity().RESULT_OK == resultCode
				&& requestCode == GOTOUPDAT_REQUESTCODE) {
			if (data.hasExtra("isUpdateFlag")) {
				if (data.getBooleanExtra("isUpdateFlag", false)) {
					// The reload must replace the list rather than append, so the flag is raised
					// before the request.
					isRefresh = true;
					progressbar.setVisibility(View.VISIBLE);
					getData(taskState, "");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isRefresh;

	private void setListener() {
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						MyTaskDetailActivity.class);
				// position 0 is the pull-to-refresh header
				intent.putExtra("task_id", taskModels.get(arg2 - 1).getTask_id());
				intent.putExtra("from", 1);
				intent.putExtra("data", (Serializable) taskModels.get(arg2 - 1));
				startActivityForResult(intent, GOTOUPDAT_REQUESTCODE);
			}
		});
	}

	/**
	 * Every request sends the stored user id and the fixed arguments 0 and 30, and registers this
	 * fragment as the callback.
	 */
	private void getData(String task_state, String base_line_time) {
		TaskApi.queryMytaskListInfo(
				SharePreferenceUtil.getMyUser_Id(getActivity()), task_state,
				base_line_time, 0, 30, this);
	}

	private XPullRefreshListView lv_datas;
	private List<TaskModel> taskModels = new ArrayList<TaskModel>();
	private TaskDataAdapter adapter;
	ProgressBar progressbar;
	String taskState = "";

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		LogUtil.d("response",
				apiName + ":" + response.toString());
		// Both indicators are stopped on every response, whichever gesture started the request.
		lv_datas.stopLoadMore();
		lv_datas.stopRefresh();
		progressbar.setVisibility(View.GONE);
		// Rows are added only when errorCode is non-zero and checkCommonReturn accepts the
		// response. A parse exception is logged and leaves the list as it was.
		if (errorCode != 0) {
			try {
				if (checkCommonReturn(response)) {
					List<TaskModel> results = JsonUtil
							.parseTaskModels(JsonUtil.getReturnInfoArray(response));
					// The flag is cleared after one replacing result, so later load-more results
					// append.
					if (isRefresh) {
						taskModels.clear();
						isRefresh = false;
					}
					taskModels.addAll(results);
					adapter.notifyDataSetChanged();

				}
			} catch (Exception e) {
				LogUtil.e("coder", "---onGetResult---e:" + e.toString() + e.getMessage());
			}
		}
	}

	@Override
	public void onRefresh() {
		// The next result clears the list. The request has an empty base line, so it asks from the
		// start.
		isRefresh = true;
		getData(taskState, "");
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// With items present, the oldest shown create time is the base line. With none, this falls
		// back to the same request as a refresh.
		if (taskModels.size() > 0) {
			getData(taskState, taskModels.get(taskModels.size() - 1)
					.getCreate_time());
		} else {
			getData(taskState, "");
		}
	}

}
