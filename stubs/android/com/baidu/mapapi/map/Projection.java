/*
 * Stand-in for the Baidu map SDK, which can't be had here: turns screen points of a MapView into
 * GeoPoints, with the view's plain linear projection around its centre.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		return mapView.fromPixels(x, y);
	}
}
