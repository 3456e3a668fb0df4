/*
 * Collects a new customer's company details, an area, a visible-to user and up to two optional
 * contacts, then submits them all in one CustomerApi call and closes with RESULT_OK when the reply
 * passes checkCommonReturn. onCreate builds the view, and initViews wires the clickable views to
 * the single onClick switch. The pickers (area dialog, date dialog, sex toggles, user-selection
 * activity) write into string fields that the submit branch reads back. validData checks input
 * before the progress dialog is shown and the request starts, and onGetResult, the ApiCallBack
 * reply, dismisses that dialog. The chosen area is stored in shared preferences and restored on
 * the next visit.
 */
package com.cn7782.safe.android.activity.customer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.constrant.FromConstant;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.CustomerApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.wheelview.citychose.CityChoseDialog;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 新增客户
 * 
 */
public class CustomerAddActivity extends CoderActivity implements
		View.OnClickListener, ApiCallBack {
	/**
	 * Request code for the visible-user picker started from the tvVisable click; onActivityResult
	 * reads extras only when the result carries this code and RESULT_OK.
	 */
	private static final int SEL_VISIABLEUSER_REQUESTCODE = 1;
	/**
	 * Progress dialog shown while the submit request is pending and dismissed in onGetResult
	 * whether the reply succeeds or fails.
	 */
	private Dialog dialog;
	/**
	 * These three ids are sent with the request but are never reassigned in this activity, so
	 * every submit from here carries empty strings for them.
	 */
	private String cus_id = "";
	private String contact1_id = "";
	private String contact2_id = "";
	private EditText etCustomerName;
	private EditText etAddress;
	private EditText etPhone;
	private EditText etFax;
	private EditText etEmail;
	private EditText etWebSite;
	private EditText etRemark;

	private EditText etContact1Name;
	private EditText etContact1Job;
	private EditText etContact1Tel;
	private EditText etContact1Phone;
	private EditText etContact1Email;
	private EditText etContact1Remark;
	private EditText etContact2Name;
	private EditText etContact2Job;
	private EditText etContact2Tel;
	private EditText etContact2Phone;
	private EditText etContact2Email;
	private EditText etContact2Remark;
	private LinearLayout lyContact1; // 联系人1
	private LinearLayout lyContact2;
	private LinearLayout lyBottom;
	TextView tvVisable;
	TextView tvArea;
	TextView tvSelect;
	ImageButton imgbtnCon2Expand;
	LinearLayout lyCon2Expand;
	LinearLayout lyCon1SetSex;
	LinearLayout lyCon2SetSex;
	TextView tvCon1Man;
	TextView tvCon1Woman;
	TextView tvCon2Man;
	TextView tvCon2Woman;
	TextView tvContact1Birth;
	TextView tvContact2Birth;
	CityChoseDialog choseDialog;
	/**
	 * Id of the user chosen in AllUserActivity, taken from the "apprid" result extra; validData
	 * rejects submission while it is empty.
	 */
	private String visiable_id = "";// 可见人
	/**
	 * Filled from shared preferences at start and by the area dialog; both province and city must
	 * be non-empty to submit.
	 */
	String provice = "";
	String city = "";
	/**
	 * Sex codes sent for each contact: "1" after tapping the man label, "0" after the woman label,
	 * empty if neither was tapped.
	 */
	String con1SexStr = "";
	String con2SexStr = "";
	/**
	 * Birthdays as epoch-millisecond strings from the date picker, empty until a date is chosen.
	 */
	String birth1Str = "";
	String birth2Str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.customeradd);
		initViews();
	}

	/**
	 * False at start, so the first tap on the contact 2 expander makes lyContact2 visible and
	 * switches the arrow to the up icon.
	 */
	boolean isExapndLyCon2;

	/**
	 * Binds the views and routes the title-bar buttons, submit rows, pickers and sex labels to
	 * onClick; the contact text fields get no listeners and are only read at submit time.
	 */
	private void initViews() {
		// Built once here and reused for every submit attempt.
		dialog = ProgressDialogUtil.getProgressDialog(this,"正在提交...");
		setTitle("新增客户");
		getBtnLeft().setOnClickListener(this);
		getBtnRight().setOnClickListener(this);
		etCustomerName = (EditText) findViewById(R.id.etCustomerName);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etFax = (EditText) findViewById(R.id.etFax);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etWebSite = (EditText) findViewById(R.id.etWebSite);
		tvArea = (TextView) findViewById(R.id.tvArea);
		etRemark = (EditText) findViewById(R.id.etRemark);
		tvVisable = (TextView) findViewById(R.id.tvVisable);
		etContact1Name = (EditText) findViewById(R.id.etContact1Name);
		etContact1Job = (EditText) findViewById(R.id.etContact1Job);
		tvContact1Birth = (TextView) findViewById(R.id.tvContact1Birth);
		etContact1Phone = (EditText) findViewById(R.id.etContact1Phone);
		etContact1Tel = (EditText) findViewById(R.id.etContact1Tel);
		etContact1Email = (EditText) findViewById(R.id.etContact1Email);
		etContact1Remark = (EditText) findViewById(R.id.etContact1Remark);

		etContact2Name = (EditText) findViewById(R.id.etContact2Name);
		etContact2Job = (EditText) findViewById(R.id.etContact2Job);
		tvContact2Birth = (TextView) findViewById(R.id.tvContact2Birth);
		etContact2Phone = (EditText) findViewById(R.id.etContact2Phone);
		etContact2Tel = (EditText) findViewById(R.id.etContact2Tel);
		etContact2Email = (EditText) findViewById(R.id.etContact2Email);
		etContact2Remark = (EditText) findViewById(R.id.etContact2Remark);

		lyContact1 = (LinearLayout) findViewById(R.id.lyContact1);
		lyContact2 = (LinearLayout) findViewById(R.id.lyContact2);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
		lyBottom.setOnClickListener(this);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		tvSelect.setOnClickListener(this);
		tvVisable.setOnClickListener(this);
		imgbtnCon2Expand = (ImageButton) findViewById(R.id.imgbtnCon2Expand);
		imgbtnCon2Expand.setOnClickListener(this);
		lyCon2Expand = (LinearLayout) findViewById(R.id.lyCon2Expand);
		lyCon2Expand.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		lyCon1SetSex = (LinearLayout) findViewById(R.id.lyCon1SetSex);
		lyCon2SetSex = (LinearLayout) findViewById(R.id.lyCon2SetSex);
		tvCon1Man = (TextView) findViewById(R.id.tvCon1Man);
		tvCon1Woman = (TextView) findViewById(R.id.tvCon1Woman);

		tvCon2Man = (TextView) findViewById(R.id.tvCon2Man);
		tvCon2Woman = (TextView) findViewById(R.id.tvCon2Woman);
		tvCon1Man.setOnClickListener(this);
		tvCon1Woman.setOnClickListener(this);
		tvCon2Man.setOnClickListener(this);
		tvCon2Woman.setOnClickListener(this);
		tvContact1Birth.setOnClickListener(this);
		tvContact2Birth.setOnClickListener(this);
		// Restores the area chosen last time so the user need not pick it again.
		provice = SharePreferenceUtil.getSharePrefernceStr(this,
				"cus_provice"); // 再次显示地址
		city = SharePreferenceUtil.getSharePrefernceStr(this, "cus_city"); // 再次显示地址
		tvArea.setText(provice + " " + city);
		
	}

	/**
	 * Checks required fields in order and stops at the first gap with a toast naming it: customer
	 * name, address, phone, visible user, then province and city, which share one message. Contact
	 * fields are optional, and text is not trimmed, so a name of only spaces passes.
	 */
	private boolean validData() {
		if (TextUtils.isEmpty(etCustomerName.getText().toString())) {
			ToastUtil.showMessage(this, "请输入客户名称");
			return false;
		}
		if (TextUtils.isEmpty(etAddress.getText().toString())) {
			ToastUtil.showMessage(this, "请输入客户地址");
			return false;
		}
		if (TextUtils.isEmpty(etPhone.getText().toString())) {
			ToastUtil.showMessage(this, "请输入客户电话");
			return false;
		}
		if (TextUtils.isEmpty(visiable_id)) {
			ToastUtil.showMessage(this, "请选择可见人");
			return false;
		}
		if (TextUtils.isEmpty(provice)) {
			ToastUtil.showMessage(this, "请选择客户区域");
			return false;
		}
		if (TextUtils.isEmpty(city)) {
			ToastUtil.showMessage(this, "请选择客户区域");
			return false;
		}
		return true;
	}
	/**
	 * 
	 * @param type 1 第一联系人 ，2 第二联系人
	 */
	private void showDatePickDialog(final int type) {
		// The picker opens on today's date.
		Calendar nowCalendar = Calendar.getInstance();
		// This local dialog hides the progress-dialog field inside the method, so onGetResult
		// never dismisses this one.
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {// 绑定监听器
					@Override
					public void onDateSet(DatePicker view, int year,
							int month, int dayOfMonth) {
						// A fresh Calendar keeps the current time of day, so the stored millis
						// carry the present hour and minute on the chosen date.
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month, dayOfMonth);
						// Any type other than 1 writes to contact 2.
						if(type==1){
							birth1Str = String.valueOf(calendar.getTimeInMillis());
							// DatePicker months are zero-based, so picking 5 March 1990 arrives as
							// month 2 and is shown as "1990-3-5", with no zero padding.
							tvContact1Birth.setText(year + "-" + (month + 1)
									+ "-" + dayOfMonth);
						}else{
							birth2Str = String.valueOf(calendar.getTimeInMillis());
							tvContact2Birth.setText(year + "-" + (month + 1)
									+ "-" + dayOfMonth);
						}
					}

				}, nowCalendar.get(Calendar.YEAR), // 传入年份
				nowCalendar.get(Calendar.MONTH), // 传入月份
				nowCalendar.get(Calendar.DAY_OF_MONTH)); // 传入天数
		dialog.setTitle("选择生日");
		dialog.show();
		
	}

	@Override
	public void onClick(View v) {
		// One switch handles every click registered in initViews, keyed by view id.
		switch (v.getId()) {
		case R.id.main_left_button:
			onBackPressed();
			break;
		// Tapping the bottom bar, the select label or the right title button all submit the form.
		case R.id.lyBottom:
		case R.id.tvSelect:
		case R.id.main_right_button://提交客户信息
			if (validData()) {
				// Shown before the request starts; only onGetResult dismisses it.
				dialog.show();
				// Arguments go in a fixed positional order: customer id, name, address, province,
				// city, phone, fax, email, website and remark, then for each contact its id, name,
				// sex code, birthday millis, job, tel, phone, email and remark, then the current
				// user's id and name from shared preferences, the visible user id, and this
				// activity as the callback.
				CustomerApi.addupdatecustomer_info(cus_id, etCustomerName
						.getText().toString(), etAddress.getText().toString(),
						provice, city, etPhone
								.getText().toString(), etFax.getText()
								.toString(), etEmail.getText().toString(),
						etWebSite.getText().toString(), etRemark.getText()
								.toString(), contact1_id,
						etContact1Name.getText().toString(), con1SexStr,
						birth1Str, etContact1Job.getText()
								.toString(), etContact1Tel.getText().toString(),
						etContact1Phone.getText().toString(), etContact1Email
								.getText().toString(), etContact1Remark
								.getText().toString(), contact2_id,
						etContact2Name.getText().toString(), con2SexStr,
						birth2Str, etContact2Job.getText()
								.toString(), etContact2Tel.getText().toString(),
						etContact2Phone.getText().toString(), etContact2Email
								.getText().toString(), etContact2Remark
								.getText().toString(),
						SharePreferenceUtil.getMyUser_Id(this),
						SharePreferenceUtil.getMy_User_NAME(this),
						visiable_id, this);
			}
			break;
		case R.id.tvVisable:// 可见人
			// The "from" extra tells AllUserActivity which screen asked; the choice comes back
			// through onActivityResult.
			Intent intent = new Intent(this, AllUserActivity.class);
			intent.putExtra("from", FromConstant.SELPERSON.FROM_CUSADD);
			startActivityForResult(intent, SEL_VISIABLEUSER_REQUESTCODE);
			break;
		case R.id.tvArea:
			// A new dialog is built on each tap; its confirm handler reads the chosen names from
			// choseDialog, updates the label and saves both to shared preferences so initViews can
			// restore them, while cancel just closes it.
			choseDialog = new CityChoseDialog.Builder(this).setPositiveButton(
					"确定", new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							provice = choseDialog.getProviceName();
							city = choseDialog.getCityName();
							tvArea.setText(provice + " " + city);
							choseDialog.dismiss();
							SharePreferenceUtil.saveSharePrefernceStr(CustomerAddActivity.this, "cus_provice",
									provice); // 再次显示地址
							SharePreferenceUtil.saveSharePrefernceStr(CustomerAddActivity.this, "cus_city",
									city); // 再次显示地址
						}
					}).setTitle("选择客户区域").setNegativeButton("取消", null).create();
			choseDialog.show();
			break;
		case R.id.tvCon1Man:// 选择男性
			// The two labels act as a toggle: the tapped one takes the on color and the other the
			// off color.
			tvCon1Woman.setTextColor(getResources().getColor(
					R.color.toggle_off_color));
			tvCon1Man.setTextColor(getResources()
					.getColor(R.color.toggle_on_color));
			con1SexStr = "1";
			break;
		case R.id.tvCon1Woman:
			tvCon1Man.setTextColor(getResources().getColor(
					R.color.toggle_off_color));
			tvCon1Woman.setTextColor(getResources().getColor(
					R.color.toggle_on_color));
			con1SexStr = "0";
			break;
		case R.id.tvContact1Birth:
			showDatePickDialog(1);
			break;
		case R.id.lyCon2Expand:
		case R.id.imgbtnCon2Expand:
			// Flips lyContact2 between VISIBLE and GONE with a matching arrow icon; hiding it does
			// not clear contact 2's fields, so their text is still sent at submit.
			if (!isExapndLyCon2) {
				lyContact2.setVisibility(View.VISIBLE);
				isExapndLyCon2 = true;
				imgbtnCon2Expand.setImageResource(R.drawable.icon_arrow_sig_up);
			} else {
				isExapndLyCon2 = false;
				lyContact2.setVisibility(View.GONE);
				imgbtnCon2Expand
						.setImageResource(R.drawable.icon_arrow_sig_down);
			}
			break;
		case R.id.tvCon2Man:
			con2SexStr = "1";
			tvCon2Woman.setTextColor(getResources().getColor(
					R.color.toggle_off_color));
			tvCon2Man.setTextColor(getResources()
					.getColor(R.color.toggle_on_color));
			break;
		case R.id.tvCon2Woman:
			con2SexStr = "0";
			tvCon2Man.setTextColor(getResources().getColor(
					R.color.toggle_off_color));
			tvCon2Woman.setTextColor(getResources().getColor(
					R.color.toggle_on_color));

			break;
		case R.id.tvContact2Birth:
			showDatePickDialog(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both extras are optional; visiable_id keeps its earlier value if "apprid" is absent.
		if (resultCode == RESULT_OK
				&& requestCode == SEL_VISIABLEUSER_REQUESTCODE) {
			if (data.hasExtra("apprid")) {
				visiable_id = data.getStringExtra("apprid");
			}
			if (data.hasExtra("selName")) {
				tvVisable.setText(data.getStringExtra("selName"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		LogUtil.d("response", apiName + ":" + response.toString());
		// Dismissed before parsing so it closes on success and failure alike.
		if (dialog != null) {
			dialog.dismiss();
		}
		try {
			// Any exception thrown while reading the reply lands in the catch below and shows a
			// submit-failed toast; a reply that parses but fails checkCommonReturn leaves the
			// screen open with no toast here.
			JsonUtil.getCommonReturn(response);
			if (checkCommonReturn(response)) {
				// Success ends the screen with RESULT_OK for whichever activity started it for a
				// result.
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			LogUtil.d("response", apiName + ":" + e.toString());
			ToastUtil.showMessage(this, "提交失败");
		}
	}
}
