/*
 * Feeds a list view with customer rows showing name, address and phone, each with a button that
 * opens a choice dialog to call the customer, open its detail screen or open its follow-up
 * history. getView recycles row views through ViewHolder and rebinds the texts and button listener
 * for the current position, while showMenuItem builds the dialog items and hands them to
 * SelDialogTools.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.Customer;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.util.ArrayList;
import java.util.List;

public class CustomerDataAdapter extends BaseAdapter {
	Context context;
	/**
	 * Holds the caller's list itself rather than a copy, so getCount and getView read whatever
	 * that list contains at call time.
	 */
	List<Customer> customers;

	public CustomerDataAdapter(Context context, List<Customer> customers) {
		this.context = context;
		this.customers = customers;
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
		// A new row inflates the layout once and caches its child views in the tag; a recycled row
		// takes them back from getTag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.customer_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tvTel);
			holder.tvCustomerName = (TextView) convertView
					.findViewById(R.id.tvCustomerName);
			holder.imgbtnCall = (ImageButton) convertView
					.findViewById(R.id.imgbtnCall);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind so a recycled row's button acts on the customer
		// now shown, not the one it held before.
		final Customer customer = customers.get(position);
		holder.imgbtnCall.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuItem(customer);
			}
		});
		holder.tvAddress.setText(customer.getCus_address());
		holder.tvTel.setText(customer.getCus_tel());
		holder.tvCustomerName.setText(customer.getCus_name());
		return convertView;
	}

	static class ViewHolder {
		TextView tvAddress;
		TextView tvTel;
		TextView tvCustomerName;
		ImageButton imgbtnCall; // 电话
	}

	/**
	 * Items run top to bottom as the customer name title, call, detail view, follow-up history and
	 * cancel; the title and cancel items override no onClick.
	 */
	private void showMenuItem(final Customer customer) {
		ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
		mItems.add(new DialogItem(customer.getCus_name(),
				R.layout.custom_dialog_title));
		mItems.add(new DialogItem("打电话:" + customer.getCus_tel(),
				R.layout.custom_dialog_normal) {

			@Override
			public void onClick() {
				CommonUtil.callPhoneNum(context, customer.getCus_tel());
			}
		});
		mItems.add(new DialogItem("查看客户详情", R.layout.custom_dialog_normal) {

			@Override
			public void onClick() {
				Intent intent = new Intent(context,
						CustomerDetailAcitivty.class);
				// The detail screen gets the VIEW mode constant, the customer id and the whole
				// Customer object.
				intent.putExtra("from", CustomerDetailAcitivty.VIEW);
				intent.putExtra("cus_id", customer.getCus_id());
				intent.putExtra("data", customer);
				context.startActivity(intent);
			}
		});
		mItems.add(new DialogItem("客户跟进记录", R.layout.custom_dialog_normal) {

			@Override
			public void onClick() {
				Intent intent = new Intent(context,
						CustomerSubitHisActivity.class);
				intent.putExtra("cus_id", customer.getCus_id());
				// The history screen is opened with the current user id stored in shared
				// preferences alongside the customer id.
				intent.putExtra("user_id",
						SharePreferenceUtil.getMyUser_Id(context));
				context.startActivity(intent);
			}
		});
		mItems.add(new DialogItem(R.string.sel_photo_cancel,
				R.layout.custom_dialog_special));
		SelDialogTools.createCustomDialog(context, mItems,
				R.style.CustomDialogOld);
	}
}
