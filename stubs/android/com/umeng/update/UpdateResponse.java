/*
 * Stand-in for the Umeng update SDK, which can't be had here: the answer of an update check.
 * There is no update service here, so the answer names the version the app already has.
 */
package com.umeng.update;

public class UpdateResponse {
	/** 版本名（versionName） */
	public final String version;

	UpdateResponse(String version) {
		this.version = version;
	}
}
