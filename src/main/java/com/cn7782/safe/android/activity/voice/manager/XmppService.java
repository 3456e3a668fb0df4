/*
 * Deletes the account logged in on the given connection through Smack's AccountManager, turning
 * any failure into a logged false.
 */
package com.cn7782.safe.android.activity.voice.manager;

import com.cn7782.safe.android.util.log.LogUtil;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP 账号操作
 */
public class XmppService {

	/**
	 * 删除当前登录的账号
	 * 
	 * @return 删除成功返回 true
	 */
	public static boolean deleteAccount(XMPPConnection connection) {
		try {
			new AccountManager(connection).deleteAccount();
			return true;
		} catch (Exception e) {
			LogUtil.e("XmppService", "deleteAccount: " + e.toString());
			return false;
		}
	}
}
