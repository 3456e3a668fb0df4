/*
 * Shows the current user's pending "report" to-do items in a pull-to-refresh multi-column list,
 * and opens EventDetailActivity for a tapped item. Each fetch goes through getEventsInfo. Its
 * callback parses the reply into EventModel objects, hands them to the adapter and, through
 * addDataToList, fills fifteen parallel string lists. Those lists share one index per event and
 * are passed whole to the detail screen on a tap. onResume clears the cached lists on every return
 * to the front and refetches when a network is available.
 */
package com.cn7782.safe.android.activity.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.adapter.event.AllEventAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TodoApi;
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

public class ReportToDoActivity extends CoderActivity implements
		XPullMutiColumnListView.IXListViewListener {

	private XPullMutiColumnListView mAdapterView = null;
	private AllEventAdapter mAdapter = null;
	/**
	 * Events received so far, in arrival order; onLoadMore reads the date of the last one as its
	 * paging point.
	 */
	private List<EventModel> eventModels = new ArrayList<EventModel>();

	private Context context;
	private ProgressBar progressBar;
	/**
	 * Parallel lists filled by addDataToList: entry n of each list comes from the same EventModel,
	 * so they are cleared and appended together to keep their indexes aligned.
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

	private String event_type = "T_REPORT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentLayout(R.layout.todoreport);
		initViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		clearList();
		// The spinner is hidden by the response callback; without a network no request is sent, so
		// it is hidden here instead.
		progressBar.setVisibility(View.VISIBLE);
		if (NetWorkUtil.isNetworkAvailable(context)) {
			getEventsInfo("");
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}
	
	private void initViews() {
		hideBtnRight();
		setTitle("上报");
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mAdapterView = (XPullMutiColumnListView) findViewById(R.id.list);
		// Only pull-to-refresh is on, so the list gesture does not trigger onLoadMore while this
		// setting holds.
		mAdapterView.setPullRefreshEnable(true);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setXListViewListener(this);
		mAdapter = new AllEventAdapter(context, event_type);
		mAdapterView.setAdapter(mAdapter);

	}

	private void setListener() {
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// With nothing loaded yet, a tap is ignored.
				if (eventTypes.size() < 1)
					return;
				AllEventAdapter.ViewHolder viewHolder = (AllEventAdapter.ViewHolder) view
						.getTag();
				// The list reports positions offset by one, so position 1 selects adapter index 0,
				// the first loaded event.
				EventModel eventModel = (EventModel) mAdapter
						.getItem(position - 1);
				Intent intent = new Intent(context,
						EventDetailActivity.class);
				// Every parallel list is sent whole so the detail screen gets all loaded events;
				// userName and event_id identify the tapped one.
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
		});

	}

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

	@Override
	public void onRefresh() {
		// An empty baseline makes the callback clear the cached lists and put the fresh result at
		// the top.
		mAdapterView.setClickable(false);
		getEventsInfo("");
	}

	@Override
	public void onLoadMore() {
		// Passes the last loaded event's date as baseline, so the callback appends with
		// addItemLast; with nothing loaded it falls back to a full refresh.
		if (eventModels.size() > 0) {
			getEventsInfo(eventModels.get(eventModels.size() - 1)
					.getEvent_date());
		} else {
			getEventsInfo("");
		}
	}

	/**
	 * base_line_time is not sent to the server, and every request asks for the "report" list. The
	 * argument only decides in the callback whether results replace the shown data (empty) or are
	 * appended to it (non-empty).
	 */
	private void getEventsInfo(final String base_line_time) {
		try {
			// Blocks the calling thread for 500 ms before the request; an interruption is ignored.
			Thread.sleep(500);

		} catch (Exception e) {
			
		}
		TodoApi.query_todolistbytype_info(SharePreferenceUtil.getMyUser_Id(ReportToDoActivity.this), "report", new ApiCallBack() {

			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				if(progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				// An errorCode of 0 or a missing body counts as failure: only an error toast is
				// shown, and the lists stay as they were.
				if (errorCode == 0 || response == null) {
					ToastUtil.showMessage(context, R.string.error_service_tip);
				} else {
					LogUtil.d("response", apiName + ":" + response.toString());
					// Clearing before addDataToList keeps a refresh from appending duplicates
					// after the old entries.
					if (TextUtils.isEmpty(base_line_time))
						clearList();
					List<EventModel> result = parseJsonObject(response);
					addDataToList(result);

					if (TextUtils.isEmpty(base_line_time)) {
						mAdapter.addItemTop(result);
						mAdapter.notifyDataSetChanged();
						mAdapterView.stopRefresh();
					} else {
						// On paging, an empty result leaves the adapter unchanged and only shows a
						// toast.
						if (result.size() > 0) {
							mAdapter.addItemLast(result);
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showMessage(context, "暂无更多数据");
						}
					}
				}
			}
		});
	}

	private List<EventModel> parseJsonObject(JSONObject response) {
		return JsonUtil.parseEventModelsJsonObject(response);
	}

	/**
	 * Resets the model list and all fifteen parallel lists together.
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
	 * Appends each event's fields to every parallel list in the same pass. For two results, every
	 * list grows by exactly two and stays index-aligned.
	 */
	private void addDataToList(List<EventModel> result) {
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

}
