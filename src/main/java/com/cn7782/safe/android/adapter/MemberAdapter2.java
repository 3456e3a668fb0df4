/*
 * Shows department members as list rows grouped under the first letter of their pinyin, with name,
 * mobile number, avatar and a call button. getView fills a recycled ViewHolder row, asks needTitle
 * whether the row starts a new letter group, and loads the avatar through the shared Universal
 * Image Loader singleton. Taps on the call button go back to the owning DepMemListFragment through
 * showMenuItem. An avatar fades in only the first time its URL finishes loading, and that is
 * tracked in a static list inside AnimateFirstDisplayListener.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.DepMemListFragment;
import com.cn7782.safe.android.model.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MemberAdapter2 extends BaseAdapter {
	Context context;
	List<Member> members;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DepMemListFragment depMemListFragment;
	public MemberAdapter2(Context context, List<Member> members,DepMemListFragment depMemListFragment) {
		this.context=context;
		this.members=members;
		this.depMemListFragment=depMemListFragment;
		// Stub, empty-URI and failed loads all show default_header. Images are cached in memory
		// and on disk and are drawn with no animation, which leaves the fade to the listener.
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.member_item2, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_sortkey=(TextView) convertView.findViewById(R.id.tv_sortkey);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_mobile=(TextView) convertView.findViewById(R.id.tv_mobile);
			holder.imgbtn_call=(ImageButton) convertView.findViewById(R.id.imgbtn_call);
			holder.img_header=(ImageView) convertView.findViewById(R.id.img_header);
			holder.tvTip=(TextView) convertView.findViewById(R.id.tvTip);
		} else {
			holder = (ViewHolder) convertView.getTag();
         }
		final Member member=members.get(position);
		// The header letter is the uppercased first pinyin character, so "zhang" shows "Z". Rows
		// that do not start a group hide the header, because a recycled row may still have it
		// visible.
		if (needTitle(position)) {
			String pinyin =member.getPinyin();
			holder.tv_sortkey.setText(pinyin.substring(0,1).toUpperCase()); 
			holder.tv_sortkey.setVisibility(View.VISIBLE);
		} else {
			holder.tv_sortkey.setVisibility(View.GONE); 
		}
		holder.tv_name.setText(member.getUser_name());
		holder.tv_mobile.setText(member.getUser_mobile());
		
		if (!TextUtils.isEmpty(member.getUser_picture())) {
			// The avatar URL is the fixed server prefix followed by the member's relative picture
			// path.
			String headerImageUrl= "http://www.fieldapp.example/"+member.getUser_picture();
			
            holder.img_header.setTag(headerImageUrl);
            imageLoader.displayImage(headerImageUrl, holder.img_header, options,animateFirstListener);
            
		}else {
            // Cancelling first stops a load that was started earlier for this recycled ImageView
            // from replacing the default avatar after it is set.
            imageLoader.cancelDisplayTask(holder.img_header);
            holder.img_header.setImageResource(R.drawable.default_header);
		}

        // The listener is replaced on every bind, so a tap always passes the member this row shows
        // now.
        holder.imgbtn_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				depMemListFragment.showMenuItem(member);
			}
		});
		return convertView;
	}
	
	
	/**
	 * Only neighbouring rows are compared, so the list must be ordered by pinyin for each letter
	 * to get one header. For pinyins "li", "Liu", "ma" the results are true (position 0), false
	 * (same letter, case ignored) and true.
	 */
	private boolean needTitle(int position) {	
		if (position==0){
		    return true;
		}
		if (position < 0) {
			return false;  
		}  		
        Member currentEntity=getItem(position); 
        Member preEntity =getItem(position-1);
		if (null==currentEntity || null==preEntity) {
			return false;
		}
		
		String currentStr=currentEntity.getPinyin().substring(0,1).toLowerCase();
		String previewStr=preEntity.getPinyin().substring(0,1).toLowerCase();
		if (null == previewStr || null==currentStr) {
			return false;
		} else {
		    if (currentStr.equals(previewStr)){
			    return false; 
		    }
			return true;  
		}  
	}
	
	public static class ViewHolder {
		TextView tvTip;
		TextView tv_sortkey;
		TextView tv_name;
		TextView tv_mobile;
		public ImageButton imgbtn_call;
		ImageView img_header;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance and lasts for the process. It grows
		 * by one entry for each distinct URI. The synchronized wrapper locks each call on its own.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage!=null) {
				ImageView imageView = (ImageView) view;
				// contains and add are two separate locked calls, so two completions for the same
				// URI arriving together could both animate.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				} 
			}
		}
	}
	
	
}
