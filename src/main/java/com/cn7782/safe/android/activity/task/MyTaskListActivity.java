/*
 * Hosts the 进行中 and 已完成 pages of the user's own tasks as the content of a TaskMainTabActivity tab.
 * getMainScreenContentView inflates the layout, binds the views, wires the header and pager
 * together and then gives the pager two MyTaskListFragment pages, "T_UNFINISH" first and
 * "T_FINISH" second, matching the header titles.
 */
package com.cn7782.safe.android.activity.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.TabActivityManager;
import com.cn7782.safe.android.adapter.CommonFragmentPagerAdapter;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TopTwoSplitView;

import java.util.ArrayList;

public class MyTaskListActivity  extends TaskMainTabActivity{
	ViewPager  pager; 
	TopTwoSplitView topTwo;
	ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabActivityManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getMainScreenContentView() {

		View view = LayoutInflater.from(this).inflate(R.layout.taskmylist, null);
		// Binding comes first because setListener and setData both use pager and topTwo.
		findViewById(view);
		setListener();
		setData();
		return view;
	}

	private void findViewById(View view){
		pager=(ViewPager) view.findViewById(R.id.pager);
		topTwo=(TopTwoSplitView) view.findViewById(R.id.topTwo);
		topTwo.setTopTitle("进行中", "已完成");
	}
	private void setListener(){
		topTwo.setOnTopClickListener(new TopTwoSplitView.OnTopClickListener() {
			
			@Override
			public void twoClick() {
				// Taps set both the header focus and the page; swipes update the header through
				// onPageSelected.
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
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				LogUtil.d("coder", "position:"+arg0);
				topTwo.setFocus(arg0);
				
			}
		});
	}

	private void setData(){
		fragments.add(new MyTaskListFragment("T_UNFINISH"));
		fragments.add(new MyTaskListFragment("T_FINISH"));
		FragmentManager fm=getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
		// With only two pages, a limit of one keeps both page fragments alive.
		pager.setOffscreenPageLimit(1);
	}
}
