/*
 * A chat message made of eleven string fields that travel as one flat JSON object. toJson writes
 * every field under its own key, and readJson reads the same keys back. Both analyseMsgBody here
 * and the subclass's version go through readJson, so the field list in toJson, readJson and
 * toString must change together.
 */
package com.cn7782.safe.android.activity.voice.entity;

import org.json.JSONObject;

/**
 * 一条聊天消息。发给对方的消息体就是 toJson 生成的 JSON，收到后用 analyseMsgBody 解析。
 */
public class Msg {
	/** 消息方向：[0] 收到的（对方发来），[1] 自己发出的 */
	public static String[] FROM_TYPE = { "IN", "OUT" };
	/** 消息类型：[0] 语音，[1] 文件，[2] 普通文本 */
	public static String[] TYPE = { "record", "file", "normal" };
	/** 文件状态：[0] 完成，[1] 被拒绝，[2] 出错，[3] 发送中 */
	public static String[] STATUS = { "done", "refused", "error", "sending" };

	private String userid;
	private String username;
	private String friendid;
	private String friendname;
	private String msg;
	private String date;
	private String from;
	private String type;
	private String receive;
	private String time;
	private String filePath;

	public Msg() {
	}

	/** 普通文本消息 */
	public Msg(String userid, String username, String friendid,
			String friendname, String msg, String date, String from) {
		// A text message sets type to TYPE[2] and leaves receive, time and filePath null.
		this(userid, username, friendid, friendname, msg, date, from,
				TYPE[2], null, null, null);
	}

	public Msg(String userid, String username, String friendid,
			String friendname, String msg, String date, String from,
			String type, String receive, String time, String filePath) {
		this.userid = userid;
		this.username = username;
		this.friendid = friendid;
		this.friendname = friendname;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.type = type;
		this.receive = receive;
		this.time = time;
		this.filePath = filePath;
	}

	/** 消息转成要发送的 JSON 文本 */
	public static String toJson(Msg msg) {
		// With Android's org.json, putting a null value removes the key. Null fields are therefore
		// left out of the output, and after parsing they come back as "" rather than null.
		JSONObject json = new JSONObject();
		try {
			json.put("userid", msg.getUserid());
			json.put("username", msg.getUsername());
			json.put("friendid", msg.getFriendid());
			json.put("friendname", msg.getFriendname());
			json.put("msg", msg.getMsg());
			json.put("date", msg.getDate());
			json.put("from", msg.getFrom());
			json.put("type", msg.getType());
			json.put("receive", msg.getReceive());
			json.put("time", msg.getTime());
			json.put("filePath", msg.getFilePath());
		} catch (Exception e) {
			// If put fails, the keys written before the failure are still serialized, so the text
			// can be missing later fields.
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 解析收到的消息体，不是消息 JSON 时返回 null */
	public static Msg analyseMsgBody(String body) {
		Msg msg = new Msg();
		// Returns null for any body that is not a JSON object, such as plain chat text like "hi".
		return msg.readJson(body) ? msg : null;
	}

	/** 用消息体 JSON 填充本对象，解析失败返回 false */
	protected boolean readJson(String body) {
		try {
			// The constructor throws before any field is assigned, so a failed parse leaves this
			// object with all its old values.
			JSONObject json = new JSONObject(body);
			// optString returns "" for a missing key, so a parsed message has empty strings, not
			// nulls, where keys are absent.
			userid = json.optString("userid");
			username = json.optString("username");
			friendid = json.optString("friendid");
			friendname = json.optString("friendname");
			msg = json.optString("msg");
			date = json.optString("date");
			from = json.optString("from");
			type = json.optString("type");
			receive = json.optString("receive");
			time = json.optString("time");
			filePath = json.optString("filePath");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getFriendname() {
		return friendname;
	}

	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		// Lists every field, for logging.
		return "Msg [userid=" + userid + ", username=" + username
				+ ", friendid=" + friendid + ", friendname=" + friendname
				+ ", msg=" + msg + ", date=" + date + ", from=" + from
				+ ", type=" + type + ", receive=" + receive + ", time="
				+ time + ", filePath=" + filePath + "]";
	}
}
