/*
 * Stand-in for the Baidu map SDK, which can't be had here: moves and zooms a MapView by setting
 * the centre and zoom level the view keeps.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Moves to the point; the stand-in jumps there without an animation. */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}

	/** Picks the highest zoom level at which the two spans (micro-degrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		mapView.zoomToSpan(latSpanE6, lngSpanE6);
	}
}
