/*
 * Builds a dialog that shows an image loaded from a URL through ImageFetcher, sized by optional
 * width and height strings, and dismisses it when the image is tapped.
 */
package com.cn7782.safe.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.util.log.LogUtil;
import com.example.android.bitmapfun.util.ImageFetcher;

public class ImageViewDialogUtil {

	/*
	 * 自定义dialog显示imageivew（图片预览）
	 *
	 * parameter1:上下文environment
	 *
	 * parameter2:图片的url
	 *
	 * parameter3:图片的宽度
	 *
	 * parameter4:图片的高度
	 *
	 * return void
	 */
	public static void showImageViewDialog(Context context, String imgurl,
			String imgW, String imgH) {
		final Dialog customDialog = new Dialog(context, R.style.ImgViewDialog);  
		LogUtil.d("coder", "imageUrl:" + imgurl);
		// Defaults used when a size string is null or empty; a non-numeric string makes parseInt
		// throw NumberFormatException.
		int imgWidth = 320;
		int imgHeight = 480;
		if(!TextUtils.isEmpty(imgW)) {
			imgWidth = Integer.parseInt(imgW);
		} 
		if(!TextUtils.isEmpty(imgH)) {
			imgHeight = Integer.parseInt(imgH);
		}
		
		
		ImageFetcher mImageFetcher = new ImageFetcher(context, imgWidth, imgHeight);
	    mImageFetcher.setLoadingImage(R.drawable.empty_photo);
	    mImageFetcher.setExitTasksEarly(false);
		
		
        View view = LayoutInflater.from(context).inflate(R.layout.imageviewdialog, null);  
        
        ImageView imgDetail = (ImageView)view.findViewById(R.id.imgDetail);
        
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.loadImage(imgurl, imgDetail);
        
        // Content fills the dialog window in both directions.
        customDialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));   
        customDialog.setCanceledOnTouchOutside(true);  
        customDialog.setCancelable(true);  
        // The dialog is shown only for an Activity context that is not finishing; any other
        // context leaves it built but never displayed.
        if (context instanceof Activity) {
        	Activity activity = (Activity) context;
        	if (!activity.isFinishing()) {
    			customDialog.show();
    		}
		}
        
        // Tapping the image itself dismisses the dialog, in addition to the back key and outside
        // touches enabled above.
        imgDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

	
}
