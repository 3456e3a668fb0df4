package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customers, their contacts and follow-up history (part of the backend replacement). A customer is
 * seen by its owner and by the colleagues named in its visiable_id; its follow-up history is the
 * reports (table "events", kept by Events) that carry its cus_id.
 */
class Customers {

	/** The fields a customer row carries in lists, as JsonUtil.parseCustomerList reads them. */
	private static final String[] FIELDS = { "cus_id", "cus_name", "cus_address", "cus_province", "cus_city", "cus_tel",
			"cus_fax", "cus_email", "cus_website", "cus_remark" };
	private static final String[] CONTACT_FIELDS = { "contact_name", "contact_gender", "contact_birth", "contact_job",
			"contact_tel", "contact_phone", "contact_email", "contact_remark" };

	static void register(Backend backend) {
		final Store store = backend.store;
		final List<JSONObject> customers = store.table("customers");

		backend.on("sw_addupdatecustomer_info", r -> {
			JSONObject b = r.body();
			JSONObject me = r.user;
			if (b.optString("cus_name").trim().isEmpty()) {
				return Store.reply("客户名称不能为空");
			}
			JSONObject customer;
			if (b.optString("cus_id").isEmpty()) {
				customer = new JSONObject()
						.put("cus_id", store.nextId())
						.put("user_id", me.getString("user_id"))
						.put("group_id", me.getString("group_id"))
						.put("create_time", System.currentTimeMillis())
						.put("contacts", new JSONArray());
				customers.add(customer);
			} else {
				customer = Store.find(customers, "cus_id", b.optString("cus_id"));
				if (customer == null) {
					return Store.reply("客户不存在");
				}
				if (!customer.getString("user_id").equals(me.getString("user_id"))) {
					return Store.reply("只能修改自己的客户");
				}
			}
			for (String field : FIELDS) {
				if (!"cus_id".equals(field)) {
					customer.put(field, b.optString(field));
				}
			}
			List<String> visible = new ArrayList<>();
			for (String id : b.optString("visiable_id").split(",")) {
				JSONObject user = store.user(id.trim());
				if (user != null && user.getString("group_id").equals(me.getString("group_id")) && !visible.contains(id.trim())) {
					visible.add(id.trim());
				}
			}
			customer.put("visiable_id", String.join(",", visible));
			// a contact is kept only when named; one sent with its id keeps that id
			JSONArray old = customer.getJSONArray("contacts");
			JSONArray contacts = new JSONArray();
			JSONArray sent = b.optJSONArray("contacts");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject c = sent.optJSONObject(i);
				if (c == null || c.optString("contact_name").trim().isEmpty()) {
					continue;
				}
				String id = c.optString("contact_id");
				boolean known = false;
				for (int j = 0; j < old.length(); j++) {
					known |= old.getJSONObject(j).getString("contact_id").equals(id);
				}
				JSONObject contact = new JSONObject().put("contact_id", known ? id : store.nextId());
				for (String field : CONTACT_FIELDS) {
					contact.put(field, c.optString(field));
				}
				contacts.put(contact);
			}
			customer.put("contacts", contacts);
			return Store.ok(new JSONObject().put("cus_id", customer.getString("cus_id")));
		});

		backend.on("sw_querymycuslist_info", r -> {
			JSONObject b = r.body();
			String owner = b.optString("user_id").isEmpty() ? r.user.getString("user_id") : b.optString("user_id");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : newestFirst(customers)) {
				if (c.getString("user_id").equals(owner) && sees(r.user, c)) {
					rows.add(row(c));
				}
			}
			return Store.ok(page(rows, b));
		});

		backend.on("sw_querycusdetail_info", r -> {
			JSONObject c = Store.find(customers, "cus_id", r.body().optString("cus_id"));
			if (c == null) {
				return Store.reply("客户不存在");
			}
			if (!sees(r.user, c)) {
				return Store.reply("无权查看该客户");
			}
			return Store.ok(new JSONArray(c.getJSONArray("contacts").toString()));
		});

		backend.on("sw_querymysubmembers_info", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject user : store.users) {
				if (user == r.user || !user.getString("group_id").equals(r.user.getString("group_id"))) {
					continue;
				}
				int count = 0;
				for (JSONObject c : customers) {
					if (c.getString("user_id").equals(user.getString("user_id")) && sees(r.user, c)) {
						count++;
					}
				}
				if (count > 0) {
					rows.add(new JSONObject()
							.put("user_id", user.getString("user_id"))
							.put("user_name", user.getString("user_name"))
							.put("cus_cout", String.valueOf(count)));
				}
			}
			return Store.ok(page(rows, r.body()));
		});

		backend.on("sw_querymysubcuslist_info", r -> {
			JSONObject b = r.body();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : newestFirst(customers)) {
				if (c.getString("user_id").equals(b.optString("user_id")) && sees(r.user, c)) {
					rows.add(row(c));
				}
			}
			return Store.ok(page(rows, b));
		});

		backend.on("sw_quercussubmithis_info", r -> {
			JSONObject b = r.body();
			String cusId = b.optString("cus_id");
			JSONObject c = Store.find(customers, "cus_id", cusId);
			if (c == null) {
				return Store.reply("客户不存在");
			}
			if (!sees(r.user, c)) {
				return Store.reply("无权查看该客户");
			}
			List<JSONObject> reports = new ArrayList<>();
			for (JSONObject e : store.table("events")) {
				if (Arrays.asList(e.optString("cus_id").split(",")).contains(cusId)) {
					reports.add(e);
				}
			}
			reports.sort(Comparator.comparingLong((JSONObject e) -> e.optLong("event_date")).reversed());
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject e : reports) {
				rows.add(new JSONObject()
						.put("report_time", String.valueOf(e.optLong("event_date")))
						.put("report_desc", e.optString("event_content"))
						.put("report_type", e.optString("type"))
						.put("report_pic", e.optString("event_pic_n"))
						.put("report_username", e.optString("event_user_name"))
						.put("report_lat", e.optString("event_loc_lat"))
						.put("report_lng", e.optString("event_loc_lng"))
						.put("report_address", e.optString("event_loc_str")));
			}
			return Store.ok(page(rows, b));
		});
	}

	/** The owner sees a customer, and so does every colleague its visiable_id names. */
	static boolean sees(JSONObject user, JSONObject customer) {
		String id = user.optString("user_id");
		return customer.optString("user_id").equals(id) || Arrays.asList(customer.optString("visiable_id").split(",")).contains(id);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> customers) {
		List<JSONObject> sorted = new ArrayList<>(customers);
		Collections.reverse(sorted);
		return sorted;
	}

	private static JSONObject row(JSONObject customer) throws Exception {
		JSONObject row = new JSONObject();
		for (String field : FIELDS) {
			row.put(field, customer.optString(field));
		}
		return row;
	}

	/** Page page_index (from 1) of page_num rows. */
	static JSONArray page(List<JSONObject> rows, JSONObject body) {
		int num = Math.max(1, body.optInt("page_num", 30));
		int from = (Math.max(1, body.optInt("page_index", 1)) - 1) * num;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + num); i++) {
			page.put(rows.get(i));
		}
		return page;
	}
}
