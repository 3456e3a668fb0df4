/*
 * AppManager subclass with its own singleton and therefore its own activity stack, kept apart from
 * the global one; exitApp finishes the activities in this stack.
 */
package com.cn7782.safe.android;

import android.content.Context;

/**
 * 任务标签页的activity管理类(返回时一起关闭)
 * 
 */
public class TabActivityManager extends AppManager {

	private static TabActivityManager instance;

	private TabActivityManager() {
	}

	/**
	 * 单一实例
	 */
	public static TabActivityManager getAppManager() {
		if (instance == null) {
			instance = new TabActivityManager();
		}
		return instance;
	}

	/**
	 * 结束所有标签页Activity
	 */
	public void exitApp(Context context) {
		logoutApp(context);
	}
}
