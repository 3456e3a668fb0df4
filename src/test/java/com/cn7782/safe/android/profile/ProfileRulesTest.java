/*
 * Checks the rules beneath the settings jobs, through the same Flow and ProfileFlow helpers and
 * the same backend replacement. Covered are which fields a profile save keeps and who may edit
 * whose profile, and when an attendance reminder rings. Also covered are where the registration
 * wizard ends, how the board pages, and how the feedback screen behaves when the server fails.
 * Some tests write to the backend's store directly under its lock first, so the screens load that
 * state.
 */
package com.cn7782.safe.android.profile;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.rows;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.text;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.Flow.workItem;
import static com.cn7782.safe.android.profile.ProfileFlow.colleagueProfile;
import static com.cn7782.safe.android.profile.ProfileFlow.edit;
import static com.cn7782.safe.android.profile.ProfileFlow.kqSet;
import static com.cn7782.safe.android.profile.ProfileFlow.loaded;
import static com.cn7782.safe.android.profile.ProfileFlow.loadMore;
import static com.cn7782.safe.android.profile.ProfileFlow.ring;
import static com.cn7782.safe.android.profile.ProfileFlow.setKq;
import static com.cn7782.safe.android.profile.ProfileFlow.settings;
import static com.cn7782.safe.android.profile.ProfileFlow.shown;
import static com.cn7782.safe.android.profile.ProfileFlow.today;
import static com.cn7782.safe.android.profile.ProfileFlow.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.FeedBackActivity;
import com.cn7782.safe.android.activity.KQSetActivity;
import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.PersonInfoActivity;
import com.cn7782.safe.android.activity.RegisterActivity;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.activity.discuss.DiscussDetailActivity;
import com.cn7782.safe.android.activity.discuss.DiscussListActivity;
import com.cn7782.safe.android.activity.event.EventKQAddActivity;
import com.cn7782.safe.android.util.SharePreferenceUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Profile;
import start.Device;

/** The rules under the 设置 jobs: what a profile edit sends, the reminder days and times, the board's paging. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	@Test
	public void anEditKeepsTheFieldsNotTouchedShowsWeiboAndAnAdminMayEditAColleague() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("字段科技", "张三");
		JSONObject admin = Flow.colleague(boss, "王五", "1");
		// Fields the screen never edits are put straight into the stored user, so a save that
		// resends the whole profile must carry them through unchanged.
		synchronized (backend.store) {
			boss.put("user_qq", "10001").put("user_weibo", "zhangsan_wb").put("user_eduschool", "北大").put("user_birth", "631152000000");
		}
		PersonInfoActivity mine = screen(settings(boss), R.id.ly_personinfo, PersonInfoActivity.class);
		waitFor(() -> "zhangsan_wb".equals(text(mine, R.id.tvWeibo)));
		// Only the company name is changed; it must reach the group record and the local
		// preferences.
		edit(mine, R.id.imgBtnEditCommpnyName, "字段集团");
		click(mine, R.id.tvOK);
		toast("修改成功!");
		assertEquals("字段集团", backend.store.group(boss.getString("group_id")).getString("company_name"));
		assertEquals("字段集团", SharePreferenceUtil.getMy_User_Company(mine));
		// All other fields, gender included, must be as they were before the save.
		String[][] kept = { { "user_name", "张三" }, { "user_qq", "10001" }, { "user_weibo", "zhangsan_wb" }, { "user_eduschool", "北大" },
				{ "user_birth", "631152000000" }, { "user_gender", "1" } };
		for (String[] field : kept) {
			assertEquals(field[0], field[1], boss.getString(field[0]));
		}

		// A colleague added with role "1" sees the boss's profile with the edit buttons and the
		// education block.
		PersonInfoActivity hers = colleagueProfile(admin, boss);
		waitFor(() -> "10001".equals(text(hers, R.id.tvQQ)));
		assertTrue(shown(hers, R.id.imgBtnEditQQ));
		assertTrue(shown(hers, R.id.lyEduBaseInfo));
		ShadowToast.reset();
		edit(hers, R.id.imgBtnEditQQ, "20002");
		// On a colleague's profile, saving is done with the bottom bar.
		click(hers, R.id.lyBottom);
		toast("修改成功!");
		assertEquals("20002", boss.getString("user_qq"));
		assertEquals("张三", boss.getString("user_name"));
		// Editing a colleague must not replace the logged-in admin's own stored name.
		assertEquals("王五", SharePreferenceUtil.getMy_User_NAME(hers));
	}

	@Test
	public void remindersRingOnlyOnAListedDayWithNoCardForALoggedInUserAndNeedADay() throws Exception {
		JSONObject boss = Flow.newCompany("提醒科技", "张三");
		TabActiviy4 settings = settings(boss);
		KQSetActivity kq = kqSet(settings);
		// With no day chosen the save is refused and the screen stays open.
		setKq(kq, new int[0], 9, 0, 18, 0);
		toast("请设置考勤时间!");
		assertFalse(kq.isFinishing());

		setKq(kq, new int[] { today() % 7 + 1 }, 9, 0, 18, 0);
		toast("成功设置了考勤时间了！");
		// Only tomorrow is chosen, so an alarm firing today starts nothing.
		assertNull("not today", ring());

		// The last save finished that screen, so a new one is opened.
		setKq(kqSet(settings), new int[] { today() }, 9, 0, 18, 0);
		// kq_repeat holds the chosen days; with only today chosen, the reminder must see exactly
		// today's number.
		waitFor(() -> String.valueOf(today()).equals(BaseApplication.preferences.getString("kq_repeat", "")));
		long now = System.currentTimeMillis();
		// Punch-in and punch-out times from today stop the reminder.
		SharePreferenceUtil.saveSharePrefernceLong(settings, "daka_bengin_time", now); // punched in and out today
		SharePreferenceUtil.saveSharePrefernceLong(settings, "daka_end_time", now);
		assertNull("punched", ring());
		// 86400000 ms is a day, so times from yesterday count as no punch today and the reminder
		// rings.
		SharePreferenceUtil.saveSharePrefernceLong(settings, "daka_bengin_time", now - 86400000L);
		SharePreferenceUtil.saveSharePrefernceLong(settings, "daka_end_time", now - 86400000L);
		assertStarted(EventKQAddActivity.class, ring());
		// Clearing the preferences logs the user out, and a logged-out phone gets no reminder.
		SharePreferenceUtil.clearPreferenceInfo(settings);
		assertNull("logged out", ring());
	}

	@Test
	public void theRegistrationWizardEndsOnTheSettingsTabAndLeavesNoWizardBehind() throws Exception {
		// Starts from a freshly installed app, with no login.
		Device.install();
		String mobile = Flow.newMobile();
		RegisterActivity reg = screen(open(LoginActivity.class), R.id.btn_regrist, RegisterActivity.class);
		type(reg, R.id.et_company_name, "向导科技");
		type(reg, R.id.et_user_name, "张三");
		type(reg, R.id.et_phone, mobile);
		type(reg, R.id.et_pwd, "secret1");
		type(reg, R.id.et_pwd2, "secret1");
		((CheckBox) reg.findViewById(R.id.chk_useragree)).setChecked(true);
		click(reg, R.id.btn_register);
		Intent contacts = started(reg);
		assertStarted(ContactListActivity.class, contacts);
		// The contact step is skipped with btn_after, which leads straight to the attendance
		// setup.
		KQSetActivity kq = loaded(screen(open(ContactListActivity.class, contacts), R.id.btn_after, KQSetActivity.class));
		setKq(kq, new int[] { 1, 2, 3, 4, 5, 6 }, 9, 0, 18, 0);
		Intent home = started(kq);
		assertStarted(TabActiviy4.class, home);
		// The wizard lands on the home screen's tab 4, the settings tab.
		assertEquals(4, home.getIntExtra("tab_bar_index", -1));
		assertTrue(kq.isFinishing());
	}

	@Test
	public void theBoardPagesThirtyAtATimeOlderAfterTheLastShownWithoutSkippingOrRepeating() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("分页科技", "张三");
		String discussId;
		synchronized (backend.store) {
			// Times rise with i, so 问题32 is the newest thread.
			long time = System.currentTimeMillis() - 100000;
			discussId = null;
			for (int i = 1; i <= 32; i++) {
				// The last id kept is that of 问题32, which gets all the replies.
				discussId = backend.store.nextId();
				backend.store.table("discussions").add(new JSONObject().put("discuss_id", discussId).put("user_id", boss.getString("user_id"))
						.put("group_id", boss.getString("group_id")).put("disscuss_content", "问题" + i).put("disscuss_time", String.valueOf(time + i)));
			}
			for (int i = 1; i <= 31; i++) {
				backend.store.table("discussion_replies").add(new JSONObject().put("discuss_id", discussId).put("user_id", boss.getString("user_id"))
						.put("replay_content", "回复" + i).put("replay_time", String.valueOf(time + i)));
			}
		}
		DiscussListActivity list = open(DiscussListActivity.class, workItem(work(boss), "使用反馈"));
		AdapterView<?> threads = (AdapterView<?>) list.findViewById(R.id.lvDatas);
		assertPages(threads, 32, "问题");

		// Row 0 is 问题32, the thread that holds the 31 replies.
		threads.performItemClick(rows(threads).get(0), 1, 0);
		Intent detail = started(list);
		assertStarted(DiscussDetailActivity.class, detail);
		AdapterView<?> replies = (AdapterView<?>) open(DiscussDetailActivity.class, detail).findViewById(R.id.lv_comment);
		assertPages(replies, 31, "回复");
	}

	/** The list shows the newest 30 of n, then all n after 加载更多, newest first; one more 加载更多 adds none. */
	private static void assertPages(AdapterView<?> list, int n, String text) {
		// Worked for n = 32: the first page holds 30, one 加载更多 adds the last 2, and another adds
		// none. Row i then reads 问题(32 - i), so row 0 is 问题32 and row 31 is 问题1, with no gap and
		// no repeat.
		waitFor(() -> rows(list).size() == 30);
		loadMore(list);
		assertEquals(n, rows(list).size());
		loadMore(list);
		List<View> rows = rows(list);
		assertEquals(n, rows.size());
		for (int i = 0; i < n; i++) {
			assertEquals(text + (n - i), text(rows.get(i), R.id.tvContent));
		}
	}

	@Test
	public void feedbackTakesItsDialogDownWhenTheServerFails() throws Exception {
		Backend backend = Flow.backend();
		FeedBackActivity feedback = screen(settings(Flow.newCompany("故障科技", "张三")), R.id.ly_feedback, FeedBackActivity.class);
		// Every feedback request now throws on the backend, so the app gets a server failure.
		backend.on("sw_feedback_info", r -> {
			throw new IllegalStateException("服务器故障");
		});
		try {
			type(feedback, R.id.etFeedback, "打不开");
			click(feedback, R.id.lyBottom);
			// The progress dialog shows while the request runs.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			toast(feedback.getString(R.string.error_service_tip));
			// After the error toast the dialog is dismissed, and the screen stays open so the text
			// can be sent again.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(feedback.isFinishing());
		} finally {
			// Registers the profile handlers again, so the throwing handler does not stay in place
			// after this test.
			Profile.register(backend);
		}
	}
}
