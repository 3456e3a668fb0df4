/*
 * Lists the current user's subordinate members with their customer counts, fetched 30 per page
 * from CustomerApi, with pull-to-refresh and load-more. onCreateView builds the views, requests
 * page 1 and sets the row click. onGetResult parses each reply into customerSubModels, clears the
 * list when currentPage is still 1, and advances currentPage only on success. Tapping a row opens
 * CustomerListActivity for that member's user id.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.CustomerApi;
import com.cn7782.safe.android.model.CustomerSubModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySubCustomerFragment extends Fragment implements ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener {

    XPullRefreshListView lvDatas;
    MySubCustomerDataAdapter adapter;
    /**
     * Rows shown by the adapter; onGetResult changes this list in place and then calls
     * notifyDataSetChanged.
     */
    List<CustomerSubModel> customerSubModels = new ArrayList<CustomerSubModel>();

    ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.customersubfragment, null);
        initViews(view);
        getData(1);
        setListener();
        return view;
    }

    private void initViews(View view) {
        lvDatas = (XPullRefreshListView) view.findViewById(R.id.lvDatas);

        adapter = new MySubCustomerDataAdapter(getActivity(), customerSubModels);
        lvDatas.setAdapter(adapter);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        lvDatas.setPullLoadEnable(true);
        lvDatas.setPullRefreshEnable(true);
        lvDatas.setXListViewListener(this);
    }

    /**
     * Next 1-based page to request; onGetResult also uses it to decide between replacing and
     * appending.
     */
    private int currentPage = 1;

    private void getData(int page_index) {
        CustomerApi.querymysubmembers_info(SharePreferenceUtil.getMyUser_Id(getActivity()), page_index, 30, this);
    }

    @Override
    public void onGetResult(JSONObject response, String apiName, int errorCode) {
        // Loading indicators are stopped before the error checks, so a failed request doesn't
        // leave the list spinning.
        progressbar.setVisibility(View.GONE);
        lvDatas.stopLoadMore();
        lvDatas.stopRefresh();
        // An errorCode of 0 or a null response is handled as a failure; the list and page are
        // unchanged, so a later pull asks for the same page.
        if (errorCode == 0 || response == null) {
            ToastUtil.showMessage(getActivity(), R.string.error_service_tip);
            return;
        }
        LogUtil.d("response", apiName + ":" + response.toString());
        try {
            String common_return = JsonUtil.getCommonReturn(response);
            if ("true".equals(common_return)) {
                JSONArray jsonArray = JsonUtil.getReturnInfoArray(response);
                List<CustomerSubModel> results = JsonUtil.parseCustomerSubList(jsonArray);
                // Replacement is decided by the page number rather than a flag. A refresh resets
                // it to 1, so the reply clears the old rows; once page 1 succeeds it becomes 2 and
                // later pages append. If the first load failed, a load-more still asks for page 1
                // and clears the list.
                if (currentPage == 1) {
                    customerSubModels.clear();
                }
                customerSubModels.addAll(results);
                adapter.notifyDataSetChanged();
                currentPage++;
            }

        } catch (Exception e) {
            LogUtil.d("response", apiName + ":" + e.toString());
            ToastUtil.showMessage(getActivity(), R.string.error_service_tip);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onGetResult clear the list before adding the reply.
        currentPage = 1;
        getData(currentPage);
    }

    @Override
    public void onLoadMore() {
        // currentPage already points one past the last loaded page, so it is requested as is.
        getData(currentPage);
    }

    private void setListener() {
        lvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CustomerListActivity.class);
                // Opens the customer list in its VIEWCUSTOMERLIST mode and passes the tapped
                // member's user id.
                intent.putExtra("from", CustomerListActivity.VIEWCUSTOMERLIST);
                // position is offset by the list header
                intent.putExtra("user_id", customerSubModels.get(position - 1).getUser_id());
                startActivity(intent);
            }
        });
    }

}
