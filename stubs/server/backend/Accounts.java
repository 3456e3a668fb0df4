package backend;

import org.json.JSONObject;

/** Companies, logins and the company's attendance rule (part of the backend replacement). */
public class Accounts {

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_reg_info", r -> {
			JSONObject b = r.body();
			String mobile = b.optString("user_mobile");
			if (store.userByMobile(mobile) != null) {
				return Store.reply("该手机号已注册");
			}
			JSONObject user = newCompany(store, b.optString("company_name"), b.optString("user_name"), mobile, b.optString("user_pwd"))
					.put("user_email", b.optString("user_email"));
			return loginReply(store, user);
		});

		backend.on("sw_login_info", r -> {
			JSONObject b = r.body();
			JSONObject user = store.userByMobile(b.optString("user_mobile"));
			if (user == null) {
				return Store.reply("该手机号尚未注册");
			}
			if (!user.optString("user_pwd").equals(b.optString("user_pwd"))) {
				return Store.reply("密码错误");
			}
			return loginReply(store, user);
		});

		backend.on("sw_logout_info", r -> {
			store.dropTokens(r.user.getString("user_id"));
			return Store.reply("true");
		});

		backend.on("sw_set_android_identifier_info", r -> {
			JSONObject b = r.body();
			r.user.put("apn_identifier", b.optString("apn_identifier"))
					.put("current_version", b.optString("current_version"));
			return Store.reply("true");
		});

		backend.on("get_kq_time_info", r -> {
			JSONObject group = store.group(r.body().optString("group_id"));
			if (group == null) {
				return Store.reply("没有这个企业");
			}
			return Store.ok(new JSONObject()
					.put("work_begin_time", group.getString("work_begin_time"))
					.put("work_end_time", group.getString("work_end_time"))
					.put("work_day", group.getString("work_day")));
		});
	}

	/** A company (group) with its rule defaults, and its creator; returns the creator. */
	public static JSONObject newCompany(Store store, String company, String name, String mobile, String pwd) throws Exception {
		String groupId = store.nextId();
		JSONObject group = new JSONObject()
				.put("group_id", groupId)
				.put("group_account", "G" + groupId)
				.put("company_name", company)
				.put("work_begin_time", "09:00")
				.put("work_end_time", "18:00")
				.put("work_day", "1,2,3,4,5")
				.put("toggle", "no");
		JSONObject user = newUser(store, group, name, mobile, pwd, "2");
		group.put("founder_id", user.getString("user_id"));
		store.groups.add(group);
		store.users.add(user);
		return user;
	}

	/** A member of the group; isAdmin "0" member, "1" admin, "2" creator. */
	public static JSONObject newUser(Store store, JSONObject group, String name, String mobile, String pwd, String isAdmin)
			throws Exception {
		return new JSONObject()
				.put("user_id", store.nextId())
				.put("group_id", group.getString("group_id"))
				.put("user_name", name)
				.put("user_mobile", mobile)
				.put("user_pwd", pwd)
				.put("isAdmin", isAdmin)
				.put("user_email", "")
				.put("user_gender", "1")
				.put("user_birth", "")
				.put("user_picture", "")
				.put("user_reg_date", String.valueOf(System.currentTimeMillis()));
	}

	private static JSONObject loginReply(Store store, JSONObject user) throws Exception {
		JSONObject group = store.group(user.getString("group_id"));
		JSONObject founder = store.user(group.getString("founder_id"));
		return Store.ok(new JSONObject()
				.put("id", user.getString("user_id"))
				.put("group_id", group.getString("group_id"))
				.put("group_account", group.getString("group_account"))
				.put("company_name", group.getString("company_name"))
				.put("isAdmin", user.getString("isAdmin"))
				.put("account_status", 0)
				.put("founderName ", founder == null ? "" : founder.getString("user_name"))
				.put("user_name", user.getString("user_name"))
				.put("user_mobile", user.getString("user_mobile"))
				.put("user_birth", user.optString("user_birth"))
				.put("user_email", user.optString("user_email"))
				.put("user_picture", user.optString("user_picture"))
				.put("user_gender", user.optString("user_gender")))
				.put("token_id", store.newToken(user.getString("user_id")));
	}
}
