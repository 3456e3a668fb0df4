package com.cn7782.safe.android.activity.todo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.xj.XJReportActiivty;
import com.cn7782.safe.android.activity.xj.XJTaskNofinishDataAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TodoApi;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XJTaskToDoActivity extends CoderActivity implements
		XPullRefreshListView.IXPullRefreshListViewListener, ApiCallBack {

	/**
	 * Pull-to-refresh and load-more both start disabled; load-more is turned on once a non-empty
	 * result arrives.
	 */
	private XPullRefreshListView lv_datas = null;

	private List<XJTaskModel> taskModels = new ArrayList<XJTaskModel>();

	private int selPosition;
	private Context context;
	Dialog dialog;

	/**
	 * Request code passed with startActivityForResult when the report screen is opened.
	 */
	private static final int REPORT_REQUESTCODE = 0x01;

	TextView tv_empty;
	private XJTaskNofinishDataAdapter mAdapter = null;

	/**
	 * Starts false and is set only by onRefresh and onLoadMore; nothing here sets it back to
	 * false.
	 */
	boolean isRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("coder", "====XJTaskToDoActivity====");
		setContentLayout(R.layout.todoxjtask);
		context = this;
		initViews();
		setListener();
		// onResume runs after this, so the dialog is later dismissed either by onGetResult or by
		// the offline branch there.
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (NetWorkUtil.isNetworkAvailable(context)) {
			// The list is rebuilt from scratch on every resume, so returning from the report
			// screen reloads the tasks.
			taskModels.clear();
			mAdapter = new XJTaskNofinishDataAdapter(context);
			lv_datas.setAdapter(mAdapter);
			getPollingData(1);
		} else {
			dialog.dismiss();
			ToastUtil.showMessage(context, R.string.not_connected_network);
		}

	}

	private void initViews() {

		this.setTitle("巡检");
		hideBtnRight();
		lv_datas = (XPullRefreshListView) findViewById(R.id.lv_datas);
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		lv_datas.setPullRefreshEnable(false);
		lv_datas.setPullLoadEnable(false);
		lv_datas.setXListViewListener(this);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		mAdapter = new XJTaskNofinishDataAdapter(context);
		lv_datas.setAdapter(mAdapter);

	}

	private void setListener() {

		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the list has a header row, so positions are shifted by one
				selPosition = position - 1;
				// Only the task id is passed to the report screen.
				Intent intent = new Intent(context, XJReportActiivty.class);
				intent.putExtra("task_id",
						taskModels.get(selPosition).getTask_id());
				startActivityForResult(intent, REPORT_REQUESTCODE);

			}

		});

	}

	private void getPollingData(int mType) {
		// mType is not sent: every caller requests the same full list for the stored user id, and
		// the answer comes back through onGetResult.
		TodoApi.query_todolistbytype_info(SharePreferenceUtil
				.getMyUser_Id(this),"xjtask", this);

	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {

		if (dialog != null) {
			dialog.dismiss();
		}
		lv_datas.stopRefresh();
		lv_datas.stopLoadMore();
		// errorCode 0 is treated as a failed call here; any other code goes on to the response
		// checks.
		if (errorCode == 0) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
			// onResume has emptied taskModels: the adapter keeps no row a tap could not find
			mAdapter.addItemTop(taskModels);
			mAdapter.notifyDataSetChanged();
			return;
		}
		LogUtil.d("response", apiName + "--xj--:" + response.toString());
		
		// checkCommonReturn is inherited and decides whether the response is usable; when it
		// returns false, nothing else changes.
		if (checkCommonReturn(response)) {

			// isRefresh is set by onRefresh and onLoadMore: the list is not paged, so both fetch it
			// whole and it is emptied before the new batch is added.
			if (isRefresh) {
				clearList();
			}
			List<XJTaskModel> result = parseJsonObject(response);

			// An empty result shows the empty-state text and leaves taskModels as it was.
			if (result.size() == 0) {
				tv_empty.setVisibility(View.VISIBLE);
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
			} else {
				if (result.size() > 0) {
					lv_datas.setPullLoadEnable(true);
					tv_empty.setVisibility(View.GONE);
				}

				// Rows go into taskModels and the adapter together, so a tapped position maps to
				// the same task.
				taskModels.addAll(result);
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private List<XJTaskModel> parseJsonObject(JSONObject arg1) {

		return JsonUtil.parseFinishXJTasksJsonObject(arg1);
	}

	private void clearList() {
		taskModels.clear();
	}

	@Override
	public void onRefresh() {
		Log.i("CK", "下拉刷新");
		tv_empty.setVisibility(View.GONE);
		isRefresh = true;
		getPollingData(1);
	}

	@Override
	public void onLoadMore() {
		isRefresh = true;
		getPollingData(2);
		Log.i("CK", "点击加载更多");
	}

}
