/*
 * Holds a nearby place's name and its numeric distance, which is read through getDistance.
 */
package com.cn7782.safe.android.model;

/**
 * 周边地点
 * 
 */
public class MyPoiInfo {

	private String name;

	// 距离
	private double distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getDistance() {
		return distance;
	}

}
