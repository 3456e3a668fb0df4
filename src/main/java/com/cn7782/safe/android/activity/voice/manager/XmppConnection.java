/*
 * Holds one shared Smack XMPPConnection in a static field. It is created lazily from the host,
 * port and service-name resources and reconnected on demand. getConnection and closeConnection are
 * synchronized on the class, so creation and teardown never run at the same time. reConnect
 * discards the old connection and logs in on a fresh one with the saved credentials. Connection
 * failures are only logged, so callers can receive a connection that is still not connected.
 */
package com.cn7782.safe.android.activity.voice.manager;

import android.content.Context;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 全局唯一的 XMPP 连接。服务器地址、端口和服务名取自 settings.xml。
 * 登录时不自动发送上线状态，由服务读完离线消息后再发。
 */
public class XmppConnection {
	private static final String TAG = "XmppConnection";
	/** 连上后等服务器给出 SASL 认证方式的最长时间(毫秒) */
	private static final long FEATURES_TIMEOUT = 5000;
	/**
	 * Null until the first getConnection and again after closeConnection.
	 */
	private static XMPPConnection connection = null;

	/**
	 * 取得连接，还没有或已断开时先连上服务器
	 */
	public static synchronized XMPPConnection getConnection() {
		if (connection == null) {
			Context context = BaseApplication.getInstance();
			// A port resource that is not a number throws NumberFormatException out of
			// getConnection.
			ConnectionConfiguration config = new ConnectionConfiguration(
					context.getString(R.string.xmpp_host),
					Integer.parseInt(context.getString(R.string.xmpp_port)),
					context.getString(R.string.xmpp_service_name));
			config.setReconnectionAllowed(true);
			config.setSendPresence(false);
			// Android 上没有 Smack 证书库，不走 TLS
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
		}
		if (!connection.isConnected()) {
			// 断开(disconnect)进行中时持有连接的锁：等它断完再连，不在断开的半途重连
			synchronized (connection) {
				// The state is checked again under the lock, because a disconnect that held the
				// lock may have finished in the meantime.
				if (!connection.isConnected()) {
					try {
						connection.connect();
						// Runs only after connect() succeeded, so login is not attempted before
						// the server lists its mechanisms.
						waitForFeatures();
					} catch (XMPPException e) {
						LogUtil.e(TAG, "connect: " + e.toString());
					}
				}
			}
		}
		// After a failed connect, the same unconnected object is returned, and the next call tries
		// connecting again.
		return connection;
	}

	/**
	 * connect() 返回时服务器的 features 可能还没到，这时登录会绕过 SASL，
	 * 所以先等到服务器给出认证方式（有上限）
	 */
	private static void waitForFeatures() {
		long end = System.currentTimeMillis() + FEATURES_TIMEOUT;
		while (connection.isConnected()
				&& !connection.getSASLAuthentication().hasNonAnonymousAuthentication()
				&& System.currentTimeMillis() < end) {
			try {
				// Polls every 50 ms. It stops once a non-anonymous mechanism appears, the
				// connection drops, or 5000 ms have passed.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the caller goes on without the features.
				break;
			}
		}
	}

	/**
	 * 断开并丢弃连接
	 */
	public static synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			// Clearing the field makes the next getConnection build a new XMPPConnection from the
			// configuration.
			connection = null;
		}
	}

	/**
	 * 重新建立连接并用保存的账号密码登录
	 */
	public static void reConnect(Context context) {
		String userId = SharePreferenceUtil.getMyUser_Id(context);
		String password = SharePreferenceUtil.getSharePrefernceStr(context,
				"password");
		// The old connection is closed first, so getConnection always builds a new one here.
		closeConnection();
		try {
			// If connecting failed, login throws; that exception is caught and logged like any
			// other login error.
			getConnection().login(userId, password);
		} catch (Exception e) {
			LogUtil.e(TAG, "reConnect: " + e.toString());
		}
	}
}
