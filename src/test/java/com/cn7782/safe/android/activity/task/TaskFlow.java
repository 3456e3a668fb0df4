package com.cn7782.safe.android.activity.task;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.names;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.opened;
import static com.cn7782.safe.android.Flow.pickDate;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.work;
import static com.cn7782.safe.android.Flow.workItem;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Ways through the task and to-do screens that the tests of this area share. */
final class TaskFlow {

	private TaskFlow() {
	}

	/** 工作 → 任务: the tasks the user received. */
	static MyTaskListActivity received(JSONObject user) throws Exception {
		return opened(MyTaskListActivity.class, workItem(work(user), "任务"));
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
		pickDate(add, R.id.tvStartDate, later(Calendar.HOUR_OF_DAY, 1));
		pickDate(add, R.id.tvEndDate, later(Calendar.DAY_OF_MONTH, 2));
		click(add, R.id.tvSelect);
		Intent intent = started(add);
		assertStarted(AllUserActivity.class, intent);
		AllUserActivity users = open(AllUserActivity.class, intent);
		ShadowToast.reset();
		Flow.pick(users, names(accepters));
		toast("提交成功");
		shadowOf(add).receiveResult(intent, Activity.RESULT_OK, null);
		return users;
	}

	/** A creator dispatches a task to the accepters through the task form, as from 派发新任务. */
	static void dispatch(JSONObject creator, String name, JSONObject... accepters) throws Exception {
		Flow.home(creator);
		fillAndPick(open(TaskAddActivity.class), name, accepters);
	}

	static Calendar later(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c;
	}
}
