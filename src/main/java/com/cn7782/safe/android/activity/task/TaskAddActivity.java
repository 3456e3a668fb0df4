/*
 * Form for creating a task, or for distributing an existing one when a task_id extra is present.
 * It collects a name, a description, and start and end times. Each date picker checks the chosen
 * time against the moment it opened and against the other bound, then stores the Calendar, its
 * text and its milliseconds. Submitting validates the form and passes every value to
 * AllUserActivity to choose people. When that screen returns RESULT_OK, this activity finishes
 * with RESULT_OK too.
 */
package com.cn7782.safe.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.constrant.FromConstant;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.wheelview.DatePickWheelDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

public class TaskAddActivity extends CoderActivity implements View.OnClickListener {
	private EditText etTaskName;
	private EditText etTaskDesc;
	private TextView tvStartDate;
	private TextView tvEndDate;
	private LinearLayout lyBottom;
	private TextView tvSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.taskadd);
		initViews();
		setListener();
		// Runs after initViews so that its title replaces the default one.
		getIntentData();
	}

	private void initViews() {
		etTaskName = (EditText) findViewById(R.id.etTaskName);
		etTaskDesc = (EditText) findViewById(R.id.etTaskDesc);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		setTitle("新增任务");
	}

	private void setListener() {
		lyBottom.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		tvStartDate.setOnClickListener(this);
		tvEndDate.setOnClickListener(this);
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getBtnRight().setOnClickListener(this);
	}

	/**
	 * Stays null for a new task and is passed on unchanged as the task_id extra.
	 */
	String task_id;

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("task_id")) {
			task_id = intent.getStringExtra("task_id");
			setTitle("分发任务");
		}
	}

	private DatePickWheelDialog datePickWheelDialog;

	/**
	 * type 1 picks the start time; any other value picks the end time.
	 */
	private void showDateTimePickDialog(final int type) {
		String dialogTitle;
		if (type == 1) {
			dialogTitle = "请选择开始时间";
		} else {
			dialogTitle = "请选择结束时间";
		}
		// Captured when the dialog opens, so "now" in the checks below is the opening time, not
		// the confirming time.
		final Calendar nowCalendar = Calendar.getInstance();
		datePickWheelDialog = new DatePickWheelDialog.Builder(this)
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Calendar c = datePickWheelDialog.getSetCalendar();
						if (type == 1) {
							// Each rejection returns before dismiss, so the dialog stays open for
							// another choice.
							if (c.before(nowCalendar)) {
								ToastUtil.showMessage(TaskAddActivity.this,
										"开始时间不能早于当前时间");
								return;
							}
							// Before an end time is chosen, endCalendar is null and Calendar.after
							// returns false, so any start time that is not in the past is
							// accepted.
							if (c.after(endCalendar)) {
								ToastUtil.showMessage(TaskAddActivity.this,
										"开始时间不能晚于结束时间");
								return;
							}
							startCalendar = c;
							tvStartDate
									.setText(getFormatTime(startCalendar));
							// validate treats 0 as "not chosen", so a nonzero millisecond value
							// marks the start as set.
							task_start_date = c.getTimeInMillis();

						} else {
							if (c.before(nowCalendar)) {
								ToastUtil.showMessage(TaskAddActivity.this,
										"结束时间不能早于当前时间");
								return;
							}
							// startCalendar may still be null here; Calendar.before then returns
							// false and the check passes.
							if (c.before(startCalendar)) {
								ToastUtil.showMessage(TaskAddActivity.this,
										"结束时间不能早于开始时间");
								return;
							}
							endCalendar = c;
							tvEndDate.setText(getFormatTime(endCalendar));
							task_end_date = c.getTimeInMillis();
							LogUtil.d("coder", "task_end_date:" + task_end_date);
						}
						datePickWheelDialog.dismiss();
					}
				}).setTitle(dialogTitle).setNegativeButton("取消", null).create();

		datePickWheelDialog.show();
	}

	Calendar startCalendar, endCalendar;

	/**
	 * Formats as year-MM-dd HH:mm with two-digit fields. For example, month index 2, day 5, hour 9
	 * and minute 7 give "-03-05 09:07" after the year.
	 */
	public static String getFormatTime(Calendar c) {
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Calendar.MONTH counts from 0, hence the +1.
		return year + "-" + decimal.format(month + 1) + "-"
				+ decimal.format(day) + " " + decimal.format(hour) + ":"
				+ decimal.format(minute);
	}

	private static final int ADDNEWTASK_REQUESTCODE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful selection downstream closes this form and reports success to whoever
		// started it.
		if (resultCode == RESULT_OK && requestCode == ADDNEWTASK_REQUESTCODE) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The bottom bar, the title bar's right button and the select text all run the same
		// validate-and-continue path.
		case R.id.lyBottom:
		case R.id.main_right_button:
		case R.id.tvSelect:
			if (validate()) {
				Intent intent = new Intent(this, AllUserActivity.class);
				intent.putExtra("from", FromConstant.SELPERSON.FROM_TASK);
				intent.putExtra("task_id", task_id);
				intent.putExtra("task_start_date", task_start_date);
				intent.putExtra("task_end_date", task_end_date);
				intent.putExtra("task_name", etTaskName.getText().toString());
				intent.putExtra("task_desc", etTaskDesc.getText().toString());
				// The result is handled in onActivityResult under ADDNEWTASK_REQUESTCODE.
				startActivityForResult(intent, ADDNEWTASK_REQUESTCODE);
			}
			break;
		case R.id.tvStartDate:
			showDateTimePickDialog(1);
			break;
		case R.id.tvEndDate:
			showDateTimePickDialog(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Both stay 0 until a date is confirmed in the picker.
	 */
	long task_start_date, task_end_date;

	/**
	 * Checks run in this order: name, start time, end time, description. Only the first missing
	 * item is shown in a toast.
	 */
	private boolean validate() {
		if (TextUtils.isEmpty(etTaskName.getText().toString())) {
			ToastUtil.showMessage(this, "请输入任务名称");
			return false;
		}
		if (task_start_date == 0) {
			ToastUtil.showMessage(this, "请选择开始时间!");
			return false;
		}
		if (task_end_date == 0) {
			ToastUtil.showMessage(this, "请选择结束时间!");
			return false;
		}
		if (TextUtils.isEmpty(etTaskDesc.getText().toString())) {
			ToastUtil.showMessage(this, "请输入任务描述");
			return false;
		}
		return true;
	}
}
