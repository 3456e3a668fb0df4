/*
 * Runs the colleague and department jobs end to end under Robolectric. Each test makes a company
 * and its colleagues through Flow, opens each screen from the intent the previous screen would
 * start, drives it with taps, typing and menu choices, and then checks both what the screens show
 * and what the backend store holds. The colleague tab is kept as an ActivityController so that
 * comeBack can cycle it from pause to resume, which is how the tests make it reload after work
 * done on other screens. A child screen's result is handed back to its caller explicitly with
 * receiveResult before that reload.
 */
package com.cn7782.safe.android.members;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.menu;
import static com.cn7782.safe.android.Flow.next;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.members.MembersFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.DelMemberActivity;
import com.cn7782.safe.android.activity.LoginActivity;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.activity.dep.DepAddActivity;
import com.cn7782.safe.android.activity.dep.DepNoDepUserListActivity;
import com.cn7782.safe.android.activity.dep.DepSetListActivity;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.view.MySideBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import start.Device;

/** The colleague and department jobs, from the login on, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MembersJobsTest {

	@Test
	public void twoContactsAddedAppearInPinyinOrderAndLogInWithTheInitialPassword() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		Device.install();
		// Exactly two phone contacts are added, which is why the contact list below is awaited
		// until it holds 2 rows.
		String wang = Flow.newMobile(), li = Flow.newMobile();
		Device.addContact("王五", wang);
		Device.addContact("李四", li);
		// Before any additions the list holds only the creator, 张三.
		ActivityController<TabActiviy222> tab = colleagues(creator);
		listed(tab.get(), "张三");

		// The intent the add button starts is kept so that receiveResult can later answer that
		// same request.
		Intent add = next(tab.get(), R.id.main_right_button, ContactListActivity.class);
		ContactListActivity contacts = open(ContactListActivity.class, add);
		ListView rows = (ListView) contacts.findViewById(R.id.lv_datas);
		// The contact rows arrive after the screen opens, so the test polls until the adapter
		// exists and holds both contacts.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		tap(rows, 0);
		tap(rows, 1);
		click(contacts, R.id.btn_ok);
		toast("添加成员成功!账号信息已发送他们的手机上");
		assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
		// The contact screen's RESULT_OK is delivered to the tab by hand, and comeBack then makes
		// the tab reload its list.
		shadowOf(tab.get()).receiveResult(add, Activity.RESULT_OK, null);
		comeBack(tab);
		// The expected order follows the pinyin initials: 李四 (L), then 王五 (W), then 张三 (Z).
		listed(tab.get(), "李四,王五,张三");

		// Each new mobile then logs in with the initial password 123456.
		for (String mobile : new String[] { wang, li }) {
			Flow.login(new JSONObject().put("user_mobile", mobile).put("user_pwd", "123456"));
		}
	}

	@Test
	public void theCreatorMakesAColleagueAnAdminWhoThenSeesTheAdminEntriesAndRemovesTheRole() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		// The last argument is the starting isAdmin value; later the test polls isAdmin on the
		// returned object itself, so it relies on that object following the stored user.
		JSONObject li = Flow.colleague(creator, "李四", "0");
		TabActiviy222 mine = colleagues(creator).get();
		listed(mine, "李四,张三");
		tapListed(mine, "李四");
		menu("设为管理员");
		waitFor(() -> "1".equals(li.optString("isAdmin")));

		// A fresh tab opened as 李四 shows him as an admin: both header buttons are visible, and the
		// right one reads 新增同事.
		TabActiviy222 his = colleagues(li).get();
		assertShown(his, R.id.main_right_button, true);
		assertShown(his, R.id.main_left_button, true);
		assertEquals("新增同事", ((TextView) his.findViewById(R.id.main_right_button)).getText());

		// The creator's tab is opened anew so that the list, and the action grid it opens, reflect
		// the new role.
		mine = colleagues(creator).get();
		listed(mine, "李四,张三");
		tapListed(mine, "李四");
		menu("删除管理员");
		waitFor(() -> "0".equals(li.optString("isAdmin")));
		// After the role is removed, 李四's reopened tab hides both header buttons again.
		his = colleagues(li).get();
		assertShown(his, R.id.main_right_button, false);
		assertShown(his, R.id.main_left_button, false);
	}

	@Test
	public void aDepartmentIsCreatedRenamedGrownShrunkAndDeletedAndTheDepartmentPageFollows() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		Flow.colleague(creator, "李四", "0");
		Flow.colleague(creator, "王五", "0");
		ActivityController<TabActiviy222> tab = colleagues(creator);
		TabActiviy4 settings = screen(home(creator), R.id.fl4, TabActiviy4.class);
		// The department list is reached from the settings tab, while the colleague tab opened
		// above waits in the background for the reloads.
		DepSetListActivity deps = screen(settings, R.id.ly_DepSet, DepSetListActivity.class);

		DepAddActivity add = screen(deps, R.id.lyBottom, DepAddActivity.class);
		type(add, R.id.etDepName, "销售部");
		// The department name is typed before moving on to the member picker; the picker's bottom
		// bar confirms the pick.
		DepNoDepUserListActivity members = screen(add, R.id.ly_submit2, DepNoDepUserListActivity.class);
		pick(members, "李四");
		click(members, R.id.lyBottom);
		toast("新增成功");
		comeBack(tab);
		// The tree string lists each department with its members, and the group of colleagues
		// without a department comes last.
		shows(tab.get(), "销售部[李四] 没有部门的同事[张三,王五]");

		deps = screen(settings, R.id.ly_DepSet, DepSetListActivity.class);
		ListView rows = (ListView) deps.findViewById(R.id.lvData);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// A row view for position 0 is built straight from the adapter and its button is clicked,
		// so the row's own handler runs without any layout pass.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgbtnUpdate).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.et_content)).setText("市场部");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits for the latest dialog to close before the tab is made to reload.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		comeBack(tab);
		shows(tab.get(), "市场部[李四] 没有部门的同事[张三,王五]");

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgbtnAddMem).performClick();
		// The add-member button opens the same picker screen, this time from the department row.
		Intent more = shadowOf(deps).getNextStartedActivity();
		members = open(DepNoDepUserListActivity.class, more);
		pick(members, "王五");
		click(members, R.id.lyBottom);
		// Whether the picker has finished is the sign that the addition went through.
		waitFor(members::isFinishing);
		comeBack(tab);
		shows(tab.get(), "市场部[李四,王五] 没有部门的同事[张三]");

		// No comeBack follows this removal: the department page refreshes itself after the menu
		// action.
		tapInTree(tab.get(), "李四");
		menu("移出该部门");
		toast("移出成功");
		shows(tab.get(), "市场部[王五] 没有部门的同事[张三,李四]");

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgbtnDel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		comeBack(tab);
		// Once the only department is deleted the page shows its empty layout, so tree returns an
		// empty string.
		shows(tab.get(), "");
	}

	@Test
	public void aColleagueDeletedInTheSettingsLeavesBothPagesAndCannotLogIn() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		Flow.colleague(creator, "王五", "0");
		// department makes its call as the logged-in user, so the creator logs in first.
		Flow.login(creator);
		department(creator, "销售部", li);
		ActivityController<TabActiviy222> tab = colleagues(creator);
		shows(tab.get(), "销售部[李四] 没有部门的同事[张三,王五]");
		TabActiviy4 settings = screen(home(creator), R.id.fl4, TabActiviy4.class);

		Intent delete = next(settings, R.id.ly_delmember, DelMemberActivity.class);
		// The delete screen is opened with the extra settype set to 2.
		assertEquals(2, delete.getIntExtra("settype", 0));
		DelMemberActivity screen = open(DelMemberActivity.class, delete);
		ListView rows = (ListView) screen.findViewById(R.id.lv_members);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// The creator is not offered for deletion; only the two colleagues are listed.
		assertEquals("李四,王五", MembersFlow.rows(rows, R.id.tv_name));
		tap(rows, 0);
		click(screen, R.id.btn_ok);
		toast("删除成员成功");
		// The user record itself is gone from the store, not just hidden from the list.
		assertNull(backend.store.user(li.getString("user_id")));

		comeBack(tab);
		listed(tab.get(), "王五,张三");
		// The department stays on the page even with nobody in it, shown as 销售部[].
		shows(tab.get(), "销售部[] 没有部门的同事[张三,王五]");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_phone, li.getString("user_mobile"));
		type(login, R.id.et_pwd, "secret1");
		click(login, R.id.btn_login);
		// Logging in with the deleted mobile is refused as an unregistered number.
		toast("该手机号尚未注册");
	}

	@Test
	public void aLetterOnTheSideBarJumpsToTheFirstColleagueUnderIt() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		for (String name : "安然,白露,陈晨,邓超,范冰,高圆,韩雪,黄渤,蒋欣,孔明,刘涛,马云,牛犇,王五,吴京,杨幂,周迅".split(",")) {
			Flow.colleague(creator, name, "0");
		}
		TabActiviy222 tab = colleagues(creator).get();
		// 17 colleagues plus the creator make 18 names.
		waitFor(() -> names(tab).split(",").length == 18);
		ListView list = (ListView) tab.findViewById(R.id.lv_members);
		letter((MySideBar) tab.findViewById(R.id.mysidebar), "W");
		// While the bar is touched, the letter indicator shows the chosen letter.
		assertEquals("W", ((TextView) tab.findViewById(R.id.tvLetter)).getText());
		// Only Member items count here, because the list also holds other items (names() skips
		// them in the same way); 王五 is the first W name.
		waitFor(() -> list.getItemAtPosition(list.getFirstVisiblePosition()) instanceof Member
				&& "王五".equals(((Member) list.getItemAtPosition(list.getFirstVisiblePosition())).getUser_name()));
	}
}
