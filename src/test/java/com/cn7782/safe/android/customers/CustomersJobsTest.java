/*
 * Plays out the customer jobs reached from the home tabs. A customer is added with an area,
 * contacts and a visible colleague; a superior browses a subordinate's customers; a field report
 * is tied to a customer; and a customer is called from its row. Customers are made either on the
 * add screen or directly with CustomersFlow.add, after Flow.login has set the current user. They
 * are read back through CustomersFlow.page and rows, which wait for loading to finish. Screens
 * started for a result are opened with openForResult, which keeps the starting intent so that back
 * can return the result to the right screen.
 */
package com.cn7782.safe.android.customers;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.customers.CustomersFlow.add;
import static com.cn7782.safe.android.customers.CustomersFlow.back;
import static com.cn7782.safe.android.customers.CustomersFlow.choose;
import static com.cn7782.safe.android.customers.CustomersFlow.customers;
import static com.cn7782.safe.android.customers.CustomersFlow.drag;
import static com.cn7782.safe.android.customers.CustomersFlow.openForResult;
import static com.cn7782.safe.android.customers.CustomersFlow.page;
import static com.cn7782.safe.android.customers.CustomersFlow.pick;
import static com.cn7782.safe.android.customers.CustomersFlow.rows;
import static com.cn7782.safe.android.customers.CustomersFlow.tap;
import static com.cn7782.safe.android.customers.CustomersFlow.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.customer.CustomerAddActivity;
import com.cn7782.safe.android.activity.customer.CustomerDetailAcitivty;
import com.cn7782.safe.android.activity.customer.CustomerListActivity;
import com.cn7782.safe.android.activity.customer.CustomerMainActivity;
import com.cn7782.safe.android.activity.customer.CustomerSubitHisActivity;
import com.cn7782.safe.android.activity.event.EventSBAddActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The customer jobs, as a user does them from the home tabs, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CustomersJobsTest {

	/** Picks a birthday in the date dialog the tap opened. */
	private static void birthday(CustomerAddActivity add, int view, int year, int month, int day) {
		// month is given 1-based, but DatePicker takes 0-based months, so 5 is passed as 4. The
		// main looper is idled after confirming so the field's text is set before the caller reads
		// it.
		click(add, view);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addWithAreaContactsAndSuperiorShowsInMyCustomersWithItsDetailAndKeepsTheArea() throws Exception {
		JSONObject boss = Flow.newCompany("客户科技", "李总");
		JSONObject owner = Flow.colleague(boss, "王五", "0");
		CustomerMainActivity main = customers(owner);
		// The page is loaded before adding. The same list is later expected to show the saved
		// customer as its single row.
		AdapterView<?> mine = page(main, 0);
		click(main, R.id.tvAdd);
		Intent[] addIntent = new Intent[1];
		// The add screen is started for a result, and its intent is stored in addIntent for the
		// later back call.
		CustomerAddActivity add = openForResult(main, CustomerAddActivity.class, addIntent);
		type(add, R.id.etCustomerName, "广州贸易");
		type(add, R.id.etAddress, "天河路1号");
		type(add, R.id.etPhone, "02088886666");
		click(add, R.id.tvArea);
		View province = ShadowDialog.getLatestDialog().findViewById(R.id.wlProvice);
		// Drags the province wheel by 18 * 40 dp converted to pixels: 720 px at density 1, 1080 px
		// at 1.5. The confirmed area must then read 广东 广州.
		drag(province, 18 * 40 * add.getResources().getDisplayMetrics().density);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("广东 广州", ((TextView) add.findViewById(R.id.tvArea)).getText().toString());
		// pick taps tvVisable, chooses 李总 in the colleague picker and hands the result back, after
		// which the field shows that name.
		pick(add, "李总");
		assertEquals("李总", ((TextView) add.findViewById(R.id.tvVisable)).getText().toString());
		type(add, R.id.etContact1Name, "陈经理");
		// The gender taps on the two contacts are later checked on the detail screen as 男 and 女.
		click(add, R.id.tvCon1Man);
		birthday(add, R.id.tvContact1Birth, 1980, 5, 20);
		type(add, R.id.etContact1Phone, "13800000001");
		// The second contact's fields are expanded before they are filled.
		click(add, R.id.imgbtnCon2Expand);
		type(add, R.id.etContact2Name, "林小姐");
		click(add, R.id.tvCon2Woman);
		birthday(add, R.id.tvContact2Birth, 1992, 11, 3);
		// The add screen shows birthdays unpadded as year-month-day, for example 1980-5-20, while
		// the detail screen shows 1980/05/20.
		assertEquals("1980-5-20|1992-11-3", texts(add.findViewById(R.id.tvContact1Birth)) + "|" + texts(add.findViewById(R.id.tvContact2Birth)));
		click(add, R.id.lyBottom);
		back(main, addIntent[0], add);
		JSONObject saved = Flow.last("customers");
		// The last stored customer must belong to the owner and be visible to the boss's id.
		assertEquals(owner.getString("user_id") + "|" + boss.getString("user_id"), saved.getString("user_id") + "|" + saved.getString("visiable_id"));

		// A row reads name, phone and address.
		assertEquals(Arrays.asList("广州贸易|02088886666|天河路1号"), rows(mine, 1));
		tap(mine, 0);
		// Tapping the row opens a menu dialog, and its 查看客户详情 item starts the detail screen from
		// the main screen.
		choose("查看客户详情");
		CustomerDetailAcitivty detail = open(CustomerDetailAcitivty.class, started(main));
		TextView con2 = (TextView) detail.findViewById(R.id.tvCon2Name);
		// Waits on the second contact's name, because the detail fields fill only after the
		// customer loads.
		waitFor(() -> "林小姐".equals(con2.getText().toString()));
		String shown = texts(detail.findViewById(R.id.lyContact1)) + "#" + texts(detail.findViewById(R.id.lyContact2));
		assertTrue(shown, shown.contains("陈经理") && shown.contains("男") && shown.contains("1980/05/20") && shown.contains("13800000001"));
		assertTrue(shown, shown.contains("林小姐") && shown.contains("女") && shown.contains("1992/11/03"));
		// The detail screen joins province and city without the space the add screen uses.
		assertEquals("广东广州", ((TextView) detail.findViewById(R.id.tvCusArea)).getText().toString());

		click(main, R.id.tvAdd);
		CustomerAddActivity next = openForResult(main, CustomerAddActivity.class, new Intent[1]);
		// A fresh add screen starts with the area just used, so the area carries over from one add
		// to the next.
		assertEquals("广东 广州", ((TextView) next.findViewById(R.id.tvArea)).getText().toString());
	}

	@Test
	public void theSuperiorSeesTheOwnerWithOneCustomerAndThatCustomerInTheOwnersList() throws Exception {
		JSONObject boss = Flow.newCompany("下属科技", "李总");
		JSONObject owner = Flow.colleague(boss, "王五", "0");
		Flow.login(owner);
		// login makes the owner the current user for the direct add. The customer is visible to
		// the boss, and its address becomes the name plus 路1号.
		add("番禺五金", "02011112222", boss.getString("user_id"), "");

		CustomerMainActivity main = customers(boss);
		click(main, R.id.tv_02);
		AdapterView<?> subs = page(main, 1);
		// tv_02 shows page 1, whose one row names the owner with a customer count of 1.
		assertEquals(Arrays.asList("王五|客户数:|1"), rows(subs, 1));
		tap(subs, 0);
		Intent intent = started(main);
		assertStarted(CustomerListActivity.class, intent);
		CustomerListActivity list = open(CustomerListActivity.class, intent);
		// Tapping that row opens the owner's customer list, where the row again reads name, phone
		// and address.
		assertEquals(Arrays.asList("番禺五金|02011112222|番禺五金路1号"), rows((AdapterView<?>) list.findViewById(R.id.lvDatas), 1));
	}

	@Test
	public void aReportWithAPickedCustomerShowsInThatCustomersFollowUpHistory() throws Exception {
		JSONObject owner = Flow.newCompany("跟进科技", "王五");
		Flow.login(owner);
		// The customer has an empty visible-id list and no contact.
		add("越秀文具", "02033334444", "", "");
		EventSBAddActivity sb = work(owner, "上报", EventSBAddActivity.class);
		Flow.locate(23.13, 113.26);
		// A location is set, and the test waits until the address field fills before doing
		// anything else.
		waitFor(() -> ((TextView) sb.findViewById(R.id.tv_address2)).getText().length() > 0);
		click(sb, R.id.tvCustomer);
		Intent[] pickIntent = new Intent[1];
		CustomerListActivity pick = openForResult(sb, CustomerListActivity.class, pickIntent);
		AdapterView<?> list = (AdapterView<?>) pick.findViewById(R.id.lvDatas);
		rows(list, 1);
		tap(list, 0);
		// After the one row is tapped, tvAdd confirms the choice, and the result is handed back so
		// the field shows the customer's name.
		click(pick, R.id.tvAdd);
		back(sb, pickIntent[0], pick);
		assertEquals("越秀文具", ((TextView) sb.findViewById(R.id.tvCustomer)).getText().toString());
		type(sb, R.id.et_content2, "送去样品");
		click(sb, R.id.tvType1);
		// The time taken before submitting is the reference point for the submit time shown later.
		long before = System.currentTimeMillis();
		click(sb, R.id.ly_submit1);
		toast("上报成功!");

		CustomerMainActivity main = customers(owner);
		AdapterView<?> mine = page(main, 0);
		rows(mine, 1);
		tap(mine, 0);
		choose("客户跟进记录");
		CustomerSubitHisActivity his = open(CustomerSubitHisActivity.class, started(main));
		String row = rows((AdapterView<?>) his.findViewById(R.id.lvDatas), 1).get(0);
		// The row is the report_type1 text, the content and the submitter, followed by the submit
		// time after the last |.
		assertTrue(row, row.startsWith(his.getString(R.string.report_type1) + "|送去样品|提交人:|王五|提交时间:|"));
		long shown = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(row.substring(row.lastIndexOf('|') + 1)).getTime();
		// The shown time has minute precision, so one minute of slack on either side covers the
		// dropped seconds and the time the submit takes.
		assertTrue(row, shown > before - 60000 && shown < before + 60000);
	}

	@Test
	public void callFromTheRowMenuAndFromTheRowsCallButtonDialsTheCustomer() throws Exception {
		JSONObject owner = Flow.newCompany("电话科技", "王五");
		Flow.login(owner);
		add("白云物流", "02055556666", "", "");
		CustomerMainActivity main = customers(owner);
		AdapterView<?> mine = page(main, 0);
		rows(mine, 1);
		tap(mine, 0);
		choose("打电话");
		Intent call = started(main);
		// The menu's 打电话 item starts ACTION_CALL with a tel: URI of the customer's phone.
		assertEquals(Intent.ACTION_CALL + " tel:02055556666", call.getAction() + " " + call.getData());

		// Position 1 is the first customer row, because position 0 is the pull list's header. Its
		// call button opens the same menu.
		mine.getAdapter().getView(1, null, mine).findViewById(R.id.imgbtnCall).performClick();
		choose("打电话");
		call = started(main);
		assertEquals(Intent.ACTION_CALL + " tel:02055556666", call.getAction() + " " + call.getData());
	}
}
