/*
 * Shows one task's details and its child-task list, in one of two modes chosen by the "from"
 * extra. Mode 1 loads details for the current user and shows progress with the update and record
 * buttons; any other value loads the creator's view and hides those controls and the bottom bar.
 * Header fields come from a serialized TaskModel in the "data" extra, while child rows arrive from
 * TaskApi in onGetResult. Progress changes and added child tasks return through onActivityResult,
 * and a progress change makes leaving the screen report RESULT_OK.
 */
package com.cn7782.safe.android.activity.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.TaskApi;
import com.cn7782.safe.android.model.TaskChildModel;
import com.cn7782.safe.android.model.TaskModel;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 任务详情
 */
public class MyTaskDetailActivity extends CoderActivity implements ApiCallBack,View.OnClickListener{
	/**
	 * The two request codes are distinct so onActivityResult can tell a progress update from an
	 * added child task.
	 */
	private static final int UPDATETASKPROGRESS_REQUESTCODE = 1;
	private static final int ADDCHILDTASK_REQUESTCODE = 2;
	
	
	private ListView lvChildTask;
	TextView tvTaskName;
	
	TextView tvLabel;
	TextView tvTaskDesc;

	TextView tvProgress;
	
	TextView tvCreater;
	List<TaskChildModel> taskChildModels=new ArrayList<TaskChildModel>();
	TaskChildAdapter adapter;
	TextView tvStartDate;
	TextView tvEndDate;
	TextView tvChildTaskLabel;
	
	TextView tvSelect;
	private int from;
	private String task_id = "";
	TaskModel taskModel;
	Dialog dialog;
	LinearLayout lyBottom;
	LinearLayout lyTaskProgress;
	
	Button btn_Record;
	Button btn_update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.taskdetail);
		// initViews must run before getIntentData, which sets labels and visibility on these views
		// and shows the dialog for the first query.
		initViews();
		getIntentData();
		setListener();
	}
	
	/**
	 * Set once a new progress comes back; onBackPressed then returns RESULT_OK with it instead of
	 * a plain back.
	 */
	private boolean isUpdateFlag;
	private void initViews(){
		lvChildTask=(ListView) findViewById(R.id.lvChildTask);
		tvTaskName=(TextView) findViewById(R.id.tvTaskName);
		tvTaskDesc=(TextView) findViewById(R.id.tvTaskDesc);
		tvProgress=(TextView) findViewById(R.id.tvProgress);
		tvCreater=(TextView) findViewById(R.id.tvCreater);
		tvLabel=(TextView) findViewById(R.id.tvLabel);
		tvStartDate=(TextView) findViewById(R.id.tvStartDate);
		tvEndDate=(TextView) findViewById(R.id.tvEndDate);
		tvChildTaskLabel=(TextView) findViewById(R.id.tvChildTaskLabel);
		
		tvSelect=(TextView) findViewById(R.id.tvSelect);
		lyBottom=(LinearLayout) findViewById(R.id.lyBottom);
		lyTaskProgress=(LinearLayout) findViewById(R.id.lyTaskProgress);
		
		btn_Record = (Button) findViewById(R.id.btn_Record);
		
		btn_update = (Button) findViewById(R.id.btn_update);
		
		dialog=ProgressDialogUtil.getProgressDialog(this, R.string.loading);
		setTitle("任务详情");
		hideBtnRight();
		
		btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTaskDetailActivity.this,TaskUpdateActivity.class);
				intent.putExtra("task_id", task_id);
				// TaskUpdateActivity always gets task_id, but task_progress only when a model with
				// progress came in through "data".
				if(taskModel != null && taskModel.getTask_progress() != null) {
					intent.putExtra("task_progress", taskModel.getTask_progress());
				}
				startActivityForResult(intent, UPDATETASKPROGRESS_REQUESTCODE);
			}
		});
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routing the title back button through onBackPressed lets it report a progress
				// change too.
				onBackPressed();
				
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		
		if(isUpdateFlag) {
			Intent it = new Intent();
			it.putExtra("isUpdateFlag", isUpdateFlag);
			setResult(RESULT_OK, it);
			finish();
			
		} else {
			
			super.onBackPressed();
		}
	}
	
	private void setListener(){
		
		lvChildTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				Intent intent=new Intent(MyTaskDetailActivity.this,TaskCommitHisActivity.class);
				// Positions are used as list indexes directly, without an offset; the child's task
				// id and accepter id choose which commit history opens.
				intent.putExtra("task_id", taskChildModels.get(position).getTask_id());
				intent.putExtra("user_id", taskChildModels.get(position).getTask_accpter_id());
				startActivity(intent);
			}
		});
		
		tvSelect.setOnClickListener(this);
		lyBottom.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(RESULT_OK == resultCode) {
			if(requestCode == UPDATETASKPROGRESS_REQUESTCODE) {
				
				// taskProgress is a fraction: 0.456 becomes 45.6 and shows as "45.60%", while the
				// model keeps the fraction formatted as "0.46".
				if(data.hasExtra("taskProgress")) {
					
					double dou =data.getDoubleExtra("taskProgress", 0)*100;
					
					tvProgress.setText(new DecimalFormat("0.00").format(dou)+"%");
					taskModel.setTask_progress(new DecimalFormat("0.00").format(data.getDoubleExtra("taskProgress", 0)));
					isUpdateFlag = true;
				}
				
			} else if(requestCode == ADDCHILDTASK_REQUESTCODE){
				// queryTaskDetailsInfo clears the child list before asking again, so the reply
				// replaces the rows instead of doubling them.
				queryTaskDetailsInfo(task_id);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getIntentData() {

		Intent intent=getIntent();
		// Without a "from" extra the field stays 0, which takes the else branch below just as mode
		// 2 does.
		if(intent.hasExtra("from")){
			from=intent.getIntExtra("from", 1);
		}
		if(intent.hasExtra("task_id")) {
			task_id = intent.getStringExtra("task_id");
		}
		// The record button opens the commit history for the current user's own id rather than a
		// child's accepter.
		if(from == 1) {
			queryTaskDetailsInfo(task_id);
			tvLabel.setText("发起人:");
			lyTaskProgress.setVisibility(View.VISIBLE);
			tvChildTaskLabel.setText("子任务列表");
			btn_update.setVisibility(View.VISIBLE);
			
			btn_Record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				
					Intent intent=new Intent(MyTaskDetailActivity.this,TaskCommitHisActivity.class);
					intent.putExtra("task_id", task_id);
					LogUtil.d("coder", "user_id:"+SharePreferenceUtil.getMyUser_Id(MyTaskDetailActivity.this));
					intent.putExtra("user_id", SharePreferenceUtil.getMyUser_Id(MyTaskDetailActivity.this));
					startActivity(intent);
				}
			});
		} else {
			queryIcreateTaskDetailsInfo(task_id);
			tvLabel.setText("接收人:");
			lyBottom.setVisibility(View.GONE);
			tvChildTaskLabel.setText("任务完成情况");
			lyTaskProgress.setVisibility(View.GONE);
			hideBtnRight();
			btn_Record.setVisibility(View.GONE);
			btn_update.setVisibility(View.GONE);
		}
		
		// setDataByTaskModel runs after the mode setup so that, at 100%, it can hide the update
		// button and bottom bar the mode 1 branch made visible.
		if(intent.hasExtra("data")){
			taskModel=(TaskModel) intent.getSerializableExtra("data");
			setDataByTaskModel(taskModel);
		}
	}
	
	
	private void setDataByTaskModel(TaskModel taskModel) {
		
		tvTaskName.setText(taskModel.getTask_name());
		tvTaskDesc.setText(taskModel.getTask_desc());
		
		if(TextUtils.isEmpty(taskModel.getTask_progress())) {
			tvProgress.setText("0%");

		} else {
			// Stored progress is a fraction string: "1" gives 100 and hides the update controls,
			// "0.995" gives 99.5 and keeps them.
			double dou =Double.parseDouble(taskModel.getTask_progress())*100;
			tvProgress.setText(new DecimalFormat("0.00").format(dou)+"%");
			if(dou==100){
				btn_update.setVisibility(View.GONE);
				lyBottom.setVisibility(View.GONE);
			}
		}
		
		// Mode 1 shows the creator and other modes the accepter, matching the label set in
		// getIntentData.
		if(from == 1){
			tvCreater.setText(taskModel.getTask_createor());
		} else {
			tvCreater.setText(taskModel.getTask_accepter());
		}
		
		if(!TextUtils.isEmpty(taskModel.getTask_startdate())) {
			// Dates are stored as millisecond strings and shown as yyyy/MM/dd HH:mm; an empty
			// value leaves the view's text as it is.
			tvStartDate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_startdate()))));
		}
		
		if(!TextUtils.isEmpty(taskModel.getTask_enddate())) {
			tvEndDate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_enddate()))));
		}
	}
	
	
	private void queryTaskDetailsInfo(String task_id) {
		dialog.show();
		// Clearing here keeps a re-query from appending onto rows already shown.
		taskChildModels.clear();
		TaskApi.queryTaskDetailsInfo(task_id,
				SharePreferenceUtil.getMyUser_Id(this), this);
	}

	private void queryIcreateTaskDetailsInfo(String task_id) {
		dialog.show();
		TaskApi.queryIcreateTaskDetailsInfo(task_id, this);
	}
	
	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		
		if (dialog != null) {
			
			dialog.dismiss();
		}
		if (errorCode != 0) {
			
			LogUtil.d("response", apiName + response);
			
			if (checkCommonReturn(response)) {

				// Both replies are handled the same way: parsed children are appended and a new
				// TaskChildAdapter is set; replies from any other API are ignored.
				if (ApiName.Task.QUERY_TASKDETAILS_INFO.equals(apiName)) {
					
					try {
						List<TaskChildModel> results = JsonUtil
								.parseTaskChildModel(JsonUtil
										.getReturnInfoArray(response));
						taskChildModels.addAll(results);
						adapter = new TaskChildAdapter(this, taskChildModels,
								from);
						lvChildTask.setAdapter(adapter);
					} catch (Exception e) {
						LogUtil.e("coder", "ee:" + e.toString() + e.getMessage());
					}
				} else if (ApiName.Task.QUERY_ICREATETASKDETAILS_INFO.equals(apiName)) {
					
					try {
						List<TaskChildModel> results = JsonUtil
								.parseTaskChildModel(JsonUtil
										.getReturnInfoArray(response));
						taskChildModels.addAll(results);
						adapter = new TaskChildAdapter(this, taskChildModels,
								from);
						lvChildTask.setAdapter(adapter);
					} catch (Exception e) {
						LogUtil.e("coder", "ee:" + e.toString() + e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.lyBottom:
		// Both controls fall through to the same action; the current task_id goes along, and a
		// successful return triggers a reload through ADDCHILDTASK_REQUESTCODE.
		case R.id.tvSelect:
			/**
			 * 增加子主任务
			 */
			Intent intent=new Intent(MyTaskDetailActivity.this,TaskAddActivity.class);
			intent.putExtra("task_id", task_id);
			startActivityForResult(intent, ADDCHILDTASK_REQUESTCODE);
			break;
			
		default:
			break;
		}
		
	}
}
