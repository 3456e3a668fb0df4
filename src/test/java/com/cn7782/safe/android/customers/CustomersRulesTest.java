/*
 * Drives the customer screens under Robolectric and checks three rules: the add screen's required
 * fields, the province and city wheels, and paging of the customer list. The tests use the Flow
 * and CustomersFlow helpers and read the in-process Backend's store directly. Each test builds its
 * own company with Flow.newCompany, so no test depends on another's data.
 */
package com.cn7782.safe.android.customers;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.customers.CustomersFlow.add;
import static com.cn7782.safe.android.customers.CustomersFlow.customers;
import static com.cn7782.safe.android.customers.CustomersFlow.find;
import static com.cn7782.safe.android.customers.CustomersFlow.openForResult;
import static com.cn7782.safe.android.customers.CustomersFlow.page;
import static com.cn7782.safe.android.customers.CustomersFlow.pick;
import static com.cn7782.safe.android.customers.CustomersFlow.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.customer.CustomerAddActivity;
import com.cn7782.safe.android.activity.customer.CustomerMainActivity;
import com.cn7782.safe.android.view.wheelview.citychose.WheelView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The rules under the customer jobs: what the add screen refuses, the area wheels, paging. */
@RunWith(RobolectricTestRunner.class)
public class CustomersRulesTest {

	@Test
	public void theAddScreenRefusesAMissingNameAddressPhoneVisiblePersonOrAreaAndSendsNothing() throws Exception {
		// The backend is taken first so that its customers table can be read at the end.
		Backend backend = Flow.backend();
		JSONObject boss = Flow.newCompany("校验科技", "李总");
		// A second member of the boss's company, whose user_id the final check filters on.
		JSONObject owner = Flow.colleague(boss, "王五", "0");
		CustomerMainActivity main = customers(owner);
		click(main, R.id.tvAdd);
		CustomerAddActivity add = openForResult(main, CustomerAddActivity.class, new Intent[1]);
		// The area starts empty, and no step below fills it, so the fifth tap always ends on the
		// area refusal.
		assertEquals("", ((TextView) add.findViewById(R.id.tvArea)).getText().toString().trim());
		// The two arrays run in parallel and must follow the order in which the screen checks its
		// fields. A 0 entry means there is no field to fill after that refusal.
		int[] fields = { R.id.etCustomerName, R.id.etAddress, R.id.etPhone, R.id.tvVisable, 0 };
		String[] refusals = { "请输入客户名称", "请输入客户地址", "请输入客户电话", "请选择可见人", "请选择客户区域" };
		// Each round taps submit, expects the refusal for the first field still empty, then fills
		// that field. Round 0 expects the name refusal and types "x" into the name; round 3
		// expects the visible-person refusal and picks the boss.
		for (int i = 0; i < fields.length; i++) {
			click(add, R.id.lyBottom);
			toast(refusals[i]);
			if (fields[i] == R.id.tvVisable) {
				pick(add, "李总");
			} else if (fields[i] != 0) {
				type(add, fields[i], "x");
			}
		}
		// No customer is stored for the owner, so none of the five refused taps reached the
		// server.
		assertTrue(backend.store.table("customers").stream().noneMatch(c -> c.optString("user_id").equals(owner.optString("user_id"))));
	}

	@Test
	public void everyProvinceOnTheWheelShowsItsOwnCitiesStartingAtTheFirst() throws Exception {
		// Holds 34 entries, each a province and the first city on its wheel, matching the count
		// asserted below.
		String[] capitals = { "北京:东城区", "天津:和平区", "河北:石家庄", "山西:太原", "内蒙古:呼和浩特", "辽宁:沈阳", "吉林:长春", "黑龙江:哈尔滨",
				"上海:黄浦区", "江苏:南京", "浙江:杭州", "安徽:合肥", "福建:福州", "江西:南昌", "山东:济南", "河南:郑州", "湖北:武汉", "湖南:长沙",
				"广东:广州", "广西:南宁", "海南:海口", "重庆:渝中区", "四川:成都", "贵州:贵阳", "云南:昆明", "西藏:拉萨", "陕西:西安", "甘肃:兰州",
				"青海:西宁", "宁夏:银川", "新疆:乌鲁木齐", "香港:中西区", "澳门:澳门半岛", "台湾:台北" };
		CustomerMainActivity main = customers(Flow.newCompany("区域科技", "王五"));
		click(main, R.id.tvAdd);
		CustomerAddActivity add = openForResult(main, CustomerAddActivity.class, new Intent[1]);
		click(add, R.id.tvArea);
		// Tapping the area field opens a dialog that holds both wheels.
		WheelView province = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wlProvice);
		WheelView city = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wlCity);
		assertEquals(34, province.getAdapter().getItemsCount());
		// Before each province change the city wheel is put on index 1, so each check proves that
		// changing province puts the city back on its first entry. The loop runs backward so that
		// every step changes the province, including index 0.
		for (int i = capitals.length - 1; i >= 0; i--) {
			city.setCurrentItem(1);
			province.setCurrentItem(i);
			assertEquals(capitals[i], province.getCurrentItemValue() + ":" + city.getCurrentItemValue());
		}
	}

	@Test
	public void myCustomersComeThirtyAPageAndARefreshStartsAgainFromTheFirst() throws Exception {
		JSONObject owner = Flow.newCompany("分页科技", "王五");
		Flow.login(owner);
		for (int i = 1; i <= 31; i++) {
			// 31 customers make one full page of 30 plus one extra. Customer i has the phone
			// "0200"+i.
			add("客户" + i, "0200" + i, "", "");
		}
		AdapterView<?> mine = page(customers(owner), 0);
		List<String> first = rows(mine, 30);
		// The newest customer comes first, so row 0 is 客户31.
		assertTrue(first.get(0), first.get(0).startsWith("客户31|"));
		// The adapter's last view carries the 加载更多 link that loads the next page.
		find(mine.getAdapter().getView(mine.getAdapter().getCount() - 1, null, mine), "加载更多").performClick();
		// The second page appends only the oldest customer, as row 31.
		assertTrue(rows(mine, 31).get(30).startsWith("客户1|"));
		// A pull refresh drops the appended row and reloads only the first 30.
		Flow.pull(mine, true);
		assertEquals(30, rows(mine, 30).size());
	}
}
