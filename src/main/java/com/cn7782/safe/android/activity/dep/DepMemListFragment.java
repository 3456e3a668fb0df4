/*
 * Shows a group's members in a pull-to-refresh list sorted by pinyin, with a letter side bar that
 * jumps to the first member under a letter and a per-member action dialog. Pages of up to 100
 * members are requested through MemberApi with this fragment as the callback. onGetResult handles
 * member pages, deletions and role changes, and updates the shared members list that the adapter
 * reads. currentPage, loadingFirstPage and selMember carry state from a request to its response,
 * and preference flags saved elsewhere make onResume reload from page one.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.activity.PersonInfoActivity;
import com.cn7782.safe.android.activity.contactsel.ContactListActivity;
import com.cn7782.safe.android.activity.voice.ChatActivity;
import com.cn7782.safe.android.adapter.MemberAdapter2;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.NetWorkUtil;
import com.cn7782.safe.android.util.PinyinComparator;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.MySideBar;
import com.cn7782.safe.android.view.XPullRefreshListView;
import com.cn7782.safe.android.view.seldialog.GridFunItem;
import com.cn7782.safe.android.view.seldialog.GridItemOnItemClickListener;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 部门成员列表界面
 */
public class DepMemListFragment extends BaseFragment implements XPullRefreshListView.IXPullRefreshListViewListener,
		ApiCallBack, GridItemOnItemClickListener {
	/**
	 * The same list object is handed to the adapter, so every change here needs
	 * notifyDataSetChanged before it shows up.
	 */
	private List<Member> members = new ArrayList<Member>();
	MemberAdapter2 adapter;		//成员界面适配器
	private XPullRefreshListView lv_members;	//成员显示listView
	/**
	 * Next page to request; onGetResult moves it forward after each accepted page, and every
	 * reload sets it back to 1 so that the response clears the list first.
	 */
	private int currentPage = 1;				
	/** A first page is on its way: another page-1 load would append the same members twice. */
	private boolean loadingFirstPage;
	ProgressBar progressbar;					//进度条
	/**
	 * Reassigned by several methods; onGetResult dismisses whichever dialog was stored last.
	 */
	private Dialog dialog;						//显示通知的对话框
	private MySideBar mysidebar;				//侧边栏（分类查询）
	private TextView tvLetter;					//显示当前触摸的字母
	private int viewPosition;					//选中成员在成员列表的位置
	private static final int ADDMEMBER_REQUESTCODE = 1;
	private static final int ADDDEP_REQUESTCODE = 2;
	/**
	 * Set by showMenuItem, then read by the menu actions and by the delete and role responses.
	 */
	Member selMember;	//选择的成员
	/**
	 * Used only to post and cancel the delayed task that hides the letter overlay; it handles no
	 * messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		LogUtil.d("coder", "---TabActiviy2-getMainScreenContentView----");

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.depmemlist, null);
		// Views must be found first, because setListener and addFooterView both use lv_members.
		findViewById(view);
		setListener();
		addFooterView();
		// Without a network no request is sent and onGetResult never runs, so the progress bar is
		// hidden here instead.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			currentPage=1;
			getMembersInfos(currentPage);
		} else {
			progressbar.setVisibility(View.GONE);
			ToastUtil.showMessage(getActivity(), R.string.not_connected_network);
		}
		return view;
	}

	@Override
	public void onResume() {
		LogUtil.e("coder", "---DepMemListFragment-  onResume--");
		// 这三个值至少有一个为true标识当前页面需要进行更新
		if (SharePreferenceUtil.getBoolFlagToAutoRefresh(getActivity(),
				"list_frag_adddep")
				|| SharePreferenceUtil.getBoolFlagToAutoRefresh(getActivity(),
						"list_frag_addmem")
				|| SharePreferenceUtil.getBoolFlagToAutoRefresh(getActivity(),
						"list_frag_delmem")) {
			// If offline, the flags stay set, so the next onResume tries the reload again.
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
						R.string.loading);
				if (dialog != null)
					dialog.show();
				currentPage = 1;
				getMembersInfos(currentPage);
				// The flags are cleared once the reload is sent, not when it succeeds.
				SharePreferenceUtil.saveBoolFlagToAutoRefresh(getActivity(),
						"list_frag_adddep", false);
				SharePreferenceUtil.saveBoolFlagToAutoRefresh(getActivity(),
						"list_frag_addmem", false);
				SharePreferenceUtil.saveBoolFlagToAutoRefresh(getActivity(),
						"list_frag_delmem", false);

			} else {
				ToastUtil.showMessage(getActivity(),
						R.string.not_connected_network);
			}
		}
		super.onResume();
	}

	private void findViewById(View view) {
		lv_members = (XPullRefreshListView) view
				.findViewById(R.id.lv_members);
		lv_members.setPullLoadEnable(true);
		lv_members.setPullRefreshEnable(true);
		lv_members.setXListViewListener(this);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
				R.string.loading);
		
		mysidebar=(MySideBar)view.findViewById(R.id.mysidebar);
		tvLetter=(TextView)view.findViewById(R.id.tvLetter);
		tvLetter.setVisibility(View.INVISIBLE);
		adapter = new MemberAdapter2(getActivity(), members,this);
		lv_members.setAdapter(adapter);
	}

	private void setListener() {
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			    // Position 0 of the list is not a member row, so each list position is one above
			    // its index in members.
			    viewPosition=position-1;
			    showMenuItem(members.get(position-1));
			    LogUtil.d("coder","viewPosition:"+viewPosition);
			}
		});
		 mysidebar.setOnTouchingLetterChangedListener(new MySideBar.OnTouchingLetterChangedListener() {
		      
		      @Override
		      public void onTouchingLetterChanged(String s) {
		    	  OverlayThread overlayThread=new OverlayThread();
		    	  tvLetter.setText(s);
		          tvLetter.setVisibility(View.VISIBLE);
		          // Cancelling the pending hide first keeps the letter on screen until one second
		          // after the last letter change.
		          handler.removeCallbacksAndMessages(null);
		          //延迟1秒后执行，让tvLetter为不可见
		          handler.postDelayed(overlayThread, 1000);
		          // alphaIndexer returns 0 when no member matches, so the list scrolls only on a
		          // match.
		          if(alphaIndexer(s)>0)
		          {
		        	  int position=alphaIndexer(s);
		        	  Log.e("coder","position:"+position);
		        	  lv_members.setSelection(position);
		          }
		      }
		    });
	}


	//该方法取得s首字母对应的适配器中项的位置
		public int alphaIndexer(String s){
			// Finds the first member whose pinyin starts with the lower-cased letter and returns
			// its index plus one, which is that row's list position. Example: pinyins "an", "bo",
			// "chen" with letter "B" match at index 1 and give 2. A letter with no match leaves -1
			// from the last pass, which becomes 0.
			LogUtil.d("coder","alphaIndexer  s:"+s);
			int position=0;
			for(int i=0;i<members.size();i++)
			{
				if(members.get(i).getPinyin().startsWith(s.toLowerCase()))
				{
					position=i;
					break;
				}else
				{
					position=-1;
				}
				
			}
			//从索引0开始，position
			position=position+1;
			LogUtil.d("coder","position  :"+position);
			return position;
		}
	private void gotoMemberContactDetailActivity(Member member) {
		Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
        intent.putExtra("user_id", member.getUser_id());
        intent.putExtra("from", PersonInfoActivity.FROM_TAINFO);//从成员或联系人
        startActivity(intent);
		
	}

	private void gotoMemberWorkAndLocActivity(Member member) {
		Intent intent = new Intent(getActivity(), MemberWorkAndLocActivity.class);
        intent.putExtra("user_id", member.getUser_id());
        intent.putExtra("userName", member.getUser_name());
        startActivity(intent);
		
	}

	// 活动跳转
		private void gotoAddMemberActivity() {
			// 从通讯录中选择成员
		    Intent intent=new Intent(getActivity(),ContactListActivity.class);
		    startActivityForResult(intent,ADDMEMBER_REQUESTCODE);
		}

		private class OverlayThread implements Runnable {
			  
		    @Override
		    public void run() {
		    	// Runs on the handler one second after the last letter change.
		    	tvLetter.setVisibility(View.GONE);
		    }
		  	   }
		// 添加footer view listview
		private void addFooterView() {
			View footerView = View.inflate(getActivity(),
					R.layout.tablayout22_footer_view, null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoAddMemberActivity();
				}
			});
			// The footer opens the contact picker to add members, and it is added only for admins
			// and only once, even if this runs again.
			if (lv_members != null && lv_members.getFooterViewsCount() == 0 && SharePreferenceUtil.getIsAdmin(getActivity())) {
				lv_members.addFooterView(footerView);
			}
		}

	/**
	 * 获取成员信息
	 * 
	 * @param pageindex
	 */
	private void getMembersInfos(int pageindex) {
		// A repeat page-1 call while one is pending is dropped; see loadingFirstPage.
		if (pageindex == 1 && loadingFirstPage) {
			return;
		}
		// A request for any later page clears the flag; onGetResult also clears it when a member
		// page answers.
		loadingFirstPage = pageindex == 1;
		// Asks for the given page of the current group's members, 100 per page. The answer comes
		// back through onGetResult with GET_MEMBERS_INFO as apiName.
		MemberApi.getMembersInfos(ApiName.Member.GET_MEMBERS_INFO,
				SharePreferenceUtil.getGroup_Account(getActivity()), pageindex,
				100, this);
	}


	/**
	 * 解析成员JsonObject
	 * 
	 * @param response
	 * @return
	 */
	private List<Member> parseJsonObject(JSONObject response) {
		return JsonUtil.parseMembersByJsonArray(getActivity(), response);
	}

	


	// 点击一个item弹出菜单对话框
	public void showMenuItem(Member user) {
		// Stored so that the action chosen in the dialog knows which member it applies to.
		selMember=user;
	    List<GridFunItem> funItems = new ArrayList<GridFunItem>();
		funItems.add(new GridFunItem(GridFunItem.DETAIL, R.drawable.icon_grid_detail, "详细资料"));
		LogUtil.d("coder", "我的角色:"+SharePreferenceUtil.getIsAdminInt(getActivity()));
		// Work and location is offered when the viewer's role value is 2, when the viewer's value
		// is 1 or 0 and the member's flag is "0", or when the member is the viewer. Example: a
		// viewer with 1 and a member flagged "1" gets no such item.
		if (SharePreferenceUtil.getIsAdminInt(getActivity())==2
				|| (SharePreferenceUtil.getIsAdminInt(getActivity())==1 && user.getIsAdmin().equals("0"))
				|| (SharePreferenceUtil.getIsAdminInt(getActivity())==0 && user.getIsAdmin().equals("0"))
				|| SharePreferenceUtil.getMyUser_Id(getActivity()).equals(user.getUser_id()))
			funItems.add(new GridFunItem(GridFunItem.WORLANDLOC, R.drawable.icon_grid_loc, "工作及位置"));
		funItems.add(new GridFunItem(GridFunItem.PHONE, R.drawable.icon_grid_phone, "打电话"));
		funItems.add(new GridFunItem(GridFunItem.SMS, R.drawable.icon_grid_sms, "发短信"));
		// No voice chat is offered with oneself.
		if (!SharePreferenceUtil.getMyUser_Id(getActivity()).equals(user.getUser_id()))
			funItems.add(new GridFunItem(GridFunItem.VOICE, R.drawable.audio_animation_list_left_3, "语音"));
        // Only a viewer with role value 2 can toggle admin rights. The label depends on the
        // member's flag, and a member flagged "2" gets neither item.
        if (SharePreferenceUtil.getIsAdminInt(getActivity())==2) {
        	if(user.getIsAdmin().equals("0")) {
        		funItems.add(new GridFunItem(GridFunItem.SETADMIN, R.drawable.icon_grid_setadmin, "设为管理员"));
        	} else if(user.getIsAdmin().equals("1")) {
        		funItems.add(new GridFunItem(GridFunItem.SETADMIN, R.drawable.icon_grid_setadmin, "删除管理员"));
        	}
		}
		// Deletion is offered to admins, except on their own entry and on members flagged "2";
		// delMember checks the last two again.
		if(SharePreferenceUtil.getIsAdmin(getActivity()) && !user.getUser_id().equals(SharePreferenceUtil.getMyUser_Id(getActivity())) && !user.getIsAdmin().equals("2")) {
			funItems.add(new GridFunItem(GridFunItem.DELMEM, R.drawable.icon_grid_delmem, "删除TA"));
		}
		
		funItems.add(new GridFunItem(GridFunItem.CANCEL, R.drawable.icon_grid_cancel, "取消"));
		LogUtil.e("coder", "showMenuItem:"+user.getUser_name());
		// The dialog reports the chosen item to onItemOnclicListener.
		SelDialogTools.createCustomDialog(getActivity(), funItems, R.style.CustomGridDialog, this,
				user.getUser_name());
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the response clear the list before adding the fresh page.
		currentPage = 1;
		getMembersInfos(1);
		
	}

	@Override
	public void onLoadMore() {
          // currentPage already points past the last accepted page, so this requests the next one.
          getMembersInfos(currentPage);
		
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
			// Every response, success or not, ends the progress indicators and the list's refresh
			// and load-more states.
			if (dialog != null)
				dialog.dismiss();
			if (progressbar != null)
				progressbar.setVisibility(View.GONE);
			// Any member-page answer, whatever its page, releases the page-1 guard.
			if (apiName.equals(ApiName.Member.GET_MEMBERS_INFO))
				loadingFirstPage = false;
	        lv_members.stopLoadMore();
	        lv_members.stopRefresh();
			// A response is handled only when errorCode is nonzero and a body is present; any
			// other pair falls to the error branch below.
			if (errorCode != 0 && response != null) {
			if (response != null) {
				LogUtil.d("response", apiName + ":"
						+ response.toString());
				if (apiName.equals(ApiName.Member.GET_MEMBERS_INFO)) {
					// A page-1 answer replaces the list, so the list is emptied before parsing.
					if(currentPage == 1){
					members.clear();
					adapter.notifyDataSetChanged();
					}
					try {
						if (checkCommonReturn(response)) {
							List<Member> result = parseJsonObject(response);
							// The page counter moves on even when the page is empty.
							currentPage = currentPage + 1;
							if (result.size() > 0) {
								members.addAll(result);
								// The whole list is re-sorted, so members from later pages are
								// merged into pinyin order rather than left at the end.
								Collections.sort(members, new PinyinComparator()); 
								adapter.notifyDataSetChanged();
							}
						} 
					}catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(getActivity(),R.string.error_service_tip);
					}
				}else if(apiName.equals(ApiName.Member.DEL_MEMBER_INFO) ){
					LogUtil.d("response", "" + response.toString());
					try {
						String  common_return= JsonUtil.getCommonReturn(response);
						if("true".equals(common_return)) {
							// Saves the dep_frag_delmem refresh flag; this fragment itself reads
							// only the list_frag_* flags.
							SharePreferenceUtil.saveBoolFlagToAutoRefresh(
									getActivity(), "dep_frag_delmem", true);
							ToastUtil.showMessage(getActivity(), "删除成员成功");
							// Removes the selected member by user id, so a reload in between does
							// not remove a different member.
							for (int k = 0; k < members.size(); k++) {
								if (members.get(k).getUser_id().equals(selMember.getUser_id())) {
									members.remove(k);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}catch (Exception e) {}
				}else if(apiName.endsWith(ApiName.Member.ADMIN_SET_INFO)) {
					// On success the list is reloaded from page one to show the new roles. On
					// failure, restoreRole gets the member whose flag was flipped.
					if (checkCommonReturn(response)) {
						ToastUtil.showMessage(getActivity(), "设置成功");
						dialog = ProgressDialogUtil.getProgressDialog(getActivity(),R.string.loading);
						dialog.show();
						currentPage = 1;
						getMembersInfos(currentPage);
					} else {
						restoreRole(selMember);
					}
				}
			}
			} else {
				// A failed role request also has its local flag change undone before the error
				// toast.
				if (apiName != null && apiName.endsWith(ApiName.Member.ADMIN_SET_INFO)) {
					restoreRole(selMember);
				}
				ToastUtil.showMessage(getActivity(),R.string.error_service_tip);
			}
	}
	
	/**
	 * Asks for confirmation first; only the positive button goes on to delMember, and the negative
	 * one just closes the dialog.
	 */
	private void showDelDialog(final Member member) {
		new AlertDialog.Builder(getActivity())
				.setTitle("友情提示")
				.setMessage("您确定要删除" + member.getUser_name() + "吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								delMember(member);

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int i) {

							}
						}).create().show();

	}

	// 删除成员
	private void delMember(final Member member) {

		// These checks repeat the menu's rules, so delMember refuses the viewer's own entry and
		// any member flagged "2", however it is reached.
		if (member.getUser_id().equals(
				SharePreferenceUtil.getMyUser_Id(getActivity()))) {
			ToastUtil.showMessage(getActivity(), "不能删除您自己");
		} else if (member.getIsAdmin().equals("2")) {
			ToastUtil.showMessage(getActivity(), "不能删除创建者");
		} else {
			dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
					"正在删除...");
			dialog.show();
			// The API takes a list of ids, so a single member is sent as a one-element list.
			List<String> userIds = new ArrayList<String>();
			userIds.add(member.getUser_id());
			LogUtil.d("coder", "userid:"+member.getUser_id());
			MemberApi.delMembers(ApiName.Member.DEL_MEMBER_INFO, userIds, this);
		}
	}
	
	
	//设置人员角色的变化
	private void setRoles(Member member) {
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(),"正在设置...");
		dialog.show();
		// set_to_admins and user_ids each hold one entry, for the same member.
		List<String> set_to_admins = new ArrayList<String>();
		set_to_admins.add(member.getIsAdmin());
		List<String> user_ids = new ArrayList<String>();
		user_ids.add(member.getUser_id());
		MemberApi.setRoles(ApiName.Member.ADMIN_SET_INFO, user_ids, set_to_admins, this);
	}
	
	@Override
	public void onItemOnclicListener(GridFunItem funItem, Dialog dialog) {
      // The menu dialog closes before any action runs.
      if(dialog != null) dialog.dismiss();
        switch (funItem.getTag()){
        case GridFunItem.DETAIL:
        	gotoMemberContactDetailActivity(selMember);
        	break;
        case GridFunItem.WORLANDLOC:
        	gotoMemberWorkAndLocActivity(selMember);
        	break;
        case GridFunItem.PHONE:
			CommonUtil.callPhoneNum(getActivity(), selMember.getUser_mobile());
        	break;
        case GridFunItem.SMS:
			CommonUtil.smsPhoneNum(getActivity(), selMember.getUser_mobile());
        	break;
        case GridFunItem.SETADMIN:
        	// The local flag is flipped before the request, because setRoles sends the member's
        	// current flag as the new role. If the request fails, the local copy is flipped back.
        	if(selMember.getIsAdmin().equals("0")) {
        		selMember.setIsAdmin("1");
        	} else if(selMember.getIsAdmin().equals("1")) {
        		selMember.setIsAdmin("0");
        	}
        	setRoles(selMember);
        	break;
        case GridFunItem.DELMEM:
        	showDelDialog(selMember);
        	break;
        case GridFunItem.VOICE:
        	// Opens voice chat, passing the member's id and name.
        	startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("FriendID", selMember.getUser_id())
        			.putExtra("FriendName", selMember.getUser_name()));
        	break;
        }
		
	}
 }
