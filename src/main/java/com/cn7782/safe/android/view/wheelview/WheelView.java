/*
 * A vertical picker drawn directly on a canvas: onDraw places the adapter's rows around the
 * centre, shifted by scrollingOffset. Touches go through a GestureDetector into doScroll, which
 * turns accumulated pixels into whole-item steps of currentItem. Flings and the final snap both
 * run on one Scroller that scrollRunnable steps each frame, and justify ends each motion with the
 * nearest row centred. Every change of currentItem goes through changeCurrentItem to the
 * listeners.
 */
package com.cn7782.safe.android.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.cn7782.safe.android.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件：竖排显示适配器的项，当前项在中间；拖动或甩动后停在某一项上。
 */
public class WheelView extends View {
	/** 可见的项数（奇数，当前项居中） */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 滚动动画每帧间隔 */
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	private int itemHeight;
	/** 当前项相对中间位置的偏移(px)，向下为正 */
	private int scrollingOffset = 0;
	/**
	 * Set on the first drag or fling and cleared when justify finds the wheel centred. onDown uses
	 * it to stop a running animation.
	 */
	private boolean isScrollingPerformed = false;

	private Paint itemPaint;
	private Paint centerPaint;
	private Paint linePaint;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		// Text sizes use scaledDensity, so they follow the user's font scale, while the row height
		// uses density (40dp per row).
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		float dp = context.getResources().getDisplayMetrics().density;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(16 * density);
		itemPaint.setColor(context.getResources().getColor(R.color.text_gray));
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setTextSize(18 * density);
		centerPaint.setColor(context.getResources().getColor(R.color.text_dark));
		linePaint = new Paint();
		linePaint.setColor(context.getResources().getColor(R.color.line));
		itemHeight = (int) (40 * dp);

		gestureDetector = new GestureDetector(context, gestureListener);
		// With long-press off, pressing and holding before a drag still lets the detector report
		// scrolls.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 换数据；当前项超出新数据范围时停在最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 停止滚动并选中index项；值改变时通知changing监听
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Wraps negative indexes too: with 12 items, -1 becomes 11 and 12 becomes 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Stops any fling or snap and drops the partial offset, so the new item is drawn centred.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.cyclic = isCyclic;
		invalidate();
	}

	/**
	 * 画在当前项右边的单位，如"年"
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/**
	 * 对齐动画所用的插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度取最宽的一项，加上单位
		float width = centerPaint.measureText("00");
		for (int i = 0; i < getItemsCount(); i++) {
			width = Math.max(width, centerPaint.measureText(adapter.getItem(i)));
		}
		if (label != null) {
			width += centerPaint.measureText(label) * 2;
		}
		int desiredWidth = (int) width + getPaddingLeft() + getPaddingRight() + itemHeight / 2;
		int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		// 中间选中区域的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		// With 5 visible rows this is 3, so 7 rows are drawn and the row entering from above or
		// below is already painted while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			// The current row is drawn large only until it has moved half a row away from the
			// centre.
			Paint paint = (i == 0 && Math.abs(scrollingOffset) < itemHeight / 2) ? centerPaint : itemPaint;
			// ascent is negative, so subtracting the mean of ascent and descent puts the text's
			// visual middle on the row's centre line.
			float y = centerY + i * itemHeight + scrollingOffset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, centerX - paint.measureText(text) / 2, y, paint);
		}
		if (label != null) {
			float textWidth = centerPaint.measureText(adapter.getItem(currentItem));
			canvas.drawText(label, centerX + textWidth / 2 + 4,
					centerY - (centerPaint.ascent() + centerPaint.descent()) / 2, centerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a scrolling parent from taking over vertical drags on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// When the detector treats the up as a fling, that animation snaps on its own. An up that
		// ends a plain drag, or a cancel, returns false and snaps here.
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			// 松手且没有甩动：对齐到最近的一项
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during a fling or snap stops it where it is; the next release or fling snaps
			// again.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				removeCallbacks(scrollRunnable);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// A downward drag gives a negative distanceY. Negating it makes scrollingOffset grow,
			// which moves the wheel to earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The widest int bounds leave the fling unlimited, so on a non-cyclic wheel only
			// doScroll's end checks stop it.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			removeCallbacks(scrollRunnable);
			post(scrollRunnable);
			return true;
		}
	};

	/**
	 * 按滚动动画一帧帧移动，结束后对齐
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the animation and reports whether it is still running.
			// Only the change since the last frame is applied.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else {
				justify();
			}
		}
	};

	/**
	 * 移动delta像素；每越过一项的高度就换一次当前项。不循环时到头就停住。
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		// Example with 80px rows (40dp at density 2): an offset of 30 plus a delta of 70 is 100,
		// which gives one step to currentItem-1 and leaves an offset of 20. Integer division
		// truncates toward zero, so the offset keeps its sign and stays within one row.
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		scrollingOffset -= steps * itemHeight;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || (pos == 0 && scrollingOffset > 0)) {
			pos = 0;
			scrollingOffset = 0;
			scroller.forceFinished(true);
		} else if (pos > count - 1 || (pos == count - 1 && scrollingOffset < 0)) {
			pos = count - 1;
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		changeCurrentItem(pos);
		invalidate();
	}

	/**
	 * 滚到最近一项的正中；已在正中则结束滚动
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int target = 0;
		// An offset over half a row snaps on to the neighbouring row, and a smaller one snaps
		// back. With 80px rows, an offset of 50 scrolls 30 further to 80, which doScroll turns
		// into one step, while an offset of 30 scrolls back by -30.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			target = scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		// The scroll runs from 0 to target-scrollingOffset. When it ends, scrollRunnable calls
		// justify again, which finds an offset of 0 and finishes.
		scroller.startScroll(0, 0, 0, target - scrollingOffset, JUSTIFY_DURATION);
		removeCallbacks(scrollRunnable);
		post(scrollRunnable);
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	private void finishScrolling() {
		isScrollingPerformed = false;
		invalidate();
	}
}
