/*
 * Describes one function entry shown with a tag, a label, a notification count and an icon id; it
 * only stores those values.
 */
package com.cn7782.safe.android.model;

/**
 * fun Element
 * 
 * @ClassName: FunItemModel
 * 
 */
public class FunItemModel {
	/**
	 * 标识类型
	 */
	private int tag;
	/**
	 * 显示的名字
	 */
	private String funString;

	/**
	 * 显示消息的条数
	 */
	private int notifyNum;
	/**
	 * 图标
	 */
	private int iconId;

	public FunItemModel(int tag, String funString, int notifyNum, int iconId) {
		this.tag = tag;
		this.funString = funString;
		this.notifyNum = notifyNum;
		this.iconId = iconId;
	}

	/**
	 * This shorter constructor does not set notifyNum, so it stays at the int default 0; for
	 * example, new FunItemModel(1, "x", icon) reports 0 notifications.
	 */
	public FunItemModel(int tag, String funString, int iconId) {
		this.tag = tag;
		this.funString = funString;
		this.iconId = iconId;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getFunString() {
		return funString;
	}

	public void setFunString(String funString) {
		this.funString = funString;
	}

	public int getNotifyNum() {
		return notifyNum;
	}

	public void setNotifyNum(int notifyNum) {
		this.notifyNum = notifyNum;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
