/*
 * Checks the colleague picker that the other areas open, keyed by its from extra. Forms 4 and 8
 * hand back the picked id and name as result extras. For the froms in SUBMITS, confirming posts
 * straight to a backend key; recording wraps those keys' handlers to capture each request body and
 * puts the saved handlers back afterwards. The second test follows the route from the picker
 * through the department list to a department's members, checks that each screen finishes and
 * passes its result upward, and confirms that a department's member screen submits a task as well.
 */
package com.cn7782.safe.android.members;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.next;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.members.MembersFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.activity.dep.DepListActivity;
import com.cn7782.safe.android.activity.dep.DepListUserActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

/**
 * The colleague picker the other areas hand their forms to: its lists load and its confirm reaches
 * each caller's submit (what the submit then does, the other areas' tests check).
 */
@RunWith(RobolectricTestRunner.class)
public class MembersPickerTest {

	/** from → the key its confirm sends and the field that carries the picked ids. */
	private static final String[][] SUBMITS = { { "2", "sw_create_polling_task_info", "task_member_id" },
			{ "5", "sw_addleave_info", "sel_user_ids" }, { "6", "sw_submit_bx_info", "sel_user_ids" },
			{ "7", "sw_add_newtask_info", "task_accpter_id" }, { "0", "sw_submit_event_info", "user_list" } };

	/** Keeps in bodies what the submit keys receive while the block runs (the keys still answer as before). */
	private static void recording(Backend backend, Map<String, JSONObject> bodies, Runnable block) {
		// The handlers in place before the block are kept, so that the finally step can restore
		// them even when the block fails.
		Map<String, Backend.Handler> kept = new HashMap<>();
		for (String[] submit : SUBMITS) {
			Backend.Handler handler = backend.handler(submit[1]);
			kept.put(submit[1], handler);
			backend.on(submit[1], r -> {
				bodies.put(r.key, r.body());
				// A key that had no handler is still answered, with Store.reply("true"), so that
				// the screen's submit gets a reply.
				return handler == null ? Store.reply("true") : handler.handle(r);
			});
		}
		try {
			block.run();
		} finally {
			for (Map.Entry<String, Backend.Handler> e : kept.entrySet()) {
				backend.on(e.getKey(), e.getValue());
			}
		}
	}

	/** The picker as a caller opens it with that from (0: no from, as reports, shares and notices do). */
	private static Intent picker(int from) {
		// The component is named by package and class, so the intent is explicit, just as a caller
		// would build it.
		Intent intent = new Intent().setClassName("com.cn7782.safe.android", AllUserActivity.class.getName());
		// from 0 stands for callers that send no from at all, so the extra is left out rather than
		// set to 0.
		if (from != 0) {
			intent.putExtra("from", from);
		}
		// One intent carries the form fields of every caller, so the same intent works for each
		// from; the end date is one day (86400000 ms) after the start.
		return intent.putExtra("event_content", "巡检仓库").putExtra("task_repeate_day", "1,2,").putExtra("task_loc_str", "仓库")
				.putExtra("task_start_date", System.currentTimeMillis()).putExtra("task_end_date", System.currentTimeMillis() + 86400000L)
				.putExtra("leave_type", "1").putExtra("leave_desc", "看病").putExtra("bx_type", "1").putExtra("bx_total", "12.5")
				.putExtra("bx_desc", "车费").putExtra("task_name", "盘点").putExtra("task_desc", "盘点仓库").putExtra("event_type", "2");
	}

	@Test
	public void everyFromOfThePickerListsTheOthersAndItsConfirmReachesItsSubmit() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		Flow.colleague(creator, "王五", "0");
		Flow.login(creator);
		String id = li.getString("user_id");

		// For froms 4 and 8 the pick is returned rather than submitted, e.g. "<li's id>|李四".
		for (int from : new int[] { 4, 8 }) {
			AllUserActivity screen = open(AllUserActivity.class, picker(from));
			pick(screen, "李四");
			click(screen, R.id.lyBottom);
			Intent result = shadowOf(screen).getResultIntent();
			assertEquals(id + "|李四", result.getStringExtra("apprid") + "|" + result.getStringExtra("selName"));
		}
		Map<String, JSONObject> bodies = new HashMap<>();
		recording(backend, bodies, () -> {
			for (String[] submit : SUBMITS) {
				AllUserActivity screen = open(AllUserActivity.class, picker(Integer.parseInt(submit[0])));
				AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gvDatas);
				// The grid lists the two colleagues but not the logged-in creator.
				waitFor(() -> grid.getAdapter().getCount() == 2);
				assertEquals("李四,王五", rows(grid, R.id.tvUserName));
				// For these froms the test waits until the right header button, the way into the
				// department route, is not visible.
				waitFor(() -> screen.findViewById(R.id.main_right_button).getVisibility() != View.VISIBLE);
				pick(screen, "李四");
				click(screen, R.id.lyBottom);
				// The loop moves to the next from only once this from's submit key has recorded a
				// body.
				waitFor(() -> bodies.containsKey(submit[1]));
			}
		});
		for (String[] submit : SUBMITS) {
			// Each key's body must carry 李四's id in that caller's own field; the key name is the
			// failure message.
			assertEquals(submit[1], id, bodies.get(submit[1]).getString(submit[2]));
		}
	}

	@Test
	public void theDepartmentRouteListsTheColleaguesInNoneAndHandsItsResultBackUp() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		JSONObject wang = Flow.colleague(creator, "王五", "0");
		Flow.login(creator);
		// 李四 goes into 销售部, leaving 王五 in no department.
		department(creator, "销售部", li);

		AllUserActivity all = open(AllUserActivity.class, picker(4));
		// With from 4 the right header button is shown, and it leads to the department list.
		waitFor(() -> all.findViewById(R.id.main_right_button).isShown());
		// 李四 is picked before the department route is taken; the final result names 王五, so the
		// pick made on that route is what gets returned.
		pick(all, "李四");
		Intent depsIntent = next(all, R.id.main_right_button, DepListActivity.class);
		assertEquals(4, depsIntent.getIntExtra("from", 0));
		DepListActivity deps = open(DepListActivity.class, depsIntent);
		AdapterView<?> depRows = (AdapterView<?>) deps.findViewById(R.id.lvData);
		waitFor(() -> depRows.getAdapter().getCount() == 2);
		// The department list ends with the group of colleagues who belong to no department.
		assertEquals("销售部,没有部门的同事", rows(depRows, R.id.tvDepName));

		// Tapping that group lists only 王五; the creator does not appear.
		tap(depRows, 1);
		Intent usersIntent = shadowOf(deps).getNextStartedActivity();
		DepListUserActivity users = open(DepListUserActivity.class, usersIntent);
		AdapterView<?> grid = (AdapterView<?>) users.findViewById(R.id.gvDatas);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("王五", rows(grid, R.id.tvUserName));
		pick(users, "王五");
		click(users, R.id.lyBottom);
		Intent picked = shadowOf(users).getResultIntent();
		assertEquals(wang.getString("user_id"), picked.getStringExtra("apprid"));

		// Each screen finishes as soon as it gets the result from the screen below and passes it
		// on upward.
		shadowOf(deps).receiveResult(usersIntent, Activity.RESULT_OK, picked);
		assertTrue(deps.isFinishing());
		shadowOf(all).receiveResult(depsIntent, Activity.RESULT_OK, shadowOf(deps).getResultIntent());
		assertTrue(all.isFinishing());
		assertEquals("王五", shadowOf(all).getResultIntent().getStringExtra("selName"));

		Map<String, JSONObject> bodies = new HashMap<>();
		recording(backend, bodies, () -> {
			// The same member screen is reopened with from 7 and 李四's department, so that
			// confirming posts the task key instead of returning a result.
			DepListUserActivity task = open(DepListUserActivity.class, new Intent(usersIntent).putExtra("from", 7)
					.putExtra("dep_id", li.optString("dep_id")));
			pick(task, "李四");
			click(task, R.id.lyBottom);
			waitFor(() -> bodies.containsKey("sw_add_newtask_info"));
		});
		assertEquals(li.getString("user_id"), bodies.get("sw_add_newtask_info").getString("task_accpter_id"));
	}
}
