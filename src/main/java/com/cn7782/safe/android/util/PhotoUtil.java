/*
 * Saves and loads a head-icon bitmap under an app folder on external storage, builds time-stamped
 * JPEG names, takes the last segment of paths and URLs, and checks a Cursor before its first row
 * is read. All methods are static and share only the fixed head path and file name constants.
 */
package com.cn7782.safe.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtil {

	public static final String MY_HEAD_FILENAME = "my_head_icon.jpg";

	public static final File MY_HEAD_PATH = new File(
			Environment.getExternalStorageDirectory()
					+ "/Android/data/com.cn7782.safe.android/");

	/**
	 * 
	 * 存储头像
	 * */
	public static void saveHead(Bitmap photo, Context c, File path,
			String fileName) {
		Log.i("coder", "savehead");
		Log.i("coder", "path:" + path);
		try {
			path.mkdirs();

			File f = new File(path, fileName);

			// Only schedules deletion for when the VM exits; an existing file stays, createNewFile
			// then leaves it in place, and the stream below overwrites it.
			f.deleteOnExit();

			f.createNewFile();

			FileOutputStream fOut = new FileOutputStream(f);
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			// Any failure, including a null bitmap, is logged and swallowed, so callers get no
			// signal.
			Log.d("coder", "savehead failed", e);
		}
	}

	/**
	 * 
	 * 获取头像
	 * */
	public static Bitmap getHead(Context c, File path, String fileName) {

		Bitmap bm = null;

		File f = new File(path, fileName);

		if (f.exists()) {
			// Returns null when the file is missing or cannot be decoded.
			bm = BitmapFactory.decodeFile(f.getPath());

		}

		return bm;

	}

	/**
	 * 使用当前系统时间作为上传图片的名称
	 * 
	 */
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());// 系统当前时间
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 获取头像存储路径
	 * */
	public static String getPhotoUrl() {
		String photoUrl;
		photoUrl = PhotoUtil.MY_HEAD_PATH.getPath() + File.separator
				+ PhotoUtil.MY_HEAD_FILENAME;

		return photoUrl;
	}

	public static String getFileNameByFilePath(String filePath) {
		String filename = "";
		if (filePath == null) {
			filename = "";
		} else {
			int index = filePath.lastIndexOf("/");
			// With no slash, index is -1 and the whole string is returned.
			filename = filePath.substring(index + 1);
		}

		return filename;
	}
	
	public static String subImageUrl(String imageUrl) {
		String imageName = "";
		int index = imageUrl.lastIndexOf("/");
		imageName = imageUrl.substring(index + 1);
		return imageName;
	}

	/** Moves the cursor to its first row; false when it is null, lacks one of the columns or has no row. */
	public static boolean toFirstRowWith(Cursor cursor, String[] columns) {
		if (cursor == null) {
			return false;
		}
		for (String column : columns) {
			if (cursor.getColumnIndex(column) < 0) {
				return false;
			}
		}
		return cursor.moveToFirst();
	}
}
