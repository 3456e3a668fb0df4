package com.cn7782.safe.android.approvals;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.view.wheelview.WheelView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Steps the approval tests share: the 工作 grid, the pickers, the lists, and requests as a user. */
final class Steps {

	private Steps() {
	}

	/** Logs the user in on a phone of his own, opens 工作 and taps a grid item; returns what it starts. */
	static Intent work(JSONObject user, String item) throws Exception {
		TabActiviy3 work = home(user);
		GridView grid = (GridView) work.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			if (title(grid, i).equals(item)) {
				grid.performItemClick(null, i, i);
				return started(work);
			}
		}
		throw new AssertionError("no " + item + " in 工作");
	}

	/** The user's 工作 tab, after logging in on a phone of his own (that has fetched no counts lately). */
	static TabActiviy3 home(JSONObject user) throws Exception {
		SharePreferenceUtil.saveSharePrefernceLong(BaseApplication.getInstance(), "last_getnum_time", 0);
		TabActiviy1 first = open(TabActiviy1.class, Flow.login(user));
		click(first, R.id.fl3);
		return open(TabActiviy3.class, started(first));
	}

	/** The badge on a 工作 grid item ("" when none shows). */
	static String badge(TabActiviy3 work, String item) {
		GridView grid = (GridView) work.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (title(grid, i).equals(item)) {
				TextView num = (TextView) cell.findViewById(R.id.tv_num);
				return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
			}
		}
		throw new AssertionError("no " + item);
	}

	private static String title(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_title)).getText().toString();
	}

	/** Turns the wheels of the date dialog that tapping the field opens, then confirms. */
	static void pickDate(Activity activity, int field, Calendar c) {
		click(activity, field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		wheel(dialog, R.id.wv_year).setCurrentItem(c.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 10);
		wheel(dialog, R.id.wv_month).setCurrentItem(c.get(Calendar.MONTH));
		wheel(dialog, R.id.wv_day).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		wheel(dialog, R.id.wv_hour).setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		wheel(dialog, R.id.wv_minute).setCurrentItem(c.get(Calendar.MINUTE));
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	private static WheelView wheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/**
	 * Opens the colleague picker the screen started, taps those people and confirms; returns the
	 * picker (finished when it handed back or submitted).
	 */
	static AllUserActivity pick(Intent intent, String... names) {
		AllUserActivity pick = open(AllUserActivity.class, intent);
		GridView grid = (GridView) pick.findViewById(R.id.gvDatas);
		waitFor(() -> grid.getCount() > 0);
		for (String name : names) {
			int found = -1;
			for (int i = 0; i < grid.getCount(); i++) {
				if (text(grid.getAdapter().getView(i, null, grid)).contains(name)) {
					found = i;
				}
			}
			assertTrue("no " + name + " to pick", found >= 0);
			grid.performItemClick(null, found, found);
		}
		click(pick, R.id.lyBottom);
		return pick;
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void handBack(Activity caller, Intent request, Activity done) {
		waitFor(done::isFinishing);
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The list of one ViewPager page (0, 1, 2) once that page was made. */
	static AdapterView<?> page(FragmentActivity activity, int index) {
		Fragment[] page = new Fragment[1];
		waitFor(() -> (page[0] = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)) != null && page[0].getView() != null);
		return (AdapterView<?>) page[0].getView().findViewById(R.id.lv_datas);
	}

	/** The rows a list shows (without its pull header and footer). */
	static List<View> rows(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<View> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** A list's rows, once it shows that many. */
	static List<View> rows(AdapterView<?> list, int count) {
		waitFor(() -> rows(list).size() == count);
		return rows(list);
	}

	/** All the texts a view shows, joined by "|". */
	static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Sends one request as that user, the way the app posts it; returns the reply. */
	static JSONObject call(JSONObject user, String key, JSONObject body) throws Exception {
		Backend backend = Flow.backend();
		String token;
		synchronized (backend.store) {
			token = backend.store.newToken(user.getString("user_id"));
		}
		JSONObject json = new JSONObject().put("token_id", token).put("request_key", key).put(key, body);
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + "/phone/terminal").openConnection();
		http.setDoOutput(true);
		http.setRequestMethod("POST");
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = http.getOutputStream()) {
			out.write(("jsonparam=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
