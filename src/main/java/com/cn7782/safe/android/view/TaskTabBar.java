/*
 * Two-tab bar. After inflation it wires fl1 and fl2 to fl01Click and fl02Click on an
 * OnTaskTabBarButtonClickListener, and setFocus marks one of them selected. Clicks do not move the
 * highlight by themselves, so the listener or caller has to call setFocus.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;

public class TaskTabBar extends RelativeLayout {

	private OnTaskTabBarButtonClickListener clickListener;
	private Drawable focusDrawable;
	/**
	 * Starts at 0 without any view being styled; the fl1 highlight appears only once setFocus(0)
	 * is called.
	 */
	private int focusIndex = 0;
	FrameLayout fl1;
	FrameLayout fl2;


	TextView tvType1;
	TextView tvType2;

	private Context context;

	public TaskTabBar(Context context) {
		super(context);
		this.context = context;
		this.focusDrawable = getResources().getDrawable(
				R.drawable.bar_bottom_btn_focus);
	}

	public TaskTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.focusDrawable = getResources().getDrawable(
				R.drawable.bar_bottom_btn_focus);
	}

	public int getFocusIndex() {
		return this.focusIndex;
	}

	public void hide() {
	}

	/**
	 * The two frames and labels are looked up by id here, and setFocus needs this to have run
	 * because the fields are null before it.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.fl1 = (FrameLayout) findViewById(R.id.fl1);
		this.fl2 = (FrameLayout) findViewById(R.id.fl2);


		tvType1 = (TextView) findViewById(R.id.tvType1);
		tvType2 = (TextView) findViewById(R.id.tvType2);


		this.fl1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TaskTabBar.this.clickListener != null) {
					TaskTabBar.this.clickListener.fl01Click();
				}
			}
		});
		this.fl2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (TaskTabBar.this.clickListener != null) {
					TaskTabBar.this.clickListener.fl02Click();
				}
			}
		});



	}

	/**
	 * Only 0 and 1 change views. The chosen frame gets tabbar_sel_bg and a white label, and the
	 * other gets a transparent background and a #9c9a9c label. Any other value is still stored, so
	 * getFocusIndex returns it while the previous highlight stays.
	 */
	public void setFocus(int position) {
		this.focusIndex = position;
		switch (this.focusIndex) {
		default:
			return;
		case 0:
			tvType1.setTextColor(Color.parseColor("#FFFFFF"));
			tvType2.setTextColor(Color.parseColor("#9c9a9c"));

			fl1.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl2.setBackgroundColor(Color.TRANSPARENT);

			break;
		case 1:
			tvType2.setTextColor(Color.parseColor("#FFFFFF"));
			tvType1.setTextColor(Color.parseColor("#9c9a9c"));
			fl2.setBackgroundResource(R.drawable.tabbar_sel_bg);
			fl1.setBackgroundColor(Color.TRANSPARENT);
			break;

		}
	}

	public void setOnTaskTabBarButtonClickListener(OnTaskTabBarButtonClickListener listener) {
		this.clickListener = listener;
	}

	public static abstract interface OnTaskTabBarButtonClickListener {
		public abstract void fl01Click();

		public abstract void fl02Click();

	}
}
