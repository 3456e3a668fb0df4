/*
 * Stand-in for the Baidu map SDK, which can't be had here: the answer of a reverse geocoding
 * (MKSearch.reverseGeocode), an address text and the point it belongs to.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	/** 地址 */
	public String strAddr;
	/** 地址所在的点 */
	public GeoPoint geoPt;
}
