/*
 * Stand-in for the Baidu map SDK, which can't be had here: one marker of an ItemizedOverlay, a
 * point with a snippet and an optional marker drawable (the stand-in shows no title, so it is
 * not kept).
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The item's own marker, or null when the overlay's default marker is to be used. */
	public Drawable getMarker() {
		return marker;
	}
}
