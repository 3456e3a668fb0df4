/*
 * Shows a paged, multi-column list of events for the user id given at construction, fetched
 * through EventsApi. A pull-to-refresh calls getEventsInfo with an empty baseline, which clears
 * the stored data and puts the page at the top of the adapter. A load-more passes the date of the
 * last loaded event as the baseline and appends the page. Each loaded event is also flattened into
 * fifteen parallel string lists. On a tap, all of those lists go to EventDetailActivity, along
 * with the tapped event's id and user name.
 */
package com.cn7782.safe.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.adapter.event.TaEventAdapter;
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

public class TaEventsFragment extends BaseFragment implements XPullMutiColumnListView.IXListViewListener {

	private XPullMutiColumnListView mAdapterView = null;
	private TaEventAdapter mAdapter = null;
	private ProgressBar progressBar;
	private Dialog dialog;
	/**
	 * Every list below is filled in the same order by addDataToList, so index i in any of them
	 * refers to the same event as eventModels.get(i); onLoadMore reads the last element here for
	 * its baseline date.
	 */
	private List<EventModel> eventModels = new ArrayList<EventModel>();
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
	private Context context;
	private String user_id;

	private ImageFetcher mImageFetcher;

	/**
	 * The id is kept both in the field and in the arguments, because onCreate reads it back from
	 * the arguments when the framework recreates the fragment through the no-argument constructor.
	 */
	public TaEventsFragment(String user_id) {
		this.user_id = user_id;
		Bundle args = new Bundle();
		args.putString("user_id", user_id);
		setArguments(args);
	}

	/**
	 * Used when the framework recreates the fragment; user_id comes back from the arguments.
	 */
	public TaEventsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("coder", "--homefragment--onCreate-----");
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("key");
			LogUtil.d("coder", "--value:-----" + value);
		}
		// Starts every onCreate on this instance with empty parallel lists, so indices line up
		// with whatever the first response adds.
		clearList();
		context = getActivity();
		if (getArguments() != null) {
			user_id = getArguments().getString("user_id");
		}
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
		// The first load only happens with a network and uses an empty baseline, so it follows the
		// refresh path; without a network nothing is requested and no message is shown.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			getEventsInfo("");
		}

		// image loader
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
	}

	private void findViewById(View view) {
		mAdapterView = (XPullMutiColumnListView) view.findViewById(R.id.list);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
				R.string.loading);

		// Both gestures route through the listener set below to onRefresh and onLoadMore on this
		// fragment.
		mAdapterView.setPullRefreshEnable(true);
		// 设置上拉刷新是否可用
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mAdapter = new TaEventAdapter(getActivity(), "");
		mAdapterView.setAdapter(mAdapter);

	}

	private void setListener() {
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						EventDetailActivity.class);
				intent.putStringArrayListExtra("eventIds", eventIds);
				intent.putStringArrayListExtra("eventImageUrls", eventImageUrls);
				intent.putStringArrayListExtra("locationStrs", locationStrs);
				intent.putStringArrayListExtra("lats", lats);
				intent.putStringArrayListExtra("lngs", lngs);
				intent.putStringArrayListExtra("dateStrs", dateStrs);
				intent.putStringArrayListExtra("contentStrs", contentStrs);
				intent.putStringArrayListExtra("nameStrs", nameStrs);
				intent.putStringArrayListExtra("eventTypes", eventTypes);
				// The list reports positions one higher than the adapter index, so the first event
				// row (position 1) reads adapter item 0. The same offset is used for event_id
				// below.
				intent.putExtra("userName",
						mAdapter.getItem(position - 1).getEvent_user_name());
				intent.putStringArrayListExtra("types", types);
				intent.putStringArrayListExtra("imageHeaderUrls",
						imageHeaderUrls);
				intent.putStringArrayListExtra("cusIds", cusIds);
				intent.putStringArrayListExtra("cusNames", cusNames);
				intent.putStringArrayListExtra("userIds", userIds);
				intent.putStringArrayListExtra("kqDescs", kqDescs);
				intent.putExtra("event_id",
						mAdapter.getItem(position - 1).getEvent_id());
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onCreateView-----");
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_fragment, null);
		if (view == null) {
			ToastUtil.showMessage(getActivity(), "------onCreateView-----");
		}

		findViewById(view);
		setListener();
		return view;
	}

	@Override
	public void onRefresh() {
		getEventsInfo("");
	}

	@Override
	public void onLoadMore() {
		// Pages backwards from the last loaded event's date. With nothing loaded yet, it falls
		// back to an empty baseline, which the callback treats as a refresh.
		if (eventModels.size() > 0) {
			getEventsInfo(eventModels.get(eventModels.size() - 1)
					.getEvent_date());
		} else {
			getEventsInfo("");
		}
	}

	private void getEventsInfo(String base_line_time) {
		try {
			// Blocks the calling thread for half a second before each request; an interruption is
			// ignored and the request still goes out.
			Thread.sleep(500);
		} catch (Exception e) {
		}
		// The group id and own user id come from shared preferences, followed by the viewed user's
		// id and the baseline. The callback captures base_line_time to decide between replacing
		// and appending.
		EventsApi.getEventsInfo(ApiName.Event.GET_EVENTS_INFO,
				SharePreferenceUtil.getGroup_Id(context),
				SharePreferenceUtil.getMyUser_Id(context), user_id, "",
				base_line_time, 0, 20, 200,
				new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {
						// Both the refresh and load-more indicators are stopped whichever request
						// this was, before the response is examined.
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						mAdapterView.stopRefresh();
						mAdapterView.stopLoadMore();
						// Only a non-zero errorCode with a non-null response goes on to
						// checkCommonReturn; every other combination shows the service error
						// toast.
						if (errorCode != 0
								&& response != null) {
							if (checkCommonReturn(response)) {
								// An empty baseline marks a refresh. The parallel lists are
								// cleared before the new page is added, so the intent extras never
								// mix old and new pages.
								if (TextUtils.isEmpty(base_line_time)) {
									clearList();
								}
								List<EventModel> result = parseJsonObject(response);
								addDataToList(result);
								if (TextUtils.isEmpty(base_line_time)) {
									mAdapter.addItemTop(result);
									mAdapter.notifyDataSetChanged();
								} else {
									// On load-more, an empty page leaves the adapter untouched and
									// only shows a no-more-data toast.
									if (result.size() > 0) {
										mAdapter.addItemLast(result);
										mAdapter.notifyDataSetChanged();
									} else {
										ToastUtil.showMessage(context, "暂无更多数据");
									}
								}
							}
						} else {
							ToastUtil.showMessage(context,
									R.string.error_service_tip);
						}
					}
				});
	}

	private List<EventModel> parseJsonObject(JSONObject response) {
		return JsonUtil.parseEventModelsJsonObject(response);
	}

	/**
	 * Clears every parallel list together; clearing only some would break the index correspondence
	 * relied on when building the detail intent.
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
	 * Appends each event to all sixteen lists in one pass; the getEvent_pic_n value is what goes
	 * into eventImageUrls.
	 */
	private void addDataToList(List<EventModel> result) {
		for (EventModel eventModel : result) {
			eventModels.add(eventModel);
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
	}
}
