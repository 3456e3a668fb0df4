/*
 * Every tab activity registers itself with AppManager, shows the shared hometab layout and wires
 * the TabBar buttons to gotoTab, focusing its own index. It then places the subclass's content
 * view in the container. The three pending counts are static and shared by all tabs; onResume
 * shows their sum. Back finishes every activity AppManager tracks, not only the tabs, and then
 * this one.
 */
package com.cn7782.safe.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cn7782.safe.android.AppManager;
import com.cn7782.safe.android.BaseSherlockFragmentActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.todo.TodoMainActivity;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TabBar;

/**
 * 首页五个Tab的基类. 每个Tab是一个独立的activity, 底部TabBar切换时把对应的activity
 * 带到前台(FLAG_ACTIVITY_REORDER_TO_FRONT). 子类通过getMainScreenContentView提供内容,
 * 加到main_item_container中.
 */
public abstract class HomeTabActivity extends BaseSherlockFragmentActivity {

	/**
	 * 待办数量, 各Tab共用(静态, 切换Tab时保留).
	 */
	private static int task_num = 0;
	private static int xj_num = 0;
	private static int appr_num = 0;

	TabBar tabBar;
	LinearLayout main_item_container;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("coder", "-----HomeTabActivity--oncreate--");
		// 注销或token失效时由AppManager统一结束
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.hometab);
		// 各Tab的内容自带标题栏, 不用action bar
		getSupportActionBar().hide();

		main_item_container = (LinearLayout) findViewById(R.id.main_item_container);
		tabBar = (TabBar) findViewById(R.id.tab_bar);
		initTabBar();

		// This runs inside super.onCreate, so a subclass's getMainScreenContentView cannot rely on
		// fields the subclass sets after calling super.onCreate.
		main_item_container.addView(getMainScreenContentView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 其他Tab取到的待办数也显示在本Tab的TabBar上
		setTabBarTvNotifyNum(String.valueOf(task_num + xj_num + appr_num));
	}

	private void initTabBar() {
		tabBar.setOnTabBarButtonClickListener(new TabBar.OnTabBarButtonClickListener() {

			@Override
			public void fl01Click() {
				// These indices match the ones getTabIndex returns, so the tab that opens
				// highlights the button that was pressed.
				gotoTab(TabActiviy1.class, 0);
			}

			@Override
			public void todoClick() {
				gotoTab(TodoMainActivity.class, 1);
			}

			@Override
			public void fl02Click() {
				gotoTab(TabActiviy222.class, 2);
			}

			@Override
			public void fl03Click() {
				gotoTab(TabActiviy3.class, 3);
			}

			@Override
			public void fl04Click() {
				gotoTab(TabActiviy4.class, 4);
			}

			@Override
			public void sosClick() {
			}
		});
		// 焦点由本activity所在的Tab决定, 不看tab_bar_index
		tabBar.setFocus(getTabIndex());
	}

	/**
	 * 已打开的Tab带到前台, 未打开的新建.
	 */
	private void gotoTab(Class<?> cls, int index) {
		LogUtil.d("coder", "gotoTab:" + index);
		Intent intent = new Intent(this, cls);
		intent.putExtra("tab_bar_index", index);
		// REORDER_TO_FRONT brings an instance of cls that is already running to the front instead
		// of creating a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * 本activity在TabBar上的位置: 0首页, 1待办, 2同事, 3工作, 4设置.
	 */
	private int getTabIndex() {
		// Any subclass not tested here, such as TabActiviy1, counts as tab 0.
		if (this instanceof TodoMainActivity) {
			return 1;
		} else if (this instanceof TabActiviy222) {
			return 2;
		} else if (this instanceof TabActiviy3) {
			return 3;
		} else if (this instanceof TabActiviy4) {
			return 4;
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键结束所有Tab
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.e("coder", "--onKeyDown---");
			finishTabActivitys();
			finish();
			// Returning true consumes the back key, so the default back handling does not run as
			// well.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// 返回(不经onKeyDown时)同样结束所有Tab
		finishTabActivitys();
		finish();
	}

	private void finishTabActivitys() {
		// AppManager holds every activity registered through addActivity, so this closes non-tab
		// pages as well, including this activity.
		AppManager.getAppManager().logoutApp(this);
	}

	/**
	 * TabBar上"工作"的提醒数, "0"或空时隐藏.
	 */
	public void setTabBarTvNotifyNum(String num) {
		// For example, counts of 2, 1 and 0 show "3"; when all three counts are 0 the sum is "0"
		// and the badge is hidden.
		if (TextUtils.isEmpty(num) || "0".equals(num)) {
			tabBar.hideTvNotifyNum();
		} else {
			tabBar.setTvNotifyNum(num);
			tabBar.showTvNotifyNum();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTask_num() {
		return task_num;
	}

	public void setTask_num(int task_num) {
		// Writes the shared static, so the new count appears on every tab the next time a tab runs
		// onResume.
		HomeTabActivity.task_num = task_num;
	}

	public int getXj_num() {
		return xj_num;
	}

	public void setXj_num(int xj_num) {
		HomeTabActivity.xj_num = xj_num;
	}

	public int getAppr_num() {
		return appr_num;
	}

	public void setAppr_num(int appr_num) {
		HomeTabActivity.appr_num = appr_num;
	}

	protected abstract View getMainScreenContentView();

}
