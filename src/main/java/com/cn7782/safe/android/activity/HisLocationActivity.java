/*
 * Shows one user's location history as a paged list next to a map that marks one selected point at
 * a time. onCreate builds the views and listeners, then getIntentData picks the page size and user
 * id and starts seeMemlocInfo with type 1; onLoadMore later requests type 2 pages. Each server
 * response is parsed into HisLocation objects and appended to hisLocations, the list the adapter
 * also reads. drawMakerView then rebuilds overlayItems and allGeoPoints so that index i of both
 * matches hisLocations index i. moveToCenter and showPoiView use that shared index to highlight a
 * row, center the map and fill the bubble.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.HisLocationDataAdapter;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.HisLocation;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.DipPxUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史轨迹
 * 
 */
public class HisLocationActivity extends CKActivity implements XPullRefreshListView.IXPullRefreshListViewListener{

	/**
	 * Map lifecycle calls are forwarded from onPause, onResume and onDestroy.
	 */
	MapView mMapView;
	private Dialog dialog;//等待dialog
	XPullRefreshListView listView;
	HisLocationDataAdapter adapter;
	/**
	 * Number of records asked for in each request; getIntentData sets it before the first request.
	 */
	private int page_nume = 30;

	private static final String TAG = "coder";
	
	/**
	 * Rebuilt together with allGeoPoints in drawMakerView, so the three lists share indices.
	 */
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();//覆盖item
	List<GeoPoint> allGeoPoints = new ArrayList<GeoPoint>();
	/**
	 * The same instance is handed to the adapter, so each change here is followed by
	 * notifyDataSetChanged.
	 */
	LinkedList<HisLocation> hisLocations = new LinkedList<HisLocation>();
	private String userId = "";
	/**
	 * Holds at most one item: drawMakerView creates it with a single item, and moveToCenter calls
	 * removeAll before adding one.
	 */
	MyHisLocationItemizedOverlay itemOverlay;
	private ImageView closePopView;//关闭poiview
	/**
	 * 上一次点击的位置
	 */
	private int lastOnclickPostion = 0;
	
	private View poiPopView;
	LinearLayout lyData;
	ImageButton imgbtn_scale;
	int scaleMode = 1;//1表示正常，2表示缩放
	String user_id;
	/**
	 * Target index from the intent, 0 if absent; the first response highlights and centers this
	 * record.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initPoiPopView needs mMapView and setListener needs listView and
		// imgbtn_scale, both found first. getIntentData comes last because its response callback
		// touches all of them.
		super.onCreate(savedInstanceState);
		//设置地图
		findViewById();
		//初始化地图上的弹出窗口
		initPoiPopView();
		//设置listview的点击事件
		setListener();
		getIntentData();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 找到控件
	 */
	private void findViewById() {
		LayoutInflater inflate = super.getLayoutInflater();
		View view = inflate.inflate(R.layout.his_loc, null);
		
		setLeftBtn("");
		setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HisLocationActivity.this.onBackPressed();
			}
		});
		setTitle("历史轨迹");
		
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		dialog=ProgressDialogUtil.getProgressDialog(HisLocationActivity.this,R.string.loading);
		listView = (XPullRefreshListView) view.findViewById(R.id.list);
		// Pull-to-refresh is off and load-more is on, so onLoadMore is the paging path.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The adapter shares hisLocations, so entries added by seeMemlocInfo appear after
		// notifyDataSetChanged.
		adapter = new HisLocationDataAdapter(this, listView, hisLocations);
		listView.setAdapter(adapter);
		
		lyData = (LinearLayout) view.findViewById(R.id.lyData);
		imgbtn_scale = (ImageButton) view.findViewById(R.id.imgbtn_scale);
		LinearLayout layout = getBodyLayout();
		// The inflated layout is placed inside the body supplied by getBodyLayout.
		layout.addView(view);
		
	}

	private void initPoiPopView()
	{
		int homepopview_y = (int) getResources().getDimension(R.dimen.homepopview_y);
		poiPopView = View.inflate(this, R.layout.overlay_item_view, null);
		// The bubble is anchored bottom-center, offset -8 horizontally and by the homepopview_y
		// dimension vertically; its point stays null until showPoiView sets it.
		mMapView.addView(poiPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				-8, homepopview_y, MapView.LayoutParams.BOTTOM_CENTER));
		// Hidden until the first showPoiView call.
		poiPopView.setVisibility(View.GONE);
		//关闭按钮不显示
		closePopView = (ImageView) poiPopView.findViewById(R.id.map_bubbleImage);
		closePopView.setVisibility(View.GONE);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener() {
		//************************listview点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//显示弹出窗口
				showPoiView(position - 1);
				//地图居中
				moveToCenter(position - 1);
			}
		});
		
		
		//******************************scale按钮  全屏 非全屏切换
		imgbtn_scale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Switching to mode 2 hides the data panel so the map fills the screen; mode 1
				// shows it again.
				if(scaleMode == 1){//切到2
					imgbtn_scale.setImageResource(R.drawable.icon_deflate);
					lyData.setVisibility(View.GONE);
					scaleMode = 2;
				}else{//切换到1
					imgbtn_scale.setImageResource(R.drawable.icon_scale);
					scaleMode = 1;
					lyData.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	
	/**
	 * 移动到地图中心
	 * @param position
	 */
	private void moveToCenter(int position) {
		// Does nothing when nothing has loaded yet, so allGeoPoints and overlayItems are only
		// indexed once they are filled.
		if(hisLocations.size() > 0){
			// Old markers are cleared first so that only the selected point stays on the map.
			mMapView.getOverlays().clear();
			itemOverlay.removeAll();
			mMapView.getController().setZoom(mMapView.getMaxZoomLevel());
			mMapView.getController().setCenter(allGeoPoints.get(position));
			
			// Moves the highlight when a new row is chosen or the same row is not yet flagged.
			// Example: last 3, click 5 gives item 3 false and item 5 true, then the list redraws.
			if(lastOnclickPostion != position || !hisLocations.get(position).isClick()){//点击的不是同一个
				hisLocations.get(lastOnclickPostion).setClick(false);
				lastOnclickPostion = position;
				hisLocations.get(position).setClick(true);
				adapter.notifyDataSetChanged();
			}
			//跳到点击的position去
			listView.setSelection(lastOnclickPostion + 1);
			
			itemOverlay.addItem(overlayItems.get(position));
			mMapView.getOverlays().add(itemOverlay);
			mMapView.refresh();
		}
	}

	/**
	 * 获取数据了再绘
	 * 
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent.hasExtra("position")){
			position = intent.getIntExtra("position", 0);
			// Makes the first page large enough to reach index position. Example: position 45
			// gives page_nume 55; any position below 30 gives 30.
			if(position < 30){
				page_nume = 30;
			}else{
				page_nume = position + 10;
			}
			LogUtil.d(TAG, "position:"+position+"page_nume:"+page_nume);
		}
		
		// An explicit user id from the intent wins; otherwise the stored id of the current user is
		// used.
		if(intent.hasExtra("userid")){
			userId = intent.getStringExtra("userid");
		} else {
			userId = SharePreferenceUtil.getMyUser_Id(HisLocationActivity.this);
		}
		
		
		// With no network nothing is requested, so the list and map stay empty.
		if (NetWorkUtil.isNetworkAvailable(HisLocationActivity.this)) {
			//根据id，从网络获取点的数据
			seeMemlocInfo(userId,1);
		} else {
			ToastUtil.showMessage(HisLocationActivity.this,
					R.string.not_connected_network);
		}
			
		
	}

	/**
	 * position must be a valid index of hisLocations, because only that record's item is put on
	 * the overlay.
	 */
	private void drawMakerView(List<HisLocation> hisLocations,int position) {
		
		
		// 去除标注物
		if (mMapView != null) {
			mMapView.getOverlays().clear();
		}
		
		if(overlayItems != null){
			overlayItems.clear();
		}
		allGeoPoints.clear();
		
		// 更新marker
		Drawable mark = drawBitmap(0);
		// 初始化图层
		itemOverlay = new MyHisLocationItemizedOverlay(mark, mMapView);
		Random random = new Random();
		GeoPoint geoPoint = new GeoPoint((int) ((39.915 + random.nextInt(60) * .01) * 1E6),
				(int) ((116.404 + random.nextInt(60) * .01) * 1E6));
		
		for(int i =0;i<hisLocations.size();i++){
			HisLocation hisLocation = hisLocations.get(i);
			
			
			//经纬度
			double info_lat = 0, info_lng = 0;
			//纬度
			if(!TextUtils.isEmpty(hisLocation.getInfo_lat())){
				info_lat = Double.parseDouble(hisLocation.getInfo_lat());
			}
			//经度
			if(!TextUtils.isEmpty(hisLocation.getInfo_lng())){
				info_lng = Double.parseDouble(hisLocation.getInfo_lng());
			}
			// GeoPoint takes microdegrees, e.g. latitude 39.915 becomes 39915000.
			geoPoint = new GeoPoint((int) (info_lat * 1E6), (int) (info_lng * 1E6));
			allGeoPoints.add(geoPoint);
			
			
			
			//标题描述
			OverlayItem overlayItems = new OverlayItem(geoPoint, hisLocation.getInfo_content(), String.valueOf(hisLocation.getInfo_date()));
			//更新marker
			mark = drawBitmap(i + 1);
			overlayItems.setMarker(mark);
			this.overlayItems.add(overlayItems);
		}

		// 添加覆盖物
		itemOverlay.addItem(overlayItems.get(position));
		mMapView.getOverlays().add(itemOverlay);
		// 刷新地图
		mMapView.refresh();
	}
	
	private Drawable drawBitmap(int index) {
		// Marker bitmap is a 50 dp square; the marker layout is measured exactly to that size, so
		// the drawing cache matches the canvas.
		int bitmapWidht = DipPxUtil.dipToPx(HisLocationActivity.this, 50);
		int bitmapHeight = DipPxUtil.dipToPx(HisLocationActivity.this, 50);
		Bitmap bmp = Bitmap.createBitmap(bitmapWidht,
				bitmapHeight, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bmp);
		LayoutInflater inflater = (LayoutInflater) HisLocationActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.hislocmarkerview, null);
		//设置坐标数字
		TextView tv_index = (TextView) layout.findViewById(R.id.tv_index);
		// The index is shown as text on the marker.
		tv_index.setText((index)+"");
		tv_index.setTextSize(20);
		layout.setDrawingCacheEnabled(true);
		layout.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(),
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				canvas.getHeight(), View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, layout.getMeasuredWidth(),
				layout.getMeasuredHeight());
		Paint localPaint = new Paint();
		canvas.drawBitmap(layout.getDrawingCache(), 0.0F, 0.0F,
				localPaint);
		Drawable drawable = new BitmapDrawable(bmp);
		return drawable;
	}

	//加载历史轨迹数据
	private void seeMemlocInfo(String user_id,int mType) {
		if(dialog!=null){
			dialog.show();
		}
		// Type 1 starts from the current time; type 2 starts from the info_date of the last loaded
		// record, so the next page continues from there.
		long baseline_date = System.currentTimeMillis();
		if(mType == 2){//加载更多
			if(hisLocations != null && hisLocations.size() > 0){
				//获取最后一个点的时间
				baseline_date = hisLocations.get(hisLocations.size()-1).getInfo_date();
			}
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("new_or_old", String.valueOf(0));
			jsonObject.put("baseline_date", baseline_date);//默认获取当前时间
			jsonObject.put("page_num", page_nume);//历史轨迹条数
			
			AsyncHttpClientUtil.request(RequestConstant.SEE_MEMLOC_INFO,
					jsonObject, new JsonHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, JSONObject arg1) {
							super.onSuccess(statusCode, arg1);
							if (checkCommonReturn(arg1)) {
								LogUtil.d("response",
										"arg1:" + arg1.toString());
								// 分析后台返回数据
								List<HisLocation> results = parseJsonObject(arg1);
								// An empty load-more result only shows a toast; the list and map
								// are left unchanged.
								if(mType == 2 && results.size() == 0){//显示没有更多数据了
									ToastUtil.showMessage(HisLocationActivity.this, "暂无更多数据");
									listView.stopLoadMore();
								}else{
									// 根据type更新数据
									if (mType == 1) {//下拉刷新
										// Type 1 results are appended at the end of hisLocations,
										// just as type 2 results are.
										for (HisLocation hisLocation : results) {
											hisLocation.setClick(false);
											hisLocations.add(hisLocation);
										}

										adapter.notifyDataSetChanged();
										listView.stopRefresh();

									} else if (mType == 2) {//上拉加载
										for (HisLocation hisLocation : results) {
											hisLocation.setClick(false);
											hisLocations.addLast(hisLocation);
										}
										//停止加载
										listView.stopLoadMore();
										adapter.notifyDataSetChanged();
									}
									//根据当前数据的长度画出覆盖item
									//先绘制list里面的item 再绘制地图上面的
									
									if(hisLocations.size() > 0){
										// Type 1 marks the intent position; type 2 keeps the row
										// that is already highlighted. Either index must lie
										// within the loaded records.
										drawMakerView(hisLocations, mType == 1 ? position : lastOnclickPostion);
									}
						
									
									//move to center
									if(mType == 1){
										// Runs after drawMakerView because it reads the
										// itemOverlay and allGeoPoints built there.
										moveToCenter(position);
									}
									
									//显示popview
									if(mType == 1 && hisLocations.size() > 0){
										showPoiView(position);
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							ToastUtil.showMessage(HisLocationActivity.this,
									R.string.error_service_tip);
							LogUtil.e(TAG, "onFailure" + arg1 + arg0.toString());
						}
						
						@Override
						public void onFinish() {
							// onFinish follows both success and failure, so the dialog and the
							// load-more footer are always reset here.
							if(dialog!=null){
								dialog.dismiss();
							}
							if(mType == 2){
								listView.stopLoadMore();
							}
							super.onFinish();
						};
					});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 分析后台数据并进行解析
	 * @param arg1
	 * @return
	 */
	private List<HisLocation> parseJsonObject(JSONObject arg1) {
		// Returns an empty list when the response is null or empty, when common_return is not
		// "true", or when parsing throws; records read before an exception are still returned.
		List<HisLocation> hisLocations = new ArrayList<HisLocation>();
		
		try {
			if(arg1 != null && arg1.length()>0){
				String common_return = JsonUtil.getCommonReturn(arg1);
				LogUtil.d("response", "get locs"+arg1.toString());
				if("true".equals(common_return)){
					JSONArray jsonArray  = JsonUtil.getReturnInfoArray(arg1);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						HisLocation hisLocation = new HisLocation();
						// opt* getters turn missing keys into "" or 0 instead of throwing.
						hisLocation.setId(jsonObject.optString("id"));
						hisLocation.setInfo_content(jsonObject.optString("info_content"));
						hisLocation.setInfo_content_short(jsonObject.optString("info_content_short"));
						hisLocation.setInfo_date(jsonObject.optLong("info_date"));
						hisLocation.setInfo_lat(jsonObject.optString("info_lat"));
						hisLocation.setInfo_lng(jsonObject.optString("info_lng"));
						hisLocations.add(hisLocation);
					}
					
					
					return hisLocations;
				}
			}
		} catch (Exception e) {
			
		}
		return hisLocations;
	}

	@Override
	protected void onDestroy() {
		
		// The map is destroyed before the activity's own teardown.
		mMapView.destroy();
		super.onDestroy();
		
	}

	//*****************xlistview下拉刷新，和上拉加载
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		//下拉刷新
		seeMemlocInfo(user_id,1);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		//上拉加载更多数据
		seeMemlocInfo(userId,2);
	}
	
	/**
	 * 显示当前view
	 * @param index
	 */
	private void showPoiView(int index) {
		// The bubble text comes from hisLocations[index], and its anchor point from
		// overlayItems[index]. drawMakerView must have run first so that both lists hold that
		// index.
		if (poiPopView != null) {
			poiPopView.setVisibility(View.GONE);
		}
		
		// 打开点击的poi信息 list.get(index)
		if (poiPopView != null) {
			poiPopView.setVisibility(View.VISIBLE);
		}
		HisLocation hisLocation = hisLocations.get(index);
		TextView tv_location = (TextView) poiPopView.findViewById(R.id.tv_location);
		TextView tv_location_date = (TextView) poiPopView.findViewById(R.id.tv_location_date);
		tv_location.setText(hisLocation.getInfo_content());
		// info_date is in milliseconds and is shown as MM-dd HH:mm.
		tv_location_date.setText(DateUtil.formartDate("MM-dd HH:mm",DateUtil.getDateFromMilliseconds(hisLocation.getInfo_date())));
		
		MapView.LayoutParams geoLP = (MapView.LayoutParams) poiPopView.getLayoutParams();
		geoLP.point = overlayItems.get(index).getPoint();
		
		
		mMapView.updateViewLayout(poiPopView, geoLP);
		// Pans the map smoothly to the selected point, while moveToCenter jumps there directly.
		mMapView.getController().animateTo(overlayItems.get(index).getPoint());
	}
	
	
	/**
	 * 地图点击标记事件
	 * 
	 */
	class MyHisLocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		public MyHisLocationItemizedOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override
		protected boolean onTap(int index) {
			showPoiView(lastOnclickPostion);
			return true;
		}
	

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			// Returning false leaves taps elsewhere on the map unconsumed.
			return false;
		}
	}
	
	

}
