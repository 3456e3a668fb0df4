/*
 * Binds each Customer in a list shared with CustomerListActivity to a row showing name, phone and
 * address. Each row also shows either a call button or a check mark, depending on the mode passed
 * in. In viewing mode the call button hands the row's customer to the activity's showMenuItem. In
 * selection mode the image follows each customer's status flag, which the activity toggles and
 * initFalse resets.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.Customer;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {

	Context context;
	List<Customer> customers;
	public ViewHolder holder;
	/**
	 * Set from CustomerListActivity's "from" value; anything other than VIEWCUSTOMERLIST renders
	 * the selection check mark.
	 */
	int mode = 1;

	public CustomerListAdapter(Context context, List<Customer> customers,
			int mode) {
		this.context = context;
		this.customers = customers;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return customers.size();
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
		// Rows are inflated once and then recycled; the ViewHolder stored in the view's tag saves
		// repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customerlist_item, null);
			holder = new ViewHolder();
			holder.tvCustomerName = (TextView) convertView
					.findViewById(R.id.tvCustomerName);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tvTel);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.choose);
			holder.imgbtnCall = (ImageButton) convertView
					.findViewById(R.id.imgbtnCall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Customer customer = customers.get(position);
		holder.tvCustomerName.setText(customer.getCus_name());
		holder.tvTel.setText(customer.getCus_tel());
		holder.tvAddress.setText(customer.getCus_address());
		if (mode == CustomerListActivity.VIEWCUSTOMERLIST) {
			holder.checkbox.setVisibility(View.GONE);
			holder.imgbtnCall.setVisibility(View.VISIBLE);
			// A fresh listener is set on every bind, so a recycled row always opens the menu for
			// the customer it now shows.
			holder.imgbtnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a CustomerListActivity context can show the menu; with any other
					// context the tap does nothing.
					if (context instanceof CustomerListActivity) {
						CustomerListActivity customerListActivity = (CustomerListActivity) context;
						customerListActivity.showMenuItem(customer);
					}
				}
			});
		} else {
			holder.imgbtnCall.setVisibility(View.GONE);
			holder.checkbox.setVisibility(View.VISIBLE);
			if (customer.isStatus()) {
				holder.checkbox.setImageResource(R.drawable.btn_check_on_normal);
			} else {
				holder.checkbox
						.setImageResource(R.drawable.btn_check_off_normal);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvCustomerName;
		TextView tvTel;
		TextView tvAddress;
		ImageView checkbox;
		ImageButton imgbtnCall;
	}

	/**
	 * Clears the selection flag on every customer; the caller must call notifyDataSetChanged for
	 * the check marks to redraw.
	 */
	public void initFalse() {
		for (Customer bean : customers) {
			bean.setStatus(false);
		}
	}
}
