/*
 * Runs the app under Robolectric and drives its screens from typed commands on standard input. run
 * starts the backend, calls Device.install, opens the launcher activity, then reads lines and
 * hands each to command, calling settle after every one. The session keeps its own stack of Screen
 * entries instead of the system's back stack. open pushes a screen, honouring reorder-to-front and
 * clear-top. follow turns activities the app started into new screens, finishes those that finish
 * and hands their results back, while followServices keeps started services by class name. View
 * lookups search an open dialog before the screen, and the loop ends on quit, end of input or an
 * empty stack.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The start: runs the app as its host does, with Robolectric as the device. Robolectric creates the
 * Application and the launcher activity from the manifest; the backend replacement runs in this JVM
 * (or another session's is used); typed commands on standard input drive the screens. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Microphone.class)
public class Session {

	/** A running activity and the request that started it (-1 for a plain start). */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		/**
		 * -1 marks a plain start; finish hands a result back only when this is 0 or more.
		 */
		int requestCode;

		Activity activity() {
			return controller.get();
		}
	}

	/**
	 * The last entry is the top screen; top() assumes the list is not empty.
	 */
	private final List<Screen> stack = new ArrayList<>();
	/**
	 * Keyed by service class name, so starting a running service again reuses its controller and
	 * only delivers another start command.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Context app;

	public static void main(String[] args) {
		// Running the class through JUnit lets the Robolectric runner build the device, resources
		// and Application before run is called; the exit code is 0 only on success.
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("session failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Backend.ensureRunning();
		app = RuntimeEnvironment.getApplication();
		Device.install();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity matching the launcher intent is taken; with none, get(0) throws and
		// the session fails.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		open(new Intent().setClassName(app, info.activityInfo.name), -1);
		settle();
		System.out.println("screen: " + top().activity().getClass().getSimpleName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The limit of 3 keeps spaces in the last part, so "type et_name Ann Lee" gives the
			// words "type", "et_name" and "Ann Lee".
			String[] words = line.split("\\s+", 3);
			if ("quit".equals(words[0])) {
				break;
			}
			// A failing command only prints its error; settle still runs and the loop goes on.
			try {
				command(words);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settle();
			System.out.println("screen: " + (stack.isEmpty() ? "(none)" : top().activity().getClass().getSimpleName()));
			// The stack empties when the last screen finishes, for instance on back from the first
			// screen, and then nothing is left to drive.
			if (stack.isEmpty()) {
				break;
			}
		}
	}

	private void command(String[] w) throws Exception {
		// Words 1 and 2 are joined again so that click can find a text with spaces, e.g. "click
		// Save all" looks for "Save all".
		String arg = w.length > 1 ? w[1] + (w.length > 2 ? " " + w[2] : "") : "";
		switch (w[0]) {
		case "type":
			View field = find(w[1]);
			// DatePicker counts months from 0, so the month part 03 is passed as 2.
			if (field instanceof DatePicker) {
				// a date picker (android:datePicker in a date dialog) takes yyyy-MM-dd
				String[] ymd = w[2].split("-");
				((DatePicker) field).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			} else {
				((EditText) field).setText(w.length > 2 ? w[2] : "");
			}
			break;
		case "click":
			click(find(arg));
			break;
		case "item":
			AdapterView<?> list = (AdapterView<?>) find(w[1]);
			int position = Integer.parseInt(w[2]);
			// The row view is built fresh from the adapter (no recycled view) and passed with its
			// position and item id, as a tap on the row would report it.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
			break;
		case "text":
			printTexts();
			break;
		case "back":
			// An open dialog takes the back key first, so it is cancelled and the screen below is
			// left as it is.
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.cancel();
			} else {
				// the key itself, as the device sends it: onKeyDown first, then (unless taken) onBackPressed
				top().activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top().activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "shot":
			shot(w[1]);
			break;
		case "location":
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(w[1]));
			location.setLongitude(Double.parseDouble(w[2]));
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			location.setAccuracy(10);
			// The shadowed location manager hands this fix to the app's registered listeners;
			// accuracy is 10 m.
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
			break;
		case "pull":
			// Direction 1 pulls down from the list's top, -1 (with "up") pulls up from its bottom.
			pull(find(w[1]), w.length > 2 && "up".equals(w[2]) ? -1 : 1);
			break;
		case "tap":
		case "drag":
			// w[2] holds every remaining number, so a tap passes two coordinates and a drag four.
			touch(find(w[1]), w[2].split("\\s+"));
			break;
		case "contact":
			Device.addContact(w[1], w[2]);
			break;
		case "notice":
			notice(w.length > 1 && "open".equals(w[1]));
			break;
		case "alarms":
			for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
				// Repeating alarms show their interval in seconds, e.g. 60000 ms prints "every 60
				// s".
				System.out.println("  at " + new Date(alarm.getTriggerAtMs()) + (alarm.getIntervalMs() > 0 ? " every " + alarm.getIntervalMs() / 1000 + " s" : "")
						+ ": " + (alarm.operation == null ? "" : shadowOf(alarm.operation).getSavedIntent()));
			}
			break;
		case "fire":
			// Only the earliest scheduled alarm fires; with none scheduled nothing happens.
			ScheduledAlarm next = alarms().peekNextScheduledAlarm();
			if (next != null) {
				alarms().fireAlarm(next);
			}
			break;
		case "boot":
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			break;
		case "wait":
			// Wall-clock seconds, e.g. "wait 2.5" waits 2500 ms, idling the looper and following
			// new screens every 40 ms so replies from background threads are handled meanwhile.
			long until = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
			while (System.currentTimeMillis() < until) {
				shadowOf(Looper.getMainLooper()).idle();
				follow();
				Thread.sleep(40);
			}
			break;
		default:
			System.out.println("commands: type <id> <text> | click <id or text> | item <list-id> <position> | pull <list-id> [up] | tap <id> <x> <y> | drag <id> <x> <y> <x2> <y2> | text | back | shot <file.png> | location <lat> <lng> | contact <name> <mobile> | notice [open] | alarms | fire | boot | wait <seconds> | quit");
		}
	}

	/** Runs the main looper until the app is quiet, then follows activity starts and finishes. */
	private void settle() throws InterruptedException {
		// Gives up 8 s after the start, or ends once 700 ms pass with nothing busy; a quiet app
		// therefore leaves after about 18 rounds of 40 ms.
		long end = System.currentTimeMillis() + 8000;
		long lastBusy = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastBusy < 700) {
			// Checked before idle() runs the queue, so work that was waiting counts as busy.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// The empty check comes first because top() would throw on an empty stack; loading
			// pages counts as busy as well.
			busy |= follow() || !stack.isEmpty() && Device.loadPages(top().activity().getWindow().getDecorView());
			if (busy) {
				lastBusy = System.currentTimeMillis();
			}
			Thread.sleep(40);
		}
	}

	/** Moves the session along the activities the app started or finished; true when anything moved. */
	private boolean follow() {
		boolean moved = false;
		IntentForResult started;
		// back on a home tab finishes them all: nothing is left to follow
		if (stack.isEmpty()) {
			return false;
		}
		// Drains every start the top activity made since the last call, so several starts in one
		// step all open in order.
		while ((started = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
			// The shadow keeps a plain list of started intents beside the for-result one; the same
			// start is taken off it too so it is not seen again.
			shadowOf(top().activity()).getNextStartedActivity();
			moved = true;
			Intent intent = started.intent;
			// An intent without a component or for another package goes to Device.answer; its
			// answer is fed back only when it exists and the start asked for a result.
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				Object[] answer = answer(intent);
				// toUri shows the number of a call or a text message, which toString masks
				System.out.println((answer == null ? "started outside the app: " : "answered by the device: ") + intent.toUri(0));
				if (answer != null && started.requestCode >= 0) {
					shadowOf(top().activity()).receiveResult(intent, (Integer) answer[0], (Intent) answer[1]);
				}
				continue;
			}
			open(intent, started.requestCode);
		}
		moved |= followServices();
		// Walking from the top down, removing index i leaves the lower entries still to be visited
		// where they were.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.activity().isFinishing()) {
				moved = true;
				finish(i);
			}
		}
		return moved;
	}

	private static Object[] answer(Intent intent) {
		try {
			return Device.answer(intent);
		} catch (IOException e) {
			// Wrapped as unchecked so follow needs no throws clause; run prints it as an error.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the services the app started and ends the ones it stopped, as the system would. */
	private boolean followServices() {
		boolean moved = false;
		Intent intent;
		while ((intent = shadowOf((Application) app).getNextStartedService()) != null) {
			moved = true;
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			// The class name comes from an explicit component, else from resolving the intent; an
			// intent that resolves to nothing is skipped.
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: info == null ? null : info.serviceInfo.name;
			if (name == null) {
				continue;
			}
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
					service = Robolectric.buildService(type, intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, services.size());
		}
		// Stopped services are destroyed and forgotten; a stop for a name the session never
		// started is ignored.
		while ((intent = shadowOf((Application) app).getNextStoppedService()) != null) {
			moved = true;
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: info == null ? null : info.serviceInfo.name;
			ServiceController<? extends Service> service = name == null ? null : services.remove(name);
			if (service != null) {
				service.destroy();
			}
		}
		return moved;
	}

	private void open(Intent intent, int requestCode) {
		// Needs an explicit component; follow only calls this for intents naming the app's own
		// package.
		String name = intent.getComponent().getClassName();
		int flags = intent.getFlags();
		int existing = -1;
		// The loop keeps the last match, so existing is the topmost live instance of that class.
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).activity().getClass().getName().equals(name) && !stack.get(i).activity().isFinishing()) {
				existing = i;
			}
		}
		// Reorder-to-front moves the existing screen to the top, stops the old top, and delivers
		// the intent through onNewIntent before restarting it.
		if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			Screen screen = stack.remove(existing);
			pauseTop();
			stack.add(screen);
			screen.controller.newIntent(intent).restart().start().resume();
			return;
		}
		// Clear-top removes the existing screen and everything above it, then a fresh instance is
		// built: with [A, B, C] and B opened, C and B are destroyed, leaving [A] before the new B.
		if (existing >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (stack.size() > existing) {
				stack.remove(stack.size() - 1).controller.pause().stop().destroy();
			}
		}
		pauseTop();
		try {
			Screen screen = new Screen();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			screen.intent = intent;
			screen.requestCode = requestCode;
			screen.controller = Robolectric.buildActivity(type, intent);
			stack.add(screen);
			// setup runs create, start, resume and visible for the new screen.
			screen.controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void pauseTop() {
		// A finishing top is left alone: finish pauses and stops it when it removes it.
		if (!stack.isEmpty() && !top().activity().isFinishing()) {
			top().controller.pause().stop();
		}
	}

	/** Ends a finished activity and hands its result to the one that started it for a result. */
	private void finish(int index) {
		Screen done = stack.remove(index);
		// Computed after the removal, so index equal to the new size means the removed screen was
		// last.
		boolean wasTop = index == stack.size();
		if (wasTop) {
			// Only the top screen was resumed; lower screens were already stopped by pauseTop.
			done.controller.pause().stop();
		}
		done.controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			Activity caller = top().activity();
			if (done.requestCode >= 0) {
				// A copy of the intent that started the finished screen identifies the request for
				// the caller's onActivityResult.
				Intent requestIntent = new Intent(done.intent);
				shadowOf(caller).receiveResult(requestIntent, shadowOf(done.activity()).getResultCode(),
						shadowOf(done.activity()).getResultIntent());
			}
			// The caller comes back only when the removed screen was on top; removing a lower
			// screen leaves the top unchanged.
			top().controller.restart().start().resume();
		}
	}

	/** Prints the status bar's notifications; with "open", taps the newest (its intent goes out as the system sends it). */
	private void notice(boolean open) throws Exception {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (Notification n : all) {
			System.out.println("  [notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (open && !all.isEmpty()) {
			// The newest notification is the last in the list; sending its content intent reaches
			// the app as the system would deliver it.
			all.get(all.size() - 1).contentIntent.send();
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the newest dialog is considered, and only while it still shows.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The views to search: an open dialog's first, then the screen's. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(top().activity().getWindow().getDecorView());
		return roots;
	}

	/** A view by its id name, else by the text it shows (exact, then contained). */
	private View find(String key) {
		// The "android:" prefix is 8 characters, so "android:list" looks up "list" among the
		// platform's ids; an unknown name gives id 0 and the id search is skipped.
		int id = key.startsWith("android:") ? app.getResources().getIdentifier(key.substring(8), "id", "android")
				: app.getResources().getIdentifier(key, "id", app.getPackageName());
		for (View root : roots()) {
			View view = id == 0 ? null : byId(root, id);
			if (view != null && shown(view)) {
				return view;
			}
		}
		// Every root is searched for an exact text before any root is searched for a contained
		// one.
		for (boolean exact : new boolean[] { true, false }) {
			for (View root : roots()) {
				View view = byText(root, key, exact);
				if (view != null) {
					return view;
				}
			}
		}
		// Caught in run and printed as an error line.
		throw new IllegalArgumentException("no view " + key);
	}

	/** The view with that id, one on a pager's current page first (the pages can share ids). */
	private static View byId(View root, int id) {
		View found = onCurrentPage(root, id);
		return found != null ? found : root.findViewById(id);
	}

	private static View onCurrentPage(View view, int id) {
		if (view.getParent() instanceof ViewPager) {
			// the page's place, not the scroll: a smooth scroll never moves here, as nothing draws
			ViewPager pager = (ViewPager) view.getParent();
			// A page counts as current when its left edge is within half a width of where the
			// current item sits: with width 480, no margin and item 1, a page at left 0 is off by
			// 480 and skipped.
			if (Math.abs(view.getLeft() - pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) > pager.getWidth() / 2) {
				return null;
			}
		}
		if (view.getId() == id && shown(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = onCurrentPage(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Visible up to its window (isShown also wants a visible window, which Robolectric's dialogs lack). */
	private static boolean shown(View view) {
		// Walks up through parents while they are views, stopping at the window's root.
		for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
			if (((View) v).getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	private static View byText(View view, String text, boolean exact) {
		// An invisible view hides its whole subtree; matches are found depth first in child order,
		// among any TextView subclass, buttons included.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView) {
			String shown = String.valueOf(((TextView) view).getText());
			if (exact ? shown.equals(text) : shown.contains(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = byText(group.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks a view: a list row through its list, else the view or its nearest clickable parent. */
	private static void click(View view) {
		// Walks from the view up through its parents, so a label inside a row or a button clicks
		// its row or button.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable() || v.hasOnClickListeners()) {
				// a finger on a disabled control does nothing
				if (v.isEnabled()) {
					v.performClick();
				} else {
					System.out.println("not enabled");
				}
				return;
			}
		}
		// Reached only when no view on the path is clickable or inside a list.
		view.performClick();
	}

	/** A finger at a point of the view (x y): a tap; with a second point, a slow drag there (no fling). */
	private static void touch(View view, String[] xy) {
		long t = SystemClock.uptimeMillis();
		float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
		// Without four numbers the second point equals the first, e.g. "tap id 50 80" is a down, a
		// move in place and an up.
		float x2 = xy.length > 3 ? Float.parseFloat(xy[2]) : x, y2 = xy.length > 3 ? Float.parseFloat(xy[3]) : y;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10 && xy.length > 3; i++) {
			// The drag goes in ten equal steps: from x 0 to 100 it passes 10, 20 … 100.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0));
		}
		// Holding at the end point until 1000 ms brings the velocity at the up event near zero, so
		// the view sees no fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Drags a list down from its top (refresh) or up at its bottom (load more), in small moves. */
	private static void pull(View list, int direction) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The finger starts 10 px inside the top or bottom edge; 20 moves of 30 px carry it 600 px
		// before it lifts at 220 ms.
		float y = direction > 0 ? 10 : list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + direction * i * 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + direction * 600, 0));
	}

	private void printTexts() {
		for (View root : roots()) {
			StringBuilder out = new StringBuilder();
			texts(root, out);
			System.out.println(root == top().activity().getWindow().getDecorView() ? "[screen]" : "[dialog]");
			System.out.print(out);
		}
		// Prints "null" when no toast has been shown.
		System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = String.valueOf(((TextView) view).getText()).trim();
			// An empty EditText shows its hint in parentheses instead, so blank fields still
			// appear in the listing.
			String hint = view instanceof EditText && text.isEmpty() && ((EditText) view).getHint() != null
					? "(" + ((EditText) view).getHint() + ")" : "";
			if (!text.isEmpty() || !hint.isEmpty()) {
				// Only app resource ids (top byte 0x7f, e.g. 0x7f0a0012) get a name; platform and
				// generated ids print without one.
				String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
				out.append("  ").append(id.isEmpty() ? "" : id + ": ").append(text).append(hint).append('\n');
			}
		}
		// A WebView's page text comes from Device.pageText; null means there is nothing to print.
		String page = view instanceof WebView ? Device.pageText((WebView) view) : null;
		if (page != null) {
			out.append("  [page] ").append(page.replace("\n", "\n  ")).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	private void shot(String file) throws Exception {
		View root = top().activity().getWindow().getDecorView();
		// At least 1×1, as a bitmap can't have a zero size before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Dialog dialog = dialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			Canvas canvas = new Canvas(bitmap);
			// The dialog is drawn centred across and at the bottom: a 400×300 dialog over a
			// 480×800 screen is moved by (40, 500).
			canvas.translate((root.getWidth() - decor.getWidth()) / 2f, root.getHeight() - decor.getHeight());
			decor.draw(canvas);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
