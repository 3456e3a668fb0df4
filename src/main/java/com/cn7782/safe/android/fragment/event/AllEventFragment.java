/*
 * Shows a pull-to-refresh, multi-column list of events of one event_type, fetched through
 * EventsApi, and opens EventDetailActivity for a tapped row. onCreateView wires the list view,
 * adapter and click listener; onActivityCreated, which the fragment lifecycle runs after it, makes
 * the first fetch, so mAdapterView already exists when any response arrives. Every fetch goes
 * through getEventsInfo: an empty base_line_time means refresh, which clears all data and puts
 * results at the top, while a nonempty one pages on from the last event's date and appends. Each
 * returned EventModel is kept in eventModels and, field by field, in parallel string lists sharing
 * its index; every one of those lists is handed to the detail screen.
 */
package com.cn7782.safe.android.fragment.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.adapter.event.AllEventAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.EventsApi;
import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XPullMutiColumnListView;

import org.json.JSONObject;

/**
 * Registered as the list view's listener, so a pull down calls onRefresh and a pull up calls
 * onLoadMore.
 */
public class AllEventFragment extends Fragment implements XPullMutiColumnListView.IXListViewListener {
	private Context context;
	private XPullMutiColumnListView mAdapterView = null;
	private ProgressBar progressBar;// 进度条
	private AllEventAdapter mAdapter = null;
	/**
	 * Events in the order received; the date of its last element is the paging point used by
	 * onLoadMore.
	 */
	private List<EventModel> eventModels = new ArrayList<EventModel>();
	/**
	 * This and the following lists each hold one field per event at the same index as eventModels;
	 * they are filled only by addDataToList and emptied together by clearList.
	 */
	private ArrayList<String> eventIds = new ArrayList<String>();
	private ArrayList<String> eventImageUrls = new ArrayList<String>();
	private ArrayList<String> locationStrs = new ArrayList<String>();
	private ArrayList<String> lats = new ArrayList<String>();
	private ArrayList<String> lngs = new ArrayList<String>();
	private ArrayList<String> dateStrs = new ArrayList<String>();
	private ArrayList<String> contentStrs = new ArrayList<String>();
	private ArrayList<String> nameStrs = new ArrayList<String>();
	private ArrayList<String> eventTypes = new ArrayList<String>();
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<String> imageHeaderUrls = new ArrayList<String>();
	private ArrayList<String> cusIds = new ArrayList<String>();
	private ArrayList<String> cusNames = new ArrayList<String>();
	private ArrayList<String> userIds = new ArrayList<String>();
	private ArrayList<String> kqDescs = new ArrayList<String>();
	/**
	 * Filter sent to the API and the adapter; it becomes null if the arguments lack the
	 * "event_type" key.
	 */
	private String event_type = "";

	/**
	 * When the framework recreates the fragment it uses this constructor; event_type comes back
	 * from the arguments.
	 */
	public AllEventFragment() {
		super();
	}

	/**
	 * Keeping the type in the arguments Bundle as well as the field is what lets onCreate restore
	 * it after a recreation.
	 */
	public AllEventFragment(String event_type) {
		this.event_type = event_type;
		Bundle args = new Bundle();
		args.putString("event_type", event_type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts from empty lists so that a second onCreate on the same instance does not append
		// duplicates to leftover data.
		clearList();
		context = getActivity();
		if (getArguments() != null) {
			event_type = getArguments().getString("event_type");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (event_type == null || event_type.equals("T_APPR")) {
		} else if (event_type.equals("T_XJ")) {
		} else if (event_type.equals("T_XJ")) {

		}
		// Without a network no first load is made; the empty baseline takes the refresh path.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			getEventsInfo("");
		}
	}

	/**
	 * 初始化views
	 */
	private void findViewById(View mHeaderView2) {
		// The adapter is built with event_type, so onCreate must have set it before this runs.
		progressBar = (ProgressBar) mHeaderView2
				.findViewById(R.id.progressbar);
		mAdapterView = (XPullMutiColumnListView) mHeaderView2
				.findViewById(R.id.list);
		// Both gestures are enabled and reach onRefresh and onLoadMore through the listener set
		// next.
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new AllEventAdapter(getActivity(), event_type);
		mAdapterView.setAdapter(mAdapter);
	}

	/**
	 * 添加监听
	 */
	@SuppressWarnings("deprecation")
	private void setListener() {
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {

						// Clicks do nothing until at least one event has been loaded.
						if (eventTypes.size() >= 1) {
							Log.i("CK", "HomeFragment>>mAdapterView>>setListener");
							final AllEventAdapter.ViewHolder holder = (AllEventAdapter.ViewHolder) view.getTag();
							// The adapter item sits one below the click position, so position 1
							// maps to item 0.
							EventModel eventModel = mAdapter
									.getItem(position - 1);
							// Age of the event in milliseconds, treating event_date as epoch
							// milliseconds; a non-numeric date throws NumberFormatException here.
							long timeOut = System.currentTimeMillis()
									- Long.parseLong(eventModel.getEvent_date());
							// The limit is 3*24*60*60*1000 = 259,200,000 ms, three days: another
							// user's T_REPORT from two days ago (172,800,000 ms) is marked read
							// under its own preference key and loses its unread icon, one from
							// four days ago is not.
							if (eventModel.getEvent_type().equals("T_REPORT")
									&& !SharePreferenceUtil.getMyUser_Id(
											context).equals(
											eventModel.getEvent_user_id())
									&& timeOut < 3 * 24 * 60 * 60 * 1000) {
								SharePreferenceUtil
										.saveEventIdTOReadFlag(
												getActivity(),
												"eventreadid",
												mAdapter.getItem(position - 1)
														.getEvent_id());
								holder.imgUnRead.setVisibility(View.GONE);

							} else if (eventModel.getEvent_type().equals(
									"T_NOTICE")
									&& !SharePreferenceUtil.getMyUser_Id(
											context).equals(
											eventModel.getEvent_user_id())
									&& timeOut < 3 * 24 * 60 * 60 * 1000) {

								SharePreferenceUtil
										.saveEventIdTOReadFlag(
												getActivity(),
												"eventnoticereadid",
												mAdapter.getItem(position - 1)
														.getEvent_id());
								holder.imgUnRead.setVisibility(View.GONE);
							} else if (eventModel.getEvent_type().equals(
									"T_SHARE")
									&& !SharePreferenceUtil.getMyUser_Id(
											context).equals(
											eventModel.getEvent_user_id())
									&& timeOut < 3 * 24 * 60 * 60 * 1000) {

								SharePreferenceUtil
										.saveEventIdTOReadFlag(
												getActivity(),
												"eventfxreadid",
												mAdapter.getItem(position - 1)
														.getEvent_id());
								holder.imgUnRead.setVisibility(View.GONE);
							}
							// The detail screen receives every parallel list plus the clicked
							// event's id and user name.
							Intent intent = new Intent(getActivity(),
									EventDetailActivity.class);
							intent.putStringArrayListExtra("eventIds", eventIds);
							intent.putStringArrayListExtra("eventImageUrls",
									eventImageUrls);
							intent.putStringArrayListExtra("locationStrs",
									locationStrs);
							intent.putStringArrayListExtra("lats", lats);
							intent.putStringArrayListExtra("lngs", lngs);
							intent.putStringArrayListExtra("dateStrs",
									dateStrs);
							intent.putStringArrayListExtra("contentStrs",
									contentStrs);
							intent.putStringArrayListExtra("nameStrs", nameStrs);
							intent.putStringArrayListExtra("eventTypes",
									eventTypes);
							intent.putStringArrayListExtra("types", types);
							intent.putStringArrayListExtra("imageHeaderUrls",
									imageHeaderUrls);
							intent.putStringArrayListExtra("cusIds", cusIds);
							intent.putStringArrayListExtra("cusNames", cusNames);
							intent.putStringArrayListExtra("userIds", userIds);
							intent.putStringArrayListExtra("kqDescs", kqDescs);
							intent.putExtra("userName", mAdapter
									.getItem(position - 1).getEvent_user_name());
							intent.putExtra("event_id", mAdapter
									.getItem(position - 1).getEvent_id());
							startActivity(intent);

						}
					}

				});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		LogUtil.d("coder", "--homefragment--onDestroy-----");
		super.onDestroy();
		eventModels.clear();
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onViewStateRestored(android.os.Bundle
	 * )
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onViewStateRestored-----");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.d("coder", "--homefragment--onSaveInstanceState-----");
		super.onSaveInstanceState(outState);
		outState.putString("key", "values");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onCreateView-----");
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_fragment, null);
		if (v == null) {
			ToastUtil.showMessage(getActivity(), "------onCreateView-----");
		}
		// findViewById must come first because setListener uses the mAdapterView it assigns.
		findViewById(v);
		setListener();

		return v;
	}

	@Override
	public void onRefresh() {
		// The list is made unclickable while the refresh request is in flight.
		mAdapterView.setClickable(false);
		getEventsInfo("");
	}

	@Override
	public void onLoadMore() {
		// Pages from the last loaded event's date; with nothing loaded it falls back to a full
		// refresh.
		if (eventModels.size() > 0) {
			getEventsInfo(eventModels.get(eventModels.size() - 1)
					.getEvent_date());
		} else {
			getEventsInfo("");
		}
	}

	/**
	 *
	 * @param base_line_time
	 *            最后刷新最后一条信息的时间
	 */
	private void getEventsInfo(final String base_line_time) {
		try {
			// Pauses the calling thread for 500 ms before every request; an interruption is
			// swallowed.
			Thread.sleep(500);
		} catch (Exception e) {
		}
		EventsApi.getEventsInfo(ApiName.Event.GET_EVENTS_INFO,
				SharePreferenceUtil.getGroup_Id(context),
				SharePreferenceUtil.getMyUser_Id(context), "", event_type,
				base_line_time, 0, 20, 200, new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {
						// Whatever the outcome, the first response hides the progress bar and ends
						// both pull indicators.
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						// The response is parsed only when errorCode is nonzero and a response is
						// present; any other case shows the service error toast and leaves the
						// data untouched.
						if (errorCode != 0 && response != null) {
							// On refresh the lists are cleared first, so the new page replaces the
							// old data instead of adding to it.
							if (TextUtils.isEmpty(base_line_time)) {
								clearList();
							}
							List<EventModel> result = parseJsonObject(response);
							// The parallel lists are extended before the adapter is updated, for
							// both refresh and load-more.
							addDataToList(result);
							if (TextUtils.isEmpty(base_line_time)) {// 下拉刷新
								mAdapter.addItemTop(result);
								mAdapter.notifyDataSetChanged();
								mAdapterView.stopRefresh();
							} else {// 加载更多
								// An empty page on load-more leaves the adapter alone and shows a
								// no-more-data toast.
								if (result.size() > 0) {

									mAdapter.addItemLast(result);
									mAdapter.notifyDataSetChanged();
								} else {
									ToastUtil.showMessage(context, "暂无更多数据");
								}

							}
						} else {
							ToastUtil.showMessage(context,
									R.string.error_service_tip);
						}

					}
				});
	}

	/**
	 * 解析Json
	 */
	private List<EventModel> parseJsonObject(JSONObject jsonObject) {
		return JsonUtil.parseEventModelsJsonObject(jsonObject);

	}

	/**
	 * Empties eventModels and all fifteen parallel lists together so their indexes stay aligned.
	 */
	private void clearList() {
		eventModels.clear();
		eventIds.clear();
		eventImageUrls.clear();
		locationStrs.clear();
		lats.clear();
		lngs.clear();
		dateStrs.clear();
		contentStrs.clear();
		nameStrs.clear();
		eventTypes.clear();
		types.clear();
		imageHeaderUrls.clear();
		cusIds.clear();
		cusNames.clear();
		userIds.clear();
		kqDescs.clear();

	}

	private void addDataToList(List<EventModel> result) {
		// Appends one entry per model to each list in the same order; an empty result adds
		// nothing.
		eventModels.addAll(result);
		for (EventModel eventModel : result) {
			eventIds.add(eventModel.getEvent_id());
			locationStrs.add(eventModel.getEvent_loc_str());
			lats.add(eventModel.getEvent_loc_lat());
			lngs.add(eventModel.getEvent_loc_lng());
			contentStrs.add(eventModel.getEvent_content());
			nameStrs.add(eventModel.getEvent_user_name());
			dateStrs.add(eventModel.getEvent_date());
			eventImageUrls.add(eventModel.getEvent_pic_n());
			eventTypes.add(eventModel.getEvent_type());
			types.add(eventModel.getType());
			imageHeaderUrls.add(eventModel.getEvent_user_image());
			cusIds.add(eventModel.getCus_id());
			cusNames.add(eventModel.getCus_name());
			userIds.add(eventModel.getEvent_user_id());
			kqDescs.add(eventModel.getKq_desc());
		}
		LogUtil.d("coder", "size:" + types.size());
	}

	/*
	 * 消息通知
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			// msg.obj is cast to List<EventModel> without a check, so a non-List object throws
			// ClassCastException; its items go to the adapter's top and the end of the parallel
			// lists.
			if (msg.obj != null) {
				final List<EventModel> result = (List<EventModel>) msg.obj;
				if (result != null) {
					LogUtil.e("coder", "result:" + result.size());

					mAdapter.addItemTop(result);
					mAdapter.notifyDataSetChanged();
					mAdapterView.stopRefresh();
					addDataToList(result);
				}
			}
		};
	};


}
