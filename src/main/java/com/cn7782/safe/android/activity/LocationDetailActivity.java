/*
 * Shows one location on a map with an info bubble pinned over it. onCreate inflates the layout
 * into the base body, adds the hidden bubble to the map, reads the name, timestamp, address and
 * coordinate strings from the launching intent, then builds a single-marker overlay and opens the
 * bubble over that marker. The bubble must exist before setData runs, because setPopViewData fills
 * it and moves it. The inner overlay shares the overlayItems list with the activity, so a tapped
 * marker index maps back to the same item.
 */
package com.cn7782.safe.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationDetailActivity extends CKActivity {
	MapView mMapView;
	private View poiPopView;
	private ImageView closePopView;
	private String nameStr = "";
	private String dateStr = "";
	private String locationStr = "";
	/**
	 * Coordinates arrive as decimal-degree strings and are parsed only in setData.
	 */
	private String lat = "";
	private String lng = "";

	/**
	 * The overlay looks up tapped items by index in this list, so its order must match what
	 * addItem received.
	 */
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	List<GeoPoint> allGeoPoints = new ArrayList<GeoPoint>();
	LocationItemizedOverlay itemOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		initPoiPopView();
		getIntentData();
		setData();
	}

	private void findViewById() {
		final View view = super.getLayoutInflater().inflate(
				R.layout.locationdetail, null);
		setLeftBtn("");
		setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setTitle("地址定位");

		mMapView = (MapView) view.findViewById(R.id.bmapView);// 获取mapView实例
		LinearLayout layout = getBodyLayout();
		layout.addView(view);
	}

	private void initPoiPopView() {
		poiPopView = View.inflate(this, R.layout.overlay_item_view, null);
		// The bubble is anchored at its bottom centre with a -8, -40 pixel offset and a null
		// point; setPopViewData supplies the point before the bubble is shown.
		mMapView.addView(poiPopView, new MapView.LayoutParams(// 加入一个
															// mapViewLayoutParams，用来显示位置信息,
															// 此时未定位，所以先隐藏
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, -8, -40,
				MapView.LayoutParams.BOTTOM_CENTER));
		poiPopView.setVisibility(View.GONE);
		closePopView = (ImageView) poiPopView.findViewById(R.id.map_bubbleImage);
		closePopView.setVisibility(View.GONE);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("nameStr")) {
			nameStr = intent.getStringExtra("nameStr");
		}

		if (intent.hasExtra("dateStr")) {
			dateStr = intent.getStringExtra("dateStr");
		}

		if (intent.hasExtra("locationStr")) {
			locationStr = intent.getStringExtra("locationStr");
		}

		if (intent.hasExtra("lat")) {
			lat = intent.getStringExtra("lat");
		}

		if (intent.hasExtra("lng")) {
			lng = intent.getStringExtra("lng");
		}
	}

	private void setData() {
		setMapOverlays(Double.parseDouble(lat), Double.parseDouble(lng),
				nameStr, locationStr);
	}

	private void setMapOverlays(double lat, double lng, String name,
			String snippet) {
		// Removes any overlays already on the map before the new one is added.
		mMapView.getOverlays().clear();

		Drawable marker = getResources().getDrawable(R.drawable.pin_green);
		int markerWidth = marker.getIntrinsicWidth();
		int markerHeight = marker.getIntrinsicHeight();
		// Bounds are set to the drawable's intrinsic size from 0,0 so the marker has a defined
		// drawing area.
		marker.setBounds(0, 0, markerWidth, markerHeight);

		itemOverlay = new LocationItemizedOverlay(marker, mMapView);

		LogUtil.d("coder", "lat:" + lat + " lng:" + lng);
		// Degrees are scaled to integer microdegrees, e.g. 39.915 becomes 39915000; the cast
		// truncates any further decimals.
		GeoPoint itemGeoPoint = new GeoPoint((int) (lat * 1e6),
				(int) (lng * 1e6));

		allGeoPoints.add(itemGeoPoint);
		OverlayItem item = new OverlayItem(itemGeoPoint, name, snippet); // 创建item
		item.setMarker(marker);
		overlayItems.add(item);

		LogUtil.d("coder", "allGeoPoints.size:" + allGeoPoints.size());
		LogUtil.d("coder", "overlayItems.size:" + overlayItems.size());
		itemOverlay.addItem(overlayItems);

		mMapView.getOverlays().add(itemOverlay);
		mMapView.refresh();

		// Opens the bubble straight away so the location is visible without a tap.
		setPopViewData(item);
	}

	private void setPopViewData(OverlayItem overlayItem) {
		if (poiPopView != null)
			poiPopView.setVisibility(View.GONE);

		if (poiPopView != null) {
			poiPopView.setVisibility(View.VISIBLE);
		}
		TextView tv_location = (TextView) poiPopView
				.findViewById(R.id.tv_location);
		TextView tv_location_date = (TextView) poiPopView
				.findViewById(R.id.tv_location_date);
		
		// dateStr holds a millisecond timestamp, shown as month-day hour:minute; when it is empty
		// the date view keeps its layout text.
		if (!TextUtils.isEmpty(dateStr)) {
			tv_location_date.setText(DateUtil.formartDate(
					"MM-dd HH:mm", DateUtil.getDateFromMilliseconds(Long
							.parseLong(dateStr))));
		}
		
		// The snippet is the address passed in as locationStr; when it is empty a fixed
		// no-location message is shown instead.
		if (!TextUtils.isEmpty(overlayItem.getSnippet())) {
			tv_location.setText(overlayItem.getSnippet());
		} else {
			tv_location.setText("暂无位置信息");
		}

		LogUtil.d("coder",
				"--setPopViewData---lat:"
						+ overlayItem.getPoint().getLatitudeE6() + "lng:"
						+ overlayItem.getPoint().getLongitudeE6());
		// 将View移动到选中的item位置
		MapView.LayoutParams geoLP = ((MapView.LayoutParams) poiPopView
				.getLayoutParams());
		// Setting the layout point moves the bubble onto the marker, and updateViewLayout applies
		// the change.
		geoLP.point = overlayItem.getPoint();
		mMapView.updateViewLayout(poiPopView, geoLP);
		// Centres the map on the item and zooms to the map's maximum level.
		mMapView.getController().setCenter(overlayItem.getPoint());
		mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
		mMapView.refresh();
	}

	// 定制item
	class LocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		public LocationItemizedOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		// 处理item的单击事件
		@Override
		protected boolean onTap(int i) {
			// i is the item's position in the overlay, which equals its position in overlayItems
			// because that list was handed to addItem; returning true marks the tap as handled.
			setPopViewData(overlayItems.get(i));
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Returns false after the default handling so taps off a marker are not consumed.
			super.onTap(pt, mapView);
			return false;
		}
	}
}
