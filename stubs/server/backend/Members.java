package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Colleagues and departments (part of the backend replacement). Colleagues are the records in
 * store.users (dep_id "" or absent: no department); departments are the records of table "deps"
 * {dep_id, dep_name, group_id}.
 */
class Members {

	/** The password a colleague added from the phone's contacts logs in with (the original sent it by SMS). */
	static final String INITIAL_PASSWORD = "123456";

	/** The name the lists give the colleagues who are in no department. */
	static final String NO_DEP_NAME = "没有部门的同事";

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_get_members_info", r -> {
			JSONObject b = r.body();
			JSONObject group = store.group(r.user.getString("group_id"));
			if (!group.getString("group_account").equals(b.optString("group_account"))) {
				return Store.reply("没有这个企业");
			}
			List<JSONObject> all = users(store, group.getString("group_id"));
			int count = Math.max(1, b.optInt("page_count", 100));
			int from = (Math.max(1, b.optInt("page_index", 1)) - 1) * count;
			JSONArray members = new JSONArray();
			for (int i = from; i < Math.min(all.size(), from + count); i++) {
				members.put(member(store, all.get(i)));
			}
			return Store.ok(new JSONObject().put("members", members));
		});

		backend.on("get_group_users_info", r -> {
			JSONObject b = r.body();
			JSONObject group = store.group(r.user.getString("group_id"));
			if (!group.getString("group_account").equals(b.optString("group_account"))) {
				return Store.reply("没有这个企业");
			}
			JSONArray list = new JSONArray();
			for (JSONObject user : users(store, group.getString("group_id"))) {
				if (!user.getString("user_id").equals(b.optString("id"))) {
					list.put(bean(user));
				}
			}
			return Store.ok(new JSONObject().put("users_list", list));
		});

		backend.on("sw_add_member_info", r -> {
			JSONObject b = r.body();
			JSONObject group = store.group(r.user.getString("group_id"));
			if (!group.getString("group_account").equals(b.optString("group_account"))) {
				return Store.reply("没有这个企业");
			}
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以添加同事");
			}
			List<String[]> added = new ArrayList<>();
			Set<String> mobiles = new LinkedHashSet<>();
			for (String item : b.optString("new_user_phone").split(",")) {
				int colon = item.lastIndexOf(':');
				String name = colon < 0 ? "" : item.substring(0, colon).trim();
				String mobile = item.substring(colon + 1).trim();
				if (mobile.isEmpty()) {
					continue;
				}
				if (!mobile.matches("1\\d{10}")) {
					return Store.reply("手机号码不正确:" + mobile);
				}
				if (store.userByMobile(mobile) != null || !mobiles.add(mobile)) {
					return Store.reply(mobile + "已注册");
				}
				added.add(new String[] { name.isEmpty() || "null".equals(name) ? mobile : name, mobile });
			}
			if (added.isEmpty()) {
				return Store.reply("请选择添加联系人");
			}
			for (String[] a : added) {
				store.users.add(Accounts.newUser(store, group, a[0], a[1], INITIAL_PASSWORD, "0").put("dep_id", ""));
			}
			return Store.reply("true");
		});

		backend.on("sw_del_member_info", r -> {
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以删除同事");
			}
			List<JSONObject> users = colleagues(store, r.user, r.body().optString("user_id"));
			if (users == null || users.isEmpty()) {
				return Store.reply("没有这个同事");
			}
			for (JSONObject user : users) {
				if ("2".equals(user.optString("isAdmin"))) {
					return Store.reply("不能删除创建者");
				}
				if (user == r.user) {
					return Store.reply("不能删除您自己");
				}
			}
			for (JSONObject user : users) {
				store.users.remove(user);
				store.dropTokens(user.getString("user_id"));
			}
			return Store.reply("true");
		});

		backend.on("sw_admin_set_info", r -> {
			if (!"2".equals(r.user.optString("isAdmin"))) {
				return Store.reply("只有创建者可以设置管理员");
			}
			JSONObject b = r.body();
			List<JSONObject> users = colleagues(store, r.user, b.optString("user_id"));
			List<String> roles = ids(b.optString("set_to_admin"));
			if (users == null || users.isEmpty()) {
				return Store.reply("没有这个同事");
			}
			if (users.size() != roles.size()) {
				return Store.reply("参数错误");
			}
			for (String role : roles) {
				if (!"0".equals(role) && !"1".equals(role)) {
					return Store.reply("参数错误");
				}
			}
			for (int i = 0; i < users.size(); i++) {
				if (!"2".equals(users.get(i).optString("isAdmin"))) {
					users.get(i).put("isAdmin", roles.get(i));
				}
			}
			return Store.reply("true");
		});

		backend.on("sw_querydeps_info", r -> {
			JSONObject b = r.body();
			String groupId = r.user.getString("group_id");
			if (!groupId.equals(b.optString("group_id"))) {
				return Store.reply("没有这个企业");
			}
			JSONArray deps = new JSONArray();
			for (JSONObject dep : deps(store, groupId)) {
				deps.put(new JSONObject().put("dep_id", dep.getString("dep_id")).put("dep_name", dep.getString("dep_name")));
			}
			// 1 (the colleague picker's departments) also lists the colleagues in no department
			if (b.optInt("needqueryother") == 1 && inDep(store, groupId, "", r.user.getString("user_id")).size() > 0) {
				deps.put(new JSONObject().put("dep_id", "").put("dep_name", NO_DEP_NAME));
			}
			return Store.ok(deps);
		});

		backend.on("sw_adddep_info", r -> {
			JSONObject b = r.body();
			String groupId = r.user.getString("group_id");
			if (!groupId.equals(b.optString("group_id"))) {
				return Store.reply("没有这个企业");
			}
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以设置部门");
			}
			String name = b.optString("dep_name").trim();
			if (name.isEmpty()) {
				return Store.reply("部门名称不能为空");
			}
			if (Store.find(deps(store, groupId), "dep_name", name) != null) {
				return Store.reply("部门名称已存在");
			}
			List<JSONObject> users = colleagues(store, r.user, b.optString("user_id"));
			if (users == null) {
				return Store.reply("没有这个同事");
			}
			JSONObject dep = new JSONObject().put("dep_id", store.nextId()).put("dep_name", name).put("group_id", groupId);
			store.table("deps").add(dep);
			for (JSONObject user : users) {
				user.put("dep_id", dep.getString("dep_id"));
			}
			return Store.ok(new JSONObject().put("dep_id", dep.getString("dep_id")));
		});

		backend.on("sw_modifydep_info", r -> {
			JSONObject b = r.body();
			JSONObject dep = dep(store, r.user, b.optString("dep_id"));
			if (dep == null) {
				return Store.reply("没有这个部门");
			}
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以设置部门");
			}
			String name = b.optString("dep_name").trim();
			if (name.isEmpty()) {
				return Store.reply("部门名称不能为空");
			}
			JSONObject same = Store.find(deps(store, dep.getString("group_id")), "dep_name", name);
			if (same != null && same != dep) {
				return Store.reply("部门名称已存在");
			}
			dep.put("dep_name", name);
			return Store.reply("true");
		});

		backend.on("sw_deldep_info", r -> {
			JSONObject dep = dep(store, r.user, r.body().optString("dep_id"));
			if (dep == null) {
				return Store.reply("没有这个部门");
			}
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以设置部门");
			}
			for (JSONObject user : inDep(store, dep.getString("group_id"), dep.getString("dep_id"), null)) {
				user.put("dep_id", "");
			}
			store.table("deps").remove(dep);
			return Store.reply("true");
		});

		backend.on("sw_querymemberbydepno_info", r -> {
			JSONObject b = r.body();
			String groupId = r.user.getString("group_id");
			String depId = b.optString("dep_id");
			if (!groupId.equals(b.optString("group_id"))) {
				return Store.reply("没有这个企业");
			}
			if (!depId.isEmpty() && dep(store, r.user, depId) == null) {
				return Store.reply("没有这个部门");
			}
			JSONArray list = new JSONArray();
			for (JSONObject user : inDep(store, groupId, depId, b.optString("my_user_id"))) {
				list.put(bean(user));
			}
			return Store.ok(list);
		});

		backend.on("sw_querynodepmemlist_info", r -> {
			JSONObject b = r.body();
			String groupId = r.user.getString("group_id");
			if (!groupId.equals(b.optString("group_id"))) {
				return Store.reply("没有这个企业");
			}
			JSONArray list = new JSONArray();
			for (JSONObject user : inDep(store, groupId, "", null)) {
				list.put(bean(user));
			}
			return Store.ok(list);
		});

		backend.on("sw_setmemtodep_info", r -> {
			JSONObject b = r.body();
			JSONObject dep = dep(store, r.user, b.optString("dep_id"));
			if (dep == null) {
				return Store.reply("没有这个部门");
			}
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以设置部门");
			}
			List<JSONObject> users = colleagues(store, r.user, b.optString("user_id"));
			if (users == null || users.isEmpty()) {
				return Store.reply("没有这个同事");
			}
			for (JSONObject user : users) {
				user.put("dep_id", dep.getString("dep_id"));
			}
			return Store.reply("true");
		});

		backend.on("sw_removememtodep_info", r -> {
			JSONObject b = r.body();
			JSONObject dep = dep(store, r.user, b.optString("dep_id"));
			if (dep == null) {
				return Store.reply("没有这个部门");
			}
			if (!admin(r.user)) {
				return Store.reply("只有管理员可以设置部门");
			}
			List<JSONObject> users = colleagues(store, r.user, b.optString("user_id"));
			if (users == null || users.isEmpty()) {
				return Store.reply("没有这个同事");
			}
			for (JSONObject user : users) {
				if (!dep.getString("dep_id").equals(user.optString("dep_id"))) {
					return Store.reply(user.getString("user_name") + "不在该部门");
				}
			}
			for (JSONObject user : users) {
				user.put("dep_id", "");
			}
			return Store.reply("true");
		});

		backend.on("sw_queryallmembydep_info", r -> {
			String groupId = r.user.getString("group_id");
			if (!groupId.equals(r.body().optString("group_id"))) {
				return Store.reply("没有这个企业");
			}
			JSONArray list = new JSONArray();
			for (JSONObject dep : deps(store, groupId)) {
				list.put(depWithUsers(store, dep.getString("dep_id"), dep.getString("dep_name"), groupId));
			}
			// with departments, the colleagues in none are listed after them (their dep_id is "")
			if (list.length() > 0 && !inDep(store, groupId, "", null).isEmpty()) {
				list.put(depWithUsers(store, "", NO_DEP_NAME, groupId));
			}
			return Store.ok(list);
		});
	}

	/** The group's members in the order they joined. */
	static List<JSONObject> users(Store store, String groupId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : store.users) {
			if (groupId.equals(user.optString("group_id"))) {
				list.add(user);
			}
		}
		return list;
	}

	/** The group's members in that department ("" for none), leaving out the one with id except. */
	static List<JSONObject> inDep(Store store, String groupId, String depId, String except) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : users(store, groupId)) {
			if (depId.equals(user.optString("dep_id")) && !user.optString("user_id").equals(except)) {
				list.add(user);
			}
		}
		return list;
	}

	static List<JSONObject> deps(Store store, String groupId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject dep : store.table("deps")) {
			if (groupId.equals(dep.optString("group_id"))) {
				list.add(dep);
			}
		}
		return list;
	}

	/** The department of the caller's company with that id, or null. */
	static JSONObject dep(Store store, JSONObject caller, String depId) {
		JSONObject dep = Store.find(store.table("deps"), "dep_id", depId);
		return dep != null && dep.optString("group_id").equals(caller.optString("group_id")) ? dep : null;
	}

	/** Ids from a list joined by commas, with or without a trailing comma; empty items are skipped. */
	static List<String> ids(String joined) {
		List<String> ids = new ArrayList<>();
		for (String id : joined.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** The caller's colleagues with those ids (in the list's order), or null when one isn't one. */
	static List<JSONObject> colleagues(Store store, JSONObject caller, String joined) {
		List<JSONObject> users = new ArrayList<>();
		for (String id : ids(joined)) {
			JSONObject user = store.user(id);
			if (user == null || !user.optString("group_id").equals(caller.optString("group_id"))) {
				return null;
			}
			users.add(user);
		}
		return users;
	}

	static boolean admin(JSONObject user) {
		return !"0".equals(user.optString("isAdmin", "0"));
	}

	static JSONObject bean(JSONObject user) throws Exception {
		return new JSONObject().put("user_id", user.getString("user_id")).put("user_name", user.getString("user_name"));
	}

	/** A member as the colleague lists read it. */
	static JSONObject member(Store store, JSONObject user) throws Exception {
		String depId = user.optString("dep_id");
		JSONObject dep = depId.isEmpty() ? null : Store.find(store.table("deps"), "dep_id", depId);
		JSONObject m = new JSONObject();
		for (String field : new String[] { "user_id", "user_email", "user_name", "user_gender", "user_birth", "user_reg_date",
				"user_picture", "user_mobile", "isAdmin", "info_lat", "info_lng", "info_content", "info_date" }) {
			m.put(field, user.optString(field));
		}
		return m.put("dep_id", depId).put("dep_name", dep == null ? "" : dep.getString("dep_name"));
	}

	private static JSONObject depWithUsers(Store store, String depId, String depName, String groupId) throws Exception {
		JSONArray users = new JSONArray();
		for (JSONObject user : inDep(store, groupId, depId, null)) {
			users.put(member(store, user));
		}
		return new JSONObject().put("dep_id", depId).put("dep_name", depName).put("users", users);
	}
}
