package backend;

import org.json.JSONObject;

/** Members' places: the uploads and the track (part of the backend replacement). */
class Locations {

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
	}
}
