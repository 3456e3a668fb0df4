package com.cn7782.safe.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cn7782.safe.android.fragment.DetailContentFragment;

import java.util.ArrayList;

/**
 * 动态详情的ViewPager适配器：每页一个DetailContentFragment
 */
public class DetailFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<DetailContentFragment> fragments;

	public DetailFragmentPagerAdapter(FragmentManager fm, ArrayList<DetailContentFragment> fragments) {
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
}
