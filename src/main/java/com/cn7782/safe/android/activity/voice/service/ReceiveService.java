/*
 * On creation, starts a background thread that reads the offline XMPP messages stored on the
 * server, groups them by sender, logs them and deletes them from the server. If there were any, it
 * posts a count notice, then sends available presence and sets offLineOver. While that thread
 * runs, onCreate registers a listener on the shared connection's ChatManager that attaches a
 * logging MessageListener to every new chat. setNotiType turns a message string into a
 * notification that opens ChatActivity, and may save the parsed message to the database. The
 * static chatManager and listener let removeCMListener detach what onCreate registered, so
 * onCreate must run first.
 */
package com.cn7782.safe.android.activity.voice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.voice.ChatActivity;
import com.cn7782.safe.android.activity.voice.db.MyDbHelper;
import com.cn7782.safe.android.activity.voice.entity.Msg;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

public class ReceiveService extends Service {
	private static final String TAG = "receiveservice";
	/**
	 * Static so that removeCMListener, a static method, can detach the same listener that onCreate
	 * registered; both fields are null until onCreate has run.
	 */
	private static ChatManager chatManager;
	private static ChatManagerListener chatManagerListener;
	/**
	 * Built on the first call and then reused, so every caller gets the same Intent instance
	 * carrying the service's action string.
	 */
	private static Intent receiveService;
	private MyDbHelper dbHelper;
	private NotificationManager mNotificationManager;
	Thread t;
	
	/**
	 * Set to 1 by the offline thread only after the fetch, deletion, notice and presence steps
	 * have all completed; it stays 0 if that thread throws first.
	 */
	private int offLineOver = 0;
	/**
	 * Server-reported count of stored messages, read before iteration; any non-zero value triggers
	 * the offline notice.
	 */
	private int offLineCount=0;

	/**
	 * 返回intent
	 * 
	 * @return
	 */
	public static Intent getReceiveService() {
		if (receiveService == null) {
			receiveService = new Intent("com.cn7782.SERVICE_RECEIVE");
		}
		return receiveService;
	}

	/**
	 * remove listener
	 */	
	public static void removeCMListener() {
		chatManager.removeChatListener(chatManagerListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "Service onCreate");
		// Offline retrieval runs on its own thread, so onCreate goes on to register the live chat
		// listener without waiting for the server.
		getOffLineMessage();
		try {
			dbHelper = MyDbHelper.getInstance(this);
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// 此为发来的消息
			chatManager = XmppConnection.getConnection().getChatManager();

			// Each chat the manager reports gets a fresh MessageListener; live messages are only
			// logged here, not saved or notified.
			chatManagerListener = new ChatManagerListener() {

				@Override
				public void chatCreated(Chat chat, boolean arg1) {
					chat.addMessageListener(new MessageListener() {

						@Override
						public void processMessage(Chat chat, Message message) {
							String friend = message.getFrom();
							String body = message.getBody();
							LogUtil.d(TAG,"------服务器发来的消息是 ：" + friend + "  " + body);
						}
					});
				}
			};
			chatManager.addChatListener(chatManagerListener);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG,"----onStartCommand-----");
		super.onStart(intent, startId);
	}

	void getOffLineMessage() {
		t = new Thread() {
			@Override
			public void run() {
				LogUtil.d(TAG,"getOffLineMessage");
				try {
					OfflineMessageManager offlineManager = new OfflineMessageManager(
							XmppConnection.getConnection());
					if (offlineManager != null) {
						Iterator<Message> it = offlineManager.getMessages();

						LogUtil.d(TAG,String.valueOf(offlineManager.supportsFlexibleRetrieval()));
						LogUtil.d(TAG,"离线消息数量: " + offlineManager.getMessageCount());
						offLineCount = offlineManager.getMessageCount();
						
						
						Map<String, ArrayList<Message>> offlineMsgs = new HashMap<String, ArrayList<Message>>();
						while (it.hasNext()) {
							org.jivesoftware.smack.packet.Message message = it
									.next();

							LogUtil.d(
									TAG,
									"收到离线消息, Received from 【"
											+ message.getFrom() + "】 message: "
											+ message.getBody());

							// Messages are grouped by bare address: a sender such as
							// bob@host/phone becomes key bob@host, so messages from every resource
							// of one account share a list.
							String fromUser = message.getFrom().split("/")[0];
							if (offlineMsgs.containsKey(fromUser)) {
								offlineMsgs.get(fromUser).add(message);

							} else {
								ArrayList<Message> temp = new ArrayList<Message>();
								temp.add(message);
								offlineMsgs.put(fromUser, temp);
							}
						}

						Set<String> keys = offlineMsgs.keySet();
						Iterator<String> offIt = keys.iterator();
						while (offIt.hasNext()) {

							String key = offIt.next();
							ArrayList<Message> ms = offlineMsgs.get(key);
							for (int i = 0; i < ms.size(); i++) {
								LogUtil.d(TAG,new StringBuilder( key).append(ms.get(i).getBody()).toString());
							}
						}
						// 设置消息为已读
						offlineManager.deleteMessages();
						
						// With 3 stored messages the text becomes 你有3条离线消息~!; from is empty, so
						// setNotiType adds no sender prefix.
						if(offLineCount!=0)
						{
							setNotiType(R.drawable.ic_launcher, "", "", "你有"+offLineCount+"条离线消息~!");
						}
						
						// 上线
						Presence presence2 = new Presence(Presence.Type.available);
						presence2.setMode(Presence.Mode.available);
						XmppConnection.getConnection().sendPacket(presence2);
						offLineOver = 1;

					}
				} catch (Exception e) {
					LogUtil.d("coder", "receivesercie" + e.getMessage() + e.toString());
				}
			}
		};
		t.start();
	}

	/**
	 * Builds and posts a notification that opens ChatActivity for the sender parsed from s. An
	 * empty from gives no name prefix, a from containing @ uses the parsed username, and any other
	 * from keeps the fixed 服务器: prefix.
	 */
	protected void setNotiType(int iconId, String from, String to, String s) {
		Intent intent = new Intent(ReceiveService.this, ChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 从哪里来
		String name = "服务器:";
		if("".equals(from))
			name = "";
		Msg chatMsg = Msg.analyseMsgBody(s);
		if (chatMsg == null) {
			// 离线通知是一句话，不是消息：只显示它
			chatMsg = new Msg(null, null, null, null, s, null, null, "", null, null, null);
		}
		if (from.contains("@")) {
			name = chatMsg.getUsername() + ":";
		}
		String content = chatMsg.getMsg();
		// Only parsed messages that have a friend id and are not of type TYPE[0] are stored; the
		// friend id is cut at the first @, so alice@host is saved under alice.
		if(chatMsg.getFriendid() != null && !chatMsg.getType().equals(Msg.TYPE[0])){
			dbHelper.saveChatMsg(
					chatMsg,
					chatMsg.getFriendid().substring(0,chatMsg.getFriendid().indexOf("@")),
					chatMsg.getFriendname(),
					chatMsg.getUserid(), chatMsg.getUsername());
		}
		intent.putExtra("FriendID", chatMsg.getUserid());
		intent.putExtra("FriendName", chatMsg.getUsername());
		intent.putExtra("user", chatMsg.getUsername());
		Log.i(TAG, chatMsg.getUserid() + "--------" + chatMsg.getUsername());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so tapping the notification opens the chat of the latest sender.
		PendingIntent appIntent = PendingIntent.getActivity(ReceiveService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();
		myNoti.icon = iconId;
		myNoti.defaults = Notification.DEFAULT_SOUND;
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
		// The TYPE[0] branch (logged as a voice message) replaces the text with a voice notice.
		// The TYPE[2] branch appends name, a colon and the body. Any other type shows name
		// followed by the original content.
		if(chatMsg.getType().equals(Msg.TYPE[0])){
			LogUtil.d(TAG,"语音消息");
			content=name+"给您发了一条语音消息";
			myNoti.setLatestEventInfo(this.getApplicationContext(), getString(R.string.app_name), content,	appIntent);
		}else if(chatMsg.getType().equals(Msg.TYPE[2])){
			LogUtil.d(TAG,"普通消息");
			content=name+":"+chatMsg.getMsg();
			myNoti.setLatestEventInfo(this.getApplicationContext(), getString(R.string.app_name), content,	appIntent);
		}else{
			LogUtil.d(TAG,"其他类型的文本");
			myNoti.setLatestEventInfo(this.getApplicationContext(), getString(R.string.app_name), name+content,	appIntent);
		}			
		myNoti.tickerText = content;			
		
		try{
			Presence presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.available);
			XmppConnection.getConnection().sendPacket(presence);
		}catch(Exception e){
			
		}
		
		LogUtil.d("coder", "------notify-----");
		// The fixed id 0 makes each notification replace the previous one, and none is posted
		// while ChatActivity reports itself in the foreground.
		if (!ChatActivity.isForeground) {
			mNotificationManager.notify(0, myNoti);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG,"----onStartCommand-----");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
