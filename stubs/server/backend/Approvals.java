package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Leave requests, expense claims and their approval (part of the backend replacement).
 *
 * Tables: "leaves" and "bxs" (the requests, owned by the applicant, state APPRING / PASS / REJECT)
 * and "apprs" (one approval per request: appr_type TYPE_QJ or TYPE_BX, item_id, approver,
 * is_appr "0" until decided). Times are epoch ms.
 */
class Approvals {

	static final String[] LEAVE_TYPES = { "TYPE_SJ", "TYPE_BJ", "TYPE_NJ", "TYPE_OTHER" };

	/** The last create_time handed out: each request gets a later one, so the cursor never skips. */
	private static long lastTime;

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_addleave_info", r -> {
			JSONObject b = r.body();
			if (!Arrays.asList(LEAVE_TYPES).contains(b.optString("leave_type"))) {
				return Store.reply("请选择请假类型");
			}
			long begin = b.optLong("leave_begin_date");
			long end = b.optLong("leave_end_date");
			if (begin <= 0 || end <= 0) {
				return Store.reply("请选择请假时间");
			}
			if (begin > end) {
				return Store.reply("开始时间不能晚于结束时间");
			}
			if (b.optString("leave_desc").trim().isEmpty()) {
				return Store.reply("请输入请假描述");
			}
			String error = checkPeople(store, r.user, b);
			if (error != null) {
				return Store.reply(error);
			}
			JSONObject leave = newItem(store, r.user, b, "leave_id")
					.put("leave_type", b.getString("leave_type"))
					.put("leave_desc", b.getString("leave_desc"))
					.put("leave_begin_date", begin)
					.put("leave_end_date", end)
					.put("leave_appr_dec", "");
			store.table("leaves").add(leave);
			store.table("apprs").add(newAppr(store, "TYPE_QJ", leave, leave.getString("leave_id")));
			return Store.reply("true");
		});

		backend.on("sw_submit_bx_info", r -> {
			JSONObject b = r.body();
			String type = b.optString("bx_type");
			if (!type.matches("TYPE_[1-8]")) {
				return Store.reply("请选择报销类型");
			}
			String total = b.optString("bx_total").trim();
			if (!total.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(total) <= 0) {
				return Store.reply("请输入正确的报销总额");
			}
			if (b.optString("bx_desc").trim().isEmpty()) {
				return Store.reply("请输入报销描述");
			}
			String error = checkPeople(store, r.user, b);
			if (error != null) {
				return Store.reply(error);
			}
			JSONObject bx = newItem(store, r.user, b, "bx_id")
					.put("bx_type", type)
					.put("bx_total", total)
					.put("bx_desc", b.getString("bx_desc"))
					.put("bx_appr_dec", "");
			store.table("bxs").add(bx);
			store.table("apprs").add(newAppr(store, "TYPE_BX", bx, bx.getString("bx_id")));
			return Store.reply("true");
		});

		backend.on("sw_getleaves_info", r -> Store.ok(mine(store, r.user, "leaves", r.body().optString("leave_state"), r.body())));

		backend.on("sw_getbxs_info", r -> Store.ok(mine(store, r.user, "bxs", r.body().optString("bx_state"), r.body())));

		backend.on("sw_getapprs_info", r -> {
			JSONObject b = r.body();
			List<JSONObject> pending = new ArrayList<>();
			for (JSONObject appr : pending(store, r.user)) {
				if (appr.getString("appr_type").equals(b.optString("appr_type"))) {
					pending.add(appr);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject appr : page(pending, b)) {
				out.put(apprRow(store, appr));
			}
			return Store.ok(out);
		});

		backend.on("sw_submitappr_info", r -> {
			JSONObject b = r.body();
			JSONObject appr = Store.find(store.table("apprs"), "appr_id", b.optString("appr_id"));
			if (appr == null) {
				return Store.reply("该申请不存在");
			}
			if (!appr.getString("approver").equals(r.user.getString("user_id"))) {
				return Store.reply("您不是该申请的审批人");
			}
			if (!"0".equals(appr.getString("is_appr"))) {
				return Store.reply("该申请已审批");
			}
			boolean agree = b.optInt("appr_agree") == 1;
			long now = System.currentTimeMillis();
			String desc = b.optString("appr_desc");
			appr.put("is_appr", "1").put("appr_agree", agree ? 1 : 0).put("appr_dec", desc).put("appr_opt_time", now);
			boolean leave = "TYPE_QJ".equals(appr.getString("appr_type"));
			item(store, appr).put("state", agree ? "PASS" : "REJECT")
					.put(leave ? "leave_appr_dec" : "bx_appr_dec", desc)
					.put("appr_opt_time", String.valueOf(now));
			return Store.reply("true");
		});

		backend.on("sw_getapprhis_info", r -> {
			JSONObject b = r.body();
			List<JSONObject> decided = new ArrayList<>();
			for (JSONObject appr : store.table("apprs")) {
				if (appr.getString("approver").equals(r.user.getString("user_id")) && "1".equals(appr.getString("is_appr"))) {
					decided.add(appr);
				}
			}
			decided.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("appr_opt_time"))
					.thenComparingLong(a -> a.optLong("create_time")).reversed());
			int size = b.optInt("page_num", 30);
			int from = Math.max(b.optInt("page_index", 1) - 1, 0) * size;
			JSONArray bx = new JSONArray();
			JSONArray qj = new JSONArray();
			for (JSONObject appr : decided.subList(Math.min(from, decided.size()), Math.min(from + size, decided.size()))) {
				JSONObject row = apprRow(store, appr)
						.put("is_appr", 1)
						.put("appr_agree", appr.getInt("appr_agree"))
						.put("appr_dec", appr.getString("appr_dec"))
						// the history screen reads the comment under this name for both kinds
						.put("leave_appr_dec", appr.getString("appr_dec"))
						.put("appr_opt_time", String.valueOf(appr.getLong("appr_opt_time")));
				("TYPE_QJ".equals(appr.getString("appr_type")) ? qj : bx).put(row);
			}
			return Store.ok(new JSONObject().put("bx_apprs", bx).put("qj_apprs", qj));
		});

		backend.todos.put("appr", user -> {
			JSONArray qj = new JSONArray();
			JSONArray bx = new JSONArray();
			for (JSONObject appr : pending(store, user)) {
				("TYPE_QJ".equals(appr.getString("appr_type")) ? qj : bx).put(apprRow(store, appr));
			}
			return new JSONObject().put("qj", qj).put("bx", bx);
		});

		backend.on("sw_gettodoapprs_info", r -> Store.ok(new JSONObject().put("appr_num", backend.todoCount("appr", r.user))));
	}

	/** The approver must be one colleague of the applicant's company, the copied people too. */
	private static String checkPeople(Store store, JSONObject user, JSONObject b) throws Exception {
		String approver = b.optString("sel_appr_id");
		if (approver.isEmpty()) {
			return "请选择审批人";
		}
		if (approver.contains(",") || !colleague(store, user, approver)) {
			return "审批人不是本企业的同事";
		}
		for (String id : ids(b.optString("sel_user_ids"))) {
			if (!colleague(store, user, id)) {
				return "抄送人不是本企业的同事";
			}
		}
		return null;
	}

	private static boolean colleague(Store store, JSONObject user, String id) throws Exception {
		JSONObject other = store.user(id);
		return other != null && other.optString("group_id").equals(user.optString("group_id"));
	}

	private static List<String> ids(String commaIds) {
		List<String> ids = new ArrayList<>();
		for (String id : commaIds.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** A new request in state APPRING, with what both kinds share. */
	private static JSONObject newItem(Store store, JSONObject user, JSONObject b, String idName) throws Exception {
		long now = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = now;
		return new JSONObject()
				.put(idName, store.nextId())
				.put("owner", user.getString("user_id"))
				.put("state", "APPRING")
				.put("create_time", now)
				.put("sel_appr_id", b.getString("sel_appr_id"))
				.put("sel_user_ids", String.join(",", ids(b.optString("sel_user_ids"))))
				.put("appr_opt_time", "");
	}

	private static JSONObject newAppr(Store store, String type, JSONObject item, String itemId) throws Exception {
		return new JSONObject()
				.put("appr_id", store.nextId())
				.put("appr_type", type)
				.put("item_id", itemId)
				.put("approver", item.getString("sel_appr_id"))
				.put("applicant", item.getString("owner"))
				.put("create_time", item.getLong("create_time"))
				.put("is_appr", "0");
	}

	/** The leave or claim an approval decides. */
	private static JSONObject item(Store store, JSONObject appr) throws Exception {
		boolean leave = "TYPE_QJ".equals(appr.getString("appr_type"));
		return Store.find(store.table(leave ? "leaves" : "bxs"), leave ? "leave_id" : "bx_id", appr.getString("item_id"));
	}

	/** The user's undecided approvals, newest first. */
	private static List<JSONObject> pending(Store store, JSONObject user) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject appr : store.table("apprs")) {
			if (appr.getString("approver").equals(user.getString("user_id")) && "0".equals(appr.getString("is_appr"))) {
				out.add(appr);
			}
		}
		return out;
	}

	/** The owner's leaves or claims in one state, newest first, after the cursor. */
	private static JSONArray mine(Store store, JSONObject user, String table, String state, JSONObject b) throws Exception {
		List<JSONObject> items = new ArrayList<>();
		for (JSONObject item : store.table(table)) {
			if (item.getString("owner").equals(user.getString("user_id")) && item.getString("state").equals(state)) {
				items.add(item);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject item : page(items, b)) {
			JSONObject row = new JSONObject();
			for (String field : new String[] { "leave_id", "leave_type", "leave_desc", "leave_appr_dec", "bx_id", "bx_type",
					"bx_total", "bx_desc", "bx_appr_dec" }) {
				if (item.has(field)) {
					row.put(field, item.getString(field));
				}
			}
			if (item.has("leave_id")) {
				row.put("leave_begin_date", String.valueOf(item.getLong("leave_begin_date")))
						.put("leave_end_date", String.valueOf(item.getLong("leave_end_date")));
			}
			out.put(row.put("create_time", String.valueOf(item.getLong("create_time")))
					.put("appr_name", name(store, item.getString("sel_appr_id")))
					.put("cs_name", names(store, item.getString("sel_user_ids")))
					.put("appr_opt_time", item.getString("appr_opt_time")));
		}
		return out;
	}

	/**
	 * Newest first by create_time; base_line_time "" starts at the newest, else only older ones;
	 * at most page_num.
	 */
	private static List<JSONObject> page(List<JSONObject> records, JSONObject b) throws Exception {
		String cursor = b.optString("base_line_time");
		long before = cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject record : records) {
			if (record.getLong("create_time") < before) {
				out.add(record);
			}
		}
		out.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("create_time")).reversed());
		return out.subList(0, Math.min(out.size(), b.optInt("page_num", 30)));
	}

	/** An approval as the lists show it: the applicant, the request's fields, approver and copy names. */
	private static JSONObject apprRow(Store store, JSONObject appr) throws Exception {
		JSONObject item = item(store, appr);
		JSONObject row = new JSONObject()
				.put("appr_id", appr.getString("appr_id"))
				.put("appr_user_id", appr.getString("applicant"))
				.put("appr_user_name", name(store, appr.getString("applicant")))
				.put("create_time", String.valueOf(appr.getLong("create_time")))
				.put("is_appr", appr.getString("is_appr"))
				.put("appr_name", name(store, appr.getString("approver")))
				.put("cs_name", names(store, item.getString("sel_user_ids")));
		if ("TYPE_QJ".equals(appr.getString("appr_type"))) {
			return row.put("leave_id", item.getString("leave_id"))
					.put("leave_type", item.getString("leave_type"))
					.put("leave_desc", item.getString("leave_desc"))
					.put("leave_begin_date", String.valueOf(item.getLong("leave_begin_date")))
					.put("leave_end_date", String.valueOf(item.getLong("leave_end_date")));
		}
		return row.put("bx_id", item.getString("bx_id"))
				.put("bx_type", item.getString("bx_type"))
				.put("bx_desc", item.getString("bx_desc"))
				.put("bx_total", item.getString("bx_total"));
	}

	private static String name(Store store, String id) {
		JSONObject user = store.user(id);
		return user == null ? "" : user.optString("user_name");
	}

	private static String names(Store store, String commaIds) {
		List<String> names = new ArrayList<>();
		for (String id : ids(commaIds)) {
			names.add(name(store, id));
		}
		return String.join(",", names);
	}
}
