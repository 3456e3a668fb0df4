/*
 * Stand-in for the JPush push SDK, which can't be had here. The real SDK registers the device
 * with the push service and receives messages for it; this stand-in has no service, so no
 * message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	private JPushInterface() {
	}

	/** Starts the push service; there is none here. */
	public static void init(Context context) {
	}

	/** Names this device for the push service ("" clears the alias); there is none here. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
