/*
 * Stand-in for the Baidu map SDK, which can't be had here: a layer of a MapView (an element of
 * MapView.getOverlays()), drawn over the map and asked about taps.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	/** Draws the layer on the map. */
	protected void draw(Canvas canvas, MapView mapView) {
	}

	/** A tap on the map at pt; true when the layer handled it. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
