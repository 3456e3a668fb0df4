package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend replacement's state, kept in memory: companies (groups), their members, the login
 * tokens, and each area's records in a table of its own. Records are JSON objects holding the same field names the app sends and reads.
 */
public class Store {

	public final List<JSONObject> groups = new ArrayList<>();
	public final List<JSONObject> users = new ArrayList<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private int lastId = 1000;

	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** The records of one kind (events, tasks, …), kept by the area that owns them. */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public JSONObject userOfToken(String token) {
		String id = token == null || token.isEmpty() ? null : tokens.get(token);
		return id == null ? null : user(id);
	}

	public String newToken(String userId) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userId);
		return token;
	}

	public void dropTokens(String userId) {
		tokens.values().removeIf(userId::equals);
	}

	public JSONObject user(String id) {
		return find(users, "user_id", id);
	}

	public JSONObject userByMobile(String mobile) {
		return find(users, "user_mobile", mobile);
	}

	public JSONObject group(String id) {
		return find(groups, "group_id", id);
	}

	public static JSONObject find(List<JSONObject> records, String field, String value) {
		for (JSONObject record : records) {
			if (record.optString(field).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** A reply with its common_return ("true", "1002" or an error text for the user). */
	public static JSONObject reply(String commonReturn) {
		try {
			return new JSONObject().put("common_return", commonReturn);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject ok(Object returnInfo) throws JSONException {
		return reply("true").put("return_info", returnInfo);
	}
}
