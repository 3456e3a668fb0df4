/*
 * Tests the task area end to end. A creator 甲 and colleagues 乙 and 丙 are created through `Flow`,
 * then tasks are dispatched, received, updated, split into sub-tasks, and validated on the form,
 * all through the `TaskFlow` paths. Each screen is opened separately from the intent its
 * predecessor started. For that reason every result is passed back by hand, with `receiveResult`
 * or `handBack`, before the calling screen is checked. Lists load asynchronously, so the tests
 * wait with `waitFor` for a task name to appear before asserting on the other columns of its rows.
 */
package com.cn7782.safe.android.activity.task;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.handBack;
import static com.cn7782.safe.android.Flow.next;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.pickDate;
import static com.cn7782.safe.android.Flow.row;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.text;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.activity.task.TaskFlow.later;
import static com.cn7782.safe.android.activity.task.TaskFlow.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.todo.TaskToDoActivity;
import com.cn7782.safe.android.activity.todo.TodoMainActivity;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task jobs, from logging in, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	@Test
	public void aDispatchedTaskShowsForTheCreatorAndCountsAsWorkAndToDoForEachAccepter() throws Exception {
		JSONObject a = Flow.newCompany("任务科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		JSONObject c = Flow.colleague(a, "丙", "0");
		ICreateTaskListActivity mine = TaskFlow.dispatched(a);
		// Clicks the list's right title button and keeps the intent for `TaskAddActivity`, so the
		// form's result can later be handed back against it.
		Intent addIntent = next(mine, R.id.main_right_button, TaskAddActivity.class);
		TaskAddActivity add = open(TaskAddActivity.class, addIntent);
		TaskFlow.fillAndPick(add, "巡店", b, c);
		// After the picker reports "提交成功", the add form finishes itself.
		assertTrue(add.isFinishing());
		// Handing the form's result to the dispatched list is what makes it reload and show the
		// new task.
		shadowOf(mine).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		AdapterView<?> sent = page(mine.fragments, 0);
		waitFor(() -> texts(sent, R.id.tvTaskName).contains("巡店"));
		// On the creator's dispatched list, `tvCreator` shows the accepters joined with a comma
		// ("乙,丙"). On an accepter's received list, the same column shows the creator.
		assertEquals(Arrays.asList("乙,丙"), texts(sent, R.id.tvCreator));

		MyTaskListActivity got = TaskFlow.received(b);
		waitFor(() -> texts(page(got.fragments, 0), R.id.tvTaskName).contains("巡店"));
		assertEquals(Arrays.asList("甲"), texts(page(got.fragments, 0), R.id.tvCreator));

		TabActiviy3 work = Flow.work(c);
		AdapterView<?> grid = (AdapterView<?>) work.findViewById(R.id.gridview);
		// The badge is read by having the grid's adapter build the row titled "任务" again, then
		// taking its `tv_num`.
		waitFor(() -> "1".equals(text(grid.getAdapter().getView(row(grid, R.id.item_title, "任务"), null, grid), R.id.tv_num)));
		click(work, R.id.fltodo);
		TodoMainActivity todo = open(TodoMainActivity.class, started(work));
		waitFor(() -> "1".equals(text(todo, R.id.tvTasknum)));
		click(todo, R.id.rlTask);
		TaskToDoActivity tasks = open(TaskToDoActivity.class, started(todo));
		waitFor(() -> texts((AdapterView<?>) tasks.findViewById(R.id.lv_datas), R.id.tvTaskName).contains("巡店"));
	}

	@Test
	public void progressReachesTheCreatorsDetailAndHistoryAndAtFullMovesTheTaskToFinished() throws Exception {
		JSONObject a = Flow.newCompany("任务科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		JSONObject c = Flow.colleague(a, "丙", "0");
		// Dispatches straight from the home screen, because this test does not check the creator's
		// list until later.
		TaskFlow.dispatch(a, "盘点", b, c);

		MyTaskListActivity list = TaskFlow.received(b);
		AdapterView<?> doing = page(list.fragments, 0);
		tapTask(doing, "盘点");
		Intent detailIntent = started(list);
		MyTaskDetailActivity detail = open(MyTaskDetailActivity.class, detailIntent);
		// A bar at 40 is shown as "40.00%", a percentage with two decimals.
		update(detail, 40, "完成一半");
		assertEquals("40.00%", text(detail, R.id.tvProgress));
		update(detail, 100, "全部完成");
		click(detail, R.id.main_left_button);
		// Passes the detail's own result code and intent to the list, as the platform would after
		// the back button.
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// At 100% the task leaves the ongoing page (index 0). The finished page (index 1) is then
		// refreshed by calling its fragment's `onRefresh` directly, and the test waits for the
		// task to appear there.
		waitFor(() -> !texts(doing, R.id.tvTaskName).contains("盘点"));
		((MyTaskListFragment) list.fragments.get(1)).onRefresh();
		waitFor(() -> texts(page(list.fragments, 1), R.id.tvTaskName).contains("盘点"));
		TaskToDoActivity todo = open(TaskToDoActivity.class);
		// After completion, 乙 has no task to do, so the empty tip shows.
		waitFor(() -> todo.findViewById(R.id.tvEmptyTip).isShown());

		ICreateTaskListActivity mine = TaskFlow.dispatched(a);
		AdapterView<?> sent = page(mine.fragments, 0);
		tapTask(sent, "盘点");
		MyTaskDetailActivity state = open(MyTaskDetailActivity.class, started(mine));
		AdapterView<?> rows = (AdapterView<?>) state.findViewById(R.id.lvChildTask);
		// There is one child row per accepter, in the order given to `dispatch`. 丙 never sent an
		// update, so the row shows 0.00% and an empty note.
		waitFor(() -> texts(rows, R.id.tvCommitName).size() == 2);
		assertEquals(Arrays.asList("乙", "丙"), texts(rows, R.id.tvCommitName));
		assertEquals(Arrays.asList("100.00%", "0.00%"), texts(rows, R.id.tvProgress));
		assertEquals(Arrays.asList("全部完成", ""), texts(rows, R.id.tvCommitDesc));
		// Tapping 乙's row opens that accepter's commit history, which lists the newest commit
		// first: 100% before 40%.
		tap(rows, 0);
		TaskCommitHisActivity history = open(TaskCommitHisActivity.class, started(state));
		AdapterView<?> commits = (AdapterView<?>) history.findViewById(R.id.lv_datas);
		waitFor(() -> texts(commits, R.id.tvProgress).size() == 2);
		assertEquals(Arrays.asList("100.00%", "40.00%"), texts(commits, R.id.tvProgress));
		assertEquals(Arrays.asList("全部完成", "完成一半"), texts(commits, R.id.tvCommitDesc));
	}

	@Test
	public void anAccepterHandsOutASubTaskThatShowsUnderHisTaskAndInTheColleaguesList() throws Exception {
		JSONObject a = Flow.newCompany("任务科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		JSONObject c = Flow.colleague(a, "丙", "0");
		// Only 乙 is an accepter here, so 丙 can later receive the sub-task from 乙.
		TaskFlow.dispatch(a, "布展", b);

		MyTaskListActivity list = TaskFlow.received(b);
		AdapterView<?> doing = page(list.fragments, 0);
		tapTask(doing, "布展");
		MyTaskDetailActivity detail = open(MyTaskDetailActivity.class, started(list));
		// On an accepter's detail, `tvSelect` opens the task form for a sub-task.
		click(detail, R.id.tvSelect);
		Intent addIntent = started(detail);
		TaskAddActivity add = open(TaskAddActivity.class, addIntent);
		TaskFlow.fillAndPick(add, "布展灯光", c);
		shadowOf(detail).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		AdapterView<?> children = (AdapterView<?>) detail.findViewById(R.id.lvChildTask);
		waitFor(() -> texts(children, R.id.tvTaskName).contains("布展灯光"));
		// The sub-task row under 乙's task names 丙 as the one who commits.
		assertEquals(Arrays.asList("丙"), texts(children, R.id.tvCommitName));

		MyTaskListActivity theirs = TaskFlow.received(c);
		waitFor(() -> texts(page(theirs.fragments, 0), R.id.tvTaskName).contains("布展灯光"));
		// For 丙, the sub-task's creator is 乙, not 甲.
		assertEquals(Arrays.asList("乙"), texts(page(theirs.fragments, 0), R.id.tvCreator));
	}

	@Test
	public void theTaskFormRefusesAnEmptyNameAPastStartAndAnEndBeforeTheStart() throws Exception {
		JSONObject a = Flow.newCompany("任务科技", "甲");
		ICreateTaskListActivity mine = TaskFlow.dispatched(a);
		click(mine, R.id.main_right_button);
		TaskAddActivity add = open(TaskAddActivity.class, started(mine));
		// Submitting with no name shows the name toast.
		click(add, R.id.tvSelect);
		toast("请输入任务名称");
		type(add, R.id.etTaskName, "巡店");
		// A start one hour in the past is refused.
		pickDate(add, R.id.tvStartDate, later(Calendar.HOUR_OF_DAY, -1));
		toast("开始时间不能早于当前时间");
		// The end is set one day ahead, then a start two days ahead is refused because it falls
		// after the end.
		pickDate(add, R.id.tvEndDate, later(Calendar.DAY_OF_MONTH, 1));
		pickDate(add, R.id.tvStartDate, later(Calendar.DAY_OF_MONTH, 2));
		toast("开始时间不能晚于结束时间");
		// The refused start is not kept, so the start field stays empty.
		assertEquals("", text(add, R.id.tvStartDate));
		// A start two hours ahead followed by an end one hour ahead is refused from the end side.
		pickDate(add, R.id.tvStartDate, later(Calendar.HOUR_OF_DAY, 2));
		pickDate(add, R.id.tvEndDate, later(Calendar.HOUR_OF_DAY, 1));
		toast("结束时间不能早于开始时间");
		// No screen was started, which shows that every refusal stopped the form before the
		// picker.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/** 更新进度: moves the bar, writes the note, submits and hands the result to the detail. */
	private static void update(MyTaskDetailActivity detail, int percent, String note) {
		// Opens the update screen from the detail's update button and keeps its intent for
		// `handBack`.
		click(detail, R.id.btn_update);
		Intent intent = started(detail);
		TaskUpdateActivity update = open(TaskUpdateActivity.class, intent);
		((SeekBar) update.findViewById(R.id.seekbarTask)).setProgress(percent);
		// The bar has already been moved to `percent` by this point, so the note and the value go
		// in together.
		type(update, R.id.etTaskDesc, note);
		// `lyBottom` is the submit area of the update screen.
		click(update, R.id.lyBottom);
		// Without handing back the result, the detail would not reload its progress text.
		handBack(detail, intent, update);
	}

	/** Taps the task's row once the list shows it. */
	private static void tapTask(AdapterView<?> list, String name) {
		// The list fills asynchronously. Tapping before the name shows would hit the wrong row, or
		// none, since `row` locates the row by its task name.
		waitFor(() -> texts(list, R.id.tvTaskName).contains(name));
		tap(list, row(list, R.id.tvTaskName, name));
	}
}
