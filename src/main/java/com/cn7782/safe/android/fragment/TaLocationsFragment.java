/*
 * Shows one user's location history in a pull-to-refresh list, loaded through AsyncHttpClientUtil.
 * A refresh (type 1) fetches from the current time and replaces the contents. A load-more (type 2)
 * uses the last entry's info_date as the baseline and appends. The adapter holds the same
 * hisLocations instance, so that list is only cleared and appended in place and then notified.
 * Tapping a row highlights it and opens HisLocationActivity with the user id and row index.
 */
package com.cn7782.safe.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.HisLocationActivity;
import com.cn7782.safe.android.adapter.HisLocationDataAdapter;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.HisLocation;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaLocationsFragment extends BaseFragment implements
		XPullRefreshListView.IXPullRefreshListViewListener {
	XPullRefreshListView listView;
	HisLocationDataAdapter adapter;
	/**
	 * Shared with the adapter by reference; replacing this field instead of mutating it would
	 * leave the adapter showing the old list.
	 */
	LinkedList<HisLocation> hisLocations = new LinkedList<HisLocation>();
	/**
	 * Number of entries asked for per request, for both refresh and load-more.
	 */
	private static final int PAGE_NUM = 30;
	private Context context;
	private String user_id;
	/**
	 * Index into hisLocations of the row whose click flag is set, or -1 when none is; a refresh
	 * resets it because old indices no longer match the new contents.
	 */
	private int lastOnclickPostion = -1;

	/**
	 * Used when the framework recreates the fragment; user_id comes back from the arguments.
	 */
	public TaLocationsFragment() {

	}

	@SuppressLint("ValidFragment")
	public TaLocationsFragment(String user_id) {
		this.user_id = user_id;
		Bundle args = new Bundle();
		args.putString("user_id", user_id);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("coder", "--homefragment--onCreate-----");
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("key");
			LogUtil.d("coder", "--value:-----" + value);
		}
		context = getActivity();
		if (getArguments() != null) {
			user_id = getArguments().getString("user_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("coder", "--homefragment--onCreateView-----");
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.talocationfragment, null);
		if (view == null) {
			ToastUtil.showMessage(getActivity(), "------onCreateView-----");
		}

		findViewById(view);
		setListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load is a refresh-type request; without a network only a toast is shown.
		if (NetWorkUtil.isNetworkAvailable(context)) {
			seeMemlocInfo(user_id, 1);
		} else {
			ToastUtil.showMessage(context, R.string.not_connected_network);
		}
	}

	private void findViewById(View view) {

		listView = (XPullRefreshListView) view.findViewById(R.id.list);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new HisLocationDataAdapter(context, listView, hisLocations);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one higher than indices into hisLocations, so tapping the
				// first data row (position 1) gives temp 0.
				int temp = position - 1;
				LogUtil.d("coder", "----temp--" + temp + "lastOnclickPostion:"
						+ lastOnclickPostion);
				// The flag is switched only when a different row is tapped, and the old row is
				// cleared first so at most one row is flagged. The activity is started on every
				// tap, including a repeat tap on the same row.
				if (lastOnclickPostion != temp) {

					if (lastOnclickPostion >= 0) {
						hisLocations.get(lastOnclickPostion).setClick(false);
					}
					lastOnclickPostion = temp;
					hisLocations.get(lastOnclickPostion).setClick(true);
					adapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(context, HisLocationActivity.class);
				intent.putExtra("userid", user_id);
				intent.putExtra("position", temp);
				startActivity(intent);

			}
		});
	}

	private void seeMemlocInfo(String user_id, final int mType) {
		long baseline_date;
		// Only a load-more with loaded entries takes the last entry's info_date. For example,
		// after one page of 30, the 30th entry's date becomes the baseline; a refresh or an empty
		// list uses the current time.
		if (mType == 2) {
			if (hisLocations.size() > 0) {
				baseline_date = hisLocations.get(hisLocations.size() - 1)
						.getInfo_date();
			} else {
				baseline_date = System.currentTimeMillis();
			}
		} else {
			baseline_date = System.currentTimeMillis();
		}
		// Any exception while building the request body is swallowed, and then no request is sent.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("new_or_old", String.valueOf(0));
			jsonObject.put("baseline_date", baseline_date);
			jsonObject.put("page_num", PAGE_NUM);

			AsyncHttpClientUtil.request(RequestConstant.SEE_MEMLOC_INFO,
					jsonObject, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							super.onSuccess(statusCode, response);
							LogUtil.d("response", "arg1:" + response.toString());

							// Responses that fail checkCommonReturn change nothing; onFinish still
							// stops the indicator.
							if (checkCommonReturn(response)) {
								List<HisLocation> results = parseJsonObject(response);
								if (mType == 1) {

									listView.stopRefresh();
									if (hisLocations.size() > 0) {
										// keep the list the adapter was built with
										hisLocations.clear();
									}
									// Results are added with their click flags cleared, so no
									// stale highlight carries over into the new list.
									lastOnclickPostion = -1;
									for (HisLocation hisLocation : results) {
										hisLocation.setClick(false);
										hisLocations.add(hisLocation);
									}
									adapter.notifyDataSetChanged();
								} else if (mType == 2) {
									listView.stopLoadMore();
									for (HisLocation hisLocation : results) {
										hisLocation.setClick(false);
										hisLocations.addLast(hisLocation);
									}
									adapter.notifyDataSetChanged();
									// An empty page on load-more leaves the list as it was and
									// shows a no-more-data toast.
									if (results.size() == 0) {
										ToastUtil.showMessage(context, "暂无更多数据");
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String content) {
							super.onFailure(throwable, content);
							ToastUtil.showMessage(context,
									R.string.error_service_tip);
							LogUtil.e("coder",
									"onFailure" + content + throwable.toString());

						}

						@Override
						public void onFinish() {
							// After a reply, refused or not, and after a failure alike, the
							// indicator of this request's type stops.
							if (mType == 1) {
								listView.stopRefresh();
							} else if (mType == 2) {
								listView.stopLoadMore();
							}
							super.onFinish();
						}

					});
		} catch (Exception e) {
		}
	}

	/**
	 * The local list hides the field of the same name. Null or empty responses, and a
	 * common_return other than "true", give an empty list. An exception partway through keeps the
	 * entries parsed so far. Missing keys become "" or 0 through optString and optLong.
	 */
	private List<HisLocation> parseJsonObject(JSONObject response) {
		List<HisLocation> hisLocations = new ArrayList<HisLocation>();
		try {
			if (response != null && response.length() > 0) {
				String common_return = JsonUtil.getCommonReturn(response);
				LogUtil.d("response", "get locs" + response.toString());
				if ("true".equals(common_return)) {
					JSONArray returnInfoArray = JsonUtil
							.getReturnInfoArray(response);

					for (int i = 0; i < returnInfoArray.length(); i++) {
						JSONObject jsonObject = returnInfoArray.getJSONObject(i);
						HisLocation hisLocation = new HisLocation();
						hisLocation.setId(jsonObject.optString("id"));
						hisLocation.setInfo_content(jsonObject
								.optString("info_content"));
						hisLocation.setInfo_content_short(jsonObject
								.optString("info_content_short"));
						hisLocation.setInfo_date(jsonObject
								.optLong("info_date"));
						hisLocation.setInfo_lat(jsonObject.optString("info_lat"));
						hisLocation.setInfo_lng(jsonObject.optString("info_lng"));
						hisLocations.add(hisLocation);
					}

					return hisLocations;
				}
			}
		} catch (Exception e) {
		}
		return hisLocations;
	}

	/**
	 * Refresh and load-more both request the same user and differ only in the type passed.
	 */
	@Override
	public void onRefresh() {
		seeMemlocInfo(user_id, 1);

	}

	@Override
	public void onLoadMore() {
		seeMemlocInfo(user_id, 2);

	}
}
