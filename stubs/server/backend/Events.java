package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The event feed: reports, notices, shares, sign-ins, attendance, replies (part of the backend
 * replacement). Events live in table "events" with the field names the app reads (event_date in ms
 * as a string, kq_desc on every event); replies in "event_replys"; the usage upload in "usage".
 * An event is seen by its sender and, when its user_list is empty, by the whole company, else by
 * the colleagues it names.
 */
class Events {

	static final int THUMB_WIDTH = 200;

	static void register(Backend backend) {
		final Store store = backend.store;
		final List<JSONObject> events = store.table("events");
		final List<JSONObject> replys = store.table("event_replys");

		backend.on("sw_get_events_info", r -> {
			JSONObject b = r.body();
			if (!b.optString("group_id").equals(r.user.getString("group_id"))) {
				return Store.reply("没有权限查看该企业的动态");
			}
			// the token names the caller, whose own id the app sends as my_user_id
			String me = r.user.getString("user_id");
			String type = b.optString("event_type");
			String sender = b.optString("user_id");
			String base = b.optString("base_line_time");
			if (!base.matches("\\d*")) {
				return Store.reply("base_line_time不是时间");
			}
			int num = b.optInt("num_in_page", 20);
			JSONArray page = new JSONArray();
			for (JSONObject e : newestFirst(events)) {
				if (page.length() >= num) {
					break;
				}
				if (e.getString("group_id").equals(b.optString("group_id")) && sees(me, e)
						&& (type.isEmpty() || type.equals(e.getString("event_type")))
						&& (sender.isEmpty() || sender.equals(e.getString("event_user_id")))
						&& (base.isEmpty() || Long.parseLong(e.getString("event_date")) < Long.parseLong(base))) {
					page.put(new JSONObject(e.toString()));
				}
			}
			return Store.ok(page);
		});

		backend.on("sw_submit_event_info", r -> {
			JSONObject b = r.body();
			JSONObject me = r.user;
			String type = b.optString("event_type");
			if (!Arrays.asList("T_REPORT", "T_NOTICE", "T_SHARE", "T_CHECK", "T_CHECK_ATTENDANCE").contains(type)) {
				return Store.reply("未知的事件类型:" + type);
			}
			String photo = r.files.get("header");
			if (!type.startsWith("T_CHECK") && b.optString("event_content").trim().isEmpty() && photo == null) {
				return Store.reply("内容不能为空");
			}
			if ("T_NOTICE".equals(type) && "0".equals(me.optString("isAdmin"))) {
				return Store.reply("只有管理员可以发公告");
			}
			String userList = userList(store, me, b.optString("user_list"));
			if (userList.isEmpty() && !b.optString("user_list").trim().isEmpty()) {
				return Store.reply("所选同事不在本企业");
			}
			String kqDesc = "";
			long now = nextDate(events);
			if ("T_CHECK_ATTENDANCE".equals(type)) {
				String card = card(events, me.getString("user_id"), now);
				if ("3".equals(card)) {
					return Store.reply("当天已完成考勤");
				}
				if (!card.equals(b.optString("kq_type"))) {
					return Store.reply("考勤状态已变化,请重新打开考勤");
				}
				kqDesc = kqDesc(store.group(me.getString("group_id")), card, now);
			}
			JSONObject e = new JSONObject()
					.put("event_id", store.nextId())
					.put("group_id", me.getString("group_id"))
					.put("event_type", type)
					.put("event_content", b.optString("event_content"))
					.put("event_date", String.valueOf(now))
					.put("event_loc_lat", b.optString("event_loc_lat"))
					.put("event_loc_lng", b.optString("event_loc_lng"))
					.put("event_loc_str", b.optString("event_loc_str"))
					.put("type", b.optString("type"))
					.put("cus_id", b.optString("cus_id"))
					.put("cus_name", b.optString("cus_name"))
					.put("user_list", userList)
					.put("event_user_id", me.getString("user_id"))
					.put("event_user_name", me.optString("user_name"))
					.put("event_user_image", me.optString("user_picture"))
					.put("kq_type", "T_CHECK_ATTENDANCE".equals(type) ? b.optString("kq_type") : "")
					.put("kq_desc", kqDesc)
					.put("event_pic_n", "")
					.put("event_pic_s", "")
					.put("event_pic_s_width", "")
					.put("event_pic_s_height", "");
			if (photo != null) {
				e.put("event_pic_n", photo);
				BufferedImage image = ImageIO.read(backend.file(photo).toFile());
				if (image != null) {
					int height = Math.max(1, Math.round(image.getHeight() * (float) THUMB_WIDTH / image.getWidth()));
					BufferedImage thumb = new BufferedImage(THUMB_WIDTH, height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = thumb.createGraphics();
					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g.drawImage(image, 0, 0, THUMB_WIDTH, height, Color.WHITE, null);
					g.dispose();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(thumb, "jpg", out);
					e.put("event_pic_s", backend.saveFile("thumb.jpg", out.toByteArray()))
							.put("event_pic_s_width", String.valueOf(THUMB_WIDTH))
							.put("event_pic_s_height", String.valueOf(height));
				}
			}
			events.add(e);
			return Store.reply("true");
		});

		backend.on("user_kq_status_info", r -> {
			JSONObject b = r.body();
			JSONObject user = store.user(b.optString("id"));
			JSONObject group = user == null ? null : store.group(user.getString("group_id"));
			if (group == null || !group.getString("group_account").equals(b.optString("group_account"))
					|| !group.getString("group_id").equals(r.user.getString("group_id"))) {
				return Store.reply("没有这个用户");
			}
			return Store.ok(new JSONObject().put("card_number", card(events, user.getString("user_id"), System.currentTimeMillis())));
		});

		backend.on("sw_query_event_replys_info", r -> {
			JSONObject b = r.body();
			if (visibleEvent(events, r.user, b.optString("event_id")) == null) {
				return Store.reply("事件不存在");
			}
			int index = Math.max(1, b.optInt("page_index", 1));
			int count = Math.max(1, b.optInt("page_count", 30));
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject reply : replys) {
				if (reply.getString("event_id").equals(b.optString("event_id"))) {
					mine.add(0, reply);
				}
			}
			JSONArray page = new JSONArray();
			for (int i = (index - 1) * count; i < mine.size() && i < index * count; i++) {
				page.put(mine.get(i));
			}
			return Store.ok(new JSONObject().put("replys", page));
		});

		backend.on("sw_reply_event_info", r -> {
			JSONObject b = r.body();
			JSONObject event = visibleEvent(events, r.user, b.optString("event_id"));
			if (event == null) {
				return Store.reply("事件不存在");
			}
			if (b.optString("reply_content").trim().isEmpty()) {
				return Store.reply("回复内容不能为空");
			}
			replys.add(new JSONObject()
					.put("event_reply_id", store.nextId())
					.put("event_id", event.getString("event_id"))
					.put("event_reply_content", b.optString("reply_content"))
					.put("event_reply_date", System.currentTimeMillis())
					.put("event_reply_sender_id", r.user.getString("user_id"))
					.put("event_reply_sender_name", r.user.optString("user_name"))
					.put("event_reply_sender_picture", r.user.optString("user_picture")));
			return Store.reply("true");
		});

		// the usage rows of FunEventUploadService: no token
		backend.on("event_report_info", r -> {
			JSONArray info = r.body().optJSONArray("event_info");
			if (info == null) {
				return Store.reply("没有事件");
			}
			for (int i = 0; i < info.length(); i++) {
				store.table("usage").add(new JSONObject()
						.put("event", info.getJSONObject(i))
						.put("event_host_info", r.body().optJSONObject("event_host_info"))
						.put("device_identifier", r.head.optString("device_identifier")));
			}
			return Store.reply("true");
		});

		// reports the user sees, not his own, that he has not replied to yet
		backend.todos.put("report", user -> {
			JSONArray items = new JSONArray();
			for (JSONObject e : newestFirst(events)) {
				if ("T_REPORT".equals(e.getString("event_type")) && e.getString("group_id").equals(user.getString("group_id"))
						&& !e.getString("event_user_id").equals(user.getString("user_id"))
						&& sees(user.getString("user_id"), e) && !replied(replys, e, user)) {
					items.put(new JSONObject(e.toString()));
				}
			}
			return items;
		});
	}

	/** The sender sees his event; the others when user_list is empty or names them. */
	static boolean sees(String userId, JSONObject event) {
		String list = event.optString("user_list");
		return event.optString("event_user_id").equals(userId) || list.isEmpty()
				|| Arrays.asList(list.split(",")).contains(userId);
	}

	private static JSONObject visibleEvent(List<JSONObject> events, JSONObject user, String id) {
		JSONObject e = Store.find(events, "event_id", id);
		return e != null && e.optString("group_id").equals(user.optString("group_id")) && sees(user.optString("user_id"), e) ? e : null;
	}

	private static boolean replied(List<JSONObject> replys, JSONObject event, JSONObject user) {
		for (JSONObject reply : replys) {
			if (reply.optString("event_id").equals(event.optString("event_id"))
					&& reply.optString("event_reply_sender_id").equals(user.optString("user_id"))) {
				return true;
			}
		}
		return false;
	}

	/** The named colleagues of the sender's company, comma-joined ("" = everyone). */
	private static String userList(Store store, JSONObject me, String list) {
		List<String> ids = new ArrayList<>();
		for (String id : list.split(",")) {
			JSONObject user = store.user(id.trim());
			if (user != null && user.optString("group_id").equals(me.optString("group_id")) && !ids.contains(id.trim())) {
				ids.add(id.trim());
			}
		}
		return String.join(",", ids);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> events) {
		List<JSONObject> sorted = new ArrayList<>(events);
		sorted.sort((a, c) -> Long.compare(Long.parseLong(c.optString("event_date")), Long.parseLong(a.optString("event_date"))));
		return sorted;
	}

	/** Now in ms, later than every stored event, so that the feed's date cursor never skips one. */
	private static long nextDate(List<JSONObject> events) {
		long date = System.currentTimeMillis();
		for (JSONObject e : events) {
			date = Math.max(date, Long.parseLong(e.optString("event_date")) + 1);
		}
		return date;
	}

	/** The user's card for the day of time: "1" none yet, "2" clocked in, "3" clocked in and out. */
	static String card(List<JSONObject> events, String userId, long time) {
		int card = 1;
		for (JSONObject e : events) {
			if ("T_CHECK_ATTENDANCE".equals(e.optString("event_type")) && userId.equals(e.optString("event_user_id"))
					&& sameDay(Long.parseLong(e.optString("event_date")), time)) {
				card = Math.max(card, "1".equals(e.optString("kq_type")) ? 2 : 3);
			}
		}
		return String.valueOf(Math.min(card, 3));
	}

	/** "上班考勤 08:55", with 迟到 after the company's start time; "下班考勤 18:02", with 早退 before its end. */
	private static String kqDesc(JSONObject group, String card, long time) {
		String hhmm = new SimpleDateFormat("HH:mm").format(new Date(time));
		if ("1".equals(card)) {
			return "上班考勤 " + hhmm + (group != null && hhmm.compareTo(group.optString("work_begin_time", "09:00")) > 0 ? " 迟到" : "");
		}
		return "下班考勤 " + hhmm + (group != null && hhmm.compareTo(group.optString("work_end_time", "18:00")) < 0 ? " 早退" : "");
	}

	private static boolean sameDay(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}
}
