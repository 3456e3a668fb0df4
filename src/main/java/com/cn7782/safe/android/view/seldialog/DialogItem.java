/*
 * One row of the bottom menu that SelDialogTools builds: its text, given as a resource id or a
 * string, and its row layout.
 */
package com.cn7782.safe.android.view.seldialog;

/**
 * 底部菜单的一项：文字（字符串或资源id）加上这一行所用的布局。
 * 需要响应点击的项重写onClick；点击任何一项后菜单都会关闭。
 */
public class DialogItem {
	/** 文字资源id，为0时使用text */
	int textResId;
	String text;
	/** 这一行的布局，如R.layout.custom_dialog_normal */
	int layoutResId;

	public DialogItem(int textResId, int layoutResId) {
		this.textResId = textResId;
		this.layoutResId = layoutResId;
	}

	/**
	 * Leaves textResId at 0, so this string is shown.
	 */
	public DialogItem(String text, int layoutResId) {
		this.text = text;
		this.layoutResId = layoutResId;
	}

	/**
	 * 点击这一项时调用，默认什么也不做
	 */
	public void onClick() {
	}
}
