/*
 * Downloads one inclusive byte range of a URL and writes it at the same offset of a shared file.
 * run asks for the range with an HTTP Range header and seeks a RandomAccessFile to startPosition.
 * It then copies 1024-byte reads until curPosition passes endPosition or the stream ends. The
 * polling DownloadTask reads downloadSize and finished, and finished becomes true whether or not
 * the copy succeeded.
 */
package com.cn7782.safe.android.util.download;

import com.cn7782.safe.android.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * finished为布尔型变量用于判断该线程是否已经完成任务，downloadSize为该线程累计下载的字节数。
 */
public class FileDownloadThread extends Thread {
	
	private static final String TAG = "filedownloadthread";
	private static final int BUFFER_SIZE = 1024;
	private URL url; // 下载地址
	private File file; // 下载的文件
	private int startPosition; // 下载起始位置
	private int endPosition; // 下载结束位置
	private int curPosition; // 下载当前位置
	/**
	 * 判断下载完成指标
	 */
	private boolean finished = false;
	private int downloadSize = 0; // 已下载的字节数

	public FileDownloadThread(URL url, File file, int startPosition,
			int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.curPosition = startPosition;
		this.endPosition = endPosition;
	}

	public void run() {
		byte[] buf = new byte[BUFFER_SIZE];
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;

		try {
			URLConnection con = url.openConnection();
			// 允许用户交互
			con.setAllowUserInteraction(true);
			// 设置当前线程下载的起点，终点
			con.setRequestProperty("Range", "bytes=" + startPosition + "-"
					+ endPosition);
			LogUtil.d(TAG, Thread.currentThread().getName() + "  " + "bytes="
					+ startPosition + "-" + endPosition);
			// Mode rw creates the file if it is absent; each worker opens its own handle on the
			// same file and seeks to its own start.
			fos = new RandomAccessFile(file, "rw");
			fos.seek(startPosition);
			bis = new BufferedInputStream(con.getInputStream());
			while (curPosition <= endPosition) {
				int len = bis.read(buf, 0, BUFFER_SIZE);
				if (len == -1) {
					break;
				}
				fos.write(buf, 0, len);
				curPosition = curPosition + len;
				if (curPosition > endPosition) {
					// Counts only the bytes up to endPosition. Example: for range 0 to 199, a read
					// that moves curPosition from 0 to 205 adds 205 - 6 + 1 = 200.
					downloadSize += len - (curPosition - endPosition) + 1;
				} else {
					downloadSize += len;
				}
			}
			bis.close();
			fos.close();
		}

		catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Set after an IOException too, so that DownloadTask's wait ends; downloadSize then
			// stays short of the range.
			this.finished = true;
		}
	}

	// 下载是否完成
	public boolean isFinished() {
		return finished;
	}

	// 已经下载的内容大小
	public int getDownloadSize() {
		return downloadSize;
	}
}
