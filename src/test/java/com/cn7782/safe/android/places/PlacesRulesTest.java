/*
 * Robolectric tests for the rules beneath a colleague's places and one's own upload. They cover
 * the track list's paging of 30 places per page and the map screen's own paging, an empty track,
 * the gates that stop a fix from being sent, and a recreated work screen. Places are uploaded with
 * fixed gaps of one minute, so that each row's address, latitude and time can be derived from its
 * position.
 */
package com.cn7782.safe.android.places;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.HisLocationActivity;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.fragment.TaEventsFragment;
import com.cn7782.safe.android.fragment.TaLocationsFragment;
import com.cn7782.safe.android.util.SharePreferenceUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules under a colleague's places and the upload: paging by date, empty tracks, the gates. */
@RunWith(RobolectricTestRunner.class)
public class PlacesRulesTest {

	/** Taps "load more" at the foot of the list. */
	static void more(AdapterView<?> list) {
		// The footer is the adapter's last position; its view is built and its content clicked,
		// and that click asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
	}

	static String address(AdapterView<?> list, int position) {
		// A row's texts are joined by "|" with the address first, so "地点29|MM-dd HH:mm" gives
		// "地点29".
		return texts(list, position).split("\\|")[0];
	}

	@Test
	public void trackListAndMapPageOlderPlacesFromTheLastOnesDateAndCentreOnTheRowTapped() throws Exception {
		JSONObject boss = Flow.newCompany("位置科技", "王五");
		JSONObject li = Flow.colleague(boss, "李四", "0");
		long now = System.currentTimeMillis();
		// Place i lies at latitude 39.9 + i*0.001 and (i+1) minutes ago; place 32, for example, is
		// at 39.932 and 33 minutes ago.
		for (int i = 0; i < 35; i++) { // place i is the (i+1)-th newest
			place(li, 39.9 + i * 0.001, 116.4, "地点" + i, now - (i + 1) * MINUTE);
		}
		MemberWorkAndLocActivity work = PlacesFlow.work(boss, li);
		click(work, R.id.ly_split2);
		AdapterView<?> places = page(work, TaLocationsFragment.class);
		// The first page holds 30 places, so with header and footer it has 32 rows, and position
		// 30 shows the 30th newest, 地点29.
		waitFor(() -> places.getAdapter().getCount() == 32); // header, 30 places, footer
		assertEquals("地点29", address(places, 30));
		more(places);
		// The second page adds the 5 remaining places: 32 + 5 = 37.
		waitFor(() -> places.getAdapter().getCount() == 37);
		for (int i = 0; i < 35; i++) {
			assertEquals("地点" + i, address(places, i + 1));
		}
		// A third request finds nothing older, so the toast shows and the count stays at 37.
		more(places);
		toast("暂无更多数据");
		assertEquals(37, places.getAdapter().getCount());

		// the map from the first row holds one page; the older rows it loads are shown where they are
		tap(places, 1);
		HisLocationActivity map = open(HisLocationActivity.class, started(work));
		AdapterView<?> rows = (AdapterView<?>) map.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() == 32);
		// Row position minus one gives the place index, so position 5 is 地点4.
		tap(rows, 5);
		more(rows);
		waitFor(() -> rows.getAdapter().getCount() == 37);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Loading the older rows leaves the pop-up on the place already chosen.
		assertEquals("地点4", ((TextView) mapView.findViewById(R.id.tv_location)).getText().toString());
		// Position 33 is 地点32, one of the rows just loaded, at latitude 39.932.
		tap(rows, 33);
		assertNear(39.932, 116.4, centre(mapView));
		assertEquals("地点32", ((TextView) mapView.findViewById(R.id.tv_location)).getText().toString());
		// a tap on the one marker (drawn above the map's centre) shows the row it stands for
		long t = SystemClock.uptimeMillis();
		// The point 5 pixels above the centre lands on the marker; a down and an up 50 ms apart
		// make a tap.
		int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2 - 5;
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("地点32", ((TextView) mapView.findViewById(R.id.tv_location)).getText().toString());

		// a row past the first page: the map asks for ten rows more than its position
		tap(places, 33);
		map = open(HisLocationActivity.class, started(work));
		AdapterView<?> rows2 = (AdapterView<?>) map.findViewById(R.id.list);
		waitFor(() -> rows2.getAdapter().getCount() == 37);
		assertNear(39.932, 116.4, centre((MapView) map.findViewById(R.id.bmapView)));
		assertEquals(time(now - 33 * MINUTE), ((TextView) map.findViewById(R.id.tv_location_date)).getText().toString());
	}

	@Test
	public void aColleagueWithoutPlacesHasAnEmptyTrackAndAMapWithoutPopUp() throws Exception {
		JSONObject boss = Flow.newCompany("位置科技", "王五");
		JSONObject li = Flow.colleague(boss, "李四", "0");
		// Logging in without opening the home tabs gives the map a session as the boss.
		Flow.login(boss);
		// the intent the track list builds for its first row
		Intent intent = new Intent(BaseApplication.getInstance(), HisLocationActivity.class)
				.putExtra("userid", li.getString("user_id")).putExtra("position", 0);
		HisLocationActivity map = open(HisLocationActivity.class, intent);
		// The loading dialog closing shows that the request has answered.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, ((AdapterView<?>) map.findViewById(R.id.list)).getAdapter().getCount()); // header, footer
		// The grandparent of tv_location is the pop-up's container, and it stays hidden when there
		// is no place.
		assertEquals(View.GONE, ((View) map.findViewById(R.id.tv_location).getParent().getParent()).getVisibility());
	}

	@Test
	public void onlyFreshFixesAreSentWhileUploadIsOnAndTheDayIsNotPunchedOut() throws Exception {
		JSONObject me = Flow.newCompany("位置科技", "王五");
		TabActiviy1 home = home(me);
		// Right after login, with no alarm fired, the first fix is already uploaded.
		fix(39.91, 116.40);
		waitFor(() -> count(me) == 1);

		// With the day punched out, the fix is still taken in (lat 39.92) but not sent; the count
		// of 2 at the end shows this.
		SharePreferenceUtil.saveLocStatus(home, false); // as the clock-out punch does
		alarm();
		fix(39.92, 116.41);
		assertEquals(39.92, BaseApplication.getInstance().getLat(), 1e-9);

		SharePreferenceUtil.saveLocStatus(home, true); // as the clock-in punch does
		// With the upload flag off, the fix at 39.93 does not change the app's latitude.
		SharePreferenceUtil.saveLocUploadFlag(home, false);
		alarm();
		fix(39.93, 116.42);
		assertEquals("the receiver asks for no place while upload is off", 39.92, BaseApplication.getInstance().getLat(), 1e-9);

		SharePreferenceUtil.saveLocUploadFlag(home, true);
		alarm(); // takes the last known place (39.93) but does not send it
		assertEquals(39.93, BaseApplication.getInstance().getLat(), 1e-9);
		// Only 39.91 and 39.94 are stored; 39.92, 39.93 and the alarm's last known place were all
		// held back.
		fix(39.94, 116.43);
		waitFor(() -> count(me) == 2);
		assertEquals(List.of("39.91,116.4,北纬39.9100度 东经116.4000度附近", "39.94,116.43,北纬39.9400度 东经116.4300度附近"), stored(me));
	}

	@Test
	public void theWorkAndPlacesScreenRecreatedStillShowsTheColleaguesEventsAndPlaces() throws Exception {
		JSONObject boss = Flow.newCompany("位置科技", "王五");
		JSONObject li = Flow.colleague(boss, "李四", "0");
		report(li, "门店巡查完毕", "朝阳门外大街1号", 39.92, 116.43);
		place(li, 39.96, 116.45, "三里屯路19号", System.currentTimeMillis() - MINUTE);
		// A controller is kept so that the same screen can be recreated after its first load.
		ActivityController<MemberWorkAndLocActivity> screen = Robolectric.buildActivity(MemberWorkAndLocActivity.class,
				PlacesFlow.workIntent(boss, li)).setup();
		waitFor(() -> shows(page(screen.get(), TaLocationsFragment.class), "三里屯路19号"));
		// After recreation, both fragments' lists must load their rows again.
		screen.recreate();
		waitFor(() -> shows(page(screen.get(), TaEventsFragment.class), "门店巡查完毕"));
		waitFor(() -> shows(page(screen.get(), TaLocationsFragment.class), "三里屯路19号"));
	}
}
