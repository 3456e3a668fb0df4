/*
 * Shows one category of reimbursement records in a pull-to-refresh list. The category string is
 * set at construction, and onCreateView reads it back before requesting the first page. getData
 * sends the type, a last_id cursor, 0 and 30, and the stored user id to BXApi. Its callback hides
 * the progress bar and stops the list animations. It then either replaces or extends the shared
 * bxModels list and the adapter, depending on whether last_id was empty. onRefresh starts over
 * with an empty cursor, while onLoadMore passes the create_time of the last held record.
 */
package com.cn7782.safe.android.activity.bx;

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
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.BXApi;
import com.cn7782.safe.android.model.BXModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 报销审批列表
 */
public class BXFragment extends BaseFragment implements XPullRefreshListView.IXPullRefreshListViewListener{
    Context context;
    String type;
    /**
     * Holds the records loaded so far. Its last element's create_time is the paging cursor in
     * onLoadMore, and it is emptied on every refresh.
     */
    List<BXModel> bxModels = new ArrayList<BXModel>();
    private BXDataAdapter adapter = null;//状态适配器
    ProgressBar progressbar;
    TextView tv_empty;
    String empty_tipStr = "";
    
    XPullRefreshListView lv_datas;
	public BXFragment() {
		super();
		// getActivity() is read again in onCreateView, so this value is replaced before the first
		// request is sent.
		context = getActivity();
	}
	
    public BXFragment(String type) {
		super();
		this.type = type;
		// Keeping type in the arguments lets onCreateView recover it when the fragment is rebuilt
		// through the no-argument constructor, where the field would stay null.
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if (getArguments() != null) {
			type = getArguments().getString("type");
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.bxfragment, null);
		findViewById(view);
		getData(type, "");
		return view;
	}
	private void findViewById(View view){
		// The empty-list text depends on type, so type must already be set, which onCreateView
		// does before calling this.
		empty_tipStr = CommonUtil.getBXEmptyStrByType(context, type);
        lv_datas =(XPullRefreshListView) view.findViewById(R.id.lv_datas);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        lv_datas.setPullRefreshEnable(true);
        // Loading more stays off until a refresh returns at least one record; the callback turns
        // it on.
        lv_datas.setPullLoadEnable(false);
        lv_datas.setXListViewListener(this);
        
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        tv_empty.setText(empty_tipStr);
        adapter = new BXDataAdapter(getActivity());
        lv_datas.setAdapter(adapter);
       
	}
	
	/**
	 * An empty last_id means refresh: bxModels is cleared and the empty text is updated. Any other
	 * value appends to the existing rows.
	 */
	public void getData(String type, final String last_id) {
		BXApi.getbxsInfo(ApiName.BX.GETBXS_INFO,
				type, last_id,0, 30, SharePreferenceUtil.getMyUser_Id(context), new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response,
							String apiName, int errorCode) {
						if (progressbar != null) {
							progressbar.setVisibility(View.GONE);
						}
						lv_datas.stopRefresh();
						lv_datas.stopLoadMore();
						if (errorCode != 0 && response != null) {
							try {
								if (checkCommonReturn(response)) {
									List<BXModel> list = parseJsonObject(response);
									// For example, a refresh returning 5 records clears the list
									// and ends with 5. A load with a cursor that returns 0 records
									// leaves the list unchanged and only shows a toast.
									if (TextUtils.isEmpty(last_id)) {
										bxModels.clear();
									}
									bxModels.addAll(list);
									if (TextUtils.isEmpty(last_id)) {// 刷新
										if (list.size() == 0) {// 没有新数据
											tv_empty.setVisibility(View.VISIBLE);
										}
										if (list.size() > 0) {
											lv_datas.setPullLoadEnable(true);
											tv_empty.setVisibility(View.GONE);
										}
										adapter.addItemTop(list);
										adapter.notifyDataSetChanged();
									} else {// 加载
										if (list.size() > 0) {
											adapter.addItemLast(list);
											adapter.notifyDataSetChanged();
										} else {
											ToastUtil.showMessage(context,
													"暂无更多数据");
										}
									}

								}
							} catch (Exception e) {
							}
						} else {
							ToastUtil.showMessage(context,
									R.string.error_service_tip);
						}

					}
				});
	}

	private List<BXModel> parseJsonObject(JSONObject jsonObject){
       return JsonUtil.parseBXModeListJsonObject(jsonObject);
	}
	
	@Override
	public void onRefresh() {//刷新
		// The list is cleared here at once, so a load-more before the response arrives falls back
		// to an empty cursor.
		this.bxModels.clear();
		tv_empty.setVisibility(View.GONE);
		getData(type, "");
	}

	@Override
	public void onLoadMore() {//加载
		tv_empty.setVisibility(View.GONE);
		if (bxModels.size() > 0) {
			// With 30 records held, the 30th record's create_time becomes the cursor for the next
			// page.
			String create_time = bxModels.get(bxModels.size() - 1).getCreate_time();
			getData(type, create_time);
		} else {
			getData(type, "");
		} 
	}
}
