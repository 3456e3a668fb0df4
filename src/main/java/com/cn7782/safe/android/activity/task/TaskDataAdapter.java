/*
 * Binds a list of TaskModel objects to rows inflated from taskdata_item, reusing recycled rows
 * through a ViewHolder stored in each row's tag. The mode given at construction decides, for every
 * row, whether the creator or the accepter is shown and whether the progress block is visible.
 * Progress strings are read as fractions and shown as percentages, and start and end dates are
 * strings of epoch milliseconds formatted through DateUtil.
 */
package com.cn7782.safe.android.activity.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.TaskModel;
import com.cn7782.safe.android.util.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class TaskDataAdapter extends BaseAdapter {

	Context context;
	List<TaskModel> taskModels;
	/**
	 * A value of 1 shows the creator label and the progress block; any other value shows the
	 * accepter and hides progress.
	 */
	int mode;

	public TaskDataAdapter(Context context, List<TaskModel> taskModels,int mode) {
		this.context = context;
		this.taskModels = taskModels;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// The row count follows the list size directly, so the list must not be null.
		return taskModels.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up only when no recycled row is passed
		// in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.taskdata_item, null);
			holder = new ViewHolder();
			holder.tvTaskName = (TextView) convertView
					.findViewById(R.id.tvTaskName);
			holder.tvTaskDesc = (TextView) convertView
					.findViewById(R.id.tvTaskDesc);
			holder.tvProgress = (TextView) convertView
					.findViewById(R.id.tvProgress);
			holder.tvCreator = (TextView) convertView
					.findViewById(R.id.tvCreator);
			holder.tvStartDate = (TextView) convertView
					.findViewById(R.id.tvStartDate);
			holder.tvEndDate = (TextView) convertView
					.findViewById(R.id.tvEndDate);
			holder.tvCreateLabel = (TextView) convertView
					.findViewById(R.id.tvCreateLabel);
			holder.lyTaskProgress = (LinearLayout) convertView.findViewById(R.id.lyTaskProgress);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TaskModel taskModel = taskModels.get(position);
		if(mode==1){
			
			holder.tvCreateLabel.setText("创建者：");
			holder.tvCreator.setText(taskModel.getTask_createor());
			holder.lyTaskProgress.setVisibility(View.VISIBLE);
		}else{
			holder.tvCreateLabel.setText("接收者：");
			holder.tvCreator.setText(taskModel.getTask_accepter());
			holder.lyTaskProgress.setVisibility(View.GONE);
		}
		holder.tvTaskName.setText(taskModel.getTask_name());
		holder.tvTaskDesc.setText(taskModel.getTask_desc());
		
		// A null or empty progress shows "0%" without parsing.
		if(TextUtils.isEmpty(taskModel.getTask_progress())){
			holder.tvProgress.setText("0%");
		}else{
			// The string is a fraction, for example "0.456" gives 45.6 and is shown as "45.60%"; a
			// non-numeric string throws NumberFormatException out of getView.
			double progressValue = Double.parseDouble(taskModel.getTask_progress())*100;
			holder.tvProgress.setText(new DecimalFormat("0.00").format(progressValue) + "%");
		}
		
		// The date must parse as a long of epoch milliseconds; empty dates set blank text so a
		// recycled row does not keep the previous row's date.
		if(!TextUtils.isEmpty(taskModel.getTask_startdate())){
			holder.tvStartDate.setText(DateUtil.formartDate("MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_startdate()))));
		}else{
			holder.tvStartDate.setText("");
		}
		if(!TextUtils.isEmpty(taskModel.getTask_enddate())){
			holder.tvEndDate.setText(DateUtil.formartDate("MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_enddate()))));
		}else{
			holder.tvEndDate.setText("");
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row so binding does no view lookups.
	 */
	static class ViewHolder {
		TextView tvTaskName;
		TextView tvTaskDesc;
		TextView tvProgress;
		TextView tvCreator;
		TextView tvStartDate;
		TextView tvEndDate;
		TextView tvCreateLabel;
		LinearLayout lyTaskProgress;
	}
}
