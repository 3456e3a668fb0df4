/*
 * Lists the current user's finished inspection tasks in a pull-to-refresh list and opens a task's
 * detail screen on tap. Data is first requested once the host activity exists. It is requested
 * again on each pull (mode 1, which restarts from the newest items) and on each load-more (mode 2,
 * which continues after the last loaded item). taskModels mirrors the adapter's rows so a tapped
 * row can be mapped back to its model. Load-more stays off until a refresh returns at least one
 * item.
 */
package com.cn7782.safe.android.activity.xj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class XJFinishEventsFragment extends BaseFragment implements
		XPullRefreshListView.IXPullRefreshListViewListener {
	/**
	 * Taken from getActivity in onCreate and used for preferences, network checks and toasts.
	 */
	private Context context;
	private XPullRefreshListView lv_datas = null;
	private List<XJTaskModel> taskModels = new ArrayList<XJTaskModel>();
	private XJTaskNofinishDataAdapter mAdapter = null;
	private ProgressBar progressbar;
	TextView tv_empty;

	public XJFinishEventsFragment() {
	}

	public XJFinishEventsFragment(String event_type) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CK", "Finish>>onCreate");
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("key");
			LogUtil.d("coder", "--value:-----" + value);
		}
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("CK", "Finish>>onCreateView");
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.xjtask_finish, null);
		if (view == null) {
			ToastUtil.showMessage(getActivity(), "------onCreateView-----");
		}
		findViewById(view);
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("CK", "Finish>>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Without a network no request is made, so the progress bar is hidden here instead of in
		// the request's onFinish.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			getPollingData(1);
		} else {
			progressbar.setVisibility(View.GONE);
			ToastUtil.showMessage(context, R.string.not_connected_network);
		}
	}

	private void findViewById(View view) {
		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		lv_datas.setPullRefreshEnable(true);
		// Load-more starts disabled and is turned on only after a refresh returns items.
		lv_datas.setPullLoadEnable(false);
		lv_datas.setXListViewListener(this);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		mAdapter = new XJTaskNofinishDataAdapter(getActivity());
		lv_datas.setAdapter(mAdapter);
	}

	private void setListener() {
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						XJDetailActivity.class);
				// Positions are offset by one: tapping position 1 opens taskModels.get(0). The
				// model goes in the data extra, so XJDetailActivity renders it directly without a
				// fetch.
				intent.putExtra("data", (Serializable) taskModels.get(position - 1));
				startActivity(intent);
			}
		});
	}

	/**
	 * mType 1 reloads from the start and 2 fetches the next page after the last loaded item.
	 * onSuccess and onFinish branch on the same value.
	 */
	public void getPollingData(final int mType) {
		LogUtil.d("coder", "----finish  ----getPollingData----");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", SharePreferenceUtil
					.getGroup_Id(context));
			jsonObject.put("user_id", SharePreferenceUtil
					.getMyUser_Id(context));
			//巡检任务状态：已完成 - T_FINISH
			jsonObject.put("task_state", "T_FINISH");
			// 基准时间
			if (mType == 1) {
				jsonObject.put("base_line_time", "");
			} else {
				// For load-more, the creation time of the last loaded task is the base line. With
				// an empty list it falls back to an empty base line, the same as a refresh.
				if (taskModels.size() > 0) {
					jsonObject.put("base_line_time",
							taskModels.get(taskModels.size() - 1)
									.getTask_create_time());
				} else {
					jsonObject.put("base_line_time", "");
				}
			}
			jsonObject.put("older_or_new", 0);
			//	每页条目数
			jsonObject.put("page_num", 30);
			AsyncHttpClientUtil.request(RequestConstant.GET_MY_POLLING_TASK_INFO, jsonObject,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					// A refresh clears taskModels before adding the new page, so the list holds
					// only the fresh results. Load-more appends, keeping the model list in the
					// same order as the adapter rows that clicks index into.
					if(checkCommonReturn(response)){
						if (mType == 1) {
							clearList();
						}
						LogUtil.d("response", "arg1:" + response.toString());
						List<XJTaskModel> result = parseJsonObject(response);
						taskModels.addAll(result);
						if (mType == 1) {
							// On refresh, an empty page shows the empty-state text. A non-empty
							// page hides it and enables load-more.
							if (result.size() == 0) {
								tv_empty.setVisibility(View.VISIBLE);
							} else {
								if (result.size() > 0) {
									lv_datas.setPullLoadEnable(true);
									tv_empty.setVisibility(View.GONE);
								}
							}
							mAdapter.addItemTop(result);
							mAdapter.notifyDataSetChanged();
						} else if (mType == 2) {
							// An empty load-more page leaves the adapter untouched and tells the
							// user there is no more data.
							if (result.size() > 0) {
								mAdapter.addItemLast(result);
								mAdapter.notifyDataSetChanged();
							} else {
								ToastUtil.showMessage(context, "暂无更多数据");
							}
						}
					}
				}
				
				@Override
				public void onFailure(Throwable throwable, String message) {
					super.onFailure(throwable, message);
					ToastUtil.showMessage(context, R.string.error_service_tip);
					Log.e("coder", "onFailure" + message + throwable.toString());
				}
				
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the spinner is hidden and the
					// refresh or load-more that started the request is stopped.
					if (progressbar != null) {
						progressbar.setVisibility(View.GONE);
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

	private List<XJTaskModel> parseJsonObject(final JSONObject json) {
		return JsonUtil.parseFinishXJTasksJsonObject(json);
	}

	private void clearList() {
		taskModels.clear();
	}

	@Override
	public void onRefresh() {
		Log.i("CK", "下拉刷新");
		// The empty-state text is hidden while reloading. onSuccess shows it again if the refresh
		// comes back empty.
		tv_empty.setVisibility(View.GONE);
		getPollingData(1);
	}

	@Override
	public void onLoadMore() {
		getPollingData(2);
		Log.i("CK", "点击加载更多");
	}
}
