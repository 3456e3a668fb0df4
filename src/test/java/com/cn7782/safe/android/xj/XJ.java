package com.cn7782.safe.android.xj;

import static com.cn7782.safe.android.Flow.adapter;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.opened;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.Flow.workItem;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cn7782.safe.android.BaseApplication;
import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.common.SubmitCommon;
import com.cn7782.safe.android.activity.xj.XJMainActivity;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.XJApi;
import com.cn7782.safe.android.util.SharePreferenceUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Steps the inspection tests share: the screens as the app opens them, and tasks made through the app's API. */
final class XJ {

	private XJ() {
	}

	/** 工作 → 巡检 for the logged-in user: the XJMainActivity TabActiviy3's grid starts. */
	static XJMainActivity main() {
		return opened(XJMainActivity.class, workItem(open(TabActiviy3.class), "巡检"));
	}

	/** The page's fragment (0 未完成, 1 已完成, 2 派发) once its list has loaded. */
	static Fragment page(XJMainActivity main, int index) {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index);
		final Fragment[] page = new Fragment[1];
		waitFor(() -> {
			List<Fragment> all = main.getSupportFragmentManager().getFragments();
			for (Fragment f : all) {
				if (f != null && f.getView() != null && f.getClass().getSimpleName().equals(PAGES[index])) {
					page[0] = f;
				}
			}
			return page[0] != null && page[0].getView().findViewById(R.id.progressbar).getVisibility() == View.GONE;
		});
		return page[0];
	}

	private static final String[] PAGES = { "XJNoFinishEventsFragment", "XJFinishEventsFragment", "XJICreateFinishFragment" };

	static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.lv_datas);
	}

	static ListView list(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.lv_datas);
	}

	/** The rows the list's own adapter holds (without the pull header and load-more footer). */
	static int rows(ListView list) {
		return adapter(list).getCount();
	}

	static String text(ListView list, int row, int id) {
		return Flow.text(adapter(list).getView(row, null, list), id);
	}

	/** Taps a row as the user does (the pull header sits above row 0). */
	static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
	}

	/** Clicks the item of the open dialog that shows the text (or its clickable parent). */
	static void clickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
		for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		View view = Flow.find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	static Calendar inDays(double days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + (long) (days * 86400000L));
		return c;
	}

	/** The position Android's location service reports. */
	static void locate(double lat, double lng) {
		Location location = Flow.location(lat, lng);
		location.setAccuracy(10);
		Flow.locate(location);
	}

	/** The logged-in user dispatches a task through the app's submit; returns the stored task. */
	static JSONObject dispatch(String desc, Calendar begin, Calendar end, String members, String repeat) throws Exception {
		Flow.reply(handler -> SubmitCommon.sumbitXJData(BaseApplication.getInstance(), desc, begin.getTimeInMillis(), end.getTimeInMillis(),
				31.2304, 121.4737, "上海市人民广场", members, repeat, handler));
		synchronized (Flow.backend().store) {
			return Store.find(Flow.backend().store.table("xj_tasks"), "task_dec", desc);
		}
	}

	/** The logged-in user reports on a task through the app's API; returns common_return. */
	static String report(String taskId, String text, File photo) throws Exception {
		Context app = BaseApplication.getInstance();
		return Flow.call(cb -> XJApi.submitXJReport(ApiName.XJ.SUBMIT_TASK_INFO, SharePreferenceUtil.getGroup_Id(app), taskId,
				SharePreferenceUtil.getMyUser_Id(app), "", text, 31.23, 121.47, "上海市黄浦区", photo, cb)).getString("common_return");
	}
}
