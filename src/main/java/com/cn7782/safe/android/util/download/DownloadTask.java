/*
 * Downloads one URL into a file with several FileDownloadThread workers and reports progress
 * through a Handler. run first connects only to read the content length. It then splits that
 * length into contiguous byte ranges, one per worker, and starts each worker. After that it polls
 * the workers once a second, sums their byte counts and posts the sum until every worker reports
 * finished. Any failure ends run after printing the stack trace.
 */
package com.cn7782.safe.android.util.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 指定线程数，对文件进行多线程下载
 */
public class DownloadTask extends Thread {
	String urlStr;						// 下载所用的URL
	private int threadNum = 5;					// 使用的线程数
	File file;						// 存放下载内容的文件
	private int fileSize = 0;		// 要下载的文件的大小
	private int downloadedSize = 0;	// 当前已经下载好的大小
	private int downloadSizeMore;	// 文件大小按线程数均分后剩余的字节数
	private int blockSize;	// 每一个线程要下载的文件大小
	Handler handler;// 更新进度条的Handler
	String threadNo;
	/**
	 * threadNum must be at least 1; with 0 the division in run throws and the task only prints the
	 * error.
	 */
	public DownloadTask(String urlStr, int threadNum, File file,
			Handler handler) {
		this.urlStr = urlStr;
		this.threadNum = threadNum;
		this.file = file;
		this.handler = handler;
	}
	public void run() {
		FileDownloadThread[] fds = new FileDownloadThread[threadNum];
		try {
			// 建立一个URL对象
			URL url = new URL(urlStr);
			// 建立一个远程连接句柄，此时尚未真正连接
			URLConnection conn = url.openConnection();
			// 建立连接并得到文件大小
			InputStream probe = conn.getInputStream();
			// Read after getInputStream so the response headers are present; the probe is closed,
			// and each worker opens its own connection.
			fileSize = conn.getContentLength();
			probe.close();
			Log.i("bb", "======================fileSize:"+fileSize);
			if (fileSize < 0) {
				throw new IOException("Content length not available");
			}
			// 根据线程数和总文件大小确定每个线程负责下载的数据范围
			blockSize = (fileSize / threadNum);
			// Example: fileSize 1003 and 5 threads give blockSize 200 and remainder 3, so thread i
			// asks for bytes 200*i to 200*i+199, and the last thread also for the remainder (800 to
			// 1002).
			downloadSizeMore = (fileSize % threadNum);
			for (int i = 0; i < threadNum; i++) {
				// 为每个线程创建一个下载线程对象
				Log.i("bb", "======================i:"+i);
				FileDownloadThread fdt = new FileDownloadThread(url,
						file, blockSize * i,
						(i == threadNum - 1 ? fileSize - 1 : blockSize * (i + 1) - 1));
				fdt.setName("Thread" + i);
				fdt.start();
				fds[i] = fdt;
			}
			boolean finished = false;
			while (!finished) // 循环判断所有线程是否完成，不完成就休眠1s后再次尝试
			{
				// 每一轮从0开始累计；最后一个线程的块含剩余的字节，全部完成时总数等于fileSize
				downloadedSize = 0;
				finished = true;
				for (int i = 0; i < fds.length; i++) {
					// 通过每个线程对象来累计已下载的整体大小
					downloadedSize += fds[i].getDownloadSize();
					if (!fds[i].isFinished())// 只要有某个线程没有完成就把完成标志设为否
						finished = false;
				}
				// One message per round, including the last one, so the final message carries the
				// total after all workers are done; obj holds an Integer.
				Message message = handler.obtainMessage();
				message.obj = downloadedSize;
				handler.sendMessage(message);
				sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
