package com.cn7782.safe.android.activity.task;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Ways through the task and to-do screens that the tests of this area share. */
final class TaskFlow {

	private TaskFlow() {
	}

	/** Logs the user in (on a phone of his own) and opens the home tabs. */
	static TabActiviy1 home(JSONObject user) throws Exception {
		// the work tab refetches its counts at most every 8 s per phone
		SharePreferenceUtil.saveSharePrefernceLong(BaseApplication.getInstance(), "last_getnum_time", 0);
		return open(TabActiviy1.class, Flow.login(user));
	}

	/** The user's 工作 tab, reached through the tab bar. */
	static TabActiviy3 work(JSONObject user) throws Exception {
		TabActiviy1 home = home(user);
		click(home, R.id.fl3);
		return open(TabActiviy3.class, started(home));
	}

	/** 工作 → 任务: the tasks the user received. */
	static MyTaskListActivity received(JSONObject user) throws Exception {
		TabActiviy3 work = work(user);
		AdapterView<?> grid = (AdapterView<?>) work.findViewById(R.id.gridview);
		tap(grid, row(grid, R.id.item_title, "任务"));
		Intent intent = started(work);
		assertStarted(MyTaskListActivity.class, intent);
		return open(MyTaskListActivity.class, intent);
	}

	/** 任务 → the tab bar's second tab: the tasks the user dispatched. */
	static ICreateTaskListActivity dispatched(JSONObject user) throws Exception {
		MyTaskListActivity mine = received(user);
		click(mine, R.id.fl2);
		return open(ICreateTaskListActivity.class, started(mine));
	}

	/** The list of one page (0 进行中, 1 已完成) of a task tab. */
	static AdapterView<?> page(List<Fragment> fragments, int index) {
		return (AdapterView<?>) fragments.get(index).getView().findViewById(R.id.lv_datas);
	}

	/** Fills the task form and picks the accepters; returns the picker after its "提交成功". */
	static AllUserActivity fillAndPick(TaskAddActivity add, String name, JSONObject... accepters) throws Exception {
		type(add, R.id.etTaskName, name);
		type(add, R.id.etTaskDesc, name + "的说明");
		pick(add, R.id.tvStartDate, later(Calendar.HOUR_OF_DAY, 1));
		pick(add, R.id.tvEndDate, later(Calendar.DAY_OF_MONTH, 2));
		click(add, R.id.tvSelect);
		Intent intent = started(add);
		assertStarted(AllUserActivity.class, intent);
		AllUserActivity users = open(AllUserActivity.class, intent);
		AdapterView<?> grid = (AdapterView<?>) users.findViewById(R.id.gvDatas);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		for (JSONObject accepter : accepters) {
			tap(grid, row(grid, R.id.tvUserName, accepter.getString("user_name")));
		}
		click(users, R.id.lyBottom);
		toast("提交成功");
		shadowOf(add).receiveResult(intent, Activity.RESULT_OK, null);
		return users;
	}

	/** A creator dispatches a task to the accepters through the task form, as from 派发新任务. */
	static void dispatch(JSONObject creator, String name, JSONObject... accepters) throws Exception {
		home(creator);
		fillAndPick(open(TaskAddActivity.class), name, accepters);
	}

	static Calendar later(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c;
	}

	/** Opens the date dialog of that field, turns its wheels to the time and confirms. */
	static void pick(Activity activity, int field, Calendar when) {
		click(activity, field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
		wheel(dialog, R.id.wv_year).setCurrentItem(when.get(Calendar.YEAR) - firstYear);
		wheel(dialog, R.id.wv_month).setCurrentItem(when.get(Calendar.MONTH));
		wheel(dialog, R.id.wv_day).setCurrentItem(when.get(Calendar.DAY_OF_MONTH) - 1);
		wheel(dialog, R.id.wv_hour).setCurrentItem(when.get(Calendar.HOUR_OF_DAY));
		wheel(dialog, R.id.wv_minute).setCurrentItem(when.get(Calendar.MINUTE));
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	private static WheelView wheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/** The texts the list's rows show in that view (header and footer rows have none). */
	static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** The position of the row whose view of that id shows the text. */
	static int row(AdapterView<?> list, int id, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView view = (TextView) adapter.getView(i, null, list).findViewById(id);
			if (view != null && text.equals(view.getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps a row as the user does. */
	static void tap(AdapterView<?> list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		list.performItemClick(view, position, list.getAdapter().getItemId(position));
	}

	/** Sends a request through one of the app's Api classes and waits for its reply. */
	static JSONObject call(Consumer<ApiCallBack> request) {
		final JSONObject[] reply = new JSONObject[1];
		request.accept(new ApiCallBack() {
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				reply[0] = response;
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}
}
