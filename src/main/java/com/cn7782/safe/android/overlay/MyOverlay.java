/*
 * Subclasses the Baidu map ItemizedOverlay only to pass a default marker drawable and a map view
 * to its constructor.
 */
package com.cn7782.safe.android.overlay;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;

public class MyOverlay extends ItemizedOverlay{

	public MyOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
	
}
