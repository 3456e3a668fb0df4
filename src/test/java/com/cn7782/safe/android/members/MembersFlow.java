package com.cn7782.safe.android.members;

import static com.cn7782.safe.android.Flow.call;
import static com.cn7782.safe.android.Flow.next;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.row;
import static com.cn7782.safe.android.Flow.tap;
import static com.cn7782.safe.android.Flow.texts;
import static com.cn7782.safe.android.Flow.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy1;
import com.cn7782.safe.android.activity.TabActiviy222;
import com.cn7782.safe.android.activity.dep.DepMemDepFragment;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.view.MySideBar;

import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Driving the colleague screens as a user does. */
final class MembersFlow {

	private MembersFlow() {
	}

	/** The user logged in, on the home tabs. */
	static TabActiviy1 home(JSONObject user) throws Exception {
		return open(TabActiviy1.class, Flow.login(user));
	}

	/** The user logged in, on the 同事 tab (a controller: the tests leave it and come back). */
	static ActivityController<TabActiviy222> colleagues(JSONObject user) throws Exception {
		return Robolectric.buildActivity(TabActiviy222.class, next(home(user), R.id.fl2, TabActiviy222.class)).setup();
	}

	static void comeBack(ActivityController<?> tab) {
		tab.pause().stop().restart().start().resume();
	}

	/** The names the colleague list shows, in order, e.g. "李四,王五,张三". */
	static String names(Activity tab) {
		AdapterView<?> list = (AdapterView<?>) tab.findViewById(R.id.lv_members);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Member) {
				out.append(out.length() > 0 ? "," : "").append(((Member) list.getAdapter().getItem(i)).getUser_name());
			}
		}
		return out.toString();
	}

	static void listed(Activity tab, String names) {
		waitFor(() -> names.equals(names(tab)));
	}

	/** The department page, e.g. "市场部[李四,王五] 没有部门的同事[张三]" ("" when it shows no department). */
	static String tree(FragmentActivity tab) {
		View page = depPage(tab).getView();
		if (page.findViewById(R.id.lyEmpty).getVisibility() == View.VISIBLE) {
			return "";
		}
		ExpandableListAdapter adapter = ((ExpandableListView) page.findViewById(R.id.elvDatas)).getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			out.append(g > 0 ? " " : "").append(adapter.getGroup(g)).append('[');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Member member = (Member) adapter.getChild(g, c);
				out.append(c > 0 ? "," : "").append(member.isTempMember() ? "" : member.getUser_name());
			}
			out.append(']');
		}
		return out.toString();
	}

	static void shows(FragmentActivity tab, String tree) {
		waitFor(() -> tree.equals(tree(tab)));
	}

	static DepMemDepFragment depPage(FragmentActivity tab) {
		for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DepMemDepFragment) {
				return (DepMemDepFragment) fragment;
			}
		}
		throw new AssertionError("no department page");
	}

	/** Taps the colleague's row on the list page (which opens his action grid). */
	static void tapListed(Activity tab, String name) {
		AdapterView<?> list = (AdapterView<?>) tab.findViewById(R.id.lv_members);
		int position = Arrays.asList(names(tab).split(",")).indexOf(name);
		assertEquals(name + " in " + names(tab), true, position >= 0);
		tap(list, position + 1);
	}

	/** Taps the colleague's row on the department page. */
	static void tapInTree(FragmentActivity tab, String name) {
		ExpandableListView tree = (ExpandableListView) depPage(tab).getView().findViewById(R.id.elvDatas);
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			tree.expandGroup(g);
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (name.equals(((Member) adapter.getChild(g, c)).getUser_name())) {
					tap(tree, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)));
					return;
				}
			}
		}
		throw new AssertionError(name + " in " + tree(tab));
	}

	/** The entries of the open action grid, e.g. "详细资料,打电话,…". */
	static String grid() {
		return rows((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.gv_grid_funs), R.id.tvFunDesc);
	}

	/** Taps the named colleagues in a picker's grid once they are listed (without confirming). */
	static void pick(Activity screen, String... names) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gvDatas);
		for (String name : names) {
			waitFor(() -> texts(grid, R.id.tvUserName).contains(name));
			tap(grid, row(grid, R.id.tvUserName, name));
		}
	}

	/** A text of each row of a list, e.g. "李四,王五". */
	static String rows(AdapterView<?> list, int textId) {
		return String.join(",", texts(list, textId));
	}

	/** The logged-in user makes a department of those colleagues in the creator's company (ids as the screen sends them); returns the reply. */
	static JSONObject department(JSONObject creator, String name, JSONObject... members) {
		StringBuilder ids = new StringBuilder();
		for (JSONObject member : members) {
			ids.append(member.optString("user_id")).append(',');
		}
		return call(cb -> DepApi.adddepInfo(name, ids.toString(), creator.optString("group_id"), cb));
	}

	/** Touches that letter of a side bar. */
	static void letter(MySideBar bar, String letter) {
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
	}

	static void assertShown(Activity screen, int id, boolean shown) {
		assertEquals(screen.getResources().getResourceEntryName(id), shown, screen.findViewById(id).getVisibility() == View.VISIBLE);
	}
}
