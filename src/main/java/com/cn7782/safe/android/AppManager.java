/*
 * Keeps one shared stack of activities so that they can all be closed at once. addActivity records
 * each new activity after dropping the ones already finishing, and logoutApp finishes every
 * tracked activity that is still running, then empties the stack.
 */
package com.cn7782.safe.android;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * activity管理类(退出登录时关闭所有页面)
 * 
 */
public class AppManager {

	private final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	protected AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈(已关闭的页面顺便移除)
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		activityStack.add(activity);
	}

	/**
	 * 退出登录: 结束所有Activity
	 */
	public void logoutApp(Context context) {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing releases the references. finish() only marks an activity, so without this the
		// finished activities would stay listed until the next addActivity pruned them.
		activityStack.clear();
	}
}
