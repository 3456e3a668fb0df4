/*
 * Renders each CustomerSubmit record as a row showing its report type text, description, submitter
 * name and submission time. The list is owned and refilled by CustomerSubitHisActivity. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.CustomerSubmit;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;

import java.util.List;

public class CustomerSubitHisAdapter extends BaseAdapter {

	Context context;
	List<CustomerSubmit> customerSubmits;

	public CustomerSubitHisAdapter(Context context,
			List<CustomerSubmit> customerSubmits) {
		this.context = context;
		this.customerSubmits = customerSubmits;
	}

	@Override
	public int getCount() {
		return customerSubmits.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customersubithis_item, null);
			holder = new ViewHolder();
			// Setting the tag before filling the holder's fields works because the tag refers to
			// the same object that the next lines populate.
			convertView.setTag(holder);
			holder.tvReportType = (TextView) convertView
					.findViewById(R.id.tvReportType);
			holder.tvReportDesc = (TextView) convertView
					.findViewById(R.id.tvReportDesc);
			holder.tvReportSubmit = (TextView) convertView
					.findViewById(R.id.tvReportSubmit);
			holder.tvReportDete = (TextView) convertView
					.findViewById(R.id.tvReportDete);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustomerSubmit customerSubmit = customerSubmits.get(position);

		// The record's report type is turned into display text by CommonUtil.getReportStrByType.
		holder.tvReportType.setText(CommonUtil.getReportStrByType(context,
				customerSubmit.getReport_type()));
		holder.tvReportSubmit.setText(customerSubmit
				.getReport_username());
		holder.tvReportDesc.setText(customerSubmit.getReport_desc());
		// report_time is read as a millisecond timestamp string and shown as year/month/day
		// hour:minute. Long.parseLong throws NumberFormatException on a null or non-numeric value,
		// and getView does not catch it.
		holder.tvReportDete.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
				DateUtil.getDateFromMilliseconds(Long.parseLong(customerSubmit
						.getReport_time()))));

		return convertView;
	}

	static class ViewHolder {
		TextView tvReportType;// 提交类型
		TextView tvReportDesc;// 报告描述
		TextView tvReportSubmit;// 提交人
		TextView tvReportDete;// 提交时间

	}

}
