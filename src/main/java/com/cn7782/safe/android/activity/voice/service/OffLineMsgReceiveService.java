/*
 * Runs the chat side of the app in the background: when created, a worker thread pulls the user's
 * stored offline XMPP messages, groups them by sender, raises a notification for each, deletes
 * them on the server and then announces available presence. It also registers a chat listener and
 * a file-transfer listener on the connection returned by XmppConnection.getConnection(); while
 * MyChatActivity.isForeground is false these save incoming messages, fetch missing voice files
 * into RecordFileConfig.RECORD_ROOT_DIR and notify. A single-thread executor, created in onCreate
 * and shut down in onDestroy via stop(), runs start(). The fields offLineCount and offLineOver are
 * written only from the offline-fetch thread.
 */
package com.cn7782.safe.android.activity.voice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.voice.MyChatActivity;
import com.cn7782.safe.android.activity.voice.config.RecordFileConfig;
import com.cn7782.safe.android.activity.voice.db.MyDbHelper;
import com.cn7782.safe.android.activity.voice.entity.ChatMsgEntity;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.config.ActionUrl;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.download.FileDownloadUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/** 接收离线消息的Service */
public class OffLineMsgReceiveService extends Service {

	/**
	 * Action string for the implicit intent built by getIntent(); onCreate does not read it.
	 */
	private static final String ACTION = "com.cn7782.safe.voice.offlinemsgreceiveservice";
	private static final String TAG = "offlinemsgreceiveservice";
	private static final int GET_OFFLINE_MSGWHAT = 1;

	/**
	 * Created in onCreate and shut down in stop(); TaskSubmitter checks its state before each
	 * submit.
	 */
	private ExecutorService executorService;
	private NotificationManager mNotificationManager;
	private MyDbHelper dbHelper;
	// 是否完成获取离线消息
	private int offLineOver = 0;
	// 离线消息总数
	private int offLineCount = 0;

	private TaskSubmitter taskSubmitter;
	private TaskTracker taskTracker;
	// chatmanager是全局的
	private static ChatManager chatManager;
	private static ChatManagerListener chatManagerListener;

	public static Intent getIntent() {
		return new Intent(ACTION);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RecordFileConfig.init();
		LogUtil.d(TAG, "-----OffLineMsgReceiveService---onCreate-----");
		this.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		dbHelper = MyDbHelper.getInstance(this);
		// Returns at once; the fetch runs on its own thread and can overlap the listener
		// registration below.
		getOffLineMessage();
		addCMListener();
		addFileListener();
		BaseApplication.getInstance().isOfflineMsgServicesOn = true;

		this.executorService = Executors.newSingleThreadExecutor();
		this.taskSubmitter = new TaskSubmitter(this);
		this.taskTracker = new TaskTracker(this);
		// 开线程连接服务器
		taskSubmitter.submit(new Runnable() {
			public void run() {
				OffLineMsgReceiveService.this.start();
			}
		});

		// addConnectionListener does its work on a new thread, so this catch only sees failures to
		// start that thread.
		try {
			addConnectionListener(OffLineMsgReceiveService.this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d(TAG, "-----OffLineMsgReceiveService---onStart-----");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is cleared before stop() disconnects the connection and shuts down the
		// executor.
		BaseApplication.getInstance().isOfflineMsgServicesOn = false;
		stop();
	}

	private void getOffLineMessage() {
		new Thread() {
			public void run() {
				try {

					OfflineMessageManager offlineManager = new OfflineMessageManager(
							XmppConnection.getConnection());
					if (offlineManager != null) {
						Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager
								.getMessages();
						LogUtil.d(TAG, offlineManager.supportsFlexibleRetrieval()
								+ "");
						LogUtil.d(TAG, "离线消息数量: "
								+ offlineManager.getMessageCount());
						offLineCount = offlineManager.getMessageCount();
						Map<String, ArrayList<org.jivesoftware.smack.packet.Message>> offlineMsgs = new HashMap<String, ArrayList<org.jivesoftware.smack.packet.Message>>();
						
						while (it.hasNext()) {
							org.jivesoftware.smack.packet.Message message = it
									.next();
							LogUtil.d(TAG, "-getOffLineMessage--收到离线消息, Received from 【"
									+ message.getFrom() + "】 message: "
									+ message.getBody());

							// Strips the resource part, e.g. "alice@host/Android" becomes
							// "alice@host"; a sender with no "/" is kept whole.
							String fromUser = message.getFrom().split("/")[0];
							// Each sender's list keeps arrival order, but the HashMap gives no
							// order between senders.
							if (offlineMsgs.containsKey(fromUser)) {
								offlineMsgs.get(fromUser).add(message);
							} else {
								ArrayList<org.jivesoftware.smack.packet.Message> temp = new ArrayList<org.jivesoftware.smack.packet.Message>();
								temp.add(message);
								offlineMsgs.put(fromUser, temp);
							}
						}
						// 这里对收集到的消息按照发送人来分别处理
						Set<String> keys = offlineMsgs.keySet();
						Iterator<String> offIt = keys.iterator();
						while (offIt.hasNext()) {
							String key = offIt.next();
							ArrayList<org.jivesoftware.smack.packet.Message> ms = offlineMsgs
									.get(key);
							int ms_size = ms.size();
							for (int i = 0; i < ms_size; i++) {
								org.jivesoftware.smack.packet.Message message = ms
										.get(i);
								// A failure on one message is logged and only that message is
								// skipped; the loop carries on with the rest.
								try {
									LogUtil.d(TAG, key + ms.get(i).getBody());
									ChatMsgEntity.analyseMsgBody(ms.get(i).getBody());
									// Every call posts with notification id 0, so each offline
									// message replaces the previous one and only the last stays
									// visible.
									setNotiType(R.drawable.ic_launcher,
											message.getFrom(), message.getTo(),
											message.getBody());
								} catch (Exception e) {
									LogUtil.e(TAG, "offline message: " + e.toString());
								}
							}
						}

						// Runs after the loop, so messages whose notification failed are deleted
						// too.
						offlineManager.deleteMessages();

						// Update my status to available.
						Presence presence = new Presence(Presence.Type.available);
						presence.setMode(Presence.Mode.available);
						XmppConnection.getConnection().sendPacket(presence);

						offLineOver = 1;
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "getOffLineMessage: " + e.toString());
				}
			}
		}.start();
	}

	// 显示消息通知
	private void setNotiType(int iconId, String from, String to,
			String aMessage) {
		// The body is parsed again here because the caller passes only the raw strings.
		ChatMsgEntity msgEntity = ChatMsgEntity.analyseMsgBody(aMessage);
		String title = "服务器:";
		String content = "";
		// Extras carry the sender so MyChatActivity opens that conversation.
		Intent notificationIntent = new Intent(this, MyChatActivity.class);
		PendingIntent contentIntent;
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("FriendID", msgEntity.getUserid());
		notificationIntent.putExtra("FriendName", msgEntity.getUsername());
		notificationIntent.putExtra("user", msgEntity.getUsername());
		LogUtil.d(TAG, "FriendID:" + msgEntity.getUserid() + "FriendName:"
				+ msgEntity.getUsername());
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent whose extras are overwritten by the latest sender.
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();
		myNoti.icon = iconId;
		myNoti.defaults = Notification.DEFAULT_SOUND;
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
		// An empty sender marks a server notice: the raw text becomes the ticker and no event info
		// is set.
		if ("".equals(from)) {
			// 接收的是离线通知
			LogUtil.d(TAG, "-------接收的是离线通知-----");
			content = aMessage;
		} else {
			// The title switches from the server label to the sender's name only when the sender
			// address contains "@".
			if (from.contains("@")) {
				title = msgEntity.getUsername() + ":";
			}
			content = msgEntity.getMsg();

			if (msgEntity.getType().equals(ChatMsgEntity.TYPE[0])) {
				LogUtil.d(TAG,"语音消息");
				content = title + "给您发了一条语音消息";
				myNoti.setLatestEventInfo(getApplicationContext(),
						getString(R.string.app_name), content, contentIntent);
			} else if (msgEntity.getType().equals(ChatMsgEntity.TYPE[2])) {
				LogUtil.d(TAG,"普通消息");
				// For a user named "bob" sending "hi", title is "bob:" and content becomes
				// "bob::hi".
				content = title + ":" + msgEntity.getMsg();
				myNoti.setLatestEventInfo(getApplicationContext(),
						getString(R.string.app_name), content, contentIntent);
			}else{
				LogUtil.d(TAG,"其他类型的文本");
				// The expanded text shows title plus message, but the ticker below gets only the
				// message.
				myNoti.setLatestEventInfo(getApplicationContext(),
						getString(R.string.app_name), title + content, contentIntent);
			}
		}
		myNoti.tickerText = content;
		LogUtil.d(TAG, "======notification======");
		// Fixed id 0, shared with the offline path above.
		this.mNotificationManager.notify(0, myNoti);
	}

	// 添加消息监听
	private void addCMListener() {
		chatManager = XmppConnection.getConnection().getChatManager();
		chatManagerListener = new ChatManagerListener() {

			@Override
			public void chatCreated(Chat chat, boolean arg1) {
				// One message listener is attached to each chat the manager creates, whether it
				// was started locally or remotely.
				chat.addMessageListener(new MessageListener() {
					@Override
					public void processMessage(Chat chat,
							org.jivesoftware.smack.packet.Message message) {
						LogUtil.e(TAG,"----service-ChatManagerListener-服务器发来的消息是------："
								+ message.getFrom() + "  " + message.getBody());
						// Every incoming message re-sends available presence; any failure is
						// ignored.
						try {
							Presence presence = new Presence(
									Presence.Type.available);
							presence.setMode(Presence.Mode.available);
							XmppConnection.getConnection().sendPacket(presence);
						} catch (Exception e) {
						}

						/* MyChatActivity.isForeground 等于true 就是不保存，不提示了 */
						if (!MyChatActivity.isForeground) {
							LogUtil.d(TAG, "---不在当前activity--");
							ChatMsgEntity msgEntity = ChatMsgEntity
									.analyseMsgBody(message.getBody());
							// Friend id is cut before "@", e.g. "alice@host" gives "alice"; an id
							// without "@" makes substring(0, -1) throw, ending processing of that
							// message.
							dbHelper.saveChatMsg2(msgEntity,
									msgEntity.getFriendid().substring(0,
											msgEntity.getFriendid().indexOf("@")),
									msgEntity.getFriendname(),
									msgEntity.getUserid(),
									msgEntity.getUsername());
							
							// endsWith is used, so any type string ending with TYPE[0] is treated
							// as voice.
							if (msgEntity.getType().endsWith(
									ChatMsgEntity.TYPE[0])) {
								// Local copy lives in the record directory under the last path
								// segment of the message's file path.
								File file = new File(RecordFileConfig.RECORD_ROOT_DIR,
										new File(msgEntity.getFilePath()).getName());
								LogUtil.d(TAG, "chatMsg.getFilePath():"
										+ msgEntity.getFilePath());
								if (!file.exists()) {// 该文件不存在，下载之
									LogUtil.d(TAG, "该文件不存在");
									// Same base name as above, e.g. "a/b/c.amr" gives "c.amr"; a
									// path without "/" is used whole.
									String fileName = msgEntity.getFilePath()
											.substring(
													msgEntity.getFilePath()
															.lastIndexOf("/") + 1);
									LogUtil.d(TAG, "fileName:" + fileName);
									// Download address is the configured file path resource
									// followed by "?filename=" and the base name.
									String downloadUrl = new StringBuffer("")
											.append(getString(ActionUrl.OPENFIRE_FILE_UPLOAD_PATH))
											.append("?filename=")
											.append(fileName).toString();
									LogUtil.d(TAG, "downloadUrl:" + downloadUrl);

									// Starts the download; progress comes back through handler,
									// which only logs it.
									FileDownloadUtil.download(downloadUrl, file,
											handler);
								}
								
							}
							 // Runs for every message handled here, after the save and after any
							 // download was started.
							 setNotiType(R.drawable.ic_launcher,message.getFrom(),
							 message.getTo(), message.getBody());
						}
					}
				});
			}
		};
		chatManager.addChatListener(chatManagerListener);
	}

	// 聊天界面不在前台时，在线的好友发来的语音文件由服务收下，放进录音目录（消息里的路径）
	private void addFileListener() {
		new FileTransferManager(XmppConnection.getConnection())
				.addFileTransferListener(new FileTransferListener() {
					public void fileTransferRequest(FileTransferRequest request) {
						if (!MyChatActivity.isForeground) {
							try {
								// Accepts and writes the file under its base name in the record
								// directory, dropping any directories in the sender's file name;
								// when the chat screen is in front this listener leaves the
								// request unanswered.
								request.accept().recieveFile(new File(RecordFileConfig.RECORD_ROOT_DIR,
										new File(request.getFileName()).getName()));
							} catch (XMPPException e) {
								LogUtil.e(TAG, "recieveFile: " + e.toString());
							}
						}
					}
				});
	}

	/**
	 * Depends on the static fields set by addCMListener; calling it first would hit a null
	 * chatManager.
	 */
	private void removeCMListener() {
		chatManager.removeChatListener(chatManagerListener);
	}
	
	
	private void addConnectionListener(final Context context) {
	    new Thread() {
	        @Override
	        public void run() {
	            // Without network at the moment this thread runs, no connection listener is
	            // registered and nothing retries later.
	            if (NetWorkUtil.isNetworkAvailable(context)) {
	                try {
	                    XMPPConnection xmppConnection = XmppConnection
	                            .getConnection();
	                    xmppConnection
	                            .addConnectionListener(new ConnectionListener() {
	                                @Override
	                                public void reconnectionSuccessful() {
	                                    LogUtil.e(TAG,"来自连接监听,conn重连成功");
	                                }

	                                @Override
	                                public void reconnectionFailed(
	                                        Exception arg0) {
	                                    LogUtil.e(TAG,
	                                            "来自连接监听,conn失败："
	                                                    + arg0.getMessage());
	                                }

	                                @Override
	                                public void reconnectingIn(int arg0) {
	                                    LogUtil.e(TAG,"来自连接监听,conn重连中..." + arg0);
	                                }

	                                @Override
	                                public void connectionClosedOnError(
	                                        Exception arg0) {
	                                    // The branches separate null, "conflict" and timeout
	                                    // messages but take no action in any case.
	                                    if (arg0.getMessage() == null) {
	                                    } else if (arg0.getMessage().contains("conflict")) {
	                                    } else if (arg0.getMessage().contains(
	                                            "Connection timed out")) {
	                                    }
	                                }

	                                @Override
	                                public void connectionClosed() {
	                                    LogUtil.e(TAG,
	                                            "=====来自连接监听,conn正常关闭=====");
	                                }
	                            });
	                } catch (Exception e) {
	                    LogUtil.e(TAG,
	                            "===addConnectionListener==e====="
	                                    + e.getMessage() + e.toString());
	                }
	            }
	        }
	    }.start();
	}
	
	public ExecutorService getExecutorService() {
		return executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	/**
	 * Only calls XmppConnection.getConnection() on the executor thread; its result and any
	 * exception are dropped.
	 */
	private void start() {
		Log.d(TAG, "----start()...");
		try {
			XmppConnection.getConnection();
		} catch (Exception e) {
		}
	}

	private void stop() {
		Log.d(TAG, "stop()...");
		try {
			XmppConnection.getConnection().disconnect();
		} catch (Exception e) {
		}
		// shutdown lets already queued tasks finish; afterwards TaskSubmitter refuses new tasks.
		executorService.shutdown();
	}

	/**
	 * Wraps the service's executor so that tasks are submitted only while it is still accepting
	 * work.
	 */
	public class TaskSubmitter {

		final OffLineMsgReceiveService notificationService;

		public TaskSubmitter(OffLineMsgReceiveService notificationService) {
			this.notificationService = notificationService;
		}

		/**
		 * Returns null instead of throwing when the task is null or the executor is shut down or
		 * terminated.
		 */
		public Future submit(Runnable task) {
			Future result = null;
			if (!notificationService.getExecutorService().isTerminated()
					&& !notificationService.getExecutorService().isShutdown()
					&& task != null) {
				result = notificationService.getExecutorService().submit(task);
			}
			return result;
		}

	}

	/**
	 * Counter of tasks; increments and decrements lock on the service's own tracker instance, so
	 * all callers share one lock.
	 */
	public class TaskTracker {
		final OffLineMsgReceiveService notificationService;
		public int count;

		public TaskTracker(OffLineMsgReceiveService notificationService) {
			this.notificationService = notificationService;
			this.count = 0;
		}

		public void increase() {
			synchronized (notificationService.getTaskTracker()) {
				notificationService.getTaskTracker().count++;
				// Logs this.count, which equals the updated value when this object is the
				// service's tracker.
				Log.d(TAG, "Incremented task count to " + count);
			}
		}

		public void decrease() {
			synchronized (notificationService.getTaskTracker()) {
				notificationService.getTaskTracker().count--;
				Log.d(TAG, "Decremented task count to " + count);
			}
		}

	}
	
	/**
	 * Created when the service is constructed, so messages are handled on the thread that built
	 * it; it only logs msg.obj as the downloaded size.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				String downloadedSize = msg.obj.toString();
				LogUtil.d(TAG, "-=====handler==downloadedSize====:"
						+ downloadedSize);
			}
		}
	};
}
