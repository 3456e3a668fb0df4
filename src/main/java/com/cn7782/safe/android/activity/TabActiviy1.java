/*
 * Builds the main tabbed home screen: a ViewPager of eight event-list fragments, one per event
 * type, with tab labels taken from a home label plus the event_types string array. onCreate
 * triggers an update check and an alarm-time fetch. Building the content view also starts the
 * location monitor service, uploads stored events, and logs in to XMPP on a background thread
 * using the id and password saved at registration. Selecting tab 5, 6 or 7 also opens the
 * inspection, approval or task screen on top of the pager.
 */
package com.cn7782.safe.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.common.GetTimeCommon;
import com.cn7782.safe.android.activity.qppr.ApprMainActivity;
import com.cn7782.safe.android.activity.task.MyTaskListActivity;
import com.cn7782.safe.android.activity.voice.manager.XmppConnection;
import com.cn7782.safe.android.activity.voice.service.OffLineServiceManager;
import com.cn7782.safe.android.activity.xj.XJMainActivity;
import com.cn7782.safe.android.constrant.EventTypeConstants;
import com.cn7782.safe.android.fragment.event.AllEventFragment;
import com.cn7782.safe.android.service.LocMonitorService;
import com.cn7782.safe.android.util.EventReportUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.umeng.update.UmengUpdateAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackAndroid;

public class TabActiviy1 extends HomeTabActivity implements OnClickListener {

	TabPageIndicator indicator;

	/**
	 * Tab titles: index 0 is the home label and index i is event_types[i-1].
	 */
	private String[] CONTENT;

	ViewPager pager;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allows update checks on any network, not only on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		UmengUpdateAgent.update(this);
		getAlermTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected View getMainScreenContentView() {
		LogUtil.d("coder", "---TabActiviy1-getMainScreenContentView----");
		View view1 = LayoutInflater.from(this).inflate(R.layout.tablayout1,
				null);

		findViewById(view1);
		setData();

		setListener();

		// The service, the event upload and the XMPP login start each time the base class asks for
		// the content view.
		openService();
		openConnection();
		
		setType(33);

		return view1;
	}

	private void findViewById(View view1) {
		pager = (ViewPager) view1.findViewById(R.id.pager);
		indicator = (TabPageIndicator) view1.findViewById(R.id.indicator);

		pager.setOffscreenPageLimit(1);
		BaseApplication.getInstance().requestLocationInfo();
		String[] eventTypes = getResources().getStringArray(R.array.event_types);
		
		// Sized one larger than event_types to make room for the home label, so it matches the
		// eight fragments in setData() only when event_types has seven entries.
		CONTENT = new String[eventTypes.length + 1];
		CONTENT[0] = "首页";
		for (int i =1; i < CONTENT.length; i++){
			
			LogUtil.d("coder", "eventtype:" + eventTypes[i -1]);
			
			CONTENT[i] = eventTypes[i -1];
		}
		
		
		
	}

	private void setListener() {
		
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				LogUtil.e("coder", "\t\tindicator.setOnPageChangeListener position:" + position);
				// Positions follow the fragment order in setData(): 5 is T_XJ, 6 is T_APPR and 7
				// is T_TASK. The pager still moves to that page, and the launched activity opens
				// over it.
				if (position == 5) {
					
					LogUtil.e("coder", "\t\tindicator.setOnPageChangeListener position:  -2");
					gotoXJMainActivity();
				}
				else if (position == 6) {
					LogUtil.e("coder", "\t\tindicator.setOnPageChangeListener position:  -3");
					gotoApprMainActivity();
					
				} else if (position == 7){//我的任务
					
					gotoTaskMainActivity();
				}

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	private void gotoXJMainActivity() {
		Intent it = new Intent(this, XJMainActivity.class);
		// Passes EventTypeConstants.EVENT_XJ_TYPE under the "eventtype" key.
		it.putExtra("eventtype", EventTypeConstants.EVENT_XJ_TYPE);
		startActivity(it);
	}	
	
	private void gotoApprMainActivity() {
		Intent it = new Intent(this, ApprMainActivity.class);
		startActivity(it);
	}	
	
	private void gotoTaskMainActivity() {
		Intent it = new Intent(this, MyTaskListActivity.class);
		startActivity(it);
		
	}

	/**
	 * The list order fixes both the tab position and each fragment's type filter; index 0 uses the
	 * empty type string.
	 */
	private void setData() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new AllEventFragment(""));
		fragmentList.add(new AllEventFragment("T_CHECK_ATTENDANCE"));
		fragmentList.add(new AllEventFragment("T_REPORT"));
		fragmentList.add(new AllEventFragment("T_SHARE"));
		fragmentList.add(new AllEventFragment("T_NOTICE"));
		fragmentList.add(new AllEventFragment("T_XJ"));
		fragmentList.add(new AllEventFragment("T_APPR"));
		fragmentList.add(new AllEventFragment("T_TASK"));
		
		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new HomeFragmentPagerAdapter(fm,fragmentList,CONTENT));

		pager.setOffscreenPageLimit(1);
		indicator.setViewPager(pager);
		
		indicator.setBackgroundColor(getResources().getColor(R.color.workItemColor));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> fragments;

		String[] CONTENT;

		public HomeFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public HomeFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments, String[] CONTENT) {
			super(fm);
			this.fragments = fragments;
			this.CONTENT = CONTENT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles wrap by modulo when CONTENT is shorter than the fragment list; with six
			// titles, position 7 shows CONTENT[1]. toUpperCase leaves the Chinese labels
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Left empty, so the base adapter's removal and state saving for pages leaving the
		 * offscreen window do not run.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	private void openService() {
		Intent intent = new Intent(this, LocMonitorService.class);
		startService(intent);
		EventReportUtil.uploadAllEventToServer(this);
	}

	private void getAlermTime() {
		GetTimeCommon.getAlermTime(context);
	}
	
	/**
	 * The credentials are read on the UI thread. SmackAndroid.init, the login and the offline
	 * service all run on a new thread. If the login throws, the exception is only logged and the
	 * offline service is not started.
	 */
	private void openConnection() {
		final String accounts = SharePreferenceUtil.getMyUser_Id(this);
		final String password = SharePreferenceUtil.getSharePrefernceStr(this, "password");
		new Thread() {
			public void run() {
				try {
					SmackAndroid.init(context);
					XmppConnection.getConnection().login(accounts, password);
					Log.i("coder", "1111111111111111111111111111111111111111111111111111111");
					OffLineServiceManager manager = new OffLineServiceManager(
							TabActiviy1.this);
					manager.startService();
				} catch (Exception e) {
					LogUtil.e("coder", "------------" + e.getMessage()
							+ e.toString());
				}
			};
		}.start();
	}
	
	private void teset(){
		
	}


}
