package com.cn7782.safe.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * ViewPager的适配器：页面即传入的fragment列表
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;

	public CommonFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * The fragment the pager holds at position. After the activity is recreated, that is the one
	 * the fragment manager restored, not the new one in the list.
	 */
	public static Fragment attached(ViewPager pager, int position) {
		PagerAdapter adapter = pager.getAdapter();
		adapter.startUpdate(pager);
		Fragment fragment = (Fragment) adapter.instantiateItem(pager, position);
		adapter.finishUpdate(pager);
		return fragment;
	}
}
