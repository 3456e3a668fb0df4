package com.cn7782.safe.android.places;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.service.LocMonitorService;
import com.cn7782.safe.android.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Backend;

/** Ways through the screens of a colleague's work and places that this area's tests share. */
final class PlacesFlow {

	static final long MINUTE = 60 * 1000;

	private PlacesFlow() {
	}

	/** Logs the user in and opens the home tabs; the location service they start runs. */
	static TabActiviy1 home(JSONObject user) throws Exception {
		TabActiviy1 home = open(TabActiviy1.class, Flow.login(user));
		Intent service = shadowOf(home).getNextStartedService();
		assertEquals(LocMonitorService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LocMonitorService.class, service).create().startCommand(0, 1);
		return home;
	}

	/** The location service's repeating alarm goes off (RecordLocReceiver). */
	static void alarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android's location service reports a new position (and the app has taken it in). */
	static void fix(double lat, double lng) {
		Flow.locate(lat, lng);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one request to the backend replacement as that user's phone would; it must succeed. */
	static JSONObject post(JSONObject user, String key, JSONObject body) throws Exception {
		JSONObject reply = Flow.post(user, key, body);
		assertEquals(reply.toString(), "true", reply.getString("common_return"));
		return reply;
	}

	/** A place the user's phone uploaded at that moment. */
	static void place(JSONObject user, double lat, double lng, String address, long date) throws Exception {
		post(user, "sw_submit_loc_info", new JSONObject().put("info_lat", lat).put("info_lng", lng)
				.put("info_content", address).put("info_date", date).put("user_id", user.getString("user_id")));
	}

	/** The user's colleague list (the 同事 tab). */
	static AdapterView<?> colleagues(TabActiviy1 home) {
		TabActiviy222 tab = Flow.screen(home, R.id.fl2, TabActiviy222.class);
		return (AdapterView<?>) tab.findViewById(R.id.lv_members);
	}

	/** The colleague's row in the list, once listed. */
	static Member member(AdapterView<?> list, JSONObject member) throws Exception {
		String id = member.getString("user_id");
		Member[] row = new Member[1];
		waitFor(() -> {
			Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof Member && ((Member) adapter.getItem(i)).getUser_id().equals(id)) {
					row[0] = (Member) adapter.getItem(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** The viewer's colleague list → the colleague's row → 工作及位置. */
	static MemberWorkAndLocActivity work(JSONObject viewer, JSONObject member) throws Exception {
		return open(MemberWorkAndLocActivity.class, workIntent(viewer, member));
	}

	/** The intent 工作及位置 in the viewer's colleague list starts for the colleague. */
	static Intent workIntent(JSONObject viewer, JSONObject member) throws Exception {
		AdapterView<?> list = colleagues(home(viewer));
		Member row = member(list, member);
		int position = 0;
		while (list.getAdapter().getItem(position) != row) {
			position++;
		}
		tap(list, position);
		Flow.menu("工作及位置");
		Activity tab = (Activity) list.getContext();
		Intent intent = started(tab);
		assertStarted(MemberWorkAndLocActivity.class, intent);
		return intent;
	}

	/** The list of the screen's page that this kind of fragment shows. */
	static AdapterView<?> page(FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (AdapterView<?>) fragment.getView().findViewById(R.id.list);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Whether some row of the list shows that text. */
	static boolean shows(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list, i).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The texts a row shows, joined by "|". */
	static String texts(AdapterView<?> list, int position) {
		return Flow.texts(list.getAdapter().getView(position, null, list));
	}

	/** The point at the centre of the map. */
	static GeoPoint centre(MapView map) {
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	static void assertNear(double lat, double lng, GeoPoint point) {
		assertEquals(lat, point.getLatitudeE6() / 1e6, 0.00002);
		assertEquals(lng, point.getLongitudeE6() / 1e6, 0.00002);
	}

	/** The places the backend holds for the user, in upload order, as "lat,lng,address". */
	static List<String> stored(JSONObject user) throws Exception {
		Backend backend = Flow.backend();
		List<String> out = new ArrayList<>();
		synchronized (backend.store) {
			for (JSONObject row : backend.store.table("locations")) {
				if (row.getString("user_id").equals(user.getString("user_id"))) {
					out.add(row.getString("info_lat") + "," + row.getString("info_lng") + "," + row.getString("info_content"));
				}
			}
		}
		return out;
	}

	static int count(JSONObject user) {
		try {
			return stored(user).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The colleague's phone sends a work report made at that place. */
	static void report(JSONObject user, String content, String address, double lat, double lng) throws Exception {
		PlacesFlow.post(user, "sw_submit_event_info", new JSONObject().put("group_id", user.getString("group_id"))
				.put("user_id", user.getString("user_id")).put("event_type", "T_REPORT").put("event_content", content)
				.put("event_loc_lat", lat).put("event_loc_lng", lng).put("event_loc_str", address).put("user_list", ""));
	}

	static String time(long ms) {
		return DateUtil.formartDate("MM-dd HH:mm", DateUtil.getDateFromMilliseconds(ms));
	}
}
