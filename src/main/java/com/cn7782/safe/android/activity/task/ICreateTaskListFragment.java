/*
 * Shows one page of tasks the user created, filtered by the taskState it was built with, in a
 * pull-to-refresh list. Every fetch goes through getData to TaskApi with the user id, the state
 * and a base line time. The reply comes back to onGetResult, which stops both list indicators,
 * hides the progress bar and adds the parsed tasks to taskModels. A pull-down sets isRefresh so
 * the next reply replaces the list, while load-more asks relative to the last row's create time
 * and appends. Tapping a row opens MyTaskDetailActivity in mode 2.
 */
package com.cn7782.safe.android.activity.task;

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

/*
 * 我创建的list
 */
public class ICreateTaskListFragment  extends BaseFragment implements ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {

	private XPullRefreshListView lv_datas;

	private TaskDataAdapter adapter;
	/**
	 * Read and cleared by onGetResult: true makes the next successful reply clear taskModels
	 * before adding.
	 */
	private boolean isRefresh;//下拉刷新
	private List<TaskModel> taskModels=new ArrayList<TaskModel>();
	String taskState = "";
	ProgressBar progressbar;
	
	/**
	 * The framework uses this constructor when it recreates the fragment. taskState then comes
	 * from the arguments in onCreateView.
	 */
	public ICreateTaskListFragment() {
		super();
	}

	/**
	 * The state is also stored in the arguments so that a fragment recreated through the
	 * no-argument constructor gets it back in onCreateView.
	 */
	public ICreateTaskListFragment(String taskState) {
		super();
		this.taskState = taskState;
		Bundle args = new Bundle();
		args.putString("taskState", taskState);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			taskState = getArguments().getString("taskState");
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.taskfragment, null);
		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
		lv_datas.setPullLoadEnable(true);
		lv_datas.setPullRefreshEnable(true);
		lv_datas.setXListViewListener(this);
		adapter=new TaskDataAdapter(getActivity(),taskModels,2);
		lv_datas.setAdapter(adapter);
		progressbar=(ProgressBar) view.findViewById(R.id.progressbar);
		getData(taskState,"");
		setListener();
		return view;
	}
	
	private void setListener(){
		
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(getActivity(),MyTaskDetailActivity.class);
				// Rows are read at position - 1, so position 1 maps to taskModels index 0.
				intent.putExtra("task_id", taskModels.get(position-1).getTask_id());
				intent.putExtra("from", 2);
				intent.putExtra("data", (Serializable) taskModels.get(position-1));
				startActivity(intent);
			}
		});
	}

	private void getData(String taskState,String base_line_time) {
		// Offset is always 0 and the count 30; paging moves by base_line_time instead, with an
		// empty string for the first page.
		TaskApi.queryIcreatetaskListInfo(SharePreferenceUtil.getMyUser_Id(getActivity()), taskState, base_line_time, 0, 30, this);
		
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		LogUtil.d("response", apiName+":"+response.toString());
		lv_datas.stopLoadMore();
		lv_datas.stopRefresh();
		progressbar.setVisibility(ProgressBar.GONE);
		if(errorCode != 0) {
			
			try {
				
				// Parsing runs only for a non-zero errorCode and a response accepted by
				// checkCommonReturn; the list is cleared only after parsing succeeds, so a parse
				// exception leaves the old rows in place.
				if (checkCommonReturn(response)) {
					List<TaskModel> results = JsonUtil
							.parseTaskModels(JsonUtil
									.getReturnInfoArray(response));
					LogUtil.d("response", "results.size:" + results.size());
					if (isRefresh) {
						taskModels.clear();
						isRefresh = false;
					}
					taskModels.addAll(results);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				LogUtil.e("coder", "e:"+e.toString()+e.getMessage());
			}
		}
		
	}

	@Override
	public void onRefresh() {

		isRefresh = true;
		getData(taskState,"");
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		if(taskModels.size()>0){
			// The last row's create time becomes the base line; with ten rows loaded, that is the
			// create time of index 9.
			String base_line_time = taskModels.get(taskModels.size()-1).getCreate_time();
			LogUtil.d("coder", "base_line_time:"+base_line_time);
			getData(taskState,base_line_time);
		}else{
			// With nothing loaded yet, load-more fetches the first page and appends it to the
			// empty list.
			getData(taskState,"");
		}
		
	}

}
