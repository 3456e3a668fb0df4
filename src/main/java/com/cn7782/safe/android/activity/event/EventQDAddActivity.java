/*
 * Builds a check-in form that collects free text, an optional photo from the camera or gallery,
 * and a location delivered by broadcast. It then either posts these straight to the events API or
 * hands the same fields to a colleague-picker screen. MyLocationReceiver is registered while the
 * views are set up and unregistered in onDestroy. It fills the shared address and coordinate
 * fields and the isHasLocation flag, which validate checks before any submit path runs. Photo
 * results arrive in onActivityResult, which sets photoPath. setBitmapToImageView then usually
 * re-encodes the image to a new temp file and points photoPath at that copy.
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
import android.view.View.OnClickListener;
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
import com.cn7782.safe.android.constrant.GlobalConstant;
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
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the camera icon and the photo preview share one onClick
 * switch.
 */
public class EventQDAddActivity extends CKActivity implements OnClickListener {

	private ImageView img_camera;
	/**
	 * An empty string means no photo; validateHasData and submitEvent both test it with
	 * TextUtils.isEmpty.
	 */
	private String photoPath = "";
	TextView tv_address;
	EditText et_content;
	private BottomSubmitBtn bottom_subitbtn;
	private String title = "";
	private Dialog dialog;
	/**
	 * The event type sent with each submission from this screen, both directly and through the
	 * colleague picker.
	 */
	private String event_type = "T_CHECK";

	/**
	 * Request code for the colleague picker; RESULT_OK coming back under this code makes this
	 * screen finish.
	 */
	private static final int SEL_OTHER_QDREQUESTCODE = 1;
	/**
	 * Coordinates and address are written only by MyLocationReceiver and read when submitting;
	 * until a broadcast arrives they stay 0.0 and null.
	 */
	private double lng;
	private double lat;
	private String strAddress;
	private ImageView imgLocation;
	/**
	 * Name of the pending camera file, set just before the camera is launched and joined with the
	 * temp dir when the capture result returns.
	 */
	private String photoUploadTempName;
	/**
	 * Set to true only when a broadcast carries an address; while it is false, validate blocks
	 * every submit path.
	 */
	private boolean isHasLocation;
	private static final String TAG = "coder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
		// Starts location requests; results come back through the receiver that findViewById has
		// already registered.
		BaseApplication.getInstance().requestLocationInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver created in findViewById is unregistered here, and the location client
		// started in onCreate is stopped with it.
		if (myLocationReceiver != null)
			unregisterReceiver(myLocationReceiver);
		BaseApplication.getInstance().stopLocationClient();
	}

	/**
	 * Builds the whole screen: inflates the form into the base activity's body layout, wires the
	 * title-bar buttons, registers the location receiver and prepares the progress dialog.
	 */
	private void findViewById() {
		View view = super.getLayoutInflater()
				.inflate(R.layout.event_qd_add, null);
		this.setTitle("签到");
		this.setLeftBtn("");
		this.setLeftBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		this.setRightBtn("");
		// The right title-bar button posts directly, like the first bottom button; both need a
		// location and a network connection first.
		this.setRightBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validate()) {
					if (NetWorkUtil.isNetworkAvailable(EventQDAddActivity.this)) {
						submitEvent(et_content.getText().toString());
					} else {
						ToastUtil.showMessage(EventQDAddActivity.this,
								getResources().getString(
										R.string.not_connected_network));
					}
				}
			}
		});

		img_camera = (ImageView) view.findViewById(R.id.img_camera);
		tv_address = (TextView) view.findViewById(R.id.tv_address_qd);
		et_content = (EditText) view.findViewById(R.id.et_content_qd);

		imgLocation = (ImageView) view.findViewById(R.id.image_location);
		imgLocation.setOnClickListener(this);
		bottom_subitbtn = (BottomSubmitBtn) view
				.findViewById(R.id.bottom_subitbtn);
		bottom_subitbtn.setTvSubmit1Text("签到给所有同事");
		bottom_subitbtn.setTvSubmit2Text("签到给这些同事");

		LinearLayout layout = getBodyLayout();
		layout.addView(view);
		// Stays registered until onDestroy, so location broadcasts keep updating the fields even
		// while the camera or a picker is in front.
		myLocationReceiver = new MyLocationReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.cn7782.safe.android.mylocation");
		SysUtil.registerNotExported(this, myLocationReceiver, filter1);
		title = getString(R.string.report_str);
		// Shown by submitEvent and dismissed in its API callback.
		dialog = ProgressDialogUtil.
				 getProgressDialog(this , R.string.submiting);
	}

	private void setListener() {
		img_camera.setOnClickListener(this);
		bottom_subitbtn
				.setOnSubmitOnClickListener(new BottomSubmitBtn.OnSubmitOnClickListener() {

					@Override
					public void submit2Click() {

						if (validate()) {
							if (NetWorkUtil
									.isNetworkAvailable(EventQDAddActivity.this)) {

								Intent intent = new Intent(EventQDAddActivity.this,
										AllUserActivity.class);
								
								intent.putExtra("from", 3);//签到进入
								intent.putExtra("event_type", event_type);
								intent.putExtra(
										"event_content",
										et_content.getText().toString());
								intent.putExtra(
										"event_loc_lat",
										lat);
								intent.putExtra(
										"event_loc_lng",
										lng);
								intent.putExtra(
										"event_loc_str",
										strAddress);
								intent.putExtra(
										"event_photo_url",
										photoPath);
								
								Log.i("event_photo_url", photoPath);
								startActivityForResult(
										intent,
										SEL_OTHER_QDREQUESTCODE);
							} else {
								ToastUtil.showMessage(
										EventQDAddActivity.this,
										getResources()
												.getString(
														R.string.not_connected_network));
							}
						}
					}

					@Override
					public void submit1Click() {
						if (validate()) {
							if (NetWorkUtil
									.isNetworkAvailable(EventQDAddActivity.this)) {
								submitEvent(et_content.getText().toString());
							} else {
								ToastUtil.showMessage(
										EventQDAddActivity.this,
										getResources()
												.getString(
														R.string.not_connected_network));
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("requestCode", requestCode + "");
		Log.i("resultCode", resultCode + "");
		Log.i("resultCode", RESULT_OK + "");
		if (requestCode == GlobalConstant.RESULT_LOAD_IMAGE
				&& resultCode == RESULT_OK && null != data) {
			Uri originalUri = data.getData(); // 获得图片的uri
			LogUtil.d(TAG, "originalUri:" + originalUri.toString());
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.LATITUDE,
					MediaStore.Images.Media.LONGITUDE,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.DATE_TAKEN };

			// Looks up the picked URI in the media store, where the DATA column gives a file path.
			// A null cursor, a missing column, an empty result or a null path each end in a
			// failure toast and an early return, leaving photoPath unchanged.
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			// 获得图片路径所在列的索引值
			int column_index = cursor == null ? -1 : cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			if (column_index < 0 || !cursor.moveToFirst() || cursor.getString(column_index) == null) {
				ToastUtil.showMessage(context, "选择图片失败");
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			// 最后根据索引值获取图片路径
			photoPath = cursor.getString(column_index);
			int latColumn_index = cursor
					.getColumnIndex(MediaStore.Images.Media.LATITUDE);
			int lngColumn_index = cursor
					.getColumnIndex(MediaStore.Images.Media.LONGITUDE);
			int date_addedColumn_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
			cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
			// A missing column yields 0; these values are only logged and do not touch the
			// location fields used for submission.
			double lat = latColumn_index >= 0 ? cursor.getDouble(latColumn_index) : 0;
			double lng = lngColumn_index >= 0 ? cursor.getDouble(lngColumn_index) : 0;
			LogUtil.d(TAG, "date_added:" + (date_addedColumn_index >= 0 ? cursor.getLong(date_addedColumn_index) : 0));
			LogUtil.d(TAG,  "lat:"+lat+"lng:"+lng);
			setBitmapToImageView();
			ToastUtil.showMessage(context, "选择图片成功");
		}else if (requestCode == GlobalConstant.RESULT_CAPTURE_IMAGE
				&& resultCode == RESULT_OK) {
			// The camera wrote to this file because EXTRA_OUTPUT pointed at the temp dir plus
			// photoUploadTempName.
			photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + photoUploadTempName;
			setBitmapToImageView();
			ToastUtil.showMessage(context, "拍照成功");
		} else if (requestCode == SEL_OTHER_QDREQUESTCODE
				&& resultCode == RESULT_OK) {
			// The picker returned OK, so the check-in has gone through that screen and this form
			// closes.
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads a scaled bitmap, corrects it by its EXIF rotation, writes it to a new temp file and
	 * shows it in the preview. For example, a shot reporting 90 degrees is rotated about its
	 * center and saved as PNG by saveMyBitmap; at 0 degrees it is saved as JPEG at quality 100. A
	 * null bitmap leaves both the preview and photoPath untouched.
	 */
	private void setBitmapToImageView() {
		// 这里加上了对图片旋转角度的判断，如果图片为横屏拍摄，角度一般为0，不会进入这个if
		Bitmap bitmap = BitMapCompressUtil.getimage(photoPath);
		int degrees = ExifInterfaceUtil.readPictureDegree(photoPath);
		Log.d(TAG,"degrees:"+degrees);
		if (degrees != 0 && bitmap != null) {
			// 旋转图片
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// The matrix version of createBitmap returns a new bitmap sized to the rotated bounds;
			// for example, 800x600 becomes 600x800 at 90 degrees.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
			try {
				// A failed save is only logged, so photoPath still names the unrotated source
				// while the preview shows the rotated bitmap.
				saveMyBitmap(bitmap);
			} catch (Exception e) {
				Log.e(TAG, "e--toString----"+e.toString());
				
			}
			imgLocation.setVisibility(View.VISIBLE);
			imgLocation.setImageBitmap(bitmap);
		} else if (degrees == 0 && bitmap != null) {
			try {
				// The millisecond timestamp gives each re-encoded copy its own name, so repeated
				// picks do not overwrite an earlier file.
				String tempName = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR+System.currentTimeMillis()+"_cmproess.jpg";
				FileOutputStream out = new FileOutputStream(new File(tempName));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
				// Reached only after the write and the close succeed; on IOException photoPath
				// keeps the original path.
				photoPath =  tempName;
			} catch (IOException e) {
				e.printStackTrace();
			}
			imgLocation.setVisibility(View.VISIBLE);
			imgLocation.setImageBitmap(bitmap);
		}
	}
	/**
	 * Writes the bitmap as PNG to a timestamped temp file. photoPath switches to it only if
	 * compress, flush and close all succeed; otherwise photoPath keeps its previous value.
	 */
	public void saveMyBitmap(Bitmap bitmap) throws IOException {
		String path = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR+System.currentTimeMillis()+"r.jpg";
		File f = new File(path);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			saved = false;
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			saved = false;
			e.printStackTrace();
		}
		if (saved) {
			photoPath = path;
		}
	}

	/**
	 * True when either text or a photo is present; onBackPressed uses it to ask before discarding
	 * the form, and location is not considered.
	 */
	private boolean validateHasData() {
		if (TextUtils.isEmpty(et_content.getText().toString())
				&& TextUtils.isEmpty(photoPath)) {
			return false;
		}
		return true;
	}

	/**
	 * Requires both the flag from a location broadcast and a non-empty address label; otherwise
	 * shows a toast and blocks the submit.
	 */
	private boolean validate() {
		if (!isHasLocation || tv_address.getText().length() == 0) {
			ToastUtil.showMessage(this, "暂时还没有定位到您的当前位置!");
			return false;
		}
		return true;
	}

	/**
	 * 发布事件,主要提交事件的各项内容
	 * 
	 */
	private void submitEvent(String event_content) {
		// The dialog stays up until the callback, which dismisses it first so every result path
		// clears it.
		if(dialog != null) dialog.show();
		File file = null;
		// An empty photoPath passes null as the file, which makes a text-only check-in.
		if (!TextUtils.isEmpty(photoPath)) {
			file = new File(photoPath);
		}
		EventsApi.submitEvent(
				ApiName.Event.SUBMIT_EVENT_INFO,
				SharePreferenceUtil.getGroup_Id(this),
				SharePreferenceUtil.getMyUser_Id(this), "", event_type,
				event_content, lat, lng, strAddress, "", "", "", file, new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName,
							int errorCode) {
						if(dialog != null) dialog.dismiss();
						// The screen sets RESULT_OK and closes only when errorCode is non-zero, a
						// response exists and the common return equals the string true. Any other
						// outcome, including an exception while parsing, leaves the form open with
						// an error toast.
						if (errorCode != 0
								&& response != null) {
							LogUtil.d("response", "arg1:" + response.toString());

							try {
								String common_return = JsonUtil
										.getCommonReturn(response);

								if ("true".equals(common_return)) {
									ToastUtil.showMessage(
											EventQDAddActivity.this,
											"提交事件成功!");
									EventQDAddActivity.this.setResult(RESULT_OK);
									EventQDAddActivity.this.finish();
								} else {
									ToastUtil.showMessage(EventQDAddActivity.this,
											getString(R.string.error_service_tip));
								}
							} catch (Exception e) {
								Log.e(TAG, "submitEvent: " + e.toString());
								ToastUtil.showMessage(EventQDAddActivity.this,
										getString(R.string.error_service_tip));
							}

						} else {
							ToastUtil.showMessage(EventQDAddActivity.this,
									R.string.error_service_tip);
						}
					}
				});

	}

	@Override
	public void onBackPressed() {
		// If text or a photo has been entered, showBackDialog asks first; otherwise the activity
		// closes normally.
		if (validateHasData()) {
			showBackDialog();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	/**
	 * 自定义广播接收器，用来接收需要的广播（这里用来接收当前定位到的地址）
	 * 
	 */
	class MyLocationReceiver extends BroadcastReceiver {

		/**
		 * Each extra is applied on its own. Only the address sets the label and isHasLocation,
		 * while lat and lng overwrite the coordinates whenever present, so a broadcast without an
		 * address still changes the coordinates that get submitted.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cn7782.safe.android.mylocation")) {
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

	/**
	 * Created and registered in findViewById; onDestroy checks it for null before unregistering.
	 */
	MyLocationReceiver myLocationReceiver;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds a four-item chooser of title, camera, gallery and cancel, of which only the
		// camera and gallery items override onClick.
		case R.id.img_camera:
			final ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
			mItems.add(new DialogItem(R.string.sel_photo_title,
					R.layout.custom_dialog_title));
			mItems.add(new DialogItem(R.string.sel_photo_camera,
					R.layout.custom_dialog_normal) {
				@Override
				public void onClick() {
					 Log.d(TAG , " 拍照");
					 Intent i = new Intent(
					 MediaStore.ACTION_IMAGE_CAPTURE);
					 // The millisecond timestamp gives a unique file name, and the directory is
					 // created if absent so the capture has somewhere to be written.
					 photoUploadTempName =System.currentTimeMillis()+".jpg";
					 Log.d(TAG , "photoUploadTempName:"+photoUploadTempName);
					 File dirFile = new File(PhotoConfig.PHOTO_UPLOAD_TEMP_DIR);
					 if (!dirFile.exists()) {
					 dirFile.mkdirs();
					 }
					 i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					 dirFile, photoUploadTempName)));
					 startActivityForResult(
					 i,
					 GlobalConstant.RESULT_CAPTURE_IMAGE);
				}
			});
			mItems.add(new DialogItem(R.string.sel_photo_local,
					R.layout.custom_dialog_normal) {
				@Override
				public void onClick() {
					  Intent intent = new Intent();  
			          intent.setType("image/*");  
			          intent.setAction(Intent.ACTION_GET_CONTENT);  
			          startActivityForResult(intent, GlobalConstant.RESULT_LOAD_IMAGE);
				}
			});

			mItems.add(new DialogItem(R.string.sel_photo_cancel,
					R.layout.custom_dialog_cancel));
			SelDialogTools.createCustomDialog(this, mItems,
					R.style.CustomDialogOld);
			break;
			// Opens whatever file photoPath currently names in a viewer chosen by the system.
			case R.id.image_location:
				Log.i("预览", "图片预览");
				Intent intent = new Intent(Intent.ACTION_VIEW);//会提示选择使用什么应用查看
				Uri uri = Uri.fromFile((new File(photoPath)));//直接本地路径图片
				intent.setDataAndType(uri, "image/*");
				startActivity(intent);
				break;
		default:
			break;
		}
	}
}
