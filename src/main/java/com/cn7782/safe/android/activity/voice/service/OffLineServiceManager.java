package com.cn7782.safe.android.activity.voice.service;

import android.content.Context;

/** 离线消息服务管理器，启动与停止目前不执行任何操作。 */
public class OffLineServiceManager {
	Context context;

	public OffLineServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
	}

	public void stopService() {
	}

}
