/*
 * Robolectric tests of the inspection (巡检) work of one company, with a dispatcher 王派发 and an
 * executor 李执行. Each test starts a backend, creates the company and colleague, and switches users
 * with login(). It moves between activities by taking each started intent, opening the next
 * activity from it and feeding results back with receiveResult. Some setup goes through XJ helpers
 * (dispatch, report) instead of the screens. Checks read rows and texts from the lists and
 * activities, and read the stored xj_tasks and xj_commits through Flow.last or the store.
 */
package com.cn7782.safe.android.xj;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.login;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.pickDate;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.text;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.xj.XJ.clickInDialog;
import static com.cn7782.safe.android.xj.XJ.inDays;
import static com.cn7782.safe.android.xj.XJ.list;
import static com.cn7782.safe.android.xj.XJ.page;
import static com.cn7782.safe.android.xj.XJ.rows;
import static com.cn7782.safe.android.xj.XJ.tap;
import static com.cn7782.safe.android.xj.XJ.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.activity.todo.XJTaskToDoActivity;
import com.cn7782.safe.android.activity.xj.XJAddressSelActivity;
import com.cn7782.safe.android.activity.xj.XJDetailActivity;
import com.cn7782.safe.android.activity.xj.XJFinishDetailActivity;
import com.cn7782.safe.android.activity.xj.XJMainActivity;
import com.cn7782.safe.android.activity.xj.XJReportActiivty;
import com.cn7782.safe.android.activity.xj.XJSetFinishListActivity;
import com.cn7782.safe.android.activity.xj.XJTaskAddActivity;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;
import start.Device;

/** The inspection jobs as a dispatcher and an executor of one company do them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {

	/** Taps the list's first row and that entry of the menu it opens. */
	private static void firstRow(ListView list, String entry) {
		tap(list, 0);
		clickInDialog(entry);
	}

	/**
	 * The dispatcher builds a task through the form: a map-picked place, today to tomorrow, repeat
	 * days 1 and 3, a description and one executor. The task must then show in his sent list and
	 * details.
	 */
	@Test
	public void dispatcherCreatesATaskWithAPlaceOnTheMapTwoRepeatDaysAndOneExecutor() throws Exception {
		Flow.backend();
		JSONObject boss = Flow.newCompany("巡检一公司", "王派发");
		JSONObject worker = Flow.colleague(boss, "李执行", "0");
		login(boss);
		XJMainActivity main = XJ.main();
		// Page 2 of the main screen is the dispatcher's own tasks; its bottom bar starts the add
		// form.
		Fragment sent = page(main, 2);
		sent.getView().findViewById(R.id.ly_bottom).performClick();
		Intent addIntent = started(main);
		XJTaskAddActivity add = open(XJTaskAddActivity.class, addIntent);

		click(add, R.id.tv_address);
		Intent mapIntent = started(add);
		XJAddressSelActivity map = open(XJAddressSelActivity.class, mapIntent);
		View mapView = map.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		// A tap 30 px right of the map's center: down, then up 50 ms later at the same point. The
		// selected address then fills in text starting with "北纬".
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f + 30, mapView.getHeight() / 2f, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 30, mapView.getHeight() / 2f, 0));
		waitFor(() -> text(map, R.id.tv_sel_address).startsWith("北纬"));
		String address = text(map, R.id.tv_sel_address);
		click(map, R.id.ly_bottom);
		assertTrue(map.isFinishing());
		// Robolectric does not deliver activity results itself, so the map's result intent is
		// handed to the form by hand.
		shadowOf(add).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals(address, text(add, R.id.tv_address));

		click(add, R.id.tv_startdate);
		// Confirming the start-date dialog unchanged keeps its default date.
		clickInDialog("确定");
		click(add, R.id.tv_enddate);
		pickDate(inDays(1));
		click(add, R.id.day1);
		click(add, R.id.day3);
		type(add, R.id.et_content, "检查三号仓库消防栓");
		click(add, R.id.tv_select);
		Intent pickIntent = started(add);
		AllUserActivity picker = open(AllUserActivity.class, pickIntent);
		Flow.pick(picker, "李执行");
		waitFor(picker::isFinishing);

		// The stored task already has the executor, days "1,3" and the address before the form
		// receives the picker's result.
		JSONObject task = Flow.last("xj_tasks");
		assertEquals(worker.getString("user_id"), task.getString("task_member_id"));
		assertEquals("1,3", task.getString("task_repeate_day"));
		assertEquals(address, task.getString("task_loc_str"));
		shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(add.isFinishing());
		// Returning RESULT_OK to the main screen reloads the sent list, which then shows the new
		// task.
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
		ListView mine = list(sent);
		waitFor(() -> rows(mine) == 1);
		assertEquals(address, text(mine, 0, R.id.tv_address));
		assertEquals("检查三号仓库消防栓", text(mine, 0, R.id.tv_taskdesc));

		firstRow(mine, "查看任务详情");
		Intent detailIntent = started(main);
		XJDetailActivity detail = open(XJDetailActivity.class, detailIntent);
		waitFor(() -> text(detail, R.id.tv_unfinish_user).equals("李执行"));
		assertEquals("王派发", text(detail, R.id.tv_creater));
	}

	/**
	 * The executor sees a started task in his to-do list and on page 0, and reports it with his
	 * location and a camera photo. It then leaves the open list and appears among finished tasks
	 * with its details and image link.
	 */
	@Test
	public void executorSeesTheTaskReportsItWithAPhotoAtHisPlaceAndFindsItFinished() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("巡检二公司", "王派发");
		JSONObject worker = Flow.colleague(boss, "李执行", "0");
		login(boss);
		// The start is a fraction of a day in the past, so the task has already begun and tapping
		// it opens the report.
		JSONObject task = XJ.dispatch("巡查东门岗亭", inDays(-0.01), inDays(1), worker.getString("user_id"), "");
		login(worker);

		XJTaskToDoActivity todo = open(XJTaskToDoActivity.class);
		waitFor(() -> rows(list(todo)) == 1);
		assertEquals("巡查东门岗亭", text(list(todo), 0, R.id.tv_taskdesc));

		XJMainActivity main = XJ.main();
		ListView open = list(page(main, 0));
		waitFor(() -> rows(open) == 1);
		assertEquals("王派发", text(open, 0, R.id.tv_creater));
		Device.install();
		// Sets the device location the report must show (31.2200, 121.4500).
		XJ.locate(31.2200, 121.4500);
		tap(open, 0);
		Intent reportIntent = started(main);
		assertEquals(task.getString("task_id"), reportIntent.getStringExtra("task_id"));
		XJReportActiivty report = open(XJReportActiivty.class, reportIntent);
		waitFor(() -> text(report, R.id.tv_address).contains("31.2200"));
		click(report, R.id.lyCamera);
		clickInDialog("拍照");
		Intent camera = shadowOf(report).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Object[] shot = Device.answer(camera);
		// Device.answer supplies the camera's result code and data intent, which the report screen
		// receives as if the camera had returned.
		shadowOf(report).receiveResult(camera, (Integer) shot[0], (Intent) shot[1]);
		type(report, R.id.et_content, "岗亭正常，灭火器齐全");
		click(report, R.id.ly_bottom);
		waitFor(report::isFinishing);
		JSONObject commit = Flow.last("xj_commits");
		// The commit's image name must point at a non-empty file held by the backend.
		assertTrue(Files.size(backend.file(commit.getString("task_commit_image"))) > 0);
		assertTrue(commit.getString("task_commit_loc_str").contains("31.2200"));

		shadowOf(main).receiveResult(reportIntent, Activity.RESULT_OK, null);
		assertEquals(0, rows(open));
		ListView done = list(main.getXjFinishEventsFragment());
		waitFor(() -> rows(done) == 1);
		tap(done, 0);
		XJDetailActivity detail = open(XJDetailActivity.class, started(main));
		assertEquals("岗亭正常，灭火器齐全", text(detail, R.id.tv_taskcommit_desc));
		assertEquals("上海市人民广场", text(detail, R.id.tv_address));
		// The commit date shows as yyyy/MM/dd HH:mm.
		assertTrue(text(detail, R.id.tv_commitdate).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_detail).getVisibility());
		click(detail, R.id.img_detail);
		// The image viewer gets the host URL followed by the stored image name.
		assertEquals("http://www.app-host.example/" + commit.getString("task_commit_image"), started(detail).getStringExtra("imageUrl"));
	}

	/**
	 * After the executor reports through XJ.report, the dispatcher's row menu must list the
	 * finisher, show the task details, copy the task into a filled-in form and delete it.
	 */
	@Test
	public void dispatcherFollowsUpSeesTheFinisherCopiesAndDeletesTheTask() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("巡检三公司", "王派发");
		JSONObject worker = Flow.colleague(boss, "李执行", "0");
		login(boss);
		JSONObject task = XJ.dispatch("查看配电房", inDays(-0.01), inDays(1), worker.getString("user_id"), "");
		login(worker);
		// XJ.report returns the backend's answer, which here must be "true".
		assertEquals("true", XJ.report(task.getString("task_id"), "配电房无异常", null));
		login(boss);

		XJMainActivity main = XJ.main();
		ListView mine = list(page(main, 2));
		waitFor(() -> rows(mine) == 1);
		firstRow(mine, "查看已完成此任务的列表");
		XJSetFinishListActivity finishers = open(XJSetFinishListActivity.class, started(main));
		waitFor(() -> rows(list(finishers)) == 1);
		assertEquals("李执行", text(list(finishers), 0, R.id.tv_finisher));
		assertEquals("已成功完成", text(list(finishers), 0, R.id.tv_task_state));
		tap(list(finishers), 0);
		XJFinishDetailActivity one = open(XJFinishDetailActivity.class, started(finishers));
		assertEquals("已完成", text(one, R.id.tv_state));
		assertEquals("配电房无异常", text(one, R.id.tv_taskcommit_desc));
		assertEquals("上海市黄浦区", text(one, R.id.tv_address));

		firstRow(mine, "查看任务详情");
		XJDetailActivity detail = open(XJDetailActivity.class, started(main));
		waitFor(() -> text(detail, R.id.tv_finish_user).equals("李执行"));

		firstRow(mine, "复制");
		Intent copyIntent = started(main);
		assertStarted(XJTaskAddActivity.class, copyIntent);
		XJTaskAddActivity copy = open(XJTaskAddActivity.class, copyIntent);
		// The copy form is filled from the original task's address and description.
		assertEquals("上海市人民广场", text(copy, R.id.tv_address));
		assertEquals("查看配电房", text(copy, R.id.et_content));

		firstRow(mine, "删除");
		toast("删除成功");
		assertEquals(0, rows(mine));
		// The store is read under its lock to confirm the task row is gone.
		synchronized (backend.store) {
			assertNull(Store.find(backend.store.table("xj_tasks"), "task_id", task.getString("task_id")));
		}
	}

	/**
	 * A task starting tomorrow only gives a toast when tapped, with no screen opened. The add form
	 * refuses a missing place, an end date before the start and an empty description, and stores
	 * nothing.
	 */
	@Test
	public void aTaskNotYetBegunSaysSoAndTheFormRefusesNoPlaceAnEarlyEndAndNoDescription() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("巡检四公司", "王派发");
		JSONObject worker = Flow.colleague(boss, "李执行", "0");
		login(boss);
		XJ.dispatch("明天巡查", inDays(1), inDays(2), worker.getString("user_id"), "");
		login(worker);
		XJMainActivity main = XJ.main();
		ListView open = list(page(main, 0));
		waitFor(() -> rows(open) == 1);
		tap(open, 0);
		toast("还没有到任务开始时间");
		assertNull(shadowOf(main).getNextStartedActivity());

		login(boss);
		int before = backend.store.table("xj_tasks").size();
		XJTaskAddActivity add = open(XJTaskAddActivity.class, new Intent().putExtra("from", 1));
		type(add, R.id.et_content, "夜间巡查");
		click(add, R.id.tv_select);
		toast("请选取位置!");
		click(add, R.id.tv_address);
		Intent mapIntent = started(add);
		shadowOf(add).receiveResult(mapIntent, Activity.RESULT_OK,
				new Intent().putExtra("lat", 31.2).putExtra("lng", 121.4).putExtra("address", "北门"));
		click(add, R.id.tv_startdate);
		pickDate(inDays(2));
		click(add, R.id.tv_enddate);
		// An end date one day before the start is rejected, and the end field is left empty.
		pickDate(inDays(1));
		toast("结束时间不能早于开始时间");
		assertEquals("", text(add, R.id.tv_enddate));
		pickDate(inDays(3));
		type(add, R.id.et_content, "");
		click(add, R.id.tv_select);
		toast("请输入巡检描述");
		assertNull(shadowOf(add).getNextStartedActivity());
		// The xj_tasks count is unchanged, so none of the refused submissions stored a task.
		assertEquals(before, backend.store.table("xj_tasks").size());
	}
}
