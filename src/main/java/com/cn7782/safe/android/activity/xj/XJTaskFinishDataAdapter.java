/*
 * Supplies list rows for finished inspection tasks from an in-memory LinkedList of XJTaskModel.
 * addItemTop replaces the whole list and addItemLast appends a page; neither refreshes the view,
 * so notifyDataSetChanged must be called afterwards. getView recycles rows through a ViewHolder
 * stored as the view tag and fills in the description, the location and the two date fields.
 */
package com.cn7782.safe.android.activity.xj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.DateUtil;

import java.util.LinkedList;
import java.util.List;

public class XJTaskFinishDataAdapter extends BaseAdapter {

	Context context;

	LinkedList<XJTaskModel> taskModels;

	public XJTaskFinishDataAdapter(Context context) {
		this.context = context;
		this.taskModels = new LinkedList<XJTaskModel>();
	}

	@Override
	public int getCount() {
		return taskModels.size();
	}

	@Override
	public Object getItem(int position) {
		return taskModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only newly inflated rows look up their TextViews; recycled rows reuse the holder kept in
		// the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.xjtask_finish_item, null);
			holder = new ViewHolder();

			holder.tv_taskdesc = (TextView) convertView
					.findViewById(R.id.tv_taskdesc);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_creater = (TextView) convertView
					.findViewById(R.id.tv_creater);
			holder.tv_startdate = (TextView) convertView
					.findViewById(R.id.tv_startdate);
			holder.tv_enddate = (TextView) convertView
					.findViewById(R.id.tv_enddate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XJTaskModel taskModel = taskModels.get(position);
		holder.tv_taskdesc.setText(taskModel.getTask_dec());

		holder.tv_address.setText(taskModel.getTask_loc_str());
		
		// The start time prefers task_start_date and falls back to task_begin_datetime. Either is
		// read as epoch milliseconds and shown as yyyy/MM/dd HH:mm, and a non-numeric value makes
		// Long.parseLong throw NumberFormatException. Clearing the text when both are empty stops
		// a recycled row from showing an earlier task's time.
		if( !TextUtils.isEmpty(taskModel.getTask_start_date()) ){
			holder.tv_startdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_start_date()))));
		}else if( !TextUtils.isEmpty(taskModel.getTask_begin_datetime()) ){
			holder.tv_startdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_begin_datetime()))));
		}else{
			holder.tv_startdate.setText("");
		}
		// The end time follows the same rule, using task_end_date and then task_end_datetime.
		if( !TextUtils.isEmpty(taskModel.getTask_end_date()) ){
			holder.tv_enddate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_end_date()))));
		}else if( !TextUtils.isEmpty(taskModel.getTask_end_datetime()) ){
			holder.tv_enddate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_end_datetime()))));
		}else{
			holder.tv_enddate.setText("");
		}

		return convertView;
	}

	static class ViewHolder {

		TextView tv_taskdesc;

		TextView tv_address;

		TextView tv_creater;

		TextView tv_startdate;

		TextView tv_enddate;

	}

	public void addItemLast(List<XJTaskModel> datas) {
		taskModels.addAll(datas);
	}

	public void addItemTop(List<XJTaskModel> datas) {
		// Clears the list before copying, so this call replaces the contents rather than
		// prepending to them.
		taskModels.clear();
		for (XJTaskModel info : datas) {
			taskModels.add(info);
		}
	}

}
