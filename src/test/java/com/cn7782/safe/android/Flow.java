package com.cn7782.safe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cn7782.safe.android.activity.HomeTabActivity;
import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.view.wheelview.WheelView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.Backend;
import start.Device;

/** What the tests share: the backend replacement in this JVM, and driving screens as a user does. */
public final class Flow {

	private Flow() {
	}

	/** The backend replacement answering in this JVM (tests read its state through it). */
	public static Backend backend() throws Exception {
		Backend backend = Backend.ensureRunning();
		assertNotNull("another backend already answers on the port", backend);
		return backend;
	}

	private static int mobiles;

	/** A mobile number the app's own check accepts, new in this JVM. */
	public static String newMobile() {
		return String.format("139%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000);
	}

	/** A new company in the backend; returns its creator (isAdmin 2), password "secret1". */
	public static JSONObject newCompany(String company, String name) throws Exception {
		Backend backend = backend();
		synchronized (backend.store) {
			return Accounts.newCompany(backend.store, company, name, newMobile(), "secret1");
		}
	}

	/** A colleague in that user's company; isAdmin "0" member or "1" admin, password "secret1". */
	public static JSONObject colleague(JSONObject of, String name, String isAdmin) throws Exception {
		Backend backend = backend();
		synchronized (backend.store) {
			JSONObject user = Accounts.newUser(backend.store, backend.store.group(of.getString("group_id")), name, newMobile(), "secret1", isAdmin);
			backend.store.users.add(user);
			return user;
		}
	}

	/** Their user names. */
	public static String[] names(JSONObject... users) {
		String[] names = new String[users.length];
		for (int i = 0; i < users.length; i++) {
			names[i] = users[i].optString("user_name");
		}
		return names;
	}

	/** The newest row of one of the backend's tables. */
	public static JSONObject last(String table) throws Exception {
		Backend backend = backend();
		synchronized (backend.store) {
			return backend.store.table(table).get(backend.store.table(table).size() - 1);
		}
	}

	/** Sends one request to the backend replacement as that user's phone would (the form post the app makes); returns the reply. */
	public static JSONObject post(JSONObject user, String key, JSONObject body) throws Exception {
		Backend backend = backend();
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

	/** Sends a request through one of the app's Api classes (with the logged-in user's token) and waits for its reply. */
	public static JSONObject call(Consumer<ApiCallBack> request) {
		final JSONObject[] reply = new JSONObject[1];
		request.accept(new ApiCallBack() {
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				reply[0] = response;
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/**
	 * Sends a request through an app method that takes its own reply handler and waits for the reply.
	 * loopj reaches the handler through a weak reference: it is held here until the reply is in.
	 */
	public static JSONObject reply(Consumer<JsonHttpResponseHandler> request) {
		final JSONObject[] reply = new JSONObject[1];
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int status, JSONObject response) {
				reply[0] = response;
			}
		};
		request.accept(handler);
		waitFor(() -> reply[0] != null);
		Reference.reachabilityFence(handler);
		return reply[0];
	}

	/** Logs that user in through LoginActivity, as a user does; returns once the home tabs start. */
	public static Intent login(JSONObject user) throws Exception {
		// the tabs' to-do counts are static: they start from 0 as in a phone's new process
		for (String count : new String[] { "task_num", "xj_num", "appr_num" }) {
			Field field = HomeTabActivity.class.getDeclaredField(count);
			field.setAccessible(true);
			field.setInt(null, 0);
		}
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, user.getString("user_mobile"));
		type(login, R.id.et_pwd, user.getString("user_pwd"));
		click(login, R.id.btn_login);
		Intent home = started(login);
		assertStarted(TabActiviy1.class, home);
		return home;
	}

	/** Logs the user in on a phone of his own (one that has fetched no 工作 counts lately) and opens the home tabs. */
	public static TabActiviy1 home(JSONObject user) throws Exception {
		// the work tab refetches its counts at most every 8 s per phone
		SharePreferenceUtil.saveSharePrefernceLong(BaseApplication.getInstance(), "last_getnum_time", 0);
		return open(TabActiviy1.class, login(user));
	}

	/** The user's 工作 tab, reached through the tab bar of those home tabs. */
	public static TabActiviy3 work(JSONObject user) throws Exception {
		TabActiviy1 home = home(user);
		click(home, R.id.fl3);
		return open(TabActiviy3.class, started(home));
	}

	/** Taps the 工作 grid's item with that title; returns the intent it starts. */
	public static Intent workItem(TabActiviy3 work, String title) {
		AdapterView<?> grid = (AdapterView<?>) work.findViewById(R.id.gridview);
		List<String> titles = texts(grid, R.id.item_title);
		assertTrue("no " + title + " in 工作 " + titles, titles.contains(title));
		tap(grid, titles.indexOf(title));
		return started(work);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	/** Opens the screen of the intent, checked against type. */
	public static <T extends Activity> T opened(Class<T> type, Intent intent) {
		assertStarted(type, intent);
		return open(type, intent);
	}

	/** Taps the view and returns the intent of the screen it starts (checked against type). */
	public static Intent next(Activity screen, int id, Class<?> type) {
		click(screen, id);
		Intent intent = started(screen);
		assertStarted(type, intent);
		return intent;
	}

	/** Taps the view and opens the screen it starts (checked against type). */
	public static <T extends Activity> T screen(Activity from, int id, Class<T> type) {
		return open(type, next(from, id, type));
	}

	/** Runs the main looper until the condition holds (replies arrive from loopj's threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent started(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Hands a finished screen's result back to the screen that started it with that intent. */
	public static void handBack(Activity caller, Intent request, Activity done) {
		waitFor(done::isFinishing);
		shadowOf(caller).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Answers the screen's next request to another app (gallery, camera, crop) as the phone does. */
	public static void device(Activity screen) throws Exception {
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).getNextStartedActivity();
		Object[] answer = Device.answer(request.intent);
		shadowOf(screen).receiveResult(request.intent, (Integer) answer[0], (Intent) answer[1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the given toast shows. */
	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	public static void assertStarted(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** The text the screen's view of that id shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text the view of that id inside the view shows. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts a view shows (the visible, non-empty ones), joined by "|". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		texts(view, out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The view showing exactly that text, or null. */
	public static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Drags the list down from its top (refresh) or up at its bottom (load more), as a finger does. */
	public static void pull(View list, boolean down) {
		long t = SystemClock.uptimeMillis();
		float y = down ? 10 : list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + (down ? 30 : -30) * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y + (down ? 600 : -600), 0));
	}

	/** The list's own adapter: a pull list's without its header and footer. */
	public static Adapter adapter(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The rows a list shows (without a pull list's header and footer). */
	public static List<View> rows(AdapterView<?> list) {
		Adapter adapter = adapter(list);
		List<View> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** The texts the list's rows show in that view (header and footer rows have none). */
	public static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** The position of the row whose view of that id shows the text. */
	public static int row(AdapterView<?> list, int id, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView view = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row at that adapter position (headers count) as the user does. */
	public static void tap(AdapterView<?> list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
	}

	/** In the colleague picker that is open (AllUserActivity, DepListUserActivity), taps those colleagues and confirms. */
	public static void pick(Activity picker, String... names) {
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gvDatas);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		for (String name : names) {
			tap(grid, row(grid, R.id.tvUserName, name));
		}
		click(picker, R.id.lyBottom);
	}

	/** Taps that entry of the colleague's action grid that is open (详细资料, 语音, 工作及位置 …). */
	public static void menu(String entry) {
		AdapterView<?> grid = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_grid_funs);
		List<String> entries = texts(grid, R.id.tvFunDesc);
		assertTrue(entry + " in " + entries, entries.contains(entry));
		tap(grid, entries.indexOf(entry));
	}

	/** Turns the wheels of the date dialog that is open (DatePickWheelDialog) to the time, then 确定. */
	public static void pickDate(Calendar when) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
		wheel(dialog, R.id.wv_year).setCurrentItem(when.get(Calendar.YEAR) - firstYear);
		wheel(dialog, R.id.wv_month).setCurrentItem(when.get(Calendar.MONTH));
		wheel(dialog, R.id.wv_day).setCurrentItem(when.get(Calendar.DAY_OF_MONTH) - 1);
		wheel(dialog, R.id.wv_hour).setCurrentItem(when.get(Calendar.HOUR_OF_DAY));
		wheel(dialog, R.id.wv_minute).setCurrentItem(when.get(Calendar.MINUTE));
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/** Opens the date dialog of that field, turns its wheels to the time and confirms. */
	public static void pickDate(Activity activity, int field, Calendar when) {
		click(activity, field);
		pickDate(when);
	}

	private static WheelView wheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/** A fix of the GPS provider at that point, taken now. */
	public static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** Android's location service reports that fix. */
	public static void locate(Location location) {
		shadowOf((LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Android's location service reports a fix at that point. */
	public static void locate(double lat, double lng) {
		locate(location(lat, lng));
	}
}
