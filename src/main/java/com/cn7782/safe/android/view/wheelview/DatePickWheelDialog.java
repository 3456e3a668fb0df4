/*
 * A five-wheel date-time picker. Builder collects the title, button texts and listeners into
 * DatePickParams, and create applies them to a new dialog. onCreate then reads those settings
 * while it finds views and binds listeners, and initWheels fills each wheel from the calendar
 * taken at construction. The year wheel's index is an offset from that calendar's year, and the
 * month index matches Calendar.MONTH. Changing either wheel rebuilds the day wheel, and
 * getSetCalendar reads all five indexes back into a Calendar.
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
import java.util.Locale;

/**
 * 年、月、日、时、分五个滚轮的日期时间选择框，打开时停在当前时间。
 * 按钮文字和监听须在显示前通过Builder设置；确定按钮的监听需自己调用dismiss。
 */
public class DatePickWheelDialog extends Dialog {
	/** 年份滚轮在今年前后各列出的年数 */
	private static final int YEAR_RANGE = 10;

	WheelView wvYear;
	WheelView wvMonth;
	WheelView wvDay;
	WheelView wvHour;
	WheelView wvMinute;
	private Button btn_sure;
	private Button btn_cancel;
	/** 打开时的时间 */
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

	public DatePickWheelDialog(Context context) {
		super(context);
		// Captured once. The year wheel's range and the index-to-year mapping in updateDays and
		// getSetCalendar are both relative to this year.
		calendar = Calendar.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_pick_wheel);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// findView reads the button texts and setListener reads the listeners stored through the
		// Builder, so both must be set before the dialog is first shown, which is when onCreate
		// runs.
		findView();
		setListener();
		initWheels();
	}

	private void findView() {
		wvYear = (WheelView) findViewById(R.id.wv_year);
		wvMonth = (WheelView) findViewById(R.id.wv_month);
		wvDay = (WheelView) findViewById(R.id.wv_day);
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

	private void initWheels() {
		int year = calendar.get(Calendar.YEAR);
		// With YEAR_RANGE 10 the wheel holds 21 years, and index 10 is this year.
		wvYear.setAdapter(new NumericWheelAdapter(year - YEAR_RANGE, year + YEAR_RANGE, "%d"));
		wvYear.setLabel("年");
		wvYear.setCurrentItem(YEAR_RANGE);

		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setLabel("月");
		wvMonth.setCyclic(true);
		// Calendar.MONTH is 0-based and matches the wheel index, while the adapter shows 1 to 12.
		wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));

		wvDay.setLabel("日");
		wvDay.setCyclic(true);
		// The day adapter must exist before setCurrentItem, which ignores an empty wheel. It is
		// built directly here because the change listeners are only added at the end.
		updateDays();
		wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		wvHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wvHour.setLabel("时");
		wvHour.setCyclic(true);
		wvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

		wvMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wvMinute.setLabel("分");
		wvMinute.setCyclic(true);
		wvMinute.setCurrentItem(calendar.get(Calendar.MINUTE));

		// 年或月变了，日的天数跟着变
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Only year and month change the length of a month. When the day wheel shrinks, its
		// setAdapter clamps a day past the end to the new last day, e.g. index 30 (day 31) becomes
		// index 27 (day 28) in a 28-day February.
		wvYear.addChangingListener(dayUpdater);
		wvMonth.addChangingListener(dayUpdater);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 decide the
		// month whose last day getActualMaximum reports, for example 29 for a leap-year February.
		c.clear();
		c.set(calendar.get(Calendar.YEAR) - YEAR_RANGE + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		wvDay.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	/**
	 * 滚轮所选的年月日时分，每次返回新的Calendar。
	 * 秒取当前时间的秒，所以选中打开时的那一分钟不算早于打开时间。
	 */
	public Calendar getSetCalendar() {
		// The day index is shifted by one because the day wheel starts at 1, while the month and
		// hour indexes are used as they are. Milliseconds also come from the current time.
		Calendar c = Calendar.getInstance();
		c.set(calendar.get(Calendar.YEAR) - YEAR_RANGE + wvYear.getCurrentItem(), wvMonth.getCurrentItem(),
				wvDay.getCurrentItem() + 1, wvHour.getCurrentItem(), wvMinute.getCurrentItem());
		return c;
	}

	private void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		positiveText = text;
		positiveClickListener = listener;
	}

	private void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		negativeText = text;
		negativeClickListener = listener;
	}

	/**
	 * 数字滚轮的适配器：min到max，按format显示
	 */
	static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive: 1 to 12 gives 12 items, and 0 to 59 gives 60.
			return max - min + 1;
		}

		@Override
		public int getMaximumLength() {
			// Uses the last item's text, since in the ascending ranges used here the largest value
			// has the most digits, e.g. "59".
			return getItem(getItemsCount() - 1).length();
		}

		@Override
		public String getItem(int index) {
			// Locale.US keeps the digits ASCII whatever the device locale is.
			return String.format(Locale.US, format, min + index);
		}
	}

	/**
	 * 先收集设置，create时装进新的对话框
	 */
	public static class Builder {
		private final DatePickParams P;

		public Builder(Context context) {
			P = new DatePickParams(context);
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

		public DatePickWheelDialog create() {
			DatePickWheelDialog dialog = new DatePickWheelDialog(P.mContext);
			P.apply(dialog);
			return dialog;
		}
	}

	public static class DatePickParams {
		public final Context mContext;
		public CharSequence mTitle;
		public CharSequence mPositiveButtonText;
		public View.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private View.OnClickListener mNegativeButtonListener;

		public DatePickParams(Context context) {
			mContext = context;
		}

		/**
		 * A button with null text is skipped, so any listener given with it is dropped, and that
		 * button keeps its layout text and the dismiss fallback.
		 */
		public void apply(DatePickWheelDialog dialog) {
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
