/*
 * Shows a read-only profile of another member, fetched from the server with the user_id extra of
 * the starting intent. onCreate binds the views first. It then issues the query and hides the
 * company row and every edit button. It shows the education and emergency-contact sections only to
 * admins. The query callback dismisses the progress dialog, checks the response, parses a Member
 * and passes it to setData, which fills the text views and starts loading the header picture.
 */
package com.cn7782.safe.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.example.android.bitmapfun.util.ImageFetcher;

import org.json.JSONObject;

public class MemberContactDetailActivity extends CoderActivity {

	ImageView imgHeader;
	TextView tvName, tvMobile,tvCommanyName, tvEmail, tvQQ, tvWeibo, tvWeiXin, tvSex, tvBirthday,tvEmeContactName, tvEmeContactPhone,tvEduSchool,tvEdu,tvEduDate,tvWorkDate ;
	ImageButton imgBtnEditCommpnyName, imgBtnEditName, imgBtnEditBirth, imgBtnEditEmail, imgBtnEditQQ, imgBtnEditWeixin, imgBtnEditWeibo,imgBtnEditEmeContactName, imgBtnEditEmeContactPhone,imgBtnEditEduSchool,imgBtnEditEdu,imgBtnEditEduDate,imgBtnEditWorkDate ;
	
	LinearLayout lyCommanyName, lyCommanyNameSperator,lySex, lySetSex,lyEme;
	LinearLayout lyEduBaseInfo;
	/**
	 * Stays null until a response passes checkCommonReturn and is parsed inside the query
	 * callback.
	 */
	Member member = null;
	
	/**
	 * Built once in initViews, shown when the request starts and dismissed at the top of the
	 * callback; the null checks guard every use.
	 */
	Dialog dialog;
	/**
	 * Keeps "" when the intent has no user_id extra; then no request is sent and the views keep
	 * their layout defaults.
	 */
	String user_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.membercontactdetail);
		// Has to run before the other three calls, since they all use the view fields and the
		// dialog assigned here; reordering would dereference null fields.
		initViews();
		getIntentData();
		showHideLyBaseInfo();
		showHideImageBtn();
	}
	
	private void initViews() {
		dialog = ProgressDialogUtil.getProgressDialog(MemberContactDetailActivity.this, R.string.loading);
		setTitle("详细资料");
		hideBtnRight();
		// The left title-bar button acts as the back key.
		getBtnLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		imgHeader = (ImageView) findViewById(R.id.imgHeader);
		tvCommanyName =(TextView)findViewById(R.id.tvCommanyName);
		tvName = (TextView)findViewById(R.id.tvName);
		tvBirthday = (TextView)findViewById(R.id.tvBirthday);
		tvSex = (TextView)findViewById(R.id.tvSex);
		tvMobile = (TextView)findViewById(R.id.tvMobile);
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		tvQQ = (TextView)findViewById(R.id.tvQQ);
		tvWeiXin = (TextView)findViewById(R.id.tvWeiXin);
		tvWeibo = (TextView)findViewById(R.id.tvWeibo);
		tvEmeContactName = (TextView)findViewById(R.id.tvEmeContactName);
		tvEmeContactPhone = (TextView)findViewById(R.id.tvEmeContactPhone);
		tvEduSchool = (TextView)findViewById(R.id.tvEduSchool);
		tvEdu = (TextView)findViewById(R.id.tvEdu);
		tvEduDate =(TextView)findViewById(R.id.tvEduDate);
		tvWorkDate =(TextView)findViewById(R.id.tvWorkDate);
		
		lyEduBaseInfo = (LinearLayout)findViewById(R.id.lyEduBaseInfo);
		lyEme = (LinearLayout)findViewById(R.id.lyEme);
		lyCommanyName = (LinearLayout)findViewById(R.id.lyCommanyName);
		lyCommanyNameSperator = (LinearLayout)findViewById(R.id.lyCommanyNameSperator);
		
		lySex = (LinearLayout)findViewById(R.id.lySex);
		lySetSex = (LinearLayout)findViewById(R.id.lySetSex);
		
		imgBtnEditCommpnyName =(ImageButton)findViewById(R.id.imgBtnEditCommpnyName);
		imgBtnEditName =(ImageButton)findViewById(R.id.imgBtnEditName);
		imgBtnEditBirth = (ImageButton)findViewById(R.id.imgBtnEditBirth);
		imgBtnEditEmail = (ImageButton)findViewById(R.id.imgBtnEditEmail);
		
		imgBtnEditQQ = (ImageButton)findViewById(R.id.imgBtnEditQQ);
		imgBtnEditWeixin = (ImageButton)findViewById(R.id.imgBtnEditWeixin);
		imgBtnEditWeibo = (ImageButton)findViewById(R.id.imgBtnEditWeibo);
		imgBtnEditEmeContactName = (ImageButton)findViewById(R.id.imgBtnEditEmeContactName);
		imgBtnEditEmeContactPhone = (ImageButton)findViewById(R.id.imgBtnEditEmeContactPhone);	
		imgBtnEditEduSchool = (ImageButton)findViewById(R.id.imgBtnEditEduSchool);  
		imgBtnEditEdu = (ImageButton)findViewById(R.id.imgBtnEditEdu);  
		imgBtnEditEduDate = (ImageButton)findViewById(R.id.imgBtnEditEduDate);  
		imgBtnEditWorkDate = (ImageButton)findViewById(R.id.imgBtnEditWorkDate);  
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		// Without this extra the page never queries and shows only the layout's placeholder
		// content.
		if(intent.hasExtra("user_id")){
			user_id = intent.getStringExtra("user_id");
			queryContactDetailInfo(user_id);
		}
	}
	
	//隐藏公司名称，非管理员隐藏学历和紧急联系人信息
	private void showHideLyBaseInfo(){
		// The company row and its separator are hidden for everyone, admins included.
		lyCommanyName.setVisibility(View.GONE);
		lyCommanyNameSperator.setVisibility(View.GONE);
		// The admin flag is read from shared preferences once at creation, so a later change takes
		// effect only when the activity is recreated.
		if(SharePreferenceUtil.getIsAdmin(MemberContactDetailActivity.this)){
			lyEduBaseInfo.setVisibility(View.VISIBLE);
			lyEme.setVisibility(View.VISIBLE);
		}else{
			lyEduBaseInfo.setVisibility(View.GONE);
			lyEme.setVisibility(View.GONE);
		}
	}
	
	private void  showHideImageBtn(){
		// All thirteen edit buttons are hidden, so nothing on this page can be edited.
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
	
	
	private void queryContactDetailInfo(String user_id){
		if(dialog != null){
			dialog.show();
		}
		// Sends both the viewed member's id and the signed-in user's own id, read from shared
		// preferences.
		MemberApi.queryContactDetailInfo(ApiName.Member.QUERY_CONTACT_DETAIL_INFO,user_id,SharePreferenceUtil.getMyUser_Id(this), new ApiCallBack() {
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				if(dialog != null){
					dialog.dismiss();
				}
				// An errorCode of 0 or a null response gives the service-error toast and returns
				// before any view is touched.
				if(errorCode == 0 || response ==null){
					ToastUtil.showMessage(MemberContactDetailActivity.this, R.string.error_service_tip);
					return;
				}
				LogUtil.d("response", "response:"+response.toString());
				try {
					// When checkCommonReturn rejects the response, nothing is filled in; an
					// exception in parsing or setData is caught without a message, so fields set
					// before it keep their new text.
					if(checkCommonReturn(response)){
						member = JsonUtil.parseMemberDetail(JsonUtil.getReturnInfoObject(response));
						LogUtil.d("coder", "member:" + member.toString());
						setData(member);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	private void setData(Member member){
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
		// 1 shows 男 and anything else, a null or non-numeric value included, shows 女.
		int genders = 0;
		try {
			// Integer.parseInt takes an optional sign and leading zeros, so "01" and "+1" both
			// give 1 and show 男, while "2" shows 女.
			genders = Integer.parseInt(member.getUser_gender());
		} catch (NumberFormatException e) {
		}
		if(genders == 1){
			tvSex.setText("男");
		}else{
			tvSex.setText("女");
		}
		
		// Dates arrive as millisecond strings and are shown as yyyy-MM-dd. An empty or non-numeric
		// value leaves the field unchanged.
		setDateText(tvBirthday, member.getUser_birth());
		setDateText(tvWorkDate, member.getUser_workdate());
		setDateText(tvEduDate, member.getUser_edudate());
		
		// The picture loads last, after every text field is set.
		initImageHeader(member.getUser_picture());
	}
	
	/**
	 * 初始化ImageView
	 */
	private void initImageHeader(String user_picture) {
		// A new fetcher is made on each call; empty_photo is shown in imgHeader until the download
		// finishes.
		ImageFetcher mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		// False, so the fetcher's queued load is not dropped.
		mImageFetcher.setExitTasksEarly(false);
		// The member's picture path is appended to a fixed base address; a null path is joined as
		// the text "null".
		String imageUrl = "http://www.fieldoffice.example/"+user_picture;
		Log.d("coder", "addmyInfo  imageUrl:" + imageUrl);
		mImageFetcher.loadImage(imageUrl, imgHeader);
	}

}
