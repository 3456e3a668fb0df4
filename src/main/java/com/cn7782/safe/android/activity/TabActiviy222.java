/*
 * Shows the colleagues tab: a two-page pager holding the member list and the department list. The
 * user switches pages by tapping the TopTwoSplitView header or by swiping, and each path keeps the
 * other in step. Admins get title buttons to add a department or to add colleagues. Adding
 * colleagues goes through the contact picker, and a successful return rebuilds the pager.
 */
package com.cn7782.safe.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.activity.dep.DepAddActivity;
import com.cn7782.safe.android.activity.dep.DepMemDepFragment;
import com.cn7782.safe.android.activity.dep.DepMemListFragment;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopTwoSplitView;

import java.util.ArrayList;

public class TabActiviy222 extends HomeTabActivity {

	private static final String TAG = "coder";

	/**
	 * Request codes that tell apart the two screens launched for a result.
	 */
	private static final int ADDMEMBER_REQUESTCODE = 1;
	private static final int ADDDEP_REQUESTCODE = 2;
	private Button freshBtn;
	private Button btnLeft;
	private Dialog dialog;

	ViewPager pager;
	TopTwoSplitView topTwo;

	/**
	 * Index of the last selected page, updated on every page change.
	 */
	int pagePostion;

	DepMemDepFragment depMemDepFragment;

	DepMemListFragment depMemListFragment;

	@Override
	protected View getMainScreenContentView() {
		LogUtil.d("coder", "---TabActiviy2-getMainScreenContentView----");
		View view1 = LayoutInflater.from(this).inflate(R.layout.tablayout222,
				null);

		findViewById(view1);

		setListener();

		setData();
		return view1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d("coder", "---TabActiviy222  -onResume---");
	}

	private void findViewById(View view1) {

		View titleView = view1.findViewById(R.id.common_title);
		freshBtn = (Button) titleView.findViewById(R.id.main_right_button);
		btnLeft = (Button) titleView.findViewById(R.id.main_left_button);
		btnLeft.setText("新增部门");
		// This visibility is replaced just below by the admin check.
		btnLeft.setVisibility(View.VISIBLE);
		
		// Non-admins get INVISIBLE rather than GONE, so the buttons keep their space in the title
		// bar.
		if (SharePreferenceUtil.getIsAdmin(this)) {
			btnLeft.setVisibility(View.VISIBLE);
		} else {
			btnLeft.setVisibility(View.INVISIBLE);
		}
		
		if (SharePreferenceUtil.getIsAdmin(this)) {
			freshBtn.setText("新增同事");
			freshBtn.setVisibility(View.VISIBLE);
		} else {
			freshBtn.setVisibility(View.INVISIBLE);
		}

		TextView titleTextView = (TextView) titleView
				.findViewById(R.id.mainactivity_title);

		titleTextView.setText("同事");

		topTwo = (TopTwoSplitView) view1.findViewById(R.id.topTwo);
		topTwo.setTopTitle("同事", "部门");
		pager = (ViewPager) view1.findViewById(R.id.pager);
		topTwo.setBackgroundResource(R.drawable.topsplit_bg2);
	}

	private void setListener() {
		freshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoAddMemberActivity();
			}
		});

		btnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(TabActiviy222.this, DepAddActivity.class);
				startActivityForResult(it, ADDDEP_REQUESTCODE);
			}
		});

		// A header tap sets the focus and the page together; moving the pager then fires
		// onPageSelected below, which sets the same focus again.
		topTwo.setOnTopClickListener(new TopTwoSplitView.OnTopClickListener() {

			@Override
			public void twoClick() {
				topTwo.setFocus(1);
				pager.setCurrentItem(1);
			}

			@Override
			public void oneClick() {
				topTwo.setFocus(0);
				pager.setCurrentItem(0);
			}
		});

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.d(TAG, "position:" + position);
				topTwo.setFocus(position);

				pagePostion = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Builds a new adapter on every call, so a call from onActivityResult replaces both pages.
	 * Page 0 is the member list and page 1 the departments.
	 */
	private void setData() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

		fragmentList.clear();
		depMemDepFragment = new DepMemDepFragment();
		depMemListFragment = new DepMemListFragment();
		fragmentList.add(depMemListFragment);
		fragmentList.add(new DepMemDepFragment());

		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragmentList));

		pager.setCurrentItem(0);

		pager.setOffscreenPageLimit(0);
	}

	private void gotoAddMemberActivity() {
		Intent intent = new Intent(this, ContactListActivity.class);
		startActivityForResult(intent, ADDMEMBER_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK from the member picker rebuilds the pages; a result from the department
		// screen falls to the default case and changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADDMEMBER_REQUESTCODE:
				setData();
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
