/*
 * Builds a new inspection task from a location, a start and end time, a description and an
 * optional set of repeat days, then passes it to AllUserActivity to choose who receives it.
 * onCreate binds the views, reads the intent extras and then wires the click listeners, in that
 * order, because getIntentData writes into views found by findViewById. The address comes back
 * through onActivityResult from XJAddressSelActivity, the times come from a wheel dialog, and the
 * day toggles are kept in seven boolean fields. When AllUserActivity returns RESULT_OK, this
 * activity reports RESULT_OK to its own caller and closes.
 */
package com.cn7782.safe.android.activity.xj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.wheelview.DatePickWheelDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class XJTaskAddActivity extends CoderActivity implements View.OnClickListener {

	TextView tv_address, tv_startdate, tv_enddate, btn_select;

	EditText et_content;

	LinearLayout lyTaskAccpter;

	/**
	 * Intent extra key holding FROM_NEW or FROM_COPY; only FROM_COPY changes behaviour, by
	 * prefilling the form and relabelling tv_select.
	 */
	public static final String FROM = "from";

	public static final int FROM_NEW = 1;

	public static final int FROM_COPY = 2;

	int from = FROM_NEW;

	/**
	 * These request codes separate the two results handled in onActivityResult: the address
	 * picker's extras are read, while any other code returning RESULT_OK closes this screen.
	 */
	private static final int SELADDRESS_REQUESTCODE = 1;
	private static final int USERCHOSE_REQUESTCODE = 2;

	/**
	 * Both stay null until a time is confirmed. Calendar.before and after return false for a null
	 * argument, so either time can be picked first without the ordering check firing.
	 */
	Calendar startCalendar, endCalendar;
	
	/**
	 * Chosen times in epoch milliseconds, where 0 means not chosen yet; validate and
	 * validateHasData both rely on that 0.
	 */
	long task_start_date, task_end_date;
	
	/**
	 * Coordinates from the address picker or the copy extras; they stay 0 if never supplied and
	 * are sent without any check of their own.
	 */
	double lat, lng;
	
	private TextView day1,day2,day3,day4,day5,day6,day7;
	/**
	 * Toggle state for day1 to day7, flipped by isClick and read in order when the repeat-day
	 * string is built.
	 */
	private boolean img1=false,img2=false,img3=false,img4=false,img5=false,img6=false,img7=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.xjtaskadd);
		findViewById();
		getIntentData();
		setListener();
	}
	
	/**
	 * Empty until an address is chosen or copied; validate tests this field, not the address
	 * TextView.
	 */
	String addressStr="";

	private void findViewById() {
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		btn_select = (TextView) findViewById(R.id.tv_select);
		
		day1=(TextView)findViewById(R.id.day1);
		day1.setOnClickListener(this);
		day2=(TextView)findViewById(R.id.day2);
		day2.setOnClickListener(this);
		day3=(TextView)findViewById(R.id.day3);
		day3.setOnClickListener(this);
		day4=(TextView)findViewById(R.id.day4);
		day4.setOnClickListener(this);
		day5=(TextView)findViewById(R.id.day5);
		day5.setOnClickListener(this);
		day6=(TextView)findViewById(R.id.day6);
		day6.setOnClickListener(this);
		day7=(TextView)findViewById(R.id.day7);
		day7.setOnClickListener(this);

		lyTaskAccpter = (LinearLayout) findViewById(R.id.lyTaskAccpter);

		setTitle("新增巡检任务");
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra(FROM)) {
			// The default of 1 equals FROM_NEW, but it is never used because hasExtra is checked
			// first.
			from = intent.getIntExtra(FROM, 1);
		}

		// Copy mode restores the address, coordinates and description but not the times, so
		// task_start_date and task_end_date stay 0 and must be picked again.
		if (from == FROM_COPY) {
			btn_select.setText("提交");
			if( intent.hasExtra("addressStr") ){
				addressStr=intent.getStringExtra("addressStr");
				tv_address.setText( addressStr );
			}
			
			if( intent.hasExtra("lat") ){
				lat=intent.getDoubleExtra("lat", 0);
			}
			if( intent.hasExtra("lng") ){
				lng=intent.getDoubleExtra("lng", 0);
			}
			if( intent.hasExtra("task_desc") ){
				et_content.setText( intent.getStringExtra("task_desc") );
			}

		}

	}
	
	DatePickWheelDialog datePickWheelDialog;

	// 时间选择对话框，允许选择时分
	private void showDateTimePickDialog(final int type) {
		final String title;
		if(type==1){
			title = "请选择开始时间";
		}else{
			title = "请选择结束时间";
		}
		
		// Captured when the dialog is built, so the not-before-now checks compare against the
		// moment the dialog opened, not the moment OK is pressed.
		final Calendar nowCalendar=Calendar.getInstance();
		
		datePickWheelDialog = new DatePickWheelDialog.Builder(XJTaskAddActivity.this)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Calendar c=datePickWheelDialog.getSetCalendar();
						
						if(type==1){
							//选择开始时间
							if (c.before(nowCalendar)) {
								ToastUtil.showMessage(XJTaskAddActivity.this,
										"开始时间不能早于当前时间");
								return;
							}
							if (c.after(endCalendar)) {
								ToastUtil.showMessage(XJTaskAddActivity.this,"开始时间不能晚于结束时间");
								return;
							}
							tv_startdate.setText(getFormatTime(c));
							task_start_date=c.getTimeInMillis();
							startCalendar=c;
						}else{
							if (c.before(nowCalendar)) {
								ToastUtil.showMessage(XJTaskAddActivity.this,"结束时间不能早于当前时间");
								return;
							}
							if (c.before(startCalendar)) {
								ToastUtil.showMessage(XJTaskAddActivity.this,"结束时间不能早于开始时间");
								return;
							}
							
							endCalendar=c;
							tv_enddate.setText(getFormatTime(c));
							task_end_date=c.getTimeInMillis();
							LogUtil.d("coder","task_end_date:"+task_end_date);
						}
						datePickWheelDialog.dismiss();
					}
				})
				.setTitle(title)
				.setNegativeButton("取消", null).create();
		
		datePickWheelDialog.show();
	}
	
	/**
	 * 获取格式化之后的时间，yyyy-MM-dd HH:mm格式
	 */
	public static String getFormatTime(Calendar c){
		// Calendar.MONTH is zero-based, hence month+1, and the 00 pattern pads to two digits:
		// MONTH 0, hour 9 and minute 7 give -01- and 09:07 in the result.
		DecimalFormat decimal=new DecimalFormat("00");
		int year=c.get(Calendar.YEAR);
		int month=c.get(Calendar.MONTH);
		int day=c.get(Calendar.DAY_OF_MONTH);
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
		return new StringBuilder().append(year).append("-").append(decimal.format(month+1)).append("-").append(decimal.format(day)).append(" ").append(decimal.format(hour)).append(":").append(decimal.format(minute)).toString();
	}

	private void setListener() {
		btn_select.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_startdate.setOnClickListener(this);
		tv_enddate.setOnClickListener(this);
		// The title bar's left and right buttons share this listener; the right one is labelled as
		// submit and is handled exactly like tv_select.
		getBtnLeft().setOnClickListener(this);
		setBtnRightText("提交");
		getBtnRight().setOnClickListener(this);
	}

	/**
	 * True once the user has typed a description or picked either time. The address alone does not
	 * count, so leaving after choosing only a location skips the back dialog.
	 */
	private boolean validateHasData() {
		if (!TextUtils.isEmpty(et_content.getText().toString())
				|| task_start_date != 0
				|| task_end_date != 0) {

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the fields in a fixed order and shows a toast only for the first missing one, so the
	 * user fixes them one at a time.
	 */
	private boolean validate() {
		boolean flag = false;
		if (TextUtils.isEmpty(addressStr)) {
			ToastUtil.showMessage(this, "请选取位置!");
		} else if (task_start_date == 0) {
			ToastUtil.showMessage(this, "请选择开始时间!");
		} else if (task_end_date == 0) {
			ToastUtil.showMessage(this, "请选择结束时间!");
		}else if (TextUtils.isEmpty(et_content.getText().toString())) {
			ToastUtil.showMessage(this, "请输入巡检描述");
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, which leaves the existing address and coordinates
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELADDRESS_REQUESTCODE) {
				if( data!=null ){
					// Each extra is applied only if present, so a partial result keeps the earlier
					// values for the extras it lacks.
					if( data.hasExtra("lat") ){
						lat=data.getDoubleExtra("lat", 0);
					}
					if( data.hasExtra("lng") ){
						lng=data.getDoubleExtra("lng", 0);
					}
					if( data.hasExtra("address") ){
						addressStr=data.getStringExtra("address");
						tv_address.setText( addressStr );
					}
				}
			} else {
				// Any other successful request, which here is the USERCHOSE one started by submit,
				// means the task was handed off, so success is passed up and this screen closes.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		// With unsaved input, showBackDialog is called instead of leaving.
		if (validateHasData()) {
			showBackDialog();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.tv_startdate:
			showDateTimePickDialog(1);
			break;
		case R.id.tv_enddate:
			showDateTimePickDialog(2);
			break;
		case R.id.main_left_button:
			onBackPressed();
			break;
		case R.id.main_right_button:
		case R.id.tv_select:
			// Builds the repeat-day string from the toggles in order, writing each selected
			// 1-based day followed by a comma: days 1 and 3 give "1,3," and no selection gives an
			// empty string.
			StringBuffer sb=new StringBuffer();
			sb.append("");
			ArrayList<Boolean> list = new ArrayList<Boolean>();
			list.add(img1);
			list.add(img2);
			list.add(img3);
			list.add(img4);
			list.add(img5);
			list.add(img6);
			list.add(img7);
			
			for (int i = 0; i < list.size(); i++) {
				Log.i("按钮状态", String.valueOf(list.get(i)) + "");
				if(list.get(i)==true){
					sb.append(i+1+"");
					sb.append(",");
				}
				
			}
			LogUtil.d("coder", "sb:"+sb.toString());
			// The string is built and logged even when validation then fails; only a valid form
			// with network access starts AllUserActivity.
			if( validate() ){
				if( NetWorkUtil.isNetworkAvailable(this) ){
					Intent intent = new Intent(this, AllUserActivity.class);
					intent.putExtra("from", 2);
					intent.putExtra("event_content", et_content.getText().toString());
					intent.putExtra("event_loc_lat", lat);
					intent.putExtra("event_loc_lng", lng);
					intent.putExtra("task_start_date", task_start_date);
					intent.putExtra("task_end_date", task_end_date);
					intent.putExtra("task_loc_str", tv_address.getText().toString());
					intent.putExtra("task_repeate_day", sb.toString());
					startActivityForResult(intent,USERCHOSE_REQUESTCODE);
				}else{
					ToastUtil.showMessage(this, R.string.not_connected_network);
				}
			}
			break;
		case R.id.tv_address:
			Intent intent = new Intent(this, XJAddressSelActivity.class);
			startActivityForResult(intent, SELADDRESS_REQUESTCODE);
			break;
		
		case R.id.day1:
			// The current flag is passed by value; isClick updates the field chosen by the number,
			// not the parameter.
			isClick(img1,day1,1);
			break;
		case R.id.day2:
			isClick(img2,day2,2);
			break;
		case R.id.day3:
			isClick(img3,day3,3);
			break;
		case R.id.day4:
			isClick(img4,day4,4);
			break;
		case R.id.day5:
			isClick(img5,day5,5);
			break;
		case R.id.day6:
			isClick(img6,day6,6);
			break;
		case R.id.day7:
			isClick(img7,day7,7);
			break;
		}
		
		
	}
	/**
	 * 切换重复日期按钮的选中状态
	 * @param status 当前是否已选中
	 * @param iv 对应的按钮
	 * @param num 第几天（1-7）
	 */
	private void isClick(boolean status,TextView iv,int num ) {
		// status picks the direction: a selected day is reset to the normal colours, and an
		// unselected one gets white text on the pressed background. A num outside 1 to 7 changes
		// nothing.
		if (status) {
			if(num==1){
				img1=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}else if(num==2){
				img2=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}else if(num==3){
				img3=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}else if(num==4){
				img4=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}else if(num==5){
				img5=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}else if(num==6){
				img6=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}else if(num==7){
				img7=false;
				iv.setTextColor(getResources().getColor(R.color.tab_font_color));
				iv.setBackgroundResource(R.color.btn_color_normal);
			}
			
		} else {
			if(num==1){
				img1=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}else if(num==2){
				img2=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}else if(num==3){
				img3=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}else if(num==4){
				img4=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}else if(num==5){
				img5=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}else if(num==6){
				img6=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}else if(num==7){
				img7=true;
				iv.setTextColor(getResources().getColor(R.color.white));
				iv.setBackgroundResource(R.color.btn_color_pressed);
			}
		}

	}
}
