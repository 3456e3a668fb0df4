/*
 * Serves a fixed String array to the citychose wheel, one entry per row.
 */
package com.cn7782.safe.android.view.wheelview.citychose;

/**
 * 字符串数组的滚轮适配器
 */
public class StrericWheelAdapter implements WheelAdapter {
	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	@Override
	public int getItemsCount() {
		return strContents.length;
	}

	@Override
	public int getMaximumLength() {
		// Returns the longest entry's length in characters, or 0 for an empty array.
		int max = 0;
		for (String str : strContents) {
			max = Math.max(max, str.length());
		}
		return max;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return strContents[index];
	}
}
