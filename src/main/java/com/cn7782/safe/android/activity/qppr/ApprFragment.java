/*
 * Shows approval records of one type in a pull-to-refresh list that loads them a page at a time.
 * onCreateView reads the type from the arguments and wires the list, empty tip and adapter in
 * findViewById, then asks for the first page. Pull-to-refresh asks for the first page again, and
 * load-more asks for the records that follow the create time of the last loaded one. Each reply
 * arrives in getData's callback, which resets or extends both apprModels and the adapter, so the
 * two hold the same records in the same order.
 */
package com.cn7782.safe.android.activity.qppr;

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
import com.cn7782.safe.android.api.ApprApi;
import com.cn7782.safe.android.model.ApprModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApprFragment extends BaseFragment implements XPullRefreshListView.IXPullRefreshListViewListener{
	  XPullRefreshListView lv_datas;
	  List<ApprModel> apprModels=new ArrayList<ApprModel>();
	private ApprDataAdapter adapter = null;
	String empty_tipStr = "";
    ProgressBar progressbar;
    TextView tv_empty;
    Context context;
   String type;
    public ApprFragment() {
    	context=getActivity();
	}
    /**
     * Storing type in the arguments bundle as well lets onCreateView recover it after the system
     * recreates the fragment through the no-argument constructor.
     */
    public ApprFragment(String type) {
    	this.type=type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}
  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	context=getActivity();
	if (getArguments() != null) {
		type = getArguments().getString("type");
	}
      View view=LayoutInflater.from(getActivity()).inflate(R.layout.apprfragment, null);
     findViewById(view);
    getData("");
	return view;
}
  
  	private void findViewById(View view) {
  		// The empty tip text depends on type, so type must already be read from the arguments when
  		// this runs.
  		empty_tipStr = CommonUtil.getApprEmptyStrByType(context,type);
  		lv_datas = (XPullRefreshListView) view.findViewById(R.id.lv_datas);
  		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
  		lv_datas.setPullRefreshEnable(true);
  		// Load-more stays off until a first page returns at least one record.
  		lv_datas.setPullLoadEnable(false);
  		lv_datas.setXListViewListener(this);
  		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
  		tv_empty.setText(empty_tipStr);
  		adapter = new ApprDataAdapter(getActivity(),type);
  		lv_datas.setAdapter(adapter);
  	}
  	private void getData(String base_line_time) {
  		// Requests up to 30 records from offset 0 for the stored user id. An empty base_line_time
  		// means a fresh first page; otherwise the request is paged from that create time.
  		ApprApi.getApprsInfo(ApiName.Appr.GETAPPRS_INFO,type,base_line_time,0,30, SharePreferenceUtil.getMyUser_Id(getActivity()) ,new ApiCallBack() {
  			
  			@Override
  			public void onGetResult(JSONObject response, String apiName, int errorCode) {
  				// Both the refresh and the load-more spinners stop on every reply, whether it
  				// succeeded or not.
  				progressbar.setVisibility(View.GONE);
  				lv_datas.stopRefresh();
  				lv_datas.stopLoadMore();
  				// A reply is processed only when errorCode is nonzero and a body came back; every
  				// other case shows the service error toast.
  				if(errorCode!=0&&response!=null){
  					LogUtil.d("response", "arg1:"+response.toString());
  					try {
  						if(checkCommonReturn(response)){
  							// A first page replaces everything. For example, if 45 records were
  							// loaded and a refresh returns 30, 30 remain.
  							if(TextUtils.isEmpty(base_line_time)) {
  							apprModels.clear();
  							}
  							List<ApprModel> result = parseJsonObject(response);
  							apprModels.addAll(result);
  							if(TextUtils.isEmpty(base_line_time)){
  								if (result.size()==0) 
  									tv_empty.setVisibility(View.VISIBLE);
  								if (result.size()>0){
  									lv_datas.setPullLoadEnable(true);
  									tv_empty.setVisibility(View.GONE);
  								}
  								adapter.addItemTop(result);
  								adapter.notifyDataSetChanged();
  							}else if (result.size()>0) {
  								adapter.addItemLast(result);
  								adapter.notifyDataSetChanged();
  							}else{
  								ToastUtil.showMessage(context,"暂无更多数据");
  							}
  						}
  				} catch (Exception e) {
  				}
  				}else{
  					ToastUtil.showMessage(context,R.string.error_service_tip);
  				}
  			}
  		});
  		
  	}
    
  	private  List<ApprModel> parseJsonObject(JSONObject response) {
  		return JsonUtil.parseApprModeListJsonObject(response);
  	}
  	@Override
  	public void onRefresh() {
  		getData("");
  	}
  	@Override
  	public void onLoadMore() {
  		// The last record's create time is the cursor for the next page. With nothing loaded yet,
  		// load-more falls back to a fresh first page.
  		if(apprModels.size()>0){
  			getData(apprModels.get(apprModels.size()-1).getCreate_time());
  		}else {
  			getData("");
  		}
  		
  		
  	}
  	
}
