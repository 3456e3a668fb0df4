/*
 * Stores chat messages in a single SQLite table and reads them back for one user and friend, eight
 * rows at a time. getInstance hands out one shared instance that keeps a writable database open
 * until closeDb. closeDb also clears the instance, so the next getInstance opens a new one. The
 * Msg and ChatMsgEntity method pairs write and read the same columns, so rows saved through either
 * are seen by both readers.
 */
package com.cn7782.safe.android.activity.voice.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cn7782.safe.android.activity.voice.entity.ChatMsgEntity;
import com.cn7782.safe.android.activity.voice.entity.Msg;

import java.util.LinkedList;
import java.util.List;

public class MyDbHelper {
	
	/**
	 * Opened in the constructor and used by every query; closed only by closeDb.
	 */
	private SQLiteDatabase db;  
    private SqlLiteHelper helper;
    private static MyDbHelper instance = null;
    
    /**
     * Public, so callers can also create instances outside getInstance; getWritableDatabase
     * creates or upgrades the database file on first open.
     */
    public MyDbHelper(Context context) {
    	helper = new SqlLiteHelper(context);
    	db = helper.getWritableDatabase();
    	Log.d("MyDbHelper", "getWritableDatabase");
    }
    
    public void closeDb() {
    	// After this the object must not be used again; getInstance builds a new one.
    	db.close();
    	helper.close();
    	instance = null;
    	Log.d("MyDbHelper", "closeDb");
    }
    
    /**
     * The context given on the call that creates the instance is the one used to open the
     * database; later contexts are ignored.
     */
    public static MyDbHelper getInstance(Context context) {
    	if (instance == null) {
    		instance = new MyDbHelper(context);
    	}
    	return instance;
    }
    
    private class SqlLiteHelper extends SQLiteOpenHelper {
    	private static final String CHAT_USERID = "userid";
    	private static final String CHAT_USERNAME = "username";
    	private static final String CHAT_FRIENDID = "friendid";
    	private static final String CHAT_FRIENDNAME = "friendname";
    	private static final String CHAT_MSG = "msg";
    	private static final String CHAT_DATE = "date";
    	/**
    	 * The message direction is stored in the column named fm, filled from getFrom and read
    	 * back into setFrom.
    	 */
    	private static final String CHAT_FROM = "fm";
    	private static final String CHAT_TYPE = "type";
    	private static final String CHAT_RECEIVE = "receive";
    	private static final String CHAT_TIME = "time";
    	private static final String CHAT_FILEPATH = "filePath";
    	
    	private static final String DB_NAME = "xmppdb";
    	/**
    	 * Raising this number makes the next open run onUpgrade.
    	 */
    	private static final int DB_VERSION = 4;
    	
    	private static final String CREATE_TABLE_CHAT = "CREATE TABLE  IF NOT EXISTS chat( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
    				+ CHAT_USERID +" TEXT, "+ CHAT_USERNAME +" TEXT, " + CHAT_FRIENDID +" TEXT, " + CHAT_FRIENDNAME +" TEXT, "
    				+ CHAT_MSG +" TEXT, "+ CHAT_DATE +" TEXT, " + CHAT_FROM +" TEXT, " + CHAT_TYPE +" TEXT,"
    				+ " "+ CHAT_RECEIVE +" TEXT, "+ CHAT_TIME +" TEXT, " + CHAT_FILEPATH +" TEXT)";
    	
    	public SqlLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
    	
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_CHAT);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the chat table and recreates it empty, so all stored messages are
			// lost on any version change.
			dropTable(db);
			onCreate(db);
		}
		
		private void dropTable(SQLiteDatabase db) {
			String sql = "DROP TABLE IF EXISTS chat";
			db.execSQL(sql);
		}
    }
    

	public void saveChatMsg(Msg msg, String userid, String username, String friendid, String friendname) {
		// The values bind in the listed column order; _id is assigned by AUTOINCREMENT.
		db.execSQL("Insert into chat(userid,username,friendid,friendname,msg,date,fm,type,receive,time,filePath)"
                + " values (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{userid, username, friendid, friendname, msg.getMsg(), msg.getDate(), msg.getFrom(),
                        msg.getType(), msg.getReceive(), msg.getTime(), msg.getFilePath()});
	}
	
	public List<Msg> getChatMsgByUserName(String userid, String friendid, int page) {
		List<Msg> list = new LinkedList<Msg>();
		String sql = " select * from chat "
				    + " where userid = ? "
				    + " and friendid = ? "
				    + " order by _id desc "
				    + " limit "+8+" offset " + page;
		// Results come newest first and include only rows stored for this user id and friend id.
		Cursor cursor = db.rawQuery(sql, new String[]{userid, friendid});
		while (cursor.moveToNext()) {
			Msg msg = new Msg();
			// userid and friendid are taken from the arguments rather than the cursor; the WHERE
			// clause makes them equal to the stored values.
			msg.setUserid(userid);
			msg.setUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			msg.setFriendid(friendid);
			msg.setFriendname(cursor.getString(cursor
					.getColumnIndex("friendname")));
			msg.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
			msg.setFrom(cursor.getString(cursor.getColumnIndex("fm")));
			msg.setType(cursor.getString(cursor.getColumnIndex("type")));
			msg.setReceive(cursor.getString(cursor.getColumnIndex("receive")));
			msg.setTime(cursor.getString(cursor.getColumnIndex("time")));
			msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/**
	 * Same insert as saveChatMsg, reading the fields from a ChatMsgEntity.
	 */
	public void saveChatMsg2(ChatMsgEntity msg, String userid, String username, String friendid, String friendname) {
		db.execSQL("Insert into chat(userid,username,friendid,friendname,msg,date,fm,type,receive,time,filePath)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{userid, username, friendid, friendname, msg.getMsg(), msg.getDate(), msg.getFrom(),
						msg.getType(), msg.getReceive(), msg.getTime(), msg.getFilePath()});
	}
	/**
	 * Same query and offset rule as getChatMsgByUserName, building ChatMsgEntity objects instead.
	 */
	public List<ChatMsgEntity> getChatMsgByUserName2(String userid, String friendid, int page) {
		List<ChatMsgEntity> list = new LinkedList<ChatMsgEntity>();
		String sql = " select * from chat "
				+ " where userid = ? "
				+ " and friendid = ? "
				+ " order by _id desc "
				+ " limit "+8+" offset " + page;
		Cursor cursor = db.rawQuery(sql, new String[]{userid, friendid});
		while (cursor.moveToNext()) {
			ChatMsgEntity msg = new ChatMsgEntity();
			msg.setUserid(userid);
			msg.setUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			msg.setFriendid(friendid);
			msg.setFriendname(cursor.getString(cursor
					.getColumnIndex("friendname")));
			msg.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			msg.setDate(cursor.getString(cursor.getColumnIndex("date")));
			msg.setFrom(cursor.getString(cursor.getColumnIndex("fm")));
			msg.setType(cursor.getString(cursor.getColumnIndex("type")));
			msg.setReceive(cursor.getString(cursor.getColumnIndex("receive")));
			msg.setTime(cursor.getString(cursor.getColumnIndex("time")));
			msg.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
			list.add(msg);
		}
		cursor.close();
		return list;
	}
}
