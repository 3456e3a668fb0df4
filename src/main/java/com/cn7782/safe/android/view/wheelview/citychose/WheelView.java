/*
 * Adapts this package's WheelAdapter and OnWheelChangedListener to the parent wheel by wrapping
 * each in the parent package's type. All drawing, scrolling and selection stay in the parent.
 */
package com.cn7782.safe.android.view.wheelview.citychose;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same wheel as view.wheelview.WheelView, taking this package's adapter and change listener,
 * plus getCurrentItemValue.
 */
public class WheelView extends com.cn7782.safe.android.view.wheelview.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This overloads rather than overrides the parent's setAdapter. The wrapper forwards each call
	 * at the time it is made, so later changes in the given adapter show through.
	 */
	public void setAdapter(final WheelAdapter adapter) {
		super.setAdapter(new com.cn7782.safe.android.view.wheelview.WheelAdapter() {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			public int getMaximumLength() {
				return adapter.getMaximumLength();
			}

			@Override
			public String getItem(int index) {
				return adapter.getItem(index);
			}
		});
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		super.addChangingListener(new com.cn7782.safe.android.view.wheelview.OnWheelChangedListener() {
			@Override
			public void onChanged(com.cn7782.safe.android.view.wheelview.WheelView wheel,
					int oldValue, int newValue) {
				// Hands the listener this subclass instance rather than the parent-typed wheel.
				// Each registration adds a new wrapper, so a listener registered twice is called
				// twice.
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}

	/**
	 * 当前项的文字
	 */
	public String getCurrentItemValue() {
		return getAdapter().getItem(getCurrentItem());
	}
}
