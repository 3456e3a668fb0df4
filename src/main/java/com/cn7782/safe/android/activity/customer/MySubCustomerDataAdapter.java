/*
 * Adapter that shows one row per CustomerSubModel, with the user name and customer count. Recycled
 * rows are reused through a ViewHolder stored in the view's tag.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.CustomerSubModel;

import java.util.List;

public class MySubCustomerDataAdapter extends BaseAdapter {
	Context context;
	List<CustomerSubModel> customerSubModels;
	static class ViewHolder {
		TextView tvCount;
		TextView tvCustomerName;
	}

	public MySubCustomerDataAdapter(Context context,
			List<CustomerSubModel> customerSubModels) {
		this.context = context;
		this.customerSubModels = customerSubModels;
	}

	@Override
	public int getCount() {
		return customerSubModels.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; MySubCustomerFragment reads customerSubModels by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and given a new holder only when no recycled view is passed in;
		// otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customersub_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvCustomerName = (TextView) convertView
					.findViewById(R.id.tvCustomerName);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerSubModel customerSubModel = customerSubModels.get(position);
		holder.tvCustomerName.setText(customerSubModel.getUser_name());
		holder.tvCount.setText(customerSubModel.getCus_cout());
		return convertView;
	}
}
