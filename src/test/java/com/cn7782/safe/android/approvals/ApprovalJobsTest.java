/*
 * Drives leave (请假) and expense (报销) requests from filing to decision under Robolectric. An
 * applicant made by Flow.newCompany files a request, either through the add screen or through a
 * direct post. An approver made by Flow.colleague decides it in ApprMainActivity through decide,
 * and the applicant's screen then shows the outcome. Each screen is opened from the intent the
 * screen before it started. Picker results are handed back before the caller reads its lists.
 * Lists are read through Steps.page and Steps.rows, which wait until the pager page exists and the
 * list shows the expected count, so every assertion runs after loading has finished.
 */
package com.cn7782.safe.android.approvals;

import static com.cn7782.safe.android.Flow.click;
import static com.cn7782.safe.android.Flow.handBack;
import static com.cn7782.safe.android.Flow.open;
import static com.cn7782.safe.android.Flow.pickDate;
import static com.cn7782.safe.android.Flow.post;
import static com.cn7782.safe.android.Flow.rows;
import static com.cn7782.safe.android.Flow.started;
import static com.cn7782.safe.android.Flow.toast;
import static com.cn7782.safe.android.Flow.type;
import static com.cn7782.safe.android.Flow.waitFor;
import static com.cn7782.safe.android.approvals.Steps.badge;
import static com.cn7782.safe.android.approvals.Steps.page;
import static com.cn7782.safe.android.approvals.Steps.pickThrough;
import static com.cn7782.safe.android.approvals.Steps.rows;
import static com.cn7782.safe.android.approvals.Steps.text;
import static com.cn7782.safe.android.approvals.Steps.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cn7782.safe.android.Flow;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.TabActiviy3;
import com.cn7782.safe.android.activity.bx.BXAddActivity;
import com.cn7782.safe.android.activity.bx.BXMainActivity;
import com.cn7782.safe.android.activity.qj.QJAddActivity;
import com.cn7782.safe.android.activity.qj.QJMainActivity;
import com.cn7782.safe.android.activity.qppr.ApprMainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of leave, expense and approval, tried as an applicant and an approver of one company. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {

	/**
	 * Pattern the leave rows use for start and end times. The first test formats its picked
	 * Calendars with it and looks for the results in the row text, so any change to the row's date
	 * format must be mirrored here.
	 */
	static final SimpleDateFormat SHOWN = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	/** The approver taps 同意 or 不同意 on a pending row, writes the comment and confirms. */
	static void decide(AdapterView<?> pending, int row, boolean agree, String comment) {
		// The row index counts the rows Flow.rows returns. The button id decides between agree and
		// disagree, and the dialog that tap opens is then fetched as the latest AlertDialog.
		rows(pending).get(row).findViewById(agree ? R.id.btn_agree : R.id.btn_disagree).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_content)).setText(comment);
		// Clears the recorded toasts so that the following toast check can only be met by a toast
		// raised after this confirm, not by one left from the submission earlier in the test.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("提交成功");
	}

	@Test
	public void sickLeaveFromTomorrowShowsUnderApprovingAndRaisesTheApproversCount() throws Exception {
		JSONObject applicant = Flow.newCompany("请假科技", "张三");
		JSONObject approver = Flow.colleague(applicant, "李经理", "1");
		Flow.colleague(applicant, "王人事", "0");

		// work taps the 请假 grid item on the applicant's 工作 screen and returns the intent that tap
		// started. The main screen is opened from that intent.
		QJMainActivity main = open(QJMainActivity.class, work(applicant, "请假"));
		click(main, R.id.ly_bottom);
		// The add screen's intent is kept so that handBack can later deliver the add screen's
		// result to the main screen that started it.
		Intent addIntent = started(main);
		QJAddActivity add = open(QJAddActivity.class, addIntent);
		// The row is later expected to read 病假, and this tap is the only leave-type choice made in
		// the test.
		click(add, R.id.day2);
		// Start is one day ahead and end one day after start. If now is day D at 14:05, start is
		// D+1 at 14:05 and end is D+2 at 14:05, so both are in the future and end follows start.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(add, R.id.tv_startdate, start);
		pickDate(add, R.id.tv_enddate, end);
		type(add, R.id.et_content, "发烧去医院");
		// Two pickers are opened in turn, one per form button. The 提交成功 toast is checked only
		// after both picks are done.
		pickThrough(add, R.id.ly_submit1, "李经理");
		pickThrough(add, R.id.ly_submit2, "王人事");
		toast("提交成功");
		handBack(main, addIntent, add);

		// Page 1 holds the requests still under approval. rows waits for exactly one row, and text
		// joins the row's visible texts with | so the loop can search for each expected piece.
		String row = text(rows(page(main, 1), 1).get(0));
		for (String shown : new String[] { "发烧去医院", "病假", SHOWN.format(start.getTime()), SHOWN.format(end.getTime()), "李经理", "王人事",
				"还在审批中" }) {
			assertTrue(row + " lacks " + shown, row.contains(shown));
		}

		TabActiviy3 approversWork = Flow.work(approver);
		// The badge is polled until it reads 1, the single pending request, because the approver's
		// screen fills it only after loading.
		waitFor(() -> "1".equals(badge(approversWork, "审批")));
	}

	@Test
	public void approverAgreesWithACommentAndTheApplicantFindsItPassed() throws Exception {
		JSONObject applicant = Flow.newCompany("请假科技", "张三");
		JSONObject approver = Flow.colleague(applicant, "李经理", "1");
		// 86400000 ms is one day, so the leave begins tomorrow and ends a day later. sel_user_ids
		// is empty, so only the approver is named.
		long tomorrow = System.currentTimeMillis() + 86400000L;
		assertEquals("true", post(applicant, "sw_addleave_info", new JSONObject().put("leave_type", "TYPE_BJ").put("leave_desc", "发烧去医院")
				.put("leave_begin_date", tomorrow).put("leave_end_date", tomorrow + 86400000L)
				.put("sel_appr_id", approver.getString("user_id")).put("sel_user_ids", "")).getString("common_return"));

		ApprMainActivity appr = open(ApprMainActivity.class, work(approver, "审批"));
		// Page 0 of the approval screen lists pending leaves, and its single row must name the
		// applicant 张三.
		AdapterView<?> pending = page(appr, 0);
		assertTrue(text(rows(pending, 1).get(0)).contains("张三"));
		decide(pending, 0, true, "注意休息");
		// The decided row must leave the pending list. rows without a count reads the list at once
		// rather than waiting.
		assertEquals(0, rows(pending).size());
		click(appr, R.id.ly_split3);
		// ly_split3 shows page 2, the history. Index 0 there is the section heading, so index 1 is
		// the decided request.
		String history = text(rows(page(appr, 2), 2).get(1));
		// 不同意 is excluded because 同意 is a substring of it, so contains alone would also pass on a
		// disagree.
		assertTrue(history, history.contains("发烧去医院") && history.contains("同意") && !history.contains("不同意"));

		QJMainActivity mine = open(QJMainActivity.class, work(applicant, "请假"));
		// Page 0 of the applicant's leave screen lists passed requests, and the row must carry the
		// approver's comment and name.
		String passed = text(rows(page(mine, 0), 1).get(0));
		assertTrue(passed, passed.contains("注意休息") && passed.contains("李经理"));
	}

	@Test
	public void expenseOf120RejectedWithAReasonLandsUnderRejectedAndInTheExpenseHistory() throws Exception {
		JSONObject applicant = Flow.newCompany("报销科技", "张三");
		JSONObject approver = Flow.colleague(applicant, "李经理", "1");
		Flow.colleague(applicant, "赵财务", "0");

		BXMainActivity main = open(BXMainActivity.class, work(applicant, "报销"));
		click(main, R.id.ly_bottom);
		Intent addIntent = started(main);
		BXAddActivity add = open(BXAddActivity.class, addIntent);
		// The applicant's rejected row is later expected to name the type 交通费, and this is the
		// only type tap in the test.
		click(add, R.id.tv_bxtype1);
		type(add, R.id.et_total, "120元");
		type(add, R.id.et_content, "打车见客户");
		pickThrough(add, R.id.ly_submit1, "李经理");
		pickThrough(add, R.id.ly_submit2, "赵财务");
		handBack(main, addIntent, add);
		// Waits until the claim is the one row under approval on the applicant's side before the
		// approver opens his screen.
		rows(page(main, 1), 1);

		ApprMainActivity appr = open(ApprMainActivity.class, work(approver, "审批"));
		click(appr, R.id.ly_split2);
		// ly_split2 shows page 1, the pending expenses, whose one row must show 120元.
		AdapterView<?> pending = page(appr, 1);
		assertTrue(text(rows(pending, 1).get(0)).contains("120元"));
		decide(pending, 0, false, "没有发票");
		click(appr, R.id.ly_split3);
		AdapterView<?> history = page(appr, 2);
		// the history page was made beside the 报销 page, before the decision: a pull reloads it
		Flow.pull(history, true);
		// Row 0 is the 报销 heading, whose text is 报销|; the replace drops the trailing separator
		// before comparing.
		assertEquals("报销", text(rows(history, 2).get(0)).replace("|", ""));
		// The verdict is shown with its reason inside 【】, for example 不同意【没有发票】.
		assertTrue(text(rows(history).get(1)).contains("不同意【没有发票】"));

		BXMainActivity mine = open(BXMainActivity.class, work(applicant, "报销"));
		click(mine, R.id.ly_split3);
		// Page 2 of the applicant's expense screen must hold the rejected claim with its reason,
		// amount and type name.
		String rejected = text(rows(page(mine, 2), 1).get(0));
		assertTrue(rejected, rejected.contains("没有发票") && rejected.contains("120") && rejected.contains("交通费"));
	}

	@Test
	public void formsRefuseAnEndBeforeTheStartAnEmptyDescriptionAndAnEmptyTotal() throws Exception {
		JSONObject applicant = Flow.newCompany("请假科技", "张三");
		QJMainActivity qj = open(QJMainActivity.class, work(applicant, "请假"));
		click(qj, R.id.ly_bottom);
		QJAddActivity leave = open(QJAddActivity.class, started(qj));
		// Start is two days ahead and end one day ahead, so end falls a day before start.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 2);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(leave, R.id.tv_startdate, start);
		pickDate(leave, R.id.tv_enddate, end);
		click(leave, R.id.ly_submit1);
		// The description is still empty, so the first refusal names it. This shows the
		// description check runs before the date check.
		toast("请输入请假描述");
		type(leave, R.id.et_content, "回老家");
		click(leave, R.id.ly_submit1);
		// With a description typed, the same tap now meets the date rule.
		toast("开始时间不能晚于结束时间");
		// Neither refused tap started a picker.
		assertNull(shadowOf(leave).getNextStartedActivity());

		BXMainActivity bx = open(BXMainActivity.class, work(applicant, "报销"));
		click(bx, R.id.ly_bottom);
		BXAddActivity expense = open(BXAddActivity.class, started(bx));
		type(expense, R.id.et_content, "打车");
		click(expense, R.id.ly_submit2);
		// Only a description was typed, so the refusal names the missing total and nothing is
		// started.
		toast("请输入报销总额");
		assertNull(shadowOf(expense).getNextStartedActivity());
	}
}
