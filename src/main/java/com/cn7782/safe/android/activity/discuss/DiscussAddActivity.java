/*
 * Lets the user type a problem description and send it to the server through
 * DiscussApi.ADD_DISCUSS_INFO, along with the user id kept in SharePreferenceUtil. The bottom bar,
 * the select label and the right title button all call subitFeedback, which refuses empty text and
 * otherwise shows the progress dialog before sending the request. The reply comes back in
 * onGetResult, which dismisses the dialog first. On success it sets RESULT_OK and closes with the
 * roll-down animation, and DiscussListActivity reads that result to reload its list.
 */
package com.cn7782.safe.android.activity.discuss;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.DiscussApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

public class DiscussAddActivity extends CoderActivity implements
		View.OnClickListener, ApiCallBack {
	LinearLayout lyBottom;
	TextView tvSelect;
	EditText etFeedback;
	/**
	 * Built once in initViews and reused for every submit: subitFeedback shows it and each path
	 * through onGetResult dismisses it.
	 */
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.feedback);
		initViews();
		setListener();
	}

	private void initViews() {
		setTitle("提交问题");
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		dialog = ProgressDialogUtil
				.getProgressDialog(DiscussAddActivity.this, "正在提交...");
		etFeedback.setHint("请输入问题描述");
		tvSelect.setText("提交问题");
	}

	private void setListener() {
		lyBottom.setOnClickListener(DiscussAddActivity.this);
		tvSelect.setOnClickListener(DiscussAddActivity.this);
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.getBtnRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right title button submits the current text the same way as the bottom bar
				// and the select label in onClick.
				subitFeedback(etFeedback.getText().toString());
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		// No enter animation and roll_down on exit, which pairs with the roll_up that
		// DiscussListActivity plays when it opens this screen.
		overridePendingTransition(0, R.anim.roll_down);
	}

	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// An errorCode of 0 or a null response both count as a failed call and get the generic
		// service error toast, so the dialog has to be dismissed on this branch too.
		if (errorCode == 0 || response == null) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showMessage(this, R.string.error_service_tip);
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		try {
			// The server message is read before the success check so it can be shown as the toast
			// when the check fails.
			String common_return = JsonUtil.getCommonReturn(response);
			if (checkCommonReturn(response)) {
				LogUtil.d("response", apiName + ":" + response);
				ToastUtil.showMessage(DiscussAddActivity.this, "提交成功!");
				// RESULT_OK is what makes DiscussListActivity.onActivityResult clear its list and
				// reload from the first page.
				this.setResult(RESULT_OK);
				this.finish();
				overridePendingTransition(0, R.anim.roll_down);
			} else {
				ToastUtil.showMessage(DiscussAddActivity.this, common_return);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyBottom:
		case R.id.tvSelect:
			subitFeedback(etFeedback.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈
	 * 
	 * @param feedbackContent
	 */
	private void subitFeedback(String feedbackContent) {
		// Checks the field directly, not the parameter, but every caller passes the field's
		// current text, so both are the same; a whitespace-only text is not empty and gets sent.
		if (TextUtils.isEmpty(etFeedback.getText().toString())) {
			ToastUtil.showMessage(DiscussAddActivity.this, "请输入问题描述!");
		} else {
			dialog.show();
			DiscussApi.ADD_DISCUSS_INFO(feedbackContent, SharePreferenceUtil
					.getMyUser_Id(DiscussAddActivity.this), this);
		}
	}
}
