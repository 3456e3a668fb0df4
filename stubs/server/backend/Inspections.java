package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inspection (巡检) tasks and their submissions (part of the backend replacement). Table
 * "xj_tasks" holds the tasks a dispatcher created for executors of the same company; table
 * "xj_commits" one row per report an executor submitted.
 *
 * A task repeats on the weekdays of task_repeate_day (1 = Monday … 7 = Sunday) between its begin
 * and end; without repeat days it is done once. A member has finished it when he has a submission
 * for the current occurrence: on or after the start of the latest repeat day that has come (not
 * before the begin, not after the end), or on or after the begin when it does not repeat.
 */
class Inspections {

	static final String TASKS = "xj_tasks";
	static final String COMMITS = "xj_commits";

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_create_polling_task_info", r -> {
			JSONObject b = r.body();
			long begin = b.optLong("task_begin_datetime");
			long end = b.optLong("task_end_datetime");
			List<String> members = ids(b.optString("task_member_id"));
			if (b.optString("task_dec").trim().isEmpty()) {
				return Store.reply("请输入巡检描述");
			}
			if (b.optString("task_loc_str").trim().isEmpty()) {
				return Store.reply("请选取位置");
			}
			if (begin <= 0 || end < begin) {
				return Store.reply("结束时间不能早于开始时间");
			}
			if (members.isEmpty()) {
				return Store.reply("请选择巡检人员");
			}
			for (String id : members) {
				JSONObject member = store.user(id);
				if (member == null || !member.getString("group_id").equals(r.user.getString("group_id"))) {
					return Store.reply("巡检人员不是本企业的同事");
				}
			}
			// the lists page by create time, so each task gets a create time of its own
			long created = System.currentTimeMillis();
			for (JSONObject task : store.table(TASKS)) {
				created = Math.max(created, task.getLong("task_create_time") + 1);
			}
			store.table(TASKS).add(new JSONObject()
					.put("task_id", store.nextId())
					.put("group_id", r.user.getString("group_id"))
					.put("task_create_userid", r.user.getString("user_id"))
					.put("task_create_name", r.user.getString("user_name"))
					.put("task_create_time", created)
					.put("task_dec", b.optString("task_dec"))
					.put("task_begin_datetime", begin)
					.put("task_end_datetime", end)
					.put("task_loc_lat", b.optString("task_loc_lat"))
					.put("task_loc_lng", b.optString("task_loc_lng"))
					.put("task_loc_str", b.optString("task_loc_str"))
					.put("task_member_id", String.join(",", members))
					.put("task_repeate_day", String.join(",", days(b.optString("task_repeate_day")))));
			return Store.reply("true");
		});

		backend.on("sw_get_my_polling_task_info", r -> {
			JSONObject b = r.body();
			String userId = b.optString("user_id", r.user.getString("user_id"));
			boolean finished = "T_FINISH".equals(b.optString("task_state"));
			long now = System.currentTimeMillis();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject task : newestFirst(store.table(TASKS))) {
				if (!ids(task.getString("task_member_id")).contains(userId)) {
					continue;
				}
				if (finished) {
					JSONObject commit = latestCommit(store, task, userId, 0);
					if (commit != null) {
						rows.add(withCommit(row(task, "T_FINISH"), commit));
					}
				} else if (!done(store, task, userId, now)) {
					rows.add(row(task, "T_UNFINISH"));
				}
			}
			return Store.ok(page(rows, b));
		});

		backend.on("sw_my_create_polling_task_info", r -> {
			JSONObject b = r.body();
			String userId = b.optString("user_id", r.user.getString("user_id"));
			long now = System.currentTimeMillis();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject task : newestFirst(store.table(TASKS))) {
				if (task.getString("task_create_userid").equals(userId)) {
					rows.add(row(task, unfinished(store, task, now).isEmpty() ? "T_FINISH" : "T_UNFINISH"));
				}
			}
			return Store.ok(page(rows, b));
		});

		backend.on("sw_my_set_polling_task_detail_info", r -> {
			JSONObject task = Store.find(store.table(TASKS), "task_id", r.body().optString("polling_id"));
			if (task == null) {
				return Store.reply("任务不存在");
			}
			List<JSONObject> commits = new ArrayList<>();
			for (JSONObject commit : store.table(COMMITS)) {
				if (commit.getString("task_id").equals(task.getString("task_id"))) {
					commits.add(commit);
				}
			}
			commits.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("task_commit_date")).reversed());
			JSONArray rows = new JSONArray();
			for (JSONObject commit : commits) {
				rows.put(withCommit(new JSONObject()
						.put("task_id", task.getString("task_id"))
						.put("task_begin_datetime", task.getLong("task_begin_datetime"))
						.put("task_end_datetime", task.getLong("task_end_datetime")), commit));
			}
			return Store.ok(rows);
		});

		backend.on("sw_submit_task_info", r -> {
			JSONObject b = r.body();
			JSONObject task = Store.find(store.table(TASKS), "task_id", b.optString("task_id"));
			String userId = r.user.getString("user_id");
			long now = System.currentTimeMillis();
			if (task == null) {
				return Store.reply("任务不存在或已删除");
			}
			if (!ids(task.getString("task_member_id")).contains(userId)) {
				return Store.reply("你不是此任务的巡检人员");
			}
			if (task.getLong("task_begin_datetime") > now) {
				return Store.reply("还没有到任务开始时间");
			}
			if (done(store, task, userId, now)) {
				return Store.reply("此任务你已完成");
			}
			if (b.optString("task_dec").trim().isEmpty()) {
				return Store.reply("巡检内容描述不能为空");
			}
			store.table(COMMITS).add(new JSONObject()
					.put("commit_id", store.nextId())
					.put("task_id", task.getString("task_id"))
					.put("user_id", userId)
					.put("task_commit_name", r.user.getString("user_name"))
					.put("task_commit_date", now)
					.put("task_commit_dec", b.optString("task_dec"))
					.put("task_commit_image", r.files.getOrDefault("header", ""))
					.put("task_commit_loc_lat", b.optString("task_loc_lat"))
					.put("task_commit_loc_lng", b.optString("task_loc_lng"))
					.put("task_commit_loc_str", b.optString("task_loc_str"))
					.put("task_commit_state", "C_SUCCESS"));
			return Store.reply("true");
		});

		backend.on("sw_deletetask_info", r -> {
			JSONObject task = Store.find(store.table(TASKS), "task_id", r.body().optString("task_id"));
			if (task == null) {
				return Store.reply("任务不存在或已删除");
			}
			if (!task.getString("task_create_userid").equals(r.user.getString("user_id"))) {
				return Store.reply("只有派发人可以删除此任务");
			}
			store.table(TASKS).remove(task);
			store.table(COMMITS).removeIf(c -> c.optString("task_id").equals(task.optString("task_id")));
			return Store.reply("true");
		});

		backend.on("sw_geticreatetaskdetail_info", r -> {
			JSONObject task = Store.find(store.table(TASKS), "task_id", r.body().optString("task_id"));
			if (task == null) {
				return Store.reply("任务不存在或已删除");
			}
			long now = System.currentTimeMillis();
			List<String> open = unfinished(store, task, now);
			List<String> finished = new ArrayList<>();
			List<String> unfinished = new ArrayList<>();
			for (String id : ids(task.getString("task_member_id"))) {
				JSONObject member = store.user(id);
				(open.contains(id) ? unfinished : finished).add(member == null ? id : member.getString("user_name"));
			}
			return Store.ok(row(task, open.isEmpty() ? "T_FINISH" : "T_UNFINISH")
					.put("task_finish_user", String.join(",", finished))
					.put("task_unfinish_user", String.join(",", unfinished)));
		});

		backend.on("sw_gettodoxj_info", r -> Store.ok(new JSONObject().put("xj_num", backend.todoCount("xjtask", r.user))));

		// 待办: the tasks of the user that have begun and wait for his report
		backend.todos.put("xjtask", user -> {
			long now = System.currentTimeMillis();
			JSONArray items = new JSONArray();
			for (JSONObject task : newestFirst(store.table(TASKS))) {
				if (ids(task.getString("task_member_id")).contains(user.getString("user_id"))
						&& task.getLong("task_begin_datetime") <= now && !done(store, task, user.getString("user_id"), now)) {
					items.put(row(task, "T_UNFINISH"));
				}
			}
			return items;
		});
	}

	/** A task as the lists read it (dates in ms; the start/end texts are left to the app). */
	static JSONObject row(JSONObject task, String state) throws Exception {
		return new JSONObject()
				.put("task_id", task.getString("task_id"))
				.put("task_state", state)
				.put("task_dec", task.getString("task_dec"))
				.put("task_loc_str", task.getString("task_loc_str"))
				.put("task_loc_lat", task.getString("task_loc_lat"))
				.put("task_loc_lng", task.getString("task_loc_lng"))
				.put("task_create_userid", task.getString("task_create_userid"))
				.put("task_create_name", task.getString("task_create_name"))
				.put("task_create_time", task.getLong("task_create_time"))
				.put("task_begin_datetime", task.getLong("task_begin_datetime"))
				.put("task_end_datetime", task.getLong("task_end_datetime"))
				.put("task_start_date", "")
				.put("task_end_date", "")
				.put("task_repeate_day", task.getString("task_repeate_day"));
	}

	private static JSONObject withCommit(JSONObject row, JSONObject commit) throws Exception {
		for (String field : new String[] { "task_commit_name", "task_commit_date", "task_commit_dec", "task_commit_image",
				"task_commit_loc_lat", "task_commit_loc_lng", "task_commit_loc_str", "task_commit_state" }) {
			row.put(field, commit.get(field));
		}
		return row;
	}

	/** The cursor: rows created before base_line_time ("" = from the newest), at most page_num. */
	private static JSONArray page(List<JSONObject> newestFirst, JSONObject b) throws Exception {
		String base = b.optString("base_line_time");
		long before = base.isEmpty() ? Long.MAX_VALUE : Long.parseLong(base);
		int size = b.optInt("page_num", 30);
		JSONArray out = new JSONArray();
		for (JSONObject row : newestFirst) {
			if (row.getLong("task_create_time") < before && out.length() < size) {
				out.put(row);
			}
		}
		return out;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> tasks) {
		List<JSONObject> sorted = new ArrayList<>(tasks);
		sorted.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("task_create_time")).reversed());
		return sorted;
	}

	/** The member ids of the task that have not finished its current occurrence. */
	static List<String> unfinished(Store store, JSONObject task, long now) throws Exception {
		List<String> open = new ArrayList<>();
		for (String id : ids(task.getString("task_member_id"))) {
			if (!done(store, task, id, now)) {
				open.add(id);
			}
		}
		return open;
	}

	static boolean done(Store store, JSONObject task, String userId, long now) throws Exception {
		return latestCommit(store, task, userId, occurrence(task, now)) != null;
	}

	/** The member's latest submission for the task made at or after the given time, or null. */
	private static JSONObject latestCommit(Store store, JSONObject task, String userId, long since) {
		JSONObject latest = null;
		for (JSONObject commit : store.table(COMMITS)) {
			if (commit.optString("task_id").equals(task.optString("task_id")) && commit.optString("user_id").equals(userId)
					&& commit.optLong("task_commit_date") >= since
					&& (latest == null || commit.optLong("task_commit_date") >= latest.optLong("task_commit_date"))) {
				latest = commit;
			}
		}
		return latest;
	}

	/**
	 * When the current occurrence began: the start of the latest repeat day up to now (or up to
	 * the end, once past it) that is not before the begin day; the begin itself when the task
	 * does not repeat, has not begun, or no repeat day has come since it began.
	 */
	static long occurrence(JSONObject task, long now) {
		long begin = task.optLong("task_begin_datetime");
		long until = Math.min(now, task.optLong("task_end_datetime"));
		List<String> days = days(task.optString("task_repeate_day"));
		if (days.isEmpty() || until < begin) {
			return begin;
		}
		ZoneId zone = ZoneId.systemDefault();
		LocalDate first = Instant.ofEpochMilli(begin).atZone(zone).toLocalDate();
		for (LocalDate day = Instant.ofEpochMilli(until).atZone(zone).toLocalDate(); !day.isBefore(first); day = day.minusDays(1)) {
			if (days.contains(String.valueOf(day.getDayOfWeek().getValue()))) {
				return Math.max(begin, day.atStartOfDay(zone).toInstant().toEpochMilli());
			}
		}
		return begin;
	}

	/** Weekday numbers 1..7 of a "1,3" (or "1,3,") text. */
	static List<String> days(String text) {
		List<String> days = new ArrayList<>();
		for (String day : ids(text)) {
			if (day.matches("[1-7]") && !days.contains(day)) {
				days.add(day);
			}
		}
		return days;
	}

	static List<String> ids(String commaList) {
		List<String> ids = new ArrayList<>();
		for (String id : Arrays.asList(commaList.split(","))) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}
}
