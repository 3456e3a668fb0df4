/*
 * Uncaught-exception handler that writes the throwable's stack trace into an in-memory buffer,
 * logs it through LogUtil.trace, and then kills the current process.
 */
package com.cn7782.safe.android.util.log;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GlobalExceptionHandler";

	private Application mApplication;

	public GlobalExceptionHandler(Application application) {
		mApplication = application;
	}

	/**
	 * The trace is logged here and the process is then ended. The exception is not passed to any other handler.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ByteArrayOutputStream bos = null;
		PrintStream printStream = null;
		try {
			bos = new ByteArrayOutputStream();
			printStream = new PrintStream(bos);
			ex.printStackTrace(printStream);
			// The PrintStream and the String decode both use the platform default charset, so the
			// trace text round-trips.
			byte[] data = bos.toByteArray();
			LogUtil.trace(6, TAG, new String(data));

		} catch (Exception e) {
			// If printing or logging fails, only that failure's message is logged; the process is
			// killed either way.
			LogUtil.trace(6, TAG, e.getMessage());
		} finally {
			try {
				if (printStream != null) {
					printStream.close();
				}

				if (bos != null) {
					bos.close();
				}

			} catch (Exception e) {
			}
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
