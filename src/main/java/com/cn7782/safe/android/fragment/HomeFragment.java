/*
 * Shows a pull-to-refresh, multi-column list of events fetched from the events API and filtered by
 * the event type given to the constructor. onCreateView inflates the layout and wires the list
 * view, adapter and click listener. onActivityCreated then prepares the image fetcher and makes
 * the first request if the network is up. Refresh and load-more both go through getEventsInfo,
 * which asks for up to PAGE_NUM events before a baseline time (empty means newest) and then
 * replaces or appends the data. Alongside the adapter, the fragment keeps parallel per-field
 * string lists that are handed whole to the detail screen when an item is tapped.
 */
package com.cn7782.safe.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.adapter.EventDataAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.EventsApi;
import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XPullMutiColumnListView;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements XPullMutiColumnListView.IXListViewListener {

	private Context context;

	/**
	 * Page size sent with every request; load-more pages continue from the last event received.
	 */
	private static final int PAGE_NUM = 20;

	private XPullMutiColumnListView mAdapterView = null;
	private EventDataAdapter mAdapter = null;
	private ImageFetcher mImageFetcher;
	private TextView tv_funtip;
	private ProgressBar progressBar;
	Dialog dialog;
	private List<EventModel> eventModels = new ArrayList<EventModel>();
	/**
	 * This and the lists below are filled together by addDataToList and emptied together by
	 * clearList, so index i in every list describes the same event.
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
	 * Empty means no type filter; it is passed unchanged to the API as the type argument.
	 */
	private String event_type = "";
	private String fileName = "";

	public HomeFragment() {
	}

	/**
	 * 
	 * @param event_type
	 *            事件类型
	 */
	public HomeFragment(String event_type) {
		this.event_type = event_type;
		// Example: "T_XJ" gives "type_cache_file_name_T_XJ", while null or "" gives
		// "type_cache_file_name_all".
		if (TextUtils.isEmpty(event_type)) {
			fileName = "type_cache_file_name_all";
		} else {
			fileName = "type_cache_file_name_" + event_type;
		}
		Log.i("HomeFragment>>HomeFragment>>fileName=", fileName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each instance starts with empty lists, even if the same object is created again.
		clearList();

		LogUtil.d("coder", "--homefragment--onCreate-----");
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("key");
			LogUtil.d("coder", "--value:-----" + value);
		}
		// getEventsInfo reads the group and user ids through this context, so it must be set
		// before the first request in onActivityCreated.
		context = getActivity();

	}

	@Override
	public void onResume() {
		LogUtil.d("coder", "--homefragment--onResume-----");
		super.onResume();
	}

	@Override
	public void onStart() {
		LogUtil.d("coder", "--homefragment--onStart-----");
		super.onStart();
	}

	@Override
	public void onStop() {
		LogUtil.d("coder", "--homefragment--onStop-----");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtil.d("coder", "--homefragment--onDestroyView-----");
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The function tip is only shown for T_APPR and T_XJ events
		if (!(event_type != null && event_type.equals("T_APPR") || event_type != null && event_type.equals("T_XJ")
				|| event_type != null && event_type.equals("T_XJ"))) {
			// tv_funtip is bound in onCreateView, which runs before this method, so it is not null
			// here.
			tv_funtip.setVisibility(View.GONE);
		}
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
		// Only this first load checks the network; refresh and load-more always send the request.
		if (NetWorkUtil.isNetworkAvailable(context) == true) {
			getEventsInfo("");
		}

	}

	/**
	 * Binds the views, enables both pull-to-refresh and load-more, and registers this fragment so
	 * the list calls onRefresh and onLoadMore. It must run before setListener, which uses
	 * mAdapterView.
	 */
	private void findViewById(View v) {
		tv_funtip = (TextView) v.findViewById(R.id.tv_funtip);
		progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
		mAdapterView = (XPullMutiColumnListView) v.findViewById(R.id.list);
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(), R.string.loading);
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new EventDataAdapter(getActivity(), mAdapterView);
		mAdapterView.setAdapter(mAdapter);
	}

	private void setListener() {

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing until at least one event has been loaded.
				if (eventTypes.size() >= 1) {
					Log.i("CK", "HomeFragment>>mAdapterView>>setListener");
					// The adapter is read at position - 1 because the list counts its header as
					// row 0, so a tap on position 1 opens adapter item 0.
					EventDataAdapter.ViewHolder holder = ((EventDataAdapter.ViewHolder) view.getTag());
					/**
					 * 保存阅读过的数据的ID
					 */
					if (mAdapter.getItem(position - 1).getEvent_type().equals("T_REPORT")) {
						// Read ids go under a separate preference key per type: T_REPORT uses
						// "eventreadid", T_NOTICE uses "eventnoticereadid" and T_SHARE uses
						// "eventfxreadid". For any other type nothing is saved and the unread
						// marker stays visible.
						SharePreferenceUtil.saveEventIdTOReadFlag(getActivity(), "eventreadid",
								mAdapter.getItem(position - 1).getEvent_id());
						holder.imgUnRead.setVisibility(View.GONE);
					} else if (mAdapter.getItem(position - 1).getEvent_type().equals("T_NOTICE")) {
						SharePreferenceUtil.saveEventIdTOReadFlag(getActivity(), "eventnoticereadid",
								mAdapter.getItem(position - 1).getEvent_id());
						holder.imgUnRead.setVisibility(View.GONE);
					} else if (mAdapter.getItem(position - 1).getEvent_type().equals("T_SHARE")) {
						SharePreferenceUtil.saveEventIdTOReadFlag(getActivity(), "eventfxreadid",
								mAdapter.getItem(position - 1).getEvent_id());
						holder.imgUnRead.setVisibility(View.GONE);
					}

					// The detail screen gets every parallel list plus the tapped event's id and
					// user name.
					Intent intent = new Intent(getActivity(), EventDetailActivity.class);
					intent.putStringArrayListExtra("eventIds", eventIds);
					intent.putStringArrayListExtra("eventImageUrls", eventImageUrls);
					intent.putStringArrayListExtra("locationStrs", locationStrs);
					intent.putStringArrayListExtra("lats", lats);
					intent.putStringArrayListExtra("lngs", lngs);
					intent.putStringArrayListExtra("dateStrs", dateStrs);
					intent.putStringArrayListExtra("contentStrs", contentStrs);
					intent.putStringArrayListExtra("nameStrs", nameStrs);
					intent.putStringArrayListExtra("eventTypes", eventTypes);
					intent.putStringArrayListExtra("types", types);
					intent.putStringArrayListExtra("imageHeaderUrls", imageHeaderUrls);
					intent.putStringArrayListExtra("cusIds", cusIds);
					intent.putStringArrayListExtra("cusNames", cusNames);
					intent.putStringArrayListExtra("userIds", userIds);
					intent.putStringArrayListExtra("kqDescs", kqDescs);
					intent.putExtra("userName", mAdapter.getItem(position - 1).getEvent_user_name());
					intent.putExtra("event_id", mAdapter.getItem(position - 1).getEvent_id());
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		LogUtil.d("coder", "--homefragment--onDestroy-----");
		super.onDestroy();
		// Drops all loaded data once the fragment itself is destroyed.
		clearList();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onViewStateRestored-----");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtil.d("coder", "--homefragment--onSaveInstanceState-----");
		super.onSaveInstanceState(outState);
		// onCreate reads back and logs this "key" value when the fragment is recreated.
		outState.putString("key", "values");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onCreateView-----");
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment, null);
		if (v == null) {
			ToastUtil.showMessage(getActivity(), "------onCreateView-----");
		}
		// Views must be bound before setListener attaches the click handler to the list.
		findViewById(v);
		setListener();
		return v;
	}

	@Override
	public void onRefresh() {
		Log.i("CK", "下拉刷新了");

		// A refresh reloads from the newest events; the empty baseline makes the callback clear
		// the lists before adding the results.
		mAdapterView.setClickable(false);
		getEventsInfo("");
	}

	@Override
	public void onLoadMore() {
		// The baseline is the date of the last loaded event, e.g. the 20th event's date after one
		// full page; with nothing loaded it falls back to a fresh load.
		if (eventModels.size() > 0) {
			getEventsInfo(eventModels.get(eventModels.size() - 1).getEvent_date());
		} else {
			getEventsInfo("");
		}
	}

	private void getEventsInfo(final String base_line_time) {
		try {
			// Blocks the calling thread for 500 ms before each request; an interrupt is ignored.
			Thread.sleep(500);
		} catch (Exception e) {
		}
		EventsApi.getEventsInfo(ApiName.Event.GET_EVENTS_INFO, SharePreferenceUtil.getGroup_Id(context),
				SharePreferenceUtil.getMyUser_Id(context), "", event_type, base_line_time, 0, PAGE_NUM, 200,
				new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject result, String apiName, int errorCode) {
						// The progress bar and both pull indicators are stopped whatever the
						// outcome, so a failed call does not leave a spinner running.
						if (null != progressBar) {
							progressBar.setVisibility(View.GONE);
						}
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						// Results are processed only when errorCode is non-zero and a result
						// object exists; every other case shows the service error toast.
						if (errorCode != 0 && result != null) {
							try {
								// If the shared return check in BaseFragment fails, nothing is
								// added and no message is shown here.
								if (checkCommonReturn(result)) {
									List<EventModel> eList = parseJsonObject(result);
									// An empty baseline marks a refresh, so the old data is
									// cleared first and the parallel lists hold only the new page.
									if (TextUtils.isEmpty(base_line_time)) {
										clearList();
									}
									addDataToList(eList);
									if (TextUtils.isEmpty(base_line_time)) {
										mAdapter.addItemTop(eList);
										mAdapter.notifyDataSetChanged();
									} else {
										if (eList.size() > 0) {
											// With a baseline, the page is appended; an empty page
											// shows a no-more-data message and leaves the list
											// unchanged.
											mAdapter.addItemLast(eList);
											mAdapter.notifyDataSetChanged();
										} else {
											ToastUtil.showMessage(context, "暂无更多数据");
										}
									}
								}
							} catch (Exception e) {
								// Parse or adapter failures are logged, shown as the service error
								// toast, and any partly updated lists are left as they are.
								Log.e("HomeFragment", "getEventsInfo failed", e);
								ToastUtil.showMessage(context, R.string.error_service_tip);
								return;
							}
						} else {
							ToastUtil.showMessage(context, R.string.error_service_tip);
						}
					}
				});
	}

	private List<EventModel> parseJsonObject(JSONObject arg1) {
		// All JSON parsing is delegated to JsonUtil; any exception it throws is caught in
		// getEventsInfo's callback.
		return JsonUtil.parseEventModelsJsonObject(arg1);
	}

	/**
	 * Every list is cleared together so their indexes stay aligned.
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

	/**
	 * Appends one entry per model to each list in the same order, null fields included, so all
	 * lists grow by the same count.
	 */
	private void addDataToList(List<EventModel> finishedOrderList) {
		eventModels.addAll(finishedOrderList);
		for (EventModel eventModel : finishedOrderList) {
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

}
