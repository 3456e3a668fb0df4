package com.cn7782.safe.android.approvals;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.handBack;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.row;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.dep.AllUserActivity;

import java.util.List;

import org.json.JSONObject;

/** Steps the approval tests share: the 工作 grid, the pickers, the lists. */
final class Steps {

	private Steps() {
	}

	/** Logs the user in on a phone of his own, opens 工作 and taps a grid item; returns what it starts. */
	static Intent work(JSONObject user, String item) throws Exception {
		return Flow.workItem(Flow.work(user), item);
	}

	/** The badge on a 工作 grid item ("" when none shows). */
	static String badge(TabActiviy3 work, String item) {
		GridView grid = (GridView) work.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(row(grid, R.id.item_title, item), null, grid);
		TextView num = (TextView) cell.findViewById(R.id.tv_num);
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	/**
	 * Opens the colleague picker the screen started, taps those people and confirms; returns the
	 * picker (finished when it handed back or submitted).
	 */
	static AllUserActivity pick(Intent intent, String... names) {
		AllUserActivity pick = open(AllUserActivity.class, intent);
		Flow.pick(pick, names);
		return pick;
	}

	/** Taps the form's button, picks that colleague in the picker it opens and hands the picker's result back. */
	static void pickThrough(Activity form, int button, String name) {
		click(form, button);
		Intent intent = started(form);
		handBack(form, intent, pick(intent, name));
	}

	/** The list of one ViewPager page (0, 1, 2) once that page was made. */
	static AdapterView<?> page(FragmentActivity activity, int index) {
		Fragment[] page = new Fragment[1];
		waitFor(() -> (page[0] = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)) != null && page[0].getView() != null);
		return (AdapterView<?>) page[0].getView().findViewById(R.id.lv_datas);
	}

	/** A list's rows, once it shows that many. */
	static List<View> rows(AdapterView<?> list, int count) {
		waitFor(() -> Flow.rows(list).size() == count);
		return Flow.rows(list);
	}

	/** All the texts a view shows, each followed by "|" (empty ones too). */
	static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
