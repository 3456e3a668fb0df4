/*
 * Serializable holder of one map point, with latitude and longitude as doubles, a full and a short
 * address text, and an optional Long timestamp; it has only getters and setters.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

public class MyAddress implements Serializable {
	private double lat;
	private double lng;
	private String address;
	private String shortAddr;
	/**
	 * This is a boxed Long, so it stays null in every constructor until setDate is called.
	 */
	private Long date;

	public Long getDate() {
		return date;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public String getShortAddr() {
		return shortAddr;
	}

	public void setShortAddr(String shortAddr) {
		this.shortAddr = shortAddr;
	}

	/**
	 * Only this constructor sets the string fields to empty strings; the coordinate-only
	 * constructor leaves address and shortAddr null.
	 */
	public MyAddress() {
		lat = 0;
		lng = 0;
		address = "";
		shortAddr = "";
	}
	public MyAddress(double lat, double lng) {
		super();
		this.lat = lat;
		this.lng = lng;
	}

	public MyAddress(double lat, double lng, String address, String shortAddr) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.address = address;
		this.shortAddr = shortAddr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
