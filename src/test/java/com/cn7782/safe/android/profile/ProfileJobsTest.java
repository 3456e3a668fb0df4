/*
 * Drives the settings tab and the feedback board end to end under Robolectric. Each test creates a
 * company through Flow, opens TabActiviy4 with ProfileFlow.settings, and moves through screens by
 * clicking a row and opening the activity that click started. It then checks toasts, shared
 * preferences, the backend's store and the scheduled alarms. Steps within a test depend on the
 * screens and saved state that earlier steps left behind.
 */
package com.cn7782.safe.android.profile;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.device;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.rows;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.text;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.Flow.workItem;
import static com.cn7782.safe.android.profile.ProfileFlow.DAYS;
import static com.cn7782.safe.android.profile.ProfileFlow.choose;
import static com.cn7782.safe.android.profile.ProfileFlow.colleagueProfile;
import static com.cn7782.safe.android.profile.ProfileFlow.edit;
import static com.cn7782.safe.android.profile.ProfileFlow.kqSet;
import static com.cn7782.safe.android.profile.ProfileFlow.loadMore;
import static com.cn7782.safe.android.profile.ProfileFlow.picked;
import static com.cn7782.safe.android.profile.ProfileFlow.reminderTimes;
import static com.cn7782.safe.android.profile.ProfileFlow.reminders;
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.AboutActivity;
import com.cn7782.safe.android.activity.ChangePwdActivity;
import com.cn7782.safe.android.activity.FeedBackActivity;
import com.cn7782.safe.android.activity.HelpActivity;
import com.cn7782.safe.android.activity.KQSetActivity;
import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.PersonInfoActivity;
import com.cn7782.safe.android.activity.RegisterActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.UserAgreeActivity;
import com.cn7782.safe.android.activity.discuss.DiscussAddActivity;
import com.cn7782.safe.android.activity.discuss.DiscussDetailActivity;
import com.cn7782.safe.android.activity.discuss.DiscussListActivity;
import com.cn7782.safe.android.activity.event.EventKQAddActivity;
import com.cn7782.safe.android.service.LocMonitorService;
import com.cn7782.safe.android.util.SharePreferenceUtil;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import start.Device;

/** The jobs of the 设置 tab and the 使用反馈 board, tried from logging in against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Test
	public void profileEditShowsOnReopeningWithThePictureAndAColleagueSeesItReadOnly() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("资料科技", "张三");
		JSONObject member = Flow.colleague(boss, "李四", "0");
		TabActiviy4 settings = settings(boss);
		PersonInfoActivity info = screen(settings, R.id.ly_personinfo, PersonInfoActivity.class);
		// The profile fills in asynchronously, so editing before the saved name shows could have
		// the load overwrite the edits.
		waitFor(() -> "张三".equals(text(info, R.id.tvName)));

		edit(info, R.id.imgBtnEditName, "张三丰");
		edit(info, R.id.imgBtnEditEmail, "zsf@example.com");
		click(info, R.id.tvWoman);
		click(info, R.id.imgBtnEditBirth);
		// The birthday button opens a DatePickerDialog, which the shadow reports as the latest
		// alert dialog; updateDate takes a zero-based month, so 4 means May and the date is later
		// shown as 1990-05-20.
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the date the positive button set is on the screen
		// before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		click(info, R.id.imgBtnEditEdu);
		choose("本科");
		// The header picture goes through a chooser, then two device results: the gallery pick and
		// the square crop.
		click(info, R.id.imgHeader);
		choose("从相册选择");
		device(info); // the gallery hands a picture
		device(info); // the crop hands it back cut square
		click(info, R.id.tvOK);
		toast("修改成功!");
		assertTrue(info.isFinishing());
		assertEquals("张三丰", SharePreferenceUtil.getMy_User_NAME(info));

		// A fresh screen loads from the backend, so these checks see what was saved, not what the
		// finished screen held.
		PersonInfoActivity again = screen(settings, R.id.ly_personinfo, PersonInfoActivity.class);
		waitFor(() -> "张三丰".equals(text(again, R.id.tvName)));
		assertEquals("zsf@example.com", text(again, R.id.tvEmail));
		assertEquals("1990-05-20", text(again, R.id.tvBirthday));
		assertEquals("本科", text(again, R.id.tvEdu));
		// The chosen gender shows only as tvWoman's text colour switching to toggle_on_color.
		assertEquals(again.getResources().getColor(R.color.toggle_on_color), ((android.widget.TextView) again.findViewById(R.id.tvWoman)).getCurrentTextColor());
		// The saved picture must exist as a non-empty file in the backend, not just as a field
		// value.
		String picture = backend.store.user(boss.getString("user_id")).getString("user_picture");
		assertTrue(backend.file(picture).toFile().length() > 0);
		ImageView head = (ImageView) again.findViewById(R.id.imgHeader);
		// The header bitmap arrives later than the text, so the test waits until one of width 75
		// is set.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 75);

		// The member was added with role "0"; viewing the boss's profile as that member must give
		// the read-only title with the edit button, bottom bar and education block hidden.
		PersonInfoActivity seen = colleagueProfile(member, boss);
		waitFor(() -> "张三丰".equals(text(seen, R.id.tvName)));
		assertEquals("zsf@example.com", text(seen, R.id.tvEmail));
		assertEquals("详细资料", text(seen, R.id.mainactivity_title));
		assertFalse(shown(seen, R.id.imgBtnEditName));
		assertFalse(shown(seen, R.id.lyBottom));
		assertFalse(shown(seen, R.id.lyEduBaseInfo));
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndOnlyTheNewOneLogsInAfterwards() throws Exception {
		JSONObject boss = Flow.newCompany("密码科技", "张三");
		TabActiviy4 settings = settings(boss);
		ChangePwdActivity pwd = screen(settings, R.id.ly_changepwd, ChangePwdActivity.class);
		// The new passwords differ here, and the mismatch toast comes even though the old password
		// is right.
		type(pwd, R.id.et_oldpwd, "secret1");
		type(pwd, R.id.et_pwd, "newpass1");
		type(pwd, R.id.et_pwd2, "newpass2");
		click(pwd, R.id.btn_ok);
		toast("两次输入密码不匹配");
		// et_pwd still holds newpass1 from before, so only the repeat field is retyped to match
		// it.
		type(pwd, R.id.et_oldpwd, "wrong99");
		type(pwd, R.id.et_pwd2, "newpass1");
		click(pwd, R.id.btn_ok);
		toast("旧密码错误");
		// secret1 is the account's starting password, as its later rejection at login after the
		// change shows.
		type(pwd, R.id.et_oldpwd, "secret1");
		click(pwd, R.id.btn_ok);
		toast("修改密码成功!");
		assertTrue(pwd.isFinishing());

		click(settings, R.id.ly_logout);
		// Logout starts the login screen; opening the intent it started keeps the mobile
		// prefilled, so only the password is typed.
		LoginActivity login = open(LoginActivity.class, started(settings));
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_login);
		toast("密码错误");
		type(login, R.id.et_pwd, "newpass1");
		click(login, R.id.btn_login);
		// Only the new password reaches the home tab.
		assertStarted(TabActiviy1.class, started(login));
	}

	@Test
	public void attendanceTimesAreSavedShownAgainAndRemindOnTheDaysEvenAfterAReboot() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("考勤科技", "张三");
		TabActiviy4 settings = settings(boss);
		KQSetActivity kq = kqSet(settings);
		// Today plus the next weekday in the 1..7 cycle, e.g. today 7 gives 7 % 7 + 1 = 1 and
		// today 3 gives 4, so a reminder is due today.
		int[] days = { today(), today() % 7 + 1 };
		setKq(kq, days, 8, 30, 17, 45);
		toast("成功设置了考勤时间了！");
		assertTrue(kq.isFinishing());
		// work_day is compared in ascending order, e.g. days {7, 1} must be stored as "1,7".
		Arrays.sort(days);
		JSONObject group = backend.store.group(boss.getString("group_id"));
		assertEquals(days[0] + "," + days[1], group.getString("work_day"));
		assertEquals("08:30", group.getString("work_begin_time"));
		assertEquals("17:45", group.getString("work_end_time"));

		KQSetActivity again = kqSet(settings);
		assertEquals("08:30(点击可重新设置)", text(again, R.id.tvBeginTime));
		assertEquals("17:45(点击可重新设置)", text(again, R.id.tvEndTime));
		for (int day = 1; day <= 7; day++) {
			// DAYS[day - 1] is the box for weekday day; exactly the two chosen days must come back
			// ticked.
			assertEquals("day" + day, day == days[0] || day == days[1], picked(again, DAYS[day - 1]));
		}

		// Reminders fall five minutes before the start and five after the end: 08:30 gives 08:25
		// and 17:45 gives 17:50.
		assertEquals(Arrays.asList("08:25", "17:50"), reminderTimes());
		// Firing the alarm starts the attendance screen because today is one of the chosen days.
		Intent opened = ring();
		assertStarted(EventKQAddActivity.class, opened);
		// The screen is started from outside an activity, which needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Cancelling every alarm stands in for a restart, so the boot broadcast must set both
		// reminders again from saved settings.
		for (ScheduledAlarm alarm : shadowOf(ProfileFlow.alarmManager()).getScheduledAlarms()) {
			ProfileFlow.alarmManager().cancel(alarm.operation); // a restart wipes them
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("08:25", "17:50"), reminderTimes());
	}

	@Test
	public void creatorTurnsGroupLocationOnAndOffAndThePersonalSwitchTurnsUploadOnAndOff() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("位置科技", "张三");
		JSONObject member = Flow.colleague(boss, "李四", "0");
		JSONObject group = backend.store.group(boss.getString("group_id"));
		// The backend's store is also read by the backend while requests are served, so the test
		// writes to it under its lock.
		synchronized (backend.store) {
			group.put("toggle", "yes");
		}
		TabActiviy4 settings = settings(boss);
		// Only the creator sees the group location switch.
		assertTrue(shown(settings, R.id.ly_adminloc_toggle));
		// The location status row shows once the group's toggle, set to yes above, has been
		// loaded.
		waitFor(() -> shown(settings, R.id.ly_loc_status));

		click(settings, R.id.close_btn);
		toast("设置成功");
		assertEquals("no", group.getString("toggle"));
		assertFalse(shown(settings, R.id.ly_loc_status));
		// Clears earlier toasts, so the same text must come again from the next click.
		ShadowToast.reset();
		click(settings, R.id.open_btn);
		toast("设置成功");
		assertEquals("yes", group.getString("toggle"));
		assertTrue(shown(settings, R.id.ly_loc_status));
		click(settings, R.id.btn_locupload_close);
		toast("轨迹定位功能已关闭");
		// The personal switch changes only the local upload flag, not the group's toggle.
		assertFalse(SharePreferenceUtil.getLocUploadFlag(settings));
		click(settings, R.id.btn_locupload_open);
		toast("轨迹定位功能已开启");
		assertTrue(SharePreferenceUtil.getLocUploadFlag(settings));

		// A second round checks that the group switch still works after the personal switch was
		// used.
		ShadowToast.reset();
		click(settings, R.id.close_btn);
		toast("设置成功");
		assertEquals("no", group.getString("toggle"));
		assertFalse(shown(settings, R.id.ly_loc_status));
		click(settings, R.id.open_btn);
		waitFor(() -> shown(settings, R.id.ly_loc_status));

		// A member gets no group switch but still sees the status row, since the group's toggle is
		// yes.
		TabActiviy4 members = settings(member);
		assertFalse(shown(members, R.id.ly_adminloc_toggle));
		waitFor(() -> shown(members, R.id.ly_loc_status));
	}

	@Test
	public void feedbackRefusesAnEmptyTextThenSendsAndThanks() throws Exception {
		Flow.backend();
		JSONObject boss = Flow.newCompany("反馈科技", "张三");
		FeedBackActivity feedback = screen(settings(boss), R.id.ly_feedback, FeedBackActivity.class);
		// Sending with the text empty gives a warning and leaves the screen open.
		click(feedback, R.id.lyBottom);
		toast("请提交反馈内容!");
		type(feedback, R.id.etFeedback, "希望能导出考勤表");
		click(feedback, R.id.lyBottom);
		toast("非常感谢您的反馈!");
		assertTrue(feedback.isFinishing());
		// The backend must have received the text together with the sender's user id.
		JSONObject sent = Flow.last("feedback");
		assertEquals("希望能导出考勤表", sent.getString("feedback_content"));
		assertEquals(boss.getString("user_id"), sent.getString("user_id"));
	}

	@Test
	public void theVersionLineShowsTheAppsVersionAndTheUpdateCheckReportsNoUpdate() throws Exception {
		TabActiviy4 settings = settings(Flow.newCompany("版本科技", "张三"));
		String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		// The version line takes its number from the installed package's versionName.
		assertEquals("版本更新（当前版本V" + version + "）", text(settings, R.id.tv_version_name));
		click(settings, R.id.ly_update);
		toast("没有更新");
	}

	@Test
	public void helpAboutAndTheAgreementShowTheirPages() throws Exception {
		TabActiviy4 settings = settings(Flow.newCompany("帮助科技", "张三"));
		HelpActivity help = screen(settings, R.id.ly_help, HelpActivity.class);
		android.webkit.WebView page = (android.webkit.WebView) help.findViewById(R.id.wvContent);
		// The help page is a WebView, so its pages are loaded before its text is read.
		assertTrue(Device.loadPages(page));
		assertTrue(Device.pageText(page), Device.pageText(page).startsWith("使用帮助"));
		// The loading indicator must be hidden once the page is in.
		assertEquals(android.view.View.GONE, help.findViewById(R.id.ly_pd).getVisibility());
		AboutActivity about = screen(settings, R.id.ly_about, AboutActivity.class);
		assertEquals(about.getString(R.string.about_title), text(about, R.id.mainactivity_title));

		// The agreement is reached from registration, by way of the login screen.
		RegisterActivity register = screen(open(LoginActivity.class), R.id.btn_regrist, RegisterActivity.class);
		UserAgreeActivity agree = screen(register, R.id.tv_useragree, UserAgreeActivity.class);
		assertEquals("http://www.fieldoffice.example//phone/help/user_agree.html",
				shadowOf((android.webkit.WebView) agree.findViewById(R.id.protocol_content_wv)).getLastLoadedUrl());
	}

	@Test
	public void creatorPostsAQuestionOpensItAndRepliesTwiceNewestFirst() throws Exception {
		JSONObject boss = Flow.newCompany("讨论科技", "张三");
		// The board opens from the work tab's item labelled 使用反馈.
		Intent listIntent = workItem(work(boss), "使用反馈");
		DiscussListActivity list = open(DiscussListActivity.class, listIntent);
		AdapterView<?> threads = (AdapterView<?>) list.findViewById(R.id.lvDatas);
		String[] questions = { "怎么导出考勤?", "能否批量加同事?" };
		for (int n = 1; n <= questions.length; n++) {
			click(list, R.id.lyBottom);
			// The add screen's intent is kept so its result can be handed back to the list below.
			Intent addIntent = started(list);
			DiscussAddActivity add = open(DiscussAddActivity.class, addIntent);
			type(add, R.id.etFeedback, questions[n - 1]);
			click(add, R.id.lyBottom);
			toast("提交成功!");
			ShadowToast.reset();
			// Handing RESULT_OK back makes the list reload, and the wait then needs exactly n
			// threads.
			shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
			// A final copy of n for the lambda.
			int shown = n;
			waitFor(() -> rows(threads).size() == shown);
		}
		// The newest thread is listed first.
		assertEquals("能否批量加同事?", text(rows(threads).get(0), R.id.tvContent));
		assertEquals("张三", text(rows(threads).get(0), R.id.tvName));

		// Row 1 is the older question; the position passed is the row index plus one, as in the
		// paging test.
		threads.performItemClick(rows(threads).get(1), 2, 0);
		Intent detailIntent = started(list);
		assertStarted(DiscussDetailActivity.class, detailIntent);
		DiscussDetailActivity detail = open(DiscussDetailActivity.class, detailIntent);
		assertEquals("怎么导出考勤?", text(detail, R.id.tvContent));
		AdapterView<?> replies = (AdapterView<?>) detail.findViewById(R.id.lv_comment);
		String[] answers = { "在考勤里", "多谢" };
		for (int n = 1; n <= answers.length; n++) {
			type(detail, R.id.et_comment, answers[n - 1]);
			click(detail, R.id.btn_send);
			toast("回复成功");
			ShadowToast.reset();
			int shown = n;
			waitFor(() -> rows(replies).size() == shown);
		}
		// With only two replies, loading more adds nothing.
		loadMore(replies);
		assertEquals(2, rows(replies).size());
		// Replies are listed newest first.
		assertEquals("多谢", text(rows(replies).get(0), R.id.tvContent));
		assertEquals("在考勤里", text(rows(replies).get(1), R.id.tvContent));
	}

	@Test
	public void logoutClearsTheLoginStopsLocatingAndShowsTheLoginWithTheMobile() throws Exception {
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("退出科技", "张三");
		TabActiviy4 settings = settings(boss);
		// Read before logging out, since logout empties it.
		String token = BaseApplication.getInstance().getTokenId();
		// Logging in sets the two attendance reminders, so their removal below is a real change.
		waitFor(() -> reminders().size() == 2); // set at logging in
		click(settings, R.id.ly_logout);
		Intent intent = started(settings);
		assertStarted(LoginActivity.class, intent);
		assertEquals("", SharePreferenceUtil.getMyUser_Id(settings));
		assertEquals("", BaseApplication.getInstance().getTokenId());
		// The backend no longer knows the old token, so it ended the session on the server too.
		assertNull(backend.store.userOfToken(token));
		assertTrue(reminders().isEmpty());
		assertTrue(settings.isFinishing());
		// Logout stops the location monitor service.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(LocMonitorService.class.getName(), stopped.getComponent().getClassName());
		LoginActivity login = open(LoginActivity.class, intent);
		// The login screen keeps the mobile of the user who left.
		assertEquals(boss.getString("user_mobile"), text(login, R.id.et_phone));
	}
}
