/*
 * Stand-in for the ImageFetcher of the Android "bitmap fun" sample code, which can't be had here:
 * loads a picture from a URL into an ImageView, showing a loading image until it arrives. The
 * loading, decoding and caching are handed on to Universal Image Loader (which the application
 * sets up); it decodes to the size of the ImageView, so the size given to the constructor is not
 * needed.
 */
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageFetcher {
	private int loadingImage;
	private DisplayImageOptions options = buildOptions(0);
	private boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
	}

	/** 加载中（以及加载失败、地址为空时）显示的图片 */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
		options = buildOptions(resId);
	}

	/** While true, no picture is loaded: the view only shows the loading image. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/** Loads the picture at data (a URL) into imageView. */
	public void loadImage(Object data, ImageView imageView) {
		if (exitTasksEarly) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(loadingImage);
			return;
		}
		ImageLoader.getInstance().displayImage(data == null ? null : String.valueOf(data),
				imageView, options);
	}

	private static DisplayImageOptions buildOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showStubImage(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
}
