/*
 * Hosts three BXFragment pages (PASS, APPRING and REJECT) in a ViewPager under a three-part top
 * bar, and keeps the bar and the pager selection in step both ways. onCreate must call
 * findViewById, setData and setListener in that order, because the later two use the pager and bar
 * assigned in the first. Tapping the bottom area opens BXAddActivity for a result. On RESULT_OK
 * the pager moves to the middle page, and that fragment reloads its first page of APPRING records.
 */
package com.cn7782.safe.android.activity.bx;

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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopThreeSplitView;

import java.util.ArrayList;

public class BXMainActivity extends SherlockFragmentActivity implements View.OnClickListener{

	ViewPager pager;

	/** 上方topbar 用来选择具体切换到哪个页面 */
	TopThreeSplitView topThree;
	ActionBar actionBar;
	private Context context = this;
	private String title = "";
	private TextView titleTV;
	private static final int BXADD_REQUESTCODE = 1;
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		View view = LayoutInflater.from(this).inflate(R.layout.bxmain, null);
		setContentView(view);
		this.findViewById(view);
		this.setData();
		this.setListener();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// title stays "" in this class, so only an item whose title is empty triggers the back
		// action.
		if (item.getTitle().equals(title)) {
			onBackPressed();
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void findViewById(View view) {
		actionBar = getSupportActionBar();
		// The action bar is hidden, and the custom title bar from the layout is used instead.
		actionBar.hide();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.tainfo_title);
		View common_title = view.findViewById(R.id.common_title);
		Button backBtn = (Button) common_title
				.findViewById(R.id.main_left_button);
		backBtn.setVisibility(View.VISIBLE);
		//左侧返回按钮
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//右侧按钮隐藏
		Button addBtn = (Button) common_title
				.findViewById(R.id.main_right_button);
		addBtn.setVisibility(View.INVISIBLE);
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		topThree = (TopThreeSplitView) view.findViewById(R.id.topThree);
		// The title order matches the fragment order in setData: index 0 is PASS, 1 is APPRING and
		// 2 is REJECT.
		topThree.setTopTitle("已通过", "审批中", "未通过");
		
		titleTV = (TextView)common_title.findViewById(R.id.mainactivity_title);
		titleTV.setText("报销");
		
		// Pages within one position of the current page are kept alive, so from the middle page
		// all three fragments stay attached.
		pager.setOffscreenPageLimit(1);
		
		BaseApplication.getInstance().requestLocationInfo();
	}

	/** 监听事件，包括上方top点击切换 和 viewpage左右滑动切换 */
	private void setListener() {

		topThree.setOnTopClickListener(new TopThreeSplitView.OnTopClickListener() {

			@Override
			public void twoClick() {
				// Each tab click sets both the bar focus and the pager to the same index, so the
				// two never disagree.
				topThree.setFocus(1);
				pager.setCurrentItem(1);
				
			}

			@Override
			public void threeClick() {
				topThree.setFocus(2);
				pager.setCurrentItem(2);
				
			}

			@Override
			public void oneClick() {
				topThree.setFocus(0);
				pager.setCurrentItem(0);
				
			}
		});
		findViewById(R.id.ly_bottom).setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {// 当页面滑动完成开始进行的操作

				LogUtil.d("coder", "position:" + arg0);
				// Moves the bar focus when the user swipes, which is the other half of the two-way
				// sync.
				topThree.setFocus(arg0);

			}
		});

	}

	private void setData() {
		// These strings are passed on to the server as the type in each fragment's getData.
		fragments.add(new BXFragment("PASS"));
		fragments.add(new BXFragment("APPRING"));
		fragments.add(new BXFragment("REJECT"));
		
		FragmentManager fm = getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
		pager.setOffscreenPageLimit(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. In this class only the add screen is started for a
		// result.
		if (resultCode == RESULT_OK) {
			// The page is selected first, then the fragment at index 1 is cast to BXFragment and
			// refreshed with an empty cursor.
			pager.setCurrentItem(1);
			((BXFragment) CommonFragmentPagerAdapter.attached(pager, 1)).getData("APPRING", "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_bottom:
			// The result of this screen arrives in onActivityResult.
			Intent intent=new Intent(BXMainActivity.this,BXAddActivity.class);
			startActivityForResult(intent, BXADD_REQUESTCODE);
			break;

		default:
			break;
		}
	}
}
