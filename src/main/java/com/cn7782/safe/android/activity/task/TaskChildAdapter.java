/*
 * Renders TaskChildModel submissions into taskchild_item rows showing the accepter, the commit
 * description, progress as a percentage and the commit time. When mode is 1, each row also shows
 * the task's name, description and start and end times. Rows are recycled through a ViewHolder
 * kept in each view's tag. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged.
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
import com.cn7782.safe.android.model.TaskChildModel;
import com.cn7782.safe.android.util.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class TaskChildAdapter extends BaseAdapter {
	Context context;
	List<TaskChildModel> taskChildModels;
	/**
	 * 1 shows the task name, description and date sections; any other value hides them.
	 */
	int mode;

	public TaskChildAdapter(Context context,
			List<TaskChildModel> taskChildModels, int mode) {

		this.context = context;
		this.taskChildModels = taskChildModels;
		this.mode = mode;
	}

	@Override
	public int getCount() {

		return taskChildModels.size();
	}

	@Override
	public Object getItem(int arg0) {

		// Always null, and getItemId below always returns 0, so data must be read from
		// taskChildModels.
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// The layout is inflated and searched only for new rows; a recycled row reuses the holder
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.taskchild_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvCommitName = (TextView) convertView
					.findViewById(R.id.tvCommitName);
			holder.tvCommitDesc = (TextView) convertView
					.findViewById(R.id.tvCommitDesc);
			holder.tvProgress = (TextView) convertView
					.findViewById(R.id.tvProgress);
			holder.tvCommitDate = (TextView) convertView
					.findViewById(R.id.tvCommitDate);
			holder.lyTaskName = (LinearLayout) convertView
					.findViewById(R.id.lyTaskName);
			holder.lyTaskDesc = (LinearLayout) convertView
					.findViewById(R.id.lyTaskDesc);
			holder.lyDate = (LinearLayout) convertView.findViewById(R.id.lyDate);
			holder.tvTaskName = (TextView) convertView
					.findViewById(R.id.tvTaskName);
			holder.tvTaskDesc = (TextView) convertView
					.findViewById(R.id.tvTaskDesc);
			holder.tvStartDate = (TextView) convertView
					.findViewById(R.id.tvStartDate);
			holder.tvEndDate = (TextView) convertView
					.findViewById(R.id.tvEndDate);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskChildModel taskChildModel = taskChildModels.get(position);
		holder.tvCommitName.setText(taskChildModel.getTask_accpter());
		holder.tvCommitDesc.setText(taskChildModel.getTask_commit_desc());
		// Progress is a fraction string. For example, "0.456" becomes 45.6, formatted as "45.60%".
		// An empty value shows "0%". Text that is not numeric makes parseDouble throw.
		if (TextUtils.isEmpty(taskChildModel.getTask_progress())) {
			holder.tvProgress.setText("0%");
		} else {
			double dd = Double.parseDouble(taskChildModel.getTask_progress())
					* 100;
			holder.tvProgress.setText(new DecimalFormat("0.00").format(dd) + "%");
		}
		// Dates are epoch-millisecond strings shown as "MM/dd HH:mm". Empty values clear the
		// TextView.
		if (!TextUtils.isEmpty(taskChildModel.getTask_commit_date())) {
			// Long.parseLong throws on a value that is not numeric, and the exception propagates
			// out of getView.
			holder.tvCommitDate.setText(DateUtil.formartDate("MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long
							.parseLong(taskChildModel.getTask_commit_date()))));
		} else {
			holder.tvCommitDate.setText("");
		}
		// Visibility is set in both branches because a recycled row may keep the state from its
		// previous position.
		if (mode == 1) {
			holder.lyTaskName.setVisibility(View.VISIBLE);
			holder.lyTaskDesc.setVisibility(View.VISIBLE);
			holder.lyDate.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(taskChildModel.getTask_startdate())) {
				holder.tvStartDate.setText(DateUtil.formartDate("MM/dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(taskChildModel.getTask_startdate()))));
			} else {
				holder.tvStartDate.setText("");
			}
			if (!TextUtils.isEmpty(taskChildModel.getTask_enddate())) {
				holder.tvEndDate.setText(DateUtil.formartDate("MM/dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(taskChildModel.getTask_enddate()))));
			} else {
				holder.tvEndDate.setText("");
			}
			holder.tvTaskName.setText(taskChildModel.getTask_name());
			holder.tvTaskDesc.setText(taskChildModel.getTask_desc());
		} else {
			// The task text fields keep any old values but are hidden, so they are not seen.
			holder.lyTaskName.setVisibility(View.GONE);
			holder.lyTaskDesc.setVisibility(View.GONE);
			holder.lyDate.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tvCommitName;
		TextView tvCommitDesc;
		TextView tvProgress;
		TextView tvCommitDate;
		LinearLayout lyTaskName;
		LinearLayout lyTaskDesc;
		LinearLayout lyDate;
		TextView tvTaskName;
		TextView tvTaskDesc;
		TextView tvStartDate;
		TextView tvEndDate;
	}

}
