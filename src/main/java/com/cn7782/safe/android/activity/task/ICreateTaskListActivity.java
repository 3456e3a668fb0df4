/*
 * Hosts the 进行中 and 已完成 pages of tasks the user created, as the content of a TaskMainTabActivity
 * tab. getMainScreenContentView inflates the layout, binds the views and wires listeners, then
 * builds a two-page ViewPager of ICreateTaskListFragment, one for "T_UNFINISH" and one for
 * "T_FINISH". The TopTwoSplitView header and the pager keep each other's selection in step. The
 * right title button opens TaskAddActivity, and a successful return makes the 进行中 page reload.
 */
package com.cn7782.safe.android.activity.task;

import android.content.Intent;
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

/**
 * 我创建的
 */
public class ICreateTaskListActivity extends TaskMainTabActivity{
	
	/**
	 * Request code for TaskAddActivity. onActivityResult matches on it and reloads the 进行中 list,
	 * where a new task shows.
	 */
	private static final int ADDNEWTASK_REQUESTCODE = 1;
	ViewPager  pager; 
	TopTwoSplitView topTwo;
	/**
	 * Page order matters: index 0 is the unfinished list and index 1 the finished one, matching
	 * the header titles and the page 0 that onActivityResult refreshes.
	 */
	ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TabActivityManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getMainScreenContentView() {

		View view = LayoutInflater.from(this).inflate(R.layout.taskmylist, null);
		// Views must be bound first, since setListener and setData both use pager and topTwo.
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
				// Header taps move both the focus and the page; swipes reach the header through
				// onPageSelected instead.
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
		getBtnRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ICreateTaskListActivity.this,TaskAddActivity.class);
				startActivityForResult(intent, ADDNEWTASK_REQUESTCODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(RESULT_OK == resultCode) {
			// Page 0 is cast to ICreateTaskListFragment, which setData guarantees; its onRefresh
			// flags the next reply to replace that list rather than append to it.
			if(requestCode == ADDNEWTASK_REQUESTCODE) {
				LogUtil.d("coder", "----addtask---onActivityResult----");
				((ICreateTaskListFragment) CommonFragmentPagerAdapter.attached(pager, 0)).onRefresh();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setData(){
		
		fragments.add(new ICreateTaskListFragment("T_UNFINISH"));
		fragments.add(new ICreateTaskListFragment("T_FINISH"));
		FragmentManager fm=getSupportFragmentManager();
		pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
		// With only two pages, a limit of one keeps the page that is not on screen alive as well.
		pager.setOffscreenPageLimit(1);
	}
}
