/*
 * Collects an expense claim made of one of eight type tabs, a total and a description, then hands
 * off to a user picker that is opened twice with different request codes. The first bottom button
 * opens the picker to choose an approver, and its result fills sel_appr_id and relabels that
 * button. The second button requires that approver and a network connection, then opens the picker
 * with every form value as extras. When that second picker returns RESULT_OK, this screen returns
 * RESULT_OK and closes. The selected type lives in bx_type, and switchTextViewBackground keeps it
 * in step with the tab highlight.
 */
package com.cn7782.safe.android.activity.bx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.dep.AllUserActivity;
import com.cn7782.safe.android.constrant.FromConstant;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.view.BottomSubmitBtn;

/**
 * <p>Description: 报销申请界面</p>
 */
public class BXAddActivity extends CoderActivity implements View.OnClickListener {

    /**
     * Total and description inputs; both are read as plain text and validate only checks that they
     * are non-empty, so any characters pass.
     */
    private EditText et_total, et_content;

    /**
     * Two-action bottom bar; after a successful approver pick its first label is replaced with the
     * chosen name, while the second label stays fixed.
     */
    private BottomSubmitBtn bottom_subitbtn;

    //选择审批人
    private static final int USERCHOSE_APPRID_REQUESTCODE = 1;
    /**
     * Both launches target AllUserActivity, so these codes are the only way onActivityResult tells
     * an approver pick (1) from the finance hand-off (2).
     */
    private static final int USERCHOSE_CW_REQUESTCODE = 2;

    /**
     * Stays empty until an approver pick returns an apprid extra; submit2Click does nothing beyond
     * a toast while it is empty.
     */
    private String sel_appr_id = "";// 选择审批人的id
    /**
     * Assigned only by switchTextViewBackground as TYPE_1 to TYPE_8, and preselected to TYPE_4
     * during setup, so it is non-empty once onCreate has run.
     */
    private String bx_type = "";//当前选择的报销类型

    /**
     * The eight type tabs behave as a single-choice group: after any call to
     * switchTextViewBackground with 1 to 8, exactly one tab has the pressed style.
     */
    private TextView tv_bxtype1, tv_bxtype2, tv_bxtype3, tv_bxtype4, tv_bxtype5, tv_bxtype6, tv_bxtype7, tv_bxtype8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById binds the fields, and the fields must be
        // bound before setListener attaches listeners, or those calls would dereference null
        // fields.
        setContentLayout(R.layout.bxadd);
        findViewById();
        setListener();
    }


    /**
     * Binds the inputs and tabs, labels both bottom buttons, wires the title bar's left button to
     * back navigation and hides the right one, then preselects a type.
     */
    private void findViewById() {
        et_total = (EditText) findViewById(R.id.et_total);
        et_content = (EditText) findViewById(R.id.et_content);

        bottom_subitbtn = ((BottomSubmitBtn) findViewById(R.id.bottom_subitbtn));
        bottom_subitbtn.setTvSubmit1Text("选择审批人");
        bottom_subitbtn.setTvSubmit2Text("抄送给财务");

        setTitle("报销申请");
        getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        hideBtnRight();

        tv_bxtype1 = (TextView) findViewById(R.id.tv_bxtype1);
        tv_bxtype2 = (TextView) findViewById(R.id.tv_bxtype2);
        tv_bxtype3 = (TextView) findViewById(R.id.tv_bxtype3);
        tv_bxtype4 = (TextView) findViewById(R.id.tv_bxtype4);
        tv_bxtype5 = (TextView) findViewById(R.id.tv_bxtype5);
        tv_bxtype6 = (TextView) findViewById(R.id.tv_bxtype6);
        tv_bxtype7 = (TextView) findViewById(R.id.tv_bxtype7);
        tv_bxtype8 = (TextView) findViewById(R.id.tv_bxtype8);
        // Preselecting type 4 gives the form a highlighted tab and a non-empty bx_type from the
        // start, so validate's type check already passes on first use.
        switchTextViewBackground(4);
    }

    private void setListener() {

        // All eight tabs share this activity's onClick, which maps the tapped view id to its
        // index.
        tv_bxtype1.setOnClickListener(this);
        tv_bxtype2.setOnClickListener(this);
        tv_bxtype3.setOnClickListener(this);
        tv_bxtype4.setOnClickListener(this);
        tv_bxtype5.setOnClickListener(this);
        tv_bxtype6.setOnClickListener(this);
        tv_bxtype7.setOnClickListener(this);
        tv_bxtype8.setOnClickListener(this);

        et_total.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });

        bottom_subitbtn.setOnSubmitOnClickListener(new BottomSubmitBtn.OnSubmitOnClickListener() {

            // Picking an approver must not require one yet, so validate(false) checks only type,
            // total and description, and nothing is launched if any of them is empty.
            @Override
            public void submit1Click() {
                Intent intent = new Intent(
                        BXAddActivity.this,
                        AllUserActivity.class);
                if (validate(false)) {
                    intent.putExtra("from", FromConstant.SELPERSON.FROM_SELAPPR);
                    intent.putExtra("signSel", true);
                    // The picker's answer comes back under USERCHOSE_APPRID_REQUESTCODE and is
                    // read in onActivityResult.
                    startActivityForResult(intent, USERCHOSE_APPRID_REQUESTCODE);
                }
            }

            // Second step: it needs an approver from an earlier pick, because validate(true) is
            // used here, and it needs a network connection. If either is missing, a toast is shown
            // and the form stays open.
            @Override
            public void submit2Click() {
                if (validate(true)) {
                    if (NetWorkUtil.isNetworkAvailable(BXAddActivity.this)) {
                        Intent intent = new Intent(
                                BXAddActivity.this,
                                AllUserActivity.class);
                        // All form values ride along as extras; this activity sends nothing itself
                        // and only waits for RESULT_OK under USERCHOSE_CW_REQUESTCODE.
                        intent.putExtra("from", FromConstant.SELPERSON.FROM_SELCF);
                        intent.putExtra("bx_type", bx_type);
                        intent.putExtra("bx_desc", et_content.getText().toString());

                        String total;
                        // If the total text contains the currency character, its last character is
                        // cut off, so "120元" is sent as "120"; text without that character, such
                        // as "120", is sent unchanged.
                        if (et_total.getText().toString().indexOf("元") != -1) {
                            total = et_total.getText().toString().substring(0, et_total.getText().toString().length() - 1);
                        } else {
                            total = et_total.getText().toString();
                        }
                        intent.putExtra("bx_total", total);
                        intent.putExtra("sel_appr_id", sel_appr_id);
                        startActivityForResult(intent, USERCHOSE_CW_REQUESTCODE);
                    } else {
                        // Without a network only a toast appears, and the typed values, the chosen
                        // type and the chosen approver are all kept.
                        ToastUtil.showMessage(BXAddActivity.this, R.string.not_connected_network);
                    }
                }
            }
        });
    }

    /**
     * 校验输入
     *
     * @param isvalidAppr 是否校验审批人
     * @return boolean
     */
    private boolean validate(boolean isvalidAppr) {
        // Checks run in a fixed order and stop at the first failure, so only one toast shows at a
        // time, in the order type, total, description, then approver when requested.
        if (TextUtils.isEmpty(bx_type)) {
            ToastUtil.showMessage(this, "请输入报销类型");
            return false;
        }
        if (TextUtils.isEmpty(et_total.getText().toString())) {
            ToastUtil.showMessage(this, "请输入报销总额");
            return false;
        }
        if (TextUtils.isEmpty(et_content.getText().toString())) {
            ToastUtil.showMessage(this, "请输入报销描述");
            return false;
        }
        // Only the finance hand-off passes true, since the approver pick launched with false is
        // what fills sel_appr_id.
        if (isvalidAppr && TextUtils.isEmpty(sel_appr_id)) {
            ToastUtil.showMessage(this, "请选择审批人");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; a cancelled picker leaves the form, the approver and the
        // button label as they were.
        switch (resultCode) {
            case RESULT_OK:
                // A successful finance hand-off ends this screen and reports RESULT_OK to the
                // activity that started it.
                if (requestCode == USERCHOSE_CW_REQUESTCODE) {
                    setResult(RESULT_OK);
                    finish();
                } else if (requestCode == USERCHOSE_APPRID_REQUESTCODE) {
                    // Each extra is read only when present, so a result without apprid keeps the
                    // previous approver, and one without selName keeps the current button label.
                    if (data.hasExtra("apprid")) {
                        sel_appr_id = data.getStringExtra("apprid");
                    }
                    if (data.hasExtra("selName")) {
                        String selName = data.getStringExtra("selName");
                        bottom_subitbtn
                                .setTvSubmit1Text("审批人:" + selName);
                    }
                }
                break;
            default:
                break;

        }
        // The superclass is called after local handling, for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab id to its index 1 to 8; an id not listed matches no case and changes
        // nothing.
        switch (v.getId()) {
            case R.id.tv_bxtype1:
                switchTextViewBackground(1);
                break;
            case R.id.tv_bxtype2:
                switchTextViewBackground(2);
                break;
            case R.id.tv_bxtype3:
                switchTextViewBackground(3);
                break;
            case R.id.tv_bxtype4:
                switchTextViewBackground(4);
                break;
            case R.id.tv_bxtype5:
                switchTextViewBackground(5);
                break;
            case R.id.tv_bxtype6:
                switchTextViewBackground(6);
                break;
            case R.id.tv_bxtype7:
                switchTextViewBackground(7);
                break;
            case R.id.tv_bxtype8:
                switchTextViewBackground(8);
                break;
        }
    }

    /**
     * Sets bx_type to the matching TYPE_ code and restyles all eight tabs: the chosen tab gets
     * white text on the pressed colour, and the other seven get the tab font colour on the normal
     * colour. Because every case resets all the other tabs, the previous highlight is cleared
     * whatever it was. For example, which=3 gives bx_type TYPE_3 with only tv_bxtype3 highlighted.
     * A value outside 1 to 8 matches no case and leaves both bx_type and the tabs unchanged.
     */
    private void switchTextViewBackground(int which) {
        switch (which) {
            case 1:
                bx_type = "TYPE_1";
                tv_bxtype1.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 2:
                bx_type = "TYPE_2";
                tv_bxtype2.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 3:
                bx_type = "TYPE_3";
                tv_bxtype3.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 4:
                bx_type = "TYPE_4";
                tv_bxtype4.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 5:
                bx_type = "TYPE_5";
                tv_bxtype5.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 6:
                bx_type = "TYPE_6";
                tv_bxtype6.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 7:
                bx_type = "TYPE_7";
                tv_bxtype7.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype8.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_normal);
                break;
            case 8:
                bx_type = "TYPE_8";
                tv_bxtype8.setTextColor(getResources().getColor(R.color.white));
                tv_bxtype8.setBackgroundResource(R.color.btn_color_pressed);
                tv_bxtype2.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype2.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype3.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype3.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype4.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype4.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype5.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype5.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype6.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype6.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype7.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype7.setBackgroundResource(R.color.btn_color_normal);
                tv_bxtype1.setTextColor(getResources().getColor(R.color.tab_font_color));
                tv_bxtype1.setBackgroundResource(R.color.btn_color_normal);
                break;
        }
    }
}
