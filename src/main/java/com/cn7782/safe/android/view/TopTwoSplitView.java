/*
 * Two-segment header laid out like the three-segment one. After inflation ly_split1 and ly_split2
 * forward clicks to oneClick and twoClick, setTopTitle fills the two labels, and setFocus shows
 * the cursor under one segment. It also looks up lyRoot, and the three background methods paint
 * that inner layout instead of this view itself, doing nothing while it is null.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.util.log.LogUtil;

public class TopTwoSplitView extends LinearLayout {
	private OnTopClickListener clickListener;
	private int focusIndex = 0;

	LinearLayout cursor, cursor2;
	LinearLayout ly01, ly02, lyRoot;
	TextView tv_01;
	TextView tv_02;

	private Context context;

	public TopTwoSplitView(Context context) {
		super(context);
		this.context = context;

	}

	public TopTwoSplitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public int getFocusIndex() {
		return this.focusIndex;
	}


	/**
	 * 视图加载完XML后调用
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.cursor = (LinearLayout) findViewById(R.id.cursor);
		this.cursor2 = (LinearLayout) findViewById(R.id.cursor2);
		// Only the background methods use lyRoot, and each checks it for null, whereas the cursor,
		// segment and label ids must exist for the click wiring and setFocus to work.
		this.lyRoot = (LinearLayout) findViewById(R.id.lyRoot);
		//布局
		this.ly01 = (LinearLayout) findViewById(R.id.ly_split1);
		this.ly02 = (LinearLayout) findViewById(R.id.ly_split2);
		//文字跟着布局走
		this.tv_01 = (TextView) findViewById(R.id.tv_01);
		this.tv_02 = (TextView) findViewById(R.id.tv_02);

		this.ly01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TopTwoSplitView.this.clickListener != null) {
					TopTwoSplitView.this.clickListener.oneClick();
				}
			}
		});
		this.ly02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TopTwoSplitView.this.clickListener != null) {
					TopTwoSplitView.this.clickListener.twoClick();
				}
			}
		});

	}

	/**
	 * 静态写法
	 * @param resId1
	 * @param resId2
	 */
	public void setTopTitle(int resId1, int resId2) {
		// A non-string resource id throws Resources.NotFoundException; if resId2 fails, tv_01 has
		// already been changed.
		tv_01.setText(this.getResources().getString(resId1));
		tv_02.setText(this.getResources().getString(resId2));
	}

	/**
	 * 动态写法
	 * @param titles1
	 * @param titles2
	 */
	public void setTopTitle(String titles1, String titles2) {
		tv_01.setText(titles1);
		tv_02.setText(titles2);
	}

	/**
	 * Only 0 and 1 change the views. For example, setFocus(1) shows cursor2, hides cursor with
	 * INVISIBLE so its space is kept, and colours tv_02 white and tv_01 black. Other values are
	 * stored but change nothing visible.
	 */
	public void setFocus(int position) {
		this.focusIndex = position;
		switch (this.focusIndex) {
		default:
			return;
		case 0:
			this.cursor.setVisibility(View.VISIBLE);
			this.cursor2.setVisibility(View.INVISIBLE);
			this.tv_01.setTextColor(Color.parseColor("#ffffff"));
			tv_02.setTextColor(Color.BLACK);
			LogUtil.d("CK", "\tcursor.setVisibility(View.VISIBLE)");
			break;
		case 1:
			this.cursor2.setVisibility(View.VISIBLE);
			this.cursor.setVisibility(View.INVISIBLE);
			this.tv_02.setTextColor(Color.parseColor("#ffffff"));
			tv_01.setTextColor(Color.BLACK);
			LogUtil.d("CK", "\tcursor2.setVisibility(View.VISIBLE)");
			break;
		}
	}
	/**
	 * colorResId is a color resource id that getColor resolves; a raw ARGB value passed here would
	 * be looked up as an id.
	 */
	public void setBackGroundColor(int colorResId) {
		if (this.lyRoot != null) {
			this.lyRoot.setBackgroundColor(getResources().getColor(colorResId));
		}
	}
	/**
	 * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	public void setBackGroundColor(String color) {
		if (this.lyRoot != null) {
			this.lyRoot.setBackgroundColor(Color.parseColor(color));
		}
	}
	/**
	 * Overrides View's method, so a background resource set on this header goes to lyRoot rather
	 * than to this view; before inflation, while lyRoot is null, the call is dropped.
	 */
	public void setBackgroundResource(int resid) {
		if (this.lyRoot != null) {
			this.lyRoot.setBackgroundResource(resid);
		}
	}

	/**
	 * The listener is read at click time, so it may be set before or after inflation.
	 */
	public void setOnTopClickListener(OnTopClickListener listener) {
		this.clickListener = listener;
	}

	public static abstract interface OnTopClickListener {
		public abstract void oneClick();

		public abstract void twoClick();
	}
}
