/*
 * Lets the user change their password. The body layout is inflated into the base screen, and both
 * the title bar's right button and the in-page OK button run submitSetting. That method checks the
 * three fields locally, then checks network availability, then sends the old and new passwords
 * with the stored user id through PersonInfoApi while a progress dialog shows. The callback
 * dismisses the dialog. When the server's common return passes, it stores the returned token id
 * and finishes with RESULT_OK; otherwise it shows the server's message or a generic error.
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

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.PersonInfoApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends CKActivity implements View.OnClickListener{
	EditText et_oldpwd;
	EditText et_pwd;
	EditText et_pwd2;
	TextView btn_ok;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
	}

	private void findViewById() {
		// Inflated with no parent and added below to the base activity's body layout, rather than
		// set as the content view.
		View view = super.getLayoutInflater().inflate(R.layout.changepwd, null);
		setTitle("修改密码");
		setLeftBtn("");
		setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setRightBtn("");
		setRightBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSetting();
			}
		});
		
		et_oldpwd= (EditText) view.findViewById(R.id.et_oldpwd);
		et_pwd= (EditText) view.findViewById(R.id.et_pwd);
		et_pwd2= (EditText) view.findViewById(R.id.et_pwd2);
		btn_ok= (TextView) view.findViewById(R.id.btn_ok);
		
		
		LinearLayout body = getBodyLayout();
		body.addView(view);
		// Built once here so that changePwd can show it and its callback can dismiss the same
		// instance.
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.submiting);
	}

	private void setListener() {
		btn_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			submitSetting();
			break;
		}
	}
	
	public void submitSetting() {
		if(validate()){
			if (NetWorkUtil.isNetworkAvailable(ChangePwdActivity.this)) {
				changePwd(et_oldpwd.getText().toString(),et_pwd.getText().toString());
			}else {
				ToastUtil.showMessage(ChangePwdActivity.this, R.string.not_connected_network);
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which gets its own toast: old password
	 * empty, new password empty, confirmation empty, then new versus confirmation. For example,
	 * new "abc" with confirmation "abd" passes the three emptiness checks, fails the last one and
	 * returns false.
	 */
	private boolean validate() {
		boolean isOk= false;
		
		if(TextUtils.isEmpty(et_oldpwd.getText().toString())){
			ToastUtil.showMessage(ChangePwdActivity.this,"旧密码不能为空");
		}
		else if(TextUtils.isEmpty(et_pwd.getText().toString())){
			ToastUtil.showMessage(ChangePwdActivity.this,"新密码不能为空");
		}
		else if(TextUtils.isEmpty(et_pwd2.getText().toString())){
			ToastUtil.showMessage(ChangePwdActivity.this,"确认密码不能为空");
		}
		else if(!TextUtils.equals(et_pwd.getText().toString(), et_pwd2.getText().toString())){
			ToastUtil.showMessage(ChangePwdActivity.this,"两次输入密码不匹配");
		}
		else{
			isOk=true;
		}
		return isOk;
	}
	private void changePwd(String user_old_pwd, String user_new_pwd){
		if(dialog!=null){
			dialog.show();
		}
		// The stored user id is read at call time, so the request always uses the current
		// preference value.
		PersonInfoApi.changePwd(ApiName.PersonInfo.LOGIN_PWD_MODIFY_INFO,user_old_pwd,user_new_pwd,
				SharePreferenceUtil.getMyUser_Id(ChangePwdActivity.this),new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName, int errorCode) {
						if(dialog!=null){
							dialog.dismiss();
						}
						
						// A nonzero errorCode together with a non-null response is passed on for
						// parsing. A zero errorCode or a null response gets the generic service
						// error toast.
						if (errorCode != 0 && response != null) {
							parseJsonObject(response);
						} else {
							ToastUtil.showMessage(ChangePwdActivity.this, R.string.error_service_tip);
						}
					}
				});
	}
	
	private void parseJsonObject(JSONObject response){
		try {
			
			String common_return = JsonUtil.getCommonReturn(response);
			
			// On success the token_id in the reply replaces the application's stored token before
			// the activity returns RESULT_OK and closes.
			if(checkCommonReturn(response)){
				LogUtil.e("response", "response:"+response.toString());
				String token_id = response.optString("token_id");
				BaseApplication.getInstance().saveTokenId(token_id);
				
				ToastUtil.showMessage(ChangePwdActivity.this,"修改密码成功!");
				setResult(Activity.RESULT_OK);
				finish();
			}else {
				// On failure the server's common return text is shown directly as the toast. Any
				// exception in this method is caught and dropped, leaving the screen open.
				ToastUtil.showMessage(ChangePwdActivity.this,common_return);
			}
		} catch (Exception e) {			
		}
	}
}
