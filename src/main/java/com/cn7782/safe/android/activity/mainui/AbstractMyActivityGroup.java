/*
 * Shows one child activity at a time inside a container view that the subclass supplies, using the
 * group's LocalActivityManager. setContainerView caches the manager and the container on its first
 * call, then clears the container. It starts the named child only if the manager does not already
 * hold it, and then adds that child's window decor view so that it fills the container.
 */
package com.cn7782.safe.android.activity.mainui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class AbstractMyActivityGroup extends ActivityGroup {
	private ViewGroup container;
	private LocalActivityManager localActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化一个{@code Intent}
	 * 
	 * @param cls
	 *            目标Activity
	 * @return {@code Intent}
	 */
	private Intent initIntent(Class<?> cls) {
		return new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * 设置内容区域
	 * 
	 * @param activityName
	 *            Activity名
	 * @param activityClassTye
	 *            Activity Class
	 */
	protected void setContainerView(String activityName, Class<?> activityClassTye) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}
		container.removeAllViews();

		// Children are looked up by name, so a later request for the same name reuses the running
		// child with its state. Only the first request for a name starts it, using the
		// FLAG_ACTIVITY_CLEAR_TOP intent from initIntent.
		Activity contentActivity = localActivityManager.getActivity(activityName);
		if (contentActivity == null) {
			localActivityManager.startActivity(activityName,
					initIntent(activityClassTye));
		}
		container.addView(localActivityManager.getActivity(activityName)
				.getWindow().getDecorView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 获取需要显示的区域容器,该容器必须为{@code LinearLayout}
	 * 
	 * @return {@code ViewGroup}
	 */
	protected abstract ViewGroup getContainer();

}
