/*
 * Custom RelativeLayout that wraps two submit buttons from its inflated layout, each a
 * LinearLayout with a TextView label. onFinishInflate looks the four children up by id and wires
 * each button's click to the matching method of an OnSubmitOnClickListener. Text setters and hide
 * methods skip the change while the views are not found. The clickable setters expect inflation to
 * be done.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn7782.safe.android.R;

public class BottomSubmitBtn extends RelativeLayout {
	private Context context;
	LinearLayout ly_submit1;
	LinearLayout ly_submit2;
	TextView tv_submit1;
	TextView tv_submit2;
	private OnSubmitOnClickListener clickListener;

	public BottomSubmitBtn(Context context) {
		super(context);
		this.context = context;
	}

	public BottomSubmitBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/** 为控件设置监听 **/
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must contain all four ids; a missing button id leaves a null field,
		// and the setOnClickListener calls below then throw.
		ly_submit1 = (LinearLayout) findViewById(R.id.ly_submit1);
		ly_submit2 = (LinearLayout) findViewById(R.id.ly_submit2);
		tv_submit1 = (TextView) findViewById(R.id.tv_submit1);
		tv_submit2 = (TextView) findViewById(R.id.tv_submit2);
		ly_submit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener is read at click time, so it can be set before or after inflation;
				// with none set, clicks do nothing.
				if (clickListener != null) {
					clickListener.submit1Click();
				}
			}
		});
		ly_submit2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (clickListener != null) {
					clickListener.submit2Click();
				}
			}
		});
	}

	public void setTvSubmit2Text(int resid) {
		if (tv_submit2 != null) {
			tv_submit2.setText(getResources().getString(resid));
		}
	}

	public void setTvSubmit2Text(String  text) {
		if (tv_submit2 != null) {
			tv_submit2.setText(text);
		}
	}
	
	public void setTvSubmit1Text(int resid) {
		if (tv_submit1 != null) {
			tv_submit1.setText(getResources().getString(resid));
		}
	}

	public void setTvSubmit1Text(String  text) {
		if (tv_submit1 != null) {
			tv_submit1.setText(text);
		}
	}
	
	public void setOnSubmitOnClickListener(OnSubmitOnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}
	
	/**
	 * 设置第一个按钮是否可点击
	 */
	public void setLySubmit1Clickable(boolean flag) {
		// There is no null check here, so call this only after onFinishInflate. Passing false
		// after the click listener was attached stops the button from reacting.
		ly_submit1.setClickable(flag);
	}
	
	/**
	 * 设置第二个按钮是否可点击
	 */
	public void setLySubmit2Clickable(boolean flag) {
		ly_submit2.setClickable(flag);
	}
	
	/**
	 * 隐藏第一个按钮
	 */
	public void hideLySubmit1() {
		if (ly_submit1 != null) {
			// GONE also frees the button's space in the layout, unlike INVISIBLE.
			ly_submit1.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏第二个按钮
	 */
	public void hideLySubmit2() {
		if (ly_submit2 != null) {
			ly_submit2.setVisibility(View.GONE);
		}
	}
	
	public interface OnSubmitOnClickListener {
		void submit1Click();
		void submit2Click();
	}

}
