package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tasks and the to-do lists (part of the backend replacement).
 *
 * A task ("tasks": task_id, parent_id, group_id, name, description, start, end, create_time,
 * creator) has one assignment per accepter ("task_accepters": progress as a fraction "0.00"–"1.00"
 * and the last commit); every progress update is kept in "task_commits". A task dispatched from a
 * received one carries that task as parent_id: it is a sub-task.
 */
class Tasks {

	/** The kinds of to-do the to-do tab asks for, in the order the counts are given. */
	static final String[] TODO_KINDS = { "report", "task", "appr", "xjtask" };

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_add_newtask_info", r -> {
			JSONObject b = r.body();
			JSONObject me = r.user;
			if (b.optString("task_name").trim().isEmpty()) {
				return Store.reply("请输入任务名称");
			}
			Set<String> ids = new LinkedHashSet<>();
			for (String id : b.optString("task_accpter_id").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			if (ids.isEmpty()) {
				return Store.reply("请选择接收人");
			}
			List<JSONObject> accepters = new ArrayList<>();
			for (String id : ids) {
				JSONObject user = store.user(id);
				if (user == null || !user.optString("group_id").equals(me.optString("group_id"))) {
					return Store.reply("接收人不存在");
				}
				accepters.add(user);
			}
			long start = millis(b.optString("task_startdate"));
			long end = millis(b.optString("task_enddate"));
			if (start <= 0 || end <= 0) {
				return Store.reply("请选择开始和结束时间");
			}
			if (end < start) {
				return Store.reply("结束时间不能早于开始时间");
			}
			String parentId = b.optString("task_id");
			if (!parentId.isEmpty() && assignment(store, parentId, me.optString("user_id")) == null) {
				return Store.reply("只能分发你接收的任务");
			}
			// create_time is the lists' paging cursor: kept unique so no task falls between pages
			long created = System.currentTimeMillis();
			for (JSONObject task : store.table("tasks")) {
				created = Math.max(created, task.optLong("create_time") + 1);
			}
			String taskId = store.nextId();
			store.table("tasks").add(new JSONObject()
					.put("task_id", taskId)
					.put("parent_id", parentId)
					.put("group_id", me.optString("group_id"))
					.put("task_name", b.optString("task_name"))
					.put("task_desc", b.optString("task_desc"))
					.put("task_type", b.optString("task_type"))
					.put("task_startdate", String.valueOf(start))
					.put("task_enddate", String.valueOf(end))
					.put("create_time", created)
					.put("creator_id", me.optString("user_id"))
					.put("creator_name", me.optString("user_name")));
			for (JSONObject user : accepters) {
				store.table("task_accepters").add(new JSONObject()
						.put("task_id", taskId)
						.put("user_id", user.optString("user_id"))
						.put("user_name", user.optString("user_name"))
						.put("task_progress", "0.00")
						.put("task_commit_desc", "")
						.put("task_commit_pic", "")
						.put("task_commit_date", ""));
			}
			return Store.reply("true");
		});

		backend.on("sw_query_mytasklist_info", r -> {
			JSONObject b = r.body();
			String me = r.user.optString("user_id");
			List<JSONObject> tasks = new ArrayList<>();
			for (JSONObject a : store.table("task_accepters")) {
				if (a.optString("user_id").equals(me) && inState(b.optString("task_state"), finished(a))) {
					tasks.add(task(store, a.optString("task_id")));
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject task : page(tasks, b)) {
				rows.put(taskRow(store, task, assignment(store, task.optString("task_id"), me)));
			}
			return Store.ok(rows);
		});

		backend.on("sw_query_icreatetasklist_info", r -> {
			JSONObject b = r.body();
			List<JSONObject> tasks = new ArrayList<>();
			for (JSONObject task : store.table("tasks")) {
				if (task.optString("creator_id").equals(r.user.optString("user_id"))) {
					boolean done = true;
					for (JSONObject a : accepters(store, task.optString("task_id"))) {
						done &= finished(a);
					}
					if (inState(b.optString("task_state"), done)) {
						tasks.add(task);
					}
				}
			}
			JSONArray rows = new JSONArray();
			for (JSONObject task : page(tasks, b)) {
				rows.put(taskRow(store, task, null));
			}
			return Store.ok(rows);
		});

		backend.on("sw_query_taskdetails_info", r -> {
			JSONObject task = visibleTask(store, r.body().optString("task_id"), r.user);
			if (task == null) {
				return Store.reply("任务不存在");
			}
			// the sub-tasks I dispatched from this task, one row per accepter
			JSONArray rows = new JSONArray();
			List<JSONObject> children = new ArrayList<>();
			for (JSONObject child : store.table("tasks")) {
				if (child.optString("parent_id").equals(task.optString("task_id"))
						&& child.optString("creator_id").equals(r.user.optString("user_id"))) {
					children.add(child);
				}
			}
			children.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("create_time")).reversed());
			for (JSONObject child : children) {
				for (JSONObject a : accepters(store, child.optString("task_id"))) {
					rows.put(childRow(child, a));
				}
			}
			return Store.ok(rows);
		});

		backend.on("sw_query_icreatetaskdetail_info", r -> {
			JSONObject task = visibleTask(store, r.body().optString("task_id"), r.user);
			if (task == null) {
				return Store.reply("任务不存在");
			}
			JSONArray rows = new JSONArray();
			for (JSONObject a : accepters(store, task.optString("task_id"))) {
				rows.put(childRow(task, a));
			}
			return Store.ok(rows);
		});

		backend.on("sw_update_taskprogress_info", r -> {
			JSONObject b = r.body();
			JSONObject a = assignment(store, b.optString("task_id"), r.user.optString("user_id"));
			if (a == null) {
				return Store.reply("你不是该任务的接收人");
			}
			double progress;
			try {
				progress = Double.parseDouble(b.optString("task_progress"));
			} catch (NumberFormatException e) {
				progress = -1;
			}
			if (progress < 0 || progress > 1) {
				return Store.reply("任务进度无效");
			}
			long date = millis(b.optString("task_commit_date"));
			JSONObject commit = new JSONObject()
					.put("task_id", a.optString("task_id"))
					.put("user_id", a.optString("user_id"))
					.put("user_name", a.optString("user_name"))
					.put("task_commit_desc", b.optString("task_commit_desc"))
					.put("task_commit_pic", b.optString("task_commit_pic"))
					.put("task_commit_date", String.valueOf(date > 0 ? date : System.currentTimeMillis()))
					.put("task_progress", fraction(progress));
			store.table("task_commits").add(commit);
			a.put("task_progress", commit.optString("task_progress"))
					.put("task_commit_desc", commit.optString("task_commit_desc"))
					.put("task_commit_pic", commit.optString("task_commit_pic"))
					.put("task_commit_date", commit.optString("task_commit_date"));
			return Store.reply("true");
		});

		backend.on("sw_query_taskcommithis_info", r -> {
			JSONObject b = r.body();
			JSONObject task = visibleTask(store, b.optString("task_id"), r.user);
			if (task == null) {
				return Store.reply("任务不存在");
			}
			String userId = b.optString("user_id");
			List<JSONObject> commits = new ArrayList<>();
			for (JSONObject c : store.table("task_commits")) {
				if (c.optString("task_id").equals(task.optString("task_id"))
						&& (userId.isEmpty() || c.optString("user_id").equals(userId))) {
					commits.add(0, c);
				}
			}
			int size = Math.max(1, b.optInt("page_num", 30));
			int from = (Math.max(1, b.optInt("page_index", 1)) - 1) * size;
			JSONArray rows = new JSONArray();
			for (int i = from; i < Math.min(commits.size(), from + size); i++) {
				rows.put(childRow(task, commits.get(i)));
			}
			return Store.ok(rows);
		});

		// the count on 工作's 任务 item and in the tab bar
		backend.on("sw_query_tasknum_info", r -> Store.ok(new JSONObject()
				.put("task_num", backend.todoCount("task", r.user))));

		// my assignments not yet at 100 %, newest first
		backend.todos.put("task", user -> {
			List<JSONObject> tasks = new ArrayList<>();
			for (JSONObject a : store.table("task_accepters")) {
				if (a.optString("user_id").equals(user.optString("user_id")) && !finished(a)) {
					tasks.add(task(store, a.optString("task_id")));
				}
			}
			tasks.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("create_time")).reversed());
			JSONArray rows = new JSONArray();
			for (JSONObject task : tasks) {
				rows.put(taskRow(store, task, assignment(store, task.optString("task_id"), user.optString("user_id"))));
			}
			return rows;
		});

		backend.on("sw_query_todonum_info", r -> {
			JSONArray counts = new JSONArray();
			for (String kind : TODO_KINDS) {
				counts.put(new JSONObject()
						.put("type", kind)
						.put("num", String.valueOf(backend.todoCount(kind, r.user))));
			}
			return Store.ok(counts);
		});

		backend.on("sw_query_todolistbytype_info", r -> {
			String type = r.body().optString("type");
			if (!List.of(TODO_KINDS).contains(type)) {
				return Store.reply("未知的待办类型");
			}
			if (backend.todos.containsKey(type)) {
				return Store.ok(backend.todos.get(type).items(r.user));
			}
			// a kind whose area keeps nothing yet waits for nothing
			return Store.ok("appr".equals(type)
					? new JSONObject().put("qj", new JSONArray()).put("bx", new JSONArray())
					: new JSONArray());
		});
	}

	/** An epoch-millisecond string as a number; 0 when it is none. */
	static long millis(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String fraction(double progress) {
		return String.format(Locale.ROOT, "%.2f", progress);
	}

	/** An assignment is finished at 100 %. */
	static boolean finished(JSONObject assignment) {
		return Double.parseDouble(assignment.optString("task_progress")) >= 1;
	}

	/** T_FINISH asks for finished tasks, T_UNFINISH for the others; no state asks for all. */
	static boolean inState(String state, boolean finished) {
		return "T_FINISH".equals(state) ? finished : !"T_UNFINISH".equals(state) || !finished;
	}

	static JSONObject task(Store store, String taskId) {
		return Store.find(store.table("tasks"), "task_id", taskId);
	}

	/** The task, if it is one of the user's company. */
	static JSONObject visibleTask(Store store, String taskId, JSONObject user) {
		JSONObject task = task(store, taskId);
		return task != null && task.optString("group_id").equals(user.optString("group_id")) ? task : null;
	}

	static List<JSONObject> accepters(Store store, String taskId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : store.table("task_accepters")) {
			if (a.optString("task_id").equals(taskId)) {
				list.add(a);
			}
		}
		return list;
	}

	static JSONObject assignment(Store store, String taskId, String userId) {
		for (JSONObject a : accepters(store, taskId)) {
			if (a.optString("user_id").equals(userId)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Newest first by create_time; a page starts after base_line_time (the last create_time the
	 * app holds, "" for the first page) and holds at most page_num tasks.
	 */
	static List<JSONObject> page(List<JSONObject> tasks, JSONObject b) {
		long baseLine = millis(b.optString("base_line_time"));
		int size = Math.max(1, b.optInt("page_num", 30));
		tasks.sort(Comparator.comparingLong((JSONObject t) -> t.optLong("create_time")).reversed());
		List<JSONObject> page = new ArrayList<>();
		for (JSONObject task : tasks) {
			if ((baseLine == 0 || task.optLong("create_time") < baseLine) && page.size() < size) {
				page.add(task);
			}
		}
		return page;
	}

	/**
	 * A task as the lists read it (TaskModel): with the viewer's own assignment, its progress and
	 * last commit; without, the mean progress of all accepters.
	 */
	static JSONObject taskRow(Store store, JSONObject task, JSONObject mine) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder ids = new StringBuilder();
		double total = 0;
		List<JSONObject> all = accepters(store, task.optString("task_id"));
		for (JSONObject a : all) {
			names.append(names.length() > 0 ? "," : "").append(a.optString("user_name"));
			ids.append(ids.length() > 0 ? "," : "").append(a.optString("user_id"));
			total += Double.parseDouble(a.optString("task_progress"));
		}
		return new JSONObject()
				.put("task_id", task.optString("task_id"))
				.put("task_name", task.optString("task_name"))
				.put("task_desc", task.optString("task_desc"))
				.put("task_type", task.optString("task_type"))
				.put("task_startdate", task.optString("task_startdate"))
				.put("task_enddate", task.optString("task_enddate"))
				.put("create_time", String.valueOf(task.optLong("create_time")))
				.put("task_createor", task.optString("creator_name"))
				.put("task_accepter", names.toString())
				.put("task_accpter_id", ids.toString())
				.put("task_progress", mine != null ? mine.optString("task_progress") : fraction(all.isEmpty() ? 0 : total / all.size()))
				.put("task_commit_desc", mine != null ? mine.optString("task_commit_desc") : "")
				.put("task_commit_pic", mine != null ? mine.optString("task_commit_pic") : "");
	}

	/** One accepter's state or one commit of a task, as TaskChildModel reads it. */
	static JSONObject childRow(JSONObject task, JSONObject a) throws Exception {
		return new JSONObject()
				.put("task_id", task.optString("task_id"))
				.put("task_name", task.optString("task_name"))
				.put("task_desc", task.optString("task_desc"))
				.put("task_type", task.optString("task_type"))
				.put("task_startdate", task.optString("task_startdate"))
				.put("task_enddate", task.optString("task_enddate"))
				.put("task_accpter", a.optString("user_name"))
				.put("task_accpter_id", a.optString("user_id"))
				.put("task_progress", a.optString("task_progress"))
				.put("task_commit_date", a.optString("task_commit_date"))
				.put("task_commit_desc", a.optString("task_commit_desc"))
				.put("task_commit_pic", a.optString("task_commit_pic"));
	}
}
