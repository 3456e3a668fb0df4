/*
 * Shows one member's profile and lets the viewer edit it. onCreate finds the views, wires the
 * click handlers, and reads the intent to decide whose profile to load and which controls to hide.
 * It then fetches the detail from the server, and setData copies it into the text views and into a
 * set of String and int fields. Every edit dialog, the gender toggles and the avatar crop write
 * into those same fields and set dataHasChange. submitSetting sends all the fields together
 * through modifyInfo, attaching the saved head image only when headHasChanged. On a successful
 * save of the user's own profile, the returned values are written back to shared preferences
 * before the screen finishes with RESULT_OK.
 */
package com.cn7782.safe.android.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.api.PersonInfoApi;
import com.cn7782.safe.android.config.PhotoConfig;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.PhotoUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.seldialog.DialogItem;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the header image, the thirteen edit buttons and both
 * submit controls share one dispatcher, onClick, which switches on the view id.
 */
public class PersonInfoActivity extends CoderActivity implements View.OnClickListener {
    ImageView imgHeader;
    TextView tvCommanyName;
    TextView tvName;
    TextView tvBirthday;
    TextView tvSex;
    TextView tvMobile;
    TextView tvEmail;
    TextView tvQQ;
    TextView tvWeiXin;
    TextView tvWeibo;
    TextView tvEmeContactName;
    TextView tvEmeContactPhone;
    TextView tvEduSchool;
    TextView tvEdu;
    TextView tvEduDate;
    TextView tvWorkDate;
    TextView tvOK;
    View detailView;
    LinearLayout lyEduBaseInfo;
    LinearLayout lyEme;
    LinearLayout lyCommanyName;
    LinearLayout lyCommanyNameSperator;
    LinearLayout lyBottom;
    LinearLayout lySex;
    LinearLayout lySetSex;//设置用户性别的layout
    ImageButton imgBtnEditName;
    ImageButton imgBtnEditBirth;
    ImageButton imgBtnEditEmail;
    ImageButton imgBtnEditQQ;
    ImageButton imgBtnEditWeixin;
    ImageButton imgBtnEditWeibo;
    ImageButton imgBtnEditEmeContactName;
    ImageButton imgBtnEditEmeContactPhone;
    ImageButton imgBtnEditEduSchool;
    ImageButton imgBtnEditEdu;
    ImageButton imgBtnEditEduDate;
    ImageButton imgBtnEditWorkDate;
    ImageButton imgBtnEditCommpnyName;
    TextView tvMan, tvWoman;
    /**
     * Unlike the neighbouring String fields it starts as null rather than "", and becomes non-null
     * once setData has run orEmpty on the server value.
     */
    String user_emergent_contact_phone;
    /**
     * Stays null until a detail query returns a "true" result and JsonUtil.parseMemberDetail fills
     * it.
     */
    Member member = null;
    private Bitmap photo = null;
    /**
     * modifyInfo sends this value as it is; setData turns any server value other than 1 into 0,
     * and the gender toggles set it to 1 or 0.
     */
    int user_gender = 0;//0为女性,1为男性
    /**
     * These fields, not the text views, are what submitSetting and modifyInfo send. They start
     * empty, so a submit made before the query returns sends empty strings for every field not yet
     * edited.
     */
    String name = "";
    String email = "";
    String user_qq = "";
    String user_weixin = "";
    String user_emergent_contact_name = "";
    String user_weibo = "";
    String user_eduschool = "";
    String user_education = "";
    String user_edudate = "";
    String user_workdate = "";
    /**
     * After a date is picked this holds Calendar.getTimeInMillis() as a decimal string. Before
     * that, it holds whatever string the server returned for the birthday.
     */
    String user_birth = "";
    String company_name = "";
    /**
     * Name of the camera shot inside PhotoConfig.PHOTO_DIR. It is set before the camera is
     * launched and read again in onActivityResult for PHOTO_GRAPH, because the camera result does
     * not carry the file.
     */
    private String tempName;
    private File file;// 修改信息时，如果修改了头像，需要用到的图片文件;
    /**
     * One progress dialog shared by the detail query and the submit. Each of those reassigns it,
     * so a callback dismisses whichever dialog was assigned most recently.
     */
    private Dialog dialog;
    private boolean dataHasChange;//判断是否修改数据;
    /**
     * Set only when a crop result arrives. modifyInfo uses it to decide whether the head image
     * file is attached to the request.
     */
    private boolean headHasChanged;//判断是否更换了头像;
    public final static String MY_HEAD_FILENAME = "my_head_icon.jpg";// 头像图片的文件名;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes for the avatar chain: the camera returns PHOTO_GRAPH, the gallery pick returns
     * PHOTO_ZOOM, and both lead to a crop that returns PHOTO_RESOULT.
     */
    private static final int PHOTO_GRAPH = 1;// 拍照
    private static final int PHOTO_ZOOM = 2; // 缩放
    private static final int PHOTO_RESOULT = 3;// 结果
    /**
     * Compared with resultCode, not requestCode. It has the value of Activity.RESULT_CANCELED, so
     * a cancelled camera, gallery or crop activity is ignored.
     */
    private static final int NONE = 0;
    public static final int FROM_MYINFO = 1;//从myinfo进入
    public static final int FROM_TAINFO = 2;//从通讯录管理员权限进入;
    /**
     * Overwritten by the "from" intent extra when that extra is present. Only FROM_TAINFO changes
     * which controls are visible.
     */
    private int from = FROM_MYINFO;
    /**
     * The profile being shown. The same id is used for the detail query and for the modify
     * request.
     */
    private String user_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.personinfo);
        // The order matters: the views must be found before setListener and getIntentData touch
        // them. getIntentData starts the network query last, so every view exists by the time
        // setData runs.
        initViews();
        setListener();
        getIntentData();
    }

    private void initViews() {
        setTitle("个人资料");
        // The left title button goes through onBackPressed, so the unsaved-changes prompt also
        // applies to it. The right button submits just as tvOK does.
        getBtnLeft().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getBtnRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSetting();
            }
        });
        detailView = findViewById(R.id.membercontactdetail);
        imgHeader = (ImageView) detailView.findViewById(R.id.imgHeader);
        tvCommanyName = (TextView) detailView.findViewById(R.id.tvCommanyName);
        tvName = (TextView) detailView.findViewById(R.id.tvName);
        tvBirthday = (TextView) detailView.findViewById(R.id.tvBirthday);
        tvSex = (TextView) detailView.findViewById(R.id.tvSex);
        tvMobile = (TextView) detailView.findViewById(R.id.tvMobile);
        tvEmail = (TextView) detailView.findViewById(R.id.tvEmail);
        tvQQ = (TextView) detailView.findViewById(R.id.tvQQ);
        tvWeiXin = (TextView) detailView.findViewById(R.id.tvWeiXin);
        tvWeibo = (TextView) detailView.findViewById(R.id.tvWeibo);
        tvEmeContactName = (TextView) detailView.findViewById(R.id.tvEmeContactName);
        tvMan = (TextView) detailView.findViewById(R.id.tvMan);
        tvWoman = (TextView) detailView.findViewById(R.id.tvWoman);
        tvEmeContactPhone = (TextView) detailView.findViewById(R.id.tvEmeContactPhone);
        tvEduSchool = (TextView) detailView.findViewById(R.id.tvEduSchool);
        tvEdu = (TextView) detailView.findViewById(R.id.tvEdu);
        tvEduDate = (TextView) detailView.findViewById(R.id.tvEduDate);
        tvWorkDate = (TextView) detailView.findViewById(R.id.tvWorkDate);
        tvOK = (TextView) findViewById(R.id.tvOK);
        lyEduBaseInfo = (LinearLayout) detailView.findViewById(R.id.lyEduBaseInfo);
        lyEme = (LinearLayout) detailView.findViewById(R.id.lyEme);
        lyCommanyName = (LinearLayout) detailView.findViewById(R.id.lyCommanyName);
        lyCommanyNameSperator = (LinearLayout) detailView.findViewById(R.id.lyCommanyNameSperator);
        lySex = (LinearLayout) detailView.findViewById(R.id.lySex);
        lySetSex = (LinearLayout) detailView.findViewById(R.id.lySetSex);
        lyBottom = (LinearLayout) findViewById(R.id.lyBottom);
        imgBtnEditCommpnyName = (ImageButton) detailView.findViewById(R.id.imgBtnEditCommpnyName);
        imgBtnEditName = (ImageButton) detailView.findViewById(R.id.imgBtnEditName);
        imgBtnEditBirth = (ImageButton) detailView.findViewById(R.id.imgBtnEditBirth);
        imgBtnEditEmail = (ImageButton) detailView.findViewById(R.id.imgBtnEditEmail);
        imgBtnEditQQ = (ImageButton) detailView.findViewById(R.id.imgBtnEditQQ);
        imgBtnEditWeixin = (ImageButton) detailView.findViewById(R.id.imgBtnEditWeixin);
        imgBtnEditWeibo = (ImageButton) detailView.findViewById(R.id.imgBtnEditWeibo);
        imgBtnEditEmeContactName = (ImageButton) detailView.findViewById(R.id.imgBtnEditEmeContactName);
        imgBtnEditEmeContactPhone = (ImageButton) detailView.findViewById(R.id.imgBtnEditEmeContactPhone);
        imgBtnEditEduSchool = (ImageButton) detailView.findViewById(R.id.imgBtnEditEduSchool);
        imgBtnEditEdu = (ImageButton) detailView.findViewById(R.id.imgBtnEditEdu);
        imgBtnEditEduDate = (ImageButton) detailView.findViewById(R.id.imgBtnEditEduDate);
        imgBtnEditWorkDate = (ImageButton) detailView.findViewById(R.id.imgBtnEditWorkDate);
        // The plain gender text is hidden and replaced by the tappable tvMan/tvWoman pair, which
        // setData and the toggles recolour.
        tvSex.setVisibility(View.GONE);
        lySetSex.setVisibility(View.VISIBLE);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra("from")) {
            // When the extra is absent the default stays FROM_MYINFO, meaning the user is editing
            // their own profile.
            from = intent.getIntExtra("from", FROM_MYINFO);
        }
        // Runs only after from is known, because it acts only for FROM_TAINFO. The controls are
        // hidden before the query is sent, so no edit button is visible while loading.
        showHideImageBtn();
        if (from == FROM_TAINFO) {
            this.setTitle("详细资料");
            showHideLyBaseInfo();
        }
        // Without a user_id extra, the logged-in user's own id from shared preferences is loaded.
        // That is the normal path for one's own profile.
        if (intent.hasExtra("user_id")) {
            user_id = intent.getStringExtra("user_id");
        } else {
            user_id = SharePreferenceUtil.getMyUser_Id(this);
        }
        //查询用户DetailInfo;
        queryContactDetailInfo(user_id);
    }

    /**
     * 显示和隐藏基本信息;
     */
    private void showHideLyBaseInfo() {
        lyCommanyName.setVisibility(View.GONE);//去掉公司名称
        lyCommanyNameSperator.setVisibility(View.GONE);
        // Only admins viewing another member see the education and emergency-contact sections. In
        // FROM_MYINFO this method is never called, so those rows keep their layout state. setData
        // may show the company row again when the stored admin level is 2.
        if (SharePreferenceUtil.getIsAdmin(this)) {
            lyEduBaseInfo.setVisibility(View.VISIBLE);
            lyEme.setVisibility(View.VISIBLE);
        } else {
            lyEduBaseInfo.setVisibility(View.GONE);
            lyEme.setVisibility(View.GONE);
        }
    }

    private void showHideImageBtn() {
        if (from == FROM_TAINFO) {
            // An admin viewing another member keeps every edit control and the bottom submit bar.
            if (SharePreferenceUtil.getIsAdmin(this)) {
                lyBottom.setVisibility(View.VISIBLE);
            } else {
                // A non-admin viewing another member loses the title-bar submit button, the bottom
                // bar and all thirteen edit buttons. The header image and gender labels still have
                // their listeners.
                this.hideBtnRight();
                lyBottom.setVisibility(View.GONE);
                imgBtnEditCommpnyName.setVisibility(View.GONE);
                imgBtnEditName.setVisibility(View.GONE);
                imgBtnEditBirth.setVisibility(View.GONE);
                imgBtnEditEmail.setVisibility(View.GONE);
                imgBtnEditQQ.setVisibility(View.GONE);
                imgBtnEditWeixin.setVisibility(View.GONE);
                imgBtnEditWeibo.setVisibility(View.GONE);
                imgBtnEditEmeContactName.setVisibility(View.GONE);
                imgBtnEditEmeContactPhone.setVisibility(View.GONE);
                imgBtnEditEduSchool.setVisibility(View.GONE);
                imgBtnEditEdu.setVisibility(View.GONE);
                imgBtnEditEduDate.setVisibility(View.GONE);
                imgBtnEditWorkDate.setVisibility(View.GONE);
            }
        }
    }

    private void setListener() {
        // Every edit button, the header image, tvOK and lyBottom use this activity as their
        // listener, so adding a button also needs a case in onClick.
        imgHeader.setOnClickListener(this);
        imgBtnEditCommpnyName.setOnClickListener(this);
        imgBtnEditName.setOnClickListener(this);
        imgBtnEditBirth.setOnClickListener(this);
        imgBtnEditEmail.setOnClickListener(this);
        imgBtnEditQQ.setOnClickListener(this);
        imgBtnEditWeixin.setOnClickListener(this);
        imgBtnEditWeibo.setOnClickListener(this);
        imgBtnEditEmeContactName.setOnClickListener(this);
        imgBtnEditEmeContactPhone.setOnClickListener(this);
        imgBtnEditEduSchool.setOnClickListener(this);
        imgBtnEditEdu.setOnClickListener(this);
        imgBtnEditEduDate.setOnClickListener(this);
        imgBtnEditWorkDate.setOnClickListener(this);
        //为性别添加点击事件;
        tvMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a gender only recolours the two labels and records 1 for man. Nothing
                // is sent until submit, but dataHasChange makes back navigation ask for
                // confirmation.
                tvWoman.setTextColor(getResources().getColor(R.color.toggle_off_color));
                tvMan.setTextColor(getResources().getColor(R.color.toggle_on_color));
                user_gender = 1;
                dataHasChange = true;
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mirror of the tvMan handler: it highlights woman and records 0.
                tvMan.setTextColor(getResources().getColor(R.color.toggle_off_color));
                tvWoman.setTextColor(getResources().getColor(R.color.toggle_on_color));
                user_gender = 0;
                dataHasChange = true;
            }
        });
        // Both the OK text and the whole bottom bar lead to submitSetting through onClick.
        tvOK.setOnClickListener(this);
        lyBottom.setOnClickListener(this);
    }

    /**
     * 通讯录上访问数据请求
     *
     * @param user_id
     */
    private void queryContactDetailInfo(String user_id) {
        //添加dialog
        dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
        // ProgressDialogUtil may return null, so both show and dismiss are guarded.
        if (dialog != null) {
            dialog.show();
        }
        // Sends the id of the profile being viewed together with the viewer's own id taken from
        // preferences.
        MemberApi.queryContactDetailInfo(ApiName.Member.QUERY_CONTACT_DETAIL_INFO, user_id,
                SharePreferenceUtil.getMyUser_Id(this), new ApiCallBack() {
                    @Override
                    public void onGetResult(JSONObject response, String apiName, int errorCode) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A zero errorCode or a null response is reported as a service error. Only
                        // a non-zero code with a response goes on to parsing, and modifyInfo's
                        // callback uses the same test.
                        if (errorCode == 0 || response == null) {
                            ToastUtil.showMessage(PersonInfoActivity.this, R.string.error_service_tip);
                            return;
                        }
                        LogUtil.d("response", "response:" + response.toString());
                        try {
                            String result = JsonUtil.getCommonReturn(response);
                            // Only a "true" common return fills the screen. Any other return, or
                            // an exception while parsing, leaves the fields as they were and shows
                            // nothing, with the progress dialog already dismissed.
                            if ("true".equals(result)) {
                                member = JsonUtil.parseMemberDetail(JsonUtil.getReturnInfoObject(response));
                                LogUtil.d("coder", "member:" + member.toString());
                                setData(member);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 设置数据
     *
     * @param member
     */
    private void setData(Member member) {
        // The text views receive the raw getter values, while the backing fields below receive
        // orEmpty copies, so a later submit never sends null for these fields.
        tvName.setText(member.getUser_name());
        tvMobile.setText(member.getUser_mobile());
        tvEmail.setText(member.getUser_email());
        tvQQ.setText(member.getUser_qq());
        tvWeiXin.setText(member.getUser_weixin());
        tvWeibo.setText(member.getUser_weibo());
        tvEmeContactName.setText(member.getUser_emergent_contact_name());
        tvEmeContactPhone.setText(member.getUser_emergent_contact_phone());
        tvEduSchool.setText(member.getUser_eduschool());
        tvEdu.setText(member.getUser_education());
        name = orEmpty(member.getUser_name());
        email = orEmpty(member.getUser_email());
        user_qq = orEmpty(member.getUser_qq());
        user_weixin = orEmpty(member.getUser_weixin());
        user_weibo = orEmpty(member.getUser_weibo());
        user_emergent_contact_name = orEmpty(member.getUser_emergent_contact_name());
        user_emergent_contact_phone = orEmpty(member.getUser_emergent_contact_phone());
        user_eduschool = orEmpty(member.getUser_eduschool());
        user_education = orEmpty(member.getUser_education());
        user_birth = orEmpty(member.getUser_birth());
        user_edudate = orEmpty(member.getUser_edudate());
        user_workdate = orEmpty(member.getUser_workdate());
        //根据权限和公司名设置view
        String user_companyName = SharePreferenceUtil.getMy_User_Company(this);
        int user_admin = SharePreferenceUtil.getIsAdminInt(this);
        Log.i("公司名称", user_companyName);
        Log.i("用户权限", user_admin + "");
        // At admin level 2 the company row is shown. lySex is then no longer the top row of the
        // list, so it switches to the middle-row background; otherwise it keeps the top-row
        // background.
        if (user_admin == 2) {
            lyCommanyName.setVisibility(View.VISIBLE);
            lyCommanyNameSperator.setVisibility(View.VISIBLE);
            lySex.setBackgroundResource(R.drawable.more_bg_list_middle2);
            tvCommanyName.setText(user_companyName);
            // Together with the profile fields above and user_gender below, setData copies server
            // values into the fields that modifyInfo sends. The edit dialogs then overwrite them.
            company_name = user_companyName;
        } else {
            lyCommanyName.setVisibility(View.GONE);
            lyCommanyNameSperator.setVisibility(View.GONE);
            lySex.setBackgroundResource(R.drawable.more_bg_list_top);
        }
        //设置用户性别;
        Log.i("用户姓别", user_gender + "");
        // A null or non-numeric gender is treated as 0. Any value other than 1 is shown and kept
        // as 0.
        try {
            user_gender = Integer.parseInt(member.getUser_gender());
        } catch (NumberFormatException e) {
            user_gender = 0;
        }
        if (user_gender == 1) {
            tvWoman.setTextColor(getResources().getColor(R.color.toggle_off_color));
            tvMan.setTextColor(getResources().getColor(R.color.toggle_on_color));
            user_gender = 1;
        } else {
            tvMan.setTextColor(getResources().getColor(R.color.toggle_off_color));
            tvWoman.setTextColor(getResources().getColor(R.color.toggle_on_color));
            user_gender = 0;
        }

        // Empty or non-numeric dates are skipped.
        setDateText(tvBirthday, member.getUser_birth());
        setDateText(tvWorkDate, member.getUser_workdate());
        setDateText(tvEduDate, member.getUser_edudate());
        // Starts loading the avatar. This runs last, after every text field has been filled.
        initImageHeader(member.getUser_picture());
    }

    private static String orEmpty(String value) {
        // Returns every non-null string unchanged. For example, null becomes "" and "abc" stays
        // "abc".
        return value == null ? "" : value;
    }


    private void initImageHeader(String user_picture) {
        ImageFetcher mImageFetcher;
        //添加headPicture
        mImageFetcher = new ImageFetcher(this, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
        // The picture value is appended to a fixed base by plain string concatenation, so a null
        // user_picture produces the text "null" at the end of the URL.
        String imageUrl = "http://www.photo-server.example/" + user_picture;
        Log.d("coder", "addmyInfo  imageUrl:" + imageUrl);
        mImageFetcher.loadImage(imageUrl, imgHeader);
    }


    /**
     * 修改信息
     *
     * @param user_name
     * @param user_gender
     * @param user_birth
     * @param user_email
     * @param company_name
     */
    private void modifyInfo(String user_name, int user_gender, String user_birth, String user_email, String company_name) {
        // The path and file name are fixed and match where onActivityResult saved the cropped
        // bitmap. The file is dropped to null unless a new head was cropped, so an unchanged
        // avatar sends no image.
        file = new File(PhotoUtil.MY_HEAD_PATH, MY_HEAD_FILENAME);
        if (!headHasChanged) {
            file = null;
        }
        // This is the dialog that submitSetting created just before calling this method.
        if (dialog != null) {
            dialog.show();
        }
        // The five arguments are combined with the remaining profile fields, which are read
        // directly from the activity's state. Every field is sent on each submit, not only the
        // ones that were edited.
        PersonInfoApi.modifyInfo(ApiName.PersonInfo.MEMBER_INFO_MODIFY_INFO, user_id, user_name, user_gender, user_birth, user_email,
                company_name, user_qq, user_weixin, user_emergent_contact_name, user_emergent_contact_phone, user_weibo, user_eduschool, user_education,
                user_edudate, user_workdate, file, new ApiCallBack() {

                    @Override
                    public void onGetResult(JSONObject response, String apiName, int errorCode) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // This uses the same convention as the detail query: a non-zero errorCode
                        // together with a non-null response is the success path.
                        if (errorCode != 0 && response != null) {
                            parseJsonObject(response);
                        } else {
                            ToastUtil.showMessage(PersonInfoActivity.this, R.string.error_service_tip);
                        }
                    }
                });
    }


    private void parseJsonObject(JSONObject arg1) {
        try {
            String commonReturn = JsonUtil.getCommonReturn(arg1);
            // On "true" a success toast is shown. Any other return value is used as the toast text
            // itself.
            if ("true".equals(commonReturn)) {
                ToastUtil.showMessage(PersonInfoActivity.this, "修改成功!");
                // Only FROM_MYINFO refreshes the cached profile, so an admin editing another
                // member does not overwrite the admin's own cached login data.
                if (from == FROM_MYINFO) {
                    JSONObject returnInfoJsonObject = JsonUtil.getReturnInfoObject(arg1);
                    //保存数据
                    String user_id = returnInfoJsonObject.optString("user_id");
                    String user_name = returnInfoJsonObject.optString("user_name");
                    String user_email = returnInfoJsonObject.optString("user_email");
                    String user_picture = returnInfoJsonObject.optString("user_picture");
                    String user_mobile = returnInfoJsonObject.optString("user_mobile");
                    int isAdmin = returnInfoJsonObject.optInt("isAdmin");
                    int user_gender = returnInfoJsonObject.optInt("user_gender");
                    long user_birth = returnInfoJsonObject.optLong("user_birth");
                    String company_name = returnInfoJsonObject.optString("company_name");
                    //修改myinfo需要重新保存数据
                    SharePreferenceUtil.saveMyInfoToPreferenceInfo(PersonInfoActivity.this, user_id, user_email, user_name, user_gender,
                            user_birth, user_picture, user_mobile, isAdmin, company_name);
                }
                // The caller receives RESULT_OK in both the FROM_MYINFO and FROM_TAINFO modes.
                setResult(RESULT_OK);
                finish();
            } else {
                // An exception thrown while reading the response is caught below, and the screen
                // stays open with no message.
                ToastUtil.showMessage(PersonInfoActivity.this, commonReturn);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 当点击返回时，对修改信息进行判断
     *
     * @return void
     **/
    @Override
    public void onBackPressed() {
        //如果修改了数据没有提交;
        if (dataHasChange) {
            // When there are unsaved edits, leaving requires confirmation in the dialog.
            showNotificationDataDialog();
        } else {
            // With no edits, the screen closes straight away and reports RESULT_OK.
            setResult(RESULT_OK);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * 数据更改后没有提交提示;
     */
    private void showNotificationDataDialog() {
        // Confirming discards the edits by finishing with RESULT_OK. Cancelling only closes the
        // prompt and keeps the page and its unsent values.
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage("您修改了数据但未提交，是否放弃?").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled step of the camera, gallery or crop chain stops here, so no flag is set
        // and nothing is saved.
        if (resultCode == NONE)// 返回
            return;
        // The camera wrote its image to PHOTO_DIR/tempName through EXTRA_OUTPUT, so data may be
        // null here. That file is passed on to the crop step instead.
        if (requestCode == PHOTO_GRAPH) {// 拍照缓存
            try {
                startPhotoZoom(Uri.fromFile(new File(PhotoConfig.PHOTO_DIR, tempName)));
            } catch (Exception e) {
                ToastUtil.showMessage(PersonInfoActivity.this, getString(R.string.get_photo_error));
            }

        }
        // The gallery and crop results both come back inside data, so neither is handled when data
        // is null.
        if (data != null) {
            if (requestCode == PHOTO_ZOOM) {
                try {
                    // The gallery result carries the picked image's URI, which goes through the
                    // same crop as a camera shot.
                    startPhotoZoom(data.getData());// 开始对图片进行裁剪处理
                } catch (Exception e) {
                    ToastUtil.showMessage(PersonInfoActivity.this, getString(R.string.get_photo_error));
                }
            }
            if (requestCode == PHOTO_RESOULT) {// 处理裁剪后的结果
                // The crop was asked for return-data, so the bitmap arrives as a Parcelable under
                // "data" in the extras.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    imgHeader.setImageBitmap(photo);
                    // Both flags are set: headHasChanged makes modifyInfo attach the file, and
                    // dataHasChange lets submitSetting proceed and makes back navigation ask
                    // first.
                    headHasChanged = true;
                    dataHasChange = true;
                }
                if (photo != null) {
                    try {
                        // The result of mkdir is only logged. A directory that already exists
                        // returns false and is not an error here.
                        boolean t = PhotoUtil.MY_HEAD_PATH.mkdir();
                        Log.i("coder", "t" + t);
                    } catch (Exception e) {
                        Log.i("coder", e.getMessage());
                    }
                    // Writes the bitmap to MY_HEAD_PATH/MY_HEAD_FILENAME, the same file that
                    // modifyInfo later attaches.
                    PhotoUtil.saveHead(photo, this, PhotoUtil.MY_HEAD_PATH, MY_HEAD_FILENAME);

                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 selection scaled to 75 by 75 pixels and returned
        // inline as a Bitmap. The result comes back as PHOTO_RESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 75);
        intent.putExtra("outputY", 75);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESOULT);
    }

    /**
     * 打开选择头像的对话框
     */
    private void selectImage() {
        ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
        // The chooser has a title row, a camera option, a gallery option and a cancel row. Only
        // the two middle items override onClick here.
        mItems.add(new DialogItem(R.string.sel_dialog_title, R.layout.custom_dialog_title));
        mItems.add(new DialogItem(R.string.sel_photo_camera, R.layout.custom_dialog_normal) {
            @Override
            public void onClick() {
                // Both photo sources require mounted external storage; otherwise a toast explains
                // that an SD card is needed.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// SD卡可用
                    if (!PhotoConfig.PHOTO_DIR.exists())
                        PhotoConfig.PHOTO_DIR.mkdir();
                    // A fresh file name is generated for each shot and kept in tempName so that
                    // onActivityResult can find the picture.
                    tempName = PhotoUtil.getPhotoFileName();
                    File fileName = new File(PhotoConfig.PHOTO_DIR, tempName);
                    Intent mintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    mintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileName));
                    startActivityForResult(mintent, PHOTO_GRAPH);
                } else {
                    ToastUtil.showMessage(PersonInfoActivity.this, getString(R.string.input_sdcard_tip));
                }
            }
        });
        mItems.add(new DialogItem(R.string.sel_photo_local, R.layout.custom_dialog_normal) {
            @Override
            public void onClick() {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// SD卡可用
                    Log.i("coder", "有sd卡");
                    // Picks any image type from external media. Its result arrives as PHOTO_ZOOM
                    // and is then cropped.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTO_ZOOM);
                } else {
                    ToastUtil.showMessage(PersonInfoActivity.this, getString(R.string.input_sdcard_tip));
                }
            }
        });
        mItems.add(new DialogItem(R.string.sel_photo_cancel, R.layout.custom_dialog_cancel));
        SelDialogTools.createCustomDialog(this, mItems, R.style.CustomDialogOld);
    }

    public void onClick(View v) {
        // Each edit button maps to one EDIT_* type handled by showEditDialog. tvOK and lyBottom
        // fall through to the same submit.
        switch (v.getId()) {
            case R.id.imgHeader:
                selectImage();
                break;
            case R.id.imgBtnEditName:
                showEditDialog(EDIT_NAME);
                break;
            case R.id.imgBtnEditBirth:
                showEditDialog(EDIT_BIRTH);
                break;
            case R.id.imgBtnEditCommpnyName:
                showEditDialog(EDIT_COMPANY_NAME);
                break;
            case R.id.imgBtnEditEmail:
                showEditDialog(EDIT_EMAIL);
                break;
            case R.id.imgBtnEditQQ:
                showEditDialog(EDIT_QQ);
                break;
            case R.id.imgBtnEditWeixin:
                showEditDialog(EDIT_WEIXIN);
                break;
            case R.id.imgBtnEditWeibo:
                showEditDialog(EDIT_WEIBO);
                break;
            case R.id.imgBtnEditEmeContactName:
                showEditDialog(EDIT_EMERGENT_CONTACT_NAME);
                break;
            case R.id.imgBtnEditEmeContactPhone:
                showEditDialog(EDIT_EMERGENT_CONTACT_PHONE);
                break;
            case R.id.imgBtnEditEduSchool:
                showEditDialog(EDIT_EDUCATION_SCHOOL);
                break;
            case R.id.imgBtnEditEdu:
                showEditDialog(EDIT_EDUCATION);
                break;
            case R.id.imgBtnEditEduDate:
                showEditDialog(EDIT_EDUCATE_DATE);
                break;
            case R.id.imgBtnEditWorkDate:
                showEditDialog(EDIT_WORK_DATE);
                break;
            case R.id.tvOK:
            case R.id.lyBottom:
                //提交数据修改数据
                submitSetting();
                break;
        }
    }

    /**
     * 提交数据修改数据
     */
    public void submitSetting() {
        // Without any edit, submitting only shows a toast and sends nothing.
        if (!dataHasChange) {
            ToastUtil.showMessage(PersonInfoActivity.this, "没有修改数据");
        } else {
            // A new progress dialog replaces the shared field before modifyInfo shows it. When
            // there is no network it is created but never shown.
            dialog = ProgressDialogUtil.getProgressDialog(this, R.string.submiting);
            if (NetWorkUtil.isNetworkAvailable(this)) {
                //向服务器端提交修改信息;
                Log.i("CK", "修改数据为" + user_gender);
                // The name, birthday, email and company are passed as arguments, and modifyInfo
                // reads every other field itself.
                modifyInfo(name, user_gender, user_birth, email, company_name);
            } else {
                ToastUtil.showMessage(this, R.string.not_connected_network);
            }
        }
    }

    /**
     * Type codes for showEditDialog, where they choose the title and the kind of dialog. They only
     * need to differ from one another.
     */
    private static final int EDIT_NAME = 1;// 修改昵称
    private static final int EDIT_BIRTH = 2;// 修改生日
    private static final int EDIT_EMAIL = 3;// 修改邮箱
    private static final int EDIT_MOBILE = 4;// 修改手机号码
    private static final int EDIT_COMPANY_NAME = 5;//修改公司名
    private static final int EDIT_QQ = 6;//修改QQ
    private static final int EDIT_WEIXIN = 7;//修改微信账号
    private static final int EDIT_EMERGENT_CONTACT_NAME = 8;//紧急联系人姓名
    private static final int EDIT_EMERGENT_CONTACT_PHONE = 9;//紧急联系人电话
    private static final int EDIT_WEIBO = 10;//微博账号
    private static final int EDIT_EDUCATION_SCHOOL = 11;//毕业院校
    private static final int EDIT_EDUCATION = 12;//学历
    private static final int EDIT_EDUCATE_DATE = 13;//毕业日期
    private static final int EDIT_WORK_DATE = 14;//工作日期

    /**
     * 修改数据
     *
     * @param type
     */
    private void showEditDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonInfoActivity.this);
        String title = "";
        // The title is chosen by type; a type with no case here leaves it as "".
        switch (type) {
            case EDIT_NAME:
                title = "修改昵称";
                break;
            case EDIT_BIRTH:
                title = "修改生日";
                break;
            case EDIT_EMAIL:
                title = "修改邮箱";
                break;
            case EDIT_MOBILE:
                title = "修改手机号码";
                break;
            case EDIT_COMPANY_NAME:
                title = "修改公司名";
                break;
            case EDIT_QQ:
                title = "QQ";
                break;
            case EDIT_WEIXIN:
                title = "微信账号";
                break;
            case EDIT_EMERGENT_CONTACT_NAME:
                title = "紧急联系人姓名";
                break;
            case EDIT_EMERGENT_CONTACT_PHONE:
                title = "紧急联系人号码";
                break;
            case EDIT_WEIBO:
                title = "微博账号";
                break;
            case EDIT_EDUCATION_SCHOOL:
                title = "毕业院校";
                break;
            case EDIT_EDUCATION:
                title = "学历";
                break;
            case EDIT_EDUCATE_DATE:
                title = "毕业日期";
                break;
            case EDIT_WORK_DATE:
                title = "工作日期";
                break;
        }

        //修改日期时需要打开日期对话框;
        if (type == EDIT_BIRTH || type == EDIT_EDUCATE_DATE || type == EDIT_WORK_DATE) {
            Calendar nowCalendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(PersonInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                    dataHasChange = true;
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.set with a year, month and day keeps the current time of day, so
                    // the stored milliseconds include the moment of picking. monthOfYear is
                    // zero-based, so the picker's third month arrives as 2 and is displayed as 3.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Calendar nowCalendar = Calendar.getInstance();
                    switch (type) {
                        case EDIT_BIRTH:
                            // A birthday later than the current moment is rejected with a toast,
                            // and neither the text view nor user_birth is changed.
                            if (calendar.after(nowCalendar)) {
                                ToastUtil.showMessage(PersonInfoActivity.this, "生日不能早于现在!");
                                return;
                            }
                            tvBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            user_birth = String.valueOf(calendar.getTimeInMillis());
                            break;
                        case EDIT_EDUCATE_DATE:
                            tvEduDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            user_edudate = String.valueOf(calendar.getTimeInMillis());
                            LogUtil.d("coder", "");
                            break;
                        case EDIT_WORK_DATE:
                            tvWorkDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            user_workdate = String.valueOf(calendar.getTimeInMillis());
                            break;
                    }
                }
            }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(title);
            datePickerDialog.show();
        } else if (type == EDIT_EDUCATION) {
            // The choices come from the degree array, and index 0 is pre-checked. A tap stores
            // that item's text, shows it and closes the list at once.
            final String[] items = getResources().getStringArray(R.array.degree);
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dataHasChange = true;
                    tvEdu.setText(items[arg1]);
                    arg0.dismiss();
                    user_education = items[arg1];
                }
            }).setTitle(title);
            builder.create().show();
        } else {
            LayoutInflater li = LayoutInflater.from(PersonInfoActivity.this);
            final View view = li.inflate(R.layout.dialog_input_layout, null);
            // Only the company-name dialog is pre-filled with the current value; every other text
            // dialog opens empty.
            if (type == EDIT_COMPANY_NAME) {
                EditText et = (EditText) view.findViewById(R.id.et_content);
                et.setText(company_name);
            }
            builder.setTitle(title).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dataHasChange = true;
                    EditText et = (EditText) view.findViewById(R.id.et_content);
                    // The text is read only when the user confirms. Cancelling leaves both the
                    // view and the field unchanged.
                    String userMsg = et.getText().toString();
                    switch (type) {
                        case EDIT_NAME:
                            tvName.setText(userMsg);
                            name = userMsg;
                            break;
                        case EDIT_EMAIL:
                            et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            tvEmail.setText(userMsg);
                            email = userMsg;
                            break;
                        case EDIT_COMPANY_NAME:
                            tvCommanyName.setText(userMsg);
                            company_name = userMsg;
                            break;
                        case EDIT_QQ:
                            et.setInputType(InputType.TYPE_NULL);
                            tvQQ.setText(userMsg);
                            user_qq = userMsg;
                            break;
                        case EDIT_WEIXIN:
                            tvWeiXin.setText(userMsg);
                            user_weixin = userMsg;
                            break;
                        case EDIT_EMERGENT_CONTACT_NAME:
                            tvEmeContactName.setText(userMsg);
                            user_emergent_contact_name = userMsg;
                            break;
                        case EDIT_EMERGENT_CONTACT_PHONE:
                            et.setInputType(InputType.TYPE_NULL);
                            tvEmeContactPhone.setText(userMsg);
                            user_emergent_contact_phone = userMsg;
                            break;
                        case EDIT_WEIBO:
                            tvWeibo.setText(userMsg);
                            user_weibo = userMsg;
                            break;
                        case EDIT_EDUCATION_SCHOOL:
                            tvEduSchool.setText(userMsg);
                            user_eduschool = userMsg;
                            break;
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the input dialog without touching dataHasChange or any
                    // field.
                    dialog.cancel();
                }
            }).create().show();
        }
    }
}
