package com.cn7782.safe.android.events;

import static com.cn7782.safe.android.Flow.adapter;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.opened;
import static com.cn7782.safe.android.Flow.post;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.adapter.event.AllEventAdapter;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import start.Device;

/** Ways through the home tabs and the event screens that this area's tests share. */
final class EventsFlow {

	private EventsFlow() {
	}

	/** Logs the user in and opens the home tabs (the feed). */
	static TabActiviy1 home(JSONObject user) throws Exception {
		Device.install();
		return open(TabActiviy1.class, Flow.login(user));
	}

	/** The 工作 tab, from the home tabs' bar. */
	static TabActiviy3 work(Activity tab) {
		return Flow.screen(tab, R.id.fl3, TabActiviy3.class);
	}

	/** The work grid's labels, in grid order, joined by "|". */
	static String labels(TabActiviy3 work) {
		AdapterView<?> grid = (AdapterView<?>) work.findViewById(R.id.gridview);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.append(i > 0 ? "|" : "").append(texts(grid.getAdapter().getView(i, null, grid)));
		}
		return out.toString();
	}

	/** Taps the work grid's item with that label; returns the screen it opens, set up. */
	static <T extends Activity> T grid(TabActiviy3 work, String label, Class<T> type) {
		return opened(type, Flow.workItem(work, label));
	}

	/** Android's location service reports a position; waits until the screen shows its address. */
	static void locate(Activity screen, int addressView) {
		Flow.locate(31.2304, 121.4737);
		waitFor(() -> ((TextView) screen.findViewById(addressView)).getText().toString().contains("北纬31.2304"));
	}

	/** The photo sheet's 拍照: the device's camera writes a picture where the screen asked. */
	static void photo(Activity screen, int cameraView) throws Exception {
		Flow.click(screen, cameraView);
		dialogItem("拍照").performClick();
		Flow.device(screen);
	}

	/** A row of the open dialog by its text. */
	static View dialogItem(String text) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("no dialog item " + text);
		}
		return found;
	}

	/** The clickable view showing exactly that text. */
	static View find(View view, String text) {
		if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The feed page at that pager position (0 全部, 2 上报 …), once it has loaded. */
	static AdapterView<?> feed(TabActiviy1 home, int position) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
		waitFor(() -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return (AdapterView<?>) page.findViewById(R.id.list);
	}

	static AllEventAdapter events(AdapterView<?> feed) {
		return (AllEventAdapter) adapter(feed);
	}

	/** Taps the feed's row of that event (position 0 is the pull header); returns the detail intent. */
	static Intent openRow(AdapterView<?> feed, int row) {
		feed.performItemClick(feed.getAdapter().getView(row + 1, null, feed), row + 1, 0);
		return started((Activity) feed.getContext());
	}

	/** In the colleague picker of that kind the screen opened (AllUserActivity, DepListUserActivity), picks those colleagues and confirms. */
	static <T extends Activity> T pick(Activity screen, Class<T> type, JSONObject... colleagues) throws Exception {
		T picker = opened(type, started(screen));
		Flow.pick(picker, Flow.names(colleagues));
		Flow.toast("提交成功");
		return picker;
	}

	/** An event the user sends from his phone (no photo); user_list "" is everyone. */
	static void send(JSONObject user, String type, String content, String userList) throws Exception {
		JSONObject reply = post(user, "sw_submit_event_info", new JSONObject().put("group_id", user.getString("group_id"))
				.put("user_id", user.getString("user_id")).put("user_list", userList).put("event_type", type)
				.put("event_content", content).put("event_loc_lat", 31.2).put("event_loc_lng", 121.4)
				.put("event_loc_str", "上海").put("type", "T_REPORT".equals(type) ? "TYPE_1" : ""));
		assertEquals(reply.toString(), "true", reply.getString("common_return"));
	}

	/** The stored events, newest last. */
	static JSONObject lastEvent() throws Exception {
		return Flow.last("events");
	}
}
