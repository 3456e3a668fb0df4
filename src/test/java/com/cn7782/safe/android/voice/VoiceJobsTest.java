/*
 * End-to-end Robolectric tests of the voice chat between two colleagues of one company, 张三 and 李四,
 * run against the backend's chat server. Each test builds its own company through Flow and signs a
 * user in with home(). It then either drives the user's ChatActivity through its views or acts as
 * the other phone on a second XMPP connection from peer(). Results are checked in the rows shown,
 * in history() read from the stored chat, in packets taken from an inbox() collector, in
 * notifications, in the backend's voice_files table and in files on disk. VoiceFlow.leave() ends
 * one user's session so the same test can continue as the other user.
 */
package com.cn7782.safe.android.voice;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.voice.VoiceFlow.chatFrom;
import static com.cn7782.safe.android.voice.VoiceFlow.history;
import static com.cn7782.safe.android.voice.VoiceFlow.home;
import static com.cn7782.safe.android.voice.VoiceFlow.inbox;
import static com.cn7782.safe.android.voice.VoiceFlow.next;
import static com.cn7782.safe.android.voice.VoiceFlow.notifications;
import static com.cn7782.safe.android.voice.VoiceFlow.peer;
import static com.cn7782.safe.android.voice.VoiceFlow.rows;
import static com.cn7782.safe.android.voice.VoiceFlow.say;
import static com.cn7782.safe.android.voice.VoiceFlow.text;
import static com.cn7782.safe.android.voice.VoiceFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.voice.ChatActivity;
import com.cn7782.safe.android.activity.voice.config.RecordFileConfig;
import com.cn7782.safe.android.activity.voice.MyChatActivity;
import com.cn7782.safe.android.activity.voice.db.MyDbHelper;
import com.cn7782.safe.android.activity.voice.entity.Msg;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.activity.voice.service.OffLineMsgReceiveService;
import com.cn7782.safe.android.activity.voice.service.ReceiveService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/** The voice chat's jobs, from the start as two colleagues take them, against the backend's chat server. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

	/**
	 * Runs before every test, calling Flow.backend() and then VoiceFlow.reset(), so each test
	 * creates its own company and colleagues from scratch.
	 */
	@Before
	public void fresh() throws Exception {
		Flow.backend();
		VoiceFlow.reset();
	}

	/**
	 * Runs after every test; the tests also call VoiceFlow.leave() mid-way to hand over from one
	 * signed-in user to the other.
	 */
	@After
	public void leave() {
		VoiceFlow.leave();
	}

	/**
	 * 张三 sends text plus an emoticon to a connected 李四. Later, with 李四 signed in but his chat
	 * closed, a message from 张三 must raise a notice that opens the chat.
	 */
	@Test
	public void aTextWithAnEmoticonReachesTheColleagueWhoIsNotifiedAndOpensTheChatFromTheNotice() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		XMPPConnection liPhone = peer(li);
		// The collector is attached before 张三 sends anything, so next(liInbox) returns the packet
		// that 张三's app sends.
		PacketCollector liInbox = inbox(liPhone);

		ChatActivity chat = chatFrom(home(zhang), "李四");
		type(chat, R.id.formclient_text, "你好");
		click(chat, R.id.bt_emotion);
		// Emoticon position 12 in the grid goes out as the code "/f012" appended to the typed
		// text, as the history and inbox assertions below show.
		tap((AdapterView<?>) chat.findViewById(R.id.gv_emotion), 12);
		click(chat, R.id.formclient_btsend);
		// the emoticon shows as an image in the text (Android's object character)
		assertEquals(Arrays.asList("张三: 你好\uFFFC"), rows(chat));
		// Exactly one ImageSpan across the whole row text shows the emoticon code was replaced by
		// one image and not left as characters.
		TextView shown = (TextView) VoiceFlow.rowView(chat, 0).findViewById(R.id.formclient_row_msg);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		// The stored history keeps the coded text "你好/f012", not the rendered image.
		assertEquals("你好/f012", history(zhang, li).get(0).getMsg());
		Msg got = next(liInbox);
		assertEquals("你好/f012", got.getMsg());
		assertEquals(zhang.getString("user_id"), got.getUserid());
		liPhone.disconnect();

		// 李四 on his phone, his chat with 张三 not open: a notice, and the chat opens from it
		VoiceFlow.leave();
		// From here 张三 exists only as a peer connection, while 李四 runs the app through home().
		XMPPConnection zhangPhone = peer(zhang);
		home(li);
		VoiceFlow.seenOnline(zhangPhone, li);
		say(zhangPhone, zhang, li, "明天见");
		// The condition is polled until the newest notice carries the text of the message just
		// sent.
		waitFor(20, () -> !notifications().isEmpty() && text(notifications().get(0)).contains("明天见"));
		// The notice's intent must start MyChatActivity, and that chat must show only the one new
		// message.
		Activity opened = VoiceFlow.tapNotice(notifications().get(0)).get();
		assertTrue(opened instanceof MyChatActivity);
		assertEquals(Arrays.asList("张三: 明天见"), rows(opened));
		zhangPhone.disconnect();
	}

	/**
	 * 李四 is signed out while 张三 writes, so the message must reach him through the offline path
	 * once he signs in.
	 */
	@Test
	public void aTextSentWhileTheColleagueIsLoggedOutReachesHisHistoryAndNoticeWhenHeLogsIn() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		ChatActivity chat = chatFrom(home(zhang), "李四");
		type(chat, R.id.formclient_text, "在吗");
		click(chat, R.id.formclient_btsend);
		// Checks that one message is held for 李四 before 张三's session ends.
		VoiceFlow.kept(li, 1);
		VoiceFlow.leave();

		home(li);
		waitFor(20, () -> !history(li, zhang).isEmpty());
		// After seven more seconds of idling the history still has exactly one entry, so the
		// message was not stored twice.
		VoiceFlow.idle(7000);
		assertEquals(1, history(li, zhang).size());
		Msg kept = history(li, zhang).get(0);
		assertEquals("在吗", kept.getMsg());
		assertEquals("张三", kept.getFriendname());
		assertEquals(Msg.FROM_TYPE[0], kept.getFrom());
		// the last notice: the message's own, or (when the second service counts it before the first
		// purges it) the count of offline messages; both services post under the same id
		waitFor(10, () -> !notifications().isEmpty()
				&& Arrays.asList("张三::在吗", "你有1条离线消息~!").contains(text(notifications().get(0))));
	}

	/**
	 * 李四 is signed out, so the recording goes to the backend as an upload, and 李四's app must fetch
	 * it in full when he signs in.
	 */
	@Test
	public void aVoiceMessageToALoggedOutColleagueIsUploadedThenDownloadedWholeAndPlayedFromItsRow() throws Exception {
		Backend backend = Flow.backend();
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		ChatActivity chat = chatFrom(home(zhang), "李四");
		// 5128 bytes: five parts of 1025 and 3 left over
		byte[] sound = VoiceFlow.sound(5128);
		// The 2 is the recording's length, which the sender's row shows as "2”语音消息".
		VoiceFlow.speak(chat, 2, sound);
		assertEquals(Arrays.asList("张三: 2”语音消息"), rows(chat));
		List<JSONObject> uploads = backend.store.table("voice_files");
		// Waits for the newest upload addressed to 李四, whose "to" value starts with his user_id
		// followed by "@".
		waitFor(10, () -> uploads.size() > 0 && uploads.get(uploads.size() - 1).optString("to").startsWith(li.optString("user_id") + "@"));
		String name = uploads.get(uploads.size() - 1).getString("filename");
		VoiceFlow.leave();
		// 李四's phone is another phone: 张三's recording is not on it
		File file = new File(RecordFileConfig.RECORD_ROOT_DIR, name);
		// The delete must succeed, which also shows the recording was saved locally under the
		// uploaded file name.
		assertTrue(file.delete());

		TabActiviy1 home = home(li);
		// The file regains its full 5128-byte length only when 李四's app downloads it again.
		waitFor(20, () -> file.length() == sound.length);
		ChatActivity liChat = chatFrom(home, "张三");
		// The receiver's row reads "2-语音消息" with a hyphen, unlike the sender's "2”" form.
		assertEquals(Arrays.asList("张三: 2-语音消息"), rows(liChat));
		// The adapter holds one item ahead of the first message row, so item 1 is the message that
		// rowView(liChat, 0) shows.
		Msg row = (Msg) ((AdapterView<?>) liChat.findViewById(R.id.formclient_listview)).getAdapter().getItem(1);
		assertEquals(file.getPath(), row.getFilePath());
		// Compares the bytes, not just the length, to show the download is whole.
		waitFor(10, () -> Arrays.equals(sound, read(file)));
		// Clicking the row's llmyform area plays the file, which the "播放中..." toast confirms.
		VoiceFlow.rowView(liChat, 0).findViewById(R.id.llmyform).performClick();
		Flow.toast("播放中...");
	}

	/**
	 * After 18 messages the reopened chat shows only the newest 8, and each pull adds up to 8
	 * older ones above them. With 18 messages that gives 8 (messages 11–18), then 16 (3–18), then
	 * all 18; a third pull finds nothing left.
	 */
	@Test
	public void pullingDownInALongChatLoadsTheOlderMessagesEightAtATimeInOrder() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		Flow.colleague(zhang, "李四", "0");
		TabActiviy1 home = home(zhang);
		ChatActivity chat = chatFrom(home, "李四");
		List<String> sent = new ArrayList<>();
		for (int i = 1; i <= 18; i++) {
			type(chat, R.id.formclient_text, "第" + i + "条");
			click(chat, R.id.formclient_btsend);
			sent.add("张三: 第" + i + "条");
		}
		// Finishing the chat makes the next chatFrom build a new activity that loads from stored
		// history.
		chat.finish();

		ChatActivity again = chatFrom(home, "李四");
		assertEquals(sent.subList(10, 18), rows(again));
		VoiceFlow.pull(again);
		waitFor(10, () -> rows(again).size() == 16);
		assertEquals(sent.subList(2, 18), rows(again));
		VoiceFlow.pull(again);
		waitFor(10, () -> rows(again).size() == 18);
		assertEquals(sent, rows(again));
		// past the oldest a pull adds nothing
		VoiceFlow.pull(again);
		VoiceFlow.idle(2000);
		assertEquals(sent, rows(again));
	}

	/**
	 * Logging out from the fourth tab must stop both chat services, close the XMPP connection and
	 * record the account in chat_removed. Signing in again removes that record.
	 */
	@Test
	public void loggingOutStopsTheServicesClosesTheConnectionAndDeletesTheAccountWhichLoggingInAgainBringsBack() throws Exception {
		Backend backend = Flow.backend();
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		TabActiviy1 home = home(zhang);
		// The connection is captured before logout so its state can be checked afterwards.
		XMPPConnection connection = XmppConnection.getConnection();
		click(home, R.id.fl4);
		TabActiviy4 settings = Flow.open(TabActiviy4.class, Flow.started(home));
		click(settings, R.id.ly_logout);
		Flow.assertStarted(LoginActivity.class, Flow.started(settings));
		List<String> stopped = new ArrayList<>();
		// Drains every stopped-service intent the shadow application recorded, so the assertion
		// holds whatever order the services were stopped in.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
			stopped.add(intent.getComponent().getClassName());
		}
		assertTrue(stopped.containsAll(Arrays.asList(OffLineMsgReceiveService.class.getName(), ReceiveService.class.getName())));
		VoiceFlow.stopServices();
		assertFalse(connection.isConnected());
		// A chat_removed row for 张三's user_id is how the backend records the account deletion.
		assertNotNull(Store.find(backend.store.table("chat_removed"), "user_id", zhang.getString("user_id")));
		try {
			// A new connection as 张三 must throw XMPPException; if it connects, the test fails.
			peer(zhang).disconnect();
			fail("the account was not deleted");
		} catch (XMPPException e) {
			// not authorized
		}

		// logging in again brings the account back: the home tabs log in to the chat server
		home(zhang);
		// home(zhang) signs in to the chat server again, which clears 张三's chat_removed row.
		assertNull(Store.find(backend.store.table("chat_removed"), "user_id", zhang.getString("user_id")));
	}

	/**
	 * Reads a whole file and turns an IOException into an AssertionError, so the call fits inside
	 * a waitFor condition without a checked exception.
	 */
	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
