/*
 * Runs the home tabs and the event screens end to end under Robolectric: the tab bar, the report,
 * notice, share, attendance and sign-in screens, replies, feed paging and usage upload. The tests
 * move through the screens with the EventsFlow helpers and check the results twice, on screen and
 * in the Backend store through lastEvent or the store's tables. Each test makes its own company.
 * locate always reports the same fixed position, so screens and stored events are checked for its
 * 北纬31.2304 text.
 */
package com.cn7782.safe.android.events;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.post;
import static com.cn7782.safe.android.Flow.pull;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.events.EventsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.activity.event.EventFXActivity;
import com.cn7782.safe.android.activity.event.EventGGAddActivity;
import com.cn7782.safe.android.activity.event.EventKQAddActivity;
import com.cn7782.safe.android.activity.event.EventQDAddActivity;
import com.cn7782.safe.android.activity.event.EventSBAddActivity;
import com.cn7782.safe.android.activity.todo.TodoMainActivity;
import com.cn7782.safe.android.dao.impl.FunClickEventDaoImpl;
import com.cn7782.safe.android.service.FunEventUploadService;
import com.cn7782.safe.android.view.TabBar;

import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The jobs of the home tabs and the event feed, from login on, as the company's creator. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

	@Test
	public void homeShowsTheFeedAndTheBarBringsEachRunningTabToTheFrontWithTheCountsKept() throws Exception {
		JSONObject creator = Flow.newCompany("标签科技", "张三");
		JSONObject boss = Flow.colleague(creator, "李四", "1");
		// The boss gives the creator one task that runs from now to a day later (86400000 ms),
		// which is the source of the badge count "1" checked on the tabs.
		post(boss, "sw_add_newtask_info", new JSONObject().put("task_name", "盘点").put("task_accpter_id", creator.getString("user_id"))
				.put("task_accpter_name", "张三").put("task_startdate", "" + System.currentTimeMillis())
				.put("task_enddate", "" + (System.currentTimeMillis() + 86400000)).put("my_user_id", boss.getString("user_id")).put("my_name", "李四"));
		TabActiviy1 home = home(creator);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals("首页|考勤|上报", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getPageTitle(2));
		// No events exist yet, so the 全部 page loads empty.
		assertEquals(0, events(feed(home, 0)).getCount());

		Activity tab = home;
		// Parallel arrays: each tab-bar slot and the screen it must start. The last slot leads
		// back to the home tab.
		Class<?>[] screens = { TodoMainActivity.class, TabActiviy222.class, TabActiviy3.class, TabActiviy4.class, TabActiviy1.class };
		int[] slots = { R.id.fltodo, R.id.fl2, R.id.fl3, R.id.fl4, R.id.fl1 };
		for (int i = 0; i < slots.length; i++) {
			click(tab, slots[i]);
			Intent intent = started(tab);
			assertStarted(screens[i], intent);
			// Each tab is started with FLAG_ACTIVITY_REORDER_TO_FRONT, so a tab that is already
			// running is brought forward rather than opened again.
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
			tab = open(screens[i].asSubclass(Activity.class), intent);
			// The bar focuses the slot just tapped. Slot i shows index i+1, and the home slot
			// wraps to 0, so i=4 gives (4+1)%5 = 0.
			assertEquals((i + 1) % 5, ((TabBar) tab.findViewById(R.id.tab_bar)).getFocusIndex());
			if (tab instanceof TabActiviy3) {
				TextView badge = (TextView) tab.findViewById(R.id.tv_notifynum);
				// The work tab fills its badge asynchronously, so the test waits for the pending
				// task's count to show.
				waitFor(() -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
			}
		}
		// The new home tab still shows the count, so the count was kept across the tab switches.
		assertEquals("1", ((TextView) tab.findViewById(R.id.tv_notifynum)).getText().toString());
		tab.onBackPressed();
		// Back on the last tab finishes the original home as well as the tab itself.
		assertTrue(home.isFinishing() && tab.isFinishing());
	}

	@Test
	public void reportWithTypePhotoAndPlaceShowsFirstInTheFeedAndOpensWithItsPhoto() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("上报科技", "张三");
		TabActiviy1 home = home(creator);
		EventSBAddActivity sb = grid(work(home), "上报", EventSBAddActivity.class);
		locate(sb, R.id.tv_address2);
		// Submitting with no content is refused before anything is sent.
		click(sb, R.id.ly_submit1);
		toast("请填写上报内容");
		type(sb, R.id.et_content2, "见了王总");
		// Picks the second type, which is stored as TYPE_2 and shown in the feed as 客户拜访.
		click(sb, R.id.tvType2);
		photo(sb, R.id.lyCamera);
		click(sb, R.id.ly_submit1);
		toast("上报成功!");
		waitFor(sb::isFinishing);

		JSONObject e = lastEvent();
		assertEquals("T_REPORT|见了王总|TYPE_2|" + creator.getString("user_id"), e.getString("event_type") + "|"
				+ e.getString("event_content") + "|" + e.getString("type") + "|" + e.getString("event_user_id"));
		// The photo is stored twice: a thumbnail 200 px wide and a normal image 640 px wide.
		assertEquals(200, ImageIO.read(backend.file(e.getString("event_pic_s")).toFile()).getWidth());
		assertEquals(640, ImageIO.read(backend.file(e.getString("event_pic_n")).toFile()).getWidth());

		AdapterView<?> all = feed(home, 0);
		// The 全部 page loaded before the event existed, so it needs a pull to refresh. The 上报 page
		// at position 2 loads for the first time here.
		pull(all, true);
		for (AdapterView<?> feed : Arrays.asList(all, feed(home, 2))) {
			waitFor(() -> events(feed).getCount() == 1);
			// View 1 is the first event, because view 0 of the list's adapter is the pull header.
			String row = texts(feed.getAdapter().getView(1, null, feed));
			assertTrue(row, row.contains("见了王总") && row.contains("客户拜访") && row.contains("北纬31.2304"));
			// The row's item carries the stored thumbnail height.
			assertEquals(e.getString("event_pic_s_height"), events(feed).getItem(0).getEvent_pic_s_height());
		}
		EventDetailActivity detail = open(EventDetailActivity.class, openRow(all, 0));
		View photo = detail.findViewById(R.id.img_detail);
		assertEquals(View.VISIBLE, photo.getVisibility());
		assertTrue(texts(detail.findViewById(R.id.pager)).contains("北纬31.2304"));
		photo.performClick();
		// Tapping the photo starts a viewer whose imageUrl is the server base followed by the
		// normal-size path, not the thumbnail path.
		assertEquals("http://www.fieldoffice.example/" + e.getString("event_pic_n"), started(detail).getStringExtra("imageUrl"));
	}

	@Test
	public void reportToTwoChosenColleaguesGoesOutWithTheirIdsAndItsPlace() throws Exception {
		JSONObject creator = Flow.newCompany("指定科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		// Three colleagues exist but only two are picked, so the stored user_list must leave the
		// third out.
		JSONObject b = Flow.colleague(creator, "王五", "0");
		Flow.colleague(creator, "赵六", "0");
		EventSBAddActivity sb = grid(work(home(creator)), "上报", EventSBAddActivity.class);
		locate(sb, R.id.tv_address2);
		type(sb, R.id.et_content2, "只给两位");
		click(sb, R.id.ly_submit2);
		waitFor(pick(sb, AllUserActivity.class, a, b)::isFinishing);

		JSONObject e = lastEvent();
		// The chosen ids are joined by commas in the order they were picked.
		assertEquals(a.getString("user_id") + "," + b.getString("user_id"), e.getString("user_list"));
		assertEquals("北纬31.2304度 东经121.4737度附近", e.getString("event_loc_str"));
	}

	@Test
	public void noticeWithItsTypeGoesOutFromTheCreatorWithItsPlace() throws Exception {
		JSONObject member = Flow.newCompany("公告科技", "张三");
		// A colleague added with "0" gets a grid without 公告, while the creator's grid, used next,
		// offers it.
		assertEquals("考勤|上报|签到|客户|任务|巡检|分享|请假|报销|审批", labels(work(home(Flow.colleague(member, "李四", "0")))));
		EventGGAddActivity gg = grid(work(home(member)), "公告", EventGGAddActivity.class);
		locate(gg, R.id.tv_address2);
		type(gg, R.id.et_content2, "周五放假");
		click(gg, R.id.tvType3);
		// Notices go out through ly_submit1 with no picker, and the result is checked in the
		// store.
		click(gg, R.id.ly_submit1);
		toast("提交事件成功!");
		JSONObject e = lastEvent();
		assertEquals("T_NOTICE|周五放假|TYPE_3|北纬31.2304度 东经121.4737度附近",
				e.getString("event_type") + "|" + e.getString("event_content") + "|" + e.getString("type") + "|" + e.getString("event_loc_str"));
	}

	@Test
	public void shareWithTextAndPhotoIsStoredWithItsThumbnail() throws Exception {
		EventFXActivity fx = grid(work(home(Flow.newCompany("分享科技", "张三"))), "分享", EventFXActivity.class);
		locate(fx, R.id.tv_address2);
		type(fx, R.id.et_content2, "新店开张");
		photo(fx, R.id.lyCamera);
		click(fx, R.id.ly_submit1);
		toast("提交事件成功!");
		JSONObject e = lastEvent();
		// The share's thumbnail is stored as 200 by 150.
		assertEquals("T_SHARE|新店开张|200|150", e.getString("event_type") + "|" + e.getString("event_content") + "|"
				+ e.getString("event_pic_s_width") + "|" + e.getString("event_pic_s_height"));
	}

	@Test
	public void attendanceClocksInThenOutThenTheDayIsDone() throws Exception {
		JSONObject creator = Flow.newCompany("考勤科技", "张三");
		TabActiviy3 work = work(home(creator));
		// The first visit must offer 上班考勤 and the second 下班考勤, and each stored kq_desc begins with
		// the label that was offered.
		for (String button : new String[] { "上班考勤", "下班考勤" }) {
			EventKQAddActivity kq = grid(work, "考勤", EventKQAddActivity.class);
			TextView submit = (TextView) kq.findViewById(R.id.tv_submit1);
			waitFor(() -> button.equals(submit.getText().toString()));
			locate(kq, R.id.tv_address);
			click(kq, R.id.ly_submit1);
			toast("成功考勤");
			waitFor(kq::isFinishing);
			assertTrue(lastEvent().getString("kq_desc").startsWith(button));
		}
		// After clocking out, the app's shared preferences hold a daka_end_time key.
		assertTrue(BaseApplication.getInstance().getSharedPreferences("share_pref", 0).getAll().containsKey("daka_end_time"));
		TextView submit = (TextView) grid(work, "考勤", EventKQAddActivity.class).findViewById(R.id.tv_submit1);
		// A third visit on the same day offers no clock-in and shows that attendance is done.
		waitFor(() -> "当天已完成考勤".equals(submit.getText().toString()));
	}

	@Test
	public void signInToChosenColleaguesIsSentFromTheWorkGrid() throws Exception {
		JSONObject creator = Flow.newCompany("签到科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		EventQDAddActivity qd = grid(work(home(creator)), "签到", EventQDAddActivity.class);
		locate(qd, R.id.tv_address_qd);
		type(qd, R.id.et_content_qd, "到达仓库");
		click(qd, R.id.ly_submit2);
		// This sign-in has one chosen colleague, so user_list holds a single id with no comma.
		pick(qd, AllUserActivity.class, a);
		JSONObject e = lastEvent();
		assertEquals("T_CHECK|到达仓库|" + a.getString("user_id"),
				e.getString("event_type") + "|" + e.getString("event_content") + "|" + e.getString("user_list"));
		AdapterView<?> feed = feed(home(creator), 0);
		// Here the view comes from the event adapter itself, not from the list's adapter, so index
		// 0 is the event and there is no header offset.
		assertEquals("签到", Flow.text(events(feed).getView(0, null, feed), R.id.tvEventType));
	}

	@Test
	public void repliesShowAtTheTopAndAreStoredAndAReportIsMarkedRead() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("回复科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		// Two events from a colleague. The feed shows the newest first, so row 0 is the share and
		// row 1 the report.
		send(a, "T_REPORT", "月报", "");
		send(a, "T_SHARE", "风景", "");
		AdapterView<?> feed = feed(home(creator), 0);
		waitFor(() -> events(feed).getCount() == 2);
		// On the report the send button reads 已阅. Tapping it marks the report read, and the mark
		// appears in the current page's reply list.
		EventDetailActivity detail = open(EventDetailActivity.class, openRow(feed, 1));
		assertEquals("已阅", ((TextView) detail.findViewById(R.id.btn_send)).getText().toString());
		click(detail, R.id.btn_send);
		waitFor(() -> texts(page(detail)).contains("已阅"));

		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(0);
		// Page 0 is the comment page, where the same button reads 评论 and sends the typed text.
		assertEquals("评论", ((TextView) detail.findViewById(R.id.btn_send)).getText().toString());
		type(detail, R.id.et_comment, "真美");
		click(detail, R.id.btn_send);
		waitFor(() -> texts(page(detail)).contains("真美"));
		// The store is read under its own lock. The creator's mark and comment must both be
		// stored, which makes two rows.
		synchronized (backend.store) {
			assertEquals(2, backend.store.table("event_replys").stream().filter(r -> r.optString("event_reply_sender_id")
					.equals(creator.optString("user_id"))).count());
		}
	}

	/** The replies list of the detail's current page. */
	private static View page(EventDetailActivity detail) {
		// The fragment behind the pager's current item holds the lv_comment list, so the list
		// returned follows whichever page is shown.
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.lv_comment);
	}

	@Test
	public void feedPagesThroughLoadMoreAndPullToRefresh() throws Exception {
		JSONObject creator = Flow.newCompany("翻页科技", "张三");
		JSONObject a = Flow.colleague(creator, "李四", "0");
		// 25 events make one page of 20 plus a second page of 5.
		for (int i = 1; i <= 25; i++) {
			send(a, "T_REPORT", "第" + i + "条", "");
		}
		AdapterView<?> feed = feed(home(creator), 0);
		waitFor(() -> events(feed).getCount() == 20);
		assertEquals("第25条", events(feed).getItem(0).getEvent_content());
		// The footer is the load-more control. The first tap adds the last 5, ending with the
		// oldest event.
		feed.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> events(feed).getCount() == 25);
		assertEquals("第1条", events(feed).getItem(24).getEvent_content());
		// A further tap finds nothing more and only shows a toast.
		feed.findViewById(R.id.xlistview_footer_content).performClick();
		toast("暂无更多数据");

		send(a, "T_REPORT", "新的一条", "");
		// After a new event, a pull reloads just the first 20, now headed by the new one.
		pull(feed, true);
		waitFor(() -> events(feed).getCount() == 20 && "新的一条".equals(events(feed).getItem(0).getEvent_content()));
	}

	@Test
	public void usageRowsRecordedByGridTapsAreUploadedAndCleared() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("统计科技", "张三");
		Intent homeIntent = Flow.login(creator);
		grid(work(open(TabActiviy1.class, homeIntent)), "分享", EventFXActivity.class);
		FunClickEventDaoImpl rows = new FunClickEventDaoImpl(BaseApplication.getInstance());
		// Tapping a grid item records one usage row in the local table.
		assertEquals(1, rows.find().size());

		TabActiviy1 home = open(TabActiviy1.class, homeIntent);
		Intent service;
		// Opening home again starts services. Started services are read in order until the upload
		// service turns up.
		do {
			service = shadowOf(home).getNextStartedService();
		} while (!FunEventUploadService.class.getName().equals(service.getComponent().getClassName()));
		int before;
		synchronized (backend.store) {
			// The count taken before the upload marks where the new usage record will land.
			before = backend.store.table("usage").size();
		}
		// The service is run by hand with the intent home started it with.
		Robolectric.buildService(FunEventUploadService.class, service).create().startCommand(0, 1);
		// The local rows are cleared once the upload is done.
		waitFor(() -> rows.find().isEmpty());
		synchronized (backend.store) {
			JSONObject usage = backend.store.table("usage").get(before).getJSONObject("event");
			// The record names the usage event and has the tapped label as its first parameter's
			// value.
			assertEquals("OA_FUNC_USE_EVENT|分享", usage.getString("event_type") + "|" + usage.getJSONArray("event_param").getJSONObject(0).getString("value"));
		}
	}
}
