/*
 * Runs a screen for composing a notice: the user picks one of six notice types, types the content,
 * may attach a camera or gallery photo, and waits for the location broadcast that unlocks
 * submission. The state shared between handlers is photoPath, the location fields (lat, lng,
 * strAddress, isHasLocation) and notice_type, which the receiver, the photo result path and the
 * submit paths all read or write. Submission goes one of two ways: a direct post through
 * EventsApi, or a hand-off of the same fields to AllUserActivity under request code 9, whose
 * RESULT_OK closes this screen. onCreate registers the location receiver and restarts location
 * updates; onDestroy unregisters it and stops them.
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
import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.EventsApi;
import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.constrant.GlobalConstant;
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

public class EventGGAddActivity extends CoderActivity implements View.OnClickListener {
	/**
	 * Kept so the anonymous listeners can show toasts without qualifying the outer instance.
	 */
	Context context = this;
	private static final String TAG = "coder";
	private ImageView imageLocation;
	private ImageView ly_camera;
	TextView tv_address;
	EditText et_content;
	private String strAddress;
	private double lat;
	private double lng;
	MyLocationReceiver myLocationReceiver;
	/**
	 * An empty string means no photo is attached. submitEvent then sends a null file, and
	 * validateHasData ignores the photo.
	 */
	private String photoPath = "";
	private String notice_type;
	private BottomSubmitBtn bottom_subitbtn;
	private Dialog dialog;
	private TextView tvType1;
	private TextView tvType2;
	private TextView tvType3;
	private TextView tvType4;
	private TextView tvType5;
	private TextView tvType6;

	/**
	 * Set when the camera is launched and read back in onActivityResult to rebuild the captured
	 * file's path, so it must survive between the two calls.
	 */
	private String photoUploadTempName;
	LinearLayout lyCamera;
	
	/**
	 * Becomes true only when a location broadcast carries an "address" extra and is never reset.
	 * Until then, validate silently blocks every submit path.
	 */
	private boolean isHasLocation;

	private String title = "";
	/**
	 * The same fixed value is sent by the direct submit and forwarded to AllUserActivity.
	 */
	private String event_type = "T_NOTICE";

	/**
	 * Views are bound, and the receiver registered, before location is requested, so the first
	 * location broadcast already has a listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.event_gg_add);
		findViewById();
		setListener();
		// 重新开启定位
		BaseApplication.getInstance().requestLocationInfo();
	}

	/**
	 * Undoes onCreate's setup: the receiver registered in findViewById is removed and the location
	 * client started in onCreate is stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myLocationReceiver != null) {
			unregisterReceiver(myLocationReceiver);
		}
		// 关闭定位

		BaseApplication.getInstance().stopLocationClient();
	}

	/**
	 * Besides binding views, this preselects type 1, so notice_type starts as "TYPE_1" rather than
	 * null, and it registers the location receiver.
	 */
	private void findViewById() {
		setTitle("公告");
		imageLocation = (ImageView) findViewById(R.id.image_location);
		ly_camera = (ImageView) findViewById(R.id.ly_camera);
		tv_address = (TextView) findViewById(R.id.tv_address2);
		et_content = (EditText) findViewById(R.id.et_content2);
		bottom_subitbtn = (BottomSubmitBtn) findViewById(R.id.bottom_subitbtn);
		bottom_subitbtn.setTvSubmit1Text("公告所有同事");
		bottom_subitbtn.setTvSubmit2Text("公告这些同事");
		dialog = ProgressDialogUtil.getProgressDialog(this,
				R.string.submiting);

		tvType1 = (TextView) findViewById(R.id.tvType1);
		tvType2 = (TextView) findViewById(R.id.tvType2);
		tvType3 = (TextView) findViewById(R.id.tvType3);
		tvType4 = (TextView) findViewById(R.id.tvType4);
		tvType5 = (TextView) findViewById(R.id.tvType5);
		tvType6 = (TextView) findViewById(R.id.tvType6);

		lyCamera = (LinearLayout) findViewById(R.id.lyCamera);
		lyCamera.setOnClickListener(this);
		switchTextViewBackground(1);

		myLocationReceiver = new MyLocationReceiver();
		// The receiver only hears the action string that MyLocationReceiver checks again in
		// onReceive.
		SysUtil.registerNotExported(this, myLocationReceiver, new IntentFilter("com.cn7782.safe.android.mylocation"));

	}

	private void setListener() {

		tvType1.setOnClickListener(this);
		tvType2.setOnClickListener(this);
		tvType3.setOnClickListener(this);
		tvType4.setOnClickListener(this);
		tvType5.setOnClickListener(this);
		tvType6.setOnClickListener(this);

		ly_camera.setOnClickListener(this);

		// Routing the left button through onBackPressed means unsaved content or a photo triggers
		// the same discard prompt as the system back key.
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		// The right button posts directly to everyone, with the same checks as submit1Click:
		// validate first, then connectivity.
		getBtnRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!validate()) {
					return;
				}
				if(NetWorkUtil.isNetworkAvailable(EventGGAddActivity.this)){
					submitEvent(et_content.getText().toString());
				} else{
					ToastUtil.showMessage(EventGGAddActivity.this, getResources().getString(R.string.not_connected_network));
				}
			}
		});

		bottom_subitbtn
				.setOnSubmitOnClickListener(new BottomSubmitBtn.OnSubmitOnClickListener() {

					// Instead of posting, this forwards every collected field to AllUserActivity.
					// photoPath may be "" and strAddress is whatever the last broadcast supplied.
					// Request code 9 is matched in onActivityResult, which finishes this screen
					// when the recipient screen reports RESULT_OK.
					@Override
					public void submit2Click() {

						if (!validate()) {
							return;
						}
						
						if(NetWorkUtil.isNetworkAvailable(EventGGAddActivity.this)){
							Intent intent = new Intent(EventGGAddActivity.this,
									AllUserActivity.class);
							intent.putExtra("event_type", event_type);
							intent.putExtra("event_content", et_content.getText().toString());
							intent.putExtra("event_loc_lat", lat);
							intent.putExtra("event_loc_lng", lng);
							intent.putExtra("event_loc_str", strAddress);
							intent.putExtra("event_photo_url", photoPath);
							intent.putExtra("type", notice_type);
							Log.i("event_photo_url", photoPath);
							startActivityForResult(intent, 9);
						} else{
							ToastUtil.showMessage(EventGGAddActivity.this, getResources().getString(R.string.not_connected_network));
						}

					}

					// Posts the notice directly, without choosing recipients, once validation and
					// the network check pass.
					@Override
					public void submit1Click() {

						if (!validate()) {
							return;
						}
						if(et_content.getText().toString().length() == 0) {
							ToastUtil.showMessage(context, "公告内容不能为空!");
						} else if(NetWorkUtil.isNetworkAvailable(EventGGAddActivity.this)){
							submitEvent(et_content.getText().toString());
						} else{
							ToastUtil.showMessage(EventGGAddActivity.this, getResources().getString(R.string.not_connected_network));
						}
					}
				});
	}

	/**
	 * Each case stores "TYPE_n" in notice_type, paints view n white on the pressed colour and
	 * resets the other five to the normal colours. For example, tag 3 yields notice_type "TYPE_3"
	 * with only tvType3 highlighted. A tag outside 1 to 6 changes nothing.
	 */
	private void switchTextViewBackground(int tag) {
		switch (tag) {
		case 1:
			notice_type = "TYPE_1";
			tvType1.setTextColor(getResources().getColor(R.color.white));
			tvType1.setBackgroundResource(R.color.btn_color_pressed);

			tvType2.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);

			tvType3.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);

			tvType4.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);

			tvType5.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);

			tvType6.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);

			break;

		case 2:
			notice_type = "TYPE_2";
			tvType2.setTextColor(getResources().getColor(R.color.white));
			tvType2.setBackgroundResource(R.color.btn_color_pressed);

			tvType1.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);

			tvType3.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);

			tvType4.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);

			tvType5.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);

			tvType6.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);
			break;

		case 3:
			notice_type = "TYPE_3";
			tvType3.setTextColor(getResources().getColor(R.color.white));
			tvType3.setBackgroundResource(R.color.btn_color_pressed);

			tvType2.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);

			tvType1.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);

			tvType4.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);

			tvType5.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);

			tvType6.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);

			break;

		case 4:
			notice_type = "TYPE_4";
			tvType4.setTextColor(getResources().getColor(R.color.white));
			tvType4.setBackgroundResource(R.color.btn_color_pressed);

			tvType2.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);

			tvType3.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);

			tvType1.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);

			tvType5.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);

			tvType6.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);

			break;

		case 5:
			notice_type = "TYPE_5";
			tvType5.setTextColor(getResources().getColor(R.color.white));
			tvType5.setBackgroundResource(R.color.btn_color_pressed);

			tvType6.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType6.setBackgroundResource(R.color.btn_color_normal);

			tvType4.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);

			tvType2.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);

			tvType3.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);

			tvType1.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);

			break;

		case 6:
			notice_type = "TYPE_6";

			tvType5.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType5.setBackgroundResource(R.color.btn_color_normal);

			tvType6.setTextColor(getResources().getColor(R.color.white));
			tvType6.setBackgroundResource(R.color.btn_color_pressed);

			tvType4.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType4.setBackgroundResource(R.color.btn_color_normal);

			tvType2.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType2.setBackgroundResource(R.color.btn_color_normal);

			tvType3.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType3.setBackgroundResource(R.color.btn_color_normal);

			tvType1.setTextColor(getResources()
					.getColor(R.color.tab_font_color));
			tvType1.setBackgroundResource(R.color.btn_color_normal);

			break;

		} 

	}

	/**
	 * Handles three results: a gallery pick, a camera capture, and the recipient screen (code 9).
	 * Every branch falls through to the superclass call at the end, except the failed-gallery-read
	 * return, which calls it itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == GlobalConstant.RESULT_LOAD_IMAGE
				&& resultCode == RESULT_OK && null != intent) {

			Uri originalUri = intent.getData();
			LogUtil.d(TAG, "originalUri:" + originalUri.toString());

			// 图片属性
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.LATITUDE,
					MediaStore.Images.Media.LONGITUDE,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATE_TAKEN, };
			// Queries the picked image's media row. The projection includes the location and date
			// columns so they can be read below.
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			// If no usable first row comes back, photoPath keeps its previous value and no preview
			// is set.
			if (!PhotoUtil.toFirstRowWith(cursor, proj)) {
				ToastUtil.showMessage(this, "选择图片失败");
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			// photoPath now holds the gallery file's path. setBitmapToImageView may replace it
			// with a re-encoded copy.
			photoPath = cursor.getString(column_index);
			
			// 取出经纬度和时间

			double lat = 0;
			double lng = 0;

			int latColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
			int lngColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
			int date_addedColumn_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
			cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

			// These local lat and lng shadow the fields, so the photo's coordinates are only
			// logged and never replace the broadcast location sent with the notice.
			lat = cursor.getDouble(latColumn_index);
			lng = cursor.getDouble(lngColumn_index);
			LogUtil.d(TAG, "date_added:"
					+ cursor.getLong(date_addedColumn_index));

			LogUtil.d(TAG, "lat:" + lat + "lng:" + lng);
			
			setBitmapToImageView();
			
			ToastUtil.showMessage(context, "选择图片成功");

		} else if (requestCode == GlobalConstant.RESULT_CAPTURE_IMAGE
				&& resultCode == RESULT_OK) {

			// The capture result intent is not needed: the camera wrote to the file named when it
			// was launched, so the path is rebuilt from the temp directory and
			// photoUploadTempName.
			photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + photoUploadTempName;
			
			setBitmapToImageView();

			ToastUtil.showMessage(context, "拍照成功");

		} else if (requestCode == 9 && resultCode == RESULT_OK) {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	/**
	 * Loads a downscaled bitmap and reads the EXIF rotation, then writes a new temp file and
	 * points photoPath at it before showing the preview. A rotated photo is saved by saveMyBitmap;
	 * an unrotated one is re-encoded as JPEG here.
	 */
	private void setBitmapToImageView(){

		// 图片压缩优化
		Bitmap bitmap = BitMapCompressUtil.getimage(photoPath);
		int degrees = ExifInterfaceUtil.readPictureDegree(photoPath);
		Log.d(TAG, "degrees:" + degrees);

		// When the photo cannot be decoded, nothing is shown and photoPath keeps
		// the original file.
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotation is about the centre, and createBitmap sizes the result to the rotated
			// bounds. For example, degrees 90 on an 800x600 bitmap gives 600x800.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
			// saveMyBitmap reassigns photoPath before writing, so the original path is kept to
			// restore if the save throws.
			String originalPath = photoPath;
			try {
				saveMyBitmap(bitmap);
			} catch (Exception e) {
				Log.e(TAG, "e--toString----" + e.toString());
				photoPath = originalPath;
			}
			imageLocation.setVisibility(View.VISIBLE);
			imageLocation.setImageBitmap(bitmap);
		} else if (degrees == 0 && bitmap != null) {
			String compressedPath = null;
			try {
				// The millisecond timestamp makes each compressed copy a new file rather than
				// overwriting an earlier one.
				compressedPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR
						+ System.currentTimeMillis() + "_cmproess" + ".jpg";
				FileOutputStream out = new FileOutputStream(new File(compressedPath));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}

				// photoPath switches only after the write and close succeed. On IOException it
				// still names the original file, while the preview shows the decoded bitmap.
				photoPath = compressedPath;

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			imageLocation.setVisibility(View.VISIBLE);
			imageLocation.setImageBitmap(bitmap);
		}
	}

	/**
	 * Assigns a fresh "<millis>r.jpg" path to photoPath first, then writes the bitmap there as PNG
	 * at quality 100. The file's content is therefore PNG despite the .jpg suffix.
	 */
	public void saveMyBitmap(Bitmap bitmap) throws IOException {

		photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR
				+ System.currentTimeMillis() + "r" + ".jpg";
		File f = new File(photoPath);

		f.createNewFile();

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
	 * True when either the content or the photo is present, so back is intercepted for a photo
	 * with no text too.
	 */
	private boolean validateHasData() {
		return !(TextUtils.isEmpty(et_content.getText().toString()) && TextUtils
				.isEmpty(photoPath));
	}

	/**
	 * Checks run in order: location received, non-empty content, then a notice type. Only the
	 * missing-location case fails without a toast.
	 */
	private boolean validate() {

		if (!isHasLocation) {
			return false;
		}

		if (et_content.getText().toString().length() == 0) {
			ToastUtil.showMessage(context, "公告内容不能为空!");
			return false;
		}

		if (TextUtils.isEmpty(notice_type)) {
			ToastUtil.showMessage(context, "请选择公告类型");
			return false;
		}

		return true;
	}

	/**
	 * The progress dialog is shown here and dismissed first thing in the callback, whatever the
	 * outcome. The group and user ids come from SharePreferenceUtil, and the blank string
	 * arguments are sent as empty values.
	 */
	private void submitEvent(String content) {
		if (dialog != null) {
			dialog.show();
		}

		File file = null;
		if (!TextUtils.isEmpty(photoPath)) {
			file = new File(photoPath);
		}
		EventsApi.submitEvent(ApiName.Event.SUBMIT_EVENT_INFO,
				SharePreferenceUtil.getGroup_Id(this),
				SharePreferenceUtil.getMyUser_Id(this), "", event_type,
				content, lat, lng, strAddress, notice_type, "", "", file,
				new ApiCallBack() {

					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {

						if (dialog != null) {
							dialog.dismiss();
						}

						// A non-zero errorCode with a non-null response is the path treated as an
						// answer from the server. Any other combination shows the service-error
						// toast. Within that path, checkCommonReturn decides between success
						// (RESULT_OK and finish) and the error toast. Exceptions inside are
						// swallowed, and the dialog is already closed by then.
						if (errorCode != 0
								&& response != null) {
							LogUtil.d("response", "arg1:" + response.toString());
							try {

								if (checkCommonReturn(response)) {
									ToastUtil.showMessage(
											EventGGAddActivity.this,
											"提交事件成功!");
									setResult(RESULT_OK);
									EventGGAddActivity.this.finish();
								} else {
									ToastUtil
											.showMessage(
													EventGGAddActivity.this,
													getString(R.string.error_service_tip));
								}
							} catch (Exception e) {
							}
						} else {
							ToastUtil.showMessage(EventGGAddActivity.this,
									R.string.error_service_tip);
						}
					}
				});
	}

	/**
	 * With content or a photo present, back opens showBackDialog instead of leaving, so the input
	 * is not dropped without a prompt.
	 */
	@Override
	public void onBackPressed() {
		// 有数据 弹出dialog
		if (validateHasData()) {
			showBackDialog();
		} else {// 没有数据 直接销毁
			super.onBackPressed();
			this.finish();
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

		// Both camera views open the same chooser, built from four items: title, camera, gallery
		// and cancel. Only the camera and gallery items launch anything, each under its own
		// request code that onActivityResult tells apart.
		case R.id.ly_camera:
		case R.id.lyCamera:
			ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();

			mItems.add(new DialogItem(R.string.sel_photo_title,
					R.layout.custom_dialog_title));
			mItems.add(new DialogItem(R.string.sel_photo_camera,
					R.layout.custom_dialog_normal) {
				@Override
				public void onClick() {
					Log.d(TAG, " 拍照");
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// A new millisecond name for each capture. It is stored in the field because
					// onActivityResult needs it to find the file.
					photoUploadTempName = System.currentTimeMillis()
							+ ".jpg";
					Log.d(TAG, "photoUploadTempName:"
							+ photoUploadTempName);
					File dirFile = new File(
							PhotoConfig.PHOTO_UPLOAD_TEMP_DIR);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					// "output" is the key of MediaStore.EXTRA_OUTPUT, which makes the camera app
					// write the full-size image to this file instead of returning a thumbnail.
					i.putExtra("output",
							Uri.fromFile(new File(dirFile,
									photoUploadTempName)));
					// 开启照相页
					startActivityForResult(i, GlobalConstant.RESULT_CAPTURE_IMAGE);
				}
			});
			mItems.add(new DialogItem(R.string.sel_photo_local,
					R.layout.custom_dialog_normal) {

				@Override
				public void onClick() {
					Intent intent = new Intent();
					/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
					/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, GlobalConstant.RESULT_LOAD_IMAGE);
				}
			});
			mItems.add(new DialogItem(R.string.sel_photo_cancel,
					R.layout.custom_dialog_cancel));

			SelDialogTools
					.createCustomDialog(this, mItems,
							R.style.CustomDialogOld);
			break;

		// Opens whatever photoPath currently points to, whether the original or the re-encoded
		// copy, in an external image viewer.
		case R.id.image_location:
			Log.i("预览", "图片预览");
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.fromFile(new File(photoPath)),
					"image/*");
			startActivity(intent1);

			break;
		}

	}

	/**
	 * Updates the shared location state from the application's location broadcast. An extra that
	 * is missing leaves the earlier value in place: lat and lng stay 0.0 until a broadcast
	 * supplies them.
	 */
	class MyLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.cn7782.safe.android.mylocation")) {

				// Only the address extra unlocks submission. A broadcast carrying coordinates
				// alone leaves isHasLocation false.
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
