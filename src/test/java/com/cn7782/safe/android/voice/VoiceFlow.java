package com.cn7782.safe.android.voice;

import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.opened;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.activity.voice.ChatActivity;
import com.cn7782.safe.android.activity.voice.db.MyDbHelper;
import com.cn7782.safe.android.activity.voice.entity.Msg;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.activity.voice.util.TimeRender;
import com.cn7782.safe.android.activity.voice.view.RecordButton;
import com.cn7782.safe.android.model.Member;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import start.Device;

/** The voice chat's steps as a user takes them; the colleague on the other phone is a plain chat client. */
final class VoiceFlow {

	private VoiceFlow() {
	}

	private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

	/** Forgets the last test's chat connection and screen state (both are static in the app). */
	static void reset() {
		leave();
		Device.install();
	}

	/**
	 * Waits up to that many seconds (the services read offline messages for 5 s at least). Unlike
	 * Flow.waitFor it also moves Robolectric's clock on as it sleeps, so the app's delayed work
	 * comes due.
	 */
	static void waitFor(int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app run that long. */
	static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(60, () -> System.currentTimeMillis() > end);
	}

	/** The user logs in on the phone: the home tabs log in to the chat server and start the message services. */
	static TabActiviy1 home(JSONObject user) throws Exception {
		TabActiviy1 home = loggedIn(user);
		runServices(2);
		return home;
	}

	/** The user logs in on the phone, up to the chat login (the services it starts are not run yet). */
	static TabActiviy1 loggedIn(JSONObject user) throws Exception {
		TabActiviy1 home = open(TabActiviy1.class, Flow.login(user));
		String jid = user.getString("user_id") + "@";
		waitFor(10, () -> String.valueOf(XmppConnection.getConnection().getUser()).startsWith(jid));
		return home;
	}

	/** Runs the chat services the app started (as the system would), until that many more run. */
	static void runServices(int count) {
		runServices(count, ".voice.");
	}

	/** Runs those of the chat services the app started whose name holds the text; drops the others. */
	static void runServices(int count, String named) {
		Application app = RuntimeEnvironment.getApplication();
		int running = services.size();
		waitFor(10, () -> {
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				String name = app.getPackageManager().resolveService(intent, 0) == null ? ""
						: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
				if (name.contains(named)) {
					try {
						@SuppressWarnings("unchecked")
						Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
						services.add(Robolectric.buildService(type, intent).create());
					} catch (ClassNotFoundException e) {
						throw new AssertionError(e);
					}
				}
			}
			return services.size() >= running + count;
		});
	}

	static void stopServices() {
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		services.clear();
	}

	/** The phone's user leaves the chat (its screens closed) before another user logs in on it. */
	static void leave() {
		stopServices();
		XmppConnection.closeConnection();
		ChatActivity.isForeground = false;
	}

	/** 同事 → the colleague's row → 语音: the chat screen it opens. */
	static ChatActivity chatFrom(TabActiviy1 home, String name) {
		TabActiviy222 tab = Flow.screen(home, R.id.fl2, TabActiviy222.class);
		AdapterView<?> list = (AdapterView<?>) tab.findViewById(R.id.lv_members);
		waitFor(60, () -> row(list, name) >= 0);
		tap(list, row(list, name));
		Flow.menu("语音");
		return opened(ChatActivity.class, started(tab));
	}

	private static int row(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Member && ((Member) item).getUser_name().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The chat's rows as the list shows them (since its last change), e.g. "张三: 你好". */
	static List<String> rows(Activity chat) {
		AdapterView<?> list = (AdapterView<?>) chat.findViewById(R.id.formclient_listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.formclient_row_msg) != null) {
				rows.add(((TextView) row.findViewById(R.id.formclient_row_userid)).getText() + ": "
						+ ((TextView) row.findViewById(R.id.formclient_row_msg)).getText());
			}
		}
		return rows;
	}

	/** Drags the chat list down, as a finger does: up to its top and on, then lets go. */
	static void pull(Activity chat) {
		View list = chat.findViewById(R.id.formclient_listview);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 60; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 30, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 50, 1810, 0));
	}

	/** The chat's row views (header left out). */
	static View rowView(Activity chat, int index) {
		AdapterView<?> list = (AdapterView<?>) chat.findViewById(R.id.formclient_listview);
		return list.getAdapter().getView(index + 1, null, list);
	}

	/**
	 * Holds the record button for that many seconds and lets go. Robolectric's recorder writes no
	 * sound, so this writes the given bytes where the recorder was told to write.
	 */
	static void speak(ChatActivity chat, int seconds, byte[] sound) throws Exception {
		RecordButton button = (RecordButton) chat.findViewById(R.id.record_button);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Field output = RecordButton.class.getDeclaredField("recordFile");
		output.setAccessible(true);
		Files.write(((File) output.get(button)).toPath(), sound);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + seconds * 1000L + 100, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The phone's chat history of the user with that colleague, newest first (eight at most). */
	static List<Msg> history(JSONObject user, JSONObject colleague) {
		try {
			return MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getChatMsgByUserName(user.getString("user_id"),
					colleague.getString("user_id"), 0);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A sound of that many bytes. */
	static byte[] sound(int size) {
		byte[] sound = new byte[size];
		for (int i = 0; i < size; i++) {
			sound[i] = (byte) (i * 31 + 7);
		}
		return sound;
	}

	/** The status bar's notifications, "text" each. */
	static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Taps the notification: the screen its intent opens. */
	static ActivityController<? extends Activity> tapNotice(Notification notification) {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// ---- the colleague's own phone: a plain chat client with his account ----

	/** Waits until that phone sees the user online (before that a message to him is kept as an offline one). */
	static void seenOnline(XMPPConnection peer, JSONObject user) throws Exception {
		String jid = user.getString("user_id") + "@" + peer.getServiceName();
		waitFor(20, () -> peer.getRoster().getPresence(jid).isAvailable());
	}

	/** The colleague online on his phone (his account, the app's server and chat service name). */
	static XMPPConnection peer(JSONObject user) throws Exception {
		return connect(user, true);
	}

	/** Waits until the chat server keeps that many messages for the user while he is away (his phone's count of them). */
	static void kept(JSONObject user, int count) throws Exception {
		XMPPConnection phone = connect(user, false);
		OfflineMessageManager offline = new OfflineMessageManager(phone);
		try {
			waitFor(10, () -> {
				try {
					return offline.getMessageCount() == count;
				} catch (XMPPException e) {
					throw new AssertionError(e);
				}
			});
		} finally {
			phone.disconnect();
		}
	}

	private static XMPPConnection connect(JSONObject user, boolean online) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectionConfiguration config = new ConnectionConfiguration(app.getString(R.string.xmpp_host),
				Integer.parseInt(app.getString(R.string.xmpp_port)), app.getString(R.string.xmpp_service_name));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(online);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		waitFor(5, () -> connection.getSASLAuthentication().hasNonAnonymousAuthentication());
		connection.login(user.getString("user_id"), user.getString("user_pwd"));
		return connection;
	}

	/** The messages the colleague's phone gets, from now on. */
	static PacketCollector inbox(XMPPConnection peer) {
		return peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
	}

	/** The next message his phone got, as the app reads it. */
	static Msg next(PacketCollector inbox) {
		Message message = (Message) inbox.nextResult(10000);
		assertTrue("no message", message != null);
		return Msg.analyseMsgBody(message.getBody());
	}

	/** Sends a text from the colleague's phone in the app's own message format. */
	static void say(XMPPConnection peer, JSONObject from, JSONObject to, String text) throws Exception {
		String jid = to.getString("user_id") + "@" + peer.getServiceName();
		Message message = new Message(jid, Message.Type.chat);
		message.setBody(Msg.toJson(new Msg(from.getString("user_id"), from.getString("user_name"), jid, to.getString("user_name"), text,
				TimeRender.getDate(), Msg.FROM_TYPE[0])));
		peer.sendPacket(message);
	}

	/** Files sent to the colleague's phone are accepted into that folder; returns the requests. */
	static List<FileTransferRequest> acceptFiles(XMPPConnection peer, File folder) {
		List<FileTransferRequest> requests = new ArrayList<>();
		new FileTransferManager(peer).addFileTransferListener(request -> {
			requests.add(request);
			try {
				request.accept().recieveFile(new File(folder, request.getFileName()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return requests;
	}
}
