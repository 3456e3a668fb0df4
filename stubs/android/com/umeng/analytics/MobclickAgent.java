/*
 * Stand-in for the Umeng analytics SDK, which can't be had here. The real agent collects page
 * times, crashes and events and sends them to the analytics service; there is no such service
 * here, so every call does nothing observable.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** A screen came to the front. */
	public static void onResume(Context context) {
	}

	/** A screen left the front. */
	public static void onPause(Context context) {
	}

	/** Asks for crash reports of the app. */
	public static void onError(Context context) {
	}

	/** A counted event with its attributes. */
	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}
}
