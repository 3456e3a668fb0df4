/*
 * Holds the external-storage paths for recorded audio and for files, computed once when the class
 * loads, and creates those directories on demand. init creates them only when CommonUtil reports
 * an SD card. After init runs, rootFile points at the file directory.
 */
package com.cn7782.safe.android.activity.voice.config;

import android.os.Environment;

import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.io.File;

public class RecordFileConfig {

	public static String RECORD_ROOT_DIR;

	public static String FILE_ROOT_PATH;

	public static File rootFile = null;

	
	public static void init() {

		if (CommonUtil.hasSDCard()) {
			
			LogUtil.d("coder", "------RecordFileConfig--init-----");
			
			rootFile = new File(RecordFileConfig.RECORD_ROOT_DIR);
			
			if (!rootFile.exists()) {
				
				rootFile.mkdirs();
			}

			rootFile = new File(RecordFileConfig.FILE_ROOT_PATH);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}
	}

	static {
		// Both paths sit under the external storage root, as achat/record and achat/file.
		RECORD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath()
				+ "/achat/record";
		FILE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
				+ "/achat/file";
	}
}
