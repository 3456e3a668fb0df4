/*
 * Holds paths resolved once at class load: the external storage root and a logs folder under it.
 */
package com.cn7782.safe.android.util.log;

import android.os.Environment;

public class Config {
	/**
	 * SD卡路径
	 **/
	public static final String STORAGE_PATH = Environment
			.getExternalStorageDirectory().getPath();

	/** 日志记录目录 **/
	public static final String LOG_DIR = STORAGE_PATH + "/xxx/logs/";

}
