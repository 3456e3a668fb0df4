/*
 * Path helpers that cut a file name or extension from a path string, map an image extension to the
 * form a server expects, and write a bitmap to storage as a full-quality JPEG. The methods are
 * independent and keep no state.
 */
package com.cn7782.safe.android.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

	public static String getFileName(String pathandname) {
		// A path without any slash yields null, not an empty string; for example "/sd/a.jpg" gives
		// "a.jpg".
		int start = pathandname.lastIndexOf("/");
		String fileName = "";
		if (start != -1) {
			fileName = pathandname.substring(start + 1);
		} else {
			fileName = null;
		}
		return fileName;
	}

	public static String getFileExtend(String pathandname) {
		// Searches the whole string, so a dot in a directory counts: "/sd/pic.v2/a" gives "v2/a";
		// no dot at all yields null.
		int start = pathandname.lastIndexOf(".");
		String ext = "";
		if (start != -1) {
			ext = pathandname.substring(start + 1);
		} else {
			ext = null;
		}
		return ext;
	}
	
	//用于服务器接收
	public static String getFileExtendUsedInHttpForm(String extend){
		// Exact, case-sensitive match: "jpg" becomes "jpeg", and any other value, say "bmp", is
		// returned unchanged.
		if(extend.equals("jpeg") || extend.equals("jpg")) {
			extend = "jpeg";
		} else if(extend.equals("png")) {
			extend = "png";
		} else if(extend.equals("gif")) {
			extend = "gif";
		} 
		
		return extend;
	}
	
	public static void saveCarmarUploadPic(Bitmap bitmap, String picFilePath){
		BufferedOutputStream bos=null;
		ByteArrayOutputStream baos=null;
		FileOutputStream fos=null;
		try {
			baos=new ByteArrayOutputStream();
			// The image is encoded in memory first, so compression runs even when storage then
			// turns out to be unavailable.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] bys=baos.toByteArray();			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				String upload_dir=Environment.getExternalStorageDirectory()+"/iQinren/upload/";
				File file_dir=new File(upload_dir);
				if (!file_dir.exists())
				{
					file_dir.mkdir();
				}
				File file=new File(picFilePath);
				file.delete();
				if(!file.exists())
				{
					file.createNewFile();
					Log.e("coder", file.getPath());
				}
				
				 fos=new FileOutputStream(file);
			     bos=new BufferedOutputStream(fos);
				bos.write(bys);
			}
			else 
			{
				Log.e("coder", "SD card is not avaiable/writeable right now.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (baos!=null)
			{
				try {
					baos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
			// bos is closed before fos so its buffered bytes are flushed into the still-open file
			// stream.
			if (bos!=null)
			{
				try {
					bos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
			if (fos!=null)
			{
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
	
}
