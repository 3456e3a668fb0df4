/*
 * Supplies list rows for unfinished inspection tasks, held in a LinkedList that addItemTop
 * replaces, addItemLast appends to and removeItem shrinks by index. None of these refreshes the
 * view, so notifyDataSetChanged must be called afterwards. getView recycles rows through a tagged
 * ViewHolder and fills in the description, location, creator and both times. It writes a value on
 * every branch, so a reused row never keeps an earlier task's text.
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

public class XJTaskNofinishDataAdapter extends BaseAdapter {

	Context context;

	LinkedList<XJTaskModel> taskModels;

	public XJTaskNofinishDataAdapter(Context context) {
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

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.xjtask_nofinish_item, null);
			holder = new ViewHolder();

			holder.tv_taskdesc = (TextView) convertView.findViewById(R.id.tv_taskdesc);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_creater = (TextView) convertView.findViewById(R.id.tv_creater);
			holder.tv_startdate = (TextView) convertView.findViewById(R.id.tv_startdate);
			holder.tv_enddate = (TextView) convertView.findViewById(R.id.tv_enddate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XJTaskModel taskModel = taskModels.get(position);
		
		// An empty description shows a fixed placeholder instead of a blank.
		if( !TextUtils.isEmpty(taskModel.getTask_dec()) ){
			holder.tv_taskdesc.setText(taskModel.getTask_dec());
		}else {
			holder.tv_taskdesc.setText("暂无描述");
		}
		
		holder.tv_address.setText(taskModel.getTask_loc_str());

		// Unlike the finished-task adapter, task_start_date is shown as the raw string. Only the
		// task_begin_datetime fallback is parsed as epoch milliseconds and formatted as yyyy/MM/dd
		// HH:mm, and a non-numeric value there throws NumberFormatException.
		if( !TextUtils.isEmpty(taskModel.getTask_start_date()) ){
			holder.tv_startdate.setText(taskModel.getTask_start_date() );
		}else if( !TextUtils.isEmpty(taskModel.getTask_begin_datetime()) ){
			holder.tv_startdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_begin_datetime()))));
		}else {
			holder.tv_startdate.setText("");
		}
		// The end time uses the same order: task_end_date as it is, otherwise task_end_datetime
		// formatted.
		if( !TextUtils.isEmpty(taskModel.getTask_end_date()) ){
			holder.tv_enddate.setText(taskModel.getTask_end_date() );
		}else if( !TextUtils.isEmpty(taskModel.getTask_end_datetime()) ){
			holder.tv_enddate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(taskModel.getTask_end_datetime()))));
		}else {
			holder.tv_enddate.setText("");
		}
		if( !TextUtils.isEmpty(taskModel.getTask_create_name()) ){
			holder.tv_creater.setText( taskModel.getTask_create_name() );
		}else {
			holder.tv_creater.setText("");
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
		taskModels.clear();
		for (XJTaskModel info : datas) {
			taskModels.add(info);
		}
	}
	
	/**
	 * Uses LinkedList's index overload of remove, so position must lie between 0 and getCount()-1,
	 * or IndexOutOfBoundsException is thrown.
	 */
	public void removeItem(int position){
		taskModels.remove(position);
	}

}
