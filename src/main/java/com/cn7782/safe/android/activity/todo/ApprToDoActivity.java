/*
 * Hosts the two approval lists as pages of a ViewPager under a two-tab header, with leave ("qj")
 * at index 0 and reimbursement ("bx") at index 1. onCreate inflates the layout, then findViewById
 * sets up the custom title bar and looks up the pager and header, setData fills the pager, and
 * setListener links the tabs to the pages. This order matters because the later two steps use the
 * views that findViewById stores. On back, it returns RESULT_OK with a "hasdatachange" extra when
 * setHasAppr(true) was called, and otherwise closes normally.
 */
package com.cn7782.safe.android.activity.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopTwoSplitView;

import java.util.ArrayList;

public class ApprToDoActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	TopTwoSplitView topTwo;
	ViewPager pager;
	ActionBar actionBar;
	private Context context = this;
	private String title = "";

	/**
	 * Set only through setHasAppr; onBackPressed uses it to decide whether to report a change to
	 * the caller.
	 */
	private boolean hasAppr;
	private TextView titleTV;

	public void setHasAppr(boolean hasAppr) {
		this.hasAppr = hasAppr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.todoappr, null);
		this.setContentView(view);
		findViewById(view);
		setData();
		setListener();
	}

	private void findViewById(View view) {
		actionBar = getSupportActionBar();
		// The stock action bar is hidden, and the title bar inside the layout serves instead.
		actionBar.hide();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tainfo_title);
		/*
		 * 自定义标题栏
		 */
		View main_title = view.findViewById(R.id.common_title);
		Button backBtn = (Button) main_title.findViewById(R.id.main_left_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routing through onBackPressed makes this button follow the same result logic as
				// the system back key.
				ApprToDoActivity.this.onBackPressed();
			}
		});
		Button rightBtn = (Button) main_title
				.findViewById(R.id.main_right_button);
		rightBtn.setVisibility(View.INVISIBLE);

		/*
		 * 添加滑动viewpage fragment
		 */
		pager = (ViewPager) view.findViewById(R.id.pager);
		topTwo = (TopTwoSplitView) view.findViewById(R.id.topTwo);
		// The tab order must match the fragment order in setData: index 0 is leave, index 1 is
		// reimbursement.
		topTwo.setTopTitle("请假", "报销");

		titleTV = (TextView) main_title.findViewById(R.id.mainactivity_title);
		titleTV.setText("审批");

		// With one page kept alive on each side and only two pages, both fragments stay created,
		// so switching tabs does not reload them.
		pager.setOffscreenPageLimit(1);

		BaseApplication.getInstance().requestLocationInfo();
	}

	private void setListener() {
		topTwo.setOnTopClickListener(new TopTwoSplitView.OnTopClickListener() {

			@Override
			public void twoClick() {
				// Focus and page are set together so the header and the pager agree after a tap.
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
				// Keeps the header focus in step when the user swipes instead of tapping.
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

	/**
	 * 设置界面数据 <p>
	 * QJFragment - 请假 <p>
	 * BXFragment - 报销 <p>
	 */
	private void setData() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// The type strings go into each fragment's arguments, where they select the adapter and
		// the empty-list hint.
		fragmentList.add(new ApprQJFragment("TYPE_QJ"));
		fragmentList.add(new ApprBXFragment("TYPE_BX"));
		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragmentList));
		pager.setOffscreenPageLimit(1);
	}

	@Override
	public void onBackPressed() {
		// When true, the result carries the flag back to the caller; otherwise the default back
		// runs and no result is set.
		if (hasAppr) {
			Intent intent = new Intent();
			intent.putExtra("hasdatachange", hasAppr);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
	}

}
