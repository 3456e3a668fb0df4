/*
 * Adapter that shows the user names from a list of UserBean. A row is drawn in pressed colours
 * when its bean's status is true and in normal colours otherwise. The constructor sets every
 * bean's status to false, which changes the caller's objects.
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

public class DepNoDeUserListAdapter extends BaseAdapter{
	Context context;
	List<UserBean> userBeans;
	
	public DepNoDeUserListAdapter(Context context,List<UserBean> userBeans){
		this.context=context;
		this.userBeans=userBeans;
		initFalse();

	}
	
	@Override
	public int getCount() {
		return userBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are reached only through getView; getItem and getItemId return no real data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.depnouserlist_item, null);

			holder = new ViewHolder();
			// Rows are reused, and the holder tag avoids repeating findViewById.
			convertView.setTag(holder);

			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserBean userBean=userBeans.get(position);
		holder.tvUserName.setText(userBean.getUsername());
		// Both branches set the text and background colours, so a reused row never keeps the
		// colours of its previous bean.
		if(userBean.isStatus())
		{
			holder.tvUserName.setTextColor(context.getResources().getColor(R.color.white));
			holder.tvUserName.setBackgroundResource(R.color.btn_color_pressed);
		}else
		{
			holder.tvUserName.setTextColor(context.getResources().getColor(R.color.tab_font_color));
			holder.tvUserName.setBackgroundResource(R.color.btn_color_normal);

		}
		return convertView;
	}
	
	/**
	 * Clears every bean's status; rows show the change only after they are redrawn.
	 */
	public void initFalse() {
		for(UserBean bean:userBeans)
		{
			bean.setStatus(false);
		}
	}

	static class ViewHolder {
		TextView tvUserName;

	}

}
