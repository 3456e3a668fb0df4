/*
 * Maps one dynamic event to a row of the event table through the project's Table, Id and Column
 * annotations, and each field names its own column. An event can carry text, a date, a location
 * given as latitude, longitude and address text, a thumbnail with its size, a full-size picture,
 * the posting user, an attendance type and description, and a linked customer. Every column except
 * _id is a String, so numeric values such as coordinates and picture sizes must be parsed by
 * whoever reads them.
 */
package com.cn7782.safe.android.model;

import com.cn7782.safe.android.db.anotation.Column;
import com.cn7782.safe.android.db.anotation.Id;
import com.cn7782.safe.android.db.anotation.Table;

/**
 * 动态事件
 * 
 */
@Table(name = "event")
public class EventModel {

	/**
	 * 数据库Id
	 */
	@Id
	@Column(name = "_id", type = "Integer")
	private int _id;

	/**
	 * event_id is a text column separate from the integer _id key that the Id annotation marks;
	 * _id has no getter or setter in this class.
	 */
	@Column(name = "event_id")
	private String event_id;

	@Column(name = "event_type")
	private String event_type;

	@Column(name = "event_content")
	private String event_content;

	/**
	 * The date is stored as text in whatever form the setter receives, so ordering by this column
	 * compares strings, not times.
	 */
	@Column(name = "event_date")
	private String event_date;

	/**
	 * Latitude and longitude are strings, null when unset, and must be parsed before they are used
	 * as coordinates.
	 */
	@Column(name = "event_loc_lat")
	private String event_loc_lat;

	@Column(name = "event_loc_lng")
	private String event_loc_lng;

	@Column(name = "event_loc_str")
	private String event_loc_str;

	// 缩略图
	@Column(name = "event_pic_s")
	private String event_pic_s;

	/**
	 * The thumbnail height and width are text too; parse them before doing any size arithmetic.
	 */
	@Column(name = "event_pic_s_height")
	private String event_pic_s_height;

	@Column(name = "event_pic_s_width")
	private String event_pic_s_width;

	// 原图
	@Column(name = "event_pic_n")
	private String event_pic_n;

	@Column(name = "event_user_id")
	private String event_user_id;

	@Column(name = "event_user_image")
	private String event_user_image;

	@Column(name = "event_user_name")
	private String event_user_name;

	// 考勤类型
	@Column(name = "kq_type")
	private String kq_type;

	// 考勤描述
	@Column(name = "kq_desc")
	private String kq_desc;

	/**
	 * type is a column distinct from event_type; neither is checked against a fixed set of values
	 * here.
	 */
	@Column(name = "type")
	private String type;

	// 客户ID
	@Column(name = "cus_id")
	private String cus_id;

	// 客户名称
	@Column(name = "cus_name")
	private String cus_name;

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getEvent_type() {
		return event_type;
	}

	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}

	public String getEvent_content() {
		return event_content;
	}

	public void setEvent_content(String event_content) {
		this.event_content = event_content;
	}

	public String getEvent_date() {
		return event_date;
	}

	public void setEvent_date(String event_date) {
		this.event_date = event_date;
	}

	public String getEvent_loc_lat() {
		return event_loc_lat;
	}

	public void setEvent_loc_lat(String event_loc_lat) {
		this.event_loc_lat = event_loc_lat;
	}

	public String getEvent_loc_lng() {
		return event_loc_lng;
	}

	public void setEvent_loc_lng(String event_loc_lng) {
		this.event_loc_lng = event_loc_lng;
	}

	public String getEvent_loc_str() {
		return event_loc_str;
	}

	public void setEvent_loc_str(String event_loc_str) {
		this.event_loc_str = event_loc_str;
	}

	public String getEvent_pic_s() {
		return event_pic_s;
	}

	public void setEvent_pic_s(String event_pic_s) {
		this.event_pic_s = event_pic_s;
	}

	public String getEvent_pic_s_height() {
		return event_pic_s_height;
	}

	public void setEvent_pic_s_height(String event_pic_s_height) {
		this.event_pic_s_height = event_pic_s_height;
	}

	public void setEvent_pic_s_width(String event_pic_s_width) {
		this.event_pic_s_width = event_pic_s_width;
	}

	public String getEvent_pic_n() {
		return event_pic_n;
	}

	public void setEvent_pic_n(String event_pic_n) {
		this.event_pic_n = event_pic_n;
	}

	public String getEvent_user_id() {
		return event_user_id;
	}

	public void setEvent_user_id(String event_user_id) {
		this.event_user_id = event_user_id;
	}

	public String getEvent_user_image() {
		return event_user_image;
	}

	public void setEvent_user_image(String event_user_image) {
		this.event_user_image = event_user_image;
	}

	public String getEvent_user_name() {
		return event_user_name;
	}

	public void setEvent_user_name(String event_user_name) {
		this.event_user_name = event_user_name;
	}

	public String getKq_type() {
		return kq_type;
	}

	public void setKq_type(String kq_type) {
		this.kq_type = kq_type;
	}

	public String getKq_desc() {
		return kq_desc;
	}

	public void setKq_desc(String kq_desc) {
		this.kq_desc = kq_desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCus_id() {
		return cus_id;
	}

	public void setCus_id(String cus_id) {
		this.cus_id = cus_id;
	}

	public String getCus_name() {
		return cus_name;
	}

	public void setCus_name(String cus_name) {
		this.cus_name = cus_name;
	}

}
