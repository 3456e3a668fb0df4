/*
 * Stand-in for the Baidu map SDK, which can't be had here. The real view shows map tiles from
 * the map service; this stand-in has no tiles. It keeps the centre and zoom level the app sets,
 * projects GeoPoints linearly around the centre (256 * 2^zoom pixels for 360 degrees, the same
 * scale for latitude and longitude), draws the markers of its overlays on a plain background,
 * places child views (pop-ups) at their GeoPoints, pans when dragged and hands taps to the
 * overlays.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;
	private static final int BACKGROUND = 0xfff2efe9;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	// zoomToSpan before the view has a size is applied once it has one
	private int pendingLatSpan = -1;
	private int pendingLngSpan = -1;

	private int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean moved;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Redraws the overlays after they changed. */
	public void refresh() {
		invalidate();
	}

	// The stand-in has no map engine or tile loading to pause or resume.
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	void setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
	}

	void zoomToSpan(int latSpanE6, int lngSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingLatSpan = latSpanE6;
			pendingLngSpan = lngSpanE6;
			return;
		}
		int z = MAX_ZOOM;
		while (z > MIN_ZOOM
				&& (latSpanE6 * scale(z) > getHeight() || lngSpanE6 * scale(z) > getWidth())) {
			z--;
		}
		setZoom(z);
	}

	/** Pixels per micro-degree at a zoom level. */
	private static double scale(int zoomLevel) {
		return 256.0 * (1 << zoomLevel) / 360e6;
	}

	Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale(zoom);
		out.x = (int) Math.round(getWidth() / 2.0
				+ (point.getLongitudeE6() - center.getLongitudeE6()) * s);
		out.y = (int) Math.round(getHeight() / 2.0
				- (point.getLatitudeE6() - center.getLatitudeE6()) * s);
		return out;
	}

	GeoPoint fromPixels(int x, int y) {
		double s = scale(zoom);
		double lat = center.getLatitudeE6() - (y - getHeight() / 2.0) / s;
		double lng = center.getLongitudeE6() + (x - getWidth() / 2.0) / s;
		return new GeoPoint((int) Math.round(lat), (int) Math.round(lng));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingLatSpan >= 0 && w > 0 && h > 0) {
			int lat = pendingLatSpan;
			int lng = pendingLngSpan;
			pendingLatSpan = -1;
			zoomToSpan(lat, lng);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
				moved = true;
			}
			if (moved) {
				// 拖动地图：中心点随手指反向移动
				double s = scale(zoom);
				double lat = center.getLatitudeE6() + (y - lastY) / s;
				double lng = center.getLongitudeE6() - (x - lastX) / s;
				lat = Math.max(-90e6, Math.min(90e6, lat));
				lng = Math.max(-180e6, Math.min(180e6, lng));
				setCenter(new GeoPoint((int) Math.round(lat), (int) Math.round(lng)));
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				tap(fromPixels((int) x, (int) y));
			}
			return true;
		default:
			return true;
		}
	}

	/** Offers a tap to the overlays, topmost first, until one handles it. */
	private void tap(GeoPoint point) {
		List<Overlay> layers = new ArrayList<Overlay>(overlays);
		for (int i = layers.size() - 1; i >= 0; i--) {
			if (layers.get(i).onTap(point, this)) {
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * Puts each child with its anchor (its GeoPoint on screen, or the top left corner when it
	 * has none) moved by x, y, at the spot its alignment names.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point anchor = lp.point != null ? toPixels(lp.point, null) : new Point(0, 0);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = anchor.x + lp.x;
			int top = anchor.y + lp.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left -= w / 2;
				break;
			case Gravity.RIGHT:
				left -= w;
				break;
			default:
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top -= h / 2;
				break;
			case Gravity.BOTTOM:
				top -= h;
				break;
			default:
				break;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, LayoutParams.BOTTOM_CENTER);
	}

	/**
	 * Where a child view sits on the map: the alignment names which spot of the view is put on
	 * the point (moved by x, y pixels).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** 视图底边中点对准该点 */
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
