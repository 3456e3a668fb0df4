/*
 * Holds paths for photos, cache and uploads. Most sit under external storage; the save path is a
 * fixed string. init creates the photo save directory when CommonUtil reports an SD card.
 */
package com.cn7782.safe.android.config;

import android.os.Environment;

import com.cn7782.safe.android.util.CommonUtil;

import java.io.File;

public class PhotoConfig {
	// 照片保存的目录
	public static final String PHOTOSAVE_PATH = "/sdcard/safe/";
	// 本地相机照片目录
	public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/DCIM/Camera");

	// SD卡中应用根目录
	public static File rootFile = null;
	public static final String PATH_NAME = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.cn7782.safe.android/cache/";;

	public static final String My_PATH_URL = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.cn7782.safe.android/";
	
	public static final String PHOTO_UPLOAD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/safe/upload/";
	
	/**
	 * mkdir creates only the last path element, so the parent of /sdcard/safe/ must already exist.
	 * rootFile stays null when no card is present.
	 */
	public static void init() {
		if(CommonUtil.hasSDCard()){
			rootFile = new File(PHOTOSAVE_PATH);
			if (!rootFile.exists()) {
				rootFile.mkdir();
			}
		}
	}
}
