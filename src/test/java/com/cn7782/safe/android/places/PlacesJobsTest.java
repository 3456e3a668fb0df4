/*
 * Robolectric tests that drive the app through the PlacesFlow helpers against the backend
 * replacement, one fresh company per test. Two tests cover the user's own places: they fire the
 * location service's alarm, feed a fix, and read back what the backend stored. Two tests cover a
 * colleague's data: they upload the colleague's report and places as his phone would, then walk
 * the boss's colleague list into 工作及位置 and on to the maps. The expected times are built with the
 * same "MM-dd HH:mm" formatting the screens use.
 */
package com.cn7782.safe.android.places;

import static com.cn7782.safe.android.Flow.assertStarted;
import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.screen;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.places.PlacesFlow.MINUTE;
import static com.cn7782.safe.android.places.PlacesFlow.alarm;
import static com.cn7782.safe.android.places.PlacesFlow.assertNear;
import static com.cn7782.safe.android.places.PlacesFlow.centre;
import static com.cn7782.safe.android.places.PlacesFlow.count;
import static com.cn7782.safe.android.places.PlacesFlow.fix;
import static com.cn7782.safe.android.places.PlacesFlow.home;
import static com.cn7782.safe.android.places.PlacesFlow.page;
import static com.cn7782.safe.android.places.PlacesFlow.place;
import static com.cn7782.safe.android.places.PlacesFlow.report;
import static com.cn7782.safe.android.places.PlacesFlow.shows;
import static com.cn7782.safe.android.places.PlacesFlow.stored;
import static com.cn7782.safe.android.places.PlacesFlow.texts;
import static com.cn7782.safe.android.places.PlacesFlow.time;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.HisLocationActivity;
import com.cn7782.safe.android.activity.LocationDetailActivity;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy4;
import com.cn7782.safe.android.activity.event.EventDetailActivity;
import com.cn7782.safe.android.fragment.TaEventsFragment;
import com.cn7782.safe.android.fragment.TaLocationsFragment;
import com.cn7782.safe.android.model.Member;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A colleague's work and places, and the periodic upload of one's own place. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

	@Test
	public void withUploadOnEachFixTheReceiverAsksForIsStoredAndTheColleagueListHasTheLast() throws Exception {
		JSONObject me = Flow.newCompany("位置科技", "王五");
		TabActiviy1 home = home(me);
		// Each fix is stored as the numbers sent plus an address text built from them, so 116.40
		// comes back as "116.4" and its address as "东经116.4000度".
		double[][] points = { { 39.91, 116.40 }, { 39.95, 116.45 }, { 40.01, 116.50 } };
		for (int i = 0; i < points.length; i++) {
			// The alarm comes before the fix because the receiver it wakes asks for the place that
			// the fix then delivers.
			alarm();
			fix(points[i][0], points[i][1]);
			// The lambda cannot capture the changing loop variable, so the expected count is
			// copied into an effectively final local first.
			int n = i + 1;
			// Waiting for exactly i+1 rows proves that each fix produced one upload before the
			// next alarm fires.
			waitFor(() -> count(me) == n);
		}
		assertEquals(List.of("39.91,116.4,北纬39.9100度 东经116.4000度附近", "39.95,116.45,北纬39.9500度 东经116.4500度附近",
				"40.01,116.5,北纬40.0100度 东经116.5000度附近"), stored(me));
		// The user is listed among his own colleagues, and his row carries the last place
		// uploaded, 40.01.
		Member row = PlacesFlow.member(PlacesFlow.colleagues(home), me);
		assertEquals("40.01", row.getInfo_lat());
		assertEquals("北纬40.0100度 东经116.5000度附近", row.getInfo_content());
	}

	@Test
	public void fromTheColleagueGridHisEventsAndPlacesNewestFirstThenTheTrackMapCentredOnTheRowTapped() throws Exception {
		JSONObject boss = Flow.newCompany("位置科技", "王五");
		JSONObject li = Flow.colleague(boss, "李四", "0");
		report(li, "门店巡查完毕", "朝阳门外大街1号", 39.92, 116.43);
		long now = System.currentTimeMillis();
		// Places are uploaded oldest first, 30, 20 and 10 minutes ago, so the newest-first order
		// of the list is not simply upload order.
		place(li, 39.91, 116.40, "东单北大街1号", now - 30 * MINUTE);
		place(li, 39.93, 116.42, "朝阳门外大街1号", now - 20 * MINUTE);
		place(li, 39.96, 116.45, "三里屯路19号", now - 10 * MINUTE);

		MemberWorkAndLocActivity work = PlacesFlow.work(boss, li);
		assertEquals("李四的工作", ((TextView) work.findViewById(R.id.mainactivity_title)).getText().toString());
		AdapterView<?> events = page(work, TaEventsFragment.class);
		waitFor(() -> shows(events, "门店巡查完毕"));

		click(work, R.id.ly_split2);
		AdapterView<?> places = page(work, TaLocationsFragment.class);
		// The header takes position 0 and the footer takes position 4, so the places sit at
		// positions 1 to 3.
		waitFor(() -> places.getAdapter().getCount() == 5); // header, three places, footer
		assertEquals("三里屯路19号|" + time(now - 10 * MINUTE), texts(places, 1));
		assertEquals("朝阳门外大街1号|" + time(now - 20 * MINUTE), texts(places, 2));
		assertEquals("东单北大街1号|" + time(now - 30 * MINUTE), texts(places, 3));

		// Position 2 is the place from 20 minutes ago at 39.93,116.42, which is a different point
		// from the report's 39.92,116.43.
		tap(places, 2);
		Intent intent = started(work);
		assertStarted(HisLocationActivity.class, intent);
		HisLocationActivity map = open(HisLocationActivity.class, intent);
		AdapterView<?> rows = (AdapterView<?>) map.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() == 5);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertNear(39.93, 116.42, centre(mapView));
		// The first item of the first overlay is the marker for the tapped place.
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertNear(39.93, 116.42, markers.getItem(0).getPoint());
		assertEquals("朝阳门外大街1号", ((TextView) mapView.findViewById(R.id.tv_location)).getText().toString());
		assertEquals(time(now - 20 * MINUTE), ((TextView) mapView.findViewById(R.id.tv_location_date)).getText().toString());
	}

	@Test
	public void anEventsAddressLineOpensTheOnePlaceMap() throws Exception {
		JSONObject boss = Flow.newCompany("位置科技", "王五");
		JSONObject li = Flow.colleague(boss, "李四", "0");
		report(li, "门店巡查完毕", "朝阳门外大街1号", 39.92, 116.43);
		MemberWorkAndLocActivity work = PlacesFlow.work(boss, li);
		AdapterView<?> events = page(work, TaEventsFragment.class);
		waitFor(() -> shows(events, "门店巡查完毕"));
		// Position 1 is the report's row.
		tap(events, 1);
		Intent intent = started(work);
		assertStarted(EventDetailActivity.class, intent);
		EventDetailActivity detail = open(EventDetailActivity.class, intent);
		click(detail, R.id.tv_location);
		intent = started(detail);
		assertStarted(LocationDetailActivity.class, intent);
		assertEquals("李四", intent.getStringExtra("nameStr"));
		// dateStr carries the report's time in milliseconds as text; the backend sets that time,
		// so the expected date is derived from it.
		String date = intent.getStringExtra("dateStr");
		LocationDetailActivity one = open(LocationDetailActivity.class, intent);
		MapView mapView = (MapView) one.findViewById(R.id.bmapView);
		assertNear(39.92, 116.43, centre(mapView));
		assertEquals("朝阳门外大街1号", ((TextView) mapView.findViewById(R.id.tv_location)).getText().toString());
		assertEquals(time(Long.parseLong(date)), ((TextView) mapView.findViewById(R.id.tv_location_date)).getText().toString());
	}

	@Test
	public void withUploadSwitchedOffInSettingsAFixIsNotSent() throws Exception {
		JSONObject me = Flow.newCompany("位置科技", "王五");
		TabActiviy1 home = home(me);
		TabActiviy4 settings = screen(home, R.id.fl4, TabActiviy4.class);
		click(settings, R.id.btn_locupload_close);
		// The toast confirms the switch took effect before any fix is fed.
		toast("轨迹定位功能已关闭");
		alarm();
		fix(39.91, 116.40);
		click(settings, R.id.btn_locupload_open);
		alarm();
		fix(39.95, 116.45);
		// Waiting for any row and then finding exactly one shows that the fix taken while upload
		// was off never reached the backend.
		waitFor(() -> count(me) > 0);
		assertEquals(List.of("39.95,116.45,北纬39.9500度 东经116.4500度附近"), stored(me));
	}
}
