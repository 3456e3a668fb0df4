/*
 * Binds a list of event replies to list rows, each showing the sender's avatar, name, reply text
 * and time. getView inflates a row layout only when no recycled view is offered, caches its child
 * views in a ViewHolder stored as the view's tag, and reuses that holder on later calls. Avatars
 * load asynchronously through one ImageFetcher built in the constructor. The list passed to the
 * constructor is the one read by getCount and getView and grown by addEventReplayModel.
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
import com.cn7782.safe.android.model.EventReplyModel;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.util.List;

public class EventReplayDataAdpater extends BaseAdapter {
	static class ViewHolder {
		ImageView img_header;
		TextView tv_name;
		TextView tv_recomment;
		TextView tv_time;
	}

	private Context context;
	private List<EventReplyModel> eventReplyModels;
	private ImageFetcher mImageFetcher;

	public EventReplayDataAdpater(Context context,
			List<EventReplyModel> eventReplyModels) {
		super();
		this.context = context;
		this.eventReplyModels = eventReplyModels;
		// One fetcher serves every row; while an avatar loads, the row shows the default_header
		// drawable.
		mImageFetcher = new ImageFetcher(context, 240);
		mImageFetcher.setLoadingImage(R.drawable.default_header);
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public int getCount() {
		return eventReplyModels.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// children are looked up once and kept in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_sns_piclist, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_recomment = (TextView) convertView
					.findViewById(R.id.tv_recomment);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.img_header = (ImageView) convertView
					.findViewById(R.id.img_header);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EventReplyModel eventReplyModel = eventReplyModels.get(position);
		// The sender picture value is appended to a fixed server prefix to form the full image
		// address.
		String imageUrl = "http://www.appserver.example/"
				+ eventReplyModel.getEvent_reply_sender_picture();
		LogUtil.d("coder", "EventReplayDataAdpater   imageUrl:" + imageUrl);
		mImageFetcher.loadImage(imageUrl, holder.img_header
				);

		holder.tv_name.setText(eventReplyModel.getEvent_reply_sender_name());

		holder.tv_recomment.setText(eventReplyModel.getEvent_reply_content());

		// The reply date is held in milliseconds and shown as month-day and 24-hour time, so a
		// reply at 2:07 pm on 5 March reads 03-05 14:07.
		holder.tv_time.setText(DateUtil.formartDate(
				"MM-dd HH:mm",
				DateUtil.getDateFromMilliseconds(eventReplyModel
						.getEvent_reply_date())));

		return convertView;
	}

	/**
	 * Appends to the list shared with the constructor's caller, so getCount and getView include
	 * the new reply on the next redraw.
	 */
	public void addEventReplayModel(EventReplyModel eventReplyModel) {
		eventReplyModels.add(eventReplyModel);
	}

}
