/*
 * Shows a member's work in a two-page pager, events on page 0 and location history on page 1, for
 * the user_id in the intent or, when absent, the signed-in user. onCreate inflates the layout and
 * binds views through findViewById(View). It then reads the intent, builds both fragments with
 * that id and wires the listeners. findViewById(View) has to come first because getIntentData
 * writes to titleTV and setData needs the pager. Tab clicks move the pager and page swipes move
 * the tab focus, so the two stay in sync.
 */
package com.cn7782.safe.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.fragment.TaEventsFragment;
import com.cn7782.safe.android.fragment.TaLocationsFragment;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopTwoSplitView;

import java.util.ArrayList;

public class MemberWorkAndLocActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	ViewPager pager;
	TopTwoSplitView topTwo;
	ActionBar actionBar;
	/**
	 * Falls back to the signed-in user's id from shared preferences when the intent has no
	 * user_id.
	 */
	private String user_id = "";
	private String userName = "";
	private TextView titleTV;
	/**
	 * Shown as the title text and also matched against menu item titles in onOptionsItemSelected.
	 */
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.persondetail,
				null);
		setContentView(view);
		findViewById(view);
		getIntentData();
		setData();
		setListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Compares by title text, so any item whose title equals the built title acts as back;
		// with no userName extra, title is "".
		if(item.getTitle().equals(title)){
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Overloads Activity.findViewById with a View parameter and searches inside the inflated root
	 * rather than replacing the platform lookup.
	 */
	private void findViewById(View view) {
		actionBar = getSupportActionBar();
		// The action bar is configured and then hidden; the visible title bar is the common_title
		// view inside the layout.
		actionBar.hide();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tainfo_title);

		View titleView = view.findViewById(R.id.common_title);
		Button backBtn = (Button) titleView
				.findViewById(R.id.main_left_button);
		backBtn.setVisibility(View.VISIBLE);
		Button btnRight  = (Button)titleView
				.findViewById(R.id.main_right_button);
		// INVISIBLE keeps the button's space in the title bar, unlike GONE; an invisible view gets
		// no clicks, so the listener below only fires once the button is made visible.
		btnRight.setVisibility(View.INVISIBLE);
		btnRight.setText("详细资料");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full profile for the same user_id, tagged FROM_TAINFO so
				// PersonInfoActivity can tell where it was opened from.
				Intent intent = new Intent(MemberWorkAndLocActivity.this, PersonInfoActivity.class);
				intent.putExtra("user_id", user_id);
				intent.putExtra("from", PersonInfoActivity.FROM_TAINFO);
				startActivity(intent);
			}
		});
		pager = (ViewPager) view.findViewById(R.id.pager);
		topTwo = (TopTwoSplitView) view.findViewById(R.id.topTwo);
		topTwo.setTopTitle(R.string.ta_event_str, R.string.ta_hislication_str);
		titleTV = (TextView)view.findViewById(R.id.mainactivity_title);
		// With only two pages, a limit of 3 keeps both fragments alive; setData sets the same
		// value again after the adapter is attached.
		pager.setOffscreenPageLimit(3);
		BaseApplication.getInstance().requestLocationInfo();
	}
	

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("user_id")) {
			user_id = intent.getStringExtra("user_id");
		}else{
			user_id = SharePreferenceUtil.getMyUser_Id(this);
		}
		if(intent.hasExtra("userName")){
			userName = intent.getStringExtra("userName");
			// For example, a userName of "X" gives the title "X的工作".
			title = userName+"的工作";
		}
		// Needs titleTV, so this method has to follow findViewById(View); without a userName extra
		// the title stays blank.
		titleTV.setText(title);
	}

	private void setListener() {
		// twoClick selects index 1 and oneClick index 0, matching the order in which setData adds
		// the fragments.
		topTwo.setOnTopClickListener(new TopTwoSplitView.OnTopClickListener() {
			public void twoClick() {
				topTwo.setFocus(1);
				pager.setCurrentItem(1);
			}

			public void oneClick() {
				topTwo.setFocus(0);
				pager.setCurrentItem(0);
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			TranslateAnimation localTranslateAnimation = null;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			// Keeps the tab focus in step when the user swipes instead of tapping a tab.
			public void onPageSelected(int position) {
				LogUtil.d("coder", "position:" + position);
				topTwo.setFocus(position);
			}
		});
	}

	private void setData() {
		// The order added here fixes the page indices used by the tab listener: events first,
		// locations second.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Both fragments get the user_id as it stands now, so getIntentData has to run before this
		// method.
		TaEventsFragment taEventsFragment = new TaEventsFragment(user_id);
		TaLocationsFragment taLocationsFragment = new TaLocationsFragment(
				user_id);
		fragments.add(taEventsFragment);
		fragments.add(taLocationsFragment);
		FragmentManager fm = MemberWorkAndLocActivity.this
				.getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
		pager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}

	}
}
