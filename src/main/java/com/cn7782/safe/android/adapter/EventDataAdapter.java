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
import com.cn7782.safe.android.util.SharePreferenceUtil;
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

/**
 * Feeds the event list. Rows index eventModels by position, so getCount, getItem and getView all
 * read the same LinkedList.
 */
public class EventDataAdapter extends BaseAdapter {
	/**
	 * Caches the child views of one inflated home_item row. It is filled once when the row is
	 * inflated and reused whenever the row is recycled.
	 */
	public static class ViewHolder {
		ScaleImageView imageView;
		LinearLayout transparent_container;
		RelativeLayout rl_header;
		RelativeLayout rl_name;

		ImageView img_header;
		TextView tv_name;
		TextView tv_location;
		TextView tv_content;
		TextView tv_date;
		ImageView icon_type;
		LinearLayout ly_location;
		LinearLayout kq_img_contioner;
		TextView kq_time;
		View common_header;
		ImageView common_header_img_header;
		TextView tv_common_name;
		TextView tv_type;
		TextView tv_addresslabel;
		LinearLayout lySubType;
		TextView tv_subtype;

		LinearLayout lyCustomer;
		TextView tvCustomerName;

		public ImageView imgUnRead;

	}

	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private LinkedList<EventModel> eventModels;

	private XPullMutiColumnListView mListView;
	private ImageFetcher mImageFetcher;
	private Context context;

	public EventDataAdapter(Context context, XPullMutiColumnListView xListView) {
		this.context = context;

		this.eventModels = new LinkedList<EventModel>();

		this.mListView = xListView;

		mImageFetcher = new ImageFetcher(context, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);

		// Header avatars show default_header while loading, for an empty URI and on failure, and
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView still holds the previous event's state. Every branch below
		// therefore sets visibility both ways, and the later branches overwrite what the earlier
		// ones set.
		final EventModel eventModel = eventModels.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.home_item, null);

			holder = new ViewHolder();

			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.news_pic);
			holder.transparent_container = (LinearLayout) convertView
					.findViewById(R.id.transparent_container);
			holder.rl_header = (RelativeLayout) convertView
					.findViewById(R.id.rl_header);
			holder.rl_name = (RelativeLayout) convertView
					.findViewById(R.id.rl_name);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.ly_location = (LinearLayout) convertView
					.findViewById(R.id.ly_location);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.kq_img_contioner = (LinearLayout) convertView
					.findViewById(R.id.ly_kq);
			holder.kq_time = (TextView) convertView.findViewById(R.id.kq_time);
			holder.icon_type = (ImageView) convertView
					.findViewById(R.id.icon_type);
			holder.img_header = (ImageView) convertView
					.findViewById(R.id.img_header);

			holder.common_header = convertView
					.findViewById(R.id.common_header);

			holder.common_header_img_header = (ImageView) holder.common_header
					.findViewById(R.id.img_common_header);

			holder.tv_common_name = (TextView) holder.common_header
					.findViewById(R.id.tv_common_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_addresslabel = (TextView) convertView
					.findViewById(R.id.tv_addresslabel);

			holder.lySubType = (LinearLayout) convertView
					.findViewById(R.id.lySubType);
			holder.tv_subtype = (TextView) convertView
					.findViewById(R.id.tv_subtype);

			holder.lyCustomer = (LinearLayout) convertView
					.findViewById(R.id.lyCustomer);
			holder.tvCustomerName = (TextView) convertView
					.findViewById(R.id.tvCustomerName);

			holder.imgUnRead = (ImageView) convertView
					.findViewById(R.id.imgUnRead);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageView.setImageWidth(200);
		// event with a picture: show the picture card, otherwise the common header
		if (eventModel.getEvent_pic_s_height() != null
				&& eventModel.getEvent_pic_s_height().length() != 0) {
			holder.transparent_container.setVisibility(View.VISIBLE);
			holder.rl_header.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.rl_name.setVisibility(View.VISIBLE);
			holder.common_header.setVisibility(View.GONE);

			// The height must be a decimal integer string; Integer.parseInt throws
			// NumberFormatException otherwise.
			holder.imageView.setImageHeight(Integer.parseInt(eventModel
					.getEvent_pic_s_height()));
			String imageUrl = "http://www.appserver.example/"
					+ eventModel.getEvent_pic_s();
			// The placeholder is set again before each load, so a recycled image view shows
			// empty_photo until the new picture arrives.
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
			mImageFetcher.loadImage(imageUrl, holder.imageView);
		} else {
			holder.transparent_container.setVisibility(View.GONE);
			holder.rl_header.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.rl_name.setVisibility(View.GONE);
			holder.common_header.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(eventModel.getEvent_user_image())) {

				String headerImageurl = "http://www.appserver.example/"
						+ eventModel.getEvent_user_image();
				imageLoader.displayImage(headerImageurl,
						holder.common_header_img_header, options,
						animateFirstListener);

			} else {
				holder.common_header_img_header
						.setImageResource(R.drawable.default_header);
			}
			if (!TextUtils.isEmpty(eventModel.getEvent_user_name())) {
				holder.tv_common_name.setText(eventModel.getEvent_user_name());
			}

		}

		// img_header is loaded in both modes, independent of which header is visible.
		if (!TextUtils.isEmpty(eventModel.getEvent_user_image())) {
			String headerImageurl = "http://www.appserver.example/"
					+ eventModel.getEvent_user_image();
			LogUtil.d("coder", "  headerImageurl:" + headerImageurl);

			imageLoader.displayImage(headerImageurl, holder.img_header,
					options, animateFirstListener);
		} else {
			holder.img_header.setImageResource(R.drawable.default_header);
		}

		// The listeners are re-attached on every bind so each click captures this row's
		// eventModel, not the one from the row's earlier use.
		holder.img_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(),
						eventModel.getEvent_user_name());
			}
		});

		holder.common_header_img_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(),
						eventModel.getEvent_user_name());
			}
		});

		holder.rl_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPersonDetailActivity(eventModel.getEvent_user_id(),
						eventModel.getEvent_user_name());
			}
		});

		if (!TextUtils.isEmpty(eventModel.getEvent_user_name())) {
			holder.tv_name.setText(eventModel.getEvent_user_name());
		}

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

		// The label is the event type text followed by a colon.
		holder.tv_type.setText(CommonUtil.getEventTypeStrByEventType(context,
				eventModel.getEvent_type()) + ":");

		// The subtype row is shown whenever type is non-empty. For event types other than the two
		// matched below, its text is empty.
		if (!TextUtils.isEmpty(eventModel.getType())) {
			StringBuffer typeSB = new StringBuffer();
			if (eventModel.getEvent_type().endsWith("T_NOTICE")) {
				typeSB.append(CommonUtil.getNoticeTypeStrByType(this.context,
						eventModel.getType()));
			} else if (eventModel.getEvent_type().equals("T_REPORT")) {
				typeSB.append(CommonUtil.getReportStrByType(this.context,
						eventModel.getType()));
			}
			holder.lySubType.setVisibility(View.VISIBLE);
			holder.tv_subtype.setText(typeSB.toString());
		} else {
			holder.lySubType.setVisibility(View.GONE);
		}

		// Content and type label are hidden only when both the content and the picture name are
		// empty. The type-specific branches below can override this for share, notice and report
		// rows without a picture.
		if (TextUtils.isEmpty(eventModel.getEvent_content())
				&& TextUtils.isEmpty(eventModel.getEvent_pic_s())) {
			holder.tv_content.setVisibility(View.GONE);
			holder.tv_type.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_type.setVisibility(View.VISIBLE);
		}

		// event_date holds epoch milliseconds as a decimal string; Long.parseLong throws if it
		// does not. The result looks like "03-15 08:57".
		holder.tv_date.setText(DateUtil.formartDate(
				"MM-dd HH:mm",
				DateUtil.getDateFromMilliseconds(Long.parseLong(eventModel
						.getEvent_date()))));
		// attendance events
		if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")) {
			LogUtil.d("coder", eventModel.getEvent_type());
			// kqType is dereferenced by equals below, so attendance events need a non-null
			// kq_type. Values "1" and "2" both show kq_desc with the attendance icon.
			String kqType = eventModel.getKq_type();
			if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")
					&& kqType.equals("1")) {
				holder.kq_img_contioner.setVisibility(View.VISIBLE);
				String formalDate = DateUtil.formartDate(
						"MM-dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(eventModel.getEvent_date())));
				String defualt_start_time = BaseApplication.getInstance().preferences
						.getString("kq_start_time_ck", "09:00");

				String comeTime = formalDate.split(" ")[1];
				holder.kq_time.setText(eventModel.getKq_desc());

				holder.icon_type.setImageResource(R.drawable.home_kaoqing);

			} else if (eventModel.getEvent_type().equals("T_CHECK_ATTENDANCE")
					&& kqType.equals("2")) {
				LogUtil.d("coder", "\u4e0b\u73ed\u8003\u52e4");
				holder.kq_img_contioner.setVisibility(View.VISIBLE);
				String formalDate = DateUtil.formartDate(
						"MM-dd HH:mm",
						DateUtil.getDateFromMilliseconds(Long
								.parseLong(eventModel.getEvent_date())));
				String defualt_end_time = BaseApplication.getInstance().preferences
						.getString("kq_end_time_ck", "18:00");
				String leaveTime = formalDate.split(" ")[1];
				holder.kq_time.setText(eventModel.getKq_desc());

				holder.icon_type.setImageResource(R.drawable.home_kaoqing);
			}

		}
		// check-in without picture
		else if (eventModel.getEvent_type().equals("T_CHECK")
				&& eventModel.getEvent_pic_s().length() == 0) {
			LogUtil.d("\u56fe\u7247\u94fe\u63a5", eventModel.getEvent_pic_s());
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_qiandao);
			// For a check-in, the location text goes into kq_time and the separate location row is
			// hidden, overriding the visibility set above.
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
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_share);
			holder.kq_time.setVisibility(View.GONE);
			holder.ly_location.setVisibility(View.VISIBLE);
		} else if (eventModel.getEvent_type()
				.equals("T_NOTICE")
				&& eventModel.getEvent_pic_s().length() == 0) {
			if (TextUtils.isEmpty(eventModel.getEvent_content())) {
				holder.tv_content.setVisibility(View.GONE);
				holder.tv_type.setVisibility(View.GONE);

			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_type.setVisibility(View.VISIBLE);

			}
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_notice);
			holder.kq_time.setVisibility(View.GONE);

		} else if (eventModel.getEvent_type().equals(
				"T_REPORT")
				&& eventModel.getEvent_pic_s().length() == 0) {
			if (TextUtils.isEmpty(eventModel.getEvent_content())) {
				holder.tv_content.setVisibility(View.GONE);
				holder.tv_type.setVisibility(View.GONE);

			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_type.setVisibility(View.VISIBLE);

			}
			holder.kq_img_contioner.setVisibility(View.VISIBLE);
			holder.icon_type.setImageResource(R.drawable.home_shangbao);
			holder.kq_time.setVisibility(View.GONE);

		}

		else {
			holder.kq_img_contioner.setVisibility(View.GONE);
		}
		// Set both ways so a recycled row does not keep another event's customer.
		if (!TextUtils.isEmpty(eventModel.getCus_name())) {
			holder.lyCustomer.setVisibility(View.VISIBLE);
			holder.tvCustomerName.setText(eventModel.getCus_name());

		} else {
			holder.lyCustomer.setVisibility(View.GONE);

		}

		// event read flag
		if (eventModel.getEvent_type().equals(
				"T_REPORT")) {// report

			// Each readable type has its own preference key. An event id present under that key
			// means the event was read, so a missing id shows the unread badge.
			if (!SharePreferenceUtil
					.getEventIdsFromReadFlag(context, "eventreadid")
					.containsKey(eventModel.getEvent_id())) {// no id exist, not read yet
				holder.imgUnRead.setVisibility(View.VISIBLE);

			} else {
				holder.imgUnRead.setVisibility(View.GONE);

			}
		}

		else if (eventModel.getEvent_type().equals(
				"T_NOTICE")) {
			if (!SharePreferenceUtil
					.getEventIdsFromReadFlag(context, "eventnoticereadid")
					.containsKey(eventModel.getEvent_id())) {// no id exist, not read yet

				holder.imgUnRead.setVisibility(View.VISIBLE);

			} else {

				holder.imgUnRead.setVisibility(View.GONE);

			}
		}

		else if (eventModel.getEvent_type().equals(
				"T_SHARE")) {

			if (!SharePreferenceUtil
					.getEventIdsFromReadFlag(context, "eventfxreadid")
					.containsKey(eventModel.getEvent_id())) {// no id exist, not read yet

				holder.imgUnRead.setVisibility(View.VISIBLE);

			} else {

				holder.imgUnRead.setVisibility(View.GONE);

			}

		} else {
			// Types without a read flag never show the badge.
			holder.imgUnRead.setVisibility(View.GONE);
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
		return 0;
	}

	/**
	 * The list is only changed here; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void addItemLast(List<EventModel> datas) {
		eventModels.addAll(datas);
	}

	public void addItemTop(List<EventModel> datas) {
		// The previous contents are cleared first, so datas becomes the whole list in its own
		// order.
		eventModels.clear();
		for (EventModel info : datas) {
			eventModels.add(info);

		}
	}

	public void setReadFlag(int position) {
	}

	/**
	 * Fades an image in over 300 ms only the first time its URI is displayed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and shared by every adapter instance. It grows by one entry per
		 * distinct URI and is never cleared.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was loaded, so there is nothing to animate.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// opens the member's work and location page
	private void gotoPersonDetailActivity(String user_id, String userName) {
		// The extra keys "user_id" and "userName" must match the names the target activity reads.
		Intent intent = new Intent(context, MemberWorkAndLocActivity.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("userName", userName);
		context.startActivity(intent);
	}



}
