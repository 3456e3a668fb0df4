/*
 * Renders a task's submission history into taskcommithis_item rows showing the commit time,
 * progress as a percentage and the description. It reads a TaskChildModel list owned by the caller
 * and recycles rows through a ViewHolder kept in each view's tag.
 */
package com.cn7782.safe.android.activity.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.TaskChildModel;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.text.DecimalFormat;
import java.util.List;

public class TaskCommitHisAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held by reference; the owning activity adds to it and calls notifyDataSetChanged.
	 */
	List<TaskChildModel> taskChildModels;

	public TaskCommitHisAdapter(Context context,
			List<TaskChildModel> taskChildModels) {
		this.context = context;
		this.taskChildModels = taskChildModels;
		LogUtil.d("coder","---TaskCommitHisAdapter----taskChildModels.size:"
				+ taskChildModels.size());
	}

	@Override
	public int getCount() {

		return taskChildModels.size();
	}

	@Override
	public Object getItem(int arg0) {

		// Always null, and getItemId always returns 0, so rows are identified only by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convetView, ViewGroup arg2) {
		ViewHolder holder;
		// New rows are inflated and their views looked up once. Recycled rows take the holder from
		// the tag set below.
		if (convetView == null) {
			convetView = LayoutInflater.from(context).inflate(
					R.layout.taskcommithis_item, null);
			holder = new ViewHolder();
			holder.tvCommitDate = (TextView) convetView
					.findViewById(R.id.tvCommitDate);
			holder.tvProgress = (TextView) convetView
					.findViewById(R.id.tvProgress);
			holder.tvCommitDesc = (TextView) convetView
					.findViewById(R.id.tvCommitDesc);
			convetView.setTag(holder);
		} else {
			holder = (ViewHolder) convetView.getTag();
		}
		TaskChildModel taskChildModel = taskChildModels.get(position);
		holder.tvCommitDesc.setText(taskChildModel.getTask_commit_desc());
		// The commit date is an epoch-millisecond string shown as "MM/dd HH:mm". An empty value
		// clears the TextView.
		if (!TextUtils.isEmpty(taskChildModel.getTask_commit_date())) {
			// Long.parseLong throws on a value that is not numeric, and the exception leaves
			// getView.
			holder.tvCommitDate.setText(DateUtil.formartDate("MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long
							.parseLong(taskChildModel.getTask_commit_date()))));
		} else {
			holder.tvCommitDate.setText("");
		}
		// Progress is a fraction. For example, "1" gives 100.0, shown as "100.00%". An empty value
		// shows "0%".
		if (TextUtils.isEmpty(taskChildModel.getTask_progress())) {
			holder.tvProgress.setText("0%");
		} else {
			double dd = Double.parseDouble(taskChildModel.getTask_progress())
					* 100;
			holder.tvProgress.setText(new DecimalFormat("0.00").format(dd) + "%");
		}

		return convetView;
	}

	static class ViewHolder {
		TextView tvCommitDate;
		TextView tvProgress;
		TextView tvCommitDesc;
	}

}
