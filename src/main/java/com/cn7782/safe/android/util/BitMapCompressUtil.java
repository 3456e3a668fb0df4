/*
 * Decodes an image file at reduced resolution: it reads only the bounds first, then decodes again
 * with a sample size.
 */
package com.cn7782.safe.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 * 
 */
public class BitMapCompressUtil {

	// 压缩后的目标尺寸
	private static final float TARGET_WIDTH = 480f;
	private static final float TARGET_HEIGHT = 800f;

	/**
	 * 按比例缩小读取图片(长边约 800、短边约 480),读不出时返回 null
	 * 
	 * @param srcPath
	 *            图片路径
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只读尺寸
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		// The short side is compared with 480 and the long side with 800, so portrait and
		// landscape photos are treated alike.
		int w = Math.min(options.outWidth, options.outHeight);
		int h = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		if (w > TARGET_WIDTH || h > TARGET_HEIGHT) {
			// The larger ratio wins and is truncated: for 3000x4000, max(6.25, 5.0) gives 6, and
			// the decoder may round that down to a power of two.
			sampleSize = (int) Math.max(w / TARGET_WIDTH, h / TARGET_HEIGHT);
		}
		if (sampleSize < 1) {
			sampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}
