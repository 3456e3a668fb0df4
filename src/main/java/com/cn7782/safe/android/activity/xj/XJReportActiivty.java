/*
 * Lets a user file an inspection report for a task. It collects a description, the current address
 * and coordinates, and an optional photo, then posts them through XJApi. The address, lat and lng
 * fields are filled only by MyLocationReceiver, and validate blocks submitting until an address
 * has arrived. A photo comes from the camera or the gallery through onActivityResult.
 * setBitmapToImageView rewrites it to a new file in the upload temp directory and keeps that path
 * in photoPath, which submitXJReport sends as the attachment. A successful reply sets RESULT_OK
 * and closes the screen.
 */
package com.cn7782.safe.android.activity.xj;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.XJApi;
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
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上报界面
 */

public class XJReportActiivty extends CoderActivity implements OnClickListener {

    private static final String TAG = "coder";

    private ImageView ly_camera;
    private ImageView imageLocation;

    /**
     * Path of the photo to upload. Empty means no photo, and then no file is sent. Each image step
     * replaces it with the newest file written.
     */
    private String photoPath = "";
    /**
     * File name chosen just before the camera is launched. onActivityResult joins it to the temp
     * directory to find the captured image, so it must be set before that result arrives.
     */
    private String photoUploadTempName;

    TextView tv_address;
    private String strAddress;
    private double lat, lng;
    /**
     * Set true only when a broadcast carries an address. Nothing resets it, so once a location has
     * arrived the report can be submitted.
     */
    private boolean isHasLocation;
    EditText et_content;
    /**
     * Stays empty rather than null when the starting intent has no task_id; it is sent as is with
     * the report.
     */
    private String task_id = "";
    MyLocationReceiver myLocationReceiver;
    private Dialog dialog;

    LinearLayout lyCamera;

    /**
     * Views and the location receiver are set up first. Then the task id is read and click
     * handlers attached, and only then is a location update requested from the application.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.findViewById();
        this.getIntentData();
        this.setListener();
        BaseApplication.getInstance().requestLocationInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy unregisters the receiver and also stops the application's location client.
        if (myLocationReceiver != null) {
            unregisterReceiver(myLocationReceiver);
        }
        BaseApplication.getInstance().stopLocationClient();
    }

    private void findViewById() {
        View view = super.getLayoutInflater().inflate(R.layout.xjreport, null);
        super.setContentLayout(view);
        hideBtnRight();
        super.setTitle("巡检上报");
        super.getBtnLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XJReportActiivty.this.onBackPressed();
            }
        });
        ly_camera = (ImageView) view.findViewById(R.id.ly_camera);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        et_content = (EditText) view.findViewById(R.id.et_content);
        lyCamera = (LinearLayout) view.findViewById(R.id.lyCamera);
        lyCamera.setOnClickListener(this);
        imageLocation = (ImageView) view.findViewById(R.id.image_location);
        imageLocation.setOnClickListener(this);
        // The receiver listens only for the mylocation action. It keeps updating address and
        // coordinates for the life of the activity, until onDestroy unregisters it.
        myLocationReceiver = new MyLocationReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.cn7782.safe.android.mylocation");
        SysUtil.registerNotExported(this, myLocationReceiver, filter1);
        // The progress dialog is built once and reused. It is shown when a submit starts and
        // dismissed in the API callback.
        dialog = ProgressDialogUtil.getProgressDialog(this, R.string.submiting);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("task_id")) {
            task_id = intent.getStringExtra("task_id");
            LogUtil.d(TAG, "task_id:" + task_id);
        }

    }

    private void setListener() {
        ly_camera.setOnClickListener(this);
        // Submit button runs validation first, then a network check. Without a connection only a
        // toast is shown and nothing is sent. The lat, lng and address passed are the values
        // MyLocationReceiver set last.
        findViewById(R.id.ly_bottom).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validate() == false)
                    return;
                if (NetWorkUtil.isNetworkAvailable(XJReportActiivty.this)) {
                    submitXJReport(task_id, et_content.getText().toString(),
                            lat, lng, strAddress);
                } else {
                    ToastUtil
                            .showMessage(
                                    XJReportActiivty.this,
                                    getResources().getString(
                                            R.string.not_connected_network));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three outcomes: a gallery pick, a camera capture, and request code 9, which
        // closes this screen. Any other code or a cancelled result changes nothing and only passes
        // through to the superclass.
        if (requestCode == GlobalConstant.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && null != data) {
            Uri originalUri = data.getData(); // 获得图片的uri
            LogUtil.d(TAG, "originalUri:" + originalUri.toString());
            String[] proj = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.LATITUDE,
                    MediaStore.Images.ImageColumns.LONGITUDE,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.DATE_TAKEN, };
            // 好像是android多媒体数据库的封装接口，具体的看Android文档
            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
            // If toFirstRowWith returns false, the pick is reported as failed and photoPath keeps
            // its old value. The early return makes sure the superclass is still called only once.
            if (!PhotoUtil.toFirstRowWith(cursor, proj)) {
                ToastUtil.showMessage(this, "选择图片失败");
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // 获得图片路径所在列的索引值
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            cursor.moveToFirst();

            // The DATA column gives a file path for the chosen image. Everything after this works
            // from that path, not from the URI.
            photoPath = cursor.getString(column_index);

            int latColumn_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
            int lngColumn_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);
            int date_addedColumn_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
            @SuppressWarnings("unused")
            int date_takenColumn_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN);
            // These locals shadow the fields of the same name and are only logged. The image's
            // stored coordinates therefore never replace the location sent with the report.
            double lat = cursor.getDouble(latColumn_index);
            double lng = cursor.getDouble(lngColumn_index);
            long date_added = cursor.getLong(date_addedColumn_index);

            LogUtil.d(TAG, "date_added:" + date_added);
            LogUtil.d(TAG, "lat:" + lat + "lng:" + lng);
            setBitmapToImageView();
            ToastUtil.showMessage(this, "选择图片成功");
        } else if (requestCode == GlobalConstant.RESULT_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) { // 拍照返回
            // The camera wrote to the file named in onClick, so the path is rebuilt from the same
            // directory and name.
            photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + photoUploadTempName;
            setBitmapToImageView();
            ToastUtil.showMessage(this, "拍照成功");
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            super.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the image at photoPath, shows it in the preview and points photoPath at a freshly
     * written copy. If EXIF gives a rotation, the bitmap is turned upright and saved by
     * saveMyBitmap. Otherwise it is re-encoded as JPEG at quality 100 under a new timestamped
     * name. If getimage returns null, nothing is shown and photoPath is unchanged.
     */
    private void setBitmapToImageView() {
        Bitmap bmp = null;

        int degree = 0;
        bmp = BitMapCompressUtil.getimage(photoPath);
        degree = ExifInterfaceUtil.readPictureDegree(photoPath);
        Log.d(TAG, "degrees:" + degree);
        if (degree != 0 && bmp != null) {
            // 图片旋转

            Matrix m = new Matrix();
            // Rotating about the centre with createBitmap gives an upright image. At 90 or 270
            // degrees width and height swap, so an 800 by 600 bitmap becomes 600 by 800.
            m.setRotate(degree, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
            // saveMyBitmap sets photoPath before writing. The source path is kept here and put
            // back if saving throws, so the unrotated original is what gets uploaded.
            String srcPath = photoPath;
            try {
                saveMyBitmap(bmp);
            } catch (Exception e) {
                Log.e(TAG, "e--toString----" + e.toString());
                photoPath = srcPath;
            }
            imageLocation.setVisibility(View.VISIBLE);
            imageLocation.setImageBitmap(bmp);

        } else if (degree == 0 && bmp != null) {
            try {
                String tempName = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + System.currentTimeMillis() + "_cmproess.jpg";
                // On a write error photoPath keeps its earlier value, but the bitmap is still
                // shown in the preview.
                FileOutputStream out = new FileOutputStream(new File(tempName));
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                photoPath = tempName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.imageLocation.setVisibility(View.VISIBLE);
            this.imageLocation.setImageBitmap(bmp);
        }
    }

    /**
     * Writes bmp as PNG at quality 100 to a new file in the upload temp directory, named from the
     * current time, and points photoPath at it. The path is set before the file is created. A
     * caller that needs the old path on failure must save it first, as setBitmapToImageView does.
     */
    public void saveMyBitmap(Bitmap bmp) throws IOException {
        photoPath = PhotoConfig.PHOTO_UPLOAD_TEMP_DIR + System.currentTimeMillis() + "r.jpg";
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
     * 验证方法
     *
     * @return boolean 验证是否通过
     */
    private boolean validate() {
        // A submit needs both a received address and a non-empty address view. If either is
        // missing, the not-located toast is shown and the report is blocked.
        if (isHasLocation
                && tv_address.getText().length() != 0) {
        } else {
            ToastUtil.showMessage(this, "暂时还没有定位到您的当前位置!");
            return false;
        }
        return true;
    }

    /**
     * 提交巡检上报请求
     *
     * @param task_id
     * @param task_dec
     * @param lat
     * @param lng
     * @param strAddress
     */
    private void submitXJReport(String task_id, String task_dec, double lat,
                                double lng, String strAddress) {
        // An empty description stops the submit with a toast. No dialog is shown and no request is
        // made.
        if (TextUtils.isEmpty(task_dec)) {
            ToastUtil.showMessage(XJReportActiivty.this, "巡检内容描述不能为空！");
        } else {

            if (dialog != null) {
                dialog.show();
            }

            // The photo is optional: when photoPath is empty the API receives a null file.
            File photo_path = null;
            if (!TextUtils.isEmpty(photoPath)) {
                photo_path = new File(photoPath);
            }

            // Group id, user id and user name come from shared preferences; the other values come
            // from this screen.
            XJApi.submitXJReport(ApiName.XJ.SUBMIT_TASK_INFO, SharePreferenceUtil.getGroup_Id(this),
                    task_id, SharePreferenceUtil.getMyUser_Id(this),
                    SharePreferenceUtil.getMy_User_NAME(this), task_dec, lat,
                    lng, strAddress, photo_path, new ApiCallBack() {

                        @Override
                        public void onGetResult(JSONObject response,
                                                String apiName, int errorCode) {
                            LogUtil.d("response", "response:" + response
                                    + "errorCode:" + errorCode);
                            // The dialog is dismissed on every reply, before the result is judged.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // A reply is treated as received only when errorCode is nonzero and a
                            // response exists; otherwise the service-error toast is shown.
                            // checkCommonReturn then decides success, which sets RESULT_OK for the
                            // caller and finishes the screen.
                            if (errorCode != 0 && response != null) {
                                try {
                                    if (checkCommonReturn(response)) {
                                        ToastUtil
                                                .showMessage(
                                                        XJReportActiivty.this,
                                                        "提交事件成功!");
                                        setResult(Activity.RESULT_OK);
                                        XJReportActiivty.this.finish();
                                    } else {
                                        ToastUtil.showMessage(
                                                XJReportActiivty.this,
                                                "提交失败!");
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                ToastUtil.showMessage(XJReportActiivty.this,
                                        getString(R.string.error_service_tip));
                            }
                        }

                    });
        }

    }

    @Override
    public void onClick(View v) {
        // Both camera views open the same chooser, with a title, a camera item, a gallery item and
        // a cancel item. The image preview opens photoPath in the system viewer.
        switch (v.getId()) {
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
                        // Each shot gets a new timestamped name, so every capture goes to a
                        // different file, which onActivityResult reads back.
                        photoUploadTempName = System.currentTimeMillis()
                                + ".jpg";
                        Log.d(TAG, "photoUploadTempName:" + photoUploadTempName);
                        File dirFile = new File(
                                PhotoConfig.PHOTO_UPLOAD_TEMP_DIR);
                        // The temp directory is created when missing, so the camera has somewhere
                        // to write.
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        i.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(dirFile,
                                        photoUploadTempName)));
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
                        /* 取得相片后返回本画面 */
                        startActivityForResult(intent, GlobalConstant.RESULT_LOAD_IMAGE);
                    }
                });
                mItems.add(new DialogItem(R.string.sel_photo_cancel,
                        R.layout.custom_dialog_cancel));
                SelDialogTools.createCustomDialog(
                        this, mItems, R.style.CustomDialogOld);
                break;
            case R.id.image_location:
                Log.i("预览", "图片预览");
                // 调用系统的图片预览功能
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the file at photoPath with any activity that handles image types.
                intent.setDataAndType(Uri.fromFile(new File(photoPath)),
                        "image/*");
                startActivity(intent);

        }
    }

    /**
     * Takes location results from the mylocation broadcast. Each extra is optional. Only an
     * address sets isHasLocation and fills the address view, and a missing lat or lng leaves the
     * earlier value in place.
     */
    class MyLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cn7782.safe.android.mylocation")) {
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
}
