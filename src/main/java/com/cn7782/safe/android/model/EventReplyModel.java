/*
 * Holds one reply to an event: its id, text, time, and the sender's id, name and picture. It is
 * Serializable and stores values only through getters and setters.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

/**
 * 事件回复Model
 * 
 * @ClassName: EventReplyModel
 * 
 */
public class EventReplyModel implements Serializable
{
	/**
	 * 事件回复Id
	 */
	private String event_reply_id;
	/**
	 * 事件回复内容
	 */
	private String event_reply_content;
	/**
	 * 事件回复时间
	 */
	private long event_reply_date;
	/**
	 * 事件回复人id
	 */
	private String event_reply_sender_id;
	/**
	 * 事件回复人姓名
	 */
	private String event_reply_sender_name;
	/**
	 * 事件回复人图像
	 */
	private String event_reply_sender_picture;

	/**
	 * String fields start as null; nothing here checks that an id or sender is present.
	 */
	public String getEvent_reply_id() {
    return event_reply_id;
  }

  public void setEvent_reply_id(String event_reply_id) {
    this.event_reply_id = event_reply_id;
  }

  public String getEvent_reply_sender_id() {
		return event_reply_sender_id;
	}

	public void setEvent_reply_sender_id(String event_reply_sender_id) {
		this.event_reply_sender_id = event_reply_sender_id;
	}

	public String getEvent_reply_content() {
		return event_reply_content;
	}

	public void setEvent_reply_content(String event_reply_content) {
		this.event_reply_content = event_reply_content;
	}

	/**
	 * The reply time is a long, not a String like the other fields, so an unset reply reads as 0;
	 * its unit is not fixed here and follows whatever the setter receives.
	 */
	public long getEvent_reply_date() {
		return event_reply_date;
	}

	public void setEvent_reply_date(long event_reply_date) {
		this.event_reply_date = event_reply_date;
	}

	public String getEvent_reply_sender_name() {
		return event_reply_sender_name;
	}

	public void setEvent_reply_sender_name(String event_reply_sender_name) {
		this.event_reply_sender_name = event_reply_sender_name;
	}

	public String getEvent_reply_sender_picture() {
		return event_reply_sender_picture;
	}

	public void setEvent_reply_sender_picture(String event_reply_sender_picture) {
		this.event_reply_sender_picture = event_reply_sender_picture;
	}

}
