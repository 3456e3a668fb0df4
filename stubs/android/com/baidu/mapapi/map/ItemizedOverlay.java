/*
 * Stand-in for the Baidu map SDK, which can't be had here: a layer of markers. Each item is drawn
 * with its own marker (else the overlay's default marker, else a plain dot), the bottom centre
 * of the marker on the item's point; a tap on a marker calls onTap(index).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		dotPaint.setColor(0xffe53935);
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void addItem(List<Item> items) {
		this.items.addAll(items);
	}

	public void removeAll() {
		items.clear();
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** A tap on the item at index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Finds the topmost item whose marker holds the tapped point and hands it to onTap(int). */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Point tap = mapView.toPixels(pt, null);
		Rect rect = new Rect();
		for (int i = size() - 1; i >= 0; i--) {
			markerRect(getItem(i), mapView, rect);
			if (rect.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		Rect rect = new Rect();
		for (int i = 0; i < size(); i++) {
			Item item = getItem(i);
			markerRect(item, mapView, rect);
			Drawable marker = markerOf(item);
			if (marker != null) {
				marker.setBounds(rect);
				marker.draw(canvas);
			} else {
				canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f,
						dotPaint);
			}
		}
	}

	private Drawable markerOf(Item item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	/** The screen rectangle of the item's marker (bottom centre on the item's point), or of
	 * the dot (centred on it). */
	private void markerRect(Item item, MapView mapView, Rect out) {
		Point p = mapView.toPixels(item.getPoint(), null);
		Drawable marker = markerOf(item);
		if (marker != null) {
			int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth()
					: marker.getBounds().width();
			int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight()
					: marker.getBounds().height();
			out.set(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		} else {
			// 没有图标时画一个以该点为圆心的小圆点
			int r = (int) (8 * mapView.getResources().getDisplayMetrics().density);
			out.set(p.x - r, p.y - r, p.x + r, p.y + r);
		}
	}
}
