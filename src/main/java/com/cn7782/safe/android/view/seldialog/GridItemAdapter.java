/*
 * Feeds a list of GridFunItem objects to an AdapterView, one cell per list entry. Each cell
 * inflates dialoggridviewitem and takes its image and label from the item at the same position.
 * The view holder is stored in the cell's tag, so recycled cells reuse their looked-up child
 * views.
 */
package com.cn7782.safe.android.view.seldialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.R;

import java.util.ArrayList;
import java.util.List;

public class GridItemAdapter extends BaseAdapter {
	List<GridFunItem> funItems = new ArrayList<GridFunItem>();
	Context context;
	public GridItemAdapter(Context context,List<GridFunItem> funItems){
		this.context = context;
		// The field keeps the caller's list reference, so later changes to that list show up in
		// getCount and getView.
		this.funItems = funItems;
	}
	@Override
	public int getCount() {
		return funItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads the item from funItems by position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.dialoggridviewitem, null);
			holder = new ViewHolder();
			// The holder is tagged on the new view, so when this view comes back as convertView
			// the else branch can skip both findViewById lookups.
			convertView.setTag(holder);
			holder.imgFun = (ImageView)convertView.findViewById(R.id.imgFun);
			holder.tvFunDesc = (TextView)convertView.findViewById(R.id.tvFunDesc);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The position must be within 0 and getCount()-1; getView then overwrites the label and
		// image, so a recycled cell never shows an earlier item.
		GridFunItem funItem = funItems.get(position);
		holder.tvFunDesc.setText(funItem.getFunDesc());
		holder.imgFun.setImageResource(funItem.getResId());
		return convertView;
	}
	
	
	static class ViewHolder{
		ImageView imgFun;//功能图片
		TextView tvFunDesc;//功能描述
	}

}
