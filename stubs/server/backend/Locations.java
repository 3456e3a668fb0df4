package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Members' places: the uploads and the track (part of the backend replacement). */
class Locations {

	/** Longest info_content_short; a longer address is cut there and ends in "…". */
	static final int SHORT_LENGTH = 12;

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.on("sw_submit_loc_info", r -> {
			JSONObject b = r.body();
			JSONObject row = new JSONObject()
					.put("id", store.nextId())
					.put("user_id", r.user.getString("user_id"))
					.put("info_lat", b.optString("info_lat"))
					.put("info_lng", b.optString("info_lng"))
					.put("info_content", b.optString("info_content"))
					.put("info_date", b.optLong("info_date", System.currentTimeMillis()));
			store.table("locations").add(row);
			// the colleague list shows each member's last place
			r.user.put("info_lat", row.getString("info_lat"))
					.put("info_lng", row.getString("info_lng"))
					.put("info_content", row.getString("info_content"))
					.put("info_date", String.valueOf(row.getLong("info_date")));
			return Store.reply("true");
		});

		// A member's track: his places older than baseline_date, newest first, page_num of them.
		backend.on("sw_see_memloc_info", r -> {
			JSONObject b = r.body();
			JSONObject member = store.user(b.optString("user_id"));
			if (member == null || !member.optString("group_id").equals(r.user.optString("group_id"))) {
				return Store.reply("该成员不存在");
			}
			long baseline = b.optLong("baseline_date", Long.MAX_VALUE);
			int pageNum = b.optInt("page_num", 30);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject row : store.table("locations")) {
				if (row.getString("user_id").equals(member.getString("user_id"))
						&& row.getLong("info_date") < baseline) {
					rows.add(row);
				}
			}
			// newest first; rows of the same moment in the reverse order of their upload
			rows.sort((x, y) -> x.optLong("info_date") != y.optLong("info_date")
					? Long.compare(y.optLong("info_date"), x.optLong("info_date"))
					: Long.compare(y.optLong("id"), x.optLong("id")));
			JSONArray page = new JSONArray();
			for (JSONObject row : rows.subList(0, Math.max(0, Math.min(pageNum, rows.size())))) {
				String content = row.getString("info_content");
				page.put(new JSONObject()
						.put("id", row.getString("id"))
						.put("info_content", content)
						.put("info_content_short", content.length() > SHORT_LENGTH
								? content.substring(0, SHORT_LENGTH) + "…" : content)
						.put("info_date", row.getLong("info_date"))
						.put("info_lat", row.getString("info_lat"))
						.put("info_lng", row.getString("info_lng")));
			}
			return Store.ok(page);
		});
	}
}
