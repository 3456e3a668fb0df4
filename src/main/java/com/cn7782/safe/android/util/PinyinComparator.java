/*
 * Sorts members by the first character of their pinyin only, by char code.
 */
package com.cn7782.safe.android.util;

import com.cn7782.safe.android.model.Member;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Member> {

	@Override
	public int compare(Member lhs, Member rhs) {
		// Empty pinyin throws here.
		String str1 = lhs.getPinyin().substring(0, 1);
		String str2 = rhs.getPinyin().substring(0, 1);
		return str1.compareTo(str2);
	}
}
