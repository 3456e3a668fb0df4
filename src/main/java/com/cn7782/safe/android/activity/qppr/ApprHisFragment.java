/*
 * Shows the user's approval history in a pull-to-refresh list, fetched 30 items per page.
 * onCreateView and onRefresh request page 1 and onLoadMore requests currentPage. The callback
 * parses the response's bx_apprs and qj_apprs arrays into two growing lists, wraps each list in a
 * group model titled 报销 or 请假, and hands the group list to ApprHisDataAdapter. currentPage moves
 * forward only after a response passes checkCommonReturn, so a failed load leaves the next page
 * number unchanged. Page 1 clears the lists and builds a new adapter, while later pages append and
 * notify the existing one.
 */
package com.cn7782.safe.android.activity.qppr;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.ApprApi;
import com.cn7782.safe.android.model.ApprHisModel;
import com.cn7782.safe.android.model.BxApprsModel;
import com.cn7782.safe.android.model.QjApprsModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 审批－历史审批查看fragment
 */
public class ApprHisFragment extends BaseFragment implements XPullRefreshListView.IXPullRefreshListViewListener{
	XPullRefreshListView lv_datas;
	ProgressBar progressbar;
	ApprHisDataAdapter adapter;
	TextView tv_empty;
	String type;
	/**
	 * Group rows shown by the adapter. It holds at most the two group models below, because each
	 * is added only when contains finds it absent.
	 */
	List<ApprHisModel> apprHisModels= new ArrayList<ApprHisModel>();
	List<BxApprsModel> bxApprsModels = new ArrayList<BxApprsModel>();
	List<QjApprsModel> qjApprsModels = new ArrayList<QjApprsModel>();
	/**
	 * Both group models are reused across pages and refreshes. After page 1 clears apprHisModels,
	 * the contains check lets each one be added again.
	 */
	ApprHisModel apprBXHisModel = new ApprHisModel();
	ApprHisModel apprQJHisModel = new ApprHisModel();
	/**
	 * Next page to request. It starts at 1, is reset to 1 by onCreateView and onRefresh, and is
	 * incremented after each response that passes checkCommonReturn.
	 */
	private int currentPage = 1;
	Context context = getActivity();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is assigned here, after the fragment is attached, and the callback's error
		// toast uses it.
		context = getActivity();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.apprhisfragment, null);
		findViewById(view);
		currentPage = 1;
		// The first load must be page 1, because setAdapter creates the adapter only for page 1
		// and calls notifyDataSetChanged on the existing adapter for every other page.
		getData(1);

		return view;
	}

    private void findViewById(View view) {
        lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        lv_datas.setPullRefreshEnable(true);
        lv_datas.setPullLoadEnable(true);
        lv_datas.setXListViewListener(this);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

    }
    
    private void getData(final int page_index){
    	LogUtil.d("coder", "====page_index====="+page_index);
    	// Requests page_index with a page size of 30 for the user id kept in shared preferences.
    	// All handling of the result happens in the callback.
    	ApprApi.getApprHisInfo(ApiName.Appr.GETAPPRHIS_INFO, page_index, 30, SharePreferenceUtil.getMyUser_Id(getActivity()), new ApiCallBack() {
			
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				LogUtil.d("response", "response:" + response);
				// The progress bar and the refresh and load-more indicators are cleared before any
				// check, so they stop on failure as well as on success.
				progressbar.setVisibility(View.GONE);
				lv_datas.stopRefresh();
				lv_datas.stopLoadMore();
				// An errorCode of 0 or a null response counts as a failure. Only a toast is shown,
				// and the lists and currentPage stay as they were.
				if (errorCode == 0 || response == null) {
					ToastUtil.showMessage(context, R.string.error_service_tip);
				}else {
					try {
						if (checkCommonReturn(response)) {
							
							// Page 1 replaces earlier data, so a pull-to-refresh does not
							// duplicate rows.
							if (page_index == 1) {
								bxApprsModels.clear();
								qjApprsModels.clear();
								apprHisModels.clear();
							}
							bxApprsModels.addAll(parseBxApprsModel(response));
							qjApprsModels.addAll(parseQjApprsModel(response));
							// The empty label appears only when the first page yields no items of
							// either kind. An empty later page keeps it hidden.
							if (page_index == 1 && qjApprsModels.size() == 0 && bxApprsModels.size() == 0) {
								tv_empty.setVisibility(View.VISIBLE);	 
							}else {
									tv_empty.setVisibility(View.GONE);
							}
							// The two group models are created once and reused. Later pages only
							// grow the shared lists. Each group is added to apprHisModels on the
							// first page that has items of its kind, so it never appears twice. The
							// 报销 group is always listed before 请假.
							if (bxApprsModels.size() > 0) {
								apprBXHisModel.setBxApprsModels(bxApprsModels);
								if (!apprHisModels.contains(apprBXHisModel)) {
									apprBXHisModel.setPoiGroupTitle("报销");
									apprHisModels.add(0, apprBXHisModel);
								}
							}
							if (qjApprsModels.size() > 0) {
								apprQJHisModel.setQjApprsModels(qjApprsModels);
								if (!apprHisModels.contains(apprQJHisModel)) {
									apprQJHisModel.setPoiGroupTitle("请假");
									apprHisModels.add(apprQJHisModel);
								}
							}
							
							// After page 1 succeeds, currentPage becomes 2, so the next onLoadMore
							// asks for page 2.
							currentPage++;
							// The requested page is passed, not currentPage, which was already
							// incremented. This way setAdapter sees 1 on a first-page load.
							setAdapter(page_index);
						}
					} catch (Exception e) {
					}
				}
			
			}
		});
    }

    /**
     * The local list shadows the field of the same name, and the caller appends it to that field.
     * Absent keys give optString and optInt defaults, an empty string or 0. If qj_apprs is missing
     * or an element fails to parse, the caught exception returns whatever was built so far, which
     * may be empty.
     */
    private List<QjApprsModel> parseQjApprsModel(JSONObject response) {
        List<QjApprsModel> qjApprsModels = new ArrayList<QjApprsModel>();

        try {
            JSONArray jsonArray =
                    JsonUtil.getReturnInfoObject(response).getJSONArray("qj_apprs");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                QjApprsModel qjApprsModel = new QjApprsModel();

                qjApprsModel.setAppr_dec(jsonObject.optString("appr_dec"));
                qjApprsModel.setAppr_id(jsonObject.optString("appr_id"));
                qjApprsModel.setAppr_user_id(jsonObject.optString("appr_user_id"));
                qjApprsModel.setAppr_user_name(jsonObject.optString("appr_user_name"));
                qjApprsModel.setLeave_begin_date(jsonObject.optString("leave_begin_date"));
                qjApprsModel.setLeave_end_date(jsonObject.optString("leave_end_date"));
                qjApprsModel.setLeave_desc(jsonObject.optString("leave_desc"));
                qjApprsModel.setLeave_id(jsonObject.optString("leave_id"));
                qjApprsModel.setLeave_type(jsonObject.optString("leave_type"));
                qjApprsModel.setIs_appr(jsonObject.optInt("is_appr"));

                qjApprsModel.setCs_name(jsonObject.optString("cs_name"));
                qjApprsModel.setAppr_name(jsonObject.optString("appr_name"));
                qjApprsModel.setAppr_agree(jsonObject.optInt("appr_agree"));
                qjApprsModel.setLeave_appr_dec(jsonObject.optString("leave_appr_dec"));
                qjApprsModel.setAppr_opt_time(jsonObject.optString("appr_opt_time"));

                qjApprsModels.add(qjApprsModel);
            }
            return qjApprsModels;
        } catch (Exception e) {
        }
        return qjApprsModels;
    }

    /**
     * Mirrors parseQjApprsModel for the bx_apprs array. The same defaults apply for absent keys,
     * and a failure returns the items parsed before it.
     */
    private List<BxApprsModel> parseBxApprsModel(JSONObject response) {
        List<BxApprsModel> bxApprsModels = new ArrayList<BxApprsModel>();
        try {
            JSONArray jsonArray = JsonUtil.getReturnInfoObject(response).getJSONArray("bx_apprs");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BxApprsModel bxApprsModel = new BxApprsModel();
                bxApprsModel.setAppr_dec(jsonObject.optString("appr_dec"));
                bxApprsModel.setAppr_id(jsonObject.optString("appr_id"));
                bxApprsModel.setAppr_user_id(jsonObject.optString("appr_user_id"));
                bxApprsModel.setAppr_user_name(jsonObject.optString("appr_user_name"));
                bxApprsModel.setBx_id(jsonObject.optString("bx_id"));
                bxApprsModel.setBx_total(jsonObject.optString("bx_total"));
                bxApprsModel.setBx_type(jsonObject.optString("bx_type"));
                bxApprsModel.setCreate_time(jsonObject.optString("create_time"));
                bxApprsModel.setIs_appr(jsonObject.optInt("is_appr"));

                bxApprsModel.setCs_name(jsonObject.optString("cs_name"));
                bxApprsModel.setAppr_name(jsonObject.optString("appr_name"));
                bxApprsModel.setAppr_agree(jsonObject.optInt("appr_agree"));
                bxApprsModel.setBx_desc(jsonObject.optString("bx_desc"));
                bxApprsModel.setLeave_appr_dec(jsonObject.optString("leave_appr_dec"));
                bxApprsModel.setAppr_opt_time(jsonObject.optString("appr_opt_time"));
                bxApprsModels.add(bxApprsModel);
            }
            return bxApprsModels;
        } catch (Exception e) {
        }
        return bxApprsModels;
    }
    
    /**
     * The parameter shadows the field and holds the requested page. Page 1 binds a new adapter to
     * apprHisModels. Later pages only notify, because that same list was changed in place.
     */
    private void setAdapter(int currentPage){
    	LogUtil.d("coder", "==apprHisModels.size===" + apprHisModels.size());
    	if (currentPage == 1) {
    		adapter = new ApprHisDataAdapter(getActivity(),apprHisModels);
        	lv_datas.setAdapter(adapter);
		}
    	else {
    		adapter.notifyDataSetChanged();
		}
    }

	@Override
	public void onRefresh() {
		// The empty label is hidden while the refresh runs, and the response decides whether to
		// show it again.
		tv_empty.setVisibility(View.GONE);
		    currentPage = 1;

			getData(currentPage);
	}

	@Override
	public void onLoadMore() {
			// Asks for the page after the last one loaded. If a load fails, currentPage is
			// unchanged, so the same page is requested again.
			getData(currentPage);
	}
    
}
