/*
 * Checks the rules underneath the colleague jobs. These are the sort by pinyin initial and the
 * side-bar letter jumps, on the colleague list and on the contact picker with its filter. They
 * also cover the role rules: which action-grid entries and settings rows members, admins and the
 * creator each see, and how admin roles are swapped. Further tests cover how the delete screen
 * behaves when its load fails and when local rows exist, the reload after a delete on the
 * department page, and the department picker when there is no department. Backend handlers that
 * are replaced are put back in finally blocks.
 */
package com.cn7782.safe.android.members;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.menu;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.members.MembersFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.DelMemberActivity;
import com.cn7782.safe.android.activity.KQSetActivity;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.activity.dep.DepListActivity;
import com.cn7782.safe.android.db.MyDBHelper;
import com.cn7782.safe.android.model.ContactModel;
import com.cn7782.safe.android.view.MySideBar;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import start.Device;

/** The rules under the colleague jobs: pinyin order and letters, roles and the reloads. */
@RunWith(RobolectricTestRunner.class)
public class MembersRulesTest {

	@Test
	public void colleaguesSortByTheirPinyinInitialAndALetterWithNobodyLeavesTheListWhereItIs() throws Exception {
		// The creator here is 周迅, so he sorts among the others under Z.
		JSONObject creator = Flow.newCompany("测试科技", "周迅");
		for (String name : "bob,王五,安然,李四,Amy,吴京,张一,张二,张三,张四,张五,张六,张七,张八".split(",")) {
			Flow.colleague(creator, name, "0");
		}
		TabActiviy222 tab = colleagues(creator).get();
		// by the first letter only; equal letters keep the order they joined in
		listed(tab, "安然,Amy,bob,李四,王五,吴京,周迅,张一,张二,张三,张四,张五,张六,张七,张八");
		ListView list = (ListView) tab.findViewById(R.id.lv_members);
		// No name in this list has the initial Q, so touching Q must leave the first visible row
		// at 4.
		list.setSelection(4);
		letter((MySideBar) tab.findViewById(R.id.mysidebar), "Q");
		waitFor(() -> list.getFirstVisiblePosition() == 4);
	}

	@Test
	public void theContactLettersJumpWithinTheFilteredListAndTheWizardGoesOnToTheAttendanceRule() throws Exception {
		Flow.login(Flow.newCompany("测试科技", "张三"));
		Device.install();
		for (String name : "安一,安二,安三,安四,安五,安六,安七,安八,王一,王二,王三,王四,王五,王六,王七,王八".split(",")) {
			Device.addContact(name, Flow.newMobile());
		}
		// A landline number is added alongside the 16 mobiles, making 17 contacts.
		Device.addContact("固话", "01088886666");
		ContactListActivity contacts = open(ContactListActivity.class, new Intent().putExtra("isRegirst", true));
		ListView rows = (ListView) contacts.findViewById(R.id.lv_datas);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 17);
		MySideBar bar = (MySideBar) contacts.findViewById(R.id.mysidebar);
		letter(bar, "W");
		// Eight 安 contacts and the landline (which sorts under G, at row 8) come first, so the
		// first W contact sits at row 9.
		waitFor(() -> rows.getFirstVisiblePosition() == 9);
		assertEquals("王八", ((ContactModel) rows.getItemAtPosition(9)).getName());
		// Filtering by 王 leaves its eight contacts, and now W jumps to row 0 of the filtered list.
		type(contacts, R.id.etFilter, "王");
		waitFor(() -> rows.getAdapter().getCount() == 8);
		rows.setSelection(0);
		letter(bar, "W");
		waitFor(() -> rows.getFirstVisiblePosition() == 0);

		// a number that is no mobile stops the submit
		type(contacts, R.id.etFilter, "");
		waitFor(() -> rows.getAdapter().getCount() == 17);
		// Rows 8 and 9 are the landline and the first 王 contact.
		tap(rows, 8);
		tap(rows, 9);
		click(contacts, R.id.btn_ok);
		toast("选择号码必须为手机号码！");
		// A second tap deselects the landline, so the retry submits only the mobile contact from
		// row 9.
		tap(rows, 8);
		click(contacts, R.id.btn_ok);
		Intent next = started(contacts);
		assertEquals(KQSetActivity.class.getName(), next.getComponent().getClassName());
		// Because the screen was opened with isRegirst, confirming goes on to the attendance rule
		// with isAddUsers set, and the backend already holds the new user.
		assertTrue(next.getBooleanExtra("isAddUsers", false));
		assertNotNull(Flow.backend().store.userByMobile(((ContactModel) rows.getItemAtPosition(9)).getMobile()));
	}

	@Test
	public void adminRolesGoAsPairedListsMatchedByPosition() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		JSONObject wang = Flow.colleague(creator, "王五", "1");
		TabActiviy4 settings = screen(home(creator), R.id.fl4, TabActiviy4.class);
		DelMemberActivity admins = screen(settings, R.id.ly_addaddmin, DelMemberActivity.class);
		ListView rows = (ListView) admins.findViewById(R.id.lv_members);
		waitFor(() -> rows.getAdapter() != null);
		// The rows follow 李四 (isAdmin 0) and 王五 (isAdmin 1); a tap flips a row's role on screen,
		// and the confirm saves each role to the user at the same position.
		assertEquals("普通,管理员", rows(rows, R.id.tv_membertype));
		tap(rows, 0);
		tap(rows, 1);
		assertEquals("管理员,普通", rows(rows, R.id.tv_membertype));
		click(admins, R.id.btn_ok);
		toast("设置成功");
		assertEquals("1|0", li.getString("isAdmin") + "|" + wang.getString("isAdmin"));
	}

	/** The role-gated entries of the action grid that is open. */
	private static String gated() {
		// The grid's entries are filtered down to the role-gated ones, in the grid's own order.
		StringBuilder out = new StringBuilder();
		for (String entry : grid().split(",")) {
			if (Arrays.asList("工作及位置", "设为管理员", "删除管理员", "删除TA", "移出该部门").contains(entry)) {
				out.append(out.length() > 0 ? "," : "").append(entry);
			}
		}
		return out.toString();
	}

	@Test
	public void membersSeeNoAdminEntriesAndAdminsNoCreatorOnes() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		JSONObject wang = Flow.colleague(creator, "王五", "1");
		Flow.colleague(creator, "赵六", "0");

		// 李四 is an ordinary member: no header buttons, only 工作及位置 on another member, nothing on
		// the admin 王五, and no admin rows in settings.
		TabActiviy222 tab = colleagues(li).get();
		listed(tab, "李四,王五,张三,赵六");
		assertShown(tab, R.id.main_right_button, false);
		assertShown(tab, R.id.main_left_button, false);
		tapListed(tab, "赵六");
		assertEquals("工作及位置", gated());
		tapListed(tab, "王五");
		assertEquals("", gated());
		TabActiviy4 settings = screen(home(li), R.id.fl4, TabActiviy4.class);
		for (int id : new int[] { R.id.ly_DepSet, R.id.ly_addmember, R.id.ly_delmember, R.id.ly_addaddmin }) {
			assertShown(settings, id, false);
		}

		// 王五 is an admin: he may delete 赵六 but is offered no role entries, has nothing on the
		// creator, and cannot reach the admin-role screen.
		tab = colleagues(wang).get();
		listed(tab, "李四,王五,张三,赵六");
		assertShown(tab, R.id.main_right_button, true);
		tapListed(tab, "赵六");
		assertEquals("工作及位置,删除TA", gated());
		tapListed(tab, "张三");
		assertEquals("", gated());
		settings = screen(home(wang), R.id.fl4, TabActiviy4.class);
		assertShown(settings, R.id.ly_delmember, true);
		assertShown(settings, R.id.ly_addaddmin, false);
		DelMemberActivity delete = screen(settings, R.id.ly_delmember, DelMemberActivity.class);
		ListView rows = (ListView) delete.findViewById(R.id.lv_members);
		waitFor(() -> rows.getAdapter() != null);
		// The admin's delete list leaves out himself and the creator, so only 李四 and 赵六 remain.
		assertEquals("李四,赵六", rows(rows, R.id.tv_name));
	}

	@Test
	public void theDeleteScreenListsTheMembersKeptOnThePhoneAndAfterAFailedLoadDeletesNobody() throws Exception {
		Backend backend = Flow.backend();
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		TabActiviy4 settings = screen(home(creator), R.id.fl4, TabActiviy4.class);
		// The members key is made to throw, so the screen's load fails; the saved handler goes
		// back in the finally block.
		Backend.Handler members = backend.handler("sw_get_members_info");
		backend.on("sw_get_members_info", r -> {
			throw new IllegalStateException("服务器故障");
		});
		try {
			DelMemberActivity failed = screen(settings, R.id.ly_delmember, DelMemberActivity.class);
			toast(failed.getString(R.string.error_service_tip));
			// With nothing loaded, a confirm deletes nobody and asks for a selection.
			click(failed, R.id.btn_ok);
			toast("请选择要删除的用户！");
		} finally {
			backend.on("sw_get_members_info", members);
		}

		// 李四 is written straight into the phone's own member table, using the fields the table row
		// needs.
		SQLiteDatabase db = new MyDBHelper(settings).getWritableDatabase();
		ContentValues row = new ContentValues();
		for (String field : new String[] { "user_id", "user_name", "user_mobile", "isAdmin" }) {
			row.put(field, li.getString(field));
		}
		db.insert("member", null, row);
		db.close();

		DelMemberActivity delete = screen(settings, R.id.ly_delmember, DelMemberActivity.class);
		ListView rows = (ListView) delete.findViewById(R.id.lv_members);
		// This is checked without waitFor, so 李四's row must be on screen as soon as the screen
		// opens.
		assertEquals("李四", rows(rows, R.id.tv_name));
		tap(rows, 0);
		click(delete, R.id.btn_ok);
		toast("删除成员成功");
		assertNull(backend.store.user(li.getString("user_id")));
	}

	@Test
	public void aDeleteOnTheDepartmentPageReloadsTheColleagueList() throws Exception {
		JSONObject creator = Flow.newCompany("测试科技", "张三");
		JSONObject li = Flow.colleague(creator, "李四", "0");
		Flow.colleague(creator, "王五", "0");
		Flow.login(creator);
		department(creator, "销售部", li);
		ActivityController<TabActiviy222> tab = colleagues(creator);
		listed(tab.get(), "李四,王五,张三");
		shows(tab.get(), "销售部[李四] 没有部门的同事[张三,王五]");
		tapInTree(tab.get(), "李四");
		menu("删除TA");
		// The delete from the department page asks for confirmation before it goes through.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成员成功");
		// The department page refreshes at once and keeps the emptied department.
		shows(tab.get(), "销售部[] 没有部门的同事[张三,王五]");
		// The colleague list drops 李四 only after the tab is taken through comeBack.
		comeBack(tab);
		listed(tab.get(), "王五,张三");
	}

	@Test
	public void theDepartmentPickerClosesItsLoadingDialogWhenThereIsNoDepartment() throws Exception {
		Flow.login(Flow.newCompany("测试科技", "张三"));
		// The company has no department, and the picker is opened with from 4.
		DepListActivity deps = open(DepListActivity.class, new Intent().putExtra("from", 4));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The screen stays open once its loading dialog has closed.
		assertFalse(deps.isFinishing());
	}
}
