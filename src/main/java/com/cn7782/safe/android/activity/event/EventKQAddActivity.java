/*
 * Lets a user record an attendance start or end punch with their current location, a note and an
 * optional photo. On creation it keeps both bottom buttons disabled and asks the
 * "user_kq_status_info" service which punch is due. The reply stores statusNum and may enable the
 * buttons. Each resume clears the location and requests a fresh fix, which MyLocationReceiver
 * writes into lat, lng, strAddress and isHasLocation. A camera or gallery image is re-encoded into
 * the temp photo directory and becomes photoPath. Submitting sends all of this through KQApi.kq
 * and, on success, saves the punch time and tracking flag before finishing.
 */
package com.cn7782.safe.android.activity.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.CKActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.KQApi;
import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.util.BitMapCompressUtil;
import com.cn7782.safe.android.util.ExifInterfaceUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.SysUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.BottomSubmitBtn;
import com.cn7782.safe.android.view.BottomSubmitBtn.OnSubmitOnClickListener;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen for one attendance punch; its fields are written by the location receiver, the status
 * request and the photo flow, and read together when the punch is submitted.
 */
public class EventKQAddActivity extends CKActivity implements OnClickListener {
  private static final String TAG = "coder";
  TextView tv_eventtype;
  EditText et_content;
  TextView tv_address;
	
  private ImageView ly_camera;
  /**
   * Last coordinates from a location broadcast; they stay 0.0 until one arrives with "lat" or
   * "lng" extras, and are sent as they are with the punch.
   */
  private double lat, lng;
  /**
   * Set only when a broadcast carries an address and cleared on every resume; validate() refuses
   * to submit while it is false.
   */
  private boolean isHasLocation;
  private String strAddress;
  /**
   * Empty means no photo, and submitEvent then sends a null file; otherwise it points at the
   * re-encoded copy rather than the camera or gallery original.
   */
  private String photoPath = "";
  private Dialog dialog;
  /**
   * Punch number from the status service, "1" or "2"; it stays null until that reply arrives, and
   * the submit button is enabled only in those same two cases.
   */
  private String statusNum;
  private String event_type = "T_CHECK_ATTENDANCE";
  LinearLayout lyCamera;
  private String photoUploadTempName;
  private BottomSubmitBtn bottom_subitbtn;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window win = getWindow();
    // show over the lock screen
    win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    // The screen-on and keep-on flags are skipped when the launching intent sets SCREEN_OFF.
    if (!getIntent().getBooleanExtra("SCREEN_OFF", false))
      win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    findViewById();
    setListener();
    // Both buttons stay disabled until isDaKa's reply confirms that a first or second punch is
    // due.
    bottom_subitbtn.setLySubmit1Clickable(false);
    bottom_subitbtn.setLySubmit2Clickable(false);
    initData();
  }
  
  
	@Override
	protected void onResume() {
		LogUtil.e(TAG, "--kq-onresume  定位--");
		// Any fix from before the pause is discarded, so a punch cannot use a stale address; the
		// receiver sets these again once the application's location request answers.
		isHasLocation = false;
		strAddress = "";
		tv_address.setText("正在定位中...");
		BaseApplication.getInstance().requestLocationInfo();
		super.onResume();
	}

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (myLocationReceiver != null)
      unregisterReceiver(myLocationReceiver);
    BaseApplication.getInstance().stopLocationClient();
  }

  private void initData() {
    isDaKa();
    
  }

  private void findViewById() {
    // The layout is inflated detached and appended to the body container from the base activity,
    // so child views are looked up through view, not the activity.
    View view = super.getLayoutInflater().inflate(R.layout.event_kq_add, null);
    ly_camera = (ImageView) view.findViewById(R.id.ly_camera);
    tv_address = (TextView) view.findViewById(R.id.tv_address);
    et_content = (EditText) view.findViewById(R.id.et_content);
    lyCamera = (LinearLayout) view.findViewById(R.id.lyCamera);
    lyCamera.setOnClickListener(this);
    bottom_subitbtn = (BottomSubmitBtn) view.findViewById(R.id.bottom_subitbtn);
    bottom_subitbtn.setTvSubmit1Text("考勤");
    bottom_subitbtn.setTvSubmit2Text("放弃考勤");
   
    LinearLayout layout = getBodyLayout();
    layout.addView(view);

    setTitle("考勤");
    setLeftBtn("");
    setLeftBtnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});
    // The receiver is registered here, before onResume requests the first fix, so that fix can be
    // delivered.
    myLocationReceiver = new MyLocationReceiver();
    IntentFilter filter1 = new IntentFilter();
    filter1.addAction("com.cn7782.safe.android.mylocation");
    SysUtil.registerNotExported(this, myLocationReceiver, filter1);
    // isDaKa shows this dialog during the status request; submitEvent later replaces it with a
    // fresh one.
    dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
    // Preview of the chosen or taken photo, hidden until setBitmapToImageView has a bitmap.
    imageLocation = (ImageView) view.findViewById(R.id.image_location);
  }
  
  private void setListener() {
	 ly_camera.setOnClickListener(this);
	bottom_subitbtn.setOnSubmitOnClickListener(new OnSubmitOnClickListener() {
		
		@Override
		public void submit1Click() {
			// Only location is checked; the note may be empty and the photo is optional.
			if (validate()) {
		        if (NetWorkUtil.isNetworkAvailable(EventKQAddActivity.this)) {
			        	
							 // submitEvent does not read the boolean argument.
							 submitEvent(et_content.getText().toString(),
										true);
		        } else {
		            ToastUtil.showMessage(EventKQAddActivity.this, getResources().getString(R.string.not_connected_network));
		          }
		        
		        Log.i("CK", "点击打卡");

		      }
			
		}
		
		@Override
		public void submit2Click() {
			onBackPressed();
		}
	});
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.i("requestCode", requestCode + "");
    Log.i("resultCode", resultCode + "");
    Log.i("resultCode", Activity.RESULT_OK+"");
    // Gallery pick: the image's file path is read from the media store row for the returned URI.
    if (requestCode == GlobalConstant.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && intent != null) {
    	Uri originalUri = intent.getData();
        LogUtil.d(TAG, "originalUri:"+originalUri.toString());
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.LATITUDE,MediaStore.Images.Media.LONGITUDE,MediaStore.Images.Media._ID,MediaStore.Images.Media.DATE_ADDED,MediaStore.Images.Media.DATE_TAKEN};
                 // query the media store for the selected image
                 Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                 // column index of the selected image's file path
                 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                 // move to the first row before reading
                 cursor.moveToFirst();
                 photoPath = cursor.getString(column_index);
                 int latColumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
                 int lngColumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                 int date_addedColumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                 cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                 // These locals shadow the fields, so the picked image's coordinates are only
                 // logged and the punch still uses the broadcast location.
                 double lat = cursor.getDouble(latColumn_index);
                 double lng = cursor.getDouble(lngColumn_index);
                 long date_added = cursor.getLong(date_addedColumn_index);
                
                 LogUtil.d(TAG, "date_added:"+date_added);
                 LogUtil.d(TAG, "lat:"+lat+"lng:"+lng);
                 setBitmapToImageView();
                 ToastUtil.showMessage(context, "选择图片成功");
    } else if (requestCode == GlobalConstant.RESULT_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
      // Camera shot: the camera wrote to the file named in onClick, so the path is rebuilt from
      // the temp directory and photoUploadTempName.
      photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + photoUploadTempName;
      setBitmapToImageView();
      
      ToastUtil.showMessage(context, "拍照成功");
      
    }else if(requestCode == 9 && resultCode == Activity.RESULT_OK){
    	// A result for request code 9 with RESULT_OK closes this screen.
    	finish();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }
  
  private void setBitmapToImageView() {
	  // The photo is loaded through the compression helper and its EXIF orientation is read, so
	  // the preview and upload show it upright.
	  Bitmap bi = BitMapCompressUtil.getimage(photoPath);
      int degree = ExifInterfaceUtil.readPictureDegree(photoPath);
      Log.d(TAG, "degrees:"+degree);
      // A rotated photo is turned upright and saved as a new file; for example, an 800x600 bitmap
      // with degree 90, rotated about its centre, becomes 600x800.
      if(degree!=0&&bi!=null){
      Matrix m = new Matrix();
      m.setRotate(degree,
                   (float) bi.getWidth() / 2, (float) bi.getHeight() / 2);
      int width=bi.getWidth(); 
      int height=bi.getHeight(); 
      bi = Bitmap.createBitmap(bi, 0, 0, width, height, m,true);
      // Kept so that a failed save puts photoPath back on the source file instead of the new name
      // that saveMyBitmap assigns first.
      String originalPath = photoPath;
      try {
      	
			saveMyBitmap(bi);
		} catch (Exception e) {
			Log.e(TAG, "e--toString----"+e.toString());
			photoPath = originalPath;
		}
      
      	//选取的照片旋转过，显示旋转后的图片
      	  imageLocation.setVisibility(View.VISIBLE);
          imageLocation.setImageBitmap(bi);
      }else if(degree==0&&bi!=null){
      	//没有旋转的取选取原本的照片
      	try {  
      		// An upright photo is still rewritten as JPEG at quality 100 from the loaded bitmap,
      		// and photoPath moves to that copy only if the write succeeds.
      		String testPhotoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + System.currentTimeMillis() +"_cmproess.jpg";
            FileOutputStream testOut = new FileOutputStream(new File(testPhotoPath));
            try {
              bi.compress(Bitmap.CompressFormat.JPEG, 100, testOut);  
            } finally {
              testOut.close();
            }
            //压缩后的路径赋值给原本路径
            photoPath = testPhotoPath;
        } catch (IOException e) {  
            e.printStackTrace();  
        }
			// When the helper returns null, neither branch runs, so no preview is shown and
			// photoPath keeps the raw path.
			imageLocation.setVisibility(View.VISIBLE);
			imageLocation.setImageBitmap(bi);
      	
      }
  }
  ImageView imageLocation;
 

  public void saveMyBitmap(Bitmap mBitmap) throws IOException{    
          // photoPath is switched to the new name before writing, which is why the caller restores
          // it when this throws.
          photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + System.currentTimeMillis()+"r.jpg"; 
          File imagePathFile = new File(photoPath);
          imagePathFile.createNewFile();
          FileOutputStream fOut = null;    
          try{    
	          fOut = new FileOutputStream(imagePathFile);
	      } 
	      catch (FileNotFoundException e) 
	      {
	          e.printStackTrace();
	      }
          mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);    
          try    
          {    
              fOut.flush();    
          } catch (IOException e) {    
              e.printStackTrace();    
          }
          try    
          {    
              fOut.close();    
          } catch (IOException e) {    
              e.printStackTrace();    
          }    
   }    

  private boolean validate() {
	  // After onResume the address view shows the locating message, so its length is not zero;
	  // isHasLocation is what blocks submission until a broadcast arrives.
	  if (!isHasLocation || tv_address.getText().length() == 0) {
      ToastUtil.showMessage(this, "暂时还没有定位到您的当前位置!");
      return false;
    }
	  return true;
  }



private void submitEvent(String event_content, boolean isDAKA) {
  // A new progress dialog is made for each submission and dismissed when the callback runs.
  dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
  if (dialog != null) {
    dialog.show();
  }

  File file = null;
  if (!TextUtils.isEmpty(photoPath))
    file = new File(photoPath);
  KQApi.kq(ApiName.KQ.KQ, SharePreferenceUtil.getGroup_Id(this), SharePreferenceUtil.getMyUser_Id(this), 
		   event_type, event_content, lat, lng,
          strAddress,statusNum,"",file, new ApiCallBack() {
            @Override
            public void onGetResult(JSONObject json, String api, int errorCode) {
              if (dialog != null)
                dialog.dismiss();
              // An errorCode of 0 or a missing body counts as a service failure, and the screen
              // stays open for another try.
              if (errorCode == 0 || json == null) {
            	  ToastUtil.showMessage(EventKQAddActivity.this, R.string.error_service_tip);
              } else {
                try {
                  // Only a response that passes checkCommonReturn finishes the screen; exceptions
                  // are logged and also leave it open.
                  if (EventKQAddActivity.this.checkCommonReturn(json)) {
                          Log.i("接口返回结果", json.toString());
                          // A first punch ("1") turns location tracking on and stores
                          // daka_bengin_time; any other value turns it off and stores
                          // daka_end_time, both in epoch milliseconds.
                          if(statusNum.equals("1")){
                        	  Log.i("CK", "打了上班卡，开启定位跟踪功能");
                        	  SharePreferenceUtil.saveLocStatus(EventKQAddActivity.this.context, true);
                        	  SharePreferenceUtil.saveSharePrefernceLong(context, "daka_bengin_time", System.currentTimeMillis());
                          }else{
                        	  Log.i("CK", "打了下班卡，关闭定位跟踪功能");
                        	  SharePreferenceUtil.saveLocStatus(EventKQAddActivity.this.context, false);
                        	  SharePreferenceUtil.saveSharePrefernceLong(context, "daka_end_time", System.currentTimeMillis());
                          }
                                           
                    ToastUtil.showMessage(EventKQAddActivity.this.context, "成功考勤");
                    finish();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }

          });
}

private void isDaKa() {
	
	// Uses the dialog created in findViewById, which onFinish dismisses whether the request
	// succeeds or fails.
	if (dialog != null) {
		    dialog.show();
		  }
try {

JSONObject jsonRequest = new JSONObject();
jsonRequest.put("group_account", SharePreferenceUtil.getGroup_Account(context));
jsonRequest.put("id", SharePreferenceUtil.getMyUser_Id(context));

// Asks the server for the user's punch count today, keyed by group account and user id.
AsyncHttpClientUtil.request("user_kq_status_info", jsonRequest,
new JsonHttpResponseHandler(){
@Override
public void onSuccess(int statusCode, JSONObject response) {
  super.onSuccess(statusCode, response);
  LogUtil.d("response",  "arg1:"+response);
  try {
		String errorMsg = JsonUtil.getCommonReturn(response);
		Log.i("接口返回结果", response.toString());
		// The buttons change only when the common return reads "true"; any other result leaves
		// them disabled.
		if ("true".equals(errorMsg)) {
			String strDaKa = JsonUtil.getReturnInfoObject(response).getString("card_number");
			Log.i("打卡次数", strDaKa);
			// card_number "1" or "2" enables both buttons and labels the first one as
			// start-of-work or end-of-work attendance; "3" changes only the label, so the buttons
			// stay disabled.
			if(strDaKa != null && strDaKa.equals("1")){
				statusNum = strDaKa;
				
				bottom_subitbtn.setLySubmit1Clickable(true);
				bottom_subitbtn.setLySubmit2Clickable(true);
				bottom_subitbtn.setTvSubmit1Text("上班考勤");
			}else if(strDaKa != null && strDaKa.equals("2")){
				statusNum = strDaKa;
				
				bottom_subitbtn.setLySubmit1Clickable(true);
				bottom_subitbtn.setLySubmit2Clickable(true);
				bottom_subitbtn.setTvSubmit1Text("下班考勤");
			}
			if(strDaKa != null && strDaKa.equals("3")){
				bottom_subitbtn.setTvSubmit1Text("当天已完成考勤");
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

@Override
public void onFailure(Throwable error, String content) {
  super.onFailure(error, content);
  Log.e("coder","onFailure"+content+error.toString());
  // A failed status request only shows a toast and leaves both buttons disabled.
  ToastUtil.showMessage(context, R.string.error_service_tip);
}

@Override
public void onFinish() {
  if (dialog != null) {
	    dialog.dismiss();
	  }
  super.onFinish();
}

});

   } catch (Exception e) {
e.printStackTrace();
}
}


@Override
public void onClick(View v) {
  switch (v.getId()) {

  case R.id.ly_camera:
  case R.id.lyCamera:
	  // The image view and its container both open the same choice dialog, with a title, a camera
	  // item and a cancel item.
	  ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
  	mItems.add(new DialogItem(R.string.sel_photo_title, R.layout.custom_dialog_title));
      mItems.add(new DialogItem(R.string.sel_photo_camera, R.layout.custom_dialog_normal){
		@Override
		public void onClick() {
			Log.d("coder", " 拍照");
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is stored before launch so the result handler can find the file, and the
			// temp directory is created first so the camera can write into it.
			photoUploadTempName = System.currentTimeMillis()+".jpg";
			Log.d(TAG, "photoUploadTempName:"+photoUploadTempName);
			File dirFile=new File(PhotoConfig.PHOTO_UPLOAD_TEMP_DIR);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirFile,
					photoUploadTempName)));
			EventKQAddActivity.this.startActivityForResult(i, GlobalConstant.RESULT_CAPTURE_IMAGE);
			
		}});
      mItems.add(new DialogItem(R.string.sel_photo_cancel, R.layout.custom_dialog_cancel));
      SelDialogTools.createCustomDialog(this, mItems, R.style.CustomDialogOld);
    break;
  default:
    break;
  }

}



MyLocationReceiver myLocationReceiver;

/**
 * 自定义定位广播接收器
 */
class MyLocationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.cn7782.safe.android.mylocation")) {
      // Each extra is applied on its own, so a broadcast without "address" updates the coordinates
      // but does not mark the location as found.
      if (intent.hasExtra("address")) {
        strAddress = intent.getStringExtra("address");
        tv_address.setText(strAddress);
        isHasLocation = true;
      }
      if (intent.hasExtra("lat")) {
        lat = intent.getDoubleExtra("lat", 0.0);
      }
      if (intent.hasExtra("lng")) {
        lng = intent.getDoubleExtra("lng", 0.0);
      }
    }
  }
}
}
