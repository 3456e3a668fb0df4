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
import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.util.JsonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Backend;

/** The rules the event jobs rest on: the feed's visibility and cursor, attendance cards, the report to-do, replies, the joins. */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {

	/** The contents of the user's feed page as JsonUtil parses it. */
	private static String feed(JSONObject user, String type, String sender, String base, int num) throws Exception {
		JSONObject reply = post(user, "sw_get_events_info", new JSONObject().put("group_id", user.getString("group_id"))
				.put("my_user_id", user.getString("user_id")).put("user_id", sender).put("event_type", type)
				.put("base_line_time", base).put("older_or_new", 0).put("num_in_page", num).put("small_pic_size", 200));
		StringBuilder out = new StringBuilder();
		for (EventModel e : JsonUtil.parseEventModelsJsonObject(reply)) {
			out.append(out.length() > 0 ? "," : "").append(e.getEvent_content());
		}
		return out.toString();
	}

	private static String lastDate() throws Exception {
		return lastEvent().getString("event_date");
	}

	@Test
	public void feedShowsEachUserWhatIsMeantForHimNewestFirstPagedByTheDateCursor() throws Exception {
		JSONObject creator = Flow.newCompany("可见科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		JSONObject b = Flow.colleague(creator, "王五", "0");
		JSONObject outsider = Flow.newCompany("别家", "赵六");
		send(creator, "T_REPORT", "r1", "");
		String r1 = lastDate();
		send(creator, "T_SHARE", "s1", a.getString("user_id"));
		send(a, "T_SHARE", "s2", creator.getString("user_id"));
		String s2 = lastDate();
		send(creator, "T_NOTICE", "n1", "");
		assertEquals("只有管理员可以发公告", post(a, "sw_submit_event_info", new JSONObject().put("event_type", "T_NOTICE")
				.put("event_content", "x")).getString("common_return"));
		assertEquals("所选同事不在本企业", post(a, "sw_submit_event_info", new JSONObject().put("event_type", "T_SHARE")
				.put("event_content", "x").put("user_list", outsider.getString("user_id"))).getString("common_return"));

		assertEquals("n1,s2,s1,r1", feed(creator, "", "", "", 20));
		assertEquals("n1,s2,s1,r1", feed(a, "", "", "", 20));
		assertEquals("n1,r1", feed(b, "", "", "", 20));
		assertEquals("", feed(outsider, "", "", "", 20));
		assertEquals("n1,s2", feed(a, "", "", "", 2));
		assertEquals("s1,r1", feed(a, "", "", s2, 2));
		assertEquals("", feed(a, "", "", r1, 20));
		assertEquals("s2,s1", feed(creator, "T_SHARE", "", "", 20));
		assertEquals("s2", feed(creator, "", a.getString("user_id"), "", 20));
		assertEquals("没有权限查看该企业的动态", post(outsider, "sw_get_events_info", new JSONObject().put("group_id",
				creator.getString("group_id"))).getString("common_return"));

		EventModel model = JsonUtil.parseEventModelsJsonObject(post(b, "sw_get_events_info", new JSONObject()
				.put("group_id", b.getString("group_id")).put("event_type", "").put("base_line_time", ""))).get(0);
		assertEquals("张三|T_NOTICE||上海|" + lastDate(), model.getEvent_user_name() + "|" + model.getEvent_type() + "|"
				+ model.getKq_desc() + "|" + model.getEvent_loc_str() + "|" + model.getEvent_date());
	}

	private static String kq(JSONObject user, String card) throws Exception {
		return post(user, "sw_submit_event_info", new JSONObject().put("group_id", user.getString("group_id"))
				.put("event_type", "T_CHECK_ATTENDANCE").put("event_content", "").put("kq_type", card).put("user_list", ""))
				.getString("common_return");
	}

	private static String card(JSONObject user, String groupAccount) throws Exception {
		JSONObject reply = post(user, "user_kq_status_info", new JSONObject().put("group_account", groupAccount).put("id", user.getString("user_id")));
		return reply.has("return_info") ? reply.getJSONObject("return_info").getString("card_number") : reply.getString("common_return");
	}

	@Test
	public void attendanceCardGoesFromNoneToInToOutPerUserAndRefusesOutOfOrder() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("打卡科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		String account = backend.store.group(creator.getString("group_id")).getString("group_account");
		assertEquals("1", card(creator, account));
		assertEquals("考勤状态已变化,请重新打开考勤", kq(creator, "2"));
		assertEquals("true", kq(creator, "1"));
		assertEquals("上班考勤", lastEvent().getString("kq_desc").substring(0, 4));
		assertEquals("2", card(creator, account));
		assertEquals("考勤状态已变化,请重新打开考勤", kq(creator, "1"));
		assertEquals("true", kq(creator, "2"));
		assertEquals("下班考勤", lastEvent().getString("kq_desc").substring(0, 4));
		assertEquals("3", card(creator, account));
		assertEquals("当天已完成考勤", kq(creator, "3"));
		assertEquals("1", card(a, account));
		assertEquals("没有这个用户", card(a, "G0"));
	}

	@Test
	public void reportToDoHoldsOthersVisibleReportsUntilRepliedAndRepliesComeNewestFirst() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("待办科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		JSONObject b = Flow.colleague(creator, "王五", "0");
		send(a, "T_REPORT", "给大家", "");
		String open = lastEvent().getString("event_id");
		send(a, "T_REPORT", "只给王五", b.getString("user_id"));
		String hidden = lastEvent().getString("event_id");
		send(a, "T_SHARE", "分享", "");
		send(creator, "T_REPORT", "自己的", "");
		assertEquals(1, backend.todoCount("report", creator));
		assertEquals(3, backend.todoCount("report", b));

		assertEquals("事件不存在", reply(creator, hidden, "看看"));
		assertEquals("回复内容不能为空", reply(creator, open, " "));
		assertEquals("true", reply(creator, open, "已阅"));
		assertEquals("true", reply(b, open, "收到"));
		assertEquals(0, backend.todoCount("report", creator));
		assertEquals(2, backend.todoCount("report", b));
		JSONArray replys = post(a, "sw_query_event_replys_info", new JSONObject().put("event_id", open).put("page_index", 1)
				.put("page_count", 30)).getJSONObject("return_info").getJSONArray("replys");
		assertEquals("收到|王五|已阅", replys.getJSONObject(0).getString("event_reply_content") + "|"
				+ replys.getJSONObject(0).getString("event_reply_sender_name") + "|" + replys.getJSONObject(1).getString("event_reply_content"));
	}

	private static String reply(JSONObject user, String eventId, String content) throws Exception {
		return post(user, "sw_reply_event_info", new JSONObject().put("event_id", eventId).put("user_id", user.getString("user_id"))
				.put("reply_content", content)).getString("common_return");
	}

	@Test
	public void reportToChosenColleaguesHandsOnlyTheEventsReplyToTheScreen() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("回调科技", "张三");
		Flow.login(creator);
		List<String> replies = new ArrayList<>();
		SubmitCommon.sumbitReport(BaseApplication.getInstance(), creator.getString("group_id"), creator.getString("user_id"),
				"", "T_REPORT", "回调", 31.2, 121.4, "上海", "TYPE_1", "", "", "", new ApiCallBack() {
					@Override
					public void onGetResult(JSONObject response, String apiName, int errorCode) {
						replies.add(apiName);
					}
				});
		waitFor(() -> {
			synchronized (backend.store) {
				return backend.store.table("locations").stream().anyMatch(l -> l.optString("user_id").equals(creator.optString("user_id")));
			}
		});
		waitFor(() -> replies.size() > 0);
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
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
			IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
			shadowOf(screen).getNextStartedActivity();
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(output.getPath()).toPath(), "not a picture".getBytes());
			shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(labels[i], android.view.View.GONE, screen.findViewById(R.id.image_location).getVisibility());
		}
	}

	@Test
	public void reportSentThroughTheDepartmentsKeepsItsPlace() throws Exception {
		JSONObject creator = Flow.newCompany("部门科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		post(creator, "sw_adddep_info", new JSONObject().put("dep_name", "销售部").put("user_id", a.getString("user_id") + ",")
				.put("group_id", creator.getString("group_id")));
		EventSBAddActivity sb = grid(work(home(creator)), "上报", EventSBAddActivity.class);
		locate(sb, R.id.tv_address2);
		type(sb, R.id.et_content2, "按部门");
		click(sb, R.id.ly_submit2);
		Intent intent = started(sb);
		AllUserActivity picker = open(AllUserActivity.class, intent);
		waitFor(() -> ((AdapterView<?>) picker.findViewById(R.id.gvDatas)).getAdapter().getCount() > 0);
		DepListActivity list = screen(picker, R.id.main_right_button, DepListActivity.class);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.lvData);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		pick(list, DepListUserActivity.class, a);
		assertEquals("按部门|北纬31.2304度 东经121.4737度附近|" + a.getString("user_id"), lastEvent().getString("event_content") + "|"
				+ lastEvent().getString("event_loc_str") + "|" + lastEvent().getString("user_list"));
	}
}
