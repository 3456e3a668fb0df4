package com.cn7782.safe.android.activity.voice.util;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;

/**
 * 用户 id 与 JID 互转
 */
public class Utils {

	/** "id" 转成 "id@服务名" */
	public static String getUserNameToJid(String userName) {
		return userName + "@"
				+ BaseApplication.getInstance().getString(R.string.xmpp_service_name);
	}

	/** JID 取 "@" 前面的用户 id */
	public static String getJidToUsername(String jid) {
		int index = jid.indexOf("@");
		return index < 0 ? jid : jid.substring(0, index);
	}
}
