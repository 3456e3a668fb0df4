/*
 * Shows a grid of work functions inside the home tab screen, and opens the matching activity when
 * a cell is tapped, after recording the tap. Each grid item's tag is one of the REQUESTCODE
 * constants, and the click switch maps that tag back to a launch method, which also uses it as the
 * request code. When the screen resumes, it fetches pending counts for approvals, inspections and
 * tasks from the server, at most once per eight seconds, using a shared-preference timestamp. Each
 * response updates its field, the stored value through the inherited setter, the tab-bar badge
 * total and the badge on the matching grid item. Coming back from approval or inspection with a
 * changed-data flag fetches only that count again.
 */
package com.cn7782.safe.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.bx.BXMainActivity;
import com.cn7782.safe.android.activity.customer.CustomerMainActivity;
import com.cn7782.safe.android.activity.discuss.DiscussListActivity;
import com.cn7782.safe.android.activity.event.EventFXActivity;
import com.cn7782.safe.android.activity.event.EventGGAddActivity;
import com.cn7782.safe.android.activity.event.EventKQAddActivity;
import com.cn7782.safe.android.activity.event.EventQDAddActivity;
import com.cn7782.safe.android.activity.event.EventSBAddActivity;
import com.cn7782.safe.android.activity.qj.QJMainActivity;
import com.cn7782.safe.android.activity.qppr.ApprMainActivity;
import com.cn7782.safe.android.activity.task.MyTaskListActivity;
import com.cn7782.safe.android.activity.xj.XJMainActivity;
import com.cn7782.safe.android.adapter.FunGridAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.CommonApi;
import com.cn7782.safe.android.constrant.EventTypeConstants;
import com.cn7782.safe.android.dao.impl.FunClickEventDaoImpl;
import com.cn7782.safe.android.model.FunItemModel;
import com.cn7782.safe.android.model.FunctionClickModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.UmengEventReportUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The REQUESTCODE values serve up to three roles at once: grid item tag, startActivityForResult
 * request code, and for KQ, NOTICE, QD and FX also the eventtype extra. Renumbering one changes
 * all of its roles together.
 */
public class TabActiviy3 extends HomeTabActivity implements View.OnClickListener{

    /**考勤考核*/
    public static final int REQUESTCODE_KQ= 2;

    /**报告日志*/
    public static final int REQUESTCODE_REPORT= 3;

    /**公告*/
    public static final int REQUESTCODE_NOTICE= 4;

    /**巡检事件*/
    public static final int REQUESTCODE_XJ= 5;
    /**审批事件*/
    public static final int REQUESTCODE_APPR = 6;
    /**签到*/
    public static final int REQUESTCODE_QD = 7;

    /**
     * Tag and request code for the FX grid item; it is also sent as the eventtype extra to
     * EventFXActivity.
     */
    public static final int REQUESTCODE_FX = 8;

    /**请假申请*/
    public static final int REQUESTCODE_QJ = 9;

    /**报销*/
    public static final int REQUESTCODE_BX = 10;

    /**任务*/
    public static final int REQUESTCODE_TASK = 11;

    /**客户管理*/
    public static final int REQUESTCODE_CUSTOMER = 12;

    /**使用反馈*/
    public static final int REQUESTCODE_DISCUSS = 13;


    GridView gridview ;

    /**
     * Backing list shared with the adapter. The grid position indexes straight into it, so the
     * order of insertion in loadData is the order on screen. Badge updates change its items in
     * place and then call notifyDataSetChanged.
     */
    List<FunItemModel> funItemModels = new ArrayList<FunItemModel>();

    /**
     * Created in loadData once the list is complete; the three count callbacks call
     * notifyDataSetChanged on it to redraw the badges.
     */
    FunGridAdapter adapter ;

    /**
     * Minimum gap of 8,000 ms between count refreshes started from onResume.
     */
    private static final long GETNUM_INTERVAL = 8*1000 ;

    /**
     * Latest known counts. Every callback adds all three together for the tab-bar badge, so each
     * field must hold a current value, not only the one being fetched. For example, appr 2, xj 3
     * and task 0 give the badge text "5".
     */
    private int xj_num = 0;
    private int appr_num = 0;
    private int task_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e("coder", "------tabactiviy3 onresume-------");
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void onResume() {
        LogUtil.e("coder", "------tabactiviy3 onresume-------");
        super.onResume();
        // Compares elapsed time with the last saved fetch time. For example, a save at t followed
        // by a resume at t+5000 skips the fetch (5000 is not above 8000), while a resume at t+9000
        // fetches.
        if(System.currentTimeMillis()-SharePreferenceUtil.getSharePrefernceLong(TabActiviy3.this, "last_getnum_time")>GETNUM_INTERVAL){
            // The three requests are independent. Each callback recomputes the total from all
            // three fields, so the last one to finish shows the sum of every count known at that
            // point.
            getTodoApprsInfo();
            getTodoXJInfo();
            getTodoTaskInfo();
        }
    }

    @Override
    protected View getMainScreenContentView() {
        LogUtil.d("coder","---TabActiviy3-getMainScreenContentView----");
        View view = LayoutInflater.from(this).inflate(R.layout.tablayout3,
                null);
        // The grid must be bound before setListener and loadData use it, or both would dereference
        // a null gridview.
        findViewById(view);
        setListener();
        loadData();
        return view;
    }

    private void findViewById(View view) {
        gridview = (GridView) view.findViewById(R.id.gridview);

    }

    private void setListener() {

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes funItemModels directly, which is the same list the adapter
                // draws, so the tag belongs to the cell that was tapped.
                int tag = funItemModels.get(position).getTag();
                // The analytics report and the local click record run before the switch, so every
                // tap is logged, including one that ends in the permission toast.
                UmengEventReportUtil.reportEvent(TabActiviy3.this, funItemModels.get(position).getFunString());
                FunctionClickModel functionClickModel = new FunctionClickModel();
                functionClickModel.setFunName(funItemModels.get(position).getFunString());
                // The click is stored with the current wall-clock time in milliseconds through the
                // DAO.
                functionClickModel.setUseTime(System.currentTimeMillis());
                new FunClickEventDaoImpl(TabActiviy3.this).insert(functionClickModel);
                switch (tag){
                    case REQUESTCODE_KQ:
                        gotoEventKQAddActivity(REQUESTCODE_KQ,REQUESTCODE_KQ);
                        break;
                    case REQUESTCODE_REPORT:
                        // The report launcher receives a fixed event type of 1 rather than its
                        // request code, unlike the other event launchers.
                        gotoEventSBAddActivity(1,REQUESTCODE_REPORT);
                        break;
                    case REQUESTCODE_NOTICE:
                        gotoEventGGAddActivity(REQUESTCODE_NOTICE,REQUESTCODE_NOTICE);
                        break;
                    case REQUESTCODE_QD:
                        gotoEventQDAddActivity(REQUESTCODE_QD,REQUESTCODE_QD);
                        break;
                    case REQUESTCODE_XJ:
                        // Inspection passes EventTypeConstants.EVENT_XJ_TYPE as its event type,
                        // but keeps REQUESTCODE_XJ so that onActivityResult can recognise the
                        // return.
                        gotoEventXJAddActivity(EventTypeConstants.EVENT_XJ_TYPE,REQUESTCODE_XJ);
                        break;
                    case REQUESTCODE_APPR:
                        gotoEventApprMainActivity(REQUESTCODE_APPR);
                        break;
                    case REQUESTCODE_FX:
                        gotoEventFXAddActivity(REQUESTCODE_FX,REQUESTCODE_FX);
                        break;
                    case REQUESTCODE_QJ:
                        gotoEventQJMainActivity(REQUESTCODE_QJ);
                        break;
                    case REQUESTCODE_BX:
                        gotoEventBXMainActivity(REQUESTCODE_BX);
                        break;
                    case REQUESTCODE_TASK:
                        gotoTaskMainActvity(REQUESTCODE_TASK);
                        break;
                    case REQUESTCODE_CUSTOMER:
                        gotoCustomerMainActvity(REQUESTCODE_CUSTOMER);
                        break;
                    case REQUESTCODE_DISCUSS:
                        gotoDiscussMainActvity(REQUESTCODE_DISCUSS);
                        break;
                    // Reached only for a tag without a case. Every tag that loadData adds has a
                    // case, so a new grid item also needs a new case here.
                    default:
                        ToastUtil.showMessage(TabActiviy3.this, "请开通权限!");
                        break;
                }
            }
        });
    }

    private void loadData(){
        // Items appear in the grid in the order they are added here.
        funItemModels.add(new FunItemModel(REQUESTCODE_KQ,getString(R.string.kq_str),R.drawable.kaoqing));
        funItemModels.add(new FunItemModel(REQUESTCODE_REPORT,getString(R.string.report_str),R.drawable.shangbao));
        funItemModels.add(new FunItemModel(REQUESTCODE_QD,"签到",R.drawable.home_qiandao));
        funItemModels.add(new FunItemModel(REQUESTCODE_CUSTOMER,"客户",R.drawable.customer));
        FunItemModel taskFunItemModel = new FunItemModel(REQUESTCODE_TASK,"任务",R.drawable.task);
        // The task badge starts from the count returned by getTask_num before any network result
        // arrives.
        taskFunItemModel.setNotifyNum(getTask_num());
        funItemModels.add(taskFunItemModel);
        FunItemModel xjFunItemModel = new FunItemModel(REQUESTCODE_XJ,getString(R.string.xj_str),R.drawable.qunjian);
        xjFunItemModel.setNotifyNum(getXj_num());
        funItemModels.add(xjFunItemModel);
        // The notice cell is added only for admins, which shifts the position of every later cell
        // by one. That is why dispatch goes by tag and not by position.
        if (SharePreferenceUtil.getIsAdmin(this)) {
            funItemModels.add(new FunItemModel(REQUESTCODE_NOTICE, getString(R.string.notice_str), R.drawable.gogao));
        }
        funItemModels.add(new FunItemModel(REQUESTCODE_FX,getString(R.string.fx_str),R.drawable.fengxiang));
        funItemModels.add(new FunItemModel(REQUESTCODE_QJ,"请假",R.drawable.icon_qj));
        funItemModels.add(new FunItemModel(REQUESTCODE_BX,"报销",R.drawable.icon_bx));

        FunItemModel apprFunItemModel = new FunItemModel(REQUESTCODE_APPR,getString(R.string.appr_str),R.drawable.shenpi);
        apprFunItemModel.setNotifyNum(getAppr_num());
        funItemModels.add(apprFunItemModel);
        // The feedback cell appears only when the integer admin value equals 2.
        if (SharePreferenceUtil.getIsAdminInt(this) == 2) {
            funItemModels.add(new FunItemModel(REQUESTCODE_DISCUSS, "使用反馈", R.drawable.icon_discuss));
        }
        // Copies the stored counts into the fields so the first callback's sum includes the counts
        // not yet fetched. For example, with a stored xj of 3, an approval result of 2 and a task
        // count of 0, the badge shows "5" rather than "2".
        if(getXj_num()!=0){
            xj_num = getXj_num();
            setXjNumToList(getXj_num());
        }
        if(getAppr_num()!=0){
            appr_num = getAppr_num();
            setApprNumToList(getAppr_num());
        }
        if(getTask_num()!=0){
            task_num = getTask_num();
            setTaskNumToList(getTask_num());
        }
        // The adapter is created only after every item is in the list.
        adapter = new FunGridAdapter(this,funItemModels);
        gridview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /***打开签到活动*/
    private void gotoEventQDAddActivity(int event_type,int reqeustCode){
        Intent it = new Intent(this, EventQDAddActivity.class);
        it.putExtra("eventtype", event_type);
        startActivityForResult(it,reqeustCode);
    }

    /***打开上报活动*/
    private void gotoEventSBAddActivity(int event_type,int reqeustCode){
        Intent it = new Intent(this, EventSBAddActivity.class);
        it.putExtra("eventtype", event_type);
        startActivityForResult(it,reqeustCode);
    }

    /**
     * Opens EventFXActivity with the given eventtype extra, and expects a result under the given
     * request code.
     */
    private void gotoEventFXAddActivity(int event_type,int reqeustCode){
        Intent it = new Intent(this, EventFXActivity.class);
        it.putExtra("eventtype",event_type);
        startActivityForResult(it,reqeustCode);
    }

    /***打开公告活动*/
    private void gotoEventGGAddActivity(int event_type,int reqeustCode){
        Intent it = new Intent(this, EventGGAddActivity.class);
        it.putExtra("eventtype", event_type);
        startActivityForResult(it,reqeustCode);
    }

    /***打开考勤活动*/
    private void gotoEventKQAddActivity(int event_type,int reqeustCode){
        Intent it = new Intent(this, EventKQAddActivity.class);
        it.putExtra("eventtype", event_type);
        startActivityForResult(it,reqeustCode);
    }
    /**打开巡检活动*/
    private void gotoEventXJAddActivity(int event_type,int reqeustCode){
        Intent it = new Intent(this, XJMainActivity.class);
        it.putExtra("eventtype", event_type);
        startActivityForResult(it, reqeustCode);
    }
    /**
     * Like the BX, approval, task, customer and feedback launchers, this starts its activity with
     * no eventtype extra.
     */
    private void gotoEventQJMainActivity(int reqeustCode){
        Intent it = new Intent(this, QJMainActivity.class);
        startActivityForResult(it, reqeustCode);
    }
    /**报销*/
    private void gotoEventBXMainActivity(int reqeustCode){
        Intent it = new Intent(this, BXMainActivity.class);
        startActivityForResult(it, reqeustCode);
    }

    /***打开审批活动*/
    private void gotoEventApprMainActivity(int reqeustCode){
        Intent it = new Intent(this, ApprMainActivity.class);
        startActivityForResult(it, reqeustCode);
    }

    private void gotoTaskMainActvity(int reqeustCode){
        Intent it = new Intent(this, MyTaskListActivity.class);
        startActivityForResult(it, reqeustCode);
    }

    private void gotoCustomerMainActvity(int reqeustCode){
        Intent it = new Intent(this, CustomerMainActivity.class);
        startActivityForResult(it, reqeustCode);
    }


    private void gotoDiscussMainActvity(int reqeustCode){
        Intent it = new Intent(this, DiscussListActivity.class);
        startActivityForResult(it, reqeustCode);
    }

    /**
     * Scans the list in order and sets the badge on the first item tagged REQUESTCODE_APPR; it
     * does nothing if none exists. It does not redraw the grid, so callers follow it with
     * notifyDataSetChanged.
     */
    private void setApprNumToList(int appr_num){
        for(FunItemModel funItemModel : funItemModels){
            if(funItemModel.getTag()==REQUESTCODE_APPR) {
                funItemModel.setNotifyNum(appr_num);
                break;
            }
        }
    }

    /**
     * Same scan as setApprNumToList, but for the inspection item.
     */
    private void setXjNumToList(int xj_num){
        for(FunItemModel funItemModel : funItemModels){
            if(funItemModel.getTag()==REQUESTCODE_XJ) {
                funItemModel.setNotifyNum(xj_num);
                break;
            }
        }
    }

    /**
     * Same scan as setApprNumToList, but for the task item.
     */
    private void setTaskNumToList(int task_num){
        for (FunItemModel funItemModel : funItemModels) {
            if (funItemModel.getTag() == REQUESTCODE_TASK) {
                funItemModel.setNotifyNum(task_num);
                break;
            }
        }
    }

    /**获取待办审批任务数*/
    private void getTodoApprsInfo(){
        CommonApi.getTodoApprsInfo(ApiName.Common.GETTODOAPPRS_INFO, SharePreferenceUtil.getMyUser_Id(TabActiviy3.this),
                new ApiCallBack() {

                    @Override
                    public void onGetResult(JSONObject jsoResult, String apiname, int retcode) {
                        // Here the timestamp is saved before the retcode check, so any response,
                        // even a failed one, restarts the 8-second window. The inspection and task
                        // callbacks save it only when retcode is 1.
                        SharePreferenceUtil.saveSharePrefernceLong(TabActiviy3.this,"last_getnum_time",System.currentTimeMillis());
                        if (retcode == 1) {
                            try {
                                if (checkCommonReturn(jsoResult)) {
                                    JSONObject infoObject = JsonUtil.getReturnInfoObject(jsoResult);
                                    // optInt returns 0 when the key is absent, so a reply without
                                    // appr_num clears the approval badge.
                                    appr_num = infoObject.optInt("appr_num");
                                    setAppr_num(appr_num);
                                    // The tab-bar badge is always the sum of all three fields,
                                    // passed as a string.
                                    setTabBarTvNotifyNum(String.valueOf(appr_num+xj_num+task_num));
                                    setApprNumToList(appr_num);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                // Any exception while parsing is logged and dropped. Fields
                                // assigned before the failure keep their new values.
                                Log.e("coder", "e" + e+e.toString());
                            }
                        }

                    }
                });
    }

    /**获取待办巡检*/
    private void getTodoXJInfo(){
        CommonApi.getTodoXJInfo(ApiName.Common.GETTODOXJ_INFO, SharePreferenceUtil.getMyUser_Id(TabActiviy3.this),
                new ApiCallBack() {

                    @Override
                    public void onGetResult(JSONObject jsoResult, String apiname, int retcode) {
                        if (retcode == 1) {
                            // Saved only on retcode 1, so a failed inspection fetch lets the next
                            // resume try again at once.
                            SharePreferenceUtil.saveSharePrefernceLong(TabActiviy3.this,"last_getnum_time",System.currentTimeMillis());
                            try {
                                if (checkCommonReturn(jsoResult)) {
                                    JSONObject infoObject = JsonUtil.getReturnInfoObject(jsoResult);
                                    // optInt returns 0 when xj_num is missing from the reply.
                                    xj_num = infoObject.optInt("xj_num");
                                    setXj_num(xj_num);
                                    setTabBarTvNotifyNum(String.valueOf(appr_num+xj_num+task_num));
                                    setXjNumToList(xj_num);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Log.e("coder", "e" + e+e.toString());
                            }
                        }

                    }
                });
    }

    private void getTodoTaskInfo(){
        // Uses the same CommonApi call as the inspection fetch, but with the task-count api name;
        // the result is read from the task_num key.
        CommonApi.getTodoXJInfo(ApiName.Common.QUERY_TASKNUM_INFO, SharePreferenceUtil.getMyUser_Id(TabActiviy3.this),
                new ApiCallBack() {

                    @Override
                    public void onGetResult(JSONObject jsoResult, String apiname, int retcode) {
                        if (retcode == 1) {
                            SharePreferenceUtil.saveSharePrefernceLong(TabActiviy3.this,"last_getnum_time",System.currentTimeMillis());
                            try {
                                if (checkCommonReturn(jsoResult)) {
                                    JSONObject infoObject = JsonUtil.getReturnInfoObject(jsoResult);
                                    task_num = infoObject.optInt("task_num");
                                    setTask_num(task_num);
                                    // The total recomputed here already includes the task count
                                    // just assigned.
                                    setTabBarTvNotifyNum(String.valueOf(appr_num+xj_num+task_num));
                                    setTaskNumToList(task_num);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Log.e("coder", "e" + e+e.toString());
                            }
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are examined here; other results go to the superclass, and OK
        // results are not forwarded to it.
        if(resultCode== Activity.RESULT_OK) {
            if(requestCode== REQUESTCODE_APPR){
                // Fetches only the approval count when the child reports a data change, regardless
                // of the 8-second window. A missing extra counts as no change.
                if(data.hasExtra("hasdatachange")&&data.getBooleanExtra("hasdatachange",false)){
                    LogUtil.d("coder","有数据变化的");
                    getTodoApprsInfo();
                }
            }else if(requestCode== REQUESTCODE_XJ){
                if(data.hasExtra("hasdatachange")&&data.getBooleanExtra("hasdatachange",false)){
                    LogUtil.d("coder","有数据变化的");
                    // Same check for inspection. An OK result for any other request code does
                    // nothing.
                    getTodoXJInfo();
                }
            }


        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
