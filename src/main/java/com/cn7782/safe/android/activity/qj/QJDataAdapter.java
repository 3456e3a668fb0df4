/*
 * List adapter that renders leave requests from a LinkedList of LeaveModel. getView inflates
 * qj_item only when no view is recycled, caches its child views in a ViewHolder stored as the tag,
 * then binds every field with fallback text. Date fields are millisecond strings that are parsed
 * and formatted as "yyyy/MM/dd HH:mm". addItemLast appends and addItemTop replaces the list
 * without notifying, while removePosition deletes one row and calls notifyDataSetChanged itself.
 */
package com.cn7782.safe.android.activity.qj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.LeaveModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;

import java.util.LinkedList;
import java.util.List;

public class QJDataAdapter extends BaseAdapter {
	Context context;
	/**
	 * Backing list; getCount and getView read it directly, so list indices match adapter
	 * positions.
	 */
	LinkedList<LeaveModel> leaveModels;

	public QJDataAdapter(Context context) {
		this.context = context;
		this.leaveModels = new LinkedList<LeaveModel>();
	}

	public int getCount() {
		return leaveModels.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new view is inflated and its child views looked up once, and later
		// reuses fetch the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.qj_item, null);
			holder = new ViewHolder();
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_appr = (TextView) convertView.findViewById(R.id.tv_appr);
			holder.tv_startdate = (TextView) convertView.findViewById(R.id.tv_startdate);
			holder.tv_enddate = (TextView) convertView.findViewById(R.id.tv_enddate);
			holder.tv_qjtype = (TextView) convertView.findViewById(R.id.tv_qjtype);
			holder.tv_csname = (TextView) convertView.findViewById(R.id.tv_csname);
			holder.tv_apprname = (TextView) convertView.findViewById(R.id.tv_apprname);
			holder.lyApprOptTime = (LinearLayout) convertView.findViewById(R.id.lyApprOptTime);
			holder.tv_appr_opt_time = (TextView) convertView.findViewById(R.id.tv_appr_opt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// LinkedList.get walks from the nearer end, so each lookup takes time proportional to that
		// distance.
		LeaveModel leaveModel = leaveModels.get(position);
		// Each field is written in both branches because a recycled row would otherwise keep the
		// previous item's text.
		if (!TextUtils.isEmpty(leaveModel.getAppr_name())) {
			holder.tv_apprname.setText(leaveModel.getAppr_name());
		} else {
			holder.tv_apprname.setText("");
		}
		if (!TextUtils.isEmpty(leaveModel.getCs_name())) {
			holder.tv_csname.setText(leaveModel.getCs_name());
		} else {
			holder.tv_csname.setText("");
		}
		if (!TextUtils.isEmpty(leaveModel.getLeave_desc())) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_desc.setText(leaveModel.getLeave_desc());
		} else {
			holder.tv_desc.setText("暂无描述");
		}
		if (!TextUtils.isEmpty(leaveModel.getLeave_appr_dec())) {
			holder.tv_appr.setText(leaveModel.getLeave_appr_dec());
		} else {
			holder.tv_appr.setText("还在审批中....");
		}
		// The string must hold decimal milliseconds for Long.parseLong; an empty or null value
		// shows a blank field instead.
		if (!TextUtils.isEmpty(leaveModel.getLeave_begin_date())) {
			holder.tv_startdate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long.parseLong(leaveModel.getLeave_begin_date()))));
		} else {
			holder.tv_startdate.setText("");
		}
		if (!TextUtils.isEmpty(leaveModel.getLeave_end_date())) {
			holder.tv_enddate.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long.parseLong(leaveModel.getLeave_end_date()))));

		} else {
			holder.tv_enddate.setText("");
		}
		if (!TextUtils.isEmpty(leaveModel.getLeave_type())) {
			holder.tv_qjtype.setText(CommonUtil.getLeaveTypeStr(context, leaveModel.getLeave_type()));
		} else {
			holder.tv_qjtype.setText("");
		}

		// The approval-time row's visibility is set on every bind, so a recycled row never keeps
		// the previous item's shown or hidden state.
		if (!TextUtils.isEmpty(leaveModel.getAppr_opt_time())) {
			holder.lyApprOptTime.setVisibility(View.VISIBLE);
			holder.tv_appr_opt_time.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long.parseLong(leaveModel.getAppr_opt_time()))));
		} else {
			holder.lyApprOptTime.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv_appr;
		TextView tv_desc;
		TextView tv_startdate;
		TextView tv_enddate;
		TextView tv_qjtype;
		LinearLayout lyApprOptTime;
		TextView tv_appr_opt_time;
		TextView tv_csname;
		TextView tv_apprname;
	}

	/**
	 * 在集合的尾部追加数据
	 * 
	 * @param datas
	 */
	public void addItemLast(List<LeaveModel> datas) {
		// Appends in the given order and does not call notifyDataSetChanged.
		leaveModels.addAll(datas);
	}

	/**
	 * 清空集合并用新数据替换
	 * 
	 * @param datas
	 */
	public void addItemTop(List<LeaveModel> datas) {
		// Clearing first makes this a full replacement: if {A, B} are held and {C} is passed, the
		// list becomes {C}. It does not notify either.
		leaveModels.clear();
		for (LeaveModel info : datas) {
			leaveModels.add(info);
		}
	}

	public void removePosition(int position) {
		// Later rows shift down one index; an out-of-range position throws
		// IndexOutOfBoundsException before the notify.
		leaveModels.remove(position);
		notifyDataSetChanged();
	}
}
