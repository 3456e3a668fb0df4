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

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.xj.XJMainActivity;
import com.cn7782.safe.android.activity.xj.XJSetFinishListActivity;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.XJApi;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.XJTaskModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.view.XPullRefreshListView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

/** The rules the inspection jobs rest on: open and finished per member, the list cursor, repeat days. */
@RunWith(RobolectricTestRunner.class)
public class InspectionRulesTest {

	/** A key sent as the logged-in user, through the app's request; the reply. */
	private static JSONObject ask(String key, JSONObject body) {
		return Flow.call(cb -> AsyncHttpClientUtil.request(key, body, cb));
	}

	/** The logged-in user's tasks in that state, as the 未完成 / 已完成 pages ask for them. */
	private static List<String> mine(String state) throws Exception {
		JSONObject body = new JSONObject().put("group_id", SharePreferenceUtil.getGroup_Id(BaseApplication.getInstance()))
				.put("user_id", SharePreferenceUtil.getMyUser_Id(BaseApplication.getInstance())).put("task_state", state)
				.put("base_line_time", "").put("older_or_new", 0).put("page_num", 30);
		List<String> out = new ArrayList<>();
		for (XJTaskModel task : JsonUtil.parseFinishXJTasksJsonObject(ask(RequestConstant.GET_MY_POLLING_TASK_INFO, body))) {
			out.add(task.getTask_dec() + (task.getTask_commit_dec().isEmpty() ? "" : ":" + task.getTask_commit_dec()));
		}
		return out;
	}

	private static JSONObject detail(String taskId) throws Exception {
		return Flow.call(cb -> XJApi.geticreatetaskdetailInfo(ApiName.XJ.GETICREATETASKDETAIL_INFO, taskId, cb)).getJSONObject("return_info");
	}

	@Test
	public void eachMemberHasHisOwnOpenAndFinishedTasksAndOnlyMembersReportOncePerOccurrence() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("巡检五公司", "王派发");
		JSONObject li = Flow.colleague(boss, "李一", "0");
		JSONObject zhao = Flow.colleague(boss, "赵二", "0");
		JSONObject other = Flow.colleague(boss, "钱三", "0");
		login(boss);
		JSONObject task = XJ.dispatch("巡查车库", inDays(-0.01), inDays(1), li.getString("user_id") + "," + zhao.getString("user_id"), "");
		String id = task.getString("task_id");

		login(li);
		assertEquals("true", XJ.report(id, "车库正常", null));
		assertEquals("此任务你已完成", XJ.report(id, "再报一次", null));
		assertEquals(List.of(), mine("T_UNFINISH"));
		assertEquals(List.of("巡查车库:车库正常"), mine("T_FINISH"));
		assertEquals(0, backend.todoCount("xjtask", li));

		login(zhao);
		assertEquals(List.of("巡查车库"), mine("T_UNFINISH"));
		assertEquals(List.of(), mine("T_FINISH"));
		TabActiviy3 work = open(TabActiviy3.class);
		waitFor(() -> work.getXj_num() == 1);
		assertEquals(1, ask(ApiName.Common.GETTODOXJ_INFO, new JSONObject()).getJSONObject("return_info").getInt("xj_num"));

		login(other);
		assertEquals("你不是此任务的巡检人员", XJ.report(id, "我也来", null));
		assertEquals("只有派发人可以删除此任务", ask(RequestConstant.DELETETASK_INFO, new JSONObject().put("task_id", id)).getString("common_return"));

		login(boss);
		JSONObject shown = detail(id);
		assertEquals("李一", shown.getString("task_finish_user"));
		assertEquals("赵二", shown.getString("task_unfinish_user"));
		assertEquals("true", ask(RequestConstant.DELETETASK_INFO, new JSONObject().put("task_id", id)).getString("common_return"));
		login(zhao);
		assertEquals("任务不存在或已删除", XJ.report(id, "车库正常", null));
		assertEquals(List.of(), mine("T_UNFINISH"));
	}

	@Test
	public void theOpenListPagesThirtyAtATimeByCreateTime() throws Exception {
		JSONObject boss = Flow.newCompany("巡检六公司", "王派发");
		JSONObject li = Flow.colleague(boss, "李一", "0");
		login(boss);
		for (int i = 1; i <= 32; i++) {
			XJ.dispatch("巡查点" + i + "-" + boss.getString("group_id"), inDays(-0.01), inDays(1), li.getString("user_id"), "");
		}
		login(li);
		XPullRefreshListView.IXPullRefreshListViewListener pages = (XPullRefreshListView.IXPullRefreshListViewListener) page(XJ.main(), 0);
		ListView open = list((android.support.v4.app.Fragment) pages);
		waitFor(() -> rows(open) == 30);
		assertEquals("巡查点32-" + boss.getString("group_id"), text(open, 0, R.id.tv_taskdesc));
		pages.onLoadMore();
		waitFor(() -> rows(open) == 32);
		assertEquals("巡查点1-" + boss.getString("group_id"), text(open, 31, R.id.tv_taskdesc));
		pages.onLoadMore();
		toast("暂无更多数据");
		assertEquals(32, rows(open));
	}

	@Test
	public void aRepeatingTaskOpensAgainOnEachRepeatDayWhileAOnceTaskStaysFinished() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("巡检七公司", "王派发");
		JSONObject li = Flow.colleague(boss, "李一", "0");
		String me = li.getString("user_id");
		int today = LocalDate.now().getDayOfWeek().getValue();
		int yesterday = LocalDate.now().minusDays(1).getDayOfWeek().getValue();
		login(boss);
		String daily = XJ.dispatch("每逢今天", inDays(-8), inDays(8), me, today + ",").getString("task_id");
		String lastDay = XJ.dispatch("每逢昨天", inDays(-8), inDays(8), me, yesterday + ",").getString("task_id");
		String once = XJ.dispatch("只一次", inDays(-8), inDays(8), me, "").getString("task_id");
		login(li);
		for (String id : new String[] { daily, lastDay, once }) {
			assertEquals("true", XJ.report(id, "已查", null));
		}
		assertEquals(List.of(), mine("T_UNFINISH"));

		// as if each report had been made yesterday at noon
		long noon = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		synchronized (backend.store) {
			for (JSONObject commit : backend.store.table("xj_commits")) {
				if (commit.getString("user_id").equals(me)) {
					commit.put("task_commit_date", noon);
				}
			}
			assertEquals(String.valueOf(today), Store.find(backend.store.table("xj_tasks"), "task_id", daily).getString("task_repeate_day"));
		}
		assertEquals(List.of("每逢今天"), mine("T_UNFINISH"));
		assertEquals(List.of("只一次:已查", "每逢昨天:已查", "每逢今天:已查"), mine("T_FINISH"));
		assertEquals(1, backend.todoCount("xjtask", li));
		assertEquals("true", XJ.report(daily, "今天也查了", null));
		assertEquals(List.of(), mine("T_UNFINISH"));
	}
	@Test
	public void theListsKeepTheirRowsInStepAfterAReportARefreshAndADelete() throws Exception {
		JSONObject boss = Flow.newCompany("巡检八公司", "王派发");
		JSONObject li = Flow.colleague(boss, "李一", "0");
		JSONObject zhao = Flow.colleague(boss, "赵二", "0");
		String both = li.getString("user_id") + "," + zhao.getString("user_id");
		login(boss);
		String first = XJ.dispatch("先派的" + boss.getString("group_id"), inDays(-0.01), inDays(1), both, "").getString("task_id");
		String second = XJ.dispatch("后派的" + boss.getString("group_id"), inDays(-0.01), inDays(1), both, "").getString("task_id");

		// 未完成: after the report on the top row, the row left opens its own task
		login(li);
		XJMainActivity main = XJ.main();
		ListView open = list(page(main, 0));
		waitFor(() -> rows(open) == 2);
		XJ.tap(open, 0);
		Intent report = Flow.started(main);
		assertEquals(second, report.getStringExtra("task_id"));
		assertEquals("true", XJ.report(second, "已查", null));
		shadowOf(main).receiveResult(report, Activity.RESULT_OK, null);
		XJ.tap(open, 0);
		assertEquals(first, Flow.started(main).getStringExtra("task_id"));

		// 已完成: a refresh that comes back empty empties the list
		ListView done = list(main.getXjFinishEventsFragment());
		waitFor(() -> rows(done) == 1);
		login(boss);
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
		finishers.onRefresh();
		waitFor(() -> rows(list(finishers)) == 2);
		XJ.tap(list(finishers), 0);
		XJTaskModel opened = (XJTaskModel) Flow.started(finishers).getSerializableExtra("data");
		assertEquals("赵二查了", opened.getTask_commit_dec());
	}
}
