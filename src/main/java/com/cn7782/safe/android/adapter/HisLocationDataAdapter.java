/*
 * Binds a list of HisLocation records to list rows, each showing a location text and its time
 * formatted as month-day hour:minute. getView reuses inflated rows through a ViewHolder kept in
 * the row's tag and shows or hides an image strip according to each record's isClick flag. The
 * constructor stores the caller's list reference rather than a copy, so the caller changes that
 * list and then notifies the adapter.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.HisLocation;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HisLocationDataAdapter extends BaseAdapter{
	
	private List<HisLocation> hisLocations = new ArrayList<HisLocation>();
	private Context context;
	 HashMap<Integer,Boolean> isClickMap = new HashMap<Integer,Boolean>();
	private XPullRefreshListView mListView; 
	private ImageFetcher mImageFetcher;
	public HisLocationDataAdapter(Context context,XPullRefreshListView xListView,List<HisLocation> hisLocations) {
		this.context=context;
		this.hisLocations=hisLocations;
		this.mListView=xListView;
		 mImageFetcher = new ImageFetcher(context,240);
	     mImageFetcher.setLoadingImage(R.drawable.empty_photo);
	     mImageFetcher.setExitTasksEarly(false);
	}
	
	private  void initMap(){
		for (int i=0; i<hisLocations.size() ; i++ ){ 
			isClickMap.put(i, false);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The record is read first and then used for both the strip's visibility and the two text
		// fields.
		HisLocation hisLocation=hisLocations.get(position);
		final ViewHolder holder;
		// A new row is inflated and its child views are looked up only when the list has no
		// recycled row; otherwise the holder stored in the tag gives the same views without
		// another lookup.
		if (convertView==null) {
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.his_loc_item,null);
			holder=new ViewHolder();
			holder.tv_loc=(TextView)convertView.findViewById(R.id.tv_loc);
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.ly_image=(LinearLayout)convertView.findViewById(R.id.ly_image);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		// Shown for clicked records and hidden otherwise, so a recycled row that last held a
		// clicked record does not keep its strip visible.
		if (hisLocations.get(position).isClick()) {
				holder.ly_image.setVisibility(View.VISIBLE);
		} else {
			if (holder.ly_image.getVisibility()==View.VISIBLE) {
				holder.ly_image.setVisibility(View.GONE);
			}
        }
		
		holder.tv_loc.setText(hisLocation.getInfo_content());
		// info_date is read as epoch milliseconds, and the pattern zero-pads each field: month 3,
		// day 5 at 9:07 prints "03-05 09:07".
		holder.tv_date.setText(DateUtil.formartDate("MM-dd HH:mm", DateUtil.getDateFromMilliseconds(hisLocation.getInfo_date())));

		return convertView;
	}

	@Override
	public int getCount() {
		return hisLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return hisLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	static class ViewHolder{
		TextView tv_loc;
		TextView tv_date;
		LinearLayout ly_image;
	}

	
}
