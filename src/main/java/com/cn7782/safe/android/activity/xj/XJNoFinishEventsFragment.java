/*
 * Shows a pull-to-refresh list of the user's unfinished inspection tasks from the server and opens
 * a report screen for a tapped task. Creating the view fetches the first page in mode 1. A pull
 * refresh repeats mode 1, which clears the lists and reloads. Load more uses mode 2, which sends
 * the last task's create time as the paging point and appends the reply. taskModels mirrors the
 * adapter rows, and selPosition links an item tap to onActivityResult, which removes that row
 * after a successful report and refreshes the host's finished-tasks fragment.
 */
package com.cn7782.safe.android.activity.xj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint check is suppressed because of the one-argument constructor; event_type is also put
 * into the arguments so it can be read back in onCreate.
 */
@SuppressLint("ValidFragment")
public class XJNoFinishEventsFragment extends BaseFragment implements
		XPullRefreshListView.IXPullRefreshListViewListener {

	private XPullRefreshListView lv_datas = null;
	private Dialog dialog;
	private Context context;
	private XJTaskNofinishDataAdapter mAdapter = null;
	private ProgressBar progressbar;
	/**
	 * Holds the loaded tasks in adapter row order. Item clicks and onActivityResult index it by
	 * selPosition, and load more reads its last entry's create time.
	 */
	private List<XJTaskModel> taskModels = new ArrayList<XJTaskModel>();
	private ArrayList<String> eventIds = new ArrayList<String>();
	private ArrayList<String> eventImageUrls = new ArrayList<String>();
	private ArrayList<String> locationStrs = new ArrayList<String>();
	private ArrayList<String> lats = new ArrayList<String>();
	private ArrayList<String> lngs = new ArrayList<String>();
	private ArrayList<String> dateStrs = new ArrayList<String>();
	private ArrayList<String> contentStrs = new ArrayList<String>();
	private ArrayList<String> nameStrs = new ArrayList<String>();
	private ArrayList<String> eventTypes = new ArrayList<String>();
	private String event_type;
	/**
	 * Index into taskModels of the last tapped row, already shifted past the list header.
	 * onActivityResult uses it later to remove that same row.
	 */
	private int selPosition;

	/**
	 * Sent with the report intent and matched in onActivityResult.
	 */
	private static final int REPORT_REQUESTCODE = 1;

	TextView tv_empty;

	public XJNoFinishEventsFragment() {

	}

	/**
	 * The framework re-creates fragments through the no-argument constructor; event_type comes
	 * back from the arguments.
	 */
	public XJNoFinishEventsFragment(String event_type) {
		this.event_type = event_type;
		Bundle args = new Bundle();
		args.putString("event_type", event_type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CK", "--homefragment--onCreate-----");
		// 恢复保存的状态
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("key");
			Log.i("CK", "--value:-----" + value);
		}
		clearList();
		context = this.getActivity();
		// Arguments survive re-creation through the no-argument constructor, so event_type is read
		// back here and not only from the constructor field.
		if (getArguments() != null) {
			event_type = getArguments().getString("event_type");
		}
	};

	@Override
	public void onResume() {
		Log.i("CK", "--homefragment--onResume-----");
		super.onResume();
	};

	@Override
	public void onStart() {
		Log.i("CK", "--homefragment--onStart-----");
		super.onStart();
	};

	@Override
	public void onStop() {
		Log.i("CK", "--homefragment--onStop-----");
		super.onStop();
	};

	@Override
	public void onDestroyView() {
		Log.i("CK", "--homefragment--onDestroyView-----");
		super.onDestroyView();
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("CK", "--homefragment--onActivityCreated-----");
		super.onActivityCreated(savedInstanceState);
		NetWorkUtil.isNetworkAvailable(context);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onCreateView-----");
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.xjtask_nofinish, null);
		if (view == null) {
			ToastUtil.showMessage(getActivity(), "------onCreateView-----");
		}
		findViewById(view);
		setListener();
		// Each new view starts with a first-page fetch, so the list is reloaded whenever the view
		// is recreated.
		getPollingData(1);
		return view;
	}

	private void findViewById(View view) {
		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
				R.string.loading);
		// Load more stays off until a refresh returns at least one task.
		lv_datas.setPullRefreshEnable(true);
		lv_datas.setPullLoadEnable(false);
		lv_datas.setXListViewListener(this);

		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		mAdapter = new XJTaskNofinishDataAdapter(getActivity());
		lv_datas.setAdapter(mAdapter);
	}

	private void setListener() {
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Adapter position 0 is the pull-refresh header, so the first task arrives as arg2
				// = 1 and maps to selPosition 0.
				selPosition = arg2 - 1;
				// 点击的是列表头或列表尾，没有对应的任务
				if (selPosition < 0 || selPosition >= taskModels.size()) {
					return;
				}
				Calendar curCalendar = Calendar.getInstance();
				Calendar beginCalendar = Calendar.getInstance();
				// Tasks with an empty begin time ignore the tap. Otherwise the value must be a
				// numeric millisecond timestamp. If it is later than now, only a toast is shown.
				if (!TextUtils.isEmpty(taskModels.get(selPosition)
						.getTask_begin_datetime())) {
					beginCalendar.setTimeInMillis(Long.parseLong(taskModels
							.get(selPosition).getTask_begin_datetime()));
					if (beginCalendar.after(curCalendar)) {
						// 还没有到任务开始时间
						ToastUtil.showMessage(getActivity(), "还没有到任务开始时间");
					} else {
						// 巡检提交流程
						Intent intent = new Intent(getActivity(),
								XJReportActiivty.class);
						intent.putExtra("task_id", taskModels
								.get(selPosition).getTask_id());
						// Started from the fragment, so the result comes back to this fragment's
						// onActivityResult with REPORT_REQUESTCODE.
						startActivityForResult(intent, REPORT_REQUESTCODE);
					}
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Hidden while refreshing; the success handler shows it again if the refresh returns no
		// tasks.
		tv_empty.setVisibility(View.GONE);
		getPollingData(1);
		Log.i("CK", "下拉刷新");
	}

	@Override
	public void onLoadMore() {
		getPollingData(2);
		Log.i("CK", "点击加载更多");
	}

	/**
	 * mType 1 means refresh, which replaces the rows; mType 2 means load more, which appends them.
	 * The same value later decides which pull indicator onFinish stops.
	 */
	private void getPollingData(final int mType) {
		LogUtil.d("coder", "----nofinish  ----getPollingData----");

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(context));
			jsonObject.put("user_id", SharePreferenceUtil.getMyUser_Id(context));
			jsonObject.put("task_state", "T_UNFINISH");
			if (mType == 1) {
				jsonObject.put("base_line_time", "");
			} else {
				// The paging point is the create time of the last loaded task. With nothing
				// loaded, it falls back to the empty value a refresh sends. older_or_new and
				// page_num are the same in both modes.
				if (taskModels.size() > 0) {
					jsonObject.put("base_line_time", taskModels
							.get(taskModels.size() - 1).getTask_create_time());
				} else {
					jsonObject.put("base_line_time", "");
				}
			}
			jsonObject.put("older_or_new", 0);
			jsonObject.put("page_num", 30);

			AsyncHttpClientUtil.request(RequestConstant.GET_MY_POLLING_TASK_INFO,
					jsonObject, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							super.onSuccess(statusCode, response);
							// Rows change only when checkCommonReturn accepts the reply, and a
							// refresh clears the lists only at that point. A failed refresh
							// therefore keeps the old rows.
							if (checkCommonReturn(response)) {
								if (mType == 1) {
									// 如果是下拉刷新，就清除所有的list数据
									clearList();
								}
								LogUtil.d("response", "arg1:"
										+ response.toString());
								List<XJTaskModel> result = parseJsonObject(response);
								// Both modes append to taskModels; in mode 1 it was just cleared,
								// so it ends up holding only this page.
								taskModels.addAll(result);

								// 通知适配器更新数据
								if (mType == 1) {
									if (result.size() == 0) {
										tv_empty.setVisibility(View.VISIBLE);
									}
									if (result.size() > 0) {
										lv_datas.setPullLoadEnable(true);
										tv_empty.setVisibility(View.GONE);
									}
									mAdapter.addItemTop(result);
									mAdapter.notifyDataSetChanged();
								} else if (mType == 2) {
									tv_empty.setVisibility(View.GONE);
									if (result.size() > 0) {
										mAdapter.addItemLast(result);
										mAdapter.notifyDataSetChanged();
									} else {
										ToastUtil.showMessage(context,"暂无更多数据");
									}
								}

								addDataToList(result);
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							ToastUtil.showMessage(context,R.string.error_service_tip);
							Log.e("coder", "onFailure" + content
									+ error.toString());
						}

						@Override
						public void onFinish() {
							if (dialog != null) {
								dialog.dismiss();
							}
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

	private List<XJTaskModel> parseJsonObject(JSONObject arg1) {
		return JsonUtil.parseUFinishXJTasksJsonObject(arg1);
	}

	/**
	 * Empties taskModels and every parallel string list together.
	 */
	private void clearList() {
		taskModels.clear();
		eventIds.clear();
		locationStrs.clear();
		lats.clear();
		lngs.clear();
		contentStrs.clear();
		nameStrs.clear();
		dateStrs.clear();
		eventImageUrls.clear();
		eventTypes.clear();
	}

	private void addDataToList(List<XJTaskModel> result) {
		for (XJTaskModel xjTaskModel : result) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.getActivity();
		// Work is done only for RESULT_OK combined with REPORT_REQUESTCODE; every other pair ends
		// up at a break.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REPORT_REQUESTCODE:
				LogUtil.e("coder", "-----nofinishdata---onActivityResult---");
				// Removes the same index from the adapter and from taskModels to keep them
				// aligned. For example, after a report from the second task row (selPosition 1),
				// both lose their element 1.
				mAdapter.removeItem(selPosition);
				taskModels.remove(selPosition);
				mAdapter.notifyDataSetChanged();
				// The host must be an XJMainActivity for this cast. The finished-tasks fragment is
				// refreshed only if the host returns a non-null instance.
				XJMainActivity xjMainActivity = (XJMainActivity) getActivity();
				xjMainActivity.setHasAppr(true);
				XJFinishEventsFragment afterEvent = xjMainActivity.getXjFinishEventsFragment();
				if (afterEvent != null) {
					afterEvent.onRefresh();
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
	}
}
