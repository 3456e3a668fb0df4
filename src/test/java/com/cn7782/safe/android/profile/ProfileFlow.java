package com.cn7782.safe.android.profile;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.opened;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.text;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.KQSetActivity;
import com.cn7782.safe.android.activity.PersonInfoActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.view.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

/** Steps of the profile and settings jobs, as a user takes them. */
final class ProfileFlow {

	static final String REMINDER = "com.cn7782.safe.android.alarmeceiver.action";

	private ProfileFlow() {
	}

	/** The user's home tabs, after logging in on his phone. */
	static TabActiviy1 home(JSONObject user) throws Exception {
		Device.install();
		return open(TabActiviy1.class, Flow.login(user));
	}

	/** The user's 设置 tab, from the home tabs' bar. */
	static TabActiviy4 settings(JSONObject user) throws Exception {
		return screen(home(user), R.id.fl4, TabActiviy4.class);
	}

	static TabActiviy3 work(JSONObject user) throws Exception {
		return screen(home(user), R.id.fl3, TabActiviy3.class);
	}

	/** The viewer's 同事 list → the colleague's row → 详细资料: the profile it opens. */
	static PersonInfoActivity colleagueProfile(JSONObject viewer, JSONObject colleague) throws Exception {
		TabActiviy222 tab = screen(home(viewer), R.id.fl2, TabActiviy222.class);
		AdapterView<?> list = (AdapterView<?>) tab.findViewById(R.id.lv_members);
		String id = colleague.getString("user_id");
		waitFor(() -> row(list, id) >= 0);
		tap(list, row(list, id));
		Flow.menu("详细资料");
		return opened(PersonInfoActivity.class, started(tab));
	}

	private static int row(AdapterView<?> list, String userId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Member && userId.equals(((Member) item).getUser_id())) {
				return i;
			}
		}
		return -1;
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Types into the text dialog a pencil opens and confirms it. */
	static void edit(Activity screen, int pencil, String text) {
		click(screen, pencil);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	/** Taps the item of the open dialog (a row of its list or grid, or a plain view) that shows the text. */
	static void choose(String text) {
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AdapterView<?> list = find(decor, AdapterView.class);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Flow.find(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		View view = Flow.find(decor, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps 加载更多 under a pull list and waits until the page has come. */
	static void loadMore(View list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> "加载更多".equals(text(list, R.id.xlistview_footer_hint)));
	}

	/** Whether a day of KQSetActivity is picked (picked days show white). */
	static boolean picked(KQSetActivity kq, int day) {
		return ((TextView) kq.findViewById(day)).getCurrentTextColor() == kq.getResources().getColor(R.color.white);
	}

	static final int[] DAYS = { R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7 };

	/** Today as KQSetActivity numbers days: 1 Monday … 7 Sunday. */
	static int today() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		return day == 0 ? 7 : day;
	}

	/** 考勤时间设置 from the settings, once the saved rule shows. */
	static KQSetActivity kqSet(TabActiviy4 settings) {
		return loaded(screen(settings, R.id.ly_kqsetting, KQSetActivity.class));
	}

	/** The screen once the saved rule shows (a rule always holds a day). */
	static KQSetActivity loaded(KQSetActivity kq) {
		waitFor(() -> {
			boolean any = false;
			for (int day : DAYS) {
				any |= picked(kq, day);
			}
			return any;
		});
		return kq;
	}

	/** Picks exactly those days (1..7) and the two times, and saves. */
	static void setKq(KQSetActivity kq, int[] days, int beginHour, int beginMinute, int endHour, int endMinute) {
		for (int day = 1; day <= 7; day++) {
			boolean wanted = false;
			for (int d : days) {
				wanted |= d == day;
			}
			if (picked(kq, DAYS[day - 1]) != wanted) {
				click(kq, DAYS[day - 1]);
			}
		}
		pickTime(kq, R.id.tvBeginTime, beginHour, beginMinute);
		pickTime(kq, R.id.tvEndTime, endHour, endMinute);
		click(kq, R.id.submit_set_btn);
	}

	static void pickTime(Activity screen, int field, int hour, int minute) {
		click(screen, field);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wv_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.wv_minute)).setCurrentItem(minute);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** The attendance reminders the phone holds. */
	static List<ScheduledAlarm> reminders() {
		List<ScheduledAlarm> reminders = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (alarm.operation != null && REMINDER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				reminders.add(alarm);
			}
		}
		return reminders;
	}

	/** The reminders' times of day, daily, sorted ("08:25"). */
	static List<String> reminderTimes() {
		List<String> times = new ArrayList<>();
		for (ScheduledAlarm alarm : reminders()) {
			assertEquals(86400000L, alarm.getIntervalMs());
			times.add(new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs())));
		}
		times.sort(null);
		return times;
	}

	/** Rings the first reminder; returns the screen it opened, or null. */
	static Intent ring() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what was opened before
		}
		shadowOf(alarmManager()).fireAlarm(reminders().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
