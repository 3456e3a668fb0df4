/*
 * Represents one past location record: full and short address text, a time in milliseconds,
 * coordinates as strings, and a click flag used for selection in lists.
 */
package com.cn7782.safe.android.model;

/**
 * 历史位置
 * 
 */
public class HisLocation {

	private String id;

	// 地址
	private String info_content;

	// 短地址
	private String info_content_short;

	// 时间(毫秒)
	private long info_date;

	/**
	 * The coordinates are strings, unlike info_date, which is a long, so they need parsing before
	 * they are used as numbers.
	 */
	private String info_lat;

	private String info_lng;

	// 是否选中
	private boolean click;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo_content() {
		return info_content;
	}

	public void setInfo_content(String info_content) {
		this.info_content = info_content;
	}

	public void setInfo_content_short(String info_content_short) {
		this.info_content_short = info_content_short;
	}

	public long getInfo_date() {
		return info_date;
	}

	public void setInfo_date(long info_date) {
		this.info_date = info_date;
	}

	public String getInfo_lat() {
		return info_lat;
	}

	public void setInfo_lat(String info_lat) {
		this.info_lat = info_lat;
	}

	public String getInfo_lng() {
		return info_lng;
	}

	public void setInfo_lng(String info_lng) {
		this.info_lng = info_lng;
	}

	/**
	 * isClick reads the selection flag, which stays false until setClick(true) is called.
	 */
	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

}
