/*
 * Stand-in for the Android start-up class of the Android build of Smack, which can't be had here
 * (the served Smack 3.2.1 has no such class). On Android that class sets up what Smack needs
 * there; plain Smack 3.2.1 on the JVM needs nothing set up, so this stand-in records and does
 * nothing.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private SmackAndroid() {
	}

	public static SmackAndroid init(Context context) {
		return new SmackAndroid();
	}

	/** Undoes init; there is nothing to undo here. */
	public void onDestroy() {
	}
}
