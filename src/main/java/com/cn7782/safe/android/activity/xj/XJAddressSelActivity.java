/*
 * Lets the user pick a location on a Baidu map and returns it to the calling activity. The map is
 * centred at maximum zoom on the application's stored address, or on a default coordinate if there
 * is none. The first touch-down converts the pixel to a GeoPoint, drops a marker and starts an
 * asynchronous reverse geocode. onGetAddrResult stores the address, shows it in a bubble and sets
 * parseAddress. The title button or bottom bar returns lat, lng and address with RESULT_OK once
 * both flags are set. btn_sel clears the selection so that a new tap can choose again.
 */
package com.cn7782.safe.android.activity.xj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.overlay.MyOverlay;
import com.cn7782.safe.android.util.ToastUtil;

/**
 * 巡检中地址选取
 *
 */
public class XJAddressSelActivity extends CoderActivity implements View.OnClickListener{
	BaseApplication app;
	MapView bmapView;
	Button btn_sel;
	TextView tv_sel_address;
	Drawable marker;
	MKSearch mSearch;
	/**
	 * Fallback centre in degrees, used only when the application holds no address of its own.
	 */
	double mLon1 = 116.400244;
	double mLat1 = 39.963175;
	/**
	 * Degrees of the tapped point, derived from its microdegree GeoPoint and returned to the
	 * caller.
	 */
	double lat,lng;
	//选中的经纬度
	GeoPoint selGeoPoint;
	//选中地址
	String selAddressStr = "";
	View popView;
	//选中动作
	private boolean hasSel;
	//地址解析
	boolean parseAddress;
	// 选中位置标记覆盖物
	MyOverlay overlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		app = (BaseApplication)this.getApplication();
		//添加地图
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new BaseApplication.MyGeneralListener());
		}
		// findViewById must run before setListener and addPopView, because both use bmapView,
		// btn_sel and mSearch, which it assigns.
		setContentLayout(R.layout.xjaddresssel);
		findViewById();
		setListener();
		addPopView();
		
		GeoPoint p1;
		if(app.getMyAddress()!=null){
			// Degrees are scaled to integer microdegrees; for example, the default latitude
			// 39.963175 becomes 39963175.
			p1 = new GeoPoint(
					(int) (app.getMyAddress().getLat() * 1E6),
					(int) (app.getMyAddress().getLng() * 1E6));
		}else{
			// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			p1 = new GeoPoint((int) (mLat1 * 1E6), (int) (mLon1 * 1E6));
		}	
		bmapView.getController().setCenter(p1);
		bmapView.getController().setZoom(bmapView.getMaxZoomLevel());
	}
	/**
	 * 添加气泡
	 */
	private void addPopView() {
		// The bubble is attached to the map once and kept hidden; update later moves it to the
		// chosen point and shows it.
		popView = View.inflate(this, R.layout.myselpop, null);
		bmapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 0,
				-40, 81));
		popView.setVisibility(View.GONE);
	}
	/**
	 * 更新气泡中的地址
	 * 
	 * @param geoPoint
	 * @param address
	 */
	private void update(GeoPoint geoPoint, String address) {
		// An empty address leaves the bubble hidden and parseAddress false, so the selection
		// cannot be confirmed until a non-empty result arrives.
		if (TextUtils.isEmpty(address))
			return;
		MapView.LayoutParams layoutParams = (MapView.LayoutParams) popView
				.getLayoutParams();
		// 更新图钉所指向的位置
		layoutParams.point = geoPoint;
		TextView tv_address = (TextView) popView.findViewById(R.id.tv_address);
		tv_address.setText(address);
		tv_sel_address.setText(address);

		bmapView.updateViewLayout(popView, layoutParams);

		Log.d("coder", "address:" + address);

		parseAddress = true;

		// 是否显示气泡
		popView.setVisibility(View.VISIBLE);
	}
	private void findViewById() {
		setTitle("地址选取");
		mSearch = new MKSearch();
		bmapView = (MapView)findViewById(R.id.bmapView);
		btn_sel = (Button)findViewById(R.id.btn_sel);
		tv_sel_address = (TextView)findViewById(R.id.tv_sel_address);
		
		marker = getResources().getDrawable(R.drawable.icon_gcoding);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		//设置按钮
		hideBtnRight();
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	private void setListener() {
		getBtnRight().setOnClickListener(this);
		findViewById(R.id.ly_bottom).setOnClickListener(this);
		// Acts only when something is selected: it hides the bubble, empties the overlays and
		// clears both flags so the next touch picks a new point.
		btn_sel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(hasSel){
					parseAddress = false;
					popView.setVisibility(View.GONE);
					overlay.removeAll();
					bmapView.getOverlays().clear();
					bmapView.refresh();
					btn_sel.setText("选取");
					hasSel = false;
				}
			}
		});
		
		//添加地图标识
		bmapView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if(!hasSel){
					// Only the first ACTION_DOWN after a reset selects a point; the pixel position
					// is converted to a map point through the current projection.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						hasSel=true;
						tv_sel_address.setText("地址解析中...");
						btn_sel.setText("重新选取");
					
						bmapView.getOverlays().clear();
						int x = (int)event.getX();
						int y = (int)event.getY();
						selGeoPoint = bmapView.getProjection().fromPixels(x,
							y);
						if (selGeoPoint != null) {
							// Dividing microdegrees by 1e6 gives degrees; for example, 39963175
							// becomes 39.963175.
							lat = selGeoPoint.getLatitudeE6()/1e6;
							lng = selGeoPoint.getLongitudeE6()/1e6;
							Log.d("coder", "-----x:" + x + "y:" + y);
							OverlayItem item1 = new OverlayItem(selGeoPoint,
								"覆盖物1", "");
							item1.setMarker(marker);
							if (overlay == null) {
								overlay = new MyOverlay(marker, bmapView);
							}
							overlay.removeAll();
							overlay.addItem(item1);
							bmapView.getOverlays().add(overlay);
							bmapView.refresh();
							// The reverse geocode is asynchronous; its address arrives later in
							// onGetAddrResult, which completes the selection.
							int result = mSearch.reverseGeocode(selGeoPoint);
							Log.d("coder", "result" + result);
						}						
					}
					
				}
				   
				// Returning false lets the MapView still handle the touch, so panning and zooming
				// keep working after a tap.
				return false;
			}
		});
		// Only the address callback does any work; the other search results are ignored.
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo mkAddrInfo, int arg1) {
				Log.d("coder", "arg1" +arg1);
				Log.d("coder", "address" +mkAddrInfo.strAddr);
				Toast.makeText(XJAddressSelActivity.this,""+mkAddrInfo.strAddr,1000).show();
				selAddressStr = mkAddrInfo.strAddr;
				// The address is paired with selGeoPoint, the point from the latest tap.
				update(selGeoPoint,selAddressStr);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_right_button:
		case R.id.ly_bottom:
			// Taps before any selection do nothing, and while the geocode is still pending a toast
			// asks the user to wait.
			if(hasSel){
				if(parseAddress){
					Intent intent = new Intent();
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					intent.putExtra("address", selAddressStr);
					setResult(RESULT_OK, intent);
					this.finish();
				}else{
					ToastUtil.showMessage(this, "地址正在解析中...");
				}
			}
			break;
		default:
			break;
		}
	}

	
	
}
