package com.cn7782.safe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.TabActiviy1;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.Backend;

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

	/** Logs that user in through LoginActivity, as a user does; returns once the home tabs start. */
	public static Intent login(JSONObject user) throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, user.getString("user_mobile"));
		type(login, R.id.et_pwd, user.getString("user_pwd"));
		click(login, R.id.btn_login);
		Intent home = started(login);
		assertStarted(TabActiviy1.class, home);
		return home;
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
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
}
