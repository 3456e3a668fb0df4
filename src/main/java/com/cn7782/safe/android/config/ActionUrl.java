/*
 * Holds server endpoint strings built from one base address, plus a string resource id for the
 * offline file location.
 */
package com.cn7782.safe.android.config;

import com.cn7782.safe.android.R;

public interface ActionUrl {
	public static final String BASE_URL = "http://www.app-server.example/";
	public static final String ACTION_URL = BASE_URL+"phone/terminal";
	public static final String ACTION_URL_STR = BASE_URL+"phone/terminal?jsonparam=";
	
	/** 离线语音文件上传、下载地址的设置（字符串资源） */
	public static final int OPENFIRE_FILE_UPLOAD_PATH = R.string.offline_file_url;
}
