/*
 * Leave-request form where the user picks one of four leave types, a start time, an end time and a
 * description, and can start prefilled from a LeaveModel passed as the "data" extra. Times are
 * held twice: as epoch milliseconds, where 0 means unset, and as Calendars used for the
 * start-before-end check. The first bottom button validates without an approver and opens
 * AllUserActivity to pick one, and its result fills sel_appr_id. The second validates with the
 * approver, checks the network and hands every field to AllUserActivity. When that second request
 * returns RESULT_OK, this activity also finishes with RESULT_OK.
 */
package com.cn7782.safe.android.activity.qj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.constrant.FromConstant;
import com.cn7782.safe.android.model.LeaveModel;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.BottomSubmitBtn;
import com.cn7782.safe.android.view.BottomSubmitBtn.OnSubmitOnClickListener;
import com.cn7782.safe.android.view.wheelview.DatePickWheelDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class QJAddActivity extends CoderActivity implements OnClickListener {
	/**
	 * Request codes that let onActivityResult tell the approver pick apart from the admin and HR
	 * copy step.
	 */
	private static final int USERCHOSE_APPRID_REQUESTCODE = 1;
	private static final int USERCHOSE_XZANDHR_REQUESTCODE = 2;
	String leave_type = "";
	EditText et_content;
	TextView tv_startdate;
	TextView tv_enddate;
	private BottomSubmitBtn bottom_subitbtn;
	/**
	 * Epoch milliseconds of the chosen start and end; 0 means not chosen, which validate and
	 * validateHasData both test for.
	 */
	long task_start_date;
	long task_end_date;
	private TextView day1;
	private TextView day2;
	private TextView day3;
	private TextView day4;

	DatePickWheelDialog datePickWheelDialog;
	/**
	 * Approver id returned in the "apprid" extra; validate(true) rejects this empty default.
	 */
	String sel_appr_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentLayout must run before findViewById, and the views must exist before
		// setListener and getIntentData, because setData writes into them.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.qjadd);
		findViewById();
		setListener();
		getIntentData();
	}

	private void findViewById() {
		et_content = (EditText) findViewById(R.id.et_content);
		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		bottom_subitbtn = (BottomSubmitBtn) findViewById(R.id.bottom_subitbtn);
		bottom_subitbtn.setTvSubmit1Text("选择审批人");
		bottom_subitbtn.setTvSubmit2Text("抄送给行政和人事");
		setTitle("请假申请");
		getBtnLeft().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		hideBtnRight();
		day1 = (TextView) findViewById(R.id.day1);
		day1.setOnClickListener(this);
		day2 = (TextView) findViewById(R.id.day2);
		day2.setOnClickListener(this);
		day3 = (TextView) findViewById(R.id.day3);
		day3.setOnClickListener(this);
		day4 = (TextView) findViewById(R.id.day4);
		day4.setOnClickListener(this);
		// Type 1 is the default selection, so after onCreate leave_type is "TYPE_SJ" rather than
		// empty.
		switchTextViewBackground(1);
	}

	private void setListener() {
		bottom_subitbtn
				.setOnSubmitOnClickListener(new OnSubmitOnClickListener() {
					@Override
					public void submit1Click() {// 选择审批人

						Intent intent = new Intent(QJAddActivity.this,
								AllUserActivity.class);
						// Passing false skips the approver check, since this button is how the
						// approver gets chosen.
						if (validate(false)) {
							intent.putExtra("from", FromConstant.SELPERSON.FROM_SELAPPR);
							intent.putExtra("signSel", true);
							startActivityForResult(intent,
									USERCHOSE_APPRID_REQUESTCODE);
						}
					}

					@Override
					public void submit2Click() {// 抄送给行政和人事
						if (validate(true)) {
							if (NetWorkUtil
									.isNetworkAvailable(QJAddActivity.this)) {
								Intent intentUser = new Intent(
										QJAddActivity.this,
										AllUserActivity.class);
								intentUser
										.putExtra("from", FromConstant.SELPERSON.FROM_SELXZ);
								// Every form field travels with the intent, so the next screen
								// receives the whole request; the approver id is already set
								// because validate(true) passed.
								intentUser.putExtra("leave_type", leave_type);
								intentUser.putExtra("leave_desc", et_content
										.getText().toString());
								intentUser.putExtra("task_start_date",
										task_start_date);
								intentUser.putExtra("task_end_date",
										task_end_date);
								intentUser.putExtra("sel_appr_id", sel_appr_id);
								startActivityForResult(intentUser,
										USERCHOSE_XZANDHR_REQUESTCODE);
							} else {
								ToastUtil.showMessage(QJAddActivity.this,
										R.string.not_connected_network);
							}
						}
					}
				});
		tv_startdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				QJAddActivity.this.showDateTimePickDialog(1);
			}
		});
		tv_enddate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				QJAddActivity.this.showDateTimePickDialog(2);
			}
		});
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("data")) {
			LeaveModel leaveModel = (LeaveModel) intent
					.getSerializableExtra("data");
			setData(leaveModel);

		}

	}

	private void setData(LeaveModel leaveModel) {
		// A type outside the four known codes leaves the default type-1 selection in place.
		if (leaveModel.getLeave_type().equals("TYPE_SJ")) {
			switchTextViewBackground(1);
			leave_type = "TYPE_SJ";
		} else if ("TYPE_BJ".equals(leaveModel.getLeave_type())) {
			switchTextViewBackground(2);
			leave_type = "TYPE_BJ";
		} else if ("TYPE_NJ".equals(leaveModel.getLeave_type())) {
			switchTextViewBackground(3);
			leave_type = "TYPE_NJ";
		} else if ("TYPE_OTHER".equals(leaveModel.getLeave_type())) {
			switchTextViewBackground(4);
			leave_type = "TYPE_OTHER";
		}
		if (!TextUtils.isEmpty(leaveModel.getLeave_begin_date())) {
			// Dates arrive as millisecond strings. Each branch also fills the matching Calendar
			// through the setter, so the ordering check in validate works for prefilled data too.
			// A stored "0" parses to 0 and still counts as unset.
			this.task_start_date = Long.parseLong(leaveModel
					.getLeave_begin_date());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(task_start_date);
			this.setTvBegainDateData(calendar);
		}
		if (!TextUtils.isEmpty(leaveModel.getLeave_end_date())) {
			task_end_date = Long.parseLong(leaveModel.getLeave_end_date());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(task_end_date);
			this.setTvEndDateData(calendar);
		}

		if (!TextUtils.isEmpty(leaveModel.getLeave_desc())) {
			et_content.setText(leaveModel.getLeave_desc());
		}
	}

	/**
	 * 时间日期选择对话框
	 */
	private void showDateTimePickDialog(final int type) {
		// Type 1 edits the start time; any other value edits the end time.
		String dialogTitle = "";
		if (type == 1) {
			dialogTitle = "请选择开始时间";
		} else {
			dialogTitle = "请选择结束时间";
		}
		// The dialog is kept in a field so the positive-button listener can read its calendar and
		// dismiss it; each call replaces the previous instance.
		datePickWheelDialog = new DatePickWheelDialog.Builder(QJAddActivity.this)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar c = datePickWheelDialog.getSetCalendar();
						if (type == 1) {
							task_start_date = c.getTimeInMillis();
							setTvBegainDateData(c);
						} else {
							task_end_date = c.getTimeInMillis();
							setTvEndDateData(c);
							LogUtil.d("coder", "task_end_date:"+task_end_date);
						}
						datePickWheelDialog.dismiss();
					}
				}).setTitle(dialogTitle).setNegativeButton("取消", null).create();
		datePickWheelDialog.show();
	}

	private void setTvBegainDateData(Calendar calendar) {
		tv_startdate.setText(getFormatTime(calendar));
		startCalendar = calendar;
	}

	private void setTvEndDateData(Calendar calendar) {
		tv_enddate.setText(getFormatTime(calendar));
		endCalendar = calendar;
	}

	/**
	 * These are set together with task_start_date and task_end_date wherever those are set, so
	 * once both longs are nonzero, both Calendars are non-null for the after() check in validate.
	 */
	Calendar startCalendar;
	Calendar endCalendar;

	/**
	 * @param c
	 * @return yyyy-MM-dd HH:mm
	 */
	private static String getFormatTime(Calendar c) {
		// Calendar.MONTH counts from 0, hence month + 1. The "00" pattern pads to two digits, so a
		// month index of 2 gives "03" and minute 5 gives "05"; the year is appended unpadded.
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return new StringBuilder().append(year).append("-")
				.append(decimal.format(month + 1)).append("-")
				.append(decimal.format(day)).append(" ")
				.append(decimal.format(hour)).append(":")
				.append(decimal.format(minute)).toString();
	}

	private boolean validateHasData() {
		// The form counts as touched if the description, start or end is filled; the leave type is
		// ignored because it always has a value after onCreate.
		return !TextUtils.isEmpty(et_content.getText().toString())
				|| task_start_date != 0 || task_end_date != 0;
	}

	private boolean validate(boolean isValidAppr) {
		// Checks run in a fixed order and only the first failure is shown as a toast, so the user
		// fixes one field at a time.
		boolean validate = false;
		if (TextUtils.isEmpty(leave_type)) {
			ToastUtil.showMessage(QJAddActivity.this, "请选择请假类型");
		} else if (task_start_date == 0) {
			ToastUtil.showMessage(QJAddActivity.this, "请选择开始时间!");
		} else if (task_end_date == 0) {
			ToastUtil.showMessage(QJAddActivity.this, "请选择结束时间!");
		} else if (TextUtils.isEmpty(et_content.getText().toString())) {
			ToastUtil.showMessage(QJAddActivity.this, "请输入请假描述");
		} else if (startCalendar.after(endCalendar)) {
			ToastUtil.showMessage(QJAddActivity.this, "开始时间不能晚于结束时间");
		} else if (isValidAppr && (TextUtils.isEmpty(sel_appr_id))) {
			ToastUtil.showMessage(QJAddActivity.this, "请选择审批人");
		} else {
			validate = true;
		}
		return validate;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK fall through to super without changing the form.
		if (resultCode == RESULT_OK) {
			if (requestCode == USERCHOSE_XZANDHR_REQUESTCODE) {
				// The copy step completes the request, so the form closes and reports success to
				// its caller.
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == USERCHOSE_APPRID_REQUESTCODE && data != null) {
				// The two extras are read independently; a result without "selName" sets the id
				// but leaves the button label unchanged.
				if (data.hasExtra("apprid")) {
					sel_appr_id = data.getStringExtra("apprid");
				}
				if (data.hasExtra("selName")) {
					String selName = data.getStringExtra("selName");
					bottom_subitbtn.setTvSubmit1Text("审批人:" + selName);
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Leaving with entered data goes through showBackDialog instead of closing directly.
		if (validateHasData()) {
			showBackDialog();
		} else {
			super.onBackPressed();
			finish();
		}

	}

	@Override
	public void onClick(View view) {
		// Maps the four tabs to types 1 to 4; clicks on any other view are ignored.
		switch (view.getId()) {
		case R.id.day1:
			switchTextViewBackground(1);
			break;
		case R.id.day2:
			switchTextViewBackground(2);
			break;
		case R.id.day3:
			switchTextViewBackground(3);
			break;
		case R.id.day4:
			switchTextViewBackground(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets leave_type and highlights the chosen tab in white on the pressed color while resetting
	 * the other three to normal; values outside 1 to 4 change nothing.
	 */
	private void switchTextViewBackground(int type) {
		switch (type) {
		case 1:
			leave_type = "TYPE_SJ";
			day1.setTextColor(getResources().getColor(R.color.white));
			day1.setBackgroundResource(R.color.btn_color_pressed);

			day2.setTextColor(getResources().getColor(R.color.tab_font_color));
			day2.setBackgroundResource(R.color.btn_color_normal);
			day3.setTextColor(getResources().getColor(R.color.tab_font_color));
			day3.setBackgroundResource(R.color.btn_color_normal);
			day4.setTextColor(getResources().getColor(R.color.tab_font_color));
			day4.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 2:
			leave_type = "TYPE_BJ";
			day2.setTextColor(getResources().getColor(R.color.white));
			day2.setBackgroundResource(R.color.btn_color_pressed);

			day1.setTextColor(getResources().getColor(R.color.tab_font_color));
			day1.setBackgroundResource(R.color.btn_color_normal);
			day3.setTextColor(getResources().getColor(R.color.tab_font_color));
			day3.setBackgroundResource(R.color.btn_color_normal);
			day4.setTextColor(getResources().getColor(R.color.tab_font_color));
			day4.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 3:
			leave_type = "TYPE_NJ";
			day3.setTextColor(getResources().getColor(R.color.white));
			day3.setBackgroundResource(R.color.btn_color_pressed);

			day2.setTextColor(getResources().getColor(R.color.tab_font_color));
			day2.setBackgroundResource(R.color.btn_color_normal);
			day1.setTextColor(getResources().getColor(R.color.tab_font_color));
			day1.setBackgroundResource(R.color.btn_color_normal);
			day4.setTextColor(getResources().getColor(R.color.tab_font_color));
			day4.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 4:
			leave_type = "TYPE_OTHER";
			day4.setTextColor(getResources().getColor(R.color.white));
			day4.setBackgroundResource(R.color.btn_color_pressed);

			day2.setTextColor(getResources().getColor(R.color.tab_font_color));
			day2.setBackgroundResource(R.color.btn_color_normal);
			day3.setTextColor(getResources().getColor(R.color.tab_font_color));
			day3.setBackgroundResource(R.color.btn_color_normal);
			day1.setTextColor(getResources().getColor(R.color.tab_font_color));
			day1.setBackgroundResource(R.color.btn_color_normal);

			break;
		default:
			break;
		}
	}
}
