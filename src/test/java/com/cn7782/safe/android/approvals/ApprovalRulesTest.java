/*
 * Checks the rules behind the approval, leave and expense screens by mixing direct backend posts
 * with screen taps. Requests are filed and decided through post, using the JSON bodies that leave,
 * claim and decide build, and the screens are then opened to see how they show the results. list
 * adds paging fields to a listing body and asserts success before returning return_info; apprs
 * uses it to fetch the pending approvals of one type. One test edits the backend's user store
 * directly, under its lock, to reach a state the screens alone don't produce.
 */
package com.cn7782.safe.android.approvals;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.post;
import static com.cn7782.safe.android.Flow.rows;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.approvals.Steps.page;
import static com.cn7782.safe.android.approvals.Steps.pick;
import static com.cn7782.safe.android.approvals.Steps.pickThrough;
import static com.cn7782.safe.android.approvals.Steps.rows;
import static com.cn7782.safe.android.approvals.Steps.text;
import static com.cn7782.safe.android.approvals.Steps.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.bx.BXAddActivity;
import com.cn7782.safe.android.activity.bx.BXMainActivity;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.activity.qj.QJMainActivity;
import com.cn7782.safe.android.activity.qppr.ApprMainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The rules under leave, expense and approval screens: the history's sections, refusals, empty tabs. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalRulesTest {

	/**
	 * Builds a TYPE_SJ leave body naming one approver, with sel_user_ids empty. begin and end are
	 * epoch milliseconds.
	 */
	static JSONObject leave(JSONObject approver, String desc, long begin, long end) throws Exception {
		return new JSONObject().put("leave_type", "TYPE_SJ").put("leave_desc", desc).put("leave_begin_date", begin)
				.put("leave_end_date", end).put("sel_appr_id", approver.getString("user_id")).put("sel_user_ids", "");
	}

	/**
	 * Total is sent as a plain string. The screens add the 元 shown in rows, as the other test's
	 * row with 120元 shows.
	 */
	static JSONObject claim(JSONObject approver, String total) throws Exception {
		return new JSONObject().put("bx_type", "TYPE_3").put("bx_total", total).put("bx_desc", "住酒店")
				.put("sel_appr_id", approver.getString("user_id")).put("sel_user_ids", "");
	}

	static JSONArray list(JSONObject user, String key, JSONObject body) throws Exception {
		// page_num defaults to 30 unless the body already set one, and older_or_new 0 is sent on
		// every call. Any common_return other than "true" fails the test here.
		JSONObject reply = post(user, key, body.put("older_or_new", 0).put("page_num", body.optInt("page_num", 30)));
		assertEquals("true", reply.getString("common_return"));
		return reply.getJSONArray("return_info");
	}

	/** The requests of that type (TYPE_QJ, TYPE_BX) waiting for the user's decision, newest first. */
	static JSONArray apprs(JSONObject user, String type) throws Exception {
		return list(user, "sw_getapprs_info", new JSONObject().put("appr_type", type).put("base_line_time", ""));
	}

	/**
	 * Returns common_return without asserting it, so a caller could check a refusal. The comment
	 * sent is always 好.
	 */
	static String decide(JSONObject user, String apprId, int agree) throws Exception {
		return post(user, "sw_submitappr_info", new JSONObject().put("appr_id", apprId).put("appr_desc", "好").put("appr_agree", agree))
				.getString("common_return");
	}

	@Test
	public void historyShowsTheExpenseSectionFirstWhenItsItemsComeOnALaterPage() throws Exception {
		JSONObject applicant = Flow.newCompany("规则科技", "张三");
		JSONObject approver = Flow.colleague(applicant, "李经理", "1");
		long now = System.currentTimeMillis();
		// The expense is filed and decided first, so its decision is older than all 30 leave
		// decisions that follow.
		post(applicant, "sw_submit_bx_info", claim(approver, "120"));
		decide(approver, apprs(approver, "TYPE_BX").getJSONObject(0).getString("appr_id"), 0);
		// 30 equals list's default page size, so the leave decisions alone fill the history's
		// first page and push the expense onto the next page.
		for (int i = 0; i < 30; i++) {
			post(applicant, "sw_addleave_info", leave(approver, "事假" + i, now, now + 3600000L));
		}
		JSONArray leaves = apprs(approver, "TYPE_QJ");
		for (int i = 0; i < leaves.length(); i++) {
			decide(approver, leaves.getJSONObject(i).getString("appr_id"), 1);
		}

		ApprMainActivity appr = open(ApprMainActivity.class, work(approver, "审批"));
		click(appr, R.id.ly_split3);
		AdapterView<?> history = page(appr, 2);
		// The first page holds one 请假 heading plus 30 leave rows, 31 in all.
		assertEquals("请假|", text(rows(history, 31).get(0)));
		// Tapping the list footer loads the next page.
		history.findViewById(R.id.xlistview_footer_content).performClick();
		// The next page adds a 报销 heading and the expense, 31 + 2 = 33 rows. The 报销 section then
		// comes first and 请假 follows it.
		List<View> rows = rows(history, 33);
		assertEquals("报销|", text(rows.get(0)));
		assertTrue(text(rows.get(1)).contains("120元"));
		assertEquals("请假|", text(rows.get(2)));
	}

	@Test
	public void aDecisionAlreadyMadeOnAnotherPhoneIsRefusedWithTheReasonAndTheRowStays() throws Exception {
		JSONObject applicant = Flow.newCompany("规则科技", "张三");
		JSONObject approver = Flow.colleague(applicant, "李经理", "1");
		post(applicant, "sw_submit_bx_info", claim(approver, "50"));
		ApprMainActivity appr = open(ApprMainActivity.class, work(approver, "审批"));
		click(appr, R.id.ly_split2);
		AdapterView<?> pending = page(appr, 1);
		// The claim must already be listed before the decision made elsewhere, so the screen keeps
		// a stale row.
		rows(pending, 1);
		// The same approver decides through the backend directly, as another phone would.
		decide(approver, apprs(approver, "TYPE_BX").getJSONObject(0).getString("appr_id"), 1);
		rows(pending).get(0).findViewById(R.id.btn_agree).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("该申请已审批");
		// Confirming on the stale row is refused, and the pending list still holds that one row.
		assertEquals(1, rows(pending).size());
	}

	@Test
	public void aRefusedClaimClosesTheSubmittingDialogAndSaysWhy() throws Exception {
		Backend backend = Flow.backend();
		JSONObject applicant = Flow.newCompany("规则科技", "张三");
		JSONObject approver = Flow.colleague(applicant, "李经理", "1");
		Flow.colleague(applicant, "赵财务", "0");
		BXMainActivity main = open(BXMainActivity.class, work(applicant, "报销"));
		click(main, R.id.ly_bottom);
		BXAddActivity add = open(BXAddActivity.class, started(main));
		type(add, R.id.et_total, "80");
		type(add, R.id.et_content, "快递");
		pickThrough(add, R.id.ly_submit1, "李经理");
		// the approver leaves the company before the claim goes out
		synchronized (backend.store) {
			backend.store.users.remove(approver);
		}
		click(add, R.id.ly_submit2);
		// Confirming the second picker sends the claim, and the backend refuses it because the
		// picked approver is gone.
		AllUserActivity finance = pick(started(add), "赵财务");
		toast("审批人不是本企业的同事");
		// After the refusal the submitting dialog is closed, and the picker is not finishing, so
		// the user stays on the picker.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(finance.isFinishing());
	}

	@Test
	public void emptyTabsSayWhatTheyAreEmptyOf() throws Exception {
		JSONObject applicant = Flow.newCompany("规则科技", "张三");
		BXMainActivity bx = open(BXMainActivity.class, work(applicant, "报销"));
		// Each tab's empty text is polled separately, because each text shows only once that
		// page's load comes back empty.
		waitFor(() -> emptyText(bx, 0).equals("暂无已通过的报销") && emptyText(bx, 1).equals("暂无审批中的报销"));
		QJMainActivity qj = open(QJMainActivity.class, work(applicant, "请假"));
		waitFor(() -> emptyText(qj, 0).equals("暂无已通过的请假"));
	}

	static String emptyText(FragmentActivity activity, int index) {
		// tv_empty sits in the list's parent, the page layout. A hidden empty view reads as "", so
		// waitFor keeps polling until the view shows.
		TextView empty = (TextView) ((View) page(activity, index).getParent()).findViewById(R.id.tv_empty);
		return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "";
	}
}
