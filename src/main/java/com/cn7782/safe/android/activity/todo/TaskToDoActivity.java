/*
 * Lists the current user's pending "task" to-do items with pull-to-refresh, and opens
 * MyTaskDetailActivity for a tapped task. The activity is its own ApiCallBack: getData sends the
 * request, and onGetResult parses the reply into taskModels, the list the adapter was built over.
 * The isRefresh flag, set before a request, tells onGetResult whether to clear taskModels before
 * adding results. The first load in onCreate leaves it false, so the results are appended to the
 * empty list. Returning from the detail screen with an update flag triggers a replacing reload.
 */
package com.cn7782.safe.android.activity.todo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.task.MyTaskDetailActivity;
import com.cn7782.safe.android.activity.task.TaskDataAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TodoApi;
import com.cn7782.safe.android.model.TaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskToDoActivity extends CoderActivity implements
		ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {

	private XPullRefreshListView lv_datas;
	private List<TaskModel> taskModels = new ArrayList<TaskModel>();
	private TaskDataAdapter adapter;

	/**
	 * Request code for the detail screen, so onActivityResult can recognise its result.
	 */
	private static final int GOTOUPDAT_REQUESTCODE = 1;

	Dialog dialog;
	private boolean isRefresh;

	TextView tvEmptyTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.todotask);
		initViews();
		setListener();
		dialog.show();
		getData("");
		
	}

	private void initViews() {
		hideBtnRight();
		setTitle("任务");

		lv_datas = (XPullRefreshListView) findViewById(R.id.lv_datas);
		lv_datas.setPullLoadEnable(false);
		lv_datas.setPullRefreshEnable(true);
		lv_datas.setXListViewListener(this);
		adapter = new TaskDataAdapter(this, taskModels, 1);
		lv_datas.setAdapter(adapter);
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		tvEmptyTip = (TextView) findViewById(R.id.tvEmptyTip);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the detail screen finished with RESULT_OK and isUpdateFlag set to
		// true; isRefresh makes the reply replace the list instead of appending to it.
		if (resultCode == RESULT_OK && requestCode == GOTOUPDAT_REQUESTCODE) {
			if (data.hasExtra("isUpdateFlag")
					&& data.getBooleanExtra("isUpdateFlag", false)) {
				isRefresh = true;
				dialog.show();
				getData("");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setListener() {

		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TaskToDoActivity.this,
						MyTaskDetailActivity.class);
				// position - 1 maps the row to taskModels, so position 1 is the first task.
				intent.putExtra("task_id", taskModels.get(position - 1)
						.getTask_id());
				intent.putExtra("from", 1);
				intent.putExtra("data", (Serializable) taskModels.get(position - 1));
				startActivityForResult(intent, GOTOUPDAT_REQUESTCODE);

			}
		});

	}

	/**
	 * base_line_time is not sent; each call requests the whole "task" list, and this activity
	 * receives the reply.
	 */
	private void getData(String base_line_time) {
		TodoApi.query_todolistbytype_info(
				SharePreferenceUtil.getMyUser_Id(this), "task", this);
		
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		lv_datas.stopLoadMore();
		lv_datas.stopRefresh();
		if (dialog != null) {
			dialog.dismiss();
		}
		// errorCode 0 counts as failure: an error toast is shown and taskModels is left unchanged.
		if (errorCode == 0) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		} else {
			LogUtil.d("response", apiName + ":" + response.toString());
			try {
				// Results are parsed before the list is cleared, so an exception while parsing is
				// only logged and the shown tasks stay intact.
				if(checkCommonReturn(response)) {
					List<TaskModel> results = JsonUtil.parseTaskModels(JsonUtil
							.getReturnInfoArray(response));
					
					// The empty tip follows the size of this reply alone, not of the accumulated
					// list.
					if(results.size()==0)tvEmptyTip.setVisibility(View.VISIBLE);
					else
						tvEmptyTip.setVisibility(View.GONE);
					if (isRefresh) {
						taskModels.clear();
						isRefresh = false;
					}
					taskModels.addAll(results);
					adapter.notifyDataSetChanged();
				}
				
			} catch (Exception e) {
				LogUtil.e("coder", "---onGetResult---e:" +e.toString()+e.getMessage());
			}
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		getData("");
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		if (taskModels.size() > 0) {
			getData(taskModels.get(taskModels.size() - 1).getCreate_time());
		} else {
			getData("");
		}
	}

}
