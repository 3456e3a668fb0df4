/*
 * Lets a user add group members by typing names and phone numbers or by picking them from the
 * device contacts. Contact picks accumulate in two comma-separated buffers, sbContact and sbPhone.
 * addMembers prefers these buffers over the typed text, pairs each name with its number as
 * "name:phone" and sends the list with the group account to the member API. A success result sets
 * RESULT_OK and closes the screen. When the screen is opened with the isRegirst extra, both Back
 * and the title's left button go on to KQSetActivity instead of returning.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.json.JSONObject;

/**
 * 添加成员
 * 
 * 
 */
public class MemberAddActivity extends CKActivity implements View.OnClickListener {

	/**
	 * Passed to the contacts picker; onActivityResult does not check it.
	 */
	private static final int REQUEST_CONTACT = 1;

	private EditText et_phonenum;
	private EditText et_name;
	private EditText et_smsdesc;
	private Button btn_ok;

	/**
	 * Each buffer has a comma after every entry and is never cleared, so several picks append to
	 * each other.
	 */
	private StringBuffer sbPhone = new StringBuffer();
	private StringBuffer sbContact = new StringBuffer();

	private Dialog dialog;
	private Button btn_selcontact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
	}

	private void findViewById() {
		final View view = super.getLayoutInflater().inflate(R.layout.memberadd,
				null);

		setLeftBtn("");
		setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With isRegirst true, leaving this screen goes forward through gotoHomeActivity
				// rather than back.
				boolean status = getIntent().getBooleanExtra("isRegirst", false);
				if(status) {
					gotoHomeActivity();
				}else {
					onBackPressed();
				}
			}
		});

		setRightBtn("");
		setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addMembers();
			}
		});

		et_phonenum = (EditText) view.findViewById(R.id.et_phonenum);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_smsdesc = (EditText) view.findViewById(R.id.et_smsdesc);
		btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_selcontact = (Button) view.findViewById(R.id.btn_selcontact);

		LinearLayout layout = getBodyLayout();
		layout.addView(view);
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.submiting);
	}

	private void setListener() {
		btn_ok.setOnClickListener(this);
		btn_selcontact.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying data is handled as a contact pick, whatever the request or result
		// code; a result without data is skipped.
		if (data != null) {
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// The picked contact's display name and id are read from the first row returned for
			// the picked URI.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			String contactId = cursor
					.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// Phone numbers are kept in a separate data table, which is queried here by contact
			// id.
			Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);

			// Runs once per number, so a contact with two numbers adds its name twice and both
			// buffers stay the same length. For example, contact A with numbers 138 and 139 gives
			// sbContact "A,A," and sbPhone "138,139,", while the fields show "A,A" and "138,139"
			// because the text is set before each comma is appended.
			while (phone.moveToNext()) {
				LogUtil.d("coder", "username:" + username);
				sbContact.append(username);
				et_name.setText(sbContact.toString());
				sbContact.append(",");
				String usernumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				LogUtil.d("coder", "usernumber:" + usernumber);
				sbPhone.append(usernumber.trim());
				// Spaces are removed only from the displayed text; the buffer keeps any spaces
				// inside the number.
				et_phonenum.setText(sbPhone.toString().replaceAll(" ", ""));
				sbPhone.append(",");
			}
			phone.close();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			addMembers();
			break;
		case R.id.btn_selcontact:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			MemberAddActivity.this
					.startActivityForResult(intent, REQUEST_CONTACT);
			break;
		}
	}

	public void addMembers() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			StringBuffer new_user_phone = new StringBuffer();
			// Once a contact has been picked, the buffers win and later edits to the two fields
			// are ignored.
			String phoneText = sbPhone.length() > 0 ? sbPhone.toString()
					: et_phonenum.getText().toString().trim();
			// split drops trailing empty strings, so "138,139," gives two entries.
			String[] arrays = phoneText.split(",");
			Log.i("长度1", arrays.length + "");
			Log.i("长度1内容", sbPhone.toString());
			String contactText = sbContact.length() > 0 ? sbContact.toString()
					: et_name.getText().toString().trim();
			String[] abContacts = contactText.split(",");
			Log.i("长度2", abContacts.length + "");
			Log.i("长度2内容", sbContact.toString());
			// Names pair with numbers by position, and a missing name leaves the part before the
			// colon empty; for example, names "A" and numbers "138,139" give "A:138,:139".
			for (int i = 0; i < arrays.length; i++) {
				new_user_phone.append(i < abContacts.length ? abContacts[i] : "").append(":")
						.append(arrays[i]);
				if (i != arrays.length - 1) {
					new_user_phone.append(",");
				}
			}
			addMemberInfos(SharePreferenceUtil.getGroup_Account(this),
					new_user_phone.toString(),
					SharePreferenceUtil.getMy_User_NAME(context));
		} else {
			ToastUtil.showMessage(this, R.string.not_connected_network);
		}

	}

	private void addMemberInfos(String group_account, String new_user_phone,
			String user_name) {
		if (dialog != null) {
			dialog.show();
		}
		MemberApi.addMemberInfos(ApiName.Member.ADD_MEMBER_INFO, group_account,
				new_user_phone, user_name, new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// A nonzero errorCode together with a response is parsed; anything else
						// shows the generic service error.
						if (errorCode != 0 && response != null) {
							parseJsonObject(response);
						} else {
							ToastUtil.showMessage(MemberAddActivity.this,
									R.string.error_service_tip);
						}

					}

				});
	}

	private void parseJsonObject(JSONObject json) {
		// Exceptions thrown while parsing are dropped without a message, and the screen stays
		// open.
		try {
			if (json != null && json.length() > 0) {
				String common_return = JsonUtil.getCommonReturn(json);
				Log.d("coder", "onSuccess" + json.toString());
				// checkCommonReturn decides success; on failure the server's common return text is
				// shown.
				if (checkCommonReturn(json)) {
					ToastUtil.showMessage(this, "添加成员成功!");
					// RESULT_OK tells a caller that started this screen for a result that members
					// were added.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showMessage(MemberAddActivity.this, common_return);
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same isRegirst rule as the title's left button; returning true stops
		// the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean status = getIntent().getBooleanExtra("isRegirst", false);
			if(status) {
				gotoHomeActivity();
			}else {
				onBackPressed();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void gotoHomeActivity() {
		Intent intent = new Intent(this, KQSetActivity.class);
		intent.putExtra("isAddUsers", true);
		startActivity(intent);
		// This screen finishes after starting KQSetActivity, so it is not left on the back stack.
		finish();
	}
}
