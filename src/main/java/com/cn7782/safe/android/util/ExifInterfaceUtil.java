/*
 * Reads a photo's EXIF orientation tag and turns it into a rotation in degrees.
 */
package com.cn7782.safe.android.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片旋转角度
 * 
 */
public class ExifInterfaceUtil {

	/**
	 * 读取图片的旋转角度
	 * 
	 * @param path
	 *            图片路径
	 * @return 0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag falls back to normal, and any orientation other than the three
			// rotations, including the flipped ones, leaves degree at 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file is logged and reported as 0 instead of throwing.
			e.printStackTrace();
		}
		return degree;
	}
}
