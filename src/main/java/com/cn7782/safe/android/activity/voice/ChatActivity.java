/*
 * A one-to-one chat screen over a Smack XMPP connection. It loads stored history from MyDbHelper
 * into listMsg, where pull-to-refresh prepends older rows. Outgoing text and voice go to the
 * friend as JSON through one Chat. A packet listener hands incoming chat bodies from that friend
 * to the main-thread handler. Voice files travel by XMPP file transfer while the friend is marked
 * online, and by HTTP upload otherwise. The roster listener, packet listener and file listener
 * added during onCreate are removed in onDestroy.
 */
package com.cn7782.safe.android.activity.voice;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.voice.adapter.ChatGridViewAdapter;
import com.cn7782.safe.android.activity.voice.adapter.ChatListAdapter;
import com.cn7782.safe.android.activity.voice.db.MyDbHelper;
import com.cn7782.safe.android.activity.voice.entity.Msg;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.activity.voice.util.TimeRender;
import com.cn7782.safe.android.activity.voice.util.Utils;
import com.cn7782.safe.android.activity.voice.view.MyListView;
import com.cn7782.safe.android.activity.voice.view.RecordButton;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.config.ActionUrl;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatActivity extends CoderActivity {
	private final static String TAG = "chatactivity";
	/**
	 * Computed once at class load from external storage; the static block below creates this
	 * directory.
	 */
	public static String FILE_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/achat/file";
	/**
	 * Holds both local recordings and received files, so received file names can be matched
	 * against the names carried in incoming messages.
	 */
	public static String RECORD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/achat/record";
	public static String MY_RESOUCE_NAME = "Smack";
	/**
	 * True only between onResume and onPause; static, so it reflects whichever instance was
	 * resumed last.
	 */
	public static boolean isForeground = false;
	private MyListView listview;
	private ChatListAdapter adapter;
	private TextView chat_name;
	private AudioManager audio;
	private RecordButton mRecordButton;

	private EditText msgText;
	private GridView gv_emotion;
	private Button bt_emotion;
	/** 好友id****/
	private String friendID;

	/***好友name***/
	private String friendName;
	
	/***自己id****/
	private String userID;
	
	/***自己名字*****/
	private String userName;
	/**
	 * Bare JID of the friend; used to create the Chat and to filter incoming packets by bare
	 * sender address.
	 */
	private String userChat = "";
	/**
	 * Full JID for outgoing file transfers, e.g. "bob@host" becomes "bob@host/Smack".
	 */
	private String userChatSendFile = "";
	/**
	 * Ordered as displayed: history rows are prepended and new messages appended; the adapter
	 * reads this list, so it is changed only on the main thread.
	 */
	private LinkedList<Msg> listMsg = new LinkedList<Msg>();// 消息记录
	private MyDbHelper dbHelper; // 数据库操作类
	/**
	 * Value passed to getChatMsgByUserName; each pull-to-refresh adds 8 before querying, giving 0,
	 * 8, 16 and so on.
	 */
	private int page = 0;// 第几页
	/**
	 * Replaced on every sendFile call, so it refers only to the latest outgoing transfer.
	 */
	private OutgoingFileTransfer sendTransfer;
	/** 收文件的监听，界面关闭时移除 */
	private FileTransferManager fileTransferManager;
	/**
	 * Kept so onDestroy can remove the exact listener registered in receivedFile.
	 */
	private FileTransferListener fileTransferListener;
	private ChatManager cm;
	/**
	 * Created in init and set to null in onDestroy.
	 */
	Chat newchat;
	private NotificationManager mNotificationManager;

	// 按资源id加载表情图片
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source string must be a numeric resource id, otherwise parseInt throws; bounds
			// use the intrinsic size so the image is drawn at its natural size.
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	static {
		// mkdirs returns false when the directory already exists; the result is ignored.
		File root = new File(FILE_ROOT_PATH);
		root.mkdirs();
		File root1 = new File(RECORD_ROOT_PATH);
		root1.mkdirs();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dbHelper must be set before init, because init reads the first page of history;
		// getLineStatus gives taIsOnline its first value before the roster listener starts
		// updating it.
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "----------onCreate------------");
		setContentLayout(R.layout.chat_client);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		dbHelper = MyDbHelper.getInstance(this);
		LogUtil.d(TAG, dbHelper == null ? "yes" : "no");
		init();

		mRecordButton = (RecordButton) findViewById(R.id.record_button);
		String path = RECORD_ROOT_PATH;
		// Creates the recording directory again before the button uses it; this does nothing if it
		// exists.
		File file = new File(path);
		file.mkdirs();
		mRecordButton.setBasePath(path);
		mRecordButton.setSavePath(path);
		mRecordButton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					@Override
					public void onFinishedRecord(String audioPath, int time) {
						// A null path means recording produced no file, so only a toast is shown.
						if (audioPath != null) {
							try {
								// Local copy: the friend is stored by user name, and the full
								// audio path is kept so the row can play the file.
								Msg myChatMsg = new Msg(userID,
										userName,
										Utils.getJidToUsername(friendID),
										friendName, time + "”语音消息",
										TimeRender.getDate(), Msg.FROM_TYPE[1],
										Msg.TYPE[0], Msg.STATUS[3], time + "",
										audioPath);
								listMsg.addLast(myChatMsg);
								LogUtil.d("自己语音", myChatMsg.toString());
								dbHelper.saveChatMsg(myChatMsg, userID,
										userName, Utils
												.getJidToUsername(friendID),
										friendName);
								LogUtil.d("自己语音记录信息",userID+"-"+userName+"-"+friendID+"-"+friendName);
								// The peer receives only the last path segment, e.g.
								// "/sdcard/achat/record/a.amr" gives "a.amr", because the file
								// will land in the peer's own directory.
								String [] pathStrings = audioPath.split("/");
								String fileName = null ;
								if (pathStrings!=null&&pathStrings.length>0) {
									fileName = pathStrings[pathStrings.length-1];
								}
								Msg sendChatMsg = new Msg(userID,
										userName,
										friendID,
										friendName, time + "-语音消息",
										TimeRender.getDate(), Msg.FROM_TYPE[0],
										Msg.TYPE[0], Msg.STATUS[3], time + "",
										fileName);
								LogUtil.d("发送对方的语音消息", sendChatMsg.toString());
								adapter.notifyDataSetChanged();
								// The JSON announcing the file goes out before the file itself, so
								// the peer can add the row before its transfer callback looks it
								// up by name.
								newchat.sendMessage(Msg.toJson(sendChatMsg));
								
								//发送线上文件或则统一上传到服务器
								if (taIsOnline) {
									sendFile(audioPath, myChatMsg);
								} else {
									sendOffLineFileToServer(new File(audioPath),
											Utils.getUserNameToJid(SharePreferenceUtil
													.getMyUser_Id(ChatActivity.this)),
											friendID,
											String.valueOf(time));
								}
							} catch (Exception e) {
								// Any failure after addLast is only printed; the row stays in the
								// list and, if saved, in the database.
								e.printStackTrace();
							}
							listview.setSelection(listview.getAdapter()
									.getCount() - 1);
						} else {
							Toast.makeText(ChatActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		getLineStatus();
		addRosterListener();
	}

	private void init() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		userID = SharePreferenceUtil.getMyUser_Id(this);
		userName = SharePreferenceUtil.getMy_User_NAME(this);
		// The intent carries a user name; it is turned into a JID here, and Utils.getJidToUsername
		// reverses this wherever the database needs the name.
		friendID = Utils.getUserNameToJid(getIntent().getStringExtra("FriendID"));
		friendName = getIntent().getStringExtra("FriendName");
		userChat = friendID;
		userChatSendFile = userChat + "/" + MY_RESOUCE_NAME;

		LogUtil.d(TAG, "friendID:" + friendID + "friendName:" + friendName);
		setTitle(friendName);
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getBtnRight().setVisibility(View.INVISIBLE);
		gv_emotion = (GridView) findViewById(R.id.gv_emotion);
		gv_emotion.setVisibility(View.GONE);
		gv_emotion.setAdapter(new ChatGridViewAdapter(this));
		gv_emotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String pos = null;

				// Zero-pads the grid position to three digits: 7 gives "007", 42 gives "042", 123
				// stays "123"; the result is appended as a "/f" token.
				if (position < 10) {
					pos = "00" + position;
				} else if (position < 100) {
					pos = "0" + position;
				} else {
					pos = position + "";
				}

				// The token is appended to the end of the text rather than at the cursor, so the
				// cursor is moved to the end afterwards.
				msgText.setText(msgText.getText().toString() + "/f" + pos);
				moveCursorToFinal();
				gv_emotion.setVisibility(View.GONE);

			}
		});
		bt_emotion = (Button) findViewById(R.id.bt_emotion);
		bt_emotion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gv_emotion.getVisibility() == View.GONE) {
					gv_emotion.setVisibility(View.VISIBLE);
				} else {
					gv_emotion.setVisibility(View.GONE);
				}
			}
		});
		listview = (MyListView) findViewById(R.id.formclient_listview);
		// Always-scroll mode keeps the list at its bottom when rows are appended.
		listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		LogUtil.d("数据库查询的userID和friendID", userID + "---" + friendID);
		List<Msg> l = dbHelper.getChatMsgByUserName(userID,
				Utils.getJidToUsername(friendID), page);
		LogUtil.d(TAG, "数据库中读出的记录数(最多8条)" + l.size());
		// Each row is prepended in turn, which reverses the returned order: rows [a, b, c] end up
		// as c, b, a ahead of any later items.
		for (int i = 0; i < l.size(); i++) {
			listMsg.addFirst(l.get(i));
		}
		adapter = new ChatListAdapter(ChatActivity.this, listMsg);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, List<Msg>>() {
					protected List<Msg> doInBackground(Void... params) {
						try {
							// The one-second pause runs off the main thread before page grows and
							// the next batch is queried.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						page += 8;
						return dbHelper.getChatMsgByUserName(
								userID, Utils.getJidToUsername(friendID), page);
					};

					@Override
					protected void onPostExecute(List<Msg> array) {
						// 列表只在主线程改：适配器和收到的消息也在这里读写它
						for (int i = 0; i < array.size(); i++) {
							listMsg.addFirst(array.get(i));
						}
						adapter.notifyDataSetChanged();
						listview.onRefreshComplete();
						// Scrolls to the top, where the older rows were just inserted.
						listview.scrollTo(0, 0);
					}
				}.execute(null, null, null);
			}
		});
		msgText = (EditText) findViewById(R.id.formclient_text);
		cm = XmppConnection.getConnection().getChatManager();
		// The Chat is created with no listener; incoming messages are handled by cMListener
		// instead.
		newchat = cm.createChat(userChat, null);
		// Registers the packet listener, the send button and the file listener; all three rely on
		// the connection and on newchat set just above.
		receivedMsg();
		sendMsg();
		receivedFile();
	}

	/***
	 * 将光标移动到最后位置
	 */
	private void moveCursorToFinal() {
		CharSequence text = msgText.getText();
		// Only a Spannable text can carry a selection, so other text types are left unchanged.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	public void receivedMsg() {
		// 听连接上所有的聊天消息：好友的消息 Smack 会交给它已有的 Chat（收到第一条时建的，
		// 或本界面的 newchat），聊天监听器只在新建 Chat 时才被告知
		XmppConnection.getConnection().addPacketListener(cMListener,
				new MessageTypeFilter(Message.Type.chat));
	}

	public void sendMsg() {
		Button btsend = (Button) findViewById(R.id.formclient_btsend);
		btsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String msg = msgText.getText().toString();
				// 使用editText.getText().toString()
				LogUtil.d(TAG, msg);
				// Empty input only shows a toast; the field is cleared in both cases.
				if (msg.length() > 0) {
					LogUtil.d(TAG, "发送消息");
					// The local copy and the copy sent to the friend differ in the FROM_TYPE index
					// and in the timestamp each takes.
					Msg chatMsg = new Msg(userID, userName,
							friendID, friendName, msg, TimeRender.getDate(),Msg.FROM_TYPE[1]);
					LogUtil.d(TAG, "发送文本消息:" + chatMsg.toString());
					listMsg.addLast(chatMsg);

					// friendID must contain "@", otherwise substring throws; the part before it is
					// the database key, e.g. "bob@host" gives "bob".
					dbHelper.saveChatMsg(chatMsg, userID, userName,
							friendID.substring(0, friendID.indexOf("@")),
							friendName);
					Msg sendChatMsg = new Msg(userID, userName,
							friendID, friendName, msg, TimeRender.getDate(), Msg.FROM_TYPE[0]);
					LogUtil.d(TAG, "发送对方文本消息:" + sendChatMsg.toString());
					adapter.notifyDataSetChanged();
					try {
						// A send failure is only printed; the message remains shown and saved.
						newchat.sendMessage(Msg.toJson(sendChatMsg));
					} catch (Exception e) {
						e.printStackTrace();
					}
					listview.setSelection(listview.getAdapter().getCount() - 1);
				} else {
					Toast.makeText(ChatActivity.this, "发送信息不能为空",
							Toast.LENGTH_SHORT).show();
				}
				msgText.setText("");
			}
		});
	}

	public static void setServiceFromMsg() {
	}

	private PacketListener cMListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			// Runs on Smack's thread; it only forwards the body to the handler, so listMsg is
			// never touched here.
			Message message = (Message) packet;
			LogUtil.d(TAG, "--聊天中的消息----接收消息");
			LogUtil.d(
					"message",
					"form:" + message.getFrom() + "to:"
							+ message.getTo() + "body:"
							+ message.getBody() + "language:"
							+ message.getLanguage() + "subject:"
							+ message.getSubject() + "packetid:"
							+ message.getPacketID());
			// Compares bare addresses, so "bob@host/Smack" matches "bob@host"; messages from
			// anyone else are ignored by this screen.
			if (StringUtils.parseBareAddress(message.getFrom()).equals(userChat)) {
				android.os.Message msg = handler.obtainMessage();
				LogUtil.d(TAG, "------接收消息2：" + message.getBody());
				msg.what = 1;
				msg.obj = message.getBody();
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so every case here runs there. Case 1 is an
	 * incoming body, case 3 a finished transfer status, case 5 a prebuilt message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Bodies that Msg.analyseMsgBody cannot parse come back null and are dropped.
				Msg chatMsg = Msg.analyseMsgBody(msg.obj.toString());
				if (chatMsg != null) {
					LogUtil.d(TAG, "handler接收消息:" + chatMsg.toString());
					// The sender's own friend name is replaced with the name this screen was
					// opened with.
					chatMsg.setFriendname(friendName);
					listMsg.addLast(chatMsg);
					// Only messages without a file path are saved here.
					if (TextUtils.isEmpty(chatMsg.getFilePath())) {
						dbHelper.saveChatMsg(chatMsg, userID, userName,
								Utils.getJidToUsername(friendID), friendName);
					} else {
						// 对方只给文件名：带目录的路径只取文件名，收到文件前不按它播放别处的文件
						chatMsg.setFilePath(new File(chatMsg.getFilePath()).getName());
					}
					adapter.notifyDataSetChanged();
					listview.smoothScrollToPosition(adapter.getCount());
				}
				break;

			case 3:
				// Only the status at Msg.STATUS[0] triggers a redraw; other final statuses are
				// written to the Msg, but the list is not refreshed here.
				if (msg.obj != null && msg.obj.equals(Msg.STATUS[0])) {
					adapter.notifyDataSetChanged();
					LogUtil.d(TAG, msg.obj.toString());
				}
				break;

			case 5:
				Msg ms = (Msg) msg.obj;
				// Appends a message built on the transfer thread and passed through msg.obj.
				listMsg.addLast(ms);
				LogUtil.d(TAG, "-----接收文----件:" + ms.toString());
				adapter.notifyDataSetChanged();
				break;

			}
		}
	};

	public void receivedFile() {
		// The manager is kept so its listener can be removed when the screen closes.
		Connection connection = XmppConnection.getConnection();
		if (connection != null) {
			FileTransferManager manager = new FileTransferManager(connection);
			fileTransferManager = manager;
			if (manager == null) {
				LogUtil.e(TAG, "-----manager  is null--");
			} else {
				LogUtil.e(TAG, "-----manager  is  not null--");
				// 添加文件传输监听
				manager.addFileTransferListener(fileTransferListener = new FileTransferListener() {
					public void fileTransferRequest(FileTransferRequest request) {
						LogUtil.e("coder ", "----------- receive file----------");
						if (shouldAccept(request)) {
							final IncomingFileTransfer transfer = request.accept();
							try {
								// Only the last segment of the sender-supplied name is used, so
								// the file always lands directly in RECORD_ROOT_PATH, e.g.
								// "x/y/a.amr" gives "a.amr".
								String receivedName = new File(
										request.getFileName()).getName();
								final File file = new File(RECORD_ROOT_PATH + "/"
										+ receivedName);
								// Starts receiving into the file; completion is tracked by
								// MyFileStatusThread started on the main thread.
								transfer.recieveFile(file);
								LogUtil.e("coder ", " request.getFileName()"
										+ request.getFileName());
								// 在主线程找这个文件的那一行：宣布它的消息已先排进主线程
								handler.post(new Runnable() {
									public void run() {
										Msg msgInfo = queryMsgForListMsg(file.getName());
										// 列表里可能没有这个文件的消息
										if (msgInfo != null) {
											// Replaces the bare name with the full local path so
											// the row can play the received file.
											msgInfo.setFilePath(file.getPath());
											new MyFileStatusThread(transfer, msgInfo)
													.start();
										}
									}
								});
							} catch (XMPPException e) {
								LogUtil.e(TAG, "--receivedFile---e-"
										+ e.toString() + e.getMessage());
							}
						} else {
							request.reject();
							String[] args = {
									userChat, request.getFileName(),
									TimeRender.getDate(), "IN",
									Msg.TYPE[0], Msg.STATUS[1] };
							Msg msgInfo = new Msg(userID, userName,
									Utils.getJidToUsername(args[0]), friendName,
									"redio", args[2], args[3], args[4],
									args[5], "", args[1]);
							android.os.Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.obj = msgInfo;
							handler.sendMessage(msg);
						}
					}
				});
			}
		}
	}

	// 发送文件
	public void sendFile(String path, Msg msg) {
		// A new manager is created per call; the transfer targets the full JID with the fixed
		// resource.
		FileTransferManager sendFilemanager = new FileTransferManager(
				XmppConnection.getConnection());
		sendTransfer = sendFilemanager.createOutgoingFileTransfer(userChatSendFile);
		try {
			sendTransfer.sendFile(new File(path), "send file");
			// If sendFile throws, no status thread starts and the Msg status stays as it was when
			// created.
			new MyFileStatusThread(sendTransfer, msg).start();
		} catch (XMPPException e) {
		}
	}

	/**
	 * Polls the transfer once a second until isDone, maps its final status onto Msg.STATUS, and
	 * posts what 3 with that status. error gives STATUS[2], refused gives STATUS[1], and any other
	 * final status gives STATUS[0].
	 */
	class MyFileStatusThread extends Thread {
		private FileTransfer transfer = null;
		private Msg msg;

		public MyFileStatusThread(FileTransfer tf, Msg msg) {
			this.transfer = tf;
			this.msg = msg;
		}

		public void run() {
			LogUtil.d(TAG, transfer.getStatus() + "");
			LogUtil.d(TAG, transfer.getProgress() + "");
			// Created once before the loop and sent only after the final status is known.
			android.os.Message message = new android.os.Message();
			message.what = 3;
			while (!transfer.isDone()) {
				LogUtil.d(TAG, transfer.getStatus() + "");
				LogUtil.d(TAG, transfer.getProgress() + "");
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (transfer.getStatus().equals(FileTransfer.Status.error)) {
				msg.setReceive(Msg.STATUS[2]);
			} else if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
				msg.setReceive(Msg.STATUS[1]);
			} else {
				msg.setReceive(Msg.STATUS[0]);
			}
			message.obj = msg.getReceive();
			handler.sendMessage(message);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys adjust the music stream with on-screen UI and a sound, and are consumed;
		// other keys go to the superclass.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, "----------onResume------------");
		isForeground = true;
		super.onResume();
		// Fetches the helper again if it is missing when the screen returns.
		if (dbHelper == null) {
			dbHelper = MyDbHelper.getInstance(this);
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "onDestroy");
		super.onDestroy();
		// Removing all three listeners stops Smack threads from calling into a finished screen;
		// they must be the same instances that were added.
		XmppConnection.getConnection().removePacketListener(cMListener);
		if (fileTransferManager != null) {
			fileTransferManager.removeFileTransferListener(fileTransferListener);
		}
		roster.removeRosterListener(rosterListener);
		newchat = null;
	}

	@Override
	public void onBackPressed() {
		LogUtil.d(TAG, "onBackPressed");
		// Back first closes the emoticon grid and leaves the screen only when the grid is already
		// hidden.
		if (gv_emotion.getVisibility() == View.VISIBLE) {
			gv_emotion.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/***
	 * 接收文件判断
	 * 
	 * @param request
	 * @return
	 */
	private boolean shouldAccept(FileTransferRequest request) {
		return true;
	}

	private Msg queryMsgForListMsg(String filePath) {
		// Scans from the newest row backwards and returns the first whose file path is contained
		// in the given name; a null name or no match returns null.
		for (int i = listMsg.size() - 1; i >= 0; i--) {
			Msg msg = listMsg.get(i);
			if (filePath != null && !TextUtils.isEmpty(msg.getFilePath())
					&& filePath.contains(msg.getFilePath())) {
				return msg;
			}
		}
		return null;
	}

	/**
	 * 是否在线
	 */
	boolean taIsOnline;

	/**
	 * 好友实体
	 */
	RosterEntry taRosterEntry;

	/**
	 * 自身登陆状态
	 */
	RosterEntry mySelfRosterEntry;

	/**
	 * Initialized when the instance is constructed, so the XMPP connection must already exist at
	 * that point; getLineStatus uses its own local roster.
	 */
	Roster roster = XmppConnection.getConnection().getRoster();

	/** 好友在线状态的监听，界面关闭时移除 */
	private RosterListener rosterListener;

	private void addRosterListener() {
		roster.addRosterListener(rosterListener = new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> arg0) {
			}

			@Override
			public void entriesDeleted(Collection<String> arg0) {
			}

			@Override
			public void entriesUpdated(Collection<String> arg0) {
			}

			@Override
			public void presenceChanged(Presence presence) {
				LogUtil.d(TAG, "--addRosterListener----presence.getStatus()是："
						+ presence.getStatus());
				LogUtil.d(TAG, "---addRosterListener---presence.toString："
						+ presence.toString());

				Presence tapresence = roster.getPresence(friendID);
				if (tapresence != null) {
					int userSate = retrieveState_mode(tapresence.getMode(),
							tapresence.isAvailable());
					if (userSate == 1) {
						taIsOnline = true;
					} else {
						taIsOnline = false;
					}
				}
			}
		});
	}

	/**
	 * dnd gives 3, away or xa gives 2, any other mode gives 1 when available and 0 otherwise; only
	 * 1 counts as online, so a friend who is available but in dnd is treated as offline.
	 */
	private int retrieveState_mode(Presence.Mode userMode, boolean isOnline) {
		int userState = 0;
		if (userMode == Presence.Mode.dnd) {
			userState = 3;
		} else if (userMode == Presence.Mode.away
				|| userMode == Presence.Mode.xa) {
			userState = 2;
		} else if (isOnline) {
			userState = 1;
		}
		LogUtil.d(TAG, "---userState：" + userState);
		return userState;
	}

	/**
	 * 好友是否在线
	 */
	private void getLineStatus() {
		// Scans every roster group for an entry equal to friendID; the break leaves only the inner
		// loop, so presence is re-checked for each group that follows. A friend listed in no group
		// is never found, and taIsOnline keeps its default false.
		LogUtil.e(TAG, "----getLineStatus----");
		XMPPConnection conn = XmppConnection.getConnection();
		Roster roster = conn.getRoster();
		Collection<RosterGroup> groups = roster.getGroups();
		LogUtil.d(TAG, "groups.size:" + groups.size());
		for (RosterGroup group : groups) {
			Collection<RosterEntry> entries = group.getEntries();
			for (RosterEntry entry : entries) {
				if (entry.getUser().equals(friendID)) {
					LogUtil.e(TAG, "------找到了对方的--------");
					taRosterEntry = entry;
					break;
				}
			}
			if (taRosterEntry != null) {
				Presence tapresence = roster.getPresence(taRosterEntry
						.getUser());
				if (tapresence != null) {
					int userSate = retrieveState_mode(tapresence.getMode(),
							tapresence.isAvailable());
					if (userSate == 1) {
						taIsOnline = true;
						LogUtil.d(TAG, "在线");
					} else {
						taIsOnline = false;
						LogUtil.d(TAG, "不在线");
					}
				}
			}
		}
	}

	/**
	 * 发送离线文件到服务器
	 * @param file
	 * @param from
	 * @param to
	 * @param time
	 */
	private void sendOffLineFileToServer(File file, String from, String to,
			String time) {
		// The upload URL comes from a string resource; the JSON carries from, to, time and key
		// fields, and the server response is only logged.
		final String URL = getString(ActionUrl.OPENFIRE_FILE_UPLOAD_PATH);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("from", from);
			jsonObject.put("to", to);
			jsonObject.put("time", time);
			jsonObject.put("key", "");
		} catch (Exception e) {
		}

		AsyncHttpClientUtil.postFile(URL, jsonObject, new ApiCallBack() {

			@Override
			public void onGetResult(JSONObject response, String apiName,
					int errorCode) {
				LogUtil.d(TAG, "response:" + response.toString());
			}
		}, file);
	}
}
