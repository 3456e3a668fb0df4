/*
 * Loads a group's attendance schedule (work days plus start and end times) from the server, lets
 * the user edit it, and posts it back. The get_kq_time_info response sets the day*Selected flags,
 * the day highlights and the two time labels. Day taps flip a flag through toggleDay, and the time
 * labels open a wheel picker that rewrites sb_shijian or xb_shijian. Submitting joins the flags
 * into a comma list and sends it with both times. After a confirmed save the two local alarms are
 * re-armed, the schedule is stored in shared preferences and the screen is left, going to the home
 * tab when the launching intent carries isAddUsers and going back otherwise.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.util.AlarmSetUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.KQTimeUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.wheelview.TimePickWheelDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 考勤设置activity
 * 
 * @Title:KQSetActivity
 */
public class KQSetActivity extends CKActivity implements OnClickListener {

	/**
	 * Refers to this activity and is used as the Context for toasts, preferences and alarms inside
	 * the anonymous HTTP handlers, where "this" would mean the handler.
	 */
	private Context context = this;
	/**
	 * day1Selected..day7Selected mark whether day1..day7 is selected. They are filled from the server in initData,
	 * flipped by toggleDay, and read in order by executeSumbit.
	 */
	private boolean day1Selected = false;
	private boolean day2Selected = false;
	private boolean day3Selected = false;
	private boolean day4Selected = false;
	private boolean day5Selected = false;
	private boolean day6Selected = false;
	private boolean day7Selected = false;
	/**
	 * Holds the progress dialog of whichever request was started last, since both initData and
	 * kqseturl assign it. Each onFinish dismisses what the field holds at that moment.
	 */
	private Dialog dialog;

	private TextView day1, day2, day3, day4, day5, day6, day7;
	private TextView submit_set_btn;
	/**
	 * Kept in a field so the picker's positive-button listener can read the chosen time back from
	 * the same dialog and then dismiss it.
	 */
	TimePickWheelDialog timePickWheelDialog;

	/**
	 * Start and end times as "HH:mm" text. They begin as 09:00 and 18:00, are replaced by the
	 * server values in initData and by picker choices, and are sent as is by executeSumbit.
	 */
	private String sb_shijian = "09:00";
	private String xb_shijian = "18:00";
	TextView tvBeginTime, tvEndTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData only starts the request. Its handler writes to the day and time views that
		// initViews assigns afterwards, when the response is delivered.
		initData();
		initViews();
		initListeners();
	}

	/**
	 * 
	 * 1. 初始化数据
	 * 
	 * @return void
	 */
	private void initData() {
		dialog = ProgressDialogUtil.getProgressDialog(this, "正在载入..请等待...");
		if (dialog != null) {
			dialog.show();
		}
		ArrayList<Boolean> list = new ArrayList<Boolean>();
		list.add(day1Selected);
		list.add(day2Selected);
		list.add(day3Selected);
		list.add(day4Selected);
		list.add(day5Selected);
		list.add(day6Selected);
		list.add(day7Selected);

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(context));
			AsyncHttpClientUtil.request("get_kq_time_info", jsonObject, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					Log.i("success", response.toString());
					super.onSuccess(statusCode, response);
					try {
						String common_return = JsonUtil.getCommonReturn(response);
						Log.i("返回结果", response.toString());
						// Only a "true" common return updates the screen. Otherwise the defaults
						// and the unhighlighted days stay as they are.
						if ("true".equals(common_return)) {
							JSONObject json = JsonUtil.getReturnInfoObject(response);
							String beginTime = json.getString("work_begin_time");
							String endTime = json.getString("work_end_time");
							String workDay = json.getString("work_day");
							
							// Stored even when empty. showDateTimePickDialog then skips parsing,
							// so the picker opens at the current time.
							sb_shijian = beginTime;
							xb_shijian = endTime;
							if (!TextUtils.isEmpty(beginTime)) {
								tvBeginTime.setText(beginTime + "(点击可重新设置)");
							} else {
								tvBeginTime.setText("点击设置上班时间)");
							}
							

							if (!TextUtils.isEmpty(endTime)) {
								tvEndTime.setText(endTime + "(点击可重新设置)");
							} else {
								tvEndTime.setText("点击可重新设置下班时间");
							}

							// For example, "1,2,5" highlights day1, day2 and day5 and sets their
							// flags. An empty or non-numeric entry, or a number outside 1 to 7,
							// throws inside the loop. The catch below then skips the remaining
							// days.
							String[] dayArr = workDay.split(",");
							ArrayList<TextView> list = new ArrayList<TextView>();
							list.add(day1);
							list.add(day2);
							list.add(day3);
							list.add(day4);
							list.add(day5);
							list.add(day6);
							list.add(day7);
							int[] is = new int[] { R.color.btn_color_pressed, R.color.btn_color_pressed, R.color.btn_color_pressed,
									R.color.btn_color_pressed, R.color.btn_color_pressed, R.color.btn_color_pressed, R.color.btn_color_pressed };

							for (int i = 0; i < dayArr.length; i++) {
								// Server day numbers are 1-based, while the list of views is
								// 0-based.
								int dayNum = Integer.parseInt(dayArr[i]) - 1;
								list.get(dayNum).setBackgroundResource(R.color.btn_color_pressed);
								list.get(dayNum).setTextColor(getResources().getColor(R.color.white));
								if (dayNum == 0) {
									day1Selected = true;
								} else if (dayNum == 1) {
									day2Selected = true;
								} else if (dayNum == 2) {
									day3Selected = true;
								} else if (dayNum == 3) {
									day4Selected = true;
								} else if (dayNum == 4) {
									day5Selected = true;
								} else if (dayNum == 5) {
									day6Selected = true;
								} else if (dayNum == 6) {
									day7Selected = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.e("coder", "onFailure" + content + error.toString());
				}

				@Override
				public void onFinish() {
					if (dialog != null) {
						dialog.dismiss();
					}
					super.onFinish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		// Inflated without a parent and then added to the base class's body layout at the end of
		// this method.
		View view = super.getLayoutInflater().inflate(R.layout.kqsetting2, null);

		super.setTitle("考勤时间设置");
		super.setLeftBtn("");
		super.setLeftBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the back key and the post-save exit: when launched with isAddUsers,
				// go to the home tab instead of back.
				boolean status = getIntent().getBooleanExtra("isAddUsers", false);
				if (status) {
					gotoHomeActivity();
				} else {
					KQSetActivity.this.onBackPressed();
				}
			}
		});
		super.setRightBtn("");
		// The title bar's right button and submit_set_btn both end in executeSumbit.
		super.setRightBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				executeSumbit();
			}
		});

		day1 = (TextView) view.findViewById(R.id.day1);
		day1.setOnClickListener(this);
		day2 = (TextView) view.findViewById(R.id.day2);
		day2.setOnClickListener(this);
		day3 = (TextView) view.findViewById(R.id.day3);
		day3.setOnClickListener(this);
		day4 = (TextView) view.findViewById(R.id.day4);
		day4.setOnClickListener(this);
		day5 = (TextView) view.findViewById(R.id.day5);
		day5.setOnClickListener(this);
		day6 = (TextView) view.findViewById(R.id.day6);
		day6.setOnClickListener(this);
		day7 = (TextView) view.findViewById(R.id.day7);
		day7.setOnClickListener(this);

		tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
		tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
		tvBeginTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		
		submit_set_btn = (TextView) view.findViewById(R.id.submit_set_btn);
		submit_set_btn.setOnClickListener(this);

		LinearLayout layout = this.getBodyLayout();
		layout.addView(view);
	}

	/**
	 * 
	 * 2. 初始化监听器
	 * 
	 * @return void
	 */
	private void initListeners() {
	}

	private void showDateTimePickDialog(final int type) {
		String dialogTitle;
		// type 1 edits the start time; any other value edits the end time.
		if (type == 1) {
			dialogTitle = "上班时间";
		} else {
			dialogTitle = "下班时间";
		}

		Calendar calendar = Calendar.getInstance();
		if (type == 1 && !TextUtils.isEmpty(sb_shijian)) {
			
			LogUtil.d("coder", "xb_shijian:" + xb_shijian);
			// Today's date is prefixed so the "HH:mm" text can be parsed into a full date. For
			// example, "09:00" becomes "<today> 09:00:00". The pattern stops after the minutes and
			// ignores the trailing ":00", so the calendar is set to today at 09:00.
			String dateF = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

			Date date = null;
			try {
				date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(dateF + " " + sb_shijian + ":00");
				date = new Date(date.getTime());
				Log.i("CK", "下班闹钟时间: " + date.toLocaleString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.setTimeInMillis(date.getTime());
		} else if (type == 2 && !TextUtils.isEmpty(xb_shijian)) {

			// Same parsing as for the start time, applied to xb_shijian.
			String dateF = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

			Date date = null;
			try {
				date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(dateF + " " + xb_shijian + ":00");
				date = new Date(date.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.setTimeInMillis(date.getTime());

		}

		timePickWheelDialog = new TimePickWheelDialog.Builder(this).setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen time is turned into "HH:mm". The same string goes to the label and to
				// the field that executeSumbit later sends.
				Calendar c = timePickWheelDialog.getSetCalendar();
				if (type == 1) {
					tvBeginTime.setText(getFormatTime(c));
					sb_shijian = getFormatTime(c);
					LogUtil.d("coder", "sb_shijian:" + sb_shijian);
				} else {
					tvEndTime.setText(getFormatTime(c));
					xb_shijian = getFormatTime(c);
					LogUtil.d("coder", "xb_shijian:" + xb_shijian);
				}
				timePickWheelDialog.dismiss();
			}
		}).setTitle(dialogTitle).setNegativeButton("取消", null).create(calendar);
		timePickWheelDialog.show();
	}
	
	/**
	 * Zero-pads hour and minute to two digits with the "00" pattern; for example, 9 hours and 5
	 * minutes give "09:05". The hour is read as HOUR_OF_DAY, so the result is in 24-hour form.
	 */
	public static String getFormatTime(Calendar c) {
		String parten = "00";
		DecimalFormat decimal = new DecimalFormat(parten);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		return (decimal.format(hour) + ":" + decimal.format(minute));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.day1:
			// The current flag is passed by value. toggleDay uses it only to pick the direction
			// and writes the matching field itself, chosen by the day number.
			toggleDay(day1Selected, day1, 1);
			break;
		case R.id.day2:
			toggleDay(day2Selected, day2, 2);
			break;
		case R.id.day3:
			toggleDay(day3Selected, day3, 3);
			break;
		case R.id.day4:
			toggleDay(day4Selected, day4, 4);
			break;
		case R.id.day5:
			toggleDay(day5Selected, day5, 5);
			break;
		case R.id.day6:
			toggleDay(day6Selected, day6, 6);
			break;
		case R.id.day7:
			toggleDay(day7Selected, day7, 7);
			break;
		case R.id.tvBeginTime:
			showDateTimePickDialog(1);
			break;
		case R.id.tvEndTime:
			showDateTimePickDialog(2);
			break;
		case R.id.submit_set_btn:
			executeSumbit();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置考勤数据提交
	 * 
	 * @Title: executeSumbit
	 * @return void
	 */
	public void executeSumbit() {

		// Builds the work-day list from the flags in day order, with list index i standing for day
		// i + 1.
		StringBuffer sb = new StringBuffer();
		ArrayList<Boolean> list = new ArrayList<Boolean>();
		list.add(day1Selected);
		list.add(day2Selected);
		list.add(day3Selected);
		list.add(day4Selected);
		list.add(day5Selected);
		list.add(day6Selected);
		list.add(day7Selected);

		for (int i = 0; i < list.size(); i++) {
			Log.i("按钮状态", String.valueOf(list.get(i)));
			if (list.get(i)) {
				// Every selected day is followed by a comma. For example, days 1, 3 and 5 give
				// "1,3,5,", and kqseturl strips the last comma.
				sb.append((i + 1) + "");
				sb.append(",");
			}
		}
		// With no day selected, only a toast is shown and no request is sent, even though both
		// times always hold some value.
		if (sb.length() == 0) {
			ToastUtil.showMessage(context, "请设置考勤时间!");
		} else {
			Log.i("工作日", sb.toString());
			Log.i("上班时间", sb_shijian);
			Log.i("下班时间", xb_shijian);
			kqseturl(sb.toString(), sb_shijian, xb_shijian);
		}

	}

	/**
	 * state is the day number 1 to 7 and says which flag to write. A selected day returns to the
	 * normal colours, and an unselected day takes the pressed background with white text. Any
	 * other state value changes nothing.
	 */
	private void toggleDay(boolean btnstate, TextView iv, int state) {
		if (btnstate == true) {
			if (state == 1) {
				day1Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			} else if (state == 2) {
				day2Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			} else if (state == 3) {
				day3Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			} else if (state == 4) {
				day4Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			} else if (state == 5) {
				day5Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			} else if (state == 6) {
				day6Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			} else if (state == 7) {
				day7Selected = false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}
		} else {
			if (state == 1) {
				day1Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			} else if (state == 2) {
				day2Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			} else if (state == 3) {
				day3Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			} else if (state == 4) {
				day4Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			} else if (state == 5) {
				day5Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			} else if (state == 6) {
				day6Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			} else if (state == 7) {
				day7Selected = true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}
		}
	}

	/**
	 * Handles the back key the same way as the title bar's left button. Returning true consumes
	 * the event, so the base class does not also handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean status = getIntent().getBooleanExtra("isAddUsers", false);
			if (status) {
				this.gotoHomeActivity();
			} else {
				this.onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 回到首页
	 * 
	 * @Title: gotoHomeActivity
	 * @return void
	 */
	private void gotoHomeActivity() {
		// Opens the tab host on the index passed as tab_bar_index, then finishes this screen so it
		// does not stay beneath.
		Intent intent = new Intent(this, TabActiviy4.class);
		intent.putExtra("tab_bar_index", 4);
		// REORDER_TO_FRONT brings an existing TabActiviy4 forward instead of stacking a new one.
		// Index 4 is the settings tab.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * 考勤设置执行请求
	 * 
	 * @Title: kqseturl
	 * @param str
	 * @param beginTime
	 * @param endTime
	 * @return void
	 */
	private void kqseturl(String str, final String beginTime, final String endTime) {
		// Reassigns the shared dialog field, so this request's onFinish dismisses the submit
		// dialog.
		dialog = ProgressDialogUtil.getProgressDialog(this, "正在提交..请稍候...");
		if (dialog != null) {
			dialog.show();
		}
		try {
			JSONObject jsonObject = new JSONObject();
			// Cuts at the last comma: "1,3,5," becomes "1,3,5". str is never empty here, because
			// executeSumbit only calls this after appending at least one day and comma.
			jsonObject.put("work_day", str.substring(0, str.lastIndexOf(",")));

			jsonObject.put("work_begin_time", beginTime);
			jsonObject.put("work_end_time", endTime);
 
			jsonObject.put("group_id", SharePreferenceUtil.getGroup_Id(context));
			
			// Any exception while building the request is swallowed by the empty catch. In that
			// case the progress dialog stays open, because no onFinish will run.
			AsyncHttpClientUtil.request("set_kq_time_info", jsonObject, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					try {
						// Only a confirmed save changes local state. Otherwise a service-error
						// toast is shown and the user stays on the screen to retry.
						if (checkCommonReturn(response)) {
							ToastUtil.showMessage(context, "成功设置了考勤时间了！");
							// Both alarms are cancelled before being set again, so the new times
							// replace the old ones under the same alarm ids.
							AlarmSetUtil.cancelLocalNotification(context, GlobalConstant.KQ_START_ALERM_ID);
							AlarmSetUtil.cancelLocalNotification(context, GlobalConstant.KQ_END_ALERM_ID);
							AlarmSetUtil.setAlarmTime(context, KQTimeUtil.getBeginTime(beginTime), GlobalConstant.KQ_START_ALERM_ID, "");
							AlarmSetUtil.setAlarmTime(context, KQTimeUtil.getEndTime(endTime), GlobalConstant.KQ_END_ALERM_ID, "");
							// The same values GetTimeCommon stores: AlarmReceiver reads the days, BootReceiver the times.
							SharedPreferences.Editor editor = BaseApplication.preferences.edit();
							// Reads the comma list back from the request body, already without the
							// trailing comma.
							editor.putString("kq_repeat", jsonObject.getString("work_day"));
							editor.putString("kq_start_time", KQTimeUtil.getBeginTime(beginTime)+"");
							editor.putString("kq_end_time", KQTimeUtil.getEndTime(endTime)+"");
							// The *_ck keys keep the raw "HH:mm" text, while kq_start_time and
							// kq_end_time keep the KQTimeUtil results turned into strings.
							editor.putString("kq_start_time_ck", beginTime);
							editor.putString("kq_end_time_ck", endTime);
							editor.commit();
							
							// Leaves the screen only after the alarms and preferences are saved.
							boolean status = getIntent().getBooleanExtra("isAddUsers", false);
							if (status) {
								gotoHomeActivity();
							} else {
								onBackPressed();
							}
						} else {
							ToastUtil.showMessage(context, getString(R.string.error_service_tip));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.e("coder", "onFailure" + content + error.toString());
					// A network failure also leaves the screen after the toast, so nothing is
					// saved and the alarms are not reset.
					ToastUtil.showMessage(context, getString(R.string.error_service_tip));
					boolean status = getIntent().getBooleanExtra("isAddUsers", false);
					if (status) {
						gotoHomeActivity();
					} else {
						onBackPressed();
					}

				}

				@Override
				public void onFinish() {
					// Runs after success or failure and closes the progress dialog.
					if (dialog != null) {
						dialog.dismiss();
					}
					super.onFinish();
				}
			});
		} catch (Exception e) {
		}

	}
}
