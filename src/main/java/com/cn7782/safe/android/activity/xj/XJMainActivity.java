/*
 * Hosts the inspection home screen: a three-page ViewPager holding the unfinished-events,
 * finished-events and self-created-task fragments. A TopThreeSplitView tab bar stays in sync with
 * the pager in both directions. onCreate binds the views and reads the intent's event type before
 * setData builds the fragments, which take that type. Other code can call setHasAppr to mark that
 * an approval or copy-to happened; leaving the screen then returns RESULT_OK with a hasdatachange
 * flag instead of doing a plain back.
 */
package com.cn7782.safe.android.activity.xj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopThreeSplitView;

import java.util.ArrayList;

/**
 * 巡检首页
 */
public class XJMainActivity extends SherlockFragmentActivity implements View.OnClickListener{

	private Context context = this ;
	TopThreeSplitView topThree ;
	ViewPager pager ;
	ActionBar actionBar ;
	private TextView titleTV ;
	XJFinishEventsFragment xjFinishEventsFragment ;  
	XJNoFinishEventsFragment xjNoFinishEventsFragment ;
	XJICreateFinishFragment xjiCreateFinishFragment ;
	private boolean hasAppr ; //是否已经审批或者抄送
	/**
	 * Stays null when the intent has no eventtype extra; otherwise it holds the int extra as text,
	 * so 3 becomes "3".
	 */
	private String event_type ; // 事件类型参数
	/** 是否存在审批或者抄送 */
	public void setHasAppr(boolean hasAppr) {
		this.hasAppr = hasAppr;
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		View view = LayoutInflater.from(this).inflate(R.layout.polling_activity, null);
		setContentView(view);
		findViewById(view);
		getIntentData() ;
		setData();
		setListener() ;
	}
	private String userName = "";
	private String title = "" ;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A menu item whose title equals title goes through onBackPressed, so the hasAppr result
		// is still returned.
		if(item.getTitle().equals(title)){
			onBackPressed() ;
		}
			
			
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void findViewById(View view) 
	{
		actionBar = this.getSupportActionBar() ;
		// The action bar is configured but hidden; the layout's own title bar with its back button
		// is used instead.
		actionBar.hide() ;
		actionBar.setHomeButtonEnabled(true) ;
		actionBar.setDisplayHomeAsUpEnabled(true) ;
		actionBar.setTitle(R.string.tainfo_title) ;
		View common_title = view.findViewById(R.id.common_title) ;
		Button backBtn = (Button) common_title.findViewById(R.id.main_left_button) ;
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button right_but = (Button) common_title.findViewById(R.id.main_right_button);
		// The right title button stays in the layout but is hidden on this screen.
		right_but.setVisibility(View.INVISIBLE);

		pager = (ViewPager) view.findViewById(R.id.pager) ;
		topThree = (TopThreeSplitView) view.findViewById(R.id.topThree);
		topThree.setTopTitle("未完成", "已完成", "派发") ;
		titleTV = (TextView) common_title.findViewById(R.id.mainactivity_title) ;
		titleTV.setText("巡检");
		// setData runs afterwards and sets the limit to 1, so 1 is the value in effect once
		// onCreate completes.
		pager.setOffscreenPageLimit(2);
		BaseApplication.getInstance().requestLocationInfo();
	}
	
	private void getIntentData() 
	{
		Intent intent = getIntent() ;
		if(intent.hasExtra("eventtype"))
		{
			event_type = String.valueOf(intent.getIntExtra("eventtype", 0)) ;
		}
	    Log.i("CK", "事件类型：" + event_type) ;
	}
	
	private void setListener()
	{
		topThree.setOnTopClickListener(new TopThreeSplitView.OnTopClickListener() 
		{
			@Override
			public void twoClick() {
				// Tab indexes 0, 1 and 2 map to pager pages 0, 1 and 2, in the order setData adds
				// the fragments.
				topThree.setFocus(1) ;
				pager.setCurrentItem(1) ;
			}
			@Override
			public void threeClick() {
				topThree.setFocus(2) ;
				pager.setCurrentItem(2) ;
			}
			@Override
			public void oneClick() {
				topThree.setFocus(0) ;
				pager.setCurrentItem(0) ;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
            @Override
            public void onPageSelected(int position) 
            {
            	LogUtil.d("coder", "position:" + position);
                // Swiping moves the tab highlight so both controls show the same page.
                topThree.setFocus(position);  
            }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		}) ;
	}
	
	public void setData()
	{
		ArrayList<Fragment> array = new ArrayList<Fragment>();
		// Both event fragments receive the same event_type, which is null when the intent had no
		// eventtype extra.
		xjNoFinishEventsFragment = new XJNoFinishEventsFragment(event_type) ;
		xjFinishEventsFragment = new XJFinishEventsFragment(event_type) ;
		xjiCreateFinishFragment = new XJICreateFinishFragment();
		array.add(xjNoFinishEventsFragment) ;
		array.add(xjFinishEventsFragment);
		array.add(xjiCreateFinishFragment);
		FragmentManager fm = getSupportFragmentManager() ;
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, array));
		pager.setOffscreenPageLimit(1);
	}
	
	@Override
	public void onBackPressed() {  //有审批或抄送时带结果返回
		// With hasAppr set, the activity finishes with RESULT_OK and hasdatachange true so the
		// caller can reload; otherwise the default back behavior runs.
		if(hasAppr)
		{
			Intent back = new Intent() ;
			back.putExtra("hasdatachange", hasAppr) ;
			setResult(RESULT_OK, back) ;
			finish() ;
		}
		else
		{
			super.onBackPressed() ;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}
	}

	/**
	 * Returns the finished-events fragment created in setData; it is null before setData runs.
	 */
	public XJFinishEventsFragment getXjFinishEventsFragment() {
		return xjFinishEventsFragment;
	}
	
}
