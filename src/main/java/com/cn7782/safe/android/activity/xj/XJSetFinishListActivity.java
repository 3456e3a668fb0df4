/*
 * Lists the completed inspection entries for one polling task, whose id comes from the launching
 * intent under "polling_id". onCreate builds the views first and then reads the intent, which
 * shows the progress dialog and requests a first load. Pull-to-refresh sends the same type-1
 * request again. Each reply is parsed into XJTaskModel rows, which are kept both in taskModels
 * (for click lookups) and in the adapter. Tapping a row opens XJFinishDetailActivity with that
 * row's model. Load-more is switched off on the list, so the type-2 branch runs only if onLoadMore
 * is called anyway.
 */
package com.cn7782.safe.android.activity.xj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已完成的巡检
 */
public class XJSetFinishListActivity extends CoderActivity implements XPullRefreshListView.IXPullRefreshListViewListener {
    private XPullRefreshListView lv_datas = null;
    private XJSetFinishAdapter adapter;
    private List<XJTaskModel> taskModels = new ArrayList<XJTaskModel>();
    /**
     * Stays "" when the intent has no "polling_id"; onRefresh then sends that empty id.
     */
    String polling_id = "";
    Dialog dialog;
    TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.xjsetfinishlist);
        findViewById();
        // findViewById must run before getIntentData, because it creates the dialog, the adapter
        // and tv_empty that the request and its callback use.
        getIntentData();
    }

    private void findViewById() {
        setTitle("已完成的巡检");
        hideBtnRight();
        getBtnLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dialog =ProgressDialogUtil.getProgressDialog(this, R.string.loading);
        lv_datas = (XPullRefreshListView) findViewById(R.id.lv_datas);
        tv_empty=(TextView) findViewById(R.id.tv_empty);
        adapter = new XJSetFinishAdapter(this);
        lv_datas.setPullRefreshEnable(true);
        lv_datas.setPullLoadEnable(false);
        lv_datas.setXListViewListener(this);
        lv_datas.setAdapter(adapter);

        lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XJSetFinishListActivity.this, XJFinishDetailActivity.class);
                // Position is shifted by one before indexing, so list position 1 reads taskModels
                // element 0. The model goes out as a Serializable extra under "data".
                intent.putExtra("data", (Serializable)taskModels.get(position-1));
                startActivity(intent);
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("polling_id")){
            polling_id = intent.getStringExtra("polling_id");
            if (dialog!=null){
                dialog.show();
            }
            getDetailData(polling_id,1);
        }
    }

    /**
     * 获取我创建的巡检任务的完成列表
     * @param mType 1为首次加载 2为加载更多
     */
    private void getDetailData(String polling_id, final int mType) {
        // JSONObject.put can throw JSONException, which this try covers; the request body holds
        // only polling_id.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("polling_id", polling_id);
            AsyncHttpClientUtil.request(RequestConstant.MY_SET_POLLING_TASK_DETAIL_INFO, jsonObject, new JsonHttpResponseHandler() {
                public void onSuccess(int arg0, JSONObject arg1) {
                    super.onSuccess(arg0, arg1);
                    LogUtil.d("response", "arg1:" + arg1.toString());
                    try {
                        // The reply is used only when checkCommonReturn, inherited from
                        // CoderActivity, accepts it.
                        if (checkCommonReturn(arg1)) {
                            List<XJTaskModel> result = JsonUtil.parseXJICreateFinishTasksJsonObject(arg1);
                            // A type-1 reply replaces the rows, as the adapter does. The click
                            // handler looks rows up in this list.
                            if (mType == 1) {
                                taskModels.clear();
                            }
                            taskModels.addAll(result);
                            if (mType == 1) {
                                // The empty label depends only on a type-1 reply. For example, a
                                // refresh that returns 0 rows shows it, and one that returns 3
                                // rows hides it.
                                if (result.size() == 0) {
                                    tv_empty.setVisibility(View.VISIBLE);
                                } else {
                                    tv_empty.setVisibility(View.GONE);
                                }
                                adapter.addItemTop(result);
                                adapter.notifyDataSetChanged();
                                // Ends the pull-to-refresh indicator once the first page has been
                                // applied.
                                lv_datas.stopRefresh();
                            } else if (mType == 2) {
                                // The load-more indicator is stopped before the size check, so it
                                // ends even when nothing new arrives.
                                lv_datas.stopLoadMore();
                                if (result.size() > 0) {
                                    adapter.addItemLast(result);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showMessage(XJSetFinishListActivity.this, "暂无更多数据");
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    ToastUtil.showMessage(XJSetFinishListActivity.this, R.string.error_service_tip);
                    // Only a type-1 failure stops the refresh indicator here. The error toast
                    // shows for both types.
                    if (mType == 1) {
                        lv_datas.stopRefresh();
                    }
                    Log.e("coder", "onFailure" + arg1 + arg0.toString());
                }

                @Override
                public void onFinish() {
                    // onFinish runs after either success or failure, so the dialog is closed on
                    // both paths.
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onRefresh() {
        // Hides the empty label during the refresh; the success handler shows it again if the list
        // is still empty.
        tv_empty.setVisibility(View.GONE);
        getDetailData(polling_id,1);
        Log.i("CK","下拉刷新");
    }

    @Override
    public void onLoadMore() {
        getDetailData(polling_id,2);
        Log.i("CK","点击加载更多");
    }
}
