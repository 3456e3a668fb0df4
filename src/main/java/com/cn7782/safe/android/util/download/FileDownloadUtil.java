/*
 * Starts a five-thread DownloadTask in the background and returns at once; progress arrives
 * through the handler.
 */
package com.cn7782.safe.android.util.download;

import android.os.Handler;

import java.io.File;

public class FileDownloadUtil {
	public static void download(String downloadUrl, File file, Handler handler) {
		int downloadTN = 5;
		new DownloadTask(downloadUrl, downloadTN, file, handler).start();
	} 
}
