/*
 * Hosts two customer fragments, MyCustomerFragment and MySubCustomerFragment, in a ViewPager under
 * a custom title bar. A TopTwoSplitView serves as a two-tab header above the pager. Tapping a tab
 * moves the pager and highlights that tab, and swiping the pager highlights the matching tab, so
 * the two stay in step. onCreate builds the views before setListener and setData because both use
 * pager and topTwo.
 */
package com.cn7782.safe.android.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopTwoSplitView;

import java.util.ArrayList;

public class CustomerMainActivity extends SherlockFragmentActivity {

	ActionBar actionBar;
	ViewPager pager;
	TopTwoSplitView topTwo;

	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermain);
		initViews();
		setListener();
		setData();
	}

	private void initViews() {
		actionBar = getSupportActionBar();
		// The ActionBar is hidden; the layout's common_title view serves as the visible title bar
		// instead.
		actionBar.hide();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tainfo_title);
		View titleView = findViewById(R.id.common_title);
		Button btnLeft = (Button) titleView.findViewById(R.id.main_left_button);
		btnLeft.setVisibility(View.VISIBLE);
		Button btnRight = (Button) titleView
				.findViewById(R.id.main_right_button);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("新增");
		// The right button ends up hidden, so its click handler that opens CustomerAddActivity can
		// only be reached if the button is made visible again.
		btnRight.setVisibility(View.GONE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerMainActivity.this,
						CustomerAddActivity.class);
				startActivity(intent);
			}
		});

		pager = (ViewPager) findViewById(R.id.pager);
		topTwo = (TopTwoSplitView) findViewById(R.id.topTwo);
		topTwo.setTopTitle("我的客户", "我下属的客户");
		titleTV = (TextView) titleView.findViewById(R.id.mainactivity_title);
		titleTV.setText("客户");
		pager.setOffscreenPageLimit(1);
	}

	private void setListener() {
		topTwo.setOnTopClickListener(new TopTwoSplitView.OnTopClickListener() {

			@Override
			public void twoClick() {
				// Tab index 1 and pager page 1 both refer to MySubCustomerFragment, following the
				// order in which setData adds the fragments.
				topTwo.setFocus(1);
				pager.setCurrentItem(1);
			}

			@Override
			public void oneClick() {
				topTwo.setFocus(0);
				pager.setCurrentItem(0);
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.d("coder", "position:" + position);
				// Keeps the tab highlight in step when the user swipes instead of tapping a tab.
				topTwo.setFocus(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setData() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new MyCustomerFragment());
		fragments.add(new MySubCustomerFragment());
		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
		// Replaces the limit of 1 set in initViews; with only two pages, both fragments stay
		// alive.
		pager.setOffscreenPageLimit(3);
	}
}
