/*
 * Supplies grid cells for a list of feature items, each with a title, an icon and an optional
 * count badge. getView inflates the cell layout only when no recycled view is offered, caches its
 * children in a ViewHolder kept as the view's tag, then fills them from the FunItemModel at that
 * position.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.FunItemModel;

import java.util.List;

public class FunGridAdapter extends BaseAdapter {
	private Context context;

	List<FunItemModel> funItemModels;

	public FunGridAdapter(Context context, List<FunItemModel> funItemModels) {
		super();
		this.context = context;
		this.funItemModels = funItemModels;

	}

	@Override
	public int getCount() {
		return funItemModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.funitme2, null);
			holder = new ViewHolder();
			holder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.icon_bg = (ImageView) convertView.findViewById(R.id.icon_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FunItemModel funItemModel = funItemModels.get(position);
		holder.item_title.setText(funItemModel.getFunString());
		holder.icon_bg.setImageResource(funItemModel.getIconId());
		// A count of zero hides the badge; any other count is shown as text, so 3 becomes "3". The
		// else branch must set VISIBLE again because a recycled cell may have been hidden for an
		// earlier zero-count item.
		if (funItemModel.getNotifyNum() == 0) {
			holder.tv_num.setVisibility(View.GONE);
		} else {
			holder.tv_num.setText(funItemModel.getNotifyNum() + "");
			holder.tv_num.setVisibility(View.VISIBLE);
		}
		// Every cell gets the same background colour from resources, whatever its position.
		convertView.setBackgroundColor((context.getResources()
				.getColor(R.color.workItemColor)));
		return convertView;
	}

	static class ViewHolder {
		ImageView icon_bg;
		TextView item_title;
		TextView tv_num;
	}

}
