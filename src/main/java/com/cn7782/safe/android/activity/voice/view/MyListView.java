/*
 * Adds a pull-down header above a ListView's rows. Touch events drive a four-state machine, and
 * the header's top padding, negative by the header's own height while hidden, reveals it as the
 * finger drags down from the top of the list. Releasing past the full header height switches to
 * LOADING and calls onRefresh. The header then stays open until onRefreshComplete resets it. Every
 * touch is still passed on to ListView, so normal scrolling keeps working.
 */
package com.cn7782.safe.android.activity.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn7782.safe.android.R;

/**
 * 聊天记录列表：在顶部下拉，松开后加载更早的消息
 */
public class MyListView extends ListView {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int LOADING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipView;
	/**
	 * Measured once in init; all padding offsets are relative to it.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while a drag that began with the first row visible is being tracked; the drag origin is
	 * startY.
	 */
	private boolean recording = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		tipView = new TextView(context);
		tipView.setTextColor(context.getResources().getColor(R.color.text_gray));
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tipView.setPadding(0, pad, 0, pad);
		tipView.setText("下拉加载更多");
		headView.addView(tipView);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// Top padding of minus the header's height hides it while keeping it in the list.
		headView.setPadding(0, -headHeight, 0, 0);
		// false makes the header row unselectable.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 加载完成，收起头部 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracking can also start mid-move, when scrolling brings the first row into view; the
			// drag origin is taken from that point.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != LOADING) {
				// For example, with headHeight 60: a 150 px drag gives offset 75, which is at
				// least 60, so the state is RELEASE and the padding is +15. An 80 px drag gives
				// offset 40, so the state is PULL and the padding is -20.
				int offset = (int) (ev.getY() - startY) / RATIO;
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, offset - headHeight, 0, 0);
				} else if (state != DONE) {
					// Dragging back above the start point collapses the header.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// RELEASE with no listener falls to the next branch and collapses instead of loading.
			if (state == RELEASE && refreshListener != null) {
				setState(LOADING);
				refreshListener.onRefresh();
			} else if (state != LOADING) {
				setState(DONE);
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL:
			tipView.setText("下拉加载更多");
			break;
		case RELEASE:
			tipView.setText("松开加载");
			break;
		case LOADING:
			tipView.setText("加载中…");
			// Zero padding holds the header fully open while loading.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipView.setText("下拉加载更多");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
