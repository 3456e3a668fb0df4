/*
 * Tests the rules beneath the event screens: the submit helper passes only the event's own reply
 * to its callback, a camera file that cannot be decoded leaves three screens open with the preview
 * hidden, and a report sent through the department picker keeps its position. Each test makes its
 * own company and checks the result on screen or in the Backend store.
 */
package com.cn7782.safe.android.events;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.post;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.events.EventsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.common.SubmitCommon;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.activity.dep.DepListActivity;
import com.cn7782.safe.android.activity.dep.DepListUserActivity;
import com.cn7782.safe.android.activity.event.EventGGAddActivity;
import com.cn7782.safe.android.activity.event.EventKQAddActivity;
import com.cn7782.safe.android.activity.event.EventSBAddActivity;
import com.cn7782.safe.android.api.ApiCallBack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Backend;

/** The rules the event screens rest on: the reply handed to the screen, an undecodable photo, the department route. */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {

	@Test
	public void reportToChosenColleaguesHandsOnlyTheEventsReplyToTheScreen() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("回调科技", "张三");
		Flow.login(creator);
		List<String> replies = new ArrayList<>();
		// The submit helper is called directly, with a callback that records the API name of each
		// reply it receives.
		SubmitCommon.sumbitReport(BaseApplication.getInstance(), creator.getString("group_id"), creator.getString("user_id"),
				"", "T_REPORT", "回调", 31.2, 121.4, "上海", "TYPE_1", "", "", "", new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName, int errorCode) {
						replies.add(apiName);
					}
				});
		// The same submission also stores a location row for the creator. Waiting for that row
		// gives this second request time to be answered.
		waitFor(() -> {
			synchronized (backend.store) {
				return backend.store.table("locations").stream().anyMatch(l -> l.optString("user_id").equals(creator.optString("user_id")));
			}
		});
		waitFor(() -> replies.size() > 0);
		// The main looper is drained for a further 500 ms so that any late callback lands before
		// the check.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The callback fired exactly once, and only for the event submission.
		assertEquals("[sw_submit_event_info]", replies.toString());
	}

	@Test
	public void anUndecodablePhotoLeavesTheReportNoticeAndAttendanceScreensOpenWithoutAPreview() throws Exception {
		TabActiviy3 work = work(home(Flow.newCompany("坏图科技", "张三")));
		Class<?>[] screens = { EventSBAddActivity.class, EventGGAddActivity.class, EventKQAddActivity.class };
		String[] labels = { "上报", "公告", "考勤" };
		for (int i = 0; i < labels.length; i++) {
			Activity screen = grid(work, labels[i], screens[i].asSubclass(Activity.class));
			click(screen, R.id.lyCamera);
			dialogItem("拍照").performClick();
			// The 拍照 item starts the camera for a result. Its intent names the file the screen
			// expects to receive.
			IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
			shadowOf(screen).getNextStartedActivity();
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Writes bytes that are not an image to the file the camera was meant to fill.
			Files.write(new File(output.getPath()).toPath(), "not a picture".getBytes());
			// Returns RESULT_OK as a camera would after taking a picture.
			shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
			shadowOf(Looper.getMainLooper()).idle();
			// The preview stays GONE and the screen stays open. The label in the message names the
			// screen if the check fails.
			assertEquals(labels[i], android.view.View.GONE, screen.findViewById(R.id.image_location).getVisibility());
		}
	}

	@Test
	public void reportSentThroughTheDepartmentsKeepsItsPlace() throws Exception {
		JSONObject creator = Flow.newCompany("部门科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		// Creates a department with the colleague as its only member. The member list is sent with
		// a trailing comma.
		post(creator, "sw_adddep_info", new JSONObject().put("dep_name", "销售部").put("user_id", a.getString("user_id") + ",")
				.put("group_id", creator.getString("group_id")));
		EventSBAddActivity sb = grid(work(home(creator)), "上报", EventSBAddActivity.class);
		locate(sb, R.id.tv_address2);
		type(sb, R.id.et_content2, "按部门");
		click(sb, R.id.ly_submit2);
		Intent intent = started(sb);
		AllUserActivity picker = open(AllUserActivity.class, intent);
		// The colleague picker loads its grid asynchronously, so the test waits for it before
		// going on.
		waitFor(() -> ((AdapterView<?>) picker.findViewById(R.id.gvDatas)).getAdapter().getCount() > 0);
		// The picker's right-hand button leads to the department list.
		DepListActivity list = screen(picker, R.id.main_right_button, DepListActivity.class);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.lvData);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		// Tapping the first department opens its member picker, where the colleague is chosen.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		pick(list, DepListUserActivity.class, a);
		// Through this route the event keeps its content, its located position and the one chosen
		// id.
		assertEquals("按部门|北纬31.2304度 东经121.4737度附近|" + a.getString("user_id"), lastEvent().getString("event_content") + "|"
				+ lastEvent().getString("event_loc_str") + "|" + lastEvent().getString("user_list"));
	}
}
