/*
 * Shows the device's contacts that have a mobile number in a searchable, letter-indexed checklist
 * and submits the checked ones to the member-add API. onCreate shows a progress dialog and starts
 * readContact, which queries the contacts provider on a background thread and posts the result to
 * handler. The handler builds the ContactAdapter, so adapter stays null until that message
 * arrives, and every listener that uses it relies on the load having finished. submitMemberAdd
 * turns the adapter's selection map into a "name:number" list and calls MemberApi. parseJsonObject
 * then either returns RESULT_OK to the caller or, when the "isRegirst" extra is set, moves on to
 * KQSetActivity.
 */
package com.cn7782.safe.android.activity.contactsel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.KQSetActivity;
import com.cn7782.safe.android.adapter.ContactAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.model.ContactModel;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.ValidataUtils;
import com.cn7782.safe.android.view.MySideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系人列表
 */
public class ContactListActivity extends CoderActivity {
    ListView lv_datas;
    ContactAdapter adapter;
    /**
     * Holds the activity itself; submitMemberAdd passes it to the toast, network and preference
     * helpers.
     */
    private Context context = this;
    LinearLayout btn_ok;
    // 右侧边栏
    private MySideBar mysidebar;
    private TextView tvLetter;
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private final OverlayThread overlayThread = new OverlayThread();
    LinearLayout btn_after;
    /**
     * Starts empty and is replaced by the handler with the loaded list; submitMemberAdd walks this
     * list and looks each contact up in the adapter's selection map.
     */
    List<ContactModel> contactModels = new ArrayList<ContactModel>();
    /**
     * Shared by the loading and the adding progress dialogs; each flow reassigns it before showing
     * it.
     */
    private Dialog dialog;


    /** 通用标题 */
    View titleView;
    TextView tvTitle;
    Button btnLeft,btnRight;

    EditText etFilter;

    ImageView imgTip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown before the layout is set and dismissed by handler once the contact list has been
        // delivered.
        dialog = ProgressDialogUtil.getProgressDialog(this, "正在载入联系人，请稍等...");
        if (dialog != null)dialog.show();

        View layout = super.getLayoutInflater().inflate(R.layout.contacts,null);
        setContentView(layout);
        titleView = layout.findViewById(R.id.common_title);

        tvTitle = (TextView) titleView.findViewById(R.id.mainactivity_title);
        btnLeft = (Button) titleView.findViewById(R.id.main_left_button);
        btnRight = (Button) titleView.findViewById(R.id.main_right_button);

        tvTitle.setText("添加同事");

        btnLeft.setText("返回");
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "isRegirst" extra marks the wizard flow; there, going back opens
                // KQSetActivity instead of returning to the previous screen.
                boolean isRegirst = getIntent().getBooleanExtra("isRegirst", false);
                if(isRegirst){
                    gotoHomeActivity();
                }else{
                    onBackPressed();
                }
            }
        });

        btnRight.setText("提交");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMemberAdd();
            }
        });

        lv_datas = (ListView) layout.findViewById(R.id.lv_datas);
        btn_ok = (LinearLayout) layout.findViewById(R.id.btn_ok);
        // 下一步
        btn_after = (LinearLayout) layout.findViewById(R.id.btn_after);
        // 右侧边栏
        mysidebar = (MySideBar) layout.findViewById(R.id.mysidebar);
        mysidebar.setVisibility(View.VISIBLE);

        etFilter = (EditText) layout.findViewById(R.id.etFilter);
        imgTip = (ImageView) layout.findViewById(R.id.imgTip);


        tvLetter = (TextView) layout.findViewById(R.id.tvLetter);
        tvLetter.setVisibility(View.INVISIBLE);

        // The same extra is read again: wizard mode shows the tip image and keeps btn_after, which
        // skips straight to KQSetActivity.
        boolean isAddUser = getIntent().getBooleanExtra("isRegirst",false);
        if(isAddUser){
            // 向导模式添加同事
            imgTip.setVisibility(View.VISIBLE);
        }else{
            // 正常添加同事
            btn_after.setVisibility(View.GONE);
            imgTip.setVisibility(View.GONE);
        }

        // readContact returns at once and loads on its own thread, so the listeners are attached
        // while adapter is still null.
        readContact();
        setListener();

    }




    private void setListener(){
        lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the adapter's ViewHolder; the checkbox is toggled and its new
                // state is stored under the contact id, then the list is redrawn.
                ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder)view.getTag();
                holder.ck_sel.toggle();
                adapter.setPostionSelect( adapter.getItem(position).getId(),holder.ck_sel.isChecked());

                adapter.notifyDataSetChanged();
            }
        });


        mysidebar.setOnTouchingLetterChangedListener(new MySideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Restarting the 1000 ms hide on every letter keeps the overlay visible while the
                // finger moves across letters, and hides it one second after the last change.
                tvLetter.setText(s);
                tvLetter.setVisibility(View.VISIBLE);
                handler.removeCallbacks(overlayThread);
                // 延迟一秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1000);


                // A result of 0 leaves the list where it is unless the first contact matches.
                int position = alphaIndexer(s) ;
                if (position > 0 || (adapter.getCount() > 0 && adapter.getItem(0).getSort_key().startsWith(s))) {
                    // 得到要跳转的ListView位置
                    lv_datas.setSelection(position);
                }
            }
        });

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters with the whole current text, not just the changed
                // characters.
                adapter.getFilter().filter(etFilter.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMemberAdd();
            }
        });

        btn_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHomeActivity();
            }
        });

    }


    /**
     * Posted on handler, so it runs on the main thread and may touch tvLetter.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            tvLetter.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the index of the first shown contact whose sort_key starts with s, or 0 when none
     * does. Relies on the list already being sorted by sort_key.
     */
    public int alphaIndexer(String s) {
        // A missing match and a match on the first row both give 0; the sidebar listener tells
        // them apart itself.
        int position = 0;
        for(int i = 0;i<adapter.getCount();i++){
            if(adapter.getItem(i).getSort_key().startsWith(s)){
                position = i;
                break;
            }
        }
        return position;
    }



    private void readContact(){
         // Builds the list on a worker thread. Contacts are read sorted by sort_key, which
         // alphaIndexer depends on. For each contact, the phone rows where data2 (the phone type
         // column) equals "2", the platform's mobile type, are queried.
         new Thread(){
             public void run() {
                 List<ContactModel> contactModels = new ArrayList<ContactModel>();
                 Uri uri = Uri.parse("content://com.android.contacts/contacts");
                 Cursor cursor = getContentResolver().query(uri, null, null, null, "sort_key asc");
                 Uri dataUri = Uri.parse("content://com.android.contacts/data/phones");
                 while(cursor.moveToNext()){
                     ContactModel contact = new ContactModel();
                     String name = cursor.getString(cursor.getColumnIndex("display_name"));
                     contact.setName(name);
                     String sortKey = cursor.getString(cursor.getColumnIndex("sort_key"));
                   contact.setSort_key(sortKey);
                   String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                 String selection = "contact_id = ? and data2 = ?";
                 String selectionArgs[] = new String[]{contactId,"2"};
                     contact.setId(contactId);
                     Cursor dataCursor = getContentResolver().query(dataUri, new String[] {"data1"},selection, selectionArgs, null);
                     String phone="";
                     // With several mobile numbers the last one wins; spaces and "+86" are
                     // stripped from each number before it is stored.
                     while(dataCursor.moveToNext()){
                         phone = dataCursor.getString(0);
                         contact.setMobile(phone.replace(" ", "").replace("+86", ""));
                     }
                     if(dataCursor!=null)
                     {
                         dataCursor.close();
                     }
                     // Contacts without a mobile number are left out, so every listed contact has
                     // one.
                     if(!TextUtils.isEmpty(phone)){
                         contactModels.add(contact);
                     }
                 }
                 if(cursor!=null)
                 {
                     cursor.close();
                 }
                 // The list is handed to the main thread through handler, because views may only
                 // be changed there.
                 Message msg = handler.obtainMessage();
                 msg.obj = contactModels;
                 handler.sendMessage(msg);
             }
         }.start();
    }
    /**
     * 添加群成员
     */
    private void addMemberInfos(String group_account,String new_user_phone,String user_name){
        dialog = ProgressDialogUtil.getProgressDialog(this,"正在添加新同事...");
        if(dialog!=null)dialog.show();
        // A nonzero errorCode together with a response goes to parseJsonObject; any other outcome
        // shows the generic service error.
        MemberApi.addMemberInfos(ApiName.Member.ADD_MEMBER_INFO, group_account, new_user_phone, user_name, new ApiCallBack() {
            @Override
            public void onGetResult(JSONObject response, String apiName, int errorCode) {
                if(dialog!=null)dialog.dismiss();
                if(errorCode != 0 && null != response)
                {
                    parseJsonObject(response);
                }else{
                    ToastUtil.showMessage(ContactListActivity.this,R.string.error_service_tip);
                }

            }
        });


    }

    /**
     * 解析返回文本
     * @param response
     */
    private void parseJsonObject(JSONObject response) {
        try
        {
            if(null != response && response.length()>0)
            {
                //解析内容
                String msg = JsonUtil.getCommonReturn(response);
                Log.d("coder", "onSuccess" + response.toString());

                if(checkCommonReturn(response)){

                    ToastUtil.showMessage(this,"添加成员成功!账号信息已发送他们的手机上");
                    // Both auto-refresh flags are written before this screen finishes or moves on.
                    SharePreferenceUtil.saveBoolFlagToAutoRefresh(this, "list_frag_addmem", true);
                    SharePreferenceUtil.saveBoolFlagToAutoRefresh(this, "dep_frag_addmem", true);

                    boolean isRegirst = getIntent().getBooleanExtra("isRegirst", false);
                    if(isRegirst){
                        gotoHomeActivity();
                    }else{
                        setResult(RESULT_OK);
                        finish();
                    }
                }else{
                    ToastUtil.showMessage(ContactListActivity.this, msg);
                }
            }
        } catch (Exception ex) {
            // Any exception while handling the response ends in the generic service error toast.
            ToastUtil.showMessage(ContactListActivity.this,R.string.error_service_tip);
        }
    }






    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish is replaced by the same
        // branch the title's back button uses; other keys go to the superclass.
        boolean result = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                boolean isRegirst = getIntent().getBooleanExtra("isRegirst",false);
                if(isRegirst){
                    gotoHomeActivity();
                }else{
                    onBackPressed();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void gotoHomeActivity(){
        // Finishing after starting KQSetActivity removes this screen from the back stack.
        Intent intent = new Intent(this,KQSetActivity.class);
        intent.putExtra("isAddUsers",true);
        startActivity(intent);
        finish();
    }

    public void submitMemberAdd(){
        StringBuffer sbPhone = new StringBuffer();
        StringBuffer sbContact = new StringBuffer();

        // Selections are keyed by contact id; names and numbers are appended in step, each
        // followed by a comma.
        Map<String,Boolean> mapSelects = adapter.getSelectMap();
        for(int i=0;i<contactModels.size();i++){
            if(mapSelects.get(contactModels.get(i).getId())){
                sbContact.append(contactModels.get(i).getName()).append(",");
                sbPhone.append(contactModels.get(i).getMobile().replace(" ", "")).append(",");
                // The check runs after appending, but the first non-mobile number aborts the whole
                // submit with a toast, so nothing is sent.
                if(!ValidataUtils.valiCallNumber(contactModels.get(i).getMobile().replace(" ", "").trim())){
                    ToastUtil.showMessage(this,"选择号码必须为手机号码！");
                    return ;
                }
            }
        }
        Log.d("coder", "selet name :" + sbContact.toString());

        Log.d("coder", "selet sbPhone :" + sbPhone.toString());

        if (sbPhone.length() == 0) {
            ToastUtil.showMessage(context, "请选择添加联系人");
        }else {
            // 请求加入
            if (NetWorkUtil.isNetworkAvailable(context)) {
                StringBuffer new_user_phone = new StringBuffer();
                // split drops the trailing empty entry, so "x,y," gives two items. Because names
                // and numbers were appended together, index i of both arrays is the same contact.
                String arrays[] = sbPhone.toString().split(",");
                Log.i("长度1",arrays.length+"");
                Log.i("长度1内容",sbPhone.toString());
                String abContact[] = sbContact.toString().split(",");
                Log.i("长度2",abContact.length+"");
                Log.i("长度2内容",sbContact.toString());
                for(int i=0;i<arrays.length;i++)
                {
                    // For contacts A and B with numbers 13800000000 and 13900000000, this builds
                    // "A:13800000000,B:13900000000", with no trailing comma.
                    new_user_phone.append( abContact[i]).append(":"). append(filterNumber(arrays[i]));
                    if(i!=arrays.length-1){
                        new_user_phone.append(",");
                    }
                }

                // Sends the group account and the current user's name stored in preferences,
                // together with the built list.
                addMemberInfos(SharePreferenceUtil.getGroup_Account(context), new_user_phone.toString(),SharePreferenceUtil.getMy_User_NAME(context));
            } else {
                ToastUtil.showMessage(context, R.string.not_connected_network);
            }
        }

    }

    /**
     * 过滤空格等非数字字符
     * @param number
     * @return
     */
    public String filterNumber(String number){
        // Keeps only digits and drops a leading country code: "+86 138-0000-0000" becomes
        // "8613800000000", and substring(2,13) leaves "13800000000".
        String num = number.replaceAll("[^0-9]", "");
        if("86".equals(num.substring(0,2))){
            num = num.substring(2,13);
        }
        return num;
    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj!=null){
                // Replaces the field so that submitMemberAdd walks the same list the adapter shows
                // and tracks selections for.
                contactModels = (List<ContactModel>) msg.obj;
                adapter = new ContactAdapter(ContactListActivity.this, contactModels);
                lv_datas.setAdapter(adapter);


                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };


}
