/*
 * Orders MyPoiInfo by ascending distance, so sorting puts the nearest first; equal distances
 * compare as 0.
 */
package com.cn7782.safe.android.util;

import com.cn7782.safe.android.model.MyPoiInfo;

import java.util.Comparator;

public class MyPoiInfoComparator implements Comparator<MyPoiInfo> {

	@Override
	public int compare(MyPoiInfo m1, MyPoiInfo m2) {
		return m1.getDistance() > m2.getDistance() ? 1 : (m1.getDistance() < m2.getDistance() ? -1 : 0);
	}
	
}
