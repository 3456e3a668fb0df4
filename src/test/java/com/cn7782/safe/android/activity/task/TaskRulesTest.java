package com.cn7782.safe.android.activity.task;

import static com.cn7782.safe.android.Flow.call;
import static com.cn7782.safe.android.activity.task.ToDoTest.ok;
import static org.junit.Assert.assertEquals;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.CommonApi;
import com.cn7782.safe.android.api.TaskApi;
import com.cn7782.safe.android.api.TodoApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the task and to-do screens, asked through the app's own Api classes. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

	private static final long HOUR = 3600000;

	@Test
	public void anAccepterFinishesAtFullProgressAndTheCreatorsTaskOnlyWhenAllAcceptersHave() throws Exception {
		JSONObject a = Flow.newCompany("规则科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		JSONObject c = Flow.colleague(a, "丙", "0");
		Flow.login(a);
		ok(add(null, "巡店", 1, 2, b, c));
		String task = id(created("T_UNFINISH"));

		Flow.login(b);
		for (String wrong : new String[] { "1.5", "-0.1", "很多" }) {
			assertEquals("任务进度无效", update(task, wrong).optString("common_return"));
		}
		ok(update(task, "1.00"));
		assertEquals(Arrays.asList("巡店"), names(mine("T_FINISH", "", 30)));
		assertEquals(Collections.emptyList(), names(mine("T_UNFINISH", "", 30)));

		Flow.login(a);
		assertEquals("你不是该任务的接收人", update(task, "0.50").optString("common_return"));
		assertEquals(Arrays.asList("巡店"), names(created("T_UNFINISH")));
		assertEquals(Collections.emptyList(), names(created("T_FINISH")));

		Flow.login(c);
		assertEquals("0.00", mine("T_UNFINISH", "", 30).getJSONObject(0).getString("task_progress"));
		ok(update(task, "1.00"));
		Flow.login(a);
		assertEquals(Arrays.asList("巡店"), names(created("T_FINISH")));
		assertEquals("1.00", created("T_FINISH").getJSONObject(0).getString("task_progress"));
	}

	@Test
	public void theCountsEqualTheListsOfEveryKindAndOnlyUnfinishedAssignmentsWait() throws Exception {
		JSONObject a = Flow.newCompany("规则科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		Flow.login(a);
		ok(add(null, "一", 1, 2, b));
		ok(add(null, "二", 1, 2, b));
		Flow.login(b);
		ok(update(id(mine("T_UNFINISH", "", 30).getJSONObject(1)), "1.00"));

		JSONArray counts = call(cb -> TodoApi.query_todonum_info(b.optString("user_id"), cb)).getJSONArray("return_info");
		assertEquals(4, counts.length());
		for (int i = 0; i < counts.length(); i++) {
			String kind = counts.getJSONObject(i).getString("type");
			Object items = todo(b, kind).get("return_info");
			int size = items instanceof JSONArray ? ((JSONArray) items).length()
					: ((JSONObject) items).getJSONArray("qj").length() + ((JSONObject) items).getJSONArray("bx").length();
			assertEquals(kind, String.valueOf(size), counts.getJSONObject(i).getString("num"));
		}
		assertEquals(Arrays.asList("二"), names(todo(b, "task").getJSONArray("return_info")));
		JSONObject num = call(cb -> CommonApi.getTodoXJInfo(ApiName.Common.QUERY_TASKNUM_INFO, b.optString("user_id"), cb));
		assertEquals(1, num.getJSONObject("return_info").getInt("task_num"));
		assertEquals("未知的待办类型", todo(b, "其他").optString("common_return"));
	}

	@Test
	public void listsPageByCreateTimeAndTheHistoryByPageIndexNewestFirst() throws Exception {
		JSONObject a = Flow.newCompany("规则科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		Flow.login(a);
		for (String name : new String[] { "一", "二", "三" }) {
			ok(add(null, name, 1, 2, b));
		}
		Flow.login(b);
		JSONArray first = mine("T_UNFINISH", "", 2);
		assertEquals(Arrays.asList("三", "二"), names(first));
		JSONArray second = mine("T_UNFINISH", first.getJSONObject(1).getString("create_time"), 2);
		assertEquals(Arrays.asList("一"), names(second));
		assertEquals(0, mine("T_UNFINISH", second.getJSONObject(0).getString("create_time"), 2).length());

		String task = id(second.getJSONObject(0));
		for (String progress : new String[] { "0.10", "0.20", "0.30" }) {
			ok(update(task, progress));
		}
		for (String user : new String[] { b.getString("user_id"), "" }) {
			assertEquals(Arrays.asList("0.30", "0.20"), progress(history(task, user, 1, 2)));
			assertEquals(Arrays.asList("0.10"), progress(history(task, user, 2, 2)));
		}
	}

	@Test
	public void aTaskNeedsANameColleaguesAndAnEndNotBeforeItsStartAndASubTaskAParentOfMine() throws Exception {
		JSONObject a = Flow.newCompany("规则科技", "甲");
		JSONObject b = Flow.colleague(a, "乙", "0");
		JSONObject stranger = Flow.newCompany("别家科技", "丁");
		Flow.login(a);
		ok(add(null, "巡店", 1, 2, b));
		String task = id(created("T_UNFINISH"));
		assertEquals("请输入任务名称", add(null, " ", 1, 2, b).optString("common_return"));
		assertEquals("请选择接收人", add(null, "巡店", 1, 2).optString("common_return"));
		assertEquals("接收人不存在", add(null, "巡店", 1, 2, b, stranger).optString("common_return"));
		assertEquals("结束时间不能早于开始时间", add(null, "巡店", 2, 1, b).optString("common_return"));
		assertEquals("只能分发你接收的任务", add(task, "分包", 1, 2, b).optString("common_return"));
		assertEquals(1, created("T_UNFINISH").length());

		Flow.login(b);
		ok(add(task, "分包", 1, 2, a));
		JSONArray children = call(cb -> TaskApi.queryTaskDetailsInfo(task, b.optString("user_id"), cb)).getJSONArray("return_info");
		assertEquals("分包", children.getJSONObject(0).getString("task_name"));
		assertEquals(a.getString("user_id"), children.getJSONObject(0).getString("task_accpter_id"));
	}

	/** Sends the task form as the picker does: start and end in hours from now. */
	private static JSONObject add(String parent, String name, int startHours, int endHours, JSONObject... accepters) {
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (JSONObject user : accepters) {
			ids.add(user.optString("user_id"));
			names.add(user.optString("user_name"));
		}
		long now = System.currentTimeMillis();
		return call(cb -> TaskApi.add_newtask_info(parent, name, name + "的说明", String.join(",", ids), String.join(",", names),
				String.valueOf(now + startHours * HOUR), String.valueOf(now + endHours * HOUR), "", "", "", cb));
	}

	private static JSONObject update(String task, String progress) {
		return call(cb -> TaskApi.update_taskprogress_info(task, "进度" + progress, "", String.valueOf(System.currentTimeMillis()),
				progress, "", "", cb));
	}

	private static JSONArray mine(String state, String baseLine, int size) throws Exception {
		return call(cb -> TaskApi.queryMytaskListInfo("", state, baseLine, 0, size, cb)).getJSONArray("return_info");
	}

	private static JSONArray created(String state) throws Exception {
		return call(cb -> TaskApi.queryIcreatetaskListInfo("", state, "", 0, 30, cb)).getJSONArray("return_info");
	}

	private static JSONArray history(String task, String user, int page, int size) throws Exception {
		return call(cb -> TaskApi.query_taskcommithis_info(task, user, page, size, cb)).getJSONArray("return_info");
	}

	private static JSONObject todo(JSONObject user, String type) {
		return call(cb -> TodoApi.query_todolistbytype_info(user.optString("user_id"), type, cb));
	}

	private static String id(JSONArray rows) throws Exception {
		assertEquals(1, rows.length());
		return id(rows.getJSONObject(0));
	}

	private static String id(JSONObject row) throws Exception {
		return row.getString("task_id");
	}

	private static List<String> names(JSONArray rows) throws Exception {
		return field(rows, "task_name");
	}

	private static List<String> progress(JSONArray rows) throws Exception {
		return field(rows, "task_progress");
	}

	private static List<String> field(JSONArray rows, String field) throws Exception {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			values.add(rows.getJSONObject(i).getString(field));
		}
		return values;
	}
}
