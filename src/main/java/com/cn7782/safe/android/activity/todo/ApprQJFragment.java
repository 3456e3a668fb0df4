package com.cn7782.safe.android.activity.todo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.qppr.ApprDataAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TodoApi;
import com.cn7782.safe.android.model.ApprModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning about the non-default constructor is silenced; the type survives a rebuild only
 * through the arguments bundle set below.
 */
@SuppressLint("ValidFragment")
public class ApprQJFragment extends BaseFragment implements
		XPullRefreshListView.IXPullRefreshListViewListener {

	XPullRefreshListView lv_datas;
	/**
	 * Mirror of the loaded items. It is emptied on each full reload, and its last entry gives
	 * onLoadMore the create time to send.
	 */
	List<ApprModel> apprModels = new ArrayList<ApprModel>();
	ProgressBar progressbar;
	TextView tv_empty;
	private ApprDataAdapter adapter = null;
	String empty_tipStr = "";
	String type;
	Context context;

	public ApprQJFragment() {
		context = getActivity();
	}

	/**
	 * The type goes into the field and into the arguments bundle; onCreateView prefers the bundle
	 * value.
	 */
	public ApprQJFragment(String type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is taken again now that getActivity is attached; toasts and the empty hint
		// need it.
		context = getActivity();
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.apprfragment, null);
		findViewById(view);
		getData("");
		return view;
	}

	private void findViewById(View view) {
		// The hint text comes from the type, so the type must already be restored from the
		// arguments.
		empty_tipStr = CommonUtil.getApprEmptyStrByType(context, this.type);
		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		lv_datas.setPullRefreshEnable(true);
		// Load-more stays off: the "appr" request is unpaged, a refresh brings the whole list.
		lv_datas.setPullLoadEnable(false);
		lv_datas.setXListViewListener(this);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		tv_empty.setText(empty_tipStr);
		adapter = new ApprDataAdapter(getActivity(), this.type);
		lv_datas.setAdapter(adapter);
	}

	/**
	 * 获取data数据
	 * 
	 * @param base_line_time
	 */
	private void getData(final String base_line_time) {
		// The same "appr" request serves both tabs; this fragment reads only the "qj" array from
		// the reply.
		TodoApi.query_todolistbytype_info(
				SharePreferenceUtil.getMyUser_Id(getActivity()), "appr",
				new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response,
							String apiName, int errorCode) {
						// The loading indicators are cleared before any check, so an error reply
						// still ends the refresh animation.
						progressbar.setVisibility(View.GONE);
						lv_datas.stopRefresh();
						lv_datas.stopLoadMore();
						// A zero errorCode or a null response is treated as a service failure: a
						// toast is shown and no list changes.
						if (errorCode == 0 || response == null) {
							ToastUtil.showMessage(context,
									R.string.error_service_tip);
							return;
						}
						LogUtil.d("response", apiName + ":"
								+ response.toString());
						try {
							// When checkCommonReturn from the base class rejects the reply,
							// nothing is shown or changed.
							if (checkCommonReturn(response)) {
								List<ApprModel> reModel = parseJsonObject(response);
								// An empty baseline marks a full reload, so old items are dropped
								// before the new ones are added.
								if (TextUtils.isEmpty(base_line_time)) {
									apprModels.clear();
								}

								apprModels.addAll(reModel);
								// The empty label shows only when a full reload returns nothing
								// and is hidden when it returns anything.
								if (TextUtils.isEmpty(base_line_time)) { // 下拉刷新
									if (reModel.size() == 0) {
										LogUtil.d("coder", "======没有数据=======");
										tv_empty.setVisibility(View.VISIBLE);
									}
									if (reModel.size() > 0) {
										tv_empty.setVisibility(View.GONE);
									}

									// Reload results are placed at the top of the adapter,
									// followed by a redraw.
									adapter.addItemTop(reModel);
									adapter.notifyDataSetChanged();
								} else {
									// 上拉刷新
									if (reModel.size() > 0) {
										// A load-more with results appends them; with zero
										// results, the user gets the no-more-data toast.
										adapter.addItemLast(reModel);
										adapter.notifyDataSetChanged();
									} else {
										ToastUtil.showMessage(context, "暂无更多数据");
									}
								}
							}
						} catch (Exception e) {
							// Any exception, such as a JSONException from a missing "qj" array, is
							// logged and then reported as a service error.
							LogUtil.d("coder", "======apprQJFragment=======" + e.toString() + e.getMessage());
							ToastUtil.showMessage(context,
									R.string.error_service_tip);
						}

					}
				});
	}

	private List<ApprModel> parseJsonObject(JSONObject response)
			throws JSONException {
		JSONObject infoObj = JsonUtil.getReturnInfoObject(response);
		// getJSONArray throws when "qj" is missing, and the exception travels back to getData's
		// catch block.
		JSONArray jsonArray = infoObj.getJSONArray("qj");
		List<ApprModel> reList = JsonUtil
				.parseApprModeListJsonObject(jsonArray);
		
		return reList;
	}

	@Override
	public void onRefresh() {
		getData("");
	}

	@Override
	public void onLoadMore() {
		/*
		 * 上拉加载更多
		 */
		if (apprModels.size() > 0) {
			// The last loaded item's create time is sent as the baseline; an empty list falls back
			// to a full reload.
			getData(apprModels.get(apprModels.size() - 1).getCreate_time());
		} else {
			getData("");
		}
	}
}
