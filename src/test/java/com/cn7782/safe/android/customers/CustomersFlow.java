package com.cn7782.safe.android.customers;

import static com.cn7782.safe.android.Flow.adapter;
import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.opened;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.Flow.workItem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.customer.CustomerMainActivity;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.api.CustomerApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

/** Ways through the customer screens that this area's tests share. */
final class CustomersFlow {

	private CustomersFlow() {
	}

	/** Logs the user in, opens 工作 from the home tabs and taps its grid item with that label. */
	static <T extends Activity> T work(JSONObject user, String label, Class<T> type) throws Exception {
		Device.install();
		TabActiviy1 home = open(TabActiviy1.class, Flow.login(user));
		Flow.click(home, R.id.fl3);
		TabActiviy3 work = open(TabActiviy3.class, started(home));
		return opened(type, workItem(work, label));
	}

	/** 工作 → 客户. */
	static CustomerMainActivity customers(JSONObject user) throws Exception {
		return work(user, "客户", CustomerMainActivity.class);
	}

	/** The list of the customer screen's page (0 我的客户, 1 我下属的客户), once loaded. */
	static AdapterView<?> page(CustomerMainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
		waitFor(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return (AdapterView<?>) page.findViewById(R.id.lvDatas);
	}

	/** The texts of a pull list's rows (without its header and footer), once it holds that many. */
	static List<String> rows(AdapterView<?> list, int count) {
		waitFor(() -> adapter(list).getCount() == count);
		List<String> texts = new ArrayList<>();
		for (View row : Flow.rows(list)) {
			texts.add(texts(row));
		}
		return texts;
	}

	/** Taps a row of a pull list (position 0 is its header). */
	static void tap(AdapterView<?> list, int row) {
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, 0);
	}

	/** Taps the open dialog's item showing that text (or starting with it). */
	static void choose(String text) {
		View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (item == null) {
			throw new AssertionError("no dialog item " + text);
		}
		item.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view that takes a tap on the text shown starting with that text. */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** On the screen that opened the colleague picker (from=8, 可见人), picks that colleague and confirms. */
	static void pick(Activity screen, String name) {
		Flow.click(screen, R.id.tvVisable);
		Intent[] intent = new Intent[1];
		AllUserActivity picker = openForResult(screen, AllUserActivity.class, intent);
		Flow.pick(picker, name);
		back(screen, intent[0], picker);
	}

	/** The screen the activity started for a result, opened. */
	static <T extends Activity> T openForResult(Activity from, Class<T> type, Intent[] intent) {
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertStarted(type, next.intent);
		intent[0] = next.intent;
		return open(type, next.intent);
	}

	/** Hands a finished screen's result back to the one that started it with that intent. */
	static void back(Activity to, Intent intent, Activity done) {
		Flow.handBack(to, intent, done);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a view's content up by dy pixels, as a finger does (slowly, so nothing flings). */
	static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20, 150 - dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 20, 150 - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 20, 150 - dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A customer of the logged-in user, sent as the add screen sends it (contact 1 named by
	 * contact, none when empty), visible to those ids (comma list).
	 */
	static void add(String name, String tel, String visible, String contact) {
		assertEquals("true", Flow.call(cb -> CustomerApi.addupdatecustomer_info("", name, name + "路1号", "广东", "广州", tel, "", "", "",
				"", "", contact, "1", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", visible, cb))
				.optString("common_return"));
	}
}
