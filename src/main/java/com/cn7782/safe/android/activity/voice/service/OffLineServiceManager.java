/*
 * Starts or stops OffLineMsgReceiveService and ReceiveService together with explicit intents
 * through the held context, so both chat services run or halt as one pair.
 */
package com.cn7782.safe.android.activity.voice.service;

import android.content.Context;
import android.content.Intent;

/** 离线消息服务管理器：登录后启动、注销时停止收消息的两个服务。 */
public class OffLineServiceManager {
	Context context;

	public OffLineServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
		context.startService(new Intent(context, OffLineMsgReceiveService.class));
		context.startService(new Intent(context, ReceiveService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, OffLineMsgReceiveService.class));
		context.stopService(new Intent(context, ReceiveService.class));
	}

}
