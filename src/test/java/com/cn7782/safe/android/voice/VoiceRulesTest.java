/*
 * Robolectric tests of the rules the voice chat depends on, with 张三's or 李四's app on one side and
 * a peer XMPP connection on the other. They cover the fields of the JSON message body, which
 * incoming packets the open chat shows and stores, and the offline-count notice from
 * ReceiveService. They also cover how a voice file travels: uploaded when the recipient is away,
 * sent by XMPP file transfer when he is online. The private helpers sayVoice and sendFile make a
 * peer connection act like the app's sender: first the message naming the file, then the file
 * itself. Tests that receive a file wait for the transfer to finish and then check the bytes on
 * disk, the row's file path and its status.
 */
package com.cn7782.safe.android.voice;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.voice.VoiceFlow.chatFrom;
import static com.cn7782.safe.android.voice.VoiceFlow.history;
import static com.cn7782.safe.android.voice.VoiceFlow.home;
import static com.cn7782.safe.android.voice.VoiceFlow.inbox;
import static com.cn7782.safe.android.voice.VoiceFlow.next;
import static com.cn7782.safe.android.voice.VoiceFlow.peer;
import static com.cn7782.safe.android.voice.VoiceFlow.rows;
import static com.cn7782.safe.android.voice.VoiceFlow.say;
import static com.cn7782.safe.android.voice.VoiceFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.widget.AdapterView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.voice.ChatActivity;
import com.cn7782.safe.android.activity.voice.config.RecordFileConfig;
import com.cn7782.safe.android.activity.voice.entity.Msg;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.activity.voice.util.TimeRender;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The rules the voice chat rests on: its message JSON both ways, and the way a voice file takes each way. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

	/**
	 * Holds the files a peer writes before sending or receives from the app; JUnit creates it
	 * before and deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void fresh() throws Exception {
		Flow.backend();
		VoiceFlow.reset();
	}

	@After
	public void leave() {
		VoiceFlow.leave();
	}

	/**
	 * Checks the full field set of an outgoing message, then which incoming packets the open chat
	 * displays and stores, including an odd body and a sender whose id merely ends with 李四's.
	 */
	@Test
	public void aMessageCarriesBothSidesAndTheOpenChatShowsAndKeepsWhatThatColleagueSendsOnce() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		XMPPConnection liPhone = peer(li);
		PacketCollector liInbox = inbox(liPhone);
		ChatActivity chat = chatFrom(home(zhang), "李四");

		type(chat, R.id.formclient_text, "你好");
		click(chat, R.id.formclient_btsend);
		Msg sent = next(liInbox);
		// friendid carries the full JID (user_id@service name) while userid carries the bare
		// user_id, as the list below expects.
		String liJid = li.getString("user_id") + "@" + liPhone.getServiceName();
		assertEquals(Arrays.asList(zhang.getString("user_id"), "张三", liJid, "李四", "你好", Msg.FROM_TYPE[0], Msg.TYPE[2]),
				Arrays.asList(sent.getUserid(), sent.getUsername(), sent.getFriendid(), sent.getFriendname(), sent.getMsg(), sent.getFrom(),
						sent.getType()));

		// what comes in while the chat is open: shown under the colleague's name, kept once; a body
		// that is not the app's message shows nothing
		say(liPhone, li, zhang, "收到");
		// A chat packet whose body is not the app's JSON message; the chat must neither show nor
		// keep it.
		Message plain = new Message(zhang.getString("user_id") + "@" + liPhone.getServiceName(), Message.Type.chat);
		plain.setBody("不是消息");
		liPhone.sendPacket(plain);
		say(liPhone, li, zhang, "好的");
		// Waits for 3 rows: 张三's own and 李四's two. The plain packet between them adds none.
		waitFor(10, () -> rows(chat).size() == 3);
		assertEquals(Arrays.asList("张三: 你好", "李四: 收到", "李四: 好的"), rows(chat));
		// Gives storage time to finish before history is read.
		Thread.sleep(500);
		List<Msg> kept = history(zhang, li);
		// Three stored entries: the sent text and the two replies, with nothing for the plain
		// packet.
		assertEquals(3, kept.size());
		assertEquals("收到", kept.get(1).getMsg());
		// Received messages are stored with FROM_TYPE[0] and 李四 as friendname, the same values the
		// sender put in.
		assertEquals(Msg.FROM_TYPE[0], kept.get(1).getFrom());
		assertEquals("李四", kept.get(1).getFriendname());

		// a colleague whose id ends with 李四's writes too: the chat with 李四 does not show it
		JSONObject wang = Flow.colleague(zhang, "王五", "0");
		// Prefixing "9" makes wang's id end with li's; for example, li's id "12" becomes "912".
		// The change is made under the store's lock, which these tests also take elsewhere when
		// reading the store.
		synchronized (Flow.backend().store) {
			wang.put("user_id", "9" + li.getString("user_id"));
		}
		XMPPConnection wangPhone = peer(wang);
		say(wangPhone, wang, zhang, "别处");
		say(liPhone, li, zhang, "再见");
		waitFor(10, () -> rows(chat).contains("李四: 再见"));
		// Idles so that 王五's earlier message has had time to arrive, then checks it never became a
		// row.
		VoiceFlow.idle(500);
		assertEquals(Arrays.asList("张三: 你好", "李四: 收到", "李四: 好的", "李四: 再见"), rows(chat));
		wangPhone.disconnect();
		liPhone.disconnect();
	}

	/**
	 * Two messages go to 李四 while he has no app session. Running only ReceiveService after sign-in
	 * must post the plain count notice "你有2条离线消息~!".
	 */
	@Test
	public void theReceiveServiceCountsTheMessagesKeptWhileAwayInAPlainNotice() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		XMPPConnection zhangPhone = peer(zhang);
		say(zhangPhone, zhang, li, "一");
		say(zhangPhone, zhang, li, "二");
		VoiceFlow.kept(li, 2);
		VoiceFlow.loggedIn(li);
		// Runs just the one service whose name ends with the given path.
		VoiceFlow.runServices(1, "service.ReceiveService");
		waitFor(20, () -> !VoiceFlow.notifications().isEmpty());
		assertEquals("你有2条离线消息~!", VoiceFlow.text(VoiceFlow.notifications().get(0)));
		zhangPhone.disconnect();
	}

	/**
	 * A recording to an offline colleague who is missing from the sender's roster is uploaded.
	 * Once he is online, the next recording reaches him by transfer and adds no upload.
	 */
	@Test
	public void aVoiceFileGoesByTransferToAColleagueOnlineEvenOneAddedAfterLoginAndIsUploadedOtherwise() throws Exception {
		Backend backend = Flow.backend();
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		TabActiviy1 home = home(zhang);
		// 王五 joins after 张三 logged in: he is not in 张三's roster
		JSONObject wang = Flow.colleague(zhang, "王五", "0");
		ChatActivity chat = chatFrom(home, "王五");
		// The upload count is taken first, so the new upload is the entry at that index.
		int uploads = backend.store.table("voice_files").size();
		VoiceFlow.speak(chat, 1, VoiceFlow.sound(300));
		waitFor(10, () -> backend.store.table("voice_files").size() == uploads + 1);
		JSONObject upload = backend.store.table("voice_files").get(uploads);
		// The upload is addressed to 王五's JID on server.example, and its time field holds the 1
		// passed to speak.
		assertEquals(wang.getString("user_id") + "@server.example", upload.getString("to"));
		assertEquals("1", upload.getString("time"));

		// 王五 comes online; then 李四 does, and the chat reads 王五's presence again
		XMPPConnection wangPhone = peer(wang);
		// Transfer requests arriving on 王五's connection are collected in received, and their files
		// are written into the temporary folder.
		List<FileTransferRequest> received = VoiceFlow.acceptFiles(wangPhone, folder.getRoot());
		XMPPConnection liPhone = peer(li);
		Roster roster = XmppConnection.getConnection().getRoster();
		// Waits until 张三's roster sees 李四 online; the sleep after it leaves time before the next
		// recording is sent.
		waitFor(10, () -> roster.getPresence(liPhone.getUser()).isAvailable());
		Thread.sleep(300);
		byte[] sound = VoiceFlow.sound(2000);
		VoiceFlow.speak(chat, 3, sound);
		// Waits until one request has arrived and its file has reached the full 2000 bytes.
		waitFor(20, () -> received.size() == 1 && new File(folder.getRoot(), received.get(0).getFileName()).length() == sound.length);
		assertArrayEquals(sound, Files.readAllBytes(new File(folder.getRoot(), received.get(0).getFileName()).toPath()));
		// The requester is 张三's full JID with resource "Smack".
		assertEquals(zhang.getString("user_id") + "@server.example/Smack", received.get(0).getRequestor());
		// The upload count is unchanged, so the online colleague got the file only by transfer.
		assertEquals(uploads + 1, backend.store.table("voice_files").size());
		// the row follows the transfer: done
		Msg row = (Msg) ((AdapterView<?>) chat.findViewById(R.id.formclient_listview)).getAdapter().getItem(2);
		waitFor(10, () -> Msg.STATUS[0].equals(row.getReceive()));
		wangPhone.disconnect();
		liPhone.disconnect();
	}

	/**
	 * With 李四's chat closed, a file sent after its message must be saved by the service under the
	 * name the message gave and linked in history.
	 */
	@Test
	public void aFileSentWhileTheChatIsClosedIsTakenByTheServiceAndPlaysFromTheHistory() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		XMPPConnection zhangPhone = peer(zhang);
		TabActiviy1 home = home(li);
		VoiceFlow.seenOnline(zhangPhone, li);
		byte[] sound = VoiceFlow.sound(2500);
		OutgoingFileTransfer transfer = sendFile(zhangPhone, li, sayVoice(zhangPhone, zhang, li, "voice_43.amr", sound));
		waitFor(20, () -> transfer.isDone());
		assertEquals(FileTransfer.Status.complete, transfer.getStatus());
		// The file lands in RECORD_ROOT_DIR under the bare name from the message body, not the
		// sender's temporary path.
		File got = new File(RecordFileConfig.RECORD_ROOT_DIR, "voice_43.amr");
		waitFor(20, () -> got.length() == sound.length);
		assertArrayEquals(sound, Files.readAllBytes(got.toPath()));

		// The stored history entry points at the saved file.
		assertEquals(got.getPath(), history(li, zhang).get(0).getFilePath());
		ChatActivity chat = chatFrom(home, "张三");
		VoiceFlow.rowView(chat, 0).findViewById(R.id.llmyform).performClick();
		Flow.toast("播放中...");
		zhangPhone.disconnect();
	}

	/** What the app does to an online colleague: the voice message (its file named by name only)... */
	private File sayVoice(XMPPConnection phone, JSONObject from, JSONObject to, String name, byte[] sound) throws Exception {
		// Writes the sound to a temporary file named exactly name.
		File voice = folder.newFile(name);
		Files.write(voice.toPath(), sound);
		String jid = to.getString("user_id") + "@" + phone.getServiceName();
		Message message = new Message(jid, Message.Type.chat);
		// The body carries text "2-语音消息", TYPE[0], STATUS[3], "2" as the length and only the file
		// name. The receiver therefore places the file in its own record folder.
		message.setBody(Msg.toJson(new Msg(from.getString("user_id"), from.getString("user_name"), jid, to.getString("user_name"), "2-语音消息",
				TimeRender.getDate(), Msg.FROM_TYPE[0], Msg.TYPE[0], Msg.STATUS[3], "2", name)));
		phone.sendPacket(message);
		return voice;
	}

	/** ...then the file, to his resource "Smack". */
	private static OutgoingFileTransfer sendFile(XMPPConnection phone, JSONObject to, File voice) throws Exception {
		String jid = to.getString("user_id") + "@" + phone.getServiceName() + "/Smack";
		// sendFile starts the transfer and returns at once; callers poll isDone and then check the
		// status.
		OutgoingFileTransfer transfer = new FileTransferManager(phone).createOutgoingFileTransfer(jid);
		transfer.sendFile(voice, "send file");
		return transfer;
	}

	/**
	 * With 李四's chat open, a received file must fill the path and done status of the one row that
	 * names it. The row must play it, and a file no message names must leave that row untouched.
	 */
	@Test
	public void aFileSentToTheOpenChatLandsInTheRecordFolderAndItsRowAloneIsRefreshedAndPlaysIt() throws Exception {
		JSONObject zhang = Flow.newCompany("语音科技", "张三");
		JSONObject li = Flow.colleague(zhang, "李四", "0");
		XMPPConnection zhangPhone = peer(zhang);
		ChatActivity chat = chatFrom(home(li), "张三");

		// 张三's phone sends the voice message, and its file; 李四 answers as the message comes, so his
		// text row is the newest when the file does
		AdapterView<?> list = (AdapterView<?>) chat.findViewById(R.id.formclient_listview);
		// A one-element array lets the anonymous observer count refreshes from inside the
		// callback.
		int[] refreshed = new int[1];
		byte[] sound = VoiceFlow.sound(3000);
		File voice = sayVoice(zhangPhone, zhang, li, "voice_42.amr", sound);
		waitFor(10, () -> rows(chat).size() == 1);
		// 李四's reply is sent before the file, so the voice row is no longer the newest when the
		// file arrives.
		type(chat, R.id.formclient_text, "收到");
		click(chat, R.id.formclient_btsend);
		// Registered after the reply, so the count only reflects changes made once the file comes
		// in.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		OutgoingFileTransfer transfer = sendFile(zhangPhone, li, voice);
		waitFor(20, () -> transfer.isDone());
		assertEquals(FileTransfer.Status.complete, transfer.getStatus());

		File got = new File(ChatActivity.RECORD_ROOT_PATH, "voice_42.amr");
		Msg row = (Msg) list.getAdapter().getItem(1);
		// Waits for all three together: the row's path, its done status and at least one adapter
		// refresh.
		waitFor(10, () -> got.getPath().equals(row.getFilePath()) && Msg.STATUS[0].equals(row.getReceive()) && refreshed[0] > 0);
		assertArrayEquals(sound, Files.readAllBytes(got.toPath()));
		VoiceFlow.rowView(chat, 0).findViewById(R.id.llmyform).performClick();
		Flow.toast("播放中...");

		// a file that no message names is kept, and no row takes it
		File strayVoice = folder.newFile("voice_44.amr");
		Files.write(strayVoice.toPath(), sound);
		OutgoingFileTransfer stray = sendFile(zhangPhone, li, strayVoice);
		File strayGot = new File(ChatActivity.RECORD_ROOT_PATH, "voice_44.amr");
		waitFor(20, () -> stray.isDone() && strayGot.length() == sound.length);
		// Idles after the stray file lands, then checks that the earlier row still points at
		// voice_42.amr.
		VoiceFlow.idle(300);
		assertEquals(got.getPath(), row.getFilePath());
		zhangPhone.disconnect();
	}
}
