/*
 * Hosts approval screens in a ViewPager with three pages: two ApprFragment instances, built with
 * TYPE_QJ and TYPE_BX, and the ApprHisFragment history. The user switches pages by swiping or
 * through the three tabs of a TopThreeSplitView titled 请假, 报销 and 已审批. A tab click sets both the
 * tab focus and the pager item, and a swipe updates the focus through the page listener, which
 * keeps the two in step. onCreate inflates the layout, looks up the views, then sets the pager
 * adapter and the listeners, in that order. After setHasAppr(true), leaving the screen returns
 * RESULT_OK with a hasdatachange extra instead of a plain back.
 */
package com.cn7782.safe.android.activity.qppr;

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

public class ApprMainActivity extends SherlockFragmentActivity implements View.OnClickListener{

    /**
     * Set through setHasAppr. When true, onBackPressed reports a data change to the calling
     * activity.
     */
    private boolean hasAppr;
    private Context context = this;
    ActionBar actionBar;
    private TextView titleTV;
    
    private String title = "";
    public void setHasAppr(boolean hasAppr){
        this.hasAppr = hasAppr;
    }
    
    ViewPager pager;
    TopThreeSplitView topThree;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.apprmain, null );
        setContentView( view );
        // Views must be looked up before setData and setListener run, because both use pager and
        // topThree.
        findViewById( view );
        setData();
        setListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The title bar's back button also calls onBackPressed, so both exits share the same
        // result logic.
        if(item.getTitle().equals(title)){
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
        // The action bar is hidden, and the inflated common_title bar, with its own back button
        // and title, is shown instead.
        actionBar.hide();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.tainfo_title);
        View common_title = view.findViewById(R.id.common_title);
        Button backBtn = (Button)common_title.findViewById(R.id.main_left_button);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ApprMainActivity.this.onBackPressed();
                
            }
        });
        Button rightBtn = (Button)common_title.findViewById(R.id.main_right_button);
        // INVISIBLE keeps the right button's space in the layout, which GONE would not.
        rightBtn.setVisibility(View.INVISIBLE);

        pager = (ViewPager) view.findViewById(R.id.pager);
        
        topThree = (TopThreeSplitView) view.findViewById(R.id.topThree);
        // Tab order matches the fragment order in setData: index 0 is 请假, 1 is 报销 and 2 is 已审批.
        topThree.setTopTitle("请假", "报销", "已审批");
        titleTV = (TextView) common_title.findViewById(R.id.mainactivity_title);
        titleTV.setText("审批");
        
        // Keeps one page on each side of the current one alive. setData sets the same limit again
        // after attaching the adapter.
        pager.setOffscreenPageLimit(1);
        BaseApplication.getInstance().requestLocationInfo();
    }
    
    private void setListener(){
        topThree.setOnTopClickListener(new TopThreeSplitView.OnTopClickListener() {
            
            @Override
            public void twoClick() {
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
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogUtil.d("coder", "position:"+position);
                // Keeps the tab highlight in step when the page changes by swipe as well as by tab
                // click.
                topThree.setFocus(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    
    private void setData(){
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // The positions 0 to 2 of this list must match the tab indexes used in setListener.
        fragments.add(new ApprFragment("TYPE_QJ"));
        fragments.add(new ApprFragment("TYPE_BX"));
        fragments.add(new ApprHisFragment());
        
        FragmentManager fm = getSupportFragmentManager();
        pager.setAdapter(new CommonFragmentPagerAdapter(fm, fragments));
        pager.setOffscreenPageLimit(1);
    }
    
    @Override
    public void onBackPressed() {
        // With hasAppr set, the activity finishes with RESULT_OK and hasdatachange set to true.
        // Otherwise back behaves normally and returns no result data.
        if(hasAppr){
            Intent data = new Intent();
            data.putExtra("hasdatachange", hasAppr);
            setResult(RESULT_OK, data);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
