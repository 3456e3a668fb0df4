/*
 * Shows the current user's customers in a pull-to-refresh list. Customers are fetched 30 per page
 * from CustomerApi and added to a list that the adapter displays. onCreateView builds the views,
 * wires the listeners, then requests the first page. onRefresh, onLoadMore and a successful return
 * from the add screen all go through getData. onGetResult parses the reply, clears the list first
 * when isRefresh is set, and advances currentPage only when the reply reports success. Tapping a
 * row opens a dialog to call the customer, view details or see follow-up records.
 */
package com.cn7782.safe.android.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.CustomerApi;
import com.cn7782.safe.android.model.Customer;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCustomerFragment extends Fragment implements ApiCallBack, XPullRefreshListView.IXPullRefreshListViewListener, View.OnClickListener {
    /**
     * Request code used both to start the add screen and to recognise its result in
     * onActivityResult.
     */
    private static final int ADDCUSTOMER_REQUESTCODE = 11;
    XPullRefreshListView lvDatas;
    CustomerDataAdapter adapter;
    /**
     * Passed to the adapter in initViews; onGetResult changes it in place and then calls
     * notifyDataSetChanged.
     */
    List<Customer> customers = new ArrayList<Customer>();
    LinearLayout lyBottom;
    TextView tvAdd;
    ProgressBar progressbar;
    /**
     * True when the pending request should replace the list rather than append to it; onRefresh
     * and onActivityResult set it, and onLoadMore clears it.
     */
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.customerfragment, null);
        initViews(view);
        setListener();
        // currentPage starts at 1 and isRefresh at false, so the first page is appended to the
        // empty list.
        getData(currentPage);
        return view;
    }

    private void initViews(View view) {
        lvDatas = (XPullRefreshListView) view.findViewById(R.id.lvDatas);
        adapter = new CustomerDataAdapter(getActivity(), customers);
        lvDatas.setAdapter(adapter);
        lvDatas.setPullLoadEnable(true);
        lvDatas.setPullRefreshEnable(true);
        lvDatas.setXListViewListener(this);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        lyBottom = (LinearLayout) view.findViewById(R.id.lyBottom);
        tvAdd = (TextView) view.findViewById(R.id.tvAdd);
    }

    private void setListener() {
        lvDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                showMenuItem(customers.get(position - 1));
            }
        });
        lyBottom.setOnClickListener(MyCustomerFragment.this);
        tvAdd.setOnClickListener(MyCustomerFragment.this);
    }

    /**
     * Builds a dialog for one customer with a title row showing the name, then call, detail and
     * follow-up actions, and a cancel row; the title and cancel items don't override onClick.
     */
    private void showMenuItem(final Customer customer) {
        ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
        mItems.add(new DialogItem(customer.getCus_name(), R.layout.custom_dialog_title));
        mItems.add(new DialogItem("打电话:" + customer.getCus_tel(), R.layout.custom_dialog_normal) {
            @Override
            public void onClick() {
                CommonUtil.callPhoneNum(getActivity(), customer.getCus_tel());
            }
        });
        mItems.add(new DialogItem("查看客户详情", R.layout.custom_dialog_normal) {
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), CustomerDetailAcitivty.class);
                // The detail screen opens in its VIEW mode and gets both the id and the whole
                // Customer object as extras.
                intent.putExtra("from", CustomerDetailAcitivty.VIEW);
                intent.putExtra("cus_id", customer.getCus_id());
                intent.putExtra("data", customer);
                startActivity(intent);
            }
        });
        mItems.add(new DialogItem("客户跟进记录", R.layout.custom_dialog_normal) {

            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), CustomerSubitHisActivity.class);
                intent.putExtra("cus_id", customer.getCus_id());
                // The follow-up history screen is keyed by the customer id plus the logged-in
                // user's id from preferences.
                intent.putExtra("user_id", SharePreferenceUtil.getMyUser_Id(getActivity()));
                startActivity(intent);
            }
        });
        mItems.add(new DialogItem(R.string.sel_photo_cancel, R.layout.custom_dialog_special));
        SelDialogTools.createCustomDialog(getActivity(), mItems, R.style.CustomDialogOld);

    }
    /**
     * Next 1-based page to request; it is reset to 1 on refresh and incremented after each
     * successful parse. For example, after pages 1 and 2 load it is 3, so the next load-more asks
     * for page 3.
     */
    private int currentPage = 1;
    private void getData(int page_index) {
        // Page size is fixed at 30, and this fragment receives the reply in onGetResult.
        CustomerApi.querymycuslist_info(SharePreferenceUtil.getMyUser_Id(getActivity()), page_index, 30, this);
    }

    @Override
    public void onGetResult(JSONObject response, String apiName, int errorCode) {
        LogUtil.d("response", apiName + ":" + response);
        // The spinner and both pull animations are stopped before the error checks, so the list
        // doesn't stay in a loading state after a failure.
        progressbar.setVisibility(View.GONE);
        lvDatas.stopLoadMore();
        lvDatas.stopRefresh();
        // An errorCode of 0 or a null body is handled as a failure: a generic service error is
        // shown, and the list and page are left unchanged.
        if (errorCode == 0 || response == null) {
            ToastUtil.showMessage(getActivity(), R.string.error_service_tip);
            return;
        }
        try {
            String common_return = JsonUtil.getCommonReturn(response);
            // A reply whose common return is anything but "true" is dropped without a message; the
            // list and currentPage stay as they were.
            if ("true".equals(common_return)) {
                JSONArray jsonArray = JsonUtil.getReturnInfoArray(response);
                List<Customer> results = JsonUtil.parseCustomerList(jsonArray);
                // The list is cleared only after parsing succeeded, so a refresh that fails to
                // parse keeps the old rows.
                if (isRefresh) {
                    customers.clear();
                }
                customers.addAll(results);
                adapter.notifyDataSetChanged();
                // Because the page advances only here, a failed load-more asks for the same page
                // again next time.
                currentPage++;
            }

        } catch (Exception e) {
            LogUtil.e("response", apiName + " parse failed: " + e);
            ToastUtil.showMessage(getActivity(), R.string.error_service_tip);
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // With the page reset to 1 and isRefresh set, the reply replaces the whole list.
        currentPage = 1;
        getData(currentPage);

    }

    @Override
    public void onLoadMore() {
        // Clearing the flag makes the next page append instead of wiping what is shown.
        isRefresh = false;
        getData(currentPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Only an OK result for the add-customer request reloads from page 1 and replaces the
        // list. The spinner stays visible until onGetResult hides it.
        if (resultCode == activity.RESULT_OK && requestCode == ADDCUSTOMER_REQUESTCODE) {
            LogUtil.e("coder", "    my  customer  fragment  onActivityResult");
            isRefresh = true;
            currentPage = 1;
            progressbar.setVisibility(View.VISIBLE);
            getData(currentPage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the bottom bar and the add text open the add screen. It is started for a result
            // so that onActivityResult can reload the list afterwards.
            case R.id.lyBottom:
            case R.id.tvAdd:
                Intent intent = new Intent(getActivity(), CustomerAddActivity.class);
                startActivityForResult(intent, ADDCUSTOMER_REQUESTCODE);
                break;

        }

    }
}
