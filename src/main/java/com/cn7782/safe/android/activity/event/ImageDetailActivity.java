/*
 * Shows one image full screen in a gesture-zoomable view, loaded with Universal Image Loader. A
 * placeholder covers empty, pending and failed loads, and images are cached in memory and on disc.
 * The URL comes from the imageUrl extra, falling back to the field's default. A listener hides the
 * loading indicator on success, failure and cancellation, and fades the image in the first time
 * each URI is shown.
 */
package com.cn7782.safe.android.activity.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.polites.android.GestureImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDetailActivity extends CoderActivity {

	GestureImageView imageView;
	ImageView imgLoad;
	/**
	 * Used only when the starting intent carries no imageUrl extra.
	 */
	String imageUrl = "http://developer.android.com/images/home/android-jellybean.png";
	DisplayImageOptions options;
	
	ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options must exist before initViews runs, because it passes them to displayImage.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.empty_photo)
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.empty_photo)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new SimpleBitmapDisplayer())
		.build();
		setContentLayout(R.layout.imagedetail);

		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		if(intent.hasExtra("imageUrl")){
			imageUrl = intent.getStringExtra("imageUrl");
		}
		hideBtnRight();
		getBtnLeft().setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setTitle("图片详情");
		
		// A half-transparent black root background frames the image.
		getLy_root().setBackgroundColor(getResources().getColor(R.color.color_half_alph_black));

		imgLoad = (ImageView) findViewById(R.id.imgLoad);
		imageView = (GestureImageView) findViewById(R.id.imageView);
		
		imageLoader.displayImage(imageUrl, imageView, options, animateFirstListener);
	}

	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Remembers URIs already shown so the fade runs only on first display; the list lives as
		 * long as this listener, which belongs to the activity.
		 */
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// 成功后的回调
			imgLoad.setVisibility(View.GONE);
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first load of a URI fades in over 300 ms and records that URI;
				// a later load of the same URI appears without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			imgLoad.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			imgLoad.setVisibility(View.GONE);
		}
	}

	
}
