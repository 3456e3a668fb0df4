/*
 * Signs a user in with a phone number and password and, on success, stores the session and profile
 * locally and opens the main tab screen. The login button and the title bar's right button both
 * lead to login(), which validates the fields and checks the network before calling the login API
 * behind a progress dialog. The API callback passes the response to parseJsonObject, which reads
 * the token and the user record and hands them to saveLoginInfo. That method persists everything,
 * registers the device for push, fetches the alarm time and then replaces this screen with the
 * home tabs.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.common.GetTimeCommon;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.CommonApi;
import com.cn7782.safe.android.api.LoginResiterApi;
import com.cn7782.safe.android.util.JPushUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.SysUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

/**
 * 登陆
 *
 */
public class LoginActivity extends CoderActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {
	private TextView btn_login;
	private EditText et_phone;
	private EditText et_pwd;
	/**
	 * Kept for GetTimeCommon, which takes a Context.
	 */
	private Context context = this;
	private Dialog dialog;
	private TextView btn_regrist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.login);
		findViewById();
		setListener();
	}

	private void findViewById() {
		btn_login = (TextView) findViewById(R.id.btn_login);
		// The progress dialog is built once here and reused by every login attempt.
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.logining);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		setTitle("登录");
		setBtnRightText("登录");

		btn_regrist = (TextView) findViewById(R.id.btn_regrist);
		hideBtnLeft();
		// The right title button shares onClick with btn_login, which is why onClick also matches
		// main_right_button.
		getBtnRight().setOnClickListener(this);
		// Prefills the phone field with the stored mobile number, so a returning user only needs
		// to type the password.
		String myuserMobile = SharePreferenceUtil.getMy_User_MOBILE(this);
		if(!TextUtils.isEmpty(myuserMobile)) {
			et_phone.setText(myuserMobile);
		}
	}

	private void setListener() {
		btn_login.setOnClickListener(this);
		btn_regrist.setOnClickListener(this);
	}

	private void login(String user_mobile, String user_pwd) {
		if (dialog != null) {
			dialog.show();
		}
		LoginResiterApi.login(ApiName.LoginRegister.LOGIN_INFO, user_mobile, user_pwd,
				new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {
						// The dialog is dismissed before the result is examined, so it closes on
						// every outcome.
						if (dialog != null) {
							dialog.dismiss();
						}
						// A nonzero errorCode together with a response goes to parsing; a zero
						// code or a null response shows the generic service error.
						if (errorCode != 0 && response != null) {
							parseJsonObject(response);
						} else {
							ToastUtil.showMessage(LoginActivity.this,
									R.string.error_service_tip);
						}

					}
				});
	}

	private void parseJsonObject(JSONObject json) {
		try {
			if (json != null && json.length() > 0) {
				String common_return = JsonUtil.getCommonReturn(json);
				Log.d("response", "onSuccess login");
				// Success requires the common return value to be the string "true"; any other
				// value is shown to the user as the message.
				if ("true".equals(common_return)) {
					// Push alias and tags are set to the device's unique id before the account
					// data is saved.
					JPushUtil.setAliasAndTags(this,SysUtil.getUniqueId(this));
					String token_id = json.optString("token_id");
					LogUtil.d("coder", "token_id received");
					// The token is kept in the application object so that later calls can read it
					// from there.
					BaseApplication.getInstance().saveTokenId(
							token_id);
					Log.d("response", "登录成功");
					// Profile fields come from the nested return-info object; optString and optInt
					// give an empty string or 0 for missing keys instead of throwing.
					JSONObject returnInfoObject = JsonUtil
							.getReturnInfoObject(json);
					String user_id = returnInfoObject.optString("id");
					String group_id = returnInfoObject.optString("group_id");
					String group_account = returnInfoObject
							.optString("group_account");
					int isAdmin = returnInfoObject.optInt("isAdmin");
					int account_status = returnInfoObject
							.optInt("account_status");
					String founderName = returnInfoObject
							.optString("founderName ");
					String user_name = returnInfoObject.optString("user_name");
					String user_mobile = returnInfoObject
							.optString("user_mobile");
					long user_birth = returnInfoObject.optLong("user_birth");
					String user_email = returnInfoObject
							.optString("user_email");
					String user_picture = returnInfoObject
							.optString("user_picture");
					String company_name = returnInfoObject
							.optString("company_name");
					int user_gender = returnInfoObject.optInt("user_gender");
					saveLoginInfo(user_id, user_email, user_name, user_gender,
							user_birth, user_picture, user_mobile, isAdmin,
							group_id, group_account, founderName,
							account_status, company_name);

				} else {
					ToastUtil.showMessage(LoginActivity.this, common_return);
				}
			}
		} catch (Exception e) {
			ToastUtil.showMessage(LoginActivity.this,
					R.string.error_service_tip);
		}

	}

	private void getAlermTime() {
		GetTimeCommon.getAlermTime(context);

	}

	private void saveLoginInfo(String user_id, String user_email,
			String user_name, int user_gender, long user_birth,
			String user_picture, String user_mobile, int isAdmin,
			String group_id, String group_account, String founderName,
			int account_status, String company_name) {
		// The password stored is the one typed into the field, not a value from the response.
		SharePreferenceUtil.saveSharePrefernceStr(this,
				"password", et_pwd.getText().toString());
		// The profile must be saved before the next call, which reads the user id back through
		// getMyUser_Id.
		SharePreferenceUtil.saveLoginInfoToPreferenceInfo(this, user_id,
				user_email, user_name, user_gender, user_birth, user_picture,
				user_mobile, isAdmin, group_id, group_account, founderName,account_status,company_name);
		// Reports the user id, device id and app version name to the server; the reply is only
		// logged, so a failure here does not stop the login.
		CommonApi.sendPushInfoToServer(ApiName.Common.SET_ANDROID_IDENTIFIER_INFO, SharePreferenceUtil.getMyUser_Id(this), SysUtil.getUniqueId(this),SysUtil.getVerName(this), new ApiCallBack() {
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				if (response != null) {
					LogUtil.e("response", "  sendPushInfoToServer arg1:"+response.toString());
				}
			}
		});
		JPushInterface.setAliasAndTags(this, SysUtil.getUniqueId(this), null);
		getAlermTime();
		// Last step: the home tabs start and this activity finishes, so Back does not return to
		// the login form.
		gotoHomeActivity();
	}

	private void gotoHomeActivity() {
		Intent intent = new Intent(this, TabActiviy1.class);
		startActivity(intent);
		finish();
	}

	private boolean validate() {
		// The phone is checked before the password, so only the first empty field is reported.
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			ToastUtil.showMessage(this, "手机号码不能为空");
			return false;
		} else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
			ToastUtil.showMessage(this, "密码不能为空");
			return false;
		}
		return true;
	}
	
	

	@Override
	public void onClick(View v) {
		// The title-bar right button and the login button start the same login path.
		switch (v.getId()) {
		case R.id.main_right_button:
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_regrist:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		LogUtil.d("coder", "---onEditorAction---" + actionId);
		// GO and DONE both start a login; returning true consumes every editor action, including
		// those not handled here.
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
			LogUtil.d("coder", "---IME_ACTION_GO---");
			login();
			break;
		case EditorInfo.IME_ACTION_DONE:
			login();
		default:
			break;
		}
		return true;
	}

	private void login() {
		// Nothing is sent when validation fails; with no network a not-connected toast is shown
		// instead of calling the API.
		if (validate()) {
			if (NetWorkUtil.isNetworkAvailable(this)) {
				login(et_phone.getText().toString(), et_pwd.getText().toString());
			} else {
				ToastUtil.showMessage(LoginActivity.this,
						R.string.not_connected_network);
			}
		}

	}
}
