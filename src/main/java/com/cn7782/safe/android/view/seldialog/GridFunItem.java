/*
 * Holds the data for one grid cell: an int tag that is compared against the constants below, an
 * image resource id, and a text label.
 */
package com.cn7782.safe.android.view.seldialog;

public class GridFunItem {
	
	/**
	 * Tag values run from 1 to 9 and are all distinct, so a handler can switch on getTag() to tell
	 * the cells apart.
	 */
	public static final int DETAIL = 1;
	public static final int WORLANDLOC = 2;
	public static final int PHONE = 3;
	public static final int SMS = 4;
	public static final int SETADMIN = 5;
	public static final int DELMEM = 6;
	public static final int REMOVEDEP = 7;
	public static final int CANCEL = 8;
	public static final int VOICE = 9;
	/**
	 * 标识
	 */
	int tag;
	/**
	 * 资源Id
	 */
	int resId;
	/**
	 * 功能描述
	 */
	String funDesc;
	
	public GridFunItem(int tag,int resId, String funDesc) {
		this.tag = tag;
		this.resId = resId;
		this.funDesc = funDesc;
	}
	
	/**
	 * The tag stays at the int default of 0, which matches none of the constants above until
	 * setTag is called.
	 */
	public GridFunItem(int resId, String funDesc) {
		this.resId = resId;
		this.funDesc = funDesc;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getFunDesc() {
		return funDesc;
	}
	public void setFunDesc(String funDesc) {
		this.funDesc = funDesc;
	}
}
