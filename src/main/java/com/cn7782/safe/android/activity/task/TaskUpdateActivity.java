/*
 * Lets the user report progress on one task: the intent supplies task_id and the current progress
 * as a fraction, which preloads the seek bar. Moving the seek bar keeps taskProgress as a fraction
 * from 0 to 1 and its label as a whole percent. Clicking the right title button, lyBottom or
 * tvSelect requires a description, shows a progress dialog and sends the update through TaskApi
 * with this activity as the callback. onGetResult dismisses the dialog and, on success, returns
 * taskProgress to the caller with RESULT_OK.
 */
package com.cn7782.safe.android.activity.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.TaskApi;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.wheelview.DatePickWheelDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * @description 更新任务进度
 */
public class TaskUpdateActivity extends CoderActivity implements View.OnClickListener, ApiCallBack {

	Dialog dialog;

	private EditText etTaskDesc;
	private LinearLayout lyBottom;

	private TextView tvSelect;

	private DatePickWheelDialog datePickWheelDialog;
	private static final int ADDNEWTASK_REQUESTCODE = 1;
	private String task_id = "";
	private String task_progress = "";
	SeekBar seekbarTask;
	TextView tvTaskProgress;
	/**
	 * Fraction sent to the server and returned to the caller; it stays 0.0 until the seek bar
	 * reports a change.
	 */
	double taskProgress;

	long task_start_date;
	long task_end_date;
	Calendar startCalendar;
	Calendar endCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.taskupdate);
		initViews();
		setListener();
		// The seek bar listener must be set before getIntentData, because setProgress there fires
		// onProgressChanged, which fills taskProgress from the preloaded value.
		getIntentData();

	}

	private void initViews() {

		etTaskDesc = (EditText) findViewById(R.id.etTaskDesc);
		lyBottom = (LinearLayout) findViewById(R.id.lyBottom);

		tvSelect = (TextView) findViewById(R.id.tvSelect);

		seekbarTask = (SeekBar) findViewById(R.id.seekbarTask);
		tvTaskProgress = (TextView) findViewById(R.id.tvTaskProgress);

		setTitle("更新任务进度");

		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		getBtnRight().setOnClickListener(this);

		dialog = ProgressDialogUtil.getProgressDialog(this, "正在更新任务进度...");
	}

	private void setListener() {

		lyBottom.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		
		seekbarTask.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvTaskProgress.setText(progress+"%");
				// Progress 45 gives 0.45f; widened to double, this is about 0.44999999, which the
				// "0.00" format later sends as "0.45".
				taskProgress = (float)progress/100;
				LogUtil.d("coder", "taskProgress:"+taskProgress);
			}
		});
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("task_id")) {
			task_id = intent.getStringExtra("task_id");
		}
		if (intent.hasExtra("task_progress")) {
			task_progress = intent.getStringExtra("task_progress");
			if (!TextUtils.isEmpty(task_progress)) {
				// For "0.456" this gives 45.6, so the seek bar gets 45 (taskProgress 0.45 through
				// the listener) while the label set after it reads "45.60%".
				double taskProgressValue = Double.parseDouble(task_progress)*100;
				int intProgress = (int) taskProgressValue;
				seekbarTask.setProgress(intProgress);
				tvTaskProgress.setText(new DecimalFormat("0.00").format(taskProgressValue) + "%");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		// The three views share one submit path.
		switch (v.getId()) {

		case com.cn7782.safe.android.R.id.lyBottom:
		case com.cn7782.safe.android.R.id.tvSelect:
		case com.cn7782.safe.android.R.id.main_right_button:
			// An empty description stops submission with a toast and no request is sent.
			if (TextUtils.isEmpty(etTaskDesc.getText().toString())) {
				ToastUtil.showMessage(this, "请输入任务描述!");
				return;
			}
			if(dialog!=null){
				
				dialog.show();
			}

			// Sends the task id, the description, an empty string, the current time in
			// milliseconds, the fraction formatted to two decimals, and the stored user id and
			// name, with this activity receiving the result.
			TaskApi.update_taskprogress_info(task_id, etTaskDesc.getText().toString(), "", String.valueOf(System.currentTimeMillis()), String.valueOf(new DecimalFormat("0.00").format(taskProgress)), SharePreferenceUtil.getMyUser_Id(TaskUpdateActivity.this), SharePreferenceUtil.getMy_User_NAME(TaskUpdateActivity.this), this);
			break;
		default:
			break;
		}

	}

	private boolean validate() {
		boolean b = true;
		if (TextUtils.isEmpty(etTaskDesc.getText().toString())) {
			b = false;
			ToastUtil.showMessage(this, "请输入任务提交描述");
		}
		return b;
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {

		// The dialog is dismissed before any other check, so it closes on every result.
		if (dialog != null) {
			dialog.dismiss();
		}
		// An errorCode of 0 ends handling here with no toast, no result and the screen left open.
		if(errorCode==0){
			return;
		}
		
		LogUtil.d("response", apiName+":"+response);
		try {
			// Only when the response passes checkCommonReturn does the screen finish; otherwise it
			// stays open without a message.
			if(checkCommonReturn(response)){
				
				Intent data = new Intent();
				// Returned as a double fraction, for example 0.45, not as a percentage.
				data.putExtra("taskProgress", taskProgress);
				setResult(RESULT_OK,data);
				finish();
			}
			
		} catch (Exception e) {
			LogUtil.d("response", apiName+":"+e);
			// Any exception while checking the response shows a retry toast and keeps the screen
			// open.
			ToastUtil.showMessage(this, "更新任务进度失败,请重试!");
		}

	}

}
