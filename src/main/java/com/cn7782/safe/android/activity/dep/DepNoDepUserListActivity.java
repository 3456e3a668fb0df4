/*
 * Lets the user pick colleagues who have no department, then either adds them to an existing
 * department or creates a new department with them. onCreate builds the views, wires the
 * listeners, reads the intent extras and then asks DepApi for the members. The activity gets the
 * replies in onGetResult. Tapping a grid cell flips that user's status flag. The bottom bar sends
 * the flagged ids in one of two requests, chosen by from. A successful add returns RESULT_OK and
 * closes the activity.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.model.UserBean;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DepNoDepUserListActivity extends CoderActivity implements
		ApiCallBack, OnClickListener {
	/**
	 * Values for the from extra: 2 adds members to department dep_id, and 1 creates a department
	 * named dep_name.
	 */
	public final static int FROM_ADDDEP_NODEPID = 1;
	public final static int FROM_ADDDEP_DEPID = 2;
	GridView gvDatas;
	List<UserBean> userBeans = new ArrayList<UserBean>();
	DepNoDeUserListAdapter adapter;
	LinearLayout lyBottom;
	Dialog dialog;
	/**
	 * Stays 0 when the extra is absent; any value other than FROM_ADDDEP_DEPID, 0 included, takes
	 * the new-department path in onClick.
	 */
	int from;
	String dep_name = "";
	String dep_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.depnouserlist);
		// initViews must come first, because it finds lyBottom and gvDatas and creates the dialog
		// that queryData shows.
		initViews();
		setListener();
		getIntentData();
		queryData();
	}

	private void initViews() {
		hideBtnRight();
		setTitle("添加同事");
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		gvDatas = (GridView) findViewById(R.id.gvDatas);
		adapter = new DepNoDeUserListAdapter(this, userBeans);
		gvDatas.setAdapter(adapter);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
	}

	private void setListener() {
		lyBottom.setOnClickListener(this);
		getBtnLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gvDatas.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is kept on the UserBean itself, so getSelUserIds reads it back
				// from userBeans.
				UserBean bean = userBeans.get(position);
				bean.setStatus(!bean.isStatus());
				adapter.notifyDataSetChanged();
			}
		});
	}

	// get传过来的值
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("from")) {
			from = intent.getIntExtra("from", FROM_ADDDEP_NODEPID);
		}
		if (intent.hasExtra("dep_name")) {
			dep_name = intent.getStringExtra("dep_name");
		}
		if (intent.hasExtra("dep_id")) {
			dep_id = intent.getStringExtra("dep_id");
		}
	}

	private void queryData() {
		dialog.show();
		// Sends the saved group id and user id; the reply comes back to onGetResult under
		// QUERYNODEPMEMLIST_INFO.
		DepApi.queryNoDepMemlistInfo(SharePreferenceUtil.getGroup_Id(this),
				SharePreferenceUtil.getMyUser_Id(this), this);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// An errorCode of 0 or a null response counts as a failed call.
		if (errorCode == 0 || response == null) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		} else {
			LogUtil.d("coder", apiName + ":" + response.toString());
			LogUtil.d("response", apiName + ":" + response.toString());
			if (checkCommonReturn(response)) {
				try {
					if (apiName.equals(ApiName.Dep.QUERYNODEPMEMLIST_INFO)) {
						List<UserBean> beans = JsonUtil.parseUserBean(JsonUtil
								.getReturnInfoArray(response));
						// Appends without clearing; the query runs only once, from onCreate.
						userBeans.addAll(beans);
						adapter.notifyDataSetChanged();
					} else if (apiName.equals(ApiName.Dep.ADDDEP_INFO)) {
						// Sets two auto-refresh flags before returning, so other screens can
						// reload.
						SharePreferenceUtil.saveBoolFlagToAutoRefresh(this,
								"list_frag_addmem", true);
						SharePreferenceUtil.saveBoolFlagToAutoRefresh(this,
								"dep_frag_addmem", true);
						ToastUtil.showMessage(this, "新增成功");
						setResult(RESULT_OK);
						finish();
					} else if (apiName.equals(ApiName.Dep.SETMEMTODEP_INFO)) {
						SharePreferenceUtil.saveBoolFlagToAutoRefresh(this,
								"list_frag_addmem", true);
						SharePreferenceUtil.saveBoolFlagToAutoRefresh(this,
								"dep_frag_addmem", true);
						ToastUtil.showMessage(this, "新增成功");
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					LogUtil.d("coder", apiName + ":" + e.toString());
					ToastUtil.showMessage(this, R.string.error_service_tip);
				}
			} else {
				// When checkCommonReturn rejects the reply, the server's common return text
				// becomes the toast; a parse failure there is ignored.
				try {
					String common_return = JsonUtil.getCommonReturn(response);
					ToastUtil.showMessage(this, common_return);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Ids of flagged users, each followed by a comma: with 5 and 9 flagged the result is "5,9,".
	 * With none flagged it is empty.
	 */
	private String getSelUserIds() {
		StringBuffer userIdSB = new StringBuffer();
		for (UserBean bean : userBeans) {
			if (bean.isStatus()) {
				userIdSB.append(bean.getId() + ",");
			}
		}
		return userIdSB.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyBottom:
			// Replaces the loading dialog, so onGetResult dismisses this submitting one.
			dialog = ProgressDialogUtil.getProgressDialog(this,
					R.string.submiting);
			// An empty string means no user is flagged, so no request is sent.
			if (TextUtils.isEmpty(getSelUserIds())) {
				ToastUtil.showMessage(this, "请选择同事");
			} else {
				dialog.show();
				if (from == FROM_ADDDEP_DEPID) {
					DepApi.setMemtodepInfo(dep_id, getSelUserIds(), this);
				} else {
					DepApi.adddepInfo(dep_name, getSelUserIds(),
							SharePreferenceUtil.getGroup_Id(this), this);
				}
			}
			break;
		}
	}
}
