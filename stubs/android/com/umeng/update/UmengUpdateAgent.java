/*
 * Stand-in for the Umeng update SDK, which can't be had here. The real agent asks the update
 * service for a newer build; there is no such service here, so the newest build known is the
 * installed one: update() answers "no update" (status 1) with the installed versionName, posted
 * on the main thread to the listener set by then. As no update is ever offered, nothing is
 * downloaded or popped up, whatever the wifi and popup settings say.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** 没有更新 */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Checks for an update of the context's package; the answer comes later on the main thread. */
	public static void update(Context context) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		final UpdateResponse response = new UpdateResponse(version);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, response);
				}
			}
		});
	}

	/** Offers the update of a response; a response of this stand-in never holds one. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
