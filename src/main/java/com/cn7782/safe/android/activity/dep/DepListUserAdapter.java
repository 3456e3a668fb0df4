/*
 * Shows each UserBean's name in a grid cell and colours the cell by the bean's status flag, which
 * is the selection state. It holds the caller's list by reference, so beans the caller appends
 * appear after notifyDataSetChanged. initFalse and initTrue flip every flag but leave redrawing to
 * the caller.
 */
package com.cn7782.safe.android.activity.dep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.UserBean;

import java.util.List;

public class DepListUserAdapter extends BaseAdapter{

	Context context;
	List<UserBean> userBeans;

	public DepListUserAdapter(Context context, List<UserBean> userBeans) {
		this.context = context;
		this.userBeans = userBeans;

		// Runs over the list as it is at construction; beans added later are not reset.
		initFalse();
	}

	@Override
	public int getCount() {
		return userBeans.size();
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
		ViewHolder holder;
		// The holder is tagged onto the inflated cell so that recycled cells skip the findViewById
		// lookup.
		if(convertView==null){
			convertView =  LayoutInflater.from(context).inflate(R.layout.depnouserlist_item,null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		UserBean userBean = userBeans.get(position);

		holder.tvUserName.setText(userBean.getUsername());

		if (userBean.isStatus()) {
			holder.tvUserName.setTextColor(context.getResources().getColor(R.color.white));
			holder.tvUserName.setBackgroundResource(R.color.btn_color_pressed);
		} else {
			holder.tvUserName.setTextColor(context.getResources().getColor(R.color.tab_font_color));
			holder.tvUserName.setBackgroundResource(R.color.btn_color_normal);
		}

		return convertView;
	}

	static class ViewHolder{
		TextView tvUserName ;
	}

	/**
	 * 初始化所有为false
	 */
	public void initFalse() {
		for (UserBean bean : userBeans) {
			bean.setStatus(false);
		}
	}

	/**
	 * 初始化所有为true
	 */
	public void initTrue() {
		for (UserBean bean : userBeans) {
			bean.setStatus(true);
		}
	}
}
