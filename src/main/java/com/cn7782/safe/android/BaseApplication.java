/*
 * Application singleton. On creation it publishes itself through getInstance, opens the app
 * preferences, installs the crash handler and starts image loading, push and photo setup. It also
 * runs a location flow that takes one fix per request. requestLocationInfo registers for GPS and
 * network updates and reports the newest cached fix at once; the first live fix stops updates.
 * onReceiveLocation stores the coordinates in fields and preferences, then reverseGeocode asks
 * Baidu search for an address, broadcasts the result and, for live fixes only, may upload it. The
 * token and device id live in the same preferences.
 */
package com.cn7782.safe.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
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
import com.cn7782.safe.android.activity.common.SubmitCommon;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.constrant.PreferenceConstant;
import com.cn7782.safe.android.model.MyAddress;
import com.cn7782.safe.android.util.FileCacheUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.GlobalExceptionHandler;
import com.cn7782.safe.android.util.log.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口(全局配置、定位、token 保存)
 * 
 */
public class BaseApplication extends Application {

	private static final String TAG = "baseapplication";

	/** 应用配置文件名 */
	private static final String PREFERENCE_NAME = "app_pref";

	/** 百度地图 key(与选址页面使用的相同) */
	private static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";

	/**
	 * Assigned in onCreate, so getInstance() returns null before the application has been created.
	 */
	private static BaseApplication instance;

	/**
	 * 应用配置(设备号、屏幕参数、经纬度、考勤时间、token)
	 */
	public static SharedPreferences preferences;

	/** 锁屏广播是否需要开启服务 */
	public boolean isNeedToStartServices = true;

	/** 位置监控服务是否已开启 */
	public boolean isLocMonitorServicesOn = false;

	/** 离线消息服务是否已开启 */
	public boolean isOfflineMsgServicesOn = false;

	/**
	 * Created lazily on the first reverse geocode and reused for every later search.
	 */
	public BMapManager mBMapManager = null;

	private LocationManager locationManager;
	private MyLocationListener locationListener;
	// 是否正在等待定位结果
	private boolean isRequesting = false;

	/**
	 * Both stay 0.0 until the first fix arrives through onReceiveLocation.
	 */
	private double lat;
	private double lng;
	private String strAddress = "";
	// 第一次定位之前为 null
	private MyAddress myAddress;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance() already works for anything started in the steps below,
		// including the toasts in MyGeneralListener.
		instance = this;
		preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Handles uncaught exceptions on any thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this));
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 极光推送
		JPushInterface.init(this);
		// 照片目录
		PhotoConfig.init();
	}

	/**
	 * 设备号(CoderActivity 第一次启动时保存)
	 */
	public String getIMEI() {
		// Returns an empty string when no device id has been saved yet.
		return preferences.getString(PreferenceConstant.DEV_IMEI, "");
	}

	public String getTokenId() {
		return preferences.getString(PreferenceConstant.TOKEN_ID, "");
	}

	public void saveTokenId(String tokenId) {
		// commit() writes synchronously; its boolean result is ignored. saveTokenId("") is how a
		// forced re-login clears the token.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PreferenceConstant.TOKEN_ID, tokenId);
		editor.commit();
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public MyAddress getMyAddress() {
		return myAddress;
	}

	/**
	 * 删除缓存文件
	 */
	public void deleteCacheFileName() {
		// Deletes each cache file whose name GlobalConstant lists; an empty list deletes nothing.
		for (String fileName : GlobalConstant.getAllCacheFileNames()) {
			FileCacheUtil.deleteCacheFile(fileName);
		}
	}

	/**
	 * 请求定位: 先用最近一次的位置,再等一次新的位置(GPS 或网络)
	 */
	public void requestLocationInfo() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		// One listener object is kept so that stopLocationClient removes the same listener that
		// was registered.
		if (locationListener == null) {
			locationListener = new MyLocationListener();
		}
		// isRequesting stops a second registration while a fix is still awaited. Both providers
		// share one listener, so whichever reports first ends the request for both.
		if (!isRequesting) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				// getAllProviders lists every provider the device knows, enabled or not, so a
				// disabled provider is registered too and simply sends nothing until it is
				// enabled.
				if (locationManager.getAllProviders().contains(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0,
							locationListener, Looper.getMainLooper());
					isRequesting = true;
				}
			}
		}
		// Runs on every call, even while a request is pending, so callers get a cached position
		// right away.
		Location lastLocation = getLastKnownLocation();
		if (lastLocation != null) {
			// 最近一次的位置可能是很久以前的,只显示,不上传轨迹
			onReceiveLocation(lastLocation, false);
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocationClient() {
		// Guarded because this can run before any request has created the manager and listener.
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		isRequesting = false;
	}

	/**
	 * GPS 和网络两者中较新的最近位置
	 */
	private Location getLastKnownLocation() {
		Location gpsLocation = null;
		Location networkLocation = null;
		if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			networkLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// If only one provider has a cached fix, that fix is used; if neither has one, the result
		// is null.
		if (gpsLocation == null) {
			return networkLocation;
		}
		if (networkLocation == null) {
			return gpsLocation;
		}
		// Picks the fix with the later timestamp; for example, network 1000 against GPS 900
		// returns network, and equal times return GPS.
		return networkLocation.getTime() > gpsLocation.getTime() ? networkLocation : gpsLocation;
	}

	/**
	 * 保存经纬度,再解析地址
	 * 
	 * @param location
	 * @param upload
	 *            是否按开关上传轨迹
	 */
	private void onReceiveLocation(Location location, boolean upload) {
		lat = location.getLatitude();
		lng = location.getLongitude();
		LogUtil.d(TAG, "location lat:" + lat + " lng:" + lng);
		// The address fields start empty and are filled in later by the reverse-geocode callback,
		// if it finds an address.
		myAddress = new MyAddress(lat, lng, "", "");
		myAddress.setDate(location.getTime());

		SharedPreferences.Editor editor = preferences.edit();
		// Stored as decimal strings, so readers of LAT and LNG must parse them back to numbers.
		editor.putString(PreferenceConstant.LAT, String.valueOf(lat));
		editor.putString(PreferenceConstant.LNG, String.valueOf(lng));
		editor.commit();

		reverseGeocode(lat, lng, upload);
	}

	/**
	 * 地址解析,结果广播给各上报页面
	 */
	private void reverseGeocode(final double fixLat, final double fixLng, final boolean upload) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
			mBMapManager.init(BAIDU_MAP_KEY, new MyGeneralListener());
		}
		// A new search per fix, with a listener that captures this fix's coordinates and upload
		// flag, so each result is reported with the position it was asked for even after lat and
		// lng have moved on.
		MKSearch search = new MKSearch();
		search.init(mBMapManager, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo info, int error) {
				String address = "";
				// A nonzero error, a null result or a null address all leave the address empty.
				if (error == 0 && info != null && info.strAddr != null) {
					address = info.strAddr;
				}
				LogUtil.d(TAG, "address:" + address + " error:" + error);
				// An empty result keeps the previous strAddress rather than blanking it.
				if (address.length() > 0) {
					strAddress = address;
					if (myAddress != null) {
						myAddress.setAddress(address);
						myAddress.setShortAddr(address);
					}
				}
				// Broadcast even when the lookup failed, in which case the intent carries only lat
				// and lng.
				sendLocationBroadcast(address, fixLat, fixLng);
				if (upload) {
					uploadLocation(fixLat, fixLng, address);
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			}
		});
		// GeoPoint takes microdegrees as ints; for example, 39.915 becomes 39915000, with any
		// further digits cut off by the cast.
		search.reverseGeocode(new GeoPoint((int) (fixLat * 1E6), (int) (fixLng * 1E6)));
	}

	/**
	 * 定位广播(上报页面接收)
	 */
	private void sendLocationBroadcast(String address, double fixLat, double fixLng) {
		Intent intent = new Intent(GlobalConstant.MY_LOCATION_RECEIVER);
		if (address.length() > 0) {
			intent.putExtra("address", address);
		}
		intent.putExtra("lat", fixLat);
		intent.putExtra("lng", fixLng);
		sendBroadcast(intent);
	}

	/**
	 * 轨迹上传: 轨迹定位开关打开且已打上班卡(未打下班卡)时
	 */
	private void uploadLocation(double fixLat, double fixLng, String address) {
		// Uploads only when both stored flags are true; the server's reply is only logged.
		if (SharePreferenceUtil.getLocUploadFlag(this) && SharePreferenceUtil.getLocStatus(this)) {
			SubmitCommon.sendMyAddressToServer(fixLat, fixLng, address,
					SharePreferenceUtil.getMyUser_Id(this), new ApiCallBack() {

						@Override
						public void onGetResult(JSONObject response, String apiName, int errorCode) {
							LogUtil.d(TAG, "submit loc errorCode:" + errorCode + " response:"
									+ response);
						}
					});
		}
	}

	/**
	 * 新的位置: 处理一次后停止,下次请求再开始
	 */
	private class MyLocationListener implements LocationListener {

		/**
		 * Stopping first resets isRequesting, so the next requestLocationInfo registers again;
		 * each request therefore delivers at most one live fix, and that fix is uploaded.
		 */
		@Override
		public void onLocationChanged(Location location) {
			stopLocationClient();
			onReceiveLocation(location, true);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * 百度地图网络和授权状态
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			LogUtil.e(TAG, "onGetNetworkState:" + iError);
			// Zero means no error; any other code shows a toast and is also logged.
			if (iError != 0) {
				ToastUtil.showMessage(BaseApplication.getInstance(), "您的网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			LogUtil.e(TAG, "onGetPermissionState:" + iError);
			if (iError != 0) {
				ToastUtil.showMessage(BaseApplication.getInstance(), "请输入正确的授权Key！");
			}
		}
	}
}
