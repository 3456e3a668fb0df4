/*
 * Collects an event report: the user picks one of eight report types, writes text, may attach a
 * camera photo, and must have received a location broadcast before submitting. MyLocationReceiver
 * is registered in findViewById and unregistered in onDestroy, and it fills strAddress, lat, lng
 * and isHasLocation, which validate checks. The first submit button uploads directly through
 * EventsApi.submitEvent. The second passes the same fields to AllUserActivity and finishes this
 * screen when that returns RESULT_OK. An attached photo is re-encoded, or rotated, into
 * PhotoConfig.PHOTO_UPLOAD_TEMP_DIR, and photoPath is moved to the new copy.
 */
package com.cn7782.safe.android.activity.event;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.customer.CustomerListActivity;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.EventsApi;
import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.constrant.GlobalConstant;
import com.cn7782.safe.android.util.BitMapCompressUtil;
import com.cn7782.safe.android.util.ExifInterfaceUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.BottomSubmitBtn;
import com.cn7782.safe.android.view.BottomSubmitBtn.OnSubmitOnClickListener;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class EventSBAddActivity extends CoderActivity implements OnClickListener{
	private static final String TAG = "coder";
	Context context = this;
	
	private ImageView ly_camera;
	/**
	 * Set each time the camera option is chosen, and read back when the RESULT_CAPTURE_IMAGE
	 * result arrives to rebuild the photo path.
	 */
	private String photoUploadTempName;
	LinearLayout lyCamera;
	TextView tv_address;
	/**
	 * Set only by MyLocationReceiver when an address extra arrives, and never cleared afterwards.
	 */
	private boolean isHasLocation;//是否已获取到定位地址
	EditText et_content;
	TextView tvCustomer;
	
	/**
	 * lat, lng and strAddress are written only by MyLocationReceiver; until a broadcast arrives
	 * they stay 0.0, 0.0 and null, and both submit paths send them as they are.
	 */
	private double lat;
	private double lng;
	private String strAddress;
	/**
	 * event_type is always "T_REPORT" here; reportType is overwritten by switchTextViewBackground,
	 * and the preselection in findViewById makes it "TYPE_6" from the start.
	 */
	private String title = "",event_type = "T_REPORT",reportType="";
	
	/**
	 * Progress dialog shown by submitEvent and dismissed in its callback or on the empty-input
	 * branch.
	 */
	private Dialog dialog;
	/**
	 * Photo preview, shown only after setBitmapToImageView has produced a bitmap; tapping it opens
	 * photoPath in an external viewer.
	 */
	private ImageView  imageLocation;

	private BottomSubmitBtn bottom_subitbtn;
	/**
	 * Empty means no photo, which submitEvent turns into a null file; otherwise it points at the
	 * latest re-encoded or rotated copy.
	 */
	private String photoPath="";
	private TextView tvType1,tvType2,tvType3,tvType4,tvType5,tvType6,tvType7,tvType8;
	/**
	 * These request codes, with the two GlobalConstant ones, select the branch in
	 * onActivityResult.
	 */
	private static final int SEL_OTHER_QDREQUESTCODE = 1111;
	private static final int SEL_CUSTOMER_REQUESTCODE = 2222;
	
	/**
	 * Filled from the customer picker's result; both stay empty when no customer is chosen and are
	 * still sent.
	 */
	String cus_id = "",cus_name="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.event_sb_add);
		findViewById();
		setListener();
		BaseApplication.getInstance().requestLocationInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(myLocationReceiver!=null){
			unregisterReceiver(myLocationReceiver);
		}
		BaseApplication.getInstance().stopLocationClient();
	}

	/**
	 * Besides looking up views, this sets the title, wires the back arrow, registers the location
	 * receiver, builds the progress dialog and preselects a report type.
	 */
	private void findViewById() {
		setTitle("上报");
		hideBtnRight();
		// The back arrow goes through onBackPressed so the discard-confirmation rule applies to it
		// as well.
		this.getBtnLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventSBAddActivity.this.onBackPressed();
			}
		});
		this.ly_camera = (ImageView) findViewById(R.id.ly_camera);
		tv_address = (TextView) findViewById(R.id.tv_address2);
		et_content = (EditText) findViewById(R.id.et_content2);
		lyCamera = (LinearLayout) findViewById(R.id.lyCamera);
		lyCamera.setOnClickListener(this);
		bottom_subitbtn = (BottomSubmitBtn) findViewById(R.id.bottom_subitbtn);
		bottom_subitbtn.setTvSubmit1Text("上报所有同事");
		bottom_subitbtn.setTvSubmit2Text("上报这些同事");
		
		imageLocation = (ImageView) findViewById(R.id.image_location);
		imageLocation.setOnClickListener(this);
		
		myLocationReceiver = new MyLocationReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.cn7782.safe.android.mylocation");
		// The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED keeps the receiver from
		// getting this action from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myLocationReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myLocationReceiver, filter1);
		}
		
		title = getString(R.string.report_str);
		dialog = ProgressDialogUtil.getProgressDialog(this,R.string.submiting);
		tvType1 = (TextView) findViewById(R.id.tvType1);
		tvType2 = (TextView) findViewById(R.id.tvType2);
		tvType3 = (TextView) findViewById(R.id.tvType3);
		tvType4 = (TextView) findViewById(R.id.tvType4);
		tvType5 = (TextView) findViewById(R.id.tvType5);
		tvType6 = (TextView) findViewById(R.id.tvType6);
		tvType7 = (TextView) findViewById(R.id.tvType7);
		tvType8 = (TextView) findViewById(R.id.tvType8);
		
		// Preselecting the fifth type highlights tvType5 and sets reportType to "TYPE_6" before
		// the user touches anything.
		switchTextViewBackground(5);
		tvCustomer = (TextView) findViewById(R.id.tvCustomer);
	}
	private void setListener(){
		tvType1.setOnClickListener(this);
		tvType2.setOnClickListener(this);
		tvType3.setOnClickListener(this);
		tvType4.setOnClickListener(this);
		tvType5.setOnClickListener(this);
		tvType6.setOnClickListener(this);
		tvType7.setOnClickListener(this);
		tvType8.setOnClickListener(this);
		tvCustomer.setOnClickListener(this);
		ly_camera.setOnClickListener(this);
		// Both buttons run validate, then the network check, in that order; either failure only
		// shows a toast.
		bottom_subitbtn.setOnSubmitOnClickListener(new OnSubmitOnClickListener() {
			
			@Override
			public void submit1Click() {
				if(validate()){
					if(NetWorkUtil.isNetworkAvailable(EventSBAddActivity.this)){
						submitEvent(et_content.getText().toString());
					}else{
						ToastUtil.showMessage(EventSBAddActivity.this, getResources().getString(R.string.not_connected_network));
					}
				}
			}
			
			@Override
			public void submit2Click() {
				// Hands the whole report to AllUserActivity instead of posting it; photoPath may
				// be an empty string, and lat, lng and strAddress are the latest broadcast values.
				if(validate()){
					if(NetWorkUtil.isNetworkAvailable(EventSBAddActivity.this)){//选择上报的同事
						Intent intent = new Intent(EventSBAddActivity.this, AllUserActivity.class);
						intent.putExtra("event_type", event_type);
						intent.putExtra("event_content", et_content.getText().toString());
						intent.putExtra("event_loc_lat", lat);
						intent.putExtra("event_loc_lng", lng);
						intent.putExtra("event_loc_str", strAddress);
						intent.putExtra("event_photo_url", photoPath);
						intent.putExtra("cus_id", cus_id);
						intent.putExtra("cus_name", cus_name);
						intent.putExtra("type", reportType);
						Log.i("event_photo_url", photoPath);
						startActivityForResult(intent,SEL_OTHER_QDREQUESTCODE);
					}else{
						ToastUtil.showMessage(EventSBAddActivity.this, getResources().getString(R.string.not_connected_network));
					}
				}
			}
		});
	}
	
	/**
	 * Highlights one type view (white text, pressed background), resets the other seven to normal,
	 * and stores that view's API code in reportType. Views 1 to 4 map to TYPE_1 to TYPE_4, 5 to
	 * TYPE_6, 6 to TYPE_7, 7 to TYPE_8 and 8 to TYPE_5. Any other argument reaches default and
	 * changes nothing.
	 */
	private void switchTextViewBackground(int type){
		switch (type) {
		case 1:
			reportType="TYPE_1";
			tvType1.setTextColor(getResources().getColor(R.color.white));
			tvType1.setBackgroundResource(R.color.btn_color_pressed);
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 2:
			reportType="TYPE_2";
			tvType2.setTextColor(getResources().getColor(R.color.white));
			tvType2.setBackgroundResource(R.color.btn_color_pressed);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 3:
			reportType="TYPE_3";
			tvType3.setTextColor(getResources().getColor(R.color.white));
			tvType3.setBackgroundResource(R.color.btn_color_pressed);			
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 4:
			reportType="TYPE_4";
			tvType4.setTextColor(getResources().getColor(R.color.white));
			tvType4.setBackgroundResource(R.color.btn_color_pressed);
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 5:
			reportType="TYPE_6";
			tvType5.setTextColor(getResources().getColor(R.color.white));
			tvType5.setBackgroundResource(R.color.btn_color_pressed);
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 6:
			reportType="TYPE_7";
			tvType6.setTextColor(getResources().getColor(R.color.white));
			tvType6.setBackgroundResource(R.color.btn_color_pressed);
			
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			
			
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		case 7:
			reportType="TYPE_8";
			tvType7.setTextColor(getResources().getColor(R.color.white));
			tvType7.setBackgroundResource(R.color.btn_color_pressed);
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			
			tvType8.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType8.setBackgroundResource(R.color.btn_color_normal);
			break;
		// Tapping tvType8 calls this with 8, so reportType becomes "TYPE_5" and views 1 to 7 are
		// reset.
		case 8:
			reportType="TYPE_5";
			tvType8.setTextColor(getResources().getColor(R.color.white));
			tvType8.setBackgroundResource(R.color.btn_color_pressed);
			tvType4.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);
			tvType2.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);
			tvType3.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);
			tvType1.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);
			tvType5.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);
			tvType6.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			tvType7.setTextColor(getResources().getColor(R.color.tab_font_color));
			tvType7.setBackgroundResource(R.color.btn_color_normal);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resolves the picked content URI through MediaStore to a file path in the DATA column.
		// The lat and lng read below are locals that are only logged, so the report's location
		// fields are not changed by the photo.
		if(requestCode == GlobalConstant.RESULT_LOAD_IMAGE && resultCode == RESULT_OK &&data!=null){
			Uri originalUri = data.getData();
			LogUtil.d(TAG, "originalUri:"+originalUri.toString());		
			String[] proj = {MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.LATITUDE,
					MediaStore.Images.Media.LONGITUDE,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATE_TAKEN};
			Cursor cursor = managedQuery(originalUri, proj, null, null,null);
			// 获得用户选择的图片的索引值
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);;
			// 将光标移至开头
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			photoPath = cursor.getString(column_index);
			int latColumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
			int lngColumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
			int date_addedColumn_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
			// The result is discarded; the call only throws IllegalArgumentException if the column
			// is absent from the query.
			cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
			double lat = cursor.getDouble(latColumn_index);
			double lng = cursor.getDouble(lngColumn_index);
			LogUtil.d(TAG,"date_added:"+cursor.getLong(date_addedColumn_index));
				LogUtil.d(TAG,"lat:"+lat+"lng:"+lng);
			setBitmapToImageView();
			ToastUtil.showMessage(context, "选择图片成功");
		}else if(requestCode == GlobalConstant.RESULT_CAPTURE_IMAGE && resultCode == RESULT_OK){
			// The camera wrote to new File(dir, photoUploadTempName); this plain concatenation
			// names the same file only if PHOTO_UPLOAD_TEMP_DIR ends with a separator.
			photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR+photoUploadTempName;
			setBitmapToImageView();
			ToastUtil.showMessage(context, "拍照成功");
		}else if(requestCode == SEL_OTHER_QDREQUESTCODE && resultCode == RESULT_OK){
			finish();
		}else if(requestCode == SEL_CUSTOMER_REQUESTCODE && resultCode == RESULT_OK){
			// Reads data without a null check, so the customer picker must return an intent with
			// RESULT_OK.
			LogUtil.e(TAG,"SEL_CUSTOMER_REQUESTCODE");
			if(data.hasExtra("selCusId")){
				cus_id = data.getStringExtra("selCusId");
			}
			if(data.hasExtra("selCusName")){
				cus_name = data.getStringExtra("selCusName");
				tvCustomer.setText(cus_name);
			}
			
		}
		
		// The base class sees every result after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 设置图片
	 */
	private void setBitmapToImageView(){
		// The bitmap may be null, and the EXIF rotation is read from the same path. A nonzero
		// angle takes the rotate-and-save branch; zero takes the plain re-encode branch.
		Bitmap bitmap = BitMapCompressUtil.getimage(photoPath);  
        int degrees = ExifInterfaceUtil.readPictureDegree(photoPath);
        Log.d(TAG, "degrees:"+degrees);
        // Rotates about the bitmap centre, then saves the result through saveMyBitmap, which
        // repoints photoPath at the new file.
        if(degrees != 0 && bitmap != null){
            Matrix m = new Matrix();  
            // 设置旋转角度  
            m.setRotate(degrees,  (float) bitmap.getWidth() / 2,  
                    (float) bitmap.getHeight() / 2);  
            // 重新绘制Bitmap  
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // For a 90-degree turn, an 800x600 bitmap comes out 600x800; the last argument true
            // enables filtering while resampling.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,  
            		height, m,true);  
            // saveMyBitmap assigns photoPath before it writes, so a failed save must put back the
            // previous path.
            String originalPath = photoPath;
            try {
				saveMyBitmap(bitmap);
			} catch (Exception e) {
				Log.e(TAG,"e--toString----"+e.toString());
				photoPath = originalPath;
			}
            // If saveMyBitmap throws, the error is logged, photoPath goes back to the original
            // file and the rotated bitmap is still shown.
            imageLocation.setVisibility(View.VISIBLE);
            imageLocation.setImageBitmap(bitmap);
        }else{
        	// A null bitmap falls through here and changes nothing: no preview, and photoPath is
        	// unchanged.
        	if(degrees == 0 && bitmap != null){
        		try {
						String tempName = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR
								+ System.currentTimeMillis()+ "_cmproess.jpg";
						FileOutputStream out = new FileOutputStream(new File(tempName));
						// The finally block closes the stream even when compress or flush throws.
						try {
							bitmap.compress(CompressFormat.JPEG, 100, out);
							out.flush();
						} finally {
							out.close();
						}
						photoPath = tempName;
				} catch (IOException e) {
					e.printStackTrace();
				}
        		imageLocation.setVisibility(View.VISIBLE);
                imageLocation.setImageBitmap(bitmap);
        	}
        }
	}
	
	 /**
	  * Points photoPath at "<millis>r.jpg" in the temp directory, then writes the bitmap as PNG.
	  * An IOException from createNewFile reaches the caller; flush and close errors are only
	  * printed.
	  */
	 public void saveMyBitmap(Bitmap bitmap) throws IOException {
		 photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR +System.currentTimeMillis()+"r.jpg";
		 
		 File f = new File(photoPath);
		 f.createNewFile();
		 FileOutputStream fOut = null;
		 try{
		  fOut = new FileOutputStream(f);
		 }catch (FileNotFoundException e1) {
		  e1.printStackTrace();
		 }
		 
		 bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		 try{
		  fOut.flush();
		 }catch (IOException e) {
		  e.printStackTrace();
		 } 
		 
		 try{
		  fOut.close();
		 }catch (IOException e) {
		  e.printStackTrace();
		 }
		 }

	/**
	 * 判断是否录入过数据
	 */
	private boolean validateHasData() {
		// True when either text or a photo path exists; the report type and customer do not count.
		// onBackPressed uses it to decide whether to ask before leaving.
		if (!TextUtils.isEmpty(et_content.getText().toString())
				||!TextUtils.isEmpty(photoPath)) {
			return true;
		} else {
			return false;
		}
	}
	private boolean validate() {
		// Checks run in order: location, then type, then text. The first failure shows its toast
		// and returns false, and a location needs both the flag and non-empty address text.
		if(!isHasLocation||tv_address.getText().length()==0){
			ToastUtil.showMessage(this, "暂时还没有定位到您的当前位置!");
			return false;
		}else if(TextUtils.isEmpty(reportType)){
			ToastUtil.showMessage(this, "请选择上报类型");
			return false;
		}
		else if (TextUtils.isEmpty(et_content.getText().toString())){
			ToastUtil.showMessage(this, "请填写上报内容");
			return false;
		}else {
			return true;
		}
	}
	/**
	 * 上报事件
	 */
	private void submitEvent(String event_content){
		// The dialog is shown first, so every branch below must dismiss it: the empty-input branch
		// here, and the callback for a request.
		if(dialog!=null ){
			dialog.show();
		}
		// Both submit paths pass validate first, which requires non-empty text, so from this
		// screen the else branch runs.
		if(TextUtils.isEmpty(photoPath)&&TextUtils.isEmpty(event_content)){
			if(dialog!=null){
				dialog.dismiss();
			}
			ToastUtil.showMessage(context, "上报内容不能为空！");
		}else{
			// A null file sends the report without an attachment.
			File file = null;
			if(!TextUtils.isEmpty(photoPath)){
				file = new File(photoPath);
			}
			EventsApi.submitEvent(ApiName.Event.SUBMIT_EVENT_INFO, 
					SharePreferenceUtil.getGroup_Id(this), SharePreferenceUtil.getMyUser_Id(this),
					"", event_type, event_content,lat
					, lng, strAddress, reportType,cus_id,cus_name, file, new ApiCallBack() {
				
				@Override
				public void onGetResult(JSONObject response, String apiName, int errorCode) {
					if(dialog != null){
						dialog.dismiss();
					}
					if(errorCode != 0  && response!=null){
						LogUtil.d("response", "arg1:"+response.toString());
						try {
							if(checkCommonReturn(response)){
								ToastUtil.showMessage(EventSBAddActivity.this, "上报成功!");
								setResult(RESULT_OK);
								EventSBAddActivity.this.finish();
							}else{
								ToastUtil.showMessage(EventSBAddActivity.this, getString(R.string.error_service_tip));
							}
							
						} catch (Exception e) {
						}
					}else{
						ToastUtil.showMessage(EventSBAddActivity.this, R.string.error_service_tip);
					}
				}
			});
		}
	}
	
	
	@Override
	public void onBackPressed() {
		if(validateHasData()){//如果录入过信息
			showBackDialog();//显示对话框
		}else{
			super.onBackPressed();
			EventSBAddActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvType1:
			switchTextViewBackground(1);
			break;
		case R.id.tvType2:
			switchTextViewBackground(2);
			break;
		case R.id.tvType3:
			switchTextViewBackground(3);
			break;
		case R.id.tvType4:
			switchTextViewBackground(4);
			break;
		case R.id.tvType5:
			switchTextViewBackground(5);
			break;
		case R.id.tvType6:
			switchTextViewBackground(6);
			break;
		case R.id.ly_camera:
		case R.id.lyCamera://照相
			// Builds a three-item chooser: a title row, a camera row that does the capture, and a
			// cancel row.
			ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
			 mItems.add(new DialogItem(R.string.sel_photo_title, R.layout.custom_dialog_title));
			mItems.add(new DialogItem(R.string.sel_photo_camera,
					R.layout.custom_dialog_normal) {

				@Override
				public void onClick() {
					Log.d(TAG, " 拍照");
					// Each capture gets a fresh "<millis>.jpg" name in the temp directory, created
					// if missing, and the camera app writes straight to it through EXTRA_OUTPUT.
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					photoUploadTempName = System.currentTimeMillis()+".jpg";
					Log.d(TAG, "photoUploadTempName:"+photoUploadTempName);
					File dirFile = new File(PhotoConfig.PHOTO_UPLOAD_TEMP_DIR);
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					i.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(dirFile,photoUploadTempName)));
					startActivityForResult(i, GlobalConstant.RESULT_CAPTURE_IMAGE);
				}
			});
			mItems.add(new DialogItem(R.string.sel_photo_cancel,
					R.layout.custom_dialog_cancel));
			SelDialogTools.createCustomDialog(this,
					mItems, R.style.CustomDialogOld);
			break;
		case R.id.image_location:
			Log.i("预览","图片预览");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Reachable only once the preview is visible, which happens after setBitmapToImageView
			// has given photoPath a value.
			intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
			startActivity(intent);
			break;
		case R.id.tvType7:
			switchTextViewBackground(7);
			break;
		case R.id.tvType8:
			switchTextViewBackground(8);
			break;
		case R.id.tvCustomer:

			// The CHOSSECUSTOMERLIST "from" extra and the user id go to the picker, and its reply
			// returns under SEL_CUSTOMER_REQUESTCODE.
			Intent iC = new Intent(this,CustomerListActivity.class);		
			iC.putExtra("from", CustomerListActivity.CHOSSECUSTOMERLIST);
			iC.putExtra("user_id", SharePreferenceUtil.getMyUser_Id(this));
			startActivityForResult(iC, SEL_CUSTOMER_REQUESTCODE);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created and registered in findViewById; onDestroy unregisters it only when it is non-null.
	 */
	MyLocationReceiver myLocationReceiver;
	/**
	 * Receives location broadcasts for the lifetime of the screen. Each extra is applied only when
	 * present, so the address, latitude and longitude can arrive in separate broadcasts, and only
	 * the address sets isHasLocation.
	 */
	class MyLocationReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Filtering is repeated here although the IntentFilter already limits delivery to this
			// one action.
			if(intent.getAction().equals("com.cn7782.safe.android.mylocation")){
				if(intent.hasExtra("address")){
					strAddress =intent.getStringExtra("address");
					tv_address.setText(strAddress);
					isHasLocation = true;
				}
				if(intent.hasExtra("lat")){
					lat = intent.getDoubleExtra("lat", 0.0);
				}
				if(intent.hasExtra("lng")){
					lng = intent.getDoubleExtra("lng", 0.0);
				}
			}
		}
	}
}
