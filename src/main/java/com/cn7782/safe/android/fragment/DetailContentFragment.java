/*
 * Shows one event as a header (photo, author avatar, name, date, location, content and rows that
 * depend on the event type) above a list of its replies. Values come in through the long
 * constructor, go into the Bundle in onSaveInstanceState and come back out in onCreate, and
 * onDestroy resets them to empty strings. onCreate builds the image fetcher and display options,
 * which onViewCreated needs. onCreateView inflates the list and header and binds the adapter to
 * the shared eventReplyModels list. onViewCreated fills the header and requests up to 30 replies,
 * appending them to that list, while notifyAdapter lets the host push a new reply to its front.
 */
package com.cn7782.safe.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.LocationDetailActivity;
import com.cn7782.safe.android.activity.customer.CustomerSubitHisActivity;
import com.cn7782.safe.android.activity.event.ImageDetailActivity;
import com.cn7782.safe.android.adapter.EventReplayDataAdpater;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.EventReplyModel;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详细内容
 */
@SuppressLint("ValidFragment")
public class DetailContentFragment extends Fragment {

	/**
	 * View references set in findViewById; all except lv_comment belong to the header view added
	 * to the list.
	 */
	private TextView tv_name;
	private TextView tv_date;
	private ImageView img_detail;
	ImageView img_header;
	private ListView lv_comment;
	private TextView tv_content;
	private TextView tv_location;
	private TextView tvTypeLabel;
	LinearLayout lySubType;
	private TextView tv_subType;
	private TextView tvCusName;
	LinearLayout lyCustomer;
	private TextView tvKqDesc;

	/**
	 * 事件ID
	 */
	private String event_id;

	/**
	 * 图片地址
	 */
	private String imageUrl;
	/**
	 * 事件地点
	 */
	private String locationStr = "";
	/**
	 * Coordinates are kept as strings and passed as the "lat" and "lng" extras when the location
	 * row is tapped.
	 */
	private String latStr = "";
	private String lngStr = "";

	/**
	 * 日期
	 */
	private String dateStr = "";
	/**
	 * 内容
	 */
	private String contentStr = "";

	/**
	 * 姓名
	 */
	private String nameStr = "";
	/**
	 * Subtype code that CommonUtil turns into a label for report and notice events; other event
	 * types ignore it.
	 */
	private String type = "";

	/**
	 * 头像
	 */
	private String imageHeadUrl = "";

	/**
	 * 事件类型
	 */
	private String eventType = "";

	/**
	 * 客户ID
	 */
	private String cus_id = "";

	/**
	 * 客户名称
	 */
	private String cus_name = "";
	private String user_id = "";//用户ID
	
	private String kqDesc = "";//考勤描述

	/**
	 * Backing list shared with the adapter: findViewById clears it, the reply query appends to its
	 * end and notifyAdapter inserts at its front.
	 */
	private LinkedList<EventReplyModel> eventReplyModels = new LinkedList<EventReplyModel>();

	public DetailContentFragment() {
	}

	/**
	 * Values live in fields and are kept in the saved-state Bundle. The no-arg constructor leaves every field at
	 * its default, with event_id and imageUrl null.
	 */
	public DetailContentFragment(String event_id, String imageUrl,
			String locationStr, String latStr, String lngStr, String dateStr,
			String contentStr, String nameStr, String type,
			String imageHeadUrl, String eventType, String cus_id, String cus_name,String user_id,String kqDesc) {
		this.event_id = event_id;
		this.imageUrl = imageUrl;
		this.locationStr = locationStr;
		this.latStr = latStr;
		this.lngStr = lngStr;
		this.dateStr = dateStr;
		this.contentStr = contentStr;
		this.nameStr = nameStr;
		this.type = type;
		this.imageHeadUrl = imageHeadUrl;
		this.eventType = eventType;
		this.cus_id = cus_id;
		this.cus_name = cus_name;
		this.user_id = user_id;
		this.kqDesc = kqDesc;
	}

	/**
	 * Null until onCreateView runs, which is why notifyAdapter checks it before notifying.
	 */
	private EventReplayDataAdpater adpater;

	/**
	 * A reply pushed before the view exists is still stored and shows once the adapter is bound.
	 * setSelection(1) targets the first reply, because position 0 is the header view.
	 */
	public void notifyAdapter(EventReplyModel eventReplyModel) {
		eventReplyModels.addFirst(eventReplyModel);
		if (adpater != null)
			adpater.notifyDataSetChanged();
		if (lv_comment!=null) {
			lv_comment.setSelection(1);
		}
	}

	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework recreates the fragment through the no-arg constructor, so on recreation
		// the field values come only from these keys, which must match those written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			event_id = savedInstanceState.getString("event_id");
			imageUrl = savedInstanceState.getString("imageUrl");
			locationStr = savedInstanceState.getString("locationStr");
			latStr = savedInstanceState.getString("latStr");
			lngStr = savedInstanceState.getString("lngStr");
			dateStr = savedInstanceState.getString("dateStr");
			contentStr = savedInstanceState.getString("contentStr");
			nameStr = savedInstanceState.getString("nameStr");
			type = savedInstanceState.getString("type");
			imageHeadUrl = savedInstanceState.getString("imageHeadUrl");
			eventType = savedInstanceState.getString("eventType");
			cus_id = savedInstanceState.getString("cus_id");
			cus_name = savedInstanceState.getString("cus_name");
			user_id = savedInstanceState.getString("user_id");
			kqDesc = savedInstanceState.getString("kqDesc");
		}
		// The fetcher loads the author avatar; its loading image starts as empty_photo and
		// onViewCreated replaces it with default_header.
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
		// Universal Image Loader options for the event photo: empty_photo shows while loading, for
		// an empty URI and on failure, and results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("event_id", event_id);
		outState.putString("imageUrl", imageUrl);
		outState.putString("locationStr", locationStr);
		outState.putString("latStr", latStr);
		outState.putString("lngStr", lngStr);
		outState.putString("dateStr", dateStr);
		outState.putString("contentStr", contentStr);
		outState.putString("nameStr", nameStr);
		outState.putString("type", type);
		outState.putString("imageHeadUrl", imageHeadUrl);
		outState.putString("eventType", eventType);
		outState.putString("cus_id", cus_id);
		outState.putString("cus_name", cus_name);
		outState.putString("user_id", user_id);
		outState.putString("kqDesc", kqDesc);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		event_id = "";
		imageUrl = "";
		locationStr = "";
		latStr = "";
		lngStr = "";
		dateStr = "";
		contentStr = "";
		nameStr = "";
		type = "";
		imageHeadUrl = "";
		eventType = "";
		cus_id = "";
		cus_name = "";
		user_id = "";
		kqDesc = "";
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The query runs each time the view is created; the list was just cleared in findViewById,
		// so replies are not duplicated.
		queryEventReplysInfo(event_id);
		if (!TextUtils.isEmpty(imageHeadUrl)) {
			// This local imageUrl hides the field only inside this block; the check below reads
			// the field again.
			String imageUrl = "http://www.fieldoffice.example/"
					+ imageHeadUrl;
			// The new loading image stays set on this fetcher for any later load as well.
			mImageFetcher.setLoadingImage(R.drawable.default_header);
			mImageFetcher.loadImage(imageUrl, img_header);
		} else {
			img_header.setImageResource(R.drawable.default_header);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			img_detail.setVisibility(View.GONE);
		} else {
			img_detail.setVisibility(View.VISIBLE);
			String imageUrl2 = "http://www.fieldoffice.example/" + imageUrl;
			img_detail.setTag(imageUrl2);
			imageLoader.displayImage(imageUrl2, img_detail, options);// 图片显示
		}

		// With no address the row is hidden and made non-clickable, so the map screen cannot be
		// opened with an empty location.
		if (!TextUtils.isEmpty(locationStr)) {
			tv_location.setText(locationStr);
			tv_location.setVisibility(View.VISIBLE);
		} else {
			tv_location.setText("暂无地址");
			tv_location.setClickable(false);
			tv_location.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(contentStr)) {
			// Auto-link with LinkMovementMethod makes web addresses, emails, phone numbers and map
			// addresses in the content tappable.
			tv_content.setAutoLinkMask(Linkify.ALL);
			tv_content.setText(contentStr);
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			tv_content.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(nameStr)) {
			tv_name.setText(nameStr);
		}
		// dateStr must hold a decimal millisecond count, since Long.parseLong throws
		// NumberFormatException on anything else; for example, "0" shows as the epoch in the
		// device's time zone.
		if (!TextUtils.isEmpty(dateStr)) {
			tv_date.setText(DateUtil.formartDate("yyyy/MM/dd HH:mm",
					DateUtil.getDateFromMilliseconds(Long.parseLong(dateStr))));// 时间
		}
		
		
		// eventType must be non-null here. Each branch sets visibility on the description, subtype
		// and customer rows so a reused header never keeps a row from another type.
		if(eventType.equals("T_CHECK_ATTENDANCE")){
			if (!TextUtils.isEmpty(kqDesc)) {
				tvKqDesc.setVisibility(View.VISIBLE);
				tvKqDesc.setText(kqDesc);
			}else{
				tvKqDesc.setVisibility(View.GONE);
			}
			tvTypeLabel.setText("描述:");
			lySubType.setVisibility(View.GONE);
			lyCustomer.setVisibility(View.GONE);
		}else if(eventType.equals("T_REPORT")){
			tvKqDesc.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(type)) {
				lySubType.setVisibility(View.VISIBLE);
				StringBuffer typeSB = new StringBuffer();
				typeSB.append(CommonUtil.getReportStrByType(getActivity(), type));
				LogUtil.d("coder", type+":typeSB:"+typeSB.toString());
				tv_subType.setText(typeSB.toString());
			}else{
				lySubType.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(cus_name)) {
				lyCustomer.setVisibility(View.VISIBLE);
				tvCusName.setTextColor(Color.parseColor("#269ca8"));
				// The name is HTML-escaped before being wrapped in underline tags, so a name
				// containing < or & is shown literally rather than read as markup.
				tvCusName.setText(Html.fromHtml("<u>" + TextUtils.htmlEncode(cus_name) + "</u>"));
				tvCusName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The customer row opens that customer's history, passing both cus_id and
						// user_id.
						Intent intent = new Intent(getActivity(),CustomerSubitHisActivity.class);
						intent.putExtra("cus_id", cus_id);
						intent.putExtra("user_id", user_id);
						startActivity(intent);
					}
				});
			}else{
				lyCustomer.setVisibility(View.GONE);
			}
			tvTypeLabel.setText("上报内容:");
		}else if(eventType.endsWith("T_NOTICE")){
			tvKqDesc.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(type)) {
				lySubType.setVisibility(View.VISIBLE);
				StringBuffer typeSB = new StringBuffer();
				typeSB.append(CommonUtil.getNoticeTypeStrByType(getActivity(), type));
				tv_subType.setText(typeSB.toString());
				LogUtil.d("coder", "typeSB:"+typeSB.toString());
			} else {
				lySubType.setVisibility(View.GONE);
			}
			lyCustomer.setVisibility(View.GONE);
			tvTypeLabel.setText("公告内容:");
		}else{
			tvKqDesc.setVisibility(View.GONE);
			lySubType.setVisibility(View.GONE);
			lyCustomer.setVisibility(View.GONE);
			tvTypeLabel.setText("描述:");
		}

	}

	/**
	 * getInstance returns the library's shared loader, which must already be set up with init
	 * before displayImage is called.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null root, so its own layout parameters are dropped; the
		// returned view is attached by the fragment framework.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.deatilframgent, null);
		findViewById(view);

		return view;
	}

	private void findViewById(View view) {
		lv_comment = (ListView) view.findViewById(R.id.lv_comment);

		LinearLayout headView = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.detail_header, null);
		img_detail = (ImageView) headView.findViewById(R.id.img_detail);
		img_header = (ImageView) headView.findViewById(R.id.img_header);
		tv_location = (TextView) headView.findViewById(R.id.tv_location);
		tv_date = (TextView) headView.findViewById(R.id.tv_date);
		tv_content = (TextView) headView.findViewById(R.id.tv_content);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		tvTypeLabel = (TextView) headView.findViewById(R.id.tvTypeLabel);
		lySubType = (LinearLayout) headView.findViewById(R.id.lySubType);
		tv_subType = (TextView) headView.findViewById(R.id.tv_subType);
		lyCustomer = (LinearLayout) headView.findViewById(R.id.lyCustomer);
		tvCusName = (TextView) headView.findViewById(R.id.tvCusName);
		tvKqDesc = (TextView) headView.findViewById(R.id.tvKqDesc);
		
		// The header is added before setAdapter, which older platform versions require for header
		// views.
		lv_comment.addHeaderView(headView);

		// The list is cleared before the adapter is created, so a recreated view starts empty and
		// is refilled by the query in onViewCreated.
		eventReplyModels.clear();
		adpater = new EventReplayDataAdpater(getActivity(), eventReplyModels);
		lv_comment.setAdapter(adpater);
		img_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is built from the imageUrl field at click time, not from the value
				// present when the listener was set.
				String imageUrls = "http://www.fieldoffice.example/" + imageUrl;
				Log.i("CK", "图片地址：" + imageUrls);
				Intent intent = new Intent(getActivity(),
						ImageDetailActivity.class);
				intent.putExtra("imageUrl", imageUrls);
				startActivity(intent);
			}
		});

		tv_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// 地图
				Intent intent = new Intent(getActivity(),
						LocationDetailActivity.class);
				intent.putExtra("nameStr", nameStr);
				intent.putExtra("dateStr", dateStr);
				intent.putExtra("locationStr", locationStr);
				intent.putExtra("lat", latStr);
				intent.putExtra("lng", lngStr);
				startActivity(intent);
			}
		});
	}

	/***
	 * 根据事件ID查询事件相应数据
	 * 
	 * @param event_id
	 */
	private void queryEventReplysInfo(String event_id) {

		try {
			JSONObject jsonObject = new JSONObject();
			// Only the first page is requested, with 30 per page, so an event with more replies
			// shows only the first 30 returned by the server.
			jsonObject.put("event_id", event_id);
			jsonObject.put("page_index", 1);
			jsonObject.put("page_count", 30);
			AsyncHttpClientUtil.request(
					RequestConstant.QUERY_EVENT_REPLYS_INFO, jsonObject,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, JSONObject arg1) {
							super.onSuccess(arg0, arg1);
							LogUtil.d("response", "" + arg1.toString());
							List<EventReplyModel> result = parseJsonObject(arg1);
							// parseJsonObject always returns a list, so an empty result just skips
							// the notify.
							if (result.size() != 0) {
								for (EventReplyModel eventReplyModel : result) {
									eventReplyModels.add(eventReplyModel);
								}
								adpater.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							Log.e("coder", "onFailure" + arg1 + arg0.toString());

						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e) {
		}
	}

	/***
	 * 解析通用评论结构
	 * 
	 * @param arg1
	 * @return
	 */
	private List<EventReplyModel> parseJsonObject(JSONObject arg1) {
		// This local list hides the shared field; parsing fills a fresh list, and onSuccess copies
		// it into the shared one.
		List<EventReplyModel> eventReplyModels = new ArrayList<EventReplyModel>();
		try {
			// A null or empty response, or a common return other than "true", yields an empty
			// list. Missing keys become "" through optString and 0 through optLong.
			if (arg1 != null && arg1.length() > 0) {
				String common_return = JsonUtil.getCommonReturn(arg1);
				if ("true".equals(common_return)) {
					JSONArray returnInfoArray = new JSONArray(
							JsonUtil.getJsonArrayString(
									arg1.getString("return_info"), "replys"));
					LogUtil.d("coder",
							"JSONArray" + returnInfoArray.length() + "");
					for (int i = 0; i < returnInfoArray.length(); i++) {
						JSONObject jsonObject = returnInfoArray
								.getJSONObject(i);
						EventReplyModel eventReplyModel = new EventReplyModel();
						eventReplyModel.setEvent_reply_content(jsonObject
								.optString("event_reply_content"));
						eventReplyModel.setEvent_reply_date(jsonObject
								.optLong("event_reply_date"));
						eventReplyModel.setEvent_reply_id(jsonObject
								.optString("event_reply_id"));
						eventReplyModel.setEvent_reply_sender_id(jsonObject
								.optString("event_reply_sender_id"));
						eventReplyModel.setEvent_reply_sender_name(jsonObject
								.optString("event_reply_sender_name"));
						eventReplyModel.setEvent_reply_sender_picture(jsonObject
								.optString("event_reply_sender_picture"));
						eventReplyModels.add(eventReplyModel);
					}
				}
				return eventReplyModels;
			}
		} catch (Exception e) {
		}
		// If an exception occurs mid-loop, the entries parsed so far are still returned; for
		// example, a failure on the third reply returns the first two.
		return eventReplyModels;
	}

}
