/*
 * Shows group members in a checkable list and either deletes the checked ones or changes their
 * admin flag, chosen by the intent's settype extra (2 means delete, 1 means admin). Members come
 * first from the local database, filtered by the viewer's admin level stored in preferences. Only
 * when no member survives the filter is the server asked, and the same filter is applied to its
 * reply. Tapping a row toggles its checkbox in the adapter's selection map and, in admin mode,
 * flips that member's isAdmin between "0" and "1". Submitting reads the selection back by row
 * position, joins the values into comma strings and posts them; on success it sets refresh flags,
 * returns RESULT_OK and finishes.
 */
package com.cn7782.safe.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.adapter.DelMemberAdapter;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.constrant.RequestConstant;
import com.cn7782.safe.android.dao.impl.MemberDaoImpl;
import com.cn7782.safe.android.http.AsyncHttpClientUtil;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 删除成员 / 设置管理员
 */
public class DelMemberActivity extends CKActivity implements View.OnClickListener{
	ListView lv_members;
	TextView btn_ok;
	/**
	 * Stays 0 when the intent carries no settype extra. submitSetUser sends any value other than
	 * 1, including 0, down the delete path.
	 */
	private int settype;//设置成管理员还是删除人
	private Dialog dialog;
	/**
	 * Row order here matches adapter positions, so click positions and selection-map keys are used
	 * directly as indexes into this list.
	 */
	List<Member> members=new ArrayList<Member>();
	DelMemberAdapter adapter;
	MemberDaoImpl memberDaoImpl;
	private String title="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
		// getIntentData runs after findViewById, so settype is still 0 when a member load starts.
		// The adapter that reads settype is built below for local rows, or when the response arrives.
		getIntentData();
		if(members.size()>0){
			adapter = new DelMemberAdapter(DelMemberActivity.this, members,settype);
			lv_members.setAdapter(adapter);
		}
	}

	private void findViewById() {
		View view = super.getLayoutInflater().inflate(R.layout.delmember, null);
		setLeftBtn("");
		setLeftBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setRightBtn("");
		setRightBtnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSetUser();
			}
		});
		
		lv_members= (ListView) view.findViewById(R.id.lv_members);
		btn_ok= (TextView) view.findViewById(R.id.btn_ok);
		
		
		LinearLayout body = getBodyLayout();
		body.addView(view);
		dialog = ProgressDialogUtil.getProgressDialog(this, "载入中,请稍候...");
		memberDaoImpl=new MemberDaoImpl(DelMemberActivity.this);
		List<Member> localMembers=memberDaoImpl.find();
		// The list is rebuilt from the local rows, keeping only those that isListable accepts for
		// the current viewer.
		members=new ArrayList<Member>();
		for(Member m:localMembers){
			if(isListable(m)){
				members.add(m);
			}
		}
		// An empty filtered result triggers a server fetch, whether the table was empty or every
		// row was filtered out.
		if(members.size()==0){			
			getMembersInfos(1);
		}
	}

	private void setListener() {
		btn_ok.setOnClickListener(this);
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The row's ViewHolder comes from the clicked view's tag, so the checkbox toggles
				// in place and the adapter records the new state for this position.
				DelMemberAdapter.ViewHolder holder = (DelMemberAdapter.ViewHolder) view.getTag();
				holder.ck_sel.toggle();
				adapter.setPostionSelect(position, holder.ck_sel.isChecked());
				// In admin mode a tap also flips the member's isAdmin between "0" (labelled
				// normal) and "1" (labelled administrator). Any other value is left unchanged.
				if(settype==1){
					if(members.get(position).getIsAdmin().equals("0")){	
						members.get(position).setIsAdmin("1");
						holder.tv_membertype.setText("管理员");
					}else if(members.get(position).getIsAdmin().equals("1")){
						members.get(position).setIsAdmin("0");
						holder.tv_membertype.setText("普通");
					}
					
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	private void getIntentData() {
		Intent it=getIntent();
		// Without this extra, settype and title keep their defaults of 0 and an empty string, and
		// the button text is not changed.
		if(it.hasExtra("settype")){
			settype=it.getIntExtra("settype", 1);
			if(settype==2){
				btn_ok.setText("删除");
				title=getString(R.string.delmember_title);
			}
			else{
				title=getString(R.string.addadmin_title);
			}
		}
		setTitle(title);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok:
			submitSetUser();
			break;
		}
	}
	
	
	/**
	 * Both lists are built from the same selection map in the same order, so the i-th role belongs
	 * to the i-th user id. Admin mode checks the roles list for emptiness and delete mode checks
	 * the id list. Both lists are empty while no adapter exists.
	 */
	public void submitSetUser() {
		
		List<String> userIds=getSelUseIds();
		if(settype==1){//设置为管理员
			List<String> roles=getSelUserRoles();
			if(roles.size()==0){
				ToastUtil.showMessage(context, "请选择要设为管理员的用户！");
			}else{
				setRoles(userIds,roles);				
			}
		}else{//删除成员
			if(userIds.size()==0){
				ToastUtil.showMessage(context, "请选择要删除的用户！");
			}else{
				delMembers(userIds);
			}
		}
		
	}
	/**
	 * Returns the isAdmin value of each checked row. In admin mode this value reflects the
	 * toggling done by the row click handler.
	 */
	private List<String> getSelUserRoles() {
		LogUtil.d("coder","--getDelUseIds---");
		List<String> ids=new ArrayList<String>();
		if(adapter==null){
			return ids;
		}
		Map<Integer,Boolean> selectMap=adapter.getSelectMap();
		for(int i=0;i<members.size();i++){
			LogUtil.d("coder","-----"+selectMap.get(i));
			if(selectMap.get(i)){
				LogUtil.d("coder","selet mobile :"+members.get(i).getUser_mobile());
				ids.add(members.get(i).getIsAdmin());
			}
		}
		return ids;
	}

	/**
	 * Walks rows 0 to members.size()-1 and collects the user id of each row that the adapter's
	 * selection map marks true.
	 */
	private List<String> getSelUseIds() {
		LogUtil.d("coder","--getDelUseIds---");
		List<String> ids=new ArrayList<String>();
		if(adapter==null){
			return ids;
		}
		Map<Integer,Boolean> selectMap=adapter.getSelectMap();
		for(int i=0;i<members.size();i++){
			LogUtil.d("coder","-----"+selectMap.get(i));
			if(selectMap.get(i)){
				LogUtil.d("coder","selet mobile :"+members.get(i).getUser_mobile());
				ids.add(members.get(i).getUser_id());
			}
		}
		return ids;
	}
		
	/** 获取成员信息*/
	private void getMembersInfos(final int mType) {
		// mType 1 empties the list before the request, so the reply replaces the rows instead of
		// appending to them. This screen only calls the method with 1.
		if(mType==1){
			members.clear();
		}
		if(dialog!=null){
			dialog.show();
		}
		MemberApi.getMembersInfos(ApiName.Member.GET_MEMBERS_INFO,SharePreferenceUtil.getGroup_Account(DelMemberActivity.this),1,100,new ApiCallBack() {
			
			@Override
			public void onGetResult(JSONObject response, String apiName, int errorCode) {
				if(dialog!=null){
					dialog.dismiss();
				}
				
				if (errorCode != 0 && response != null) {
					LogUtil.d("response",""+response.toString());
					if(checkCommonReturn(response)){
						List<Member> memgers= parseJsonObject(response);	
						for(Member m:memgers){
							// Applies the same rule as isListable to each member: level 1 drops
							// members flagged "1" or "2", level 2 drops those flagged "2", and any
							// other level keeps everyone.
							if(SharePreferenceUtil.getIsAdminInt(DelMemberActivity.this)==1){//管理员
								if(!m.getIsAdmin().equals("1")&&!m.getIsAdmin().equals("2")){//除去自己和其他管理员
									members.add(m);
								}
							}
							else if(SharePreferenceUtil.getIsAdminInt(DelMemberActivity.this)==2){//系统管理员
								if(!m.getIsAdmin().equals("2")){//除去自己
									members.add(m);
								}
							}else{
								members.add(m);
							}
						}
						// The adapter is created only after a successful reply, so until then the
						// selection getters return empty lists.
						adapter = new DelMemberAdapter(DelMemberActivity.this, members,settype);
						lv_members.setAdapter(adapter);
					}
				} else {
					ToastUtil.showMessage(DelMemberActivity.this, R.string.error_service_tip);
				}

			}
		});
	}
	/**
	 * Decides whether a member may appear for the viewer's level. For example, a level-1 viewer
	 * sees a member flagged "0" but not one flagged "1" or "2", and a level-2 viewer sees every
	 * member not flagged "2".
	 */
	private boolean isListable(Member m){
		int level=SharePreferenceUtil.getIsAdminInt(DelMemberActivity.this);
		if(level==1){//管理员
			return !"1".equals(m.getIsAdmin())&&!"2".equals(m.getIsAdmin());
		}
		if(level==2){//系统管理员
			return !"2".equals(m.getIsAdmin());
		}
		return true;
	}
	private List<Member> parseJsonObject(JSONObject response){

		List<Member> objs = JsonUtil.parseMembersByJsonArray(getActivity(), response);
	
		return objs;
	}
	private void delMembers(List<String> user_ids){
		
		// Each id is followed by a comma, so ids a and b become "a,b," with a trailing comma,
		// unlike setRoles, which joins without one.
		StringBuffer user_idSB=new StringBuffer();
		for(String item:user_ids){
			user_idSB.append(item).append(",");
		}
		if(dialog!=null){
			dialog.show();
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_idSB.toString());
			AsyncHttpClientUtil.request(RequestConstant.DEL_MEMBER_INFO, jsonObject,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							LogUtil.d("response","arg1"+response.toString());
							try {
								
								String common_return = JsonUtil.getCommonReturn(response);
								// Only the exact string "true" counts as success. Any other reply
								// leaves the screen open without a message.
								if("true".equals(common_return)){
									ToastUtil.showMessage(DelMemberActivity.this, "删除成员成功");
									// Two refresh flags are saved in preferences before finishing,
									// under keys that other code can read.
									SharePreferenceUtil.saveBoolFlagToAutoRefresh(DelMemberActivity.this, "list_frag_delmem", true);
									SharePreferenceUtil.saveBoolFlagToAutoRefresh(DelMemberActivity.this, "dep_frag_delmem", true);
									setResult(Activity.RESULT_OK);
									finish();
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.e("coder","onFailure"+content+error.toString());
							ToastUtil.showMessage(DelMemberActivity.this,R.string.error_service_tip);
						}
						@Override
						public void onFinish() {
							// onFinish dismisses the dialog whether the request succeeded or
							// failed.
							if(dialog!=null){
								dialog.dismiss();
							}
							super.onFinish();
						}
					});
		} catch (Exception e) {
		}
	}
	/**
	 * Both strings are joined without a trailing comma and stay aligned by position. For example,
	 * ids "a","b" with flags "1","0" send user_id "a,b" and set_to_admin "1,0".
	 */
	private void setRoles(List<String> user_ids,List<String> set_to_admins){
		
		StringBuffer user_idSB=new StringBuffer();
		for(int i=0;i<user_ids.size();i++){
			String item =user_ids.get(i) ;
			user_idSB.append(item);
			if(i!=user_ids.size()-1){
				user_idSB.append(",");
			}
		}
		
		StringBuffer set_to_adminSB=new StringBuffer();
		for(int i=0;i<set_to_admins.size();i++){
			String item =set_to_admins.get(i) ;
			set_to_adminSB.append(item);
			if(i!=set_to_admins.size()-1){
				set_to_adminSB.append(",");
			}
		}
		if(dialog!=null){
			dialog.show();
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_idSB.toString());
			jsonObject.put("set_to_admin", set_to_adminSB.toString());
			AsyncHttpClientUtil.request(RequestConstant.ADMIN_SET_INFO, jsonObject,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							LogUtil.d("response","arg1"+response.toString());
							try {
								
								// Unlike delMembers, success here is decided by checkCommonReturn
								// instead of a literal "true" comparison.
								if(checkCommonReturn(response)){
									ToastUtil.showMessage(DelMemberActivity.this, "设置成功");
									SharePreferenceUtil.saveBoolFlagToAutoRefresh(DelMemberActivity.this, "list_frag_delmem", true);
									SharePreferenceUtil.saveBoolFlagToAutoRefresh(DelMemberActivity.this, "dep_frag_delmem", true);
									setResult(Activity.RESULT_OK);
									finish();
								}
							} catch (Exception e) {
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.e("coder","onFailure"+content+error.toString());
							ToastUtil.showMessage(DelMemberActivity.this,R.string.error_service_tip);
						}
						@Override
						public void onFinish() {
							if(dialog!=null){
								dialog.dismiss();
							}
							super.onFinish();
						}
					});
		} catch (Exception e) {
		}
	}
	
}
