package com.cn7782.safe.android.config;

public interface ActionUrl {
	public static final String BASE_URL = "http://www.app-server.example/";
	public static final String ACTION_URL = BASE_URL+"phone/terminal";
	public static final String ACTION_URL_STR = BASE_URL+"phone/terminal?jsonparam=";
	
	public static final String OPENFIRE_FILE_UPLOAD_PATH = "http://192.168.7.204:9090/plugins/offlinefile/offlinefileaction";
}
