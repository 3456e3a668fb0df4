/*
 * Plain bean that groups a list of MyPoiInfo entries under one group title.
 */
package com.cn7782.safe.android.model;

import java.util.List;

public class PoiListDataModel {
	private String poiGroupTitle;
	private List<MyPoiInfo> myPoiInfos;
	public PoiListDataModel() {
		super();
	}
	/**
	 * Stores the given list by reference, so later changes to that list show through
	 * getMyPoiInfos.
	 */
	public PoiListDataModel(String poiGroupTitle, List<MyPoiInfo> myPoiInfos) {
		super();
		this.poiGroupTitle = poiGroupTitle;
		this.myPoiInfos = myPoiInfos;
	}
	public String getPoiGroupTitle() {
		return poiGroupTitle;
	}
	public void setPoiGroupTitle(String poiGroupTitle) {
		this.poiGroupTitle = poiGroupTitle;
	}
	public List<MyPoiInfo> getMyPoiInfos() {
		return myPoiInfos;
	}
	public void setMyPoiInfos(List<MyPoiInfo> myPoiInfos) {
		this.myPoiInfos = myPoiInfos;
	}


}
