/*
 * Draws a vertical index strip of # and A to Z, giving each letter an equal slice of the view's
 * height, and reports the letter under the finger to a listener. onTouchEvent maps the touch y to
 * an index, stores it in choose and invalidates the view, and onDraw then draws that index bold
 * and in a different colour. Lifting or cancelling the touch clears the highlight and the
 * background.
 */
package com.cn7782.safe.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cn7782.safe.android.R;

/**
 * 字母索引侧边栏：# 和 A-Z 竖排，手指按下或滑过时回调当前字母（大写）
 */
public class MySideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	/** 当前按住的字母下标，-1表示没有按住 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// With a height of 540 px and 27 letters, each slice is 20 px, and the text size is 80% of
		// the slice or of the width, whichever is smaller.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.title_bg : R.color.text_gray));
			paint.setFakeBoldText(i == choose);
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// ascent is negative, so this baseline puts the middle of the text at the centre of
			// slice i.
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// A y from 0 up to the height maps to 0 to 26; at or beyond the bottom it gives 27 or
		// more, which the range check ignores, and a slightly negative y truncates to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.color.line);
			// 按下时也要报告字母，往下同MOVE
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the letter changes, so sliding within one slice reports
			// once.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(0);
			choose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true keeps the strip receiving the rest of the gesture.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
