package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Profiles, passwords, feedback, the attendance rule, group location, the discussion board (part of the backend replacement). */
public class Profile {

	/** The profile fields a member's detail shows and an edit may change (user_gender is always sent). */
	static final String[] PROFILE_FIELDS = { "user_name", "user_gender", "user_birth", "user_email", "user_qq", "user_weixin",
			"user_weibo", "user_emergent_contact_name", "user_emergent_contact_phone", "user_eduschool", "user_education",
			"user_edudate", "user_workdate" };

	/** The last time handed out: records of one kind never share a time, so a time cursor skips none. */
	private static long lastTime;

	static long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/** Public so that a test standing in a failing key can put this area's keys back. */
	public static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_query_contact_detail_info", r -> {
			JSONObject user = colleague(store, r.user, r.body().optString("user_id"));
			if (user == null) {
				return Store.reply("没有这个同事");
			}
			JSONObject detail = new JSONObject().put("user_id", user.getString("user_id"))
					.put("user_mobile", user.optString("user_mobile"))
					.put("user_picture", user.optString("user_picture"));
			for (String field : PROFILE_FIELDS) {
				detail.put(field, user.optString(field));
			}
			return Store.ok(detail);
		});

		backend.on("sw_member_info_modify_info", r -> {
			JSONObject b = r.body();
			JSONObject user = colleague(store, r.user, b.optString("user_id"));
			if (user == null) {
				return Store.reply("没有这个同事");
			}
			if (user != r.user && "0".equals(r.user.optString("isAdmin"))) {
				return Store.reply("没有修改权限");
			}
			// the screen sends "" (or nothing) for the fields not edited in this visit
			for (String field : PROFILE_FIELDS) {
				if (!b.optString(field).isEmpty()) {
					user.put(field, b.optString(field));
				}
			}
			if (r.files.containsKey("header")) {
				user.put("user_picture", r.files.get("header"));
			}
			JSONObject group = store.group(user.getString("group_id"));
			if ("2".equals(r.user.optString("isAdmin")) && !b.optString("company_name").isEmpty()) {
				group.put("company_name", b.optString("company_name"));
			}
			return Store.ok(new JSONObject()
					.put("user_id", user.getString("user_id"))
					.put("user_name", user.optString("user_name"))
					.put("user_email", user.optString("user_email"))
					.put("user_picture", user.optString("user_picture"))
					.put("user_mobile", user.optString("user_mobile"))
					.put("isAdmin", user.optString("isAdmin"))
					.put("user_gender", user.optString("user_gender"))
					.put("user_birth", user.optString("user_birth"))
					.put("company_name", group.optString("company_name")));
		});

		backend.on("sw_login_pwd_modify_info", r -> {
			JSONObject b = r.body();
			if (!r.user.getString("user_id").equals(b.optString("user_id"))) {
				return Store.reply("只能修改自己的密码");
			}
			if (!r.user.optString("user_pwd").equals(b.optString("user_old_pwd"))) {
				return Store.reply("旧密码错误");
			}
			if (b.optString("user_new_pwd").isEmpty()) {
				return Store.reply("新密码不能为空");
			}
			r.user.put("user_pwd", b.optString("user_new_pwd"));
			// a new password ends the other sessions; this one goes on with a new token
			store.dropTokens(r.user.getString("user_id"));
			return Store.reply("true").put("token_id", store.newToken(r.user.getString("user_id")));
		});

		backend.on("sw_feedback_info", r -> {
			String content = r.body().optString("feedback_content");
			if (content.trim().isEmpty()) {
				return Store.reply("请提交反馈内容!");
			}
			store.table("feedback").add(new JSONObject()
					.put("user_id", r.user.getString("user_id"))
					.put("group_id", r.user.getString("group_id"))
					.put("feedback_content", content)
					.put("feedback_time", String.valueOf(now())));
			return Store.reply("true");
		});

		backend.on("set_kq_time_info", r -> {
			JSONObject b = r.body();
			JSONObject group = store.group(b.optString("group_id"));
			if (group == null || !group.getString("group_id").equals(r.user.getString("group_id"))) {
				return Store.reply("没有这个企业");
			}
			if (!"2".equals(r.user.optString("isAdmin"))) {
				return Store.reply("只有创建者可以设置考勤时间");
			}
			String begin = b.optString("work_begin_time");
			String end = b.optString("work_end_time");
			String days = b.optString("work_day");
			if (!begin.matches("([01]\\d|2[0-3]):[0-5]\\d") || !end.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
				return Store.reply("考勤时间格式不对");
			}
			if (!days.matches("[1-7](,[1-7])*")) {
				return Store.reply("请设置考勤日期");
			}
			// the rule get_kq_time_info (Accounts) reads back
			group.put("work_begin_time", begin).put("work_end_time", end).put("work_day", days);
			return Store.reply("true");
		});

		backend.on("sw_getgrouploctoggle_info", r -> {
			JSONObject group = ownGroup(store, r);
			if (group == null) {
				return Store.reply("没有这个企业");
			}
			return Store.ok(new JSONObject().put("toggle", group.optString("toggle", "no")));
		});

		backend.on("sw_setgrouploctoggle_info", r -> {
			JSONObject group = ownGroup(store, r);
			String toggle = r.body().optString("toggle");
			if (group == null) {
				return Store.reply("没有这个企业");
			}
			if (!"2".equals(r.user.optString("isAdmin"))) {
				return Store.reply("只有创建者可以设置");
			}
			if (!"yes".equals(toggle) && !"no".equals(toggle)) {
				return Store.reply("设置值不对");
			}
			group.put("toggle", toggle);
			return Store.reply("true");
		});

		backend.on("sw_add_discuss_info", r -> {
			String content = r.body().optString("discuss_content");
			if (content.trim().isEmpty()) {
				return Store.reply("请输入问题描述!");
			}
			store.table("discussions").add(new JSONObject()
					.put("discuss_id", store.nextId())
					.put("user_id", r.user.getString("user_id"))
					.put("group_id", r.user.getString("group_id"))
					.put("disscuss_content", content)
					.put("disscuss_time", String.valueOf(now())));
			return Store.reply("true");
		});

		backend.on("sw_query_discusslist_info", r -> {
			JSONObject b = r.body();
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject d : store.table("discussions")) {
				if (d.getString("user_id").equals(b.optString("my_userid"))
						&& d.getString("group_id").equals(r.user.getString("group_id"))) {
					mine.add(d);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject d : page(mine, "disscuss_time", b)) {
				JSONObject author = store.user(d.getString("user_id"));
				list.put(new JSONObject(d.toString())
						.put("user_name", author == null ? "" : author.optString("user_name"))
						.put("user_image", author == null ? "" : author.optString("user_picture")));
			}
			return Store.ok(list);
		});

		backend.on("sw_replay_discuss_info", r -> {
			JSONObject b = r.body();
			JSONObject discussion = discussion(store, r, b.optString("discuss_id"));
			if (discussion == null) {
				return Store.reply("没有这个问题");
			}
			if (b.optString("replay_content").trim().isEmpty()) {
				return Store.reply("回复内容不能为空");
			}
			store.table("discussion_replies").add(new JSONObject()
					.put("discuss_id", discussion.getString("discuss_id"))
					.put("user_id", r.user.getString("user_id"))
					.put("replay_content", b.optString("replay_content"))
					.put("replay_time", String.valueOf(now())));
			return Store.reply("true");
		});

		backend.on("sw_query_discussreplay_info", r -> {
			JSONObject b = r.body();
			JSONObject discussion = discussion(store, r, b.optString("discuss_id"));
			if (discussion == null) {
				return Store.reply("没有这个问题");
			}
			List<JSONObject> replies = new ArrayList<>();
			for (JSONObject reply : store.table("discussion_replies")) {
				if (reply.getString("discuss_id").equals(discussion.getString("discuss_id"))) {
					replies.add(reply);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject reply : page(replies, "replay_time", b)) {
				JSONObject author = store.user(reply.getString("user_id"));
				list.put(new JSONObject()
						.put("replay_content", reply.getString("replay_content"))
						.put("replay_time", reply.getString("replay_time"))
						.put("replay_user_name", author == null ? "" : author.optString("user_name"))
						.put("replay_user_image", author == null ? "" : author.optString("user_picture")));
			}
			return Store.ok(list);
		});
	}

	/** A member of the caller's company, or null. */
	private static JSONObject colleague(Store store, JSONObject me, String userId) {
		JSONObject user = store.user(userId);
		return user != null && user.optString("group_id").equals(me.optString("group_id")) ? user : null;
	}

	/** The group the request names when it is the caller's own, or null. */
	private static JSONObject ownGroup(Store store, Backend.Request r) {
		String groupId = r.body().optString("group_id");
		return groupId.equals(r.user.optString("group_id")) ? store.group(groupId) : null;
	}

	private static JSONObject discussion(Store store, Backend.Request r, String discussId) {
		JSONObject d = Store.find(store.table("discussions"), "discuss_id", discussId);
		return d != null && d.optString("group_id").equals(r.user.optString("group_id")) ? d : null;
	}

	/**
	 * One page of records, newest first: base_line_time "" starts at the newest, otherwise the page
	 * holds those older than it (older_or_new 0); at most page_num records.
	 */
	static List<JSONObject> page(List<JSONObject> records, String timeField, JSONObject b) {
		String baseLine = b.optString("base_line_time");
		long before = baseLine.isEmpty() ? Long.MAX_VALUE : Long.parseLong(baseLine);
		List<JSONObject> sorted = new ArrayList<>(records);
		sorted.sort((x, y) -> Long.compare(Long.parseLong(y.optString(timeField)), Long.parseLong(x.optString(timeField))));
		List<JSONObject> page = new ArrayList<>();
		int size = b.optInt("page_num", 30);
		for (JSONObject record : sorted) {
			if (page.size() < size && Long.parseLong(record.optString(timeField)) < before) {
				page.add(record);
			}
		}
		return page;
	}
}
