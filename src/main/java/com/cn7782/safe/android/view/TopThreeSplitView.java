/*
 * Three-segment header. onFinishInflate finds three clickable segments, their labels and a cursor
 * strip under each, and routes segment clicks to oneClick, twoClick and threeClick on an
 * OnTopClickListener. setTopTitle fills the three labels from string resources or plain strings.
 * setFocus shows one cursor and turns its label white while the other two go black. Both rely on
 * onFinishInflate having set the fields.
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

public class TopThreeSplitView extends LinearLayout {
	/**
	 * Read at click time inside each segment listener, so it may be set before or after inflation;
	 * while null, taps are ignored.
	 */
	private OnTopClickListener clickListener;
	private int focusIndex = 0;

	LinearLayout cursor, cursor2,cursor3;
	LinearLayout ly01, ly02,ly03;
	TextView tv_01;
	TextView tv_02;
	TextView tv_03;

	private Context context;

	public TopThreeSplitView(Context context) {
		super(context);
		this.context = context;

	}

	public TopThreeSplitView(Context context, AttributeSet attrs) {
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

		// Every id here must exist in the inflated layout; a missing segment id leaves its field
		// null and the setOnClickListener call below throws.
		this.cursor = (LinearLayout) findViewById(R.id.cursor);
		this.cursor2 = (LinearLayout) findViewById(R.id.cursor2);
		this.cursor3 = (LinearLayout) findViewById(R.id.cursor3);
		//布局
		this.ly01 = (LinearLayout) findViewById(R.id.ly_split1);
		this.ly02 = (LinearLayout) findViewById(R.id.ly_split2);
		this.ly03 = (LinearLayout) findViewById(R.id.ly_split3);
		//文字跟着布局走
		this.tv_01 = (TextView) findViewById(R.id.tv_01);
		this.tv_02 = (TextView) findViewById(R.id.tv_02);
		this.tv_03 = (TextView) findViewById(R.id.tv_03);
		// Taps only notify the listener; the cursor and label colours change only when setFocus is
		// called.
		this.ly01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TopThreeSplitView.this.clickListener != null) {
					TopThreeSplitView.this.clickListener.oneClick();
				}
			}
		});
		this.ly02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TopThreeSplitView.this.clickListener != null) {
					TopThreeSplitView.this.clickListener.twoClick();
				}
			}
		});
		this.ly03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TopThreeSplitView.this.clickListener != null) {
					TopThreeSplitView.this.clickListener.threeClick();
				}
			}
		});
	}

	/**
	 * 静态写法
	 * @param resId1
	 * @param resId2
	 * @param resId3
	 */
	public void setTopTitle(int resId1, int resId2,int resId3) {
		// Each id goes through getResources().getString, so an id that is not a string resource
		// throws Resources.NotFoundException, and any labels after it keep their old text.
		tv_01.setText(this.getResources().getString(resId1));
		tv_02.setText(this.getResources().getString(resId2));
		tv_03.setText(this.getResources().getString(resId3));
	}

	/**
	 * 动态写法
	 * @param titles1
	 * @param titles2
	 * @param titles3
	 */
	public void setTopTitle(String titles1, String titles2,String titles3) {
		// The strings are used as given, with no resource lookup.
		tv_01.setText(titles1);
		tv_02.setText(titles2);
		tv_03.setText(titles3);
	}

	/**
	 * Cursors are hidden with INVISIBLE rather than GONE, so each keeps its space and the segments
	 * do not shift. Values outside 0 to 2 are stored in focusIndex but leave the views as they
	 * were.
	 */
	public void setFocus(int position) {
		this.focusIndex = position;
		switch (this.focusIndex) {
		default:
			return;
		case 0:
			this.cursor.setVisibility(View.VISIBLE);
			this.cursor2.setVisibility(View.INVISIBLE);
			this.cursor3.setVisibility(View.INVISIBLE);
			this.tv_01.setTextColor(Color.parseColor("#ffffff"));
			tv_02.setTextColor(Color.BLACK);
			tv_03.setTextColor(Color.BLACK);
			LogUtil.d("CK", "\tcursor.setVisibility(View.VISIBLE)");
			break;
		case 1:
			this.cursor2.setVisibility(View.VISIBLE);
			this.cursor.setVisibility(View.INVISIBLE);
			this.cursor3.setVisibility(View.INVISIBLE);
			this.tv_02.setTextColor(Color.parseColor("#ffffff"));
			tv_01.setTextColor(Color.BLACK);
			tv_03.setTextColor(Color.BLACK);
			LogUtil.d("CK", "\tcursor2.setVisibility(View.VISIBLE)");
			break;
		case 2:
			this.cursor3.setVisibility(View.VISIBLE);
			this.cursor2.setVisibility(View.INVISIBLE);
			this.cursor.setVisibility(View.INVISIBLE);
			tv_02.setTextColor(Color.BLACK);
			tv_03.setTextColor(Color.parseColor("#ffffff"));
			tv_01.setTextColor(Color.BLACK);
			LogUtil.d("CK", "\tcursor2.setVisibility(View.VISIBLE)");
			break;
		}
	}

	public void setOnTopClickListener(OnTopClickListener listener) {
		this.clickListener = listener;
	}

	public static abstract interface OnTopClickListener {
		public abstract void oneClick();

		public abstract void twoClick();
		public abstract void threeClick();
	}
}
