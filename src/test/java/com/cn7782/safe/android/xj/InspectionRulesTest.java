/*
 * Robolectric tests that drive the inspection screens as users do. A boss from a fresh company
 * dispatches tasks through the app's submit, colleagues log in, and each check first waits for a
 * list's adapter to reach a row count. Login is shared state switched between steps, so each
 * request runs as whoever logged in last. A dispatch, report or delete shows in a list only after
 * that list loads or refreshes again.
 */
package com.cn7782.safe.android.xj;

import static com.cn7782.safe.android.Flow.login;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.xj.XJ.inDays;
import static com.cn7782.safe.android.xj.XJ.list;
import static com.cn7782.safe.android.xj.XJ.page;
import static com.cn7782.safe.android.xj.XJ.rows;
import static com.cn7782.safe.android.xj.XJ.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.xj.XJMainActivity;
import com.cn7782.safe.android.activity.xj.XJSetFinishListActivity;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.view.XPullRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the inspection lists rest on: paging, and rows kept in step after a report, a refresh and a delete. */
@RunWith(RobolectricTestRunner.class)
public class InspectionRulesTest {

	/** A key sent as the logged-in user, through the app's request; the reply. */
	private static JSONObject ask(String key, JSONObject body) {
		// Hands the app's callback-style request to Flow.call, which returns the reply JSON.
		return Flow.call(cb -> AsyncHttpClientUtil.request(key, body, cb));
	}

	@Test
	public void theOpenListPagesThirtyAtATimeByCreateTime() throws Exception {
		JSONObject boss = Flow.newCompany("巡检六公司", "王派发");
		JSONObject li = Flow.colleague(boss, "李一", "0");
		login(boss);
		// 32 tasks fill one page of 30, leave 2 for the second load and nothing for a third. Each
		// begins 0.01 days (about 14 minutes) ago, so all are already open.
		for (int i = 1; i <= 32; i++) {
			XJ.dispatch("巡查点" + i + "-" + boss.getString("group_id"), inDays(-0.01), inDays(1), li.getString("user_id"), "");
		}
		login(li);
		XPullRefreshListView.IXPullRefreshListViewListener pages = (XPullRefreshListView.IXPullRefreshListViewListener) page(XJ.main(), 0);
		ListView open = list((android.support.v4.app.Fragment) pages);
		waitFor(() -> rows(open) == 30);
		// Rows run newest first: task 32 heads page one, and task 1 ends up at row 31 after the
		// second load.
		assertEquals("巡查点32-" + boss.getString("group_id"), text(open, 0, R.id.tv_taskdesc));
		pages.onLoadMore();
		waitFor(() -> rows(open) == 32);
		assertEquals("巡查点1-" + boss.getString("group_id"), text(open, 31, R.id.tv_taskdesc));
		// A third load finds nothing, so only the toast appears and the count stays 32.
		pages.onLoadMore();
		toast("暂无更多数据");
		assertEquals(32, rows(open));
	}
	@Test
	public void theListsKeepTheirRowsInStepAfterAReportARefreshAndADelete() throws Exception {
		JSONObject boss = Flow.newCompany("巡检八公司", "王派发");
		JSONObject li = Flow.colleague(boss, "李一", "0");
		JSONObject zhao = Flow.colleague(boss, "赵二", "0");
		String both = li.getString("user_id") + "," + zhao.getString("user_id");
		login(boss);
		// Both tasks go to li and zhao. The later one, second, sorts above first.
		String first = XJ.dispatch("先派的" + boss.getString("group_id"), inDays(-0.01), inDays(1), both, "").getString("task_id");
		String second = XJ.dispatch("后派的" + boss.getString("group_id"), inDays(-0.01), inDays(1), both, "").getString("task_id");

		// 未完成: after the report on the top row, the row left opens its own task
		login(li);
		XJMainActivity main = XJ.main();
		ListView open = list(page(main, 0));
		waitFor(() -> rows(open) == 2);
		// XJ.tap adds one for the pull header, so this hits the newest task, second.
		XJ.tap(open, 0);
		Intent report = Flow.started(main);
		assertEquals(second, report.getStringExtra("task_id"));
		assertEquals("true", XJ.report(second, "已查", null));
		// Returning RESULT_OK to the main screen drops the reported row, so row 0 then opens
		// first.
		shadowOf(main).receiveResult(report, Activity.RESULT_OK, null);
		XJ.tap(open, 0);
		assertEquals(first, Flow.started(main).getStringExtra("task_id"));

		// 已完成: a refresh that comes back empty empties the list
		ListView done = list(main.getXjFinishEventsFragment());
		// The finished list holds second, the only task li has reported.
		waitFor(() -> rows(done) == 1);
		login(boss);
		// The boss deletes second, so li's next refresh comes back empty and the stale row has to
		// go.
		assertEquals("true", ask(RequestConstant.DELETETASK_INFO, new JSONObject().put("task_id", second)).getString("common_return"));
		login(li);
		main.getXjFinishEventsFragment().onRefresh();
		waitFor(() -> rows(done) == 0);

		// 查看已完成此任务的列表: after a refresh a row opens the submission it shows
		assertEquals("true", XJ.report(first, "李一查了", null));
		login(boss);
		XJSetFinishListActivity finishers = open(XJSetFinishListActivity.class, new Intent().putExtra("polling_id", first));
		waitFor(() -> rows(list(finishers)) == 1);
		login(zhao);
		assertEquals("true", XJ.report(first, "赵二查了", null));
		login(boss);
		// After zhao reports, only a refresh shows the second row. zhao's newer submission sits at
		// row 0, and tapping it must open zhao's own text.
		finishers.onRefresh();
		waitFor(() -> rows(list(finishers)) == 2);
		XJ.tap(list(finishers), 0);
		XJTaskModel opened = (XJTaskModel) Flow.started(finishers).getSerializableExtra("data");
		assertEquals("赵二查了", opened.getTask_commit_dec());
	}
}
