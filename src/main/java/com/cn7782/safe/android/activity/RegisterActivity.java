/*
 * Collects company and account details for an enterprise sign-up, checks them locally, sends them
 * to the registration API, and on success stores the returned token and profile before opening the
 * contact picker. Both the title bar's right button and the in-form register button run validate()
 * and then register(). register() shows a progress dialog, and the API callback dismisses it
 * before handing the response to parseJsonObject(). A successful parse calls saveLoginInfo(),
 * which saves the typed password and the profile, reports the device identifier to the server, and
 * finishes this screen.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.CommonApi;
import com.cn7782.safe.android.api.LoginResiterApi;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JPushUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.SysUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.ValidataUtils;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

/**
 * 企业注册
 */
public class RegisterActivity extends CKActivity implements OnClickListener {

	private EditText et_companyName;
	private EditText et_username;
	private EditText et_pwd;
	/**
	 * Confirmation field; it is only compared with et_pwd in validate() and is never sent to the
	 * server.
	 */
	private EditText et_pwd2;
	private EditText et_phone;
	private ActionBar actionBar;
	private EditText et_user_mail;

	/**
	 * Register button inside the inflated form; setListener() routes its clicks to onClick().
	 */
	TextView btn_register;

	/**
	 * Must be checked for validate() to pass; it is the last check in the chain.
	 */
	CheckBox chk_useragree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before setListener(), which dereferences btn_register.
		findViewById();
		setListener();
	}

	private void findViewById() {
		View content_view = getLayoutInflater().inflate(R.layout.register, null);
		setTitle("企业注册");
		setLeftBtn("");
		setLeftBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.onBackPressed();
			}
		});

		// The right title button behaves like the form button: the same validation and the same
		// argument order passed to register().
		setRightBtn("");
		setRightBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!validate())
					return;

				register(et_companyName.getText().toString(),
						et_username.getText().toString(), et_pwd.getText().toString(),
						et_phone.getText().toString(),et_user_mail.getText().toString());
			}
		});

		btn_register = (TextView) content_view.findViewById(R.id.btn_register);

		et_companyName = (EditText) content_view.findViewById(R.id.et_company_name);
		et_user_mail = (EditText) content_view.findViewById(R.id.et_user_mail);
		et_username = (EditText) content_view.findViewById(R.id.et_user_name);
		et_phone = (EditText) content_view.findViewById(R.id.et_phone);
		et_pwd = (EditText) content_view.findViewById(R.id.et_pwd);
		et_pwd2 = (EditText) content_view.findViewById(R.id.et_pwd2);

		// The form only becomes visible once it is added to the body layout supplied by the base
		// activity; the lookups above run on the still-detached view.
		LinearLayout layout = getBodyLayout();
		layout.addView(content_view);

		chk_useragree = (CheckBox) content_view.findViewById(R.id.chk_useragree);
		TextView tv_useragree = (TextView) content_view.findViewById(R.id.tv_useragree);
		tv_useragree.setTextColor(Color.parseColor("#269ca8"));
		// Underlined label; tapping it opens the agreement screen but does not change the
		// checkbox.
		tv_useragree.setText(Html.fromHtml("<u>用户协议</u>"));
		tv_useragree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RegisterActivity.this, UserAgreeActivity.class);
				startActivity(it);
			}
		});
	}

	private void setListener() {
		btn_register.setOnClickListener(this);
	}

	/**
	 * Created in register() and dismissed in its API callback; it is reassigned on each attempt.
	 */
	private Dialog dialog;

	/**
	 * Spaces are stripped from the phone only here, so "138 0000 0000" is sent as "13800000000"
	 * while validate() saw the spaced form. The fixed string "7782" and the device IMEI from
	 * BaseApplication are sent along with the form values.
	 */
	private void register(String company_name, String user_name, String user_pwd,
			String user_mobile ,String user_email) {
		dialog = ProgressDialogUtil.getProgressDialog(this, "正在注册中，请稍等");
		// A null dialog is tolerated; the request is still sent.
		if (dialog != null)
			dialog.show();

		LoginResiterApi.register(ApiName.LoginRegister.REG_INFO,
				company_name, user_name, user_pwd, user_mobile.replace(" ", ""),
				"7782", BaseApplication.getInstance().getIMEI(),user_email,
				new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {

						// Dismissed before any branch, so the spinner is also closed on the error
						// path.
						if (dialog != null)
							dialog.dismiss();
						
						// An error code of 0 or a null body gets the generic service-error toast
						// and is not parsed.
						if (errorCode == 0 || response == null) {
							ToastUtil.showMessage(RegisterActivity.this,
									R.string.error_service_tip);
							return;
						}

						parseJsonObject(response);
					}
				});
	}

	/**
	 * Null or empty JSON is ignored without any message. A common return of "true" counts as
	 * success; any other value is shown to the user as the toast text itself. Any exception during
	 * parsing shows the service-error toast, and saveLoginInfo() is then skipped.
	 */
	private void parseJsonObject(JSONObject json) {
		try {
			if (json == null || json.length() <= 0)
				return;

			String common_return = JsonUtil.getCommonReturn(json);
			Log.d("coder", "onSuccess");
			if ("true".equals(common_return)) {

				// Registers the push alias with the device's unique id before the token is stored.
				JPushUtil.setAliasAndTags(RegisterActivity.this, SysUtil
						.getUniqueId(RegisterActivity.this));

				String token_id = json.optString("token_id");
				BaseApplication.getInstance().saveTokenId(token_id);
				Log.i("token_id", "saved");

				Log.d("coder", "登录成功");
				// optString returns "" and optLong/optInt return 0 for a missing key, so absent
				// profile fields come through as empty or zero rather than failing.
				JSONObject infoJson = JsonUtil.getReturnInfoObject(json);

				String user_id = infoJson.optString("id");
				String group_id = infoJson.optString("group_id");
				String group_account = infoJson.optString("group_account");
				// A missing or non-numeric isAdmin makes Integer.parseInt throw, which is caught
				// below and ends the success path with the error toast.
				int isAdmin = Integer.parseInt(infoJson.optString("isAdmin"));
				String founderName = infoJson.optString("founderName ");
				
				
				String user_name = infoJson.optString("user_name");
				String user_mobile = infoJson.optString("user_mobile");
				long user_birth = infoJson.optLong("user_birth");
				String user_email = infoJson.optString("user_email");
				String user_picture = infoJson.optString("user_picture");
				String company_name = infoJson.optString("company_name");
				
				Log.i("获取到公司名", company_name);
				int user_gender = infoJson.optInt("user_gender");
				
				// account_status is always passed as 0 from this path.
				saveLoginInfo(user_id, group_id,group_account,isAdmin,0,founderName,
						user_name, user_birth, user_mobile,
						user_email, user_picture, user_gender,company_name);
			} else {
				ToastUtil.showMessage(this, common_return);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage(RegisterActivity.this,
					R.string.error_service_tip);
		}
	}

	/**
	 * The password saved here is taken from et_pwd, not from the server response;
	 * TabActiviy1.openConnection later reads it under the key "password" to log in to XMPP.
	 */
	private void saveLoginInfo(String user_id, String group_id,String group_account,int isAdmin,int account_status,
			String founderName,
			String username, long birth, String mobile, String user_email,
			String user_picture, int user_gender,String company_name) {
		SharePreferenceUtil.saveSharePrefernceStr(this, "password", et_pwd.getText()
				.toString());

		CommonUtil.saveMyUserInfo(this, user_id, group_id, group_account,isAdmin,founderName,account_status,
				username, birth, mobile, user_email, user_picture, user_gender,company_name);

		// The user id is read back from SharePreferenceUtil rather than taken from the user_id
		// argument; the server's reply is only logged.
		CommonApi.sendPushInfoToServer(ApiName.Common.SET_ANDROID_IDENTIFIER_INFO,
				SharePreferenceUtil.getMyUser_Id(this), BaseApplication
						.getInstance().getIMEI(),
				SysUtil.getVerName(RegisterActivity.this),
				new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName, int errorCode) {
						LogUtil.d("response", "  sendPushInfoToServer arg1:"
								+ response);
					}
				});

		// Navigation does not wait for the push-info callback.
		gotoHomeActivityAddMember();
	}

	private void gotoHomeActivity() {
		Intent intent = new Intent(this, TabActiviy1.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens ContactListActivity with the boolean extra "isRegirst" set to true, then finishes this
	 * activity so Back does not return to the form.
	 */
	private void gotoHomeActivityAddMember() {
		Intent intent = new Intent(RegisterActivity.this,
				ContactListActivity.class);
		intent.putExtra("isRegirst", true);
		startActivity(intent);
		finish();
	}


	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast appears; for
	 * example, an empty company name hides every later problem. Password length is checked before
	 * the confirmation, and the phone format only after both passwords match. The e-mail field is
	 * never checked.
	 */
	private boolean validate() {
		boolean valid = true;

		if (TextUtils.isEmpty(et_companyName.getText().toString())) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "企业名称不能为空");
		} else if (TextUtils.isEmpty(et_username.getText().toString())) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "我的姓名不能为空");
		} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "手机号码不能为空");
		} else if (TextUtils.isEmpty(et_pwd.getText().toString())) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "密码不能为空");
		} else if (et_pwd.getText().length() < 6) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "密码长度至少为6");
		} else if (TextUtils.isEmpty(et_pwd2.getText().toString())) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "确认密码不能为空");
		} else if (!TextUtils.equals(et_pwd.getText().toString(), et_pwd2
				.getText().toString())) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "两次输入密码不匹配");
		} else if (!ValidataUtils.valiCallNumber(et_phone.getText().toString())) {
			ToastUtil.showMessage(this, "手机号码格式不正确");
			valid = false;
		} else if (!chk_useragree.isChecked()) {
			valid = false;
			ToastUtil.showMessage(RegisterActivity.this, "请勾选用户协议");
		}

		return valid;
	}

	/**
	 * Only btn_register is wired to this listener; any other id falls through to the default case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register: {
			if (!validate())
				return;

			register(et_companyName.getText().toString(), et_username.getText()
					.toString(), et_pwd.getText().toString(), 
					et_phone.getText().toString(),et_user_mail.getText().toString());
		}
			break;
		default:
			break;
		}
	}

}
