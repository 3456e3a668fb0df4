/*
 * Tests the to-do tab against the backend replacement. The first test has colleague 乙 submit one
 * report, task, leave request and inspection aimed at 甲 through the app's own API calls. It then
 * checks the four counts and lists that 甲 sees, and that marking the report read removes it. The
 * second test swaps the backend's "xjtask" to-do source for one that fails, one that returns other
 * rows, and one that returns nothing, and restores the original in `finally`. The third pulls up
 * the approval list to check that no rows are doubled. The small helpers at the end check replies,
 * read backend counts, and open lists and sections.
 */
package com.cn7782.safe.android.activity.task;

import static com.cn7782.safe.android.Flow.call;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.text;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.common.SubmitCommon;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.activity.todo.ApprToDoActivity;
import com.cn7782.safe.android.activity.todo.ReportToDoActivity;
import com.cn7782.safe.android.activity.todo.TaskToDoActivity;
import com.cn7782.safe.android.activity.todo.TodoMainActivity;
import com.cn7782.safe.android.activity.todo.XJTaskToDoActivity;
import com.cn7782.safe.android.api.TaskApi;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** The to-do tab: its four counts and lists, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTest {

	@Test
	public void toDoShowsTheFourCountsAndListsAndAReportMarkedReadLeavesIt() throws Exception {
		Backend backend = Flow.backend();
		JSONObject a = Flow.newCompany("待办科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		String aId = a.getString("user_id");
		String bId = b.getString("user_id");
		Flow.login(b);
		Context context = BaseApplication.getInstance();
		long now = System.currentTimeMillis();
		// Each submission must answer with `common_return` equal to "true" before the next one is
		// sent.
		ok(call(cb -> SubmitCommon.sumbitReport(context, b.optString("group_id"), bId, "", "T_REPORT", "今日巡店", 31.2, 121.5,
				"上海南京路", "TYPE_1", "", "", "", cb)));
		// The task starts one hour (3,600,000 ms) from now and ends two hours from now. 甲 is the
		// creator and 乙 the accepter.
		ok(call(cb -> TaskApi.add_newtask_info(null, "盘点", "月底盘点", aId, "甲", String.valueOf(now + 3600000),
				String.valueOf(now + 7200000), "", bId, "乙", cb)));
		// The leave runs from one day (86,400,000 ms) ahead to two days ahead, with 甲 as the
		// approver.
		ok(call(cb -> SubmitCommon.sumbitQJData(context, "TYPE_SJ", "家里有事", now + 86400000, now + 2 * 86400000, aId, "", bId, cb)));
		// The inspection is sent through a handler instead of a callback. Its window began one
		// minute (60,000 ms) ago and ends in one hour.
		ok(Flow.reply(handler -> SubmitCommon.sumbitXJData(context, "巡检仓库", now - 60000, now + 3600000, 31.2, 121.5, "上海仓库", aId, "",
				handler)));

		TabActiviy1 home = Flow.home(a);
		click(home, R.id.fltodo);
		TodoMainActivity todo = open(TodoMainActivity.class, started(home));
		// The test waits on the report count, then reads the other three counts at once.
		waitFor(() -> "1".equals(text(todo, R.id.tvReportnum)));
		assertEquals(Arrays.asList("1", "1", "1"),
				Arrays.asList(text(todo, R.id.tvTasknum), text(todo, R.id.tvApprnum), text(todo, R.id.tvXJTasktnum)));

		TaskToDoActivity tasks = section(todo, R.id.rlTask, TaskToDoActivity.class);
		waitFor(() -> texts(list(tasks, R.id.lv_datas), R.id.tvTaskName).equals(Arrays.asList("盘点")));
		XJTaskToDoActivity rounds = section(todo, R.id.rlXJ, XJTaskToDoActivity.class);
		waitFor(() -> texts(list(rounds, R.id.lv_datas), R.id.tv_taskdesc).equals(Arrays.asList("巡检仓库")));
		ApprToDoActivity apprs = section(todo, R.id.rlAppr, ApprToDoActivity.class);
		// The first fragment of the approval screen holds the leave list, whose `tv_name` is the
		// applicant.
		Fragment leaves = apprs.getSupportFragmentManager().getFragments().get(0);
		waitFor(() -> texts(list(leaves.getView()), R.id.tv_name).equals(Arrays.asList("乙")));

		click(todo, R.id.rlReport);
		// The report list is built through a controller so that its lifecycle can be driven again
		// after the report is read.
		ActivityController<ReportToDoActivity> reports = Robolectric.buildActivity(ReportToDoActivity.class, started(todo)).setup();
		AdapterView<?> rows = list(reports.get(), R.id.list);
		waitFor(() -> texts(rows, R.id.tvContent).equals(Arrays.asList("今日巡店")));
		// The single report row is opened by tapping position 1.
		tap(rows, 1);
		EventDetailActivity detail = open(EventDetailActivity.class, started(reports.get()));
		// The send button reads "已阅" once the report detail has loaded.
		waitFor(() -> "已阅".equals(text(detail, R.id.btn_send)));
		click(detail, R.id.btn_send);
		// Waits until the backend no longer counts the report as a to-do for 甲.
		waitFor(() -> count(backend, "report", a) == 0);
		// Pausing through resuming makes the list load again, and this time it comes back empty.
		reports.pause().stop().restart().start().resume();
		waitFor(() -> texts(rows, R.id.tvContent).isEmpty());
	}

	@Test
	public void inspectionToDoShowsNoStaleRowsAfterAFailedAPulledUpOrAnEmptyReply() throws Exception {
		Backend backend = Flow.backend();
		JSONObject a = Flow.newCompany("待办科技", "甲");
		// The original source is kept so that `finally` can put it back for the other tests that
		// share the backend.
		Backend.ToDo inspections = backend.todos.get("xjtask");
		Backend.ToDo one = user -> new JSONArray().put(new JSONObject().put("task_id", "1").put("task_dec", "巡检仓库"));
		try {
			backend.todos.put("xjtask", one);
			Flow.login(a);
			ActivityController<XJTaskToDoActivity> screen = Robolectric.buildActivity(XJTaskToDoActivity.class).setup();
			AdapterView<?> rows = list(screen.get(), R.id.lv_datas);
			waitFor(() -> texts(rows, R.id.tv_taskdesc).equals(Arrays.asList("巡检仓库")));
			// The source throws on the next load, standing in for a failing service.
			backend.todos.put("xjtask", user -> {
				throw new IllegalStateException("down");
			});
			screen.pause().resume();
			// The error toast shows, and the earlier row is gone instead of staying stale.
			toast(BaseApplication.getInstance().getString(R.string.error_service_tip));
			assertEquals(Collections.emptyList(), texts(rows, R.id.tv_taskdesc));
			backend.todos.put("xjtask", one);
			screen.pause().resume();
			waitFor(() -> texts(rows, R.id.tv_taskdesc).size() == 1);
			// the list is not paged: pulled up, it comes whole, and a tap opens the row shown
			backend.todos.put("xjtask", user -> new JSONArray().put(new JSONObject().put("task_id", "2").put("task_dec", "巡检车间")));
			// The source now returns a different single row before the list is pulled up.
			Flow.pull(rows, false);
			waitFor(() -> texts(rows, R.id.tv_taskdesc).equals(Arrays.asList("巡检车间")));
			tap(rows, 1);
			// The tapped row opens with the `task_id` of the row shown, "2".
			assertEquals("2", started(screen.get()).getStringExtra("task_id"));
			// An empty reply must show the empty tip and leave no rows.
			backend.todos.put("xjtask", user -> new JSONArray());
			screen.pause().resume();
			waitFor(() -> screen.get().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
			assertEquals(Collections.emptyList(), texts(rows, R.id.tv_taskdesc));
		} finally {
			backend.todos.put("xjtask", inspections);
		}
	}

	@Test
	public void pullingUpTheApprovalToDoAddsNoSecondCopyOfTheUnpagedList() throws Exception {
		JSONObject a = Flow.newCompany("待办科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		Flow.login(b);
		long now = System.currentTimeMillis();
		// 乙 applies for leave with 甲 as the approver, so 甲 has exactly one approval to do.
		ok(call(cb -> SubmitCommon.sumbitQJData(BaseApplication.getInstance(), "TYPE_SJ", "家里有事", now + 86400000,
				now + 2 * 86400000, a.optString("user_id"), "", b.optString("user_id"), cb)));
		Flow.login(a);
		ApprToDoActivity apprs = open(ApprToDoActivity.class);
		AdapterView<?> rows = list(apprs.getSupportFragmentManager().getFragments().get(0).getView());
		waitFor(() -> texts(rows, R.id.tv_name).size() == 1);
		// Pulling up should add nothing. Since `waitFor` cannot wait for something that never
		// happens, the loop below runs the main looper for about one second (10 rounds of 100 ms)
		// before checking that the list still holds one row.
		Flow.pull(rows, false);
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("乙"), texts(rows, R.id.tv_name));
	}

	static void ok(JSONObject reply) {
		// `optString` gives an empty string for a missing key, so a reply without `common_return`
		// fails too.
		assertEquals("true", reply.optString("common_return"));
	}

	static int count(Backend backend, String kind, JSONObject user) {
		try {
			// The count is read while holding the store's lock, so it does not read the store
			// while the backend is changing it. Checked exceptions are rethrown as
			// `AssertionError`, which lets `count` be used inside a `waitFor` lambda.
			synchronized (backend.store) {
				return backend.todoCount(kind, user);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Finds a list on an activity by the id given.
	 */
	private static AdapterView<?> list(android.app.Activity activity, int id) {
		return (AdapterView<?>) activity.findViewById(id);
	}

	/**
	 * Finds the `lv_datas` list inside a fragment's view.
	 */
	private static AdapterView<?> list(View page) {
		return (AdapterView<?>) page.findViewById(R.id.lv_datas);
	}

	/** Taps that row of the to-do tab and opens the list it starts. */
	private static <T extends android.app.Activity> T section(TodoMainActivity todo, int row, Class<T> type) {
		// Clicks that row of the to-do tab, then opens the activity of the requested type from the
		// intent the click started.
		click(todo, row);
		return open(type, started(todo));
	}
}
