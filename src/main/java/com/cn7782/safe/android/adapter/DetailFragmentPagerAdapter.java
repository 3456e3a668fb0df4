/*
 * Narrows the common pager adapter to a list of DetailContentFragment pages; paging, counting and
 * lookup all come from the parent.
 */
package com.cn7782.safe.android.adapter;

import android.support.v4.app.FragmentManager;

import com.cn7782.safe.android.fragment.DetailContentFragment;

import java.util.ArrayList;

/**
 * 动态详情的ViewPager适配器：每页一个DetailContentFragment
 */
public class DetailFragmentPagerAdapter extends CommonFragmentPagerAdapter {

	public DetailFragmentPagerAdapter(FragmentManager fm, ArrayList<DetailContentFragment> fragments) {
		super(fm, fragments);
	}
}
