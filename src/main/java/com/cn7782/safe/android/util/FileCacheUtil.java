/*
 * Caches strings as UTF-8 text files named fileName plus .txt under PhotoConfig.rootFile. Saving
 * appends, so to replace a cache, call deleteCacheFile and then save. Reading joins the non-empty
 * lines, and both save and read swallow every exception silently.
 */
package com.cn7782.safe.android.util;

import android.text.TextUtils;

import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.util.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileCacheUtil {

	public static void deleteCacheFile(String fileName) {
		File file = new File(PhotoConfig.rootFile, fileName + ".txt");
		if (file.exists()) {
			LogUtil.e("coder", "缓存文件存在  删除");
			file.delete();
		}
	}

	public static void saveCacheDataToSDCardFile(String fileName, String dataStr) {
		try {
			byte[] data = dataStr.getBytes("UTF-8");
			File file = new File(PhotoConfig.rootFile, fileName + ".txt");
			// Append mode: saving "a" and then "b" stores "ab".
			FileOutputStream fileOutputStream = new FileOutputStream(file, true);
			try {
				fileOutputStream.write(data);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
		}
	}

	public static boolean fileIsExist(String fileName) {
		File file = new File(PhotoConfig.rootFile, fileName + ".txt");
		return file.exists();
	}

	public static String getCacheDataToSDCardFile(String fileName) {

		StringBuffer resultSB = new StringBuffer();
		try {
			File file = new File(PhotoConfig.rootFile, fileName + ".txt");
			InputStream fileOutputStream = new FileInputStream(file);
			try {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(fileOutputStream, "UTF-8"));
				String sqlUpdate = null;
				// readLine strips line breaks and empty lines are skipped, so text saved as
				// "a\n\nb" reads back as "ab".
				while ((sqlUpdate = bufferedReader.readLine()) != null) {
					if (!TextUtils.isEmpty(sqlUpdate)) {
						resultSB.append(sqlUpdate);
					}
				}
			} finally {
				fileOutputStream.close();
			}
		} catch (Exception e) {
		}

		// A missing file throws inside the try and lands in the catch, so it yields the empty
		// string, just like an empty file.
		return resultSB.toString();
	}

}
