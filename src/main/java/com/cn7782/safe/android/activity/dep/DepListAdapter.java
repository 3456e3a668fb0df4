/*
 * Shows each department as a row with its name and a check icon, and highlights the rows whose
 * model is checked. It keeps the caller's list by reference, so changes made to that list appear
 * after notifyDataSetChanged. The constructor clears every checked flag, so no row starts
 * selected.
 */
package com.cn7782.safe.android.activity.dep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.DepModel;

import java.util.List;

public class DepListAdapter extends BaseAdapter {

	Context context;
	List<DepModel> depModels;
	public DepListAdapter(Context context,List<DepModel> depModels){
		this.context = context;
		this.depModels = depModels;
		initFalse();
	}
	
	@Override
	public int getCount() {
		return depModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read from the list itself, as
		// DepListActivity does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
		// reuse that holder instead of looking the views up again.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.deplist_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvDepName = (TextView) convertView.findViewById(R.id.tvDepName);
			holder.imgChoose = (ImageView) convertView.findViewById(R.id.imgChoose);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		DepModel depModel = depModels.get(position);
		holder.tvDepName.setText(depModel.getDep_name());
		// Both branches set the background and the icon, because a recycled row still shows
		// whatever state it was last drawn with.
		if(depModel.isChecked()){
			convertView.setBackgroundResource(R.color.btn_color_pressed);
			holder.imgChoose.setImageResource(R.drawable.btn_check_on_normal);
		}else{
			convertView.setBackgroundResource(R.color.btn_color_normal);
			holder.imgChoose.setImageResource(R.drawable.btn_check_off_normal);
		}
		return convertView;
	}

	/**
	 * Clears the checked flag on every model in the shared list; the screen repaints only after
	 * notifyDataSetChanged.
	 */
	public void initFalse(){
		for(DepModel model:depModels){
			model.setChecked(false);
		}
	}
	
	static class ViewHolder{
		TextView tvDepName;
		ImageView imgChoose;
	}
}
