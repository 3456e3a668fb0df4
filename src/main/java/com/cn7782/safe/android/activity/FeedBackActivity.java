/*
 * Collects free-text feedback and submits it with the stored user id through CommonApi, with the
 * activity itself acting as the callback. The right title button, the bottom layout and the select
 * text all trigger the same submit, which refuses empty input. The callback dismisses the progress
 * dialog and finishes with RESULT_OK only when the common return is "true".
 */
package com.cn7782.safe.android.activity;

import android.app.Activity;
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
import com.cn7782.safe.android.api.CommonApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

public class FeedBackActivity extends CoderActivity implements View.OnClickListener,
		ApiCallBack {
	LinearLayout lyBottom;
	TextView tvSelect;
	EditText etFeedback;

	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.feedback);
		initViews();
		setListener();
	}

	private void initViews() {
		setTitle("意见反馈");

		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		dialog = ProgressDialogUtil.getProgressDialog(this, "正在提交...");

	}

	private void setListener() {
		lyBottom.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		/**提交按钮点击事件
		 */
		getBtnRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				subitFeedback(etFeedback.getText().toString());
			}
		});
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {

		if (dialog != null) {
			dialog.dismiss();
		}
		// A nonzero errorCode with a response is read for its common return. Zero or a null
		// response shows the generic error. A readable reply other than "true" closes the dialog
		// silently and keeps the screen open.
		if (errorCode != 0 && response != null) {
			try {
				String common_return = JsonUtil.getCommonReturn(response);

				if ("true".equals(common_return)) {
					LogUtil.d("response", apiName + ":" + response);


					ToastUtil.showMessage(this, "非常感谢您的反馈!");

					setResult(Activity.RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				// A failure while reading the reply is logged with the api name and reported with
				// the generic error toast.
				LogUtil.d("response", apiName + ":" + e);
				ToastUtil.showMessage(this, R.string.error_service_tip);
			}

		} else {
			ToastUtil.showMessage(this, R.string.error_service_tip);
		}
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lyBottom:
		case R.id.tvSelect:
			subitFeedback(etFeedback.getText().toString());
			break;
		
		}
		
	}


	/**
	 * 意见回馈提交
	 */
	private void subitFeedback(String feedbackContent) {

		// Emptiness is checked on the field itself rather than on the parameter. Every caller
		// passes that field's text, so the two agree.
		if(TextUtils.isEmpty(etFeedback.getText().toString())){
			ToastUtil.showMessage(this, "请提交反馈内容!");
			return ; 
		}
		// The dialog created in initViews is shown here before the request and dismissed in
		// onGetResult.
		dialog.show();
		
		CommonApi.feedBack(feedbackContent, SharePreferenceUtil.getMyUser_Id(this), this);
	}

}
