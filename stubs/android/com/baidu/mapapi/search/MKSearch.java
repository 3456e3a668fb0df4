/*
 * Stand-in for the Baidu map SDK, which can't be had here. The real search asks the map
 * service; this stand-in has no service, so reverseGeocode answers by itself with an address
 * text made from the point's coordinates ("北纬39.9150度 东经116.4040度附近"), delivered to the
 * listener on the main thread like an answer from the network.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * 反地理编码：结果通过 onGetAddrResult(info, 0) 在主线程返回
	 * 
	 * @return 0 表示请求已发出
	 */
	public int reverseGeocode(final GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.strAddr = addressOf(point);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}

	private static String addressOf(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1e6;
		double lng = point.getLongitudeE6() / 1e6;
		return String.format(Locale.US, "%s%.4f度 %s%.4f度附近", lat < 0 ? "南纬" : "北纬",
				Math.abs(lat), lng < 0 ? "西经" : "东经", Math.abs(lng));
	}
}
