/*
 * Stand-in for the Baidu map SDK, which can't be had here: the listener BMapManager.init takes
 * for the state of the network and of the map key.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	/** The network state changed (an error code of the map service). */
	void onGetNetworkState(int iError);

	/** The answer of the key check (an error code of the map service). */
	void onGetPermissionState(int iError);
}
