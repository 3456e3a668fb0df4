/*
 * Abstract base screen for the two task lists: it hides the action bar, drives a custom title bar,
 * and places the subclass's content view into main_item_container. TaskTabBar clicks start
 * MyTaskListActivity with tab index 0 or ICreateTaskListActivity with index 1, bringing an
 * existing instance to the front. The tab_bar_index extra read during onCreate picks the title,
 * whether the right button shows, and the focused tab. The activity registers with
 * TabActivityManager and AppManager, and a back press closes every tab activity through
 * TabActivityManager.exitApp.
 */
package com.cn7782.safe.android.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cn7782.safe.android.AppManager;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.TabActivityManager;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.TaskTabBar;

public abstract class TaskMainTabActivity extends SherlockFragmentActivity {

	private ActionBar actionBar;
	TaskTabBar taskTabBar;
	LinearLayout main_item_container;
	private View titleView;
	private Button btnLeft;
	private Button btnRight;
	private TextView tvTitle;
	/**
	 * Stays 0, the received-tasks tab, when the launching intent carries no tab_bar_index extra.
	 */
	int tab_bar_index = 0;

	/**
	 * Lets subclasses attach their own handler to the right title button, which is visible only on
	 * tab index 1.
	 */
	public Button getBtnRight() {
		return btnRight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration lets finishiTabActivitys close this screen along with the other tab
		// screens.
		TabActivityManager.getAppManager().addActivity(this);
		LogUtil.e("coder", "-----TaskMainTabActivity--oncreate--");
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.taskmaintab);
		// Must run before setListener, which uses taskTabBar, tvTitle and btnRight found here.
		findViewById();
		setListener();

		// The subclass hook runs inside onCreate after the views are bound, and its view fills the
		// container in both directions.
		main_item_container.addView(getMainScreenContentView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Takes no arguments, so it overloads rather than replaces Activity.findViewById(int); the
	 * calls inside resolve to the framework method.
	 */
	private void findViewById() {
		actionBar = getSupportActionBar();
		actionBar.hide();
		titleView = findViewById(R.id.common_title);
		tvTitle = (TextView) titleView.findViewById(R.id.mainactivity_title);
		btnLeft = (Button) titleView.findViewById(R.id.main_left_button);
		btnRight = (Button) titleView.findViewById(R.id.main_right_button);

		main_item_container = (LinearLayout) findViewById(R.id.main_item_container);
		taskTabBar = (TaskTabBar) findViewById(R.id.tab_bar);
		
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// These defaults match tab index 0; setListener overrides them when the intent asks for
		// index 1.
		btnRight.setText("派发新任务");
		tvTitle.setText("我接收的任务");
		btnRight.setVisibility(View.GONE);

	}

	private void setListener() {

		taskTabBar.setOnTaskTabBarButtonClickListener(new TaskTabBar.OnTaskTabBarButtonClickListener() {

			@Override
			public void fl01Click() {
				LogUtil.d("coder", "-fl01Click--");
				Intent intent = new Intent(TaskMainTabActivity.this,
						MyTaskListActivity.class);
				intent.putExtra("tab_bar_index", 0);
				// REORDER_TO_FRONT moves an existing instance of the target screen to the top
				// instead of creating a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

			@Override
			public void fl02Click() {
				LogUtil.d("coder", "-fl02Click--");
				Intent intent = new Intent(TaskMainTabActivity.this,
						ICreateTaskListActivity.class);
				intent.putExtra("tab_bar_index", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		Intent intent = getIntent();
		// With no extra, the index stays 0 and the title and button keep the defaults set in
		// findViewById.
		if (intent.hasExtra("tab_bar_index")) {
			tab_bar_index = intent.getIntExtra("tab_bar_index", 0);
			LogUtil.d("coder", "tab_bar_index:" + tab_bar_index);
			if (tab_bar_index == 1) {
				tvTitle.setText("我派发的任务");
				btnRight.setVisibility(View.VISIBLE);
			} else {
				tvTitle.setText("我接收的任务");
				btnRight.setVisibility(View.GONE);
			}
		}
		// Runs whether or not the extra was present, so the tab bar always highlights the current
		// index.
		taskTabBar.setFocus(tab_bar_index);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reports RESULT_OK to the screen that started this one before all tab screens are closed.
		setResult(RESULT_OK);
		LogUtil.e("coder", "--onKeyDown---");
		finishiTabActivitys();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key here, so the superclass key handling does not run
		// for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			LogUtil.e("coder", "--onKeyDown---");
			finishiTabActivitys();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Passes this activity to TabActivityManager.exitApp, which runs on both the back key and the
	 * back press.
	 */
	public void finishiTabActivitys() {

		TabActivityManager.getAppManager().exitApp(this);
	}

	/**
	 * Called once from onCreate; the returned view is added to main_item_container.
	 */
	protected abstract View getMainScreenContentView();

}
