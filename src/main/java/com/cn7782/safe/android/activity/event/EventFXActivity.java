/*
 * Builds a "share" screen where the user writes text, may attach a photo, and shares it with
 * colleagues along with their current position. The location arrives by broadcast into
 * MyLocationReceiver, which fills the address, lat and lng fields; validate() blocks both submit
 * buttons until an address has arrived. A photo comes from the camera or the gallery through
 * onActivityResult; setBitmapToImageView then rotates it by its EXIF angle and rewrites it to a
 * temp file, so photoPath ends up naming the file to upload. The first button posts straight
 * through EventsApi; the second hands the same fields to AllUserActivity and finishes once that
 * screen returns RESULT_OK.
 */
package com.cn7782.safe.android.activity.event;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.CKActivity;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.EventsApi;
import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.util.BitMapCompressUtil;
import com.cn7782.safe.android.util.ExifInterfaceUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.PhotoUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.SysUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.BottomSubmitBtn;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class EventFXActivity extends CKActivity implements View.OnClickListener {
	/**
	 * Request code for AllUserActivity; it is kept apart from the two photo codes (1000, 1001) so
	 * onActivityResult can tell the three results apart.
	 */
	private static final int SEL_OTHER_QDREQUESTCODE = 1;
	// 从相册选择图片
	private static final int SEL_ZJAC_PHOTO = 1000;
	// 拍照
	private static final int SEL_ZJPZ_PHOTO = 1001;
	private static final String TAG = "coder";
	private ImageView ly_camera;
	EditText et_content;
	/**
	 * Set when the camera is launched and read back when its result returns, because the camera
	 * result carries no path.
	 */
	private String photoUploadTempName;
	/**
	 * Empty means no photo; each photo step replaces it, so it names the latest rewritten file
	 * that is uploaded or passed on.
	 */
	private String photoPath= "";

	MyLocationReceiver myLocationReceiver;
	private String strAddress;
	TextView tv_address;
	/**
	 * Both stay 0 until a location broadcast supplies them.
	 */
	private double lat;
	private double lng;
	private Dialog dialog;
	private String title = "";
	/**
	 * Set only by a broadcast that carries an address; lat and lng alone do not set it.
	 */
	private boolean isHasLocation;
	private BottomSubmitBtn bottom_subitbtn;
	private String event_type = "T_SHARE";// 默认上报事件类型
	private ImageView imageLocation;
	LinearLayout lyCamera;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setListener, which uses ly_camera and bottom_subitbtn assigned here.
		findViewById();
		setListener();

		// 请求开始定位
		BaseApplication.getInstance().requestLocationInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created in findViewById, so this guards teardown if it was never
		// created.
		if (myLocationReceiver != null) {
			unregisterReceiver(myLocationReceiver);
		}
		// 关闭定位
		BaseApplication.getInstance().stopLocationClient();
	}

	/**
	 * 初始化布局
	 */
	private void findViewById() {
		// Inflated without a parent and attached to the base activity's body layout further down.
		View view = super.getLayoutInflater().inflate(R.layout.eventfx, null);
		setTitle("分享");
		setLeftBtn("");
		setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ly_camera = (ImageView) view.findViewById(R.id.ly_camera);
		tv_address = (TextView) view.findViewById(R.id.tv_address2);
		et_content = (EditText) view.findViewById(R.id.et_content2);
		bottom_subitbtn = (BottomSubmitBtn) view
				.findViewById(R.id.bottom_subitbtn);
		bottom_subitbtn.setTvSubmit1Text("分享给所有同事");
		bottom_subitbtn.setTvSubmit2Text("分享给这些同事");
		// image
		imageLocation = (ImageView) view.findViewById(R.id.image_location);
		lyCamera = (LinearLayout) view.findViewById(R.id.lyCamera);
		imageLocation.setOnClickListener(this);
		lyCamera.setOnClickListener(this);
		LinearLayout layout = getBodyLayout();
		layout.addView(view);

		// 接收定位广播
		myLocationReceiver = new MyLocationReceiver();
		IntentFilter filter1 = new IntentFilter();// 创建IntentFilter对象
		filter1.addAction("com.cn7782.safe.android.mylocation");
		// Listens for the same action string that onReceive checks.
		SysUtil.registerNotExported(this, myLocationReceiver, filter1);

		title = getString(R.string.report_str);
		// Created once here; submitEvent shows it and dismisses it on every exit path.
		dialog = ProgressDialogUtil.getProgressDialog(this, R.string.submiting);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// 设置照相机监听
		ly_camera.setOnClickListener(this);
		// 设置事件提交按钮的监听
		bottom_subitbtn
				.setOnSubmitOnClickListener(new BottomSubmitBtn.OnSubmitOnClickListener() {

					@Override
					public void submit1Click() {
						// Checks location, then network, then posts the text typed at the moment
						// of the click.
						if (validate()) {
							if (NetWorkUtil
									.isNetworkAvailable(EventFXActivity.this)) {
								submitEvent(et_content.getText().toString());
							} else {
								ToastUtil.showMessage(EventFXActivity.this,
										getResources().getString(
												R.string.not_connected_network));
							}
						}
					}

					@Override
					public void submit2Click() {
						if (validate()) {
							if (NetWorkUtil
									.isNetworkAvailable(EventFXActivity.this)) {
								// Passes the content to the recipient chooser instead of posting
								// here; photoPath may be "" when no photo is attached.
								Intent intent = new Intent(
										EventFXActivity.this,
										AllUserActivity.class);
								intent.putExtra("event_type", event_type);
								intent.putExtra("event_content",
										et_content.getText().toString());
								intent.putExtra("event_loc_lat", lat);
								intent.putExtra("event_loc_lng", lng);
								intent.putExtra("event_loc_str", strAddress);
								intent.putExtra("event_photo_url", photoPath);
								Log.i("event_photo_url", photoPath);
								startActivityForResult(intent, SEL_OTHER_QDREQUESTCODE);
							} else {
								ToastUtil.showMessage(EventFXActivity.this,
										getResources().getString(
												R.string.not_connected_network));
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: resolves the content URI through MediaStore to a file path.
		if (requestCode == SEL_ZJAC_PHOTO && resultCode == RESULT_OK
				&& data != null) {
			Uri originalUri = data.getData();
			LogUtil.d(TAG, "originalUri:" + originalUri.toString());
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.LATITUDE,
					MediaStore.Images.ImageColumns.LONGITUDE,
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATE_ADDED,
					MediaStore.Images.ImageColumns.DATE_TAKEN };
			Cursor cursor = managedQuery(originalUri, proj, null, null,
					null);
			// On failure, super is called before returning, because the return skips the call at
			// the end of this method.
			if (!PhotoUtil.toFirstRowWith(cursor, proj)) {
				ToastUtil.showMessage(this, "选择图片失败");
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			photoPath = cursor.getString(column_index);

			int latColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
			int lngColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
			int date_addedColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
			int date_takenColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
			// These locals shadow the lat and lng fields; they are only logged and do not change
			// the location that is submitted.
			double lat = cursor.getDouble(latColumn_index);
			double lng = cursor.getDouble(lngColumn_index);
			LogUtil.d(TAG,
					"date_added:"
							+ cursor.getLong(date_addedColumn_index));
			LogUtil.d(TAG, "lat:" + lat + "lng:" + lng);
			setBitmapToImageView();
			ToastUtil.showMessage(context, "选择图片成功");
		} else if (requestCode == SEL_ZJPZ_PHOTO && resultCode == RESULT_OK) {
			// Camera result: the image was written to the EXTRA_OUTPUT file, so the path is
			// rebuilt from the name stored at launch and data is not read.
			photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + photoUploadTempName;
			setBitmapToImageView();
			ToastUtil.showMessage(context, "拍照成功");
		} else if (requestCode == SEL_OTHER_QDREQUESTCODE
				&& resultCode == RESULT_OK) {
			// The chooser returned OK, meaning the event was shared from there, so this screen
			// closes too.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads a compressed bitmap and reads its EXIF rotation. If it is rotated, the image is turned
	 * about its centre, for example 90 degrees on 400x300 gives 300x400, and saved through
	 * saveMyBitmap. If not, it is rewritten as JPEG at quality 100 to a new temp file. If the
	 * bitmap is null, nothing is shown and photoPath keeps the selected path.
	 */
	private void setBitmapToImageView() {
		Bitmap photoBitmap = BitMapCompressUtil.getimage(photoPath);
		// 给图片做旋转
		int degrees = ExifInterfaceUtil.readPictureDegree(photoPath);
		Log.d(TAG, "degrees:" + degrees);
		if (degrees != 0 && photoBitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) photoBitmap.getWidth() / 2,
					(float) photoBitmap.getHeight() / 2);
			int width = photoBitmap.getWidth();
			int height = photoBitmap.getHeight();
			photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, width, height,
					m, true);
			// 修图方向后保存图片
			String originalPath = photoPath;
			try {
				saveMyBitmap(photoBitmap);
			} catch (Exception e) {
				Log.e(TAG, "e--toString----" + e.toString());
				photoPath = originalPath;
			}
			imageLocation.setVisibility(View.VISIBLE);

			imageLocation.setImageBitmap(photoBitmap);
		} else if (degrees == 0 && photoBitmap != null) {
			try {
				// A timestamped name keeps each rewrite from overwriting an earlier one; on
				// IOException photoPath keeps its previous value.
				String compressedPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR
						+ System.currentTimeMillis() + "_cmproess.jpg";
				FileOutputStream cmOut = new FileOutputStream(new File(compressedPath));
				try {
					photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							cmOut);
				} finally {
					cmOut.close();
				}
				photoPath=compressedPath;
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageLocation.setVisibility(View.VISIBLE);

			imageLocation.setImageBitmap(photoBitmap);
		}
	}

	/**
	 * Points photoPath at a new timestamped temp file, then writes the bitmap PNG-compressed at
	 * quality 100; an IOException from createNewFile propagates, and stream errors are only
	 * printed.
	 */
	public void saveMyBitmap(Bitmap bmp) throws IOException {
		photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR
				+ System.currentTimeMillis() + "r.jpg";
		File f = new File(photoPath);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when either text or a photo is present; onBackPressed uses it to decide whether to ask
	 * before leaving.
	 */
	private boolean validateHasData() {
		return !TextUtils.isEmpty(et_content.getText().toString())
				|| !TextUtils.isEmpty(photoPath);
	}

	/**
	 * Checks only that a location with an address has arrived; empty content is rejected later in
	 * submitEvent.
	 */
	private boolean validate() {
		if (!isHasLocation || tv_address.getText().length() == 0) {
			ToastUtil.showMessage(this, "暂时还没有定位到您的当前位置!");
			return false;
		}
		return true;
	}

	/**
	 * The dialog is shown before the emptiness check, so that branch must dismiss it itself. The
	 * file stays null when there is no photo, and the remaining string arguments are sent empty.
	 */
	private void submitEvent(String event_content) {
		if (dialog != null) {
			dialog.show();
		}
		if (TextUtils.isEmpty(photoPath) && TextUtils.isEmpty(event_content)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showMessage(context, "内容不能为空！");
			return;
		}
		File file = null;
		if (!TextUtils.isEmpty(photoPath)) {
			file = new File(photoPath);
		}
		EventsApi.submitEvent(ApiName.Event.SUBMIT_EVENT_INFO,
				SharePreferenceUtil.getGroup_Id(this),
				SharePreferenceUtil.getMyUser_Id(this), "", event_type,
				event_content, lat, lng, strAddress, "", "", "", file,
				new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// An errorCode of 0 is treated as a failure here, the same as a missing
						// response.
						if (errorCode == 0 || response == null) {
							ToastUtil.showMessage(EventFXActivity.this,
									R.string.error_service_tip);
							return;
						}
						LogUtil.d("response", "arg1:" + response.toString());
						try {
							// Success is decided by checkCommonReturn from the base activity, and
							// a JSON error is caught and shown as the same service error tip.
							if (checkCommonReturn(response)) {
								ToastUtil.showMessage(EventFXActivity.this,
										"提交事件成功!");
								// Tells the caller this screen submitted successfully before
								// closing.
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtil
										.showMessage(
												EventFXActivity.this,
												getString(R.string.error_service_tip));
							}
						} catch (Exception e) {
							Log.e(TAG, "e--toString----" + e.toString());
							ToastUtil.showMessage(EventFXActivity.this,
									R.string.error_service_tip);
						}

					}
				});
	}

	/**
	 * Runs on the UI thread for the registered action; each extra is optional, and lat or lng keep
	 * their earlier values when absent.
	 */
	class MyLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cn7782.safe.android.mylocation")) {// 判断是否为定位广播
				if (intent.hasExtra("address")) {
					strAddress = intent.getStringExtra("address");
					tv_address.setText(strAddress);
					isHasLocation = true;
				}
				if (intent.hasExtra("lat")) {
					lat = intent.getDoubleExtra("lat", 0);
				}
				if (intent.hasExtra("lng")) {
					lng = intent.getDoubleExtra("lng", 0);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Unsent text or a photo triggers a confirmation dialog instead of leaving at once.
		if (validateHasData()) {
			showBackDialog();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Both camera views open the same source picker dialog.
		switch (v.getId()) {
		case R.id.ly_camera:
		case R.id.lyCamera:
			// Four items in order: title, camera, gallery, cancel; only the camera and gallery
			// items override onClick.
			ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
			mItems.add(new DialogItem(R.string.sel_photo_title,
					R.layout.custom_dialog_title));
			mItems.add(new DialogItem(R.string.sel_photo_camera,
					R.layout.custom_dialog_normal) {
				@Override
				public void onClick() {
					Log.d(TAG, " 拍照");
					// 调用系统相机程序,
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A millisecond timestamp gives each capture its own name; it is stored in a
					// field because onActivityResult rebuilds the path from it.
					photoUploadTempName = System.currentTimeMillis() + ".jpg";
					Log.d(TAG, "photoUploadTempName:" + photoUploadTempName);
					File dirFile = new File(PhotoConfig.PHOTO_UPLOAD_TEMP_DIR);
					// The temp directory is created first so the camera app has somewhere to write
					// the output file.
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					i.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(dirFile, photoUploadTempName)));
					startActivityForResult(i, SEL_ZJPZ_PHOTO);
				}
			});
			mItems.add(new DialogItem(R.string.sel_photo_local,
					R.layout.custom_dialog_normal) {
				@Override
				public void onClick() {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, SEL_ZJAC_PHOTO);
				}
			});
			mItems.add(new DialogItem(R.string.sel_photo_cancel,
					R.layout.custom_dialog_cancel));
			SelDialogTools.createCustomDialog(this, mItems,
					R.style.CustomDialogOld);
			break; 
		case R.id.image_location:
			Log.i("预览", "图片预览");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the current photoPath file in an external image viewer.
			intent.setDataAndType(Uri.fromFile(new File(photoPath)) , "image/*");
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
