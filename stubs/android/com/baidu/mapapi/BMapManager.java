/*
 * Stand-in for the Baidu map SDK, which can't be had here. The real manager starts the native
 * map engine and has the key checked by the map service; this stand-in has neither engine nor
 * service, so there is nothing to start and no key check: init always succeeds and the
 * listener is never called.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
