/*
 * Shows one customer's details and up to two of its contacts, and in edit mode lets the user
 * change the shown values. Customer fields come from the Serializable "data" extra, while contacts
 * are fetched by the "cus_id" extra through CustomerApi with this activity as the callback;
 * onGetResult parses the returned array into customerContacts and fills the two contact blocks.
 * The "from" extra picks view mode (edit buttons hidden, dial buttons shown) or edit mode. A
 * single onClick handles every registered button by view id, passing numeric field codes to
 * showEditDailog or a contact number to showDatePickDialog. Edits are written only into the
 * TextViews and into the gender, birth and change-flag fields.
 */
package com.cn7782.safe.android.activity.customer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.CustomerApi;
import com.cn7782.safe.android.model.Customer;
import com.cn7782.safe.android.model.CustomerContact;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.DateUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 客户详情
 */
public class CustomerDetailAcitivty extends CoderActivity implements ApiCallBack,
        View.OnClickListener {
    /**
     * Customer rows, then the same seven rows for contact 1 and contact 2; each edit ImageButton
     * below pairs with the TextView of the same suffix.
     */
    TextView tvCusName, tvCusAddress, tvCusTel, tvCusFax, tvCusEmail, tvCusWebSite, tvCusArea, tvCusRemark;
    TextView tvCon1Name, tvCon1Job, tvCon1Birth, tvCon1Phone, tvCon1Tel, tvCon1Email, tvCon1Remark;
    TextView tvCon2Name, tvCon2Job, tvCon2Birth, tvCon2Phone, tvCon2Tel, tvCon2Email, tvCon2Remark;
    /**
     * tvCon1Sex shows the gender text; tvCon1Man and tvCon1Woman are the two toggle labels whose
     * colours onClick swaps.
     */
    TextView tvCon1Sex, tvCon1Man, tvCon1Woman;// 客户联系人1的 性别 男 女
    TextView tvCon2Sex, tvCon2Man, tvCon2Woman;// 客户联系人2 的 性别 男 女
    ImageButton imgBtnCusCall;//客户电话
    ImageButton imgBtnEditCusName, imgBtnEditCusAddress, imgBtnEditCusTel, imgBtnEditCusFax,
            imgBtnEditCusEmail, imgBtnEditCusWebSite, imgBtnEditCusArea, imgBtnEditCusRemark;
    ImageButton imgBtnEditCon1Name, imgBtnEditCon1Job, imgBtnEditCon1Birth, imgBtnEditCon1Phone, imgBtnEditCon1Tel,
            imgBtnEditCon1Email, imgBtnEditCon1Remark;
    ImageButton imgBtnEditCon2Name, imgBtnEditCon2Job, imgBtnEditCon2Birth, imgBtnEditCon2Phone, imgBtnEditCon2Tel,
            imgBtnEditCon2Email, imgBtnEditCon2Remark;

    ImageButton imgBtnCallCon1Phone, imgBtnCallCon2Phone; // 联系人电话 直拨
    LinearLayout lyCon1SetSex, lyCon2SetSex; // 设置联系人性别布局
    LinearLayout lyContact1, lyContact2;// 联系人布局

    /**
     * Defaults to VIEW when the intent has no "from" extra; any value other than VIEW is handled
     * as edit mode by getIntentData and setCustomerContactData.
     */
    private int from = 1; // 1 表示查看 2 表示可编辑
    public final static int VIEW = 1;
    public final static int UPDATE = 2;

    Dialog dialog;
    /**
     * Stays "" when the intent has no "cus_id" extra, in which case no contact query is made.
     */
    String cus_id = ""; // 客户id
    /**
     * Assigned only from the "data" extra; the customer dial button reads its telephone from here,
     * not from tvCusTel.
     */
    Customer customer; // 被修改的客户对象
    /**
     * Starts empty so the contact dial handlers' size checks are false until a response arrives;
     * onGetResult replaces the whole list.
     */
    List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();// 被修改的联系人

    /**
     * Set to true by every confirmed edit dialog, even when the entered text equals the old value.
     */
    boolean dataHasChange; // 数据是否改变了
    /**
     * Gender code "1" for male or "0" for female, first copied from the server contact and then
     * overwritten by the toggle clicks.
     */
    String con1SexStr = "";// 联系人1的性别
    String con2SexStr = "";// 联系人2的性别
    /**
     * Birth date picked for contact 1, stored as epoch milliseconds in decimal form, the same
     * format setCustomerContact1Data parses from the server.
     */
    String birth1Str = "";
    String birth2Str = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must find the views before setListener attaches to them and
        // before getIntentData fills them and changes their visibility.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.customerdetail);
        initViews();
        setListener();
        getIntentData();

    }

    private void initViews() {
        // The right title-bar button is hidden and the left one acts as back through
        // onBackPressed.
        hideBtnRight();
        getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("客户详情");
        // One progress dialog is created here and reused: getIntentData shows it and onGetResult
        // dismisses it.
        dialog = ProgressDialogUtil.getProgressDialog(this, R.string.loading);
        // 客户
        tvCusName = (TextView) findViewById(R.id.tvCusName);
        tvCusAddress = (TextView) findViewById(R.id.tvCusAddress);
        tvCusTel = (TextView) findViewById(R.id.tvCusTel);
        tvCusFax = (TextView) findViewById(R.id.tvCusFax);
        tvCusEmail = (TextView) findViewById(R.id.tvCusEmail);
        tvCusWebSite = (TextView) findViewById(R.id.tvCusWebSite);
        tvCusArea = (TextView) findViewById(R.id.tvCusArea);
        tvCusRemark = (TextView) findViewById(R.id.tvCusRemark);

        imgBtnEditCusName = (ImageButton) findViewById(R.id.imgBtnEditCusName);
        imgBtnEditCusAddress = (ImageButton) findViewById(R.id.imgBtnEditCusAddress);
        imgBtnEditCusTel = (ImageButton) findViewById(R.id.imgBtnEditCusTel);
        imgBtnEditCusFax = (ImageButton) findViewById(R.id.imgBtnEditCusFax);
        imgBtnEditCusEmail = (ImageButton) findViewById(R.id.imgBtnEditCusEmail);
        imgBtnEditCusWebSite = (ImageButton) findViewById(R.id.imgBtnEditCusWebSite);
        imgBtnEditCusArea = (ImageButton) findViewById(R.id.imgBtnEditCusArea);
        imgBtnEditCusRemark = (ImageButton) findViewById(R.id.imgBtnEditCusRemark);
        imgBtnCusCall = (ImageButton) findViewById(R.id.imgBtnCusCall);

        // 第一个联系人
        tvCon1Name = (TextView) findViewById(R.id.tvCon1Name);
        tvCon1Job = (TextView) findViewById(R.id.tvCon1Job);
        tvCon1Birth = (TextView) findViewById(R.id.tvCon1Birth);
        tvCon1Phone = (TextView) findViewById(R.id.tvCon1Phone);

        tvCon1Tel = (TextView) findViewById(R.id.tvCon1Tel);
        tvCon1Email = (TextView) findViewById(R.id.tvCon1Email);
        tvCon1Remark = (TextView) findViewById(R.id.tvCon1Remark);

        imgBtnEditCon1Name = (ImageButton) findViewById(R.id.imgBtnEditCon1Name);
        imgBtnEditCon1Job = (ImageButton) findViewById(R.id.imgBtnEditCon1Job);
        imgBtnEditCon1Birth = (ImageButton) findViewById(R.id.imgBtnEditCon1Birth);
        imgBtnEditCon1Phone = (ImageButton) findViewById(R.id.imgBtnEditCon1Phone);
        imgBtnEditCon1Tel = (ImageButton) findViewById(R.id.imgBtnEditCon1Tel);
        imgBtnEditCon1Email = (ImageButton) findViewById(R.id.imgBtnEditCon1Email);
        imgBtnEditCon1Remark = (ImageButton) findViewById(R.id.imgBtnEditCon1Remark);


        imgBtnCallCon1Phone = (ImageButton) findViewById(R.id.imgBtnCallCon1Phone);

        // 第二个联系人
        tvCon2Name = (TextView) findViewById(R.id.tvCon2Name);
        tvCon2Job = (TextView) findViewById(R.id.tvCon2Job);
        tvCon2Birth = (TextView) findViewById(R.id.tvCon2Birth);
        tvCon2Phone = (TextView) findViewById(R.id.tvCon2Phone);
        tvCon2Tel = (TextView) findViewById(R.id.tvCon2Tel);
        tvCon2Email = (TextView) findViewById(R.id.tvCon2Email);
        tvCon2Remark = (TextView) findViewById(R.id.tvCon2Remark);

        imgBtnEditCon2Name = (ImageButton) findViewById(R.id.imgBtnEditCon2Name);
        imgBtnEditCon2Job = (ImageButton) findViewById(R.id.imgBtnEditCon2Job);
        imgBtnEditCon2Birth = (ImageButton) findViewById(R.id.imgBtnEditCon2Birth);
        imgBtnEditCon2Phone = (ImageButton) findViewById(R.id.imgBtnEditCon2Phone);
        imgBtnEditCon2Tel = (ImageButton) findViewById(R.id.imgBtnEditCon2Tel);
        imgBtnEditCon2Email = (ImageButton) findViewById(R.id.imgBtnEditCon2Email);
        imgBtnEditCon2Remark = (ImageButton) findViewById(R.id.imgBtnEditCon2Remark);

        imgBtnCallCon2Phone = (ImageButton) findViewById(R.id.imgBtnCallCon2Phone);

        lyContact1 = (LinearLayout) findViewById(R.id.lyContact1);
        lyContact2 = (LinearLayout) findViewById(R.id.lyContact2);
        lyCon1SetSex = (LinearLayout) findViewById(R.id.lyCon1SetSex);
        lyCon2SetSex = (LinearLayout) findViewById(R.id.lyCon2SetSex);

        tvCon1Sex = (TextView) findViewById(R.id.tvCon1Sex);
        tvCon1Man = (TextView) findViewById(R.id.tvCon1Man);
        tvCon1Woman = (TextView) findViewById(R.id.tvCon1Woman);

        tvCon2Sex = (TextView) findViewById(R.id.tvCon2Sex);
        tvCon2Man = (TextView) findViewById(R.id.tvCon2Man);
        tvCon2Woman = (TextView) findViewById(R.id.tvCon2Woman);
    }

    private void setListener() {
        // 编辑客户信息 弹出输入框
        imgBtnEditCusName.setOnClickListener(this);
        imgBtnEditCusAddress.setOnClickListener(this);
        imgBtnEditCusTel.setOnClickListener(this);
        imgBtnEditCusFax.setOnClickListener(this);
        imgBtnEditCusEmail.setOnClickListener(this);
        imgBtnEditCusWebSite.setOnClickListener(this);
        imgBtnEditCusArea.setOnClickListener(this);
        imgBtnEditCusRemark.setOnClickListener(this);
        imgBtnCusCall.setOnClickListener(this);

        imgBtnEditCon1Name.setOnClickListener(this);
        imgBtnEditCon1Job.setOnClickListener(this);
        imgBtnEditCon1Birth.setOnClickListener(this);
        imgBtnEditCon1Phone.setOnClickListener(this);
        imgBtnEditCon1Tel.setOnClickListener(this);
        imgBtnEditCon1Email.setOnClickListener(this);
        imgBtnEditCon1Remark.setOnClickListener(this);

        imgBtnCallCon1Phone.setOnClickListener(this);

        imgBtnEditCon2Name.setOnClickListener(this);
        imgBtnEditCon2Job.setOnClickListener(this);
        imgBtnEditCon2Birth.setOnClickListener(this);
        imgBtnEditCon2Phone.setOnClickListener(this);
        imgBtnEditCon2Tel.setOnClickListener(this);
        imgBtnEditCon2Email.setOnClickListener(this);
        imgBtnEditCon2Remark.setOnClickListener(this);

        imgBtnCallCon2Phone.setOnClickListener(this);
    }

    private void getIntentData() {
        // The three extras are read independently, so a caller may pass any combination of them.
        Intent intent = getIntent();
        if (intent.hasExtra("cus_id")) {
            cus_id = intent.getStringExtra("cus_id");
            // The progress dialog is shown before the request and dismissed in onGetResult, on
            // both the error and the success path.
            dialog.show();
            queryDetailByCusId(cus_id);
        }
        if (intent.hasExtra("data")) {
            customer = (Customer) intent.getSerializableExtra("data");
            // Customer fields are filled at once from the extra; only the contacts wait for the
            // network reply.
            setCustomerData(customer);
        }
        if (intent.hasExtra("from")) {
            from = intent.getIntExtra("from", VIEW);
        }
        // In view mode all edit buttons are removed and both dial buttons are shown, whether or
        // not a contact exists yet.
        if (from == VIEW) {// 查看详情
            imgBtnEditCusName.setVisibility(View.GONE);
            imgBtnEditCusAddress.setVisibility(View.GONE);
            imgBtnEditCusTel.setVisibility(View.GONE);
            imgBtnEditCusFax.setVisibility(View.GONE);
            imgBtnEditCusEmail.setVisibility(View.GONE);
            imgBtnEditCusWebSite.setVisibility(View.GONE);
            imgBtnEditCusArea.setVisibility(View.GONE);
            imgBtnEditCusRemark.setVisibility(View.GONE);

            imgBtnEditCon1Name.setVisibility(View.GONE);
            imgBtnEditCon1Job.setVisibility(View.GONE);
            imgBtnEditCon1Birth.setVisibility(View.GONE);
            imgBtnEditCon1Phone.setVisibility(View.GONE);
            imgBtnEditCon1Tel.setVisibility(View.GONE);
            imgBtnEditCon1Email.setVisibility(View.GONE);
            imgBtnEditCon1Remark.setVisibility(View.GONE);

            imgBtnEditCon2Name.setVisibility(View.GONE);
            imgBtnEditCon2Job.setVisibility(View.GONE);
            imgBtnEditCon2Birth.setVisibility(View.GONE);
            imgBtnEditCon2Phone.setVisibility(View.GONE);
            imgBtnEditCon2Tel.setVisibility(View.GONE);
            imgBtnEditCon2Email.setVisibility(View.GONE);
            imgBtnEditCon2Remark.setVisibility(View.GONE);

            imgBtnCallCon1Phone.setVisibility(View.VISIBLE);
            imgBtnCallCon2Phone.setVisibility(View.VISIBLE);
        } else {// 编辑页面  联系人电话按钮先隐藏 只有当电话号码不为空的时候才显示
            // These GONE settings are overridden later by setCustomerContact1Data or
            // setCustomerContact2Data when a loaded contact has a phone number.
            imgBtnCallCon1Phone.setVisibility(View.GONE);
            imgBtnCallCon2Phone.setVisibility(View.GONE);
        }
    }

    private void setCustomerData(Customer customer) {
        // Each customer field is copied straight to its row; setText receives whatever the getter
        // returns.
        tvCusName.setText(customer.getCus_name());
        tvCusAddress.setText(customer.getCus_address());
        tvCusTel.setText(customer.getCus_tel());
        tvCusFax.setText(customer.getCus_fax());
        tvCusEmail.setText(customer.getCus_email());
        tvCusWebSite.setText(customer.getCus_website());
        // Area is province and city joined with no separator, for example province "广东" and city
        // "深圳" display as "广东深圳".
        tvCusArea.setText(new StringBuilder().append(customer.getCus_province()).append(customer.getCus_city()).toString());
        tvCusRemark.setText(customer.getCus_remark());
    }

    /**
     * Sets block visibility by list size, then fills one block per contact in list order; sizes
     * above two match no branch, so visibility stays as it was and no block is filled.
     */
    private void setCustomerContactData(List<CustomerContact> customerContacts) {
        if (customerContacts.size() == 2) { // 有两个联系人
            lyContact1.setVisibility(View.VISIBLE);
            lyContact2.setVisibility(View.VISIBLE);
        } else if (customerContacts.size() == 1) { // 有一个联系人
            lyContact1.setVisibility(View.VISIBLE);
            lyContact2.setVisibility(View.GONE);
        } else if (customerContacts.size() == 0) { // 没有联系人
            // With no contacts, edit mode keeps the first block visible so a contact can still be
            // entered, while view mode hides it.
            if (from == VIEW) {
                lyContact1.setVisibility(View.GONE);
            } else {
                lyContact1.setVisibility(View.VISIBLE);
            }
            lyContact2.setVisibility(View.GONE);
        }

        if (customerContacts.size() > 0) {
            if (customerContacts.size() == 1) {
                // The first list element always fills the contact-1 rows and the second fills the
                // contact-2 rows.
                setCustomerContact1Data(customerContacts.get(0));
            } else if (customerContacts.size() == 2) {
                setCustomerContact1Data(customerContacts.get(0));
                setCustomerContact2Data(customerContacts.get(1));
            }
        }
    }

    /**
     * Copies one contact into the contact-1 rows and also sets con1SexStr and the contact-1 dial
     * button's visibility.
     */
    private void setCustomerContact1Data(CustomerContact customerContact) {
        tvCon1Name.setText(customerContact.getContact_name());
        tvCon1Job.setText(customerContact.getContact_job());
        // 生日选择
        if (!TextUtils.isEmpty(customerContact.getContact_birth())) {
            // contact_birth must be epoch milliseconds as a decimal string; anything else makes
            // Long.parseLong throw, and on the onGetResult path that exception is caught there with
            // an error tip, but the remaining contact fields (gender, phone, tel, email, remark) are never
            // filled. Server dates show as yyyy/MM/dd.
            tvCon1Birth.setText(DateUtil.formartDate("yyyy/MM/dd", DateUtil.getDateFromMilliseconds(Long.parseLong(customerContact.getContact_birth()))));
        }
        // 性别 1男 0 女
        if (!TextUtils.isEmpty(customerContact.getContact_gender())) {
            // Only "1" shows 男; any other non-empty code, such as "0", shows 女, and an empty code
            // clears the row.
            if ("1".equals(customerContact.getContact_gender())) {
                tvCon1Sex.setText("男");
            } else {
                tvCon1Sex.setText("女");
            }
        } else {
            tvCon1Sex.setText("");
        }
        // The raw code is kept so the gender toggles start from the server's value.
        con1SexStr = customerContact.getContact_gender();

        tvCon1Phone.setText(customerContact.getContact_phone());
        // 电话号码拨打按钮设置
        if (!TextUtils.isEmpty(customerContact.getContact_phone())) {
            // Showing the button here overrides the GONE that getIntentData set in edit mode, so a
            // contact with a phone can be dialled in either mode.
            imgBtnCallCon1Phone.setVisibility(View.VISIBLE);
        } else {
            imgBtnCallCon1Phone.setVisibility(View.GONE);
        }

        tvCon1Tel.setText(customerContact.getContact_tel());
        tvCon1Email.setText(customerContact.getContact_email());
        tvCon1Remark.setText(customerContact.getContact_remark());
    }

    /**
     * Same steps as setCustomerContact1Data for the second block, writing con2SexStr and the
     * contact-2 dial button.
     */
    private void setCustomerContact2Data(CustomerContact customerContact) {
        tvCon2Name.setText(customerContact.getContact_name());
        tvCon2Job.setText(customerContact.getContact_job());
        if (!TextUtils.isEmpty(customerContact.getContact_birth())) {
            // The same epoch-millisecond parse as for contact 1; a non-numeric value throws here
            // before gender, phone, tel, email and remark are set.
            tvCon2Birth.setText(DateUtil.formartDate("yyyy/MM/dd", DateUtil.getDateFromMilliseconds(Long.parseLong(customerContact.getContact_birth()))));
        }
        if (!TextUtils.isEmpty(customerContact.getContact_gender())) {
            if ("1".equals(customerContact.getContact_gender())) {
                tvCon2Sex.setText("男");
            } else {
                tvCon2Sex.setText("女");
            }
        } else {
            tvCon2Sex.setText("");
        }
        // Copied even when empty, so a later toggle click is what sets a code for a contact
        // without one.
        con2SexStr = customerContact.getContact_gender();

        tvCon2Phone.setText(customerContact.getContact_phone());
        if (!TextUtils.isEmpty(customerContact.getContact_phone())) {
            imgBtnCallCon2Phone.setVisibility(View.VISIBLE);
        } else {
            imgBtnCallCon2Phone.setVisibility(View.GONE);
        }
        tvCon2Tel.setText(customerContact.getContact_tel());
        tvCon2Email.setText(customerContact.getContact_email());
        tvCon2Remark.setText(customerContact.getContact_remark());
    }

    private void queryDetailByCusId(String cus_id) {
        // Passes this activity as the ApiCallBack, so the reply is handled in onGetResult.
        CustomerApi.querycusdetail_info(cus_id, CustomerDetailAcitivty.this);
    }

    @Override
    public void onGetResult(JSONObject response, String apiName, int errorCode) {

        // Dismissed before the response is inspected, so the spinner closes on both failure and
        // success.
        if (dialog != null) {
            dialog.dismiss();
        }
        LogUtil.d("response", apiName + ":" + response.toString());
        // An errorCode of 0 means the request failed; any other code moves on to parsing.
        if (errorCode == 0) { // 网络错误
            ToastUtil.showMessage(this, R.string.error_service_tip);
        } else {
            try {
                // Contacts are read only when checkCommonReturn accepts the response; otherwise
                // the contact blocks keep their layout state.
                if (checkCommonReturn(response)) {
                    JSONArray returnInfo = JsonUtil.getReturnInfoArray(response);
                    // Replacing the field also changes what the contact dial buttons use, since
                    // they index into this list.
                    customerContacts = JsonUtil.parseCustomerContactList(returnInfo);
                    setCustomerContactData(customerContacts);
                }
            } catch (Exception e) {
                // Covers JSON parsing failures and the birth-date parse in the contact setters;
                // the user sees the same service-error tip as for a network failure.
                LogUtil.e("coder", String.valueOf(e));
                ToastUtil.showMessage(this, R.string.error_service_tip);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every registered button comes through this one handler; the edit buttons map to numeric
        // codes whose tens digit picks the record (0 customer, 1 contact 1, 2 contact 2) and whose
        // units digit picks the field.
        switch (v.getId()) {
            case R.id.tvCon1Man: // 联系人1的性别 男士按钮相应
                tvCon1Woman.setTextColor(getResources().getColor(R.color.toggle_off_color));
                tvCon1Man.setTextColor(getResources().getColor(R.color.toggle_on_color));
                // The chosen toggle gets the "on" colour and the other the "off" colour, and the
                // code is stored as "1" for male or "0" for female.
                con1SexStr = "1";
                break;
            case R.id.tvCon1Woman: // 联系人1的性别 女士按钮相应
                tvCon1Man.setTextColor(getResources().getColor(R.color.toggle_off_color));
                tvCon1Woman.setTextColor(getResources().getColor(R.color.toggle_on_color));
                con1SexStr = "0";
                break;
            case R.id.tvCon2Man: // 联系人2的性别 男士按钮相应
                con2SexStr = "1";
                tvCon2Woman.setTextColor(getResources().getColor(R.color.toggle_off_color));
                tvCon2Man.setTextColor(getResources().getColor(R.color.toggle_on_color));
                break;
            case R.id.tvCon2Woman: // 联系人2的性别 女士按钮相应
                con2SexStr = "0";
                tvCon2Man.setTextColor(getResources().getColor(R.color.toggle_off_color));
                tvCon2Woman.setTextColor(getResources().getColor(R.color.toggle_on_color));
                break;
            case R.id.imgBtnEditCusName: // 编辑客户名称
                showEditDailog(1);
                break;
            case R.id.imgBtnEditCusAddress: // 编辑客户地址
                showEditDailog(2);
                break;
            case R.id.imgBtnCusCall:// 拨打客户电话
                // The number comes from the customer object loaded from the intent, not from
                // tvCusTel, so an edited telephone is not what gets dialled.
                if (!TextUtils.isEmpty(customer.getCus_tel())) {
                    CommonUtil.callPhoneNum(this, customer.getCus_tel());
                }
                break;
            case R.id.imgBtnEditCusTel: // 编辑 客户电话
                showEditDailog(3);
                break;
            case R.id.imgBtnEditCusFax: // 编辑 客户传真
                showEditDailog(4);
                break;
            case R.id.imgBtnEditCusEmail: // 编辑客户邮箱
                showEditDailog(5);
                break;
            case R.id.imgBtnEditCusWebSite: // 编辑客户网站
                showEditDailog(6);
                break;
            case R.id.imgBtnEditCusRemark: // 编辑 客户备注
                showEditDailog(8);
                break;

            case R.id.imgBtnEditCon1Name: // 编辑 联系人1 名字
                showEditDailog(11);
                break;
            case R.id.imgBtnEditCon1Job: // 编辑 联系人1 工作
                showEditDailog(12);
                break;
            case R.id.imgBtnEditCon1Birth: // 编辑联系人1 出生
                // Birth fields use a date picker instead of the text dialog, so code 13 has no
                // text-dialog case.
                showDatePickDialog(1);
                break;
            case R.id.imgBtnCallCon1Phone: // 联系人1 直拨电话
                // Dials the number as loaded from the server, not the text in tvCon1Phone; the
                // size check keeps this a no-op before contacts arrive.
                if (customerContacts.size() > 0) {
                    LogUtil.e("coder", "tel:" + customerContacts.get(0).getContact_phone());
                    if (!TextUtils.isEmpty(customerContacts.get(0).getContact_phone())) {
                        CommonUtil.callPhoneNum(this, customerContacts.get(0).getContact_phone());
                    }
                }
                break;
            case R.id.imgBtnEditCon1Phone: // 编辑联系人1 电话
                // Code 14 means contact 1 (tens digit 1), field 4 (phone).
                showEditDailog(14);
                break;
            case R.id.imgBtnEditCon1Tel: // 编辑联系人1 座机
                showEditDailog(15);
                break;
            case R.id.imgBtnEditCon1Email: // 编辑联系人1 邮箱
                showEditDailog(16);
                break;
            case R.id.imgBtnEditCon1Remark: // 编辑联系人1 备注
                showEditDailog(17);
                break;


            case R.id.imgBtnEditCon2Name: // 编辑 联系人2 名字
                showEditDailog(21);
                break;
            case R.id.imgBtnEditCon2Job: // 编辑 联系人2 工作
                showEditDailog(22);
                break;
            case R.id.imgBtnEditCon2Birth: // 编辑 联系人2 出生
                showDatePickDialog(2);
                break;
            case R.id.imgBtnCallCon2Phone: // 联系人2 直拨电话
                // Contact 2 is index 1, so at least two contacts must be loaded before anything is
                // dialled.
                if (customerContacts.size() > 1) {
                    if (!TextUtils.isEmpty(customerContacts.get(1).getContact_phone()))
                        CommonUtil.callPhoneNum(this, customerContacts.get(1).getContact_phone());
                }
                break;
            case R.id.imgBtnEditCon2Phone: // 编辑联系人2 电话
                // Code 24 means contact 2 (tens digit 2), field 4 (phone).
                showEditDailog(24);
                break;
            case R.id.imgBtnEditCon2Tel: // 编辑联系人2 座机
                showEditDailog(25);
                break;
            case R.id.imgBtnEditCon2Email: // 编辑联系人2 邮箱
                showEditDailog(26);
                break;
            case R.id.imgBtnEditCon2Remark: // 编辑联系人2 备注
                showEditDailog(27);
                break;
        }
    }

    /**
     * Builds a new dialog and inflates a new input view on each call; on confirm the entered text
     * goes into the TextView that the type code selects, and cancel just closes the dialog.
     */
    private void showEditDailog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = "";
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_layout, null);
        builder.setTitle(title).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the type switch, so a confirm with a code that matches no
                // case still counts as a change.
                dataHasChange = true;
                EditText et = (EditText) view.findViewById(R.id.et_content);
                // The text is read once here, before the switch, and the same value is written for
                // every type.
                String userMsg = et.getText().toString();
                switch (type) {
                    case 1:
                        // Codes 1 to 6 and 8 are customer fields: name, address, telephone, fax,
                        // email, website, remark.
                        tvCusName.setText(userMsg);
                        break;
                    case 2:
                        tvCusAddress.setText(userMsg);
                        break;
                    case 3:
                        et.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                        tvCusTel.setText(userMsg);
                        break;
                    case 4: // 公司传真
                        tvCusFax.setText(userMsg);
                        break;
                    case 5:
                        et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        tvCusEmail.setText(userMsg);
                        break;
                    case 6:
                        et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        tvCusWebSite.setText(userMsg);
                        break;
                    case 8: // 公司备注
                        tvCusRemark.setText(userMsg);
                        break;
                    case 11:// 联系人1 姓名
                        // Codes 11 to 17 and 21 to 27 are the contact fields; for example 16
                        // writes contact 1's email and 27 writes contact 2's remark.
                        tvCon1Name.setText(userMsg);
                        break;
                    case 12:// 联系人1 职业
                        tvCon1Job.setText(userMsg);
                        break;
                    case 14:// 联系人1 电话
                        tvCon1Phone.setText(userMsg);
                        break;
                    case 15:// 联系人1 座机
                        tvCon1Tel.setText(userMsg);
                        break;
                    case 16:// 联系人1 邮箱
                        tvCon1Email.setText(userMsg);
                        break;
                    case 17:// 联系人1 备注
                        tvCon1Remark.setText(userMsg);
                        break;
                    case 21:// 联系人2 姓名
                        tvCon2Name.setText(userMsg);
                        break;
                    case 22:
                        tvCon2Job.setText(userMsg);
                        break;
                    case 24:// 联系人2 电话
                        tvCon2Phone.setText(userMsg);
                        break;
                    case 25:// 联系人2 座机
                        tvCon2Tel.setText(userMsg);
                        break;
                    case 26:// 联系人2 邮箱
                        tvCon2Email.setText(userMsg);
                        break;
                    case 27:// 联系人2 备注
                        tvCon2Remark.setText(userMsg);
                        break;

                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling changes no TextView and leaves dataHasChange as it was.
                dialog.cancel();
            }
        }).create().show();
    }

    /**
     * 出生日期 选择
     *
     * @param type 1 联系人1 生日选择时间 2 联系人2 生日选择时间
     */
    private void showDatePickDialog(final int type) {
        // The picker opens at today's date, not at the contact's stored birth date.
        Calendar nowCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are replaced, so the stored milliseconds keep the
                // current time of day from getInstance.
                calendar.set(year, month, dayOfMonth);
                // Type 1 writes contact 1's fields; any other value writes contact 2's.
                if (type == 1) {
                    birth1Str = String.valueOf(calendar.getTimeInMillis());
                    // The month from the picker is zero-based, so picking 5 March 2020 gives month
                    // 2 and displays "2020-3-5", while server dates are shown as yyyy/MM/dd.
                    tvCon1Birth.setText(new StringBuilder().append(year)
                            .append("-").append((month + 1)).append("-")
                            .append(dayOfMonth).toString());
                } else {
                    birth2Str = String.valueOf(calendar.getTimeInMillis());
                    tvCon2Birth.setText(new StringBuilder().append(year)
                            .append("-").append((month + 1)).append("-")
                            .append(dayOfMonth).toString());
                }

            }
        }, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));

        // The title is set after construction, replacing the dialog's default title.
        datePickerDialog.setTitle("选择生日");
        datePickerDialog.show();
    }

}
