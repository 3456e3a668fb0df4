/*
 * Feeds a multi-column pull-to-refresh list with event cards, kept in the adapter's own LinkedList
 * that only addItemLast (append) and addItemTop (replace) change. For each event, getView chooses
 * between a picture card, used when the event has a small-picture height and loaded through
 * ImageFetcher, and a text card that shows the common header instead. It then fills the author
 * avatar, name, location, type label and subtype, date, a type icon and a linked customer. Tapping
 * either avatar or the header row opens MemberWorkAndLocActivity for the event's author. Neither
 * list method redraws anything, so callers follow them with notifyDataSetChanged.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XPullMutiColumnListView;

/*
 * TA的事件列表
 */
public class TaEventDataAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and filled only through addItemLast and addItemTop; getCount, getItem
	 * and getView read it by position.
	 */
	private LinkedList<EventModel> eventModels;
	private Context context;
	private XPullMutiColumnListView mListView; 
	private ImageFetcher mImageFetcher;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public TaEventDataAdapter(Context context,XPullMutiColumnListView xListView){
		this.context=context;
		eventModels=new LinkedList<EventModel>();	
		 this.mListView=xListView;
		 // ImageFetcher loads the large event pictures, while the ImageLoader singleton below
		 // loads the avatars.
		 mImageFetcher = new ImageFetcher(context,240);
	     mImageFetcher.setLoadingImage(R.drawable.empty_photo);
	     mImageFetcher.setExitTasksEarly(false);
	     // Avatars fall back to default_header for stub, empty-URI and failed loads, are cached in
	     // memory and on disk, and fade in only through animateFirstListener.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		EventModel eventModel=eventModels.get(position);
		final ViewHolder holder;
		if (convertView==null) {
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item,null);
			holder=new ViewHolder();
			holder.imageView=(ScaleImageView)convertView.findViewById(R.id.news_pic);
			holder.transparent_container=(LinearLayout) convertView.findViewById(R.id.transparent_container);
			holder.rl_header=(RelativeLayout) convertView.findViewById(R.id.rl_header);
			holder.rl_name=(RelativeLayout) convertView.findViewById(R.id.rl_name);
			
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_location=(TextView) convertView.findViewById(R.id.tv_location);
			holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
		    holder.ly_location=(LinearLayout) convertView.findViewById(R.id.ly_location);
		    
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			
			holder.kq_img_contioner=(LinearLayout) convertView.findViewById(R.id.ly_kq);
		    holder.kq_time=(TextView) convertView.findViewById(R.id.kq_time);
		    holder.icon_type=(ImageView) convertView.findViewById(R.id.icon_type);
		    holder.img_header=(ImageView) convertView.findViewById(R.id.img_header);
		    holder.common_header=(View) convertView.findViewById(R.id.common_header);
		    holder.common_header_img_header=(ImageView) holder.common_header.findViewById(R.id.img_common_header);
			holder.tv_common_name=(TextView) holder.common_header.findViewById(R.id.tv_common_name);
			
			holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);   
			holder.tv_addresslabel=(TextView) convertView.findViewById(R.id.tv_addresslabel);
			
			holder.lySubType=(LinearLayout) convertView.findViewById(R.id.lySubType);
			holder.tv_subtype = (TextView) convertView.findViewById(R.id.tv_subtype);
			
			holder.lyCustomer=(LinearLayout) convertView.findViewById(R.id.lyCustomer);
			holder.tvCustomerName=(TextView) convertView.findViewById(R.id.tvCustomerName);
			
			holder.imgUnRead=(ImageView) convertView.findViewById(R.id.imgUnRead);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
	    // The width is fixed at 200 on every bind; the picture branch then sets the height from
	    // the model.
	    holder.imageView.setImageWidth(200);
	    //相册
		if (eventModel.getEvent_pic_s_height()==null
				|| eventModel.getEvent_pic_s_height().length() == 0) {
			// A null or empty small-picture height selects the text card: the picture, overlay,
			// header and name rows are hidden and the common header is shown instead.
			holder.transparent_container.setVisibility(View.GONE);
			holder.rl_header.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.rl_name.setVisibility(View.GONE);
			holder.common_header.setVisibility(View.VISIBLE);
			
			// Text card avatar: the fixed server prefix plus the relative image path, or the
			// default header when there is none.
			if (!TextUtils.isEmpty(eventModel.getEvent_user_image())) {
				String headerImageurl= "http://www.fieldapp.example/"+eventModel.getEvent_user_image();

				imageLoader.displayImage(headerImageurl, holder.common_header_img_header,options,animateFirstListener);
			}else {
	            holder.common_header_img_header.setImageResource(R.drawable.default_header);
			}
			
			// An empty name clears the TextView's text.
			if (!TextUtils.isEmpty(eventModel.getEvent_user_name())) {
				holder.tv_common_name.setText(eventModel.getEvent_user_name());
			} else {
				holder.tv_common_name.setText("");
			}
			
		} else {
			// Every view that the text branch toggles is switched back here, so a recycled row can
			// move between the two cards.
			holder.transparent_container.setVisibility(View.VISIBLE);
			holder.rl_header.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.rl_name.setVisibility(View.VISIBLE);
			holder.common_header.setVisibility(View.GONE);
			// The height must be a decimal integer string: "320" sets 320, and a non-numeric value
			// makes Integer.parseInt throw NumberFormatException.
			holder.imageView.setImageHeight(Integer.parseInt(eventModel
					.getEvent_pic_s_height()));
			
			// The picture URL is the server prefix plus event_pic_s; the loading placeholder is
			// set again before each load.
			String imageUrl = "http://www.fieldapp.example/"+eventModel.getEvent_pic_s();
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
			mImageFetcher.loadImage(imageUrl, holder.imageView);
		}
		
		//头像
		if (!TextUtils.isEmpty(eventModel.getEvent_user_image())) {
			// The main avatar is set on every row whatever the card type, so a text card requests
			// the same URL for both avatar views.
			String headerImageurl= "http://www.fieldapp.example/"+eventModel.getEvent_user_image();
			LogUtil.d("coder", "  headerImageurl:"+headerImageurl);
			imageLoader.displayImage(headerImageurl, holder.img_header,options,animateFirstListener);
		}else {
            holder.img_header.setImageResource(R.drawable.default_header);
		}
		
		
		// All three listeners are created again on each bind, so a recycled row opens the author
		// of the event it shows now rather than the one it first held.
		holder.img_header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(),eventModel.getEvent_user_name());
				
			}
		});
		holder.common_header_img_header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(),eventModel.getEvent_user_name());
				
			}
		});
		holder.rl_header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(),eventModel.getEvent_user_name());
				
			}
		});
		
		if (!TextUtils.isEmpty(eventModel.getEvent_user_name())) {
			holder.tv_name.setText(eventModel.getEvent_user_name());
		}
		
		// The label, text and container of the location group are shown or hidden together
		// according to whether a location string exists.
		if (!TextUtils.isEmpty(eventModel.getEvent_loc_str())) {
			holder.tv_addresslabel.setVisibility(View.VISIBLE);
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(eventModel.getEvent_loc_str());
			holder.ly_location.setVisibility(View.VISIBLE);
		} else {
			holder.ly_location.setVisibility(View.GONE);
			holder.tv_addresslabel.setVisibility(View.GONE);
			holder.tv_location.setVisibility(View.GONE);
		}
		
		holder.tv_content.setText(eventModel.getEvent_content());
		// The event type is mapped to a display string by CommonUtil, and a colon is appended.
		holder.tv_type.setText(CommonUtil.getEventTypeStrByEventType(context,eventModel.getEvent_type())+":");
	
		//公告、上报子类型
		if (!TextUtils.isEmpty(eventModel.getType())) {
			// The notice test matches any event type ending in "T_NOTICE", while the report test
			// needs exactly "T_REPORT". For any other type the buffer stays empty and the subtype
			// row is shown with blank text.
			StringBuffer typeSB=new StringBuffer();
			if (eventModel.getEvent_type().endsWith("T_NOTICE")) {
				//公告
				typeSB.append(CommonUtil.getNoticeTypeStrByType(context,eventModel.getType()));
			} else if (eventModel.getEvent_type().equals("T_REPORT")) {
				//上报
				typeSB.append(CommonUtil.getReportStrByType(context,eventModel.getType()));
			} 
			
		    holder.lySubType.setVisibility(View.VISIBLE);
			holder.tv_subtype.setText(typeSB.toString());
		} else {
			holder.lySubType.setVisibility(View.GONE);
		}
		
		
		
		
		// Content and type label are hidden only when the event has neither text nor small
		// picture. The share, notice and report branches below set the same two views again from
		// the text alone.
		if (TextUtils.isEmpty(eventModel.getEvent_content()) && TextUtils.isEmpty(eventModel.getEvent_pic_s())) {
			
			holder.tv_content.setVisibility(View.GONE);
			holder.tv_type.setVisibility(View.GONE);
		
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_type.setVisibility(View.VISIBLE);
		}
		
		
		// event_date must be a decimal string of epoch milliseconds; Long.parseLong throws
		// NumberFormatException on anything else.
		holder.tv_date.setText(DateUtil.formartDate("MM-dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(eventModel.getEvent_date()))));
		
		//考勤图片展示
		//根据返回的type显示相应图标
		holder.kq_time.setVisibility(View.VISIBLE);
		
		// kq_time is made visible before the branches because the share, notice and report
		// branches hide it, and a recycled row would otherwise stay hidden. Attendance events with
		// kq_type "1" or "2" show the icon container with the server-supplied kq_desc and the
		// home_kaoqing icon.
		if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")) {
			LogUtil.d("coder", eventModel.getEvent_type());
			String kqType=eventModel.getKq_type();
			
			if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE") 
					&& kqType.equals("1")) {
				//上班考勤
				holder.kq_img_contioner.setVisibility(View.VISIBLE);
				String time=DateUtil.formartDate("MM-dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(eventModel.getEvent_date())));
				BaseApplication.getInstance();
				String clockTime=BaseApplication.preferences.getString("kq_start_time_ck", "09:00");
				String compareTime=time.split(" ")[1];
				// The text shown is the event's kq_desc, not the formatted time or the preference
				// value read above.
				holder.kq_time.setText(eventModel.getKq_desc());
				holder.icon_type.setImageResource(R.drawable.home_kaoqing);
				
			} else if(eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")
					&& kqType.equals("2")){
				LogUtil.d("coder", "下班考勤");
				//下班考勤
				holder.kq_img_contioner.setVisibility(View.VISIBLE);
				String time=DateUtil.formartDate("MM-dd HH:mm", DateUtil.getDateFromMilliseconds(Long.parseLong(eventModel.getEvent_date())));
				
				BaseApplication.getInstance();
				String clockTime=BaseApplication.preferences.getString("kq_end_time_ck", "18:00");
				String compareTime=time.split(" ")[1];
				holder.kq_time.setText(eventModel.getKq_desc());
				holder.icon_type.setImageResource(R.drawable.home_kaoqing);
			}
			
		} else if (eventModel.getEvent_type().equals("T_CHECK")
				&& eventModel.getEvent_pic_s().length() == 0) {
			LogUtil.d("图片链接", eventModel.getEvent_pic_s());
			// A check-in without a picture uses kq_time to show the location string and hides the
			// location row, so the location is not shown twice.
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_qiandao);
			holder.kq_time.setText(eventModel.getEvent_loc_str());
			holder.ly_location.setVisibility(View.GONE);
		} else if (eventModel.getEvent_type().equals("T_SHARE")
				&& eventModel.getEvent_pic_s().length() == 0) {
			
			if (TextUtils.isEmpty(eventModel.getEvent_content())) {
				
				holder.tv_content.setVisibility(View.GONE);
				holder.tv_type.setVisibility(View.GONE);
			
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_type.setVisibility(View.VISIBLE);
			}
			// A share without a picture shows the home_share icon, hides kq_time and makes the
			// location row visible again whether or not a location exists.
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_share);
			holder.kq_time.setVisibility(View.GONE);
			holder.ly_location.setVisibility(View.VISIBLE);
		} else if (eventModel.getEvent_type().equals("T_NOTICE")
				&& eventModel.getEvent_pic_s().length() == 0) {
			if (TextUtils.isEmpty(eventModel.getEvent_content())) {
				
				holder.tv_content.setVisibility(View.GONE);
				holder.tv_type.setVisibility(View.GONE);
			
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_type.setVisibility(View.VISIBLE);
			}
			// A notice without a picture shows the home_notice icon; kq_time is hidden.
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_notice);
			holder.kq_time.setVisibility(View.GONE);
		} else if (eventModel.getEvent_type().equals("T_REPORT")
				&& eventModel.getEvent_pic_s().length() == 0) {
			
			if (TextUtils.isEmpty(eventModel.getEvent_content())) {
				
				holder.tv_content.setVisibility(View.GONE);
				holder.tv_type.setVisibility(View.GONE);
			
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_type.setVisibility(View.VISIBLE);
			}
			// A report without a picture shows the home_shangbao icon; kq_time is hidden.
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_shangbao);
			holder.kq_time.setVisibility(View.GONE);
		} else {
			// Any other event, including every event that has a small picture, hides the icon
			// container.
			holder.kq_img_contioner.setVisibility(View.GONE);
		}
		
		//关联客户
		if (!TextUtils.isEmpty(eventModel.getCus_name())) {
			// The customer row appears only when a customer name is set, so recycled rows lose a
			// stale one.
			holder.lyCustomer.setVisibility(View.VISIBLE);
			holder.tvCustomerName.setText(eventModel.getCus_name());
		} else {
			holder.lyCustomer.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return eventModels.size();
	}

	@Override
	public EventModel getItem(int position) {
		return eventModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	 public void addItemLast(List<EventModel> datas) {
		// Appends in the given order to the end of the list; the caller triggers the redraw.
		eventModels.addAll(datas);	    
 	}

 	 public void addItemTop(List<EventModel> datas) {
 		

 		// Clears first and then copies every element of datas in order, so the list is replaced
 		// rather than prepended to.
 		eventModels.clear();
 		for (EventModel info : datas) {
 			eventModels.add(info);
 		}
 	}
 	 
 	 public void setReadFlag(int position){
 		 
 	 }
 	 
 	 /**
 	  * Filled once when a row is inflated and kept in the row's tag. The common header's avatar
 	  * and name are looked up inside common_header, not in the whole row.
 	  */
 	 static class ViewHolder{ 
 		ScaleImageView imageView;
 		LinearLayout transparent_container;
 		RelativeLayout rl_header;
		RelativeLayout rl_name;
		TextView tv_name;
		TextView tv_location;
		TextView tv_content;
		LinearLayout ly_location;
		TextView tv_date;
		LinearLayout kq_img_contioner;
		TextView kq_time;
		ImageView icon_type;
		TextView tv_type;
		TextView tv_addresslabel;
		ImageView img_header;
		View common_header;
		ImageView common_header_img_header;
		TextView tv_common_name;
		
		/* 公告、上报事件子类型*/
		LinearLayout lySubType;
		TextView tv_subtype;
		
		LinearLayout lyCustomer;
		TextView tvCustomerName;
		
		ImageView imgUnRead;
   }
 	 
 	 private void gotoPersonDetailActivity(String user_id,String userName) {
			// The extras are keyed "user_id" and "userName" and carry the event author's id and
			// name.
			Intent intent=new Intent(context, MemberWorkAndLocActivity.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("userName", userName);
			context.startActivity(intent);
        }
 	 
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance for the life of the process. It grows
		 * by one entry for each distinct URI, and each call on it is synchronized on its own.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage!=null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in over 300 ms; later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				} 
			}
		}
	} 		 
}
