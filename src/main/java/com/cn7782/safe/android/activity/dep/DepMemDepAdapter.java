/*
 * Lists department members grouped by department, showing a department heading only on the first
 * row of each run of equal dep_name values, so the list needs to be grouped by department to get
 * one heading per department. Rows whose Member reports isTempMember show a tip instead of member
 * data. For admins, tapping the tip opens DepNoDepUserListActivity for that department; others see
 * a text saying the department has no members. Member rows show name, mobile and an avatar loaded
 * through Universal Image Loader. The call button passes the member to the owning fragment's
 * showMenuItem.
 */
package com.cn7782.safe.android.activity.dep;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DepMemDepAdapter extends BaseAdapter{

	Context context;
	List<Member> members ;

	ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
	/**
	 * Fades in each image URI only the first time it finishes loading; the record of shown URIs is
	 * static, so it covers every adapter in the process.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	DepMemDepFragment depMemDepFragment;

	public DepMemDepAdapter(Context context, List<Member> members,
			DepMemDepFragment depMemDepFragment) {
		this.context = context;
		this.members = members;
		this.depMemDepFragment = depMemDepFragment;

		// The default header appears while loading, for an empty URI and on failure; loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_header)
		.showImageForEmptyUri(R.drawable.default_header)
		.showImageOnFail(R.drawable.default_header)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new SimpleBitmapDisplayer()) 
		.build();	
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Member getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView =  LayoutInflater.from(context).inflate(R.layout.depmemdep_item,null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tvDepName = (TextView) convertView.findViewById(R.id.tvDepName);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.imgbtn_call = (ImageButton) convertView.findViewById(R.id.imgbtn_call);
			holder.img_header = (ImageView) convertView.findViewById(R.id.img_header);
			holder.lyTip = (LinearLayout) convertView.findViewById(R.id.lyTip);
			holder.lyData = (LinearLayout) convertView.findViewById(R.id.lyData);
			holder.tvTip = (TextView) convertView.findViewById(R.id.tvTip);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so that the click listeners created below can capture the row's member.
		final Member member = members.get(position);
		
		
		if(needTitle(position)){
			holder.tvDepName.setText(member.getDep_name());
			holder.tvDepName.setVisibility(View.VISIBLE);
		}else{
			holder.tvDepName.setVisibility(View.GONE);
		}

		// The tip and data layouts are swapped explicitly on each call because a recycled view may
		// last have shown the other kind of row.
		if (member.isTempMember() ) {
			holder.lyTip.setVisibility(View.VISIBLE);
			holder.lyData.setVisibility(View.GONE);
			if (SharePreferenceUtil.getIsAdmin(context)) {
				holder.lyTip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,DepNoDepUserListActivity.class);
						intent.putExtra("from", 2);
						intent.putExtra("dep_id", member.getDep_id());
						context.startActivity(intent);
					}
				});
			} else {
				holder.tvTip.setText("该部门下还没有成员");
			}
		} else {
			holder.lyTip.setVisibility(View.GONE);
			holder.lyData.setVisibility(View.VISIBLE);
			holder.tv_name.setText(member.getUser_name());
			holder.tv_mobile.setText(member.getUser_mobile());
			// 显示头像
			if (!TextUtils.isEmpty(member.getUser_picture())) {
				String headerImageUrl = "http://www.header-host.example/"+member.getUser_picture();
				imageLoader.displayImage(headerImageUrl, holder.img_header, options,animateFirstListener);
			} else {
				imageLoader.cancelDisplayTask(holder.img_header);
				holder.img_header.setImageResource(R.drawable.default_header);
			}

			holder.imgbtn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					depMemDepFragment.showMenuItem(member);
				}
			});
		}

		return convertView;
	}

	/**
	 * Row 0 always gets a heading. A later row gets one only when both it and the row before have
	 * non-null, different department names: names A, A, B put headings on rows 0 and 2. A null
	 * name on either side hides the heading, and negative positions return false.
	 */
	private boolean needTitle(int position) {
		boolean sign = true;
		if(position==0){
			sign = true;
		}else{
			if(position<0){
				sign = false;
			}else{
				Member currentEntity = getItem(position);
				Member previousEntity = getItem(position-1);
				if(currentEntity != null && previousEntity!=null){
					String currentTitle = currentEntity.getDep_name();
					String previousTitle = previousEntity.getDep_name();
					if(previousTitle!=null && currentTitle !=null){
						// 只有两个都不相同时候,才显示title
						if(currentTitle.equals(previousTitle)){
							sign = false;
						}
					}else{
						sign = false;
					}
				}
				else{
					sign = false;
				}
			}
		}

		return sign;
	}



	public static class ViewHolder{
		TextView tvDepName ;
		public ImageButton imgbtn_call;
		ImageView img_header;
		TextView tv_name, tv_mobile;
		LinearLayout lyTip, lyData;
		TextView tvTip;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by all instances and synchronized; it gains one entry per distinct URI, and
		 * nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list entry by entry, so each check grows with the
				// number of URIs already shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
