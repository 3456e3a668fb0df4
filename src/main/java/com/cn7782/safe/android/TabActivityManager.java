package com.cn7782.safe.android;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * 任务标签页的activity管理类(返回时一起关闭)
 * 
 */
public class TabActivityManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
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
	 * 结束所有标签页Activity
	 */
	public void exitApp(Context context) {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
