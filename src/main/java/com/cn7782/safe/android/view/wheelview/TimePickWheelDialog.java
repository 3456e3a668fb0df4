/*
 * A two-wheel hour and minute picker that works like DatePickWheelDialog. Builder gathers texts
 * and listeners into TimePickParams, and create(calendar) applies them to a new dialog. onCreate
 * fills the wheels using DatePickWheelDialog's NumericWheelAdapter. The given Calendar supplies
 * the starting hour and minute, and in getSetCalendar it also supplies every other field of the
 * result.
 */
package com.cn7782.safe.android.view.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cn7782.safe.android.R;

import java.util.Calendar;

/**
 * 时、分两个滚轮的时间选择框，打开时停在create所给时间的时和分。
 * 按钮文字和监听须在显示前通过Builder设置；确定按钮的监听需自己调用dismiss。
 */
public class TimePickWheelDialog extends Dialog {
	WheelView wvHour;
	WheelView wvMinute;
	private Button btn_sure;
	private Button btn_cancel;
	/** 起始时间 */
	private final Calendar calendar;

	private CharSequence positiveText;
	private View.OnClickListener positiveClickListener;
	private CharSequence negativeText;
	private View.OnClickListener negativeClickListener;
	/**
	 * 没有给监听的按钮只关闭对话框
	 */
	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public TimePickWheelDialog(Context context, Calendar calendar) {
		super(context);
		// Kept by reference. getSetCalendar works on a clone, so this code never modifies the
		// caller's Calendar.
		this.calendar = calendar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_pick_wheel);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findView();
		// As in the date picker, the Builder's texts and listeners must already be stored when
		// onCreate runs.
		setListener();

		wvHour.setAdapter(new DatePickWheelDialog.NumericWheelAdapter(0, 23, "%02d"));
		wvHour.setLabel("时");
		wvHour.setCyclic(true);
		// Both adapters start at 0, so each wheel index equals the hour or minute itself.
		wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

		wvMinute.setAdapter(new DatePickWheelDialog.NumericWheelAdapter(0, 59, "%02d"));
		wvMinute.setLabel("分");
		wvMinute.setCyclic(true);
		wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	private void findView() {
		wvHour = (WheelView) findViewById(R.id.wv_hour);
		wvMinute = (WheelView) findViewById(R.id.wv_minute);
		btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
		if (positiveText != null) {
			btn_sure.setText(positiveText);
		}
		btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
		if (negativeText != null) {
			btn_cancel.setText(negativeText);
		}
	}

	private void setListener() {
		btn_cancel.setOnClickListener(negativeClickListener != null ? negativeClickListener : dismissListener);
		btn_sure.setOnClickListener(positiveClickListener != null ? positiveClickListener : dismissListener);
	}

	/**
	 * 起始时间换上滚轮所选的时和分，每次返回新的Calendar
	 */
	public Calendar getSetCalendar() {
		// The clone keeps the start's date, seconds and milliseconds. For example, a start of
		// 09:15:30 with the wheels at 14 and 5 gives 14:05:30 on the same day.
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
		c.set(Calendar.MINUTE, wvMinute.getCurrentItem());
		return c;
	}

	/**
	 * Private; it is reached only through TimePickParams.apply, before onCreate runs.
	 */
	private void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		positiveText = text;
		positiveClickListener = listener;
	}

	private void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		negativeText = text;
		negativeClickListener = listener;
	}

	/**
	 * 先收集设置，create时装进新的对话框
	 */
	public static class Builder {
		private final TimePickParams P;

		public Builder(Context context) {
			P = new TimePickParams(context);
		}

		public Builder setTitle(CharSequence title) {
			P.mTitle = title;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			P.mPositiveButtonText = text;
			P.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			P.mNegativeButtonText = text;
			P.mNegativeButtonListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog with this start time and the settings collected so far.
		 */
		public TimePickWheelDialog create(Calendar calendar) {
			TimePickWheelDialog dialog = new TimePickWheelDialog(P.mContext, calendar);
			P.apply(dialog);
			return dialog;
		}
	}

	public static class TimePickParams {
		public final Context mContext;
		public CharSequence mTitle;
		public CharSequence mPositiveButtonText;
		public View.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private View.OnClickListener mNegativeButtonListener;

		public TimePickParams(Context context) {
			mContext = context;
		}

		/**
		 * A button with null text is skipped, so it keeps its layout text and falls back to
		 * closing the dialog.
		 */
		public void apply(TimePickWheelDialog dialog) {
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mPositiveButtonText != null) {
				dialog.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
			}
			if (mNegativeButtonText != null) {
				dialog.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
			}
		}
	}
}
