/*
 * Shows the inspection tasks that the current user has dispatched within their group, paged by
 * task creation time. onCreate sets up the views and listeners, then requests the first page.
 * Refresh reloads with type 1, and load-more asks for type 2 using the creation time of the last
 * loaded task as the cursor. Tapping a task opens XJSetFinishListActivity with that task's id as
 * "polling_id". The right title button and the bottom bar both open XJTaskAddActivity for a
 * result, and a RESULT_OK return reloads the first page.
 */
package com.cn7782.safe.android.activity.xj;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我派发的巡检任务列表
 */
public class XJSetListActivity extends CoderActivity implements XPullRefreshListView.IXPullRefreshListViewListener,
        View.OnClickListener {

    /**
     * Passed to startActivityForResult. onActivityResult does not compare against it and reacts to
     * any RESULT_OK.
     */
    private static final int ADDTASK_REQUESTCODE = 1;
    private XPullRefreshListView lv_datas = null;
    private XJSetAdapter mAdapter = null;
    /**
     * Mirrors the rows in load order; its last element supplies the load-more cursor, and click
     * positions index into it.
     */
    private List<XJTaskModel> taskModels = new ArrayList<XJTaskModel>();
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.xjsetlist);
        findViewById();
        setListener();
        // Issued after findViewById and setListener, because the callback uses lv_datas, mAdapter
        // and the dialog they set up.
        getMyPollingTaskData(1);

    }

    private void findViewById() {
        lv_datas = (XPullRefreshListView) findViewById(R.id.lv_datas);
        dialog =ProgressDialogUtil.getProgressDialog(this, R.string.loading);
        lv_datas.setPullRefreshEnable(true);
        lv_datas.setPullLoadEnable(true);
        lv_datas.setXListViewListener(this);
        mAdapter = new XJSetAdapter(this);
        lv_datas.setAdapter(mAdapter);

        setTitle("我派发的巡检");
        setBtnRightText("添加");
    }

    private void setListener() {
        lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XJSetListActivity.this, XJSetFinishListActivity.class);
                // Shifting the position by one maps list position 1 to element 0. The task id is
                // sent under the "polling_id" key that XJSetFinishListActivity reads.
                intent.putExtra("polling_id", taskModels.get(position-1).getTask_id());
                startActivity(intent);
            }
        });
        getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getBtnRight().setOnClickListener(this);
        // The bottom bar and the right title button share onClick, so either one starts the add
        // screen.
        findViewById(R.id.ly_bottom).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        getMyPollingTaskData(1);
    }

    @Override
    public void onLoadMore() {
        getMyPollingTaskData(2);
    }

    /**
     * 获取我派发的巡检任务列表
     *
     * @param mType 1为首次加载 2为加载更多
     */
    private void getMyPollingTaskData(final int mType) {
        // Unlike the finished-list screen, the dialog is shown for every request here, including
        // refreshes and load-more.
        if (dialog!=null){
            dialog.show();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Group and user ids are read from shared preferences on each call, so the query
            // always uses the values currently stored.
            jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(this));
            jsonObject.put("user_id", SharePreferenceUtil.getMyUser_Id(this));
            // Type 1 sends an empty base_line_time. Type 2 sends the creation time of the last
            // loaded task; for example, after 30 rows it is the 30th row's time. An empty list
            // falls back to "".
            if (mType == 1) {
                jsonObject.put("base_line_time", "");
            } else {
                if (taskModels.size() > 0) {
                    jsonObject.put("base_line_time", taskModels.get(taskModels.size() - 1).getTask_create_time());
                } else {
                    jsonObject.put("base_line_time", "");
                }
            }
            jsonObject.put("older_or_new", 0);
            // The same page_num of 30 and older_or_new of 0 are sent on every request.
            jsonObject.put("page_num", 30);
            AsyncHttpClientUtil.request(RequestConstant.GET_MY_CREATE_POLLING_TASK_INFO, jsonObject, new JsonHttpResponseHandler() {
                public void onSuccess(int arg0, JSONObject arg1) {
                    super.onSuccess(arg0, arg1);
                    LogUtil.d("response", "arg1" + arg1.toString());

                    // Nothing is changed unless checkCommonReturn accepts the reply.
                    if (checkCommonReturn(arg1)) {
                        List<XJTaskModel> result = parseJsonObject(arg1);
                        // Cleared on a first load or refresh, then appended. The load-more
                        // cursor above and the click handler both read this list.
                        if (mType == 1) {
                            taskModels.clear();
                        }
                        taskModels.addAll(result);
                        if (mType == 1) {
                            mAdapter.addItemTop(result);
                            mAdapter.notifyDataSetChanged();
                            lv_datas.stopRefresh();
                        } else if (mType == 2) {
                            // Stopped before the size check, so the indicator ends even when the
                            // next page is empty.
                            lv_datas.stopLoadMore();
                            if (result.size() > 0) {
                                mAdapter.addItemLast(result);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showMessage(XJSetListActivity.this, "暂无更多数据");
                            }
                        }
                    }
                }

                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    // Any type other than 1 stops the load-more indicator on failure, and the
                    // toast shows in both cases.
                    if (mType == 1) {
                        lv_datas.stopRefresh();
                    } else {
                        lv_datas.stopLoadMore();
                    }
                    ToastUtil.showMessage(XJSetListActivity.this, "加载失败");
                }

                @Override
                public void onFinish() {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Delegates to JsonUtil. The local taskModels hides the field of the same name, so this method
     * never modifies the field.
     */
    private List<XJTaskModel> parseJsonObject(JSONObject arg1) {
        List<XJTaskModel> taskModels = JsonUtil.parseUFinishXJTasksJsonObject(arg1);
        return taskModels;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_right_button:
            case R.id.ly_bottom:
                Intent intent = new Intent(this, XJTaskAddActivity.class);
                startActivityForResult(intent, ADDTASK_REQUESTCODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reloads from the first page, whatever the requestCode.
        if (resultCode==RESULT_OK){
            getMyPollingTaskData(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
