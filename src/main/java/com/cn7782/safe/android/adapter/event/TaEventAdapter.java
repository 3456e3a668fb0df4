/*
 * Binds a list of event records to list rows, picking one row layout's parts per record. Records
 * are held in one linked list that addItemTop replaces and addItemLast extends, and getView reads
 * it by position. Each row shows type, sub-type, author, content, address, customer and date, and
 * shows or hides blocks by which fields are empty and by event type. Event pictures load through
 * an ImageFetcher and avatars through the shared ImageLoader. Tapping either avatar opens the
 * member screen for that record's author.
 */
package com.cn7782.safe.android.adapter.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.LinkedList;
import java.util.List;

public class TaEventAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	/**
	 * Backs getCount and getItem, so each list position indexes this list directly.
	 */
	private LinkedList<EventModel> eventModels;
	private ImageFetcher mImageFetcher;

	/**
	 * List type of the screen this adapter serves, not of any one record. getView compares it with
	 * T_NOTICE and T_REPORT to decide where sub-type text is shown.
	 */
	private String event_type = "";

	public TaEventAdapter(Context context, String event_type) {
		this.context = context;
		this.event_type = event_type;
		eventModels = new LinkedList<EventModel>();

		// Loads only the event pictures; empty_photo is shown until a load completes.
		mImageFetcher = new ImageFetcher(context, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
	}

	/**
	 * Appends in the given order after existing rows; a null list throws from addAll.
	 */
	public void addItemLast(List<EventModel> datas) {
		eventModels.addAll(datas);
	}

	/**
	 * Replaces the whole contents rather than prepending. A null list throws only after the clear,
	 * leaving the adapter empty.
	 */
	public void addItemTop(List<EventModel> datas) {
		eventModels.clear();
		for (EventModel info : datas) {
			eventModels.add(info);
		}
	}

	@Override
	public int getCount() {
		return eventModels.size();
	}

	@Override
	public EventModel getItem(int arg0) {
		return eventModels.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Views are recycled, so a holder is built once per inflated row and kept in its tag. A
		// reused row keeps the previous record's visibility and text, which is why each branch
		// below sets every block it touches to a definite state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_item2, null);
			holder = new ViewHolder();
			holder.lyNoImg = (LinearLayout) convertView.findViewById(R.id.lyNoImg);
			holder.lyImg = (LinearLayout) convertView.findViewById(R.id.lyImg);
			holder.lySubType = (LinearLayout) convertView.findViewById(R.id.lySubType);
			holder.lyContentDesc = (LinearLayout) convertView.findViewById(R.id.lyContentDesc);
			holder.lyAddress = (LinearLayout) convertView.findViewById(R.id.lyAddress);

			holder.tvEventType = (TextView) convertView.findViewById(R.id.tvEventType);
			holder.tvSubType = (TextView) convertView.findViewById(R.id.tvSubType);
			holder.tvKQDesc = (TextView) convertView.findViewById(R.id.tvKQDesc);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);

			holder.lyContentAndress2 = (LinearLayout) convertView.findViewById(R.id.lyContentAndress2);
			holder.lyContentDesc2 = (LinearLayout) convertView.findViewById(R.id.lyContentDesc2);
			holder.lyAddress2 = (LinearLayout) convertView.findViewById(R.id.lyAddress2);
			holder.tvName2 = (TextView) convertView.findViewById(R.id.tvName2);
			holder.tvContent2 = (TextView) convertView.findViewById(R.id.tvContent2);
			holder.tvAddress2 = (TextView) convertView.findViewById(R.id.tvAddress2);

			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.imgHead2 = (ImageView) convertView.findViewById(R.id.imgHead2);
			holder.imgDetail = (ScaleImageView) convertView.findViewById(R.id.imgDetail);
			holder.imgUnRead = (ImageView) convertView.findViewById(R.id.imgUnRead);
			holder.lyCustomer = (LinearLayout) convertView.findViewById(R.id.lyCustomer);
			holder.lyCustomer2 = (LinearLayout) convertView.findViewById(R.id.lyCustomer2);
			holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
			holder.tvCustomerName2 = (TextView) convertView.findViewById(R.id.tvCustomerName2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EventModel eventModel = eventModels.get(position);
		holder.tvEventType.setText(CommonUtil.getEventTypeStrByEventType(context, eventModel.getEvent_type()));
		// 如果没有图片
		if (eventModel.getEvent_pic_s_height() == null || eventModel.getEvent_pic_s_height().length() == 0) {
			holder.lyImg.setVisibility(View.GONE);
			holder.lyNoImg.setVisibility(View.VISIBLE);
		} else {
			holder.lyImg.setVisibility(View.VISIBLE);
			holder.lyNoImg.setVisibility(View.GONE);
			// Width is fixed at 200 and height comes from the record's height string, so the view
			// can reserve space before the bitmap arrives. For example, height "150" gives a 200
			// by 150 slot. A non-numeric height throws NumberFormatException.
			holder.imgDetail.setImageWidth(200);
			holder.imgDetail.setImageHeight(Integer.parseInt(eventModel.getEvent_pic_s_height()));
			final String imageUrl = "http://www.eventhost.example/" + eventModel.getEvent_pic_s();
			// Reset on every bind because the fetcher is shared by all rows.
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
			mImageFetcher.loadImage(imageUrl, holder.imgDetail);
		}
		// The same avatar goes to both head views because the layout has one author block for rows
		// with a picture and one for rows without.
		if (!TextUtils.isEmpty(eventModel.getEvent_user_image())) {
			final String headerImageurl = "http://www.eventhost.example/" + eventModel.getEvent_user_image();
			LogUtil.d("coder", "  headerImageurl:" + headerImageurl);
			imageLoader.displayImage(headerImageurl, holder.imgHead, options);
			imageLoader.displayImage(headerImageurl, holder.imgHead2, options);
		} else {
			// Cancelling keeps a pending load for the recycled row's previous record from landing
			// on this one after the default image is set.
			imageLoader.cancelDisplayTask(holder.imgHead);
			imageLoader.cancelDisplayTask(holder.imgHead2);
			holder.imgHead.setImageResource(R.drawable.default_header);
			holder.imgHead2.setImageResource(R.drawable.default_header);
		}
		// 头像点击
		holder.imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(), eventModel.getEvent_user_name());
			}
		});
		// Both listeners are set on each bind so they capture this position's record, not the
		// record the recycled row last showed.
		holder.imgHead2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(), eventModel.getEvent_user_name());
			}
		});

		// The sub-type label is chosen by the record's type. Any suffix ending in T_NOTICE is
		// matched, but only an exact T_REPORT. For any other type typeSB stays empty, so the
		// sub-type bar shows blank text.
		if (!TextUtils.isEmpty(eventModel.getType())) {
			holder.lySubType.setVisibility(View.VISIBLE);
			StringBuffer typeSB = new StringBuffer();
			if (eventModel.getEvent_type().endsWith("T_NOTICE")) {
				typeSB.append(CommonUtil.getNoticeTypeStrByType(context, eventModel.getType()));
			} else if (eventModel.getEvent_type().equals("T_REPORT")) {
				typeSB.append(CommonUtil.getReportStrByType(context, eventModel.getType()));
			}

			// 公告、上报界面隐藏子类型栏,子类型显示在事件类型栏
			if (event_type.equals("T_NOTICE") || event_type.equals("T_REPORT")) {
				holder.lySubType.setVisibility(View.GONE);
				holder.tvEventType.setText(typeSB.toString());
			} else {
				holder.lySubType.setVisibility(View.VISIBLE);
				holder.tvSubType.setText(typeSB.toString());
			}

		} else {
			holder.lySubType.setVisibility(View.GONE);
		}
		// Content and address are written to both layout variants, so whichever variant is visible
		// shows them.
		if (!TextUtils.isEmpty(eventModel.getEvent_content())) {
			holder.lyContentDesc.setVisibility(View.VISIBLE);
			holder.lyContentDesc2.setVisibility(View.VISIBLE);
			holder.tvContent.setText(eventModel.getEvent_content());
			holder.tvContent2.setText(eventModel.getEvent_content());
		} else {
			holder.lyContentDesc.setVisibility(View.GONE);
			holder.lyContentDesc2.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(eventModel.getEvent_loc_str())) {
			holder.lyAddress.setVisibility(View.VISIBLE);
			holder.lyAddress2.setVisibility(View.VISIBLE);
			holder.tvAddress.setText(eventModel.getEvent_loc_str());
			holder.tvAddress2.setText(eventModel.getEvent_loc_str());
		} else {
			holder.lyAddress.setVisibility(View.GONE);
			holder.lyAddress2.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(eventModel.getEvent_user_name())) {
			holder.tvName.setText(eventModel.getEvent_user_name());
			holder.tvName2.setText(eventModel.getEvent_user_name());
		} else {
			holder.tvName.setText("");
			holder.tvName2.setText("");
		}
		// Attendance rows hide the customer blocks and show their own description text with the
		// attendance icon.
		if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")) {
			holder.imgUnRead.setVisibility(View.GONE);
			holder.lyCustomer2.setVisibility(View.GONE);
			holder.lyCustomer.setVisibility(View.GONE);
			holder.tvKQDesc.setVisibility(View.VISIBLE);
			holder.imgType.setImageResource(R.drawable.home_kaoqing);
			holder.tvKQDesc.setText(eventModel.getKq_desc());
		} else {
			holder.tvKQDesc.setVisibility(View.GONE);
		}
		// For reports, the customer name goes into the second customer block when the record has a
		// small picture and into the first block when it has none. If the name is empty, both
		// blocks are hidden.
		if (eventModel.getEvent_type().equals("T_REPORT")) {
			holder.imgUnRead.setVisibility(View.VISIBLE);
			holder.imgType.setImageResource(R.drawable.home_shangbao);
			if (!TextUtils.isEmpty(eventModel.getCus_name())) {
				if (!TextUtils.isEmpty(eventModel.getEvent_pic_s())) {
					holder.lyCustomer2.setVisibility(View.VISIBLE);
					holder.lyCustomer.setVisibility(View.GONE);
					holder.tvCustomerName2.setText(eventModel.getCus_name());
				} else {
					holder.lyCustomer.setVisibility(View.VISIBLE);
					holder.lyCustomer2.setVisibility(View.GONE);
					holder.tvCustomerName.setText(eventModel.getCus_name());
				}
			} else {
				holder.lyCustomer.setVisibility(View.GONE);
				holder.lyCustomer2.setVisibility(View.GONE);
			}
			holder.imgUnRead.setVisibility(View.GONE);
		} else if (eventModel.getEvent_type().equals("T_NOTICE")) {
			holder.imgUnRead.setVisibility(View.VISIBLE);
			holder.lyCustomer2.setVisibility(View.GONE);
			holder.lyCustomer.setVisibility(View.GONE);
			holder.imgType.setImageResource(R.drawable.home_notice);
			holder.imgUnRead.setVisibility(View.GONE);
		} else if (eventModel.getEvent_type().equals("T_SHARE")) {
			holder.imgUnRead.setVisibility(View.VISIBLE);
			holder.lyCustomer2.setVisibility(View.GONE);
			holder.lyCustomer.setVisibility(View.GONE);
			holder.imgType.setImageResource(R.drawable.home_share);
			holder.imgUnRead.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so row alignment matches the
			// other types.
			holder.imgUnRead.setVisibility(View.INVISIBLE);
			holder.lyCustomer2.setVisibility(View.GONE);
			holder.lyCustomer.setVisibility(View.GONE);
		}
		// event_date is a string of epoch milliseconds shown as month-day hour:minute. A null or
		// non-numeric value throws from parseLong.
		holder.tvDate.setText(DateUtil.formartDate("MM-dd HH:mm",
				DateUtil.getDateFromMilliseconds(Long.parseLong(eventModel.getEvent_date()))));
		return convertView;
	}

	// 跳转到个人中心页面
	private void gotoPersonDetailActivity(String user_id, String userName) {
		// Starts the member screen with the author's id and name as extras. When context is not an
		// Activity, Android requires FLAG_ACTIVITY_NEW_TASK, which is not added here.
		Intent intent = new Intent(context, MemberWorkAndLocActivity.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("userName", userName);
		context.startActivity(intent);
	}

	/**
	 * Shared singleton for avatar loading. It must be initialized before getView first runs with a
	 * non-empty avatar path, or displayImage throws.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	/**
	 * Caches each row's child views. Fields ending in 2 belong to the second layout variant, whose
	 * author and content blocks mirror the first.
	 */
	public static class ViewHolder {
		public ImageView imgUnRead;
		LinearLayout lyImg;
		LinearLayout lyNoImg;
		ImageView imgType;
		ImageView imgHead;
		ImageView imgHead2;
		TextView tvEventType;

		LinearLayout lySubType;
		TextView tvSubType;

		TextView tvKQDesc;
		TextView tvName;
		LinearLayout lyContentAndress2;
		LinearLayout lyContentDesc;
		TextView tvContent;
		LinearLayout lyAddress;
		TextView tvAddress;
		TextView tvDate;

		LinearLayout lyContentDesc2;
		LinearLayout lyAddress2;
		TextView tvName2;
		TextView tvContent2;
		TextView tvAddress2;
		ScaleImageView imgDetail;

		LinearLayout lyCustomer;
		LinearLayout lyCustomer2;
		TextView tvCustomerName;
		TextView tvCustomerName2;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
