/*
 * Shows the inspection tasks the current user created in a pull-to-refresh list, fetched from the
 * server up to 30 at a time. getMyPollingTaskData fills the shared taskModels list and the
 * adapter. A refresh (type 1) clears and reloads from the newest tasks, and a load-more (type 2)
 * appends older ones after the last task's creation time. Tapping a row stores its index in
 * selPosition, which the detail, finished-list, delete and copy actions then read. When the add
 * screen returns RESULT_OK, whether it was opened for a new task or a copy, the list is reloaded.
 */
package com.cn7782.safe.android.activity.xj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class XJICreateFinishFragment extends BaseFragment implements XPullRefreshListView.IXPullRefreshListViewListener, View.OnClickListener{

	private XPullRefreshListView lv_datas = null;
	private XJSetAdapter mAdapter = null;
	private ProgressBar progressbar;
	private static final int ADDTASK_REQUESTCODE = 1;
	/**
	 * Shared loading dialog created in findViewById; each list request dismisses it when finished,
	 * and onActivityResult shows it again before a reload.
	 */
	Dialog dialog;
	/**
	 * Data behind the rows, kept in the order the results were handed to the adapter, because
	 * every row action reads taskModels.get(selPosition).
	 */
	private List<XJTaskModel> taskModels = new ArrayList<XJTaskModel>();
	TextView tv_empty;
	/**
	 * Index into taskModels of the last tapped row; it is set before the action dialog opens and
	 * read by each of its choices.
	 */
	private int selPosition;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.xjsetlist, null);
		findViewById(view);
		setListener();
		// The first load uses refresh mode, so it starts from the newest tasks with an empty
		// baseline time.
		getMyPollingTaskData(1); 
		return view;
	}

	private void findViewById(View view) {
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(), R.string.loading);
		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
		lv_datas.setPullRefreshEnable(true);
		// Load-more starts disabled and is turned on only after a refresh returns at least one
		// task.
		lv_datas.setPullLoadEnable(false);
		lv_datas.setXListViewListener(this);
		mAdapter = new XJSetAdapter(getActivity());
		lv_datas.setAdapter(mAdapter);

		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		view.findViewById(R.id.ly_bottom).setOnClickListener(this);
	}

	private void setListener() 
	{
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is one higher than the data index: tapping position 1 selects
				// taskModels index 0.
				selPosition = position-1;
				LogUtil.d("coder", "selPosition:"+ selPosition);
				
				String[] options = {"查看任务详情", "查看已完成此任务的列表", "删除","复制"};
				new AlertDialog.Builder(getActivity()).setTitle("操作")
				.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							gotoXJDetailActivity();
							break;
						case 1:
							gotoXJSetFinishListActivity();
							break;
						case 2:
							// The index is passed along so the success handler removes that same
							// entry from taskModels.
							delTask(taskModels.get(selPosition).getTask_id(), selPosition);
							break;
						case 3:
							Intent intent = new Intent(getActivity(),XJTaskAddActivity.class);
							intent.putExtra("from", XJTaskAddActivity.FROM_COPY);
							intent.putExtra("addressStr", taskModels.get(selPosition).getTask_loc_str());
							// Coordinates are held as strings; an empty one is sent as 0,
							// otherwise it is parsed to a double for the add screen.
							if(!TextUtils.isEmpty(taskModels.get(selPosition).getTask_loc_lat())){
								intent.putExtra("lat", Double.parseDouble(taskModels.get(selPosition).getTask_loc_lat()));
							}else{
								intent.putExtra("lat", 0);
							}
							if(!TextUtils.isEmpty(taskModels.get(selPosition).getTask_loc_lng())){
								intent.putExtra("lng", Double.parseDouble(taskModels.get(selPosition).getTask_loc_lng()));
							}else{
								intent.putExtra("lng", 0);
							}
							intent.putExtra("task_desc", taskModels.get(selPosition).getTask_dec());
							// Uses the same request code as a new task, so an OK result from the
							// copy screen also reloads the list.
							startActivityForResult(intent, ADDTASK_REQUESTCODE);
						default:
							break;
						}
					}
				}).show();
			}
		});
	}
	/** 查看已完成此任务的列表 */
	private void gotoXJSetFinishListActivity(){
		Intent intent = new Intent(getActivity(),XJSetFinishListActivity.class);
		intent.putExtra("polling_id", taskModels.get(selPosition).getTask_id());
		startActivity(intent);
	}
	/** 查看任务详情 */
	private void gotoXJDetailActivity(){
		Intent intent = new Intent(getActivity(),XJDetailActivity.class);
		intent.putExtra("task_id", taskModels.get(selPosition).getTask_id());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		getMyPollingTaskData(1);
	}

	@Override
	public void onLoadMore() {
		getMyPollingTaskData(2);
	}
	/** 获取我创建的巡检数据，1 为刷新，2 为加载更多 */
	private void getMyPollingTaskData(final int mType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(getActivity()));
			jsonObject.put("user_id", SharePreferenceUtil.getMyUser_Id(getActivity()));
			// Refresh sends an empty baseline, while load-more sends the creation time of the last
			// loaded task; with 30 tasks loaded, the time of index 29 becomes the cursor for the
			// next page.
			if (mType == 1) {
				jsonObject.put("base_line_time", "");
			} else {
				if (taskModels.size() > 0) {
					jsonObject.put("base_line_time", taskModels.get(taskModels.size()-1).getTask_create_time());
				}else{
					jsonObject.put("base_line_time", "");
				}
			}
			jsonObject.put("older_or_new", 0);
			// Asks for at most 30 tasks per request.
			jsonObject.put("page_num", 30);
			AsyncHttpClientUtil.request(RequestConstant.GET_MY_CREATE_POLLING_TASK_INFO, jsonObject,new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							if (checkCommonReturn(response)) {
								// The list is cleared only on refresh, so a load-more appends
								// after the existing items.
								if (mType == 1) {
									taskModels.clear();
								}
								LogUtil.d("response", "arg1" + response.toString());
								// 解析数据
								List<XJTaskModel> result = parseJsonObject(response);
								taskModels.addAll(result);
								if (mType == 1) {
									mAdapter.addItemTop(result);
									mAdapter.notifyDataSetChanged();
									// An empty refresh shows the empty hint and disables
									// load-more; any results hide the hint and enable it.
									if (result.size() == 0) {
										lv_datas.setPullLoadEnable(false);
										tv_empty.setVisibility(View.VISIBLE);
									}else if(result.size()>0){
										lv_datas.setPullLoadEnable(true);
										tv_empty.setVisibility(View.GONE);
									}
								} else if (mType == 2) {
									if (result.size() > 0) {
										mAdapter.addItemLast(result);
										mAdapter.notifyDataSetChanged();
									}else{
										// A load-more that returns nothing leaves the rows
										// unchanged and only shows a toast.
										ToastUtil.showMessage(getActivity(), "暂无更多数据");
									}
								}
								
							}
						};
						
						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
						}

						@Override
						public void onFinish() {
							// Runs after success or failure, so the spinner, the dialog and the
							// list's refresh or load animation stop either way.
							if (progressbar != null) {
								progressbar.setVisibility(View.GONE);
							}
							if(dialog != null){
								dialog.dismiss();
							}
							if (mType == 1) {
								lv_datas.stopRefresh();
							} else if (mType == 2) {
								lv_datas.stopLoadMore();
							}
							super.onFinish();
						}
					});
		} catch (Exception e) {
		}
	}
	/** 解析我创建的巡检数据 */
	private List<XJTaskModel> parseJsonObject(JSONObject response) {
		return (JsonUtil.parseFinishXJTasksJsonObject(response));
	}
	/** 删除巡检 */
	private void delTask(String task_id,final int position){
		// A local dialog, separate from the shared loading dialog field.
		final Dialog dialog = ProgressDialogUtil.getProgressDialog(getActivity(), "正在删除...");
		if(dialog!=null){
			dialog.show();
		}
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("task_id", task_id);
			AsyncHttpClientUtil.request(RequestConstant.DELETETASK_INFO, jsonObject, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int arg0, JSONObject arg1) {
					super.onSuccess(arg0, arg1);
					LogUtil.d("coder", "arg1:"+arg1.toString());
					try {
						String common_return = JsonUtil.getCommonReturn(arg1);
						// The server's common return value must be the string "true"; any other
						// value is reported as a failed delete.
						if("true".equals(common_return)){
							// Removes the entry at the stored index, then hands the whole
							// remaining list to the adapter so the rows match taskModels.
							taskModels.remove(position);
							mAdapter.addItemTop(taskModels);
							mAdapter.notifyDataSetChanged();
							ToastUtil.showMessage(getActivity(), "删除成功");
						}else{
							ToastUtil.showMessage(getActivity(), "删除失败");
						}
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
				}
				
				@Override
				public void onFinish() {
					if(dialog != null){
						dialog.dismiss();
					}
					super.onFinish();
				}
			});
		} catch (Exception e) {
		}
	}
	/** 跳转到添加巡检页面 */
	private void gotXJTaskAddActivity(int type){
		Intent intent = new Intent(getActivity(),XJTaskAddActivity.class);
		intent.putExtra("from", type);
		startActivityForResult(intent, ADDTASK_REQUESTCODE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both IDs open a blank add screen; only ly_bottom has this listener registered here.
		case R.id.main_right_button:
		case R.id.ly_bottom:
			gotXJTaskAddActivity(XJTaskAddActivity.FROM_NEW);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for ADDTASK_REQUESTCODE reloads; it shows the shared dialog, which the
		// request's onFinish dismisses.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode==ADDTASK_REQUESTCODE) {
				if(dialog != null){
					dialog.show();
				}
				getMyPollingTaskData(1);
			}
			break;
		}
	}
}
