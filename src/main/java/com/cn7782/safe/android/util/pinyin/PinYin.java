/*
 * Converts text to lowercase, toneless pinyin with pinyin4j, one character at a time; characters
 * with no pinyin are kept in their lowercase form. The output format is rebuilt on each call.
 */
package com.cn7782.safe.android.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(小写、不带声调),其它字符原样转小写
 * 
 */
public class PinYin {

	public static String getPinYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// A null src throws NullPointerException here, and an empty string returns an empty
		// string.
		for (char c : src.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// 多音字取第一个读音
				sb.append(pinyins[0]);
			} else {
				// toHanyuPinyinStringArray returns null for characters that are not Chinese, such
				// as A or 1, and those are appended lowercased, so 张A becomes zhanga.
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
