/*
 * Shows the current group's departments as an expandable list, each department a header with its
 * members as child rows. queryData asks DepApi for every department with its members, and the
 * answer comes back to onGetResult, which refills the parallel lists groups and members that
 * MyDepMemAdapter reads. Tapping a member stores it in selMember, saves its position, and opens a
 * grid menu whose items depend on the viewer's role and the member's role. Each menu action starts
 * a request with this fragment as the callback. When that request succeeds, onGetResult updates
 * the list and calls queryData again so the list matches the server.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn7782.safe.android.BaseFragment;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.MemberWorkAndLocActivity;
import com.cn7782.safe.android.activity.PersonInfoActivity;
import com.cn7782.safe.android.activity.voice.ChatActivity;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.api.MemberApi;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.CommonUtil;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.seldialog.GridFunItem;
import com.cn7782.safe.android.view.seldialog.GridItemOnItemClickListener;
import com.cn7782.safe.android.view.seldialog.SelDialogTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门的部门列表页面
 */
public class DepMemDepFragment extends BaseFragment implements ApiCallBack,
		View.OnClickListener, GridItemOnItemClickListener {
	/**
	 * Shown only when the list is empty and the viewer is an admin; a click opens DepAddActivity
	 * through onClick.
	 */
	Button btnAddDep;

	/**
	 * Kept in step with members: groups.get(i) is a department name and members.get(i) is that
	 * department's rows, so both lists must always have the same length.
	 */
	List<String> groups = new ArrayList<String>();
	List<List<Member>> members = new ArrayList<List<Member>>();
	/**
	 * Request code passed to startActivityForResult when the add-department screen is opened.
	 */
	private static final int ADDDEP_REQUESTCODE = 2;
	ExpandableListView elvDatas;
	MyDepMemAdapter adapter;

	ProgressBar progressbar;
	LinearLayout lyEmpty;
	TextView tv_empty;
	/** 图片加载 */
	DisplayImageOptions options;
	/**
	 * Shared ImageLoader singleton used by getChildView to load member avatars.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/** 选择的成员 */
	Member selMember;
	/** 选中的组的位置 */
	int selGroupPosition;
	/** 选中的成员的位置 */
	int selChildPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// queryData starts the first load here; the progressbar from the layout stays visible
		// until onGetResult hides it.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.depmemdep2, null);
		initViews(view);
		setListener();

		queryData();
		return view;
	}

	/**
	 * A single field holds whichever progress dialog is current; onGetResult dismisses it, so a
	 * second request started before the first answers replaces the reference and the first dialog
	 * is never dismissed.
	 */
	Dialog dialog;

	@Override
	public void onResume() {
		LogUtil.e("coder", "---DepMemDepFragment-  onResume--");
		// Any one of the three auto-refresh flags triggers a reload; all three are then cleared,
		// so a set flag causes exactly one reload.
		if (SharePreferenceUtil.getBoolFlagToAutoRefresh(getActivity(),
				"dep_frag_adddep")
				|| SharePreferenceUtil.getBoolFlagToAutoRefresh(getActivity(),
				"dep_frag_addmem")
				|| SharePreferenceUtil.getBoolFlagToAutoRefresh(getActivity(),
				"dep_frag_delmem")) {
			LogUtil.e("coder", "---重新加载- --");
			dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
					R.string.loading);
			// Only this call site checks for null; the other progress dialogs are shown directly.
			if (dialog != null) {
				dialog.show();
			}
			queryData();

			SharePreferenceUtil.saveBoolFlagToAutoRefresh(getActivity(),
					"dep_frag_adddep", false);
			SharePreferenceUtil.saveBoolFlagToAutoRefresh(getActivity(),
					"dep_frag_addmem", false);
			SharePreferenceUtil.saveBoolFlagToAutoRefresh(getActivity(),
					"dep_frag_delmem", false);
		}
		super.onResume();
	}

	/**
	 * 初始化所有UI控件
	 *
	 * @param view
	 */
	private void initViews(View view) {
		elvDatas = (ExpandableListView) view.findViewById(R.id.elvDatas);
		// Removes the default expand indicator because getGroupView draws its own up/down arrow.
		elvDatas.setGroupIndicator(null);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		lyEmpty = (LinearLayout) view.findViewById(R.id.lyEmpty);
		btnAddDep = (Button) view.findViewById(R.id.btnAddDep);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		adapter = new MyDepMemAdapter();
		elvDatas.setAdapter(adapter);
		elvDatas.setCacheColorHint(0);
	}

	/**
	 * 为控件添加监听器
	 */
	private void setListener() {
		btnAddDep.setOnClickListener(this);
		// Saves the group and child position before opening the menu, because the delete and
		// remove callbacks use those positions to drop the row locally. Placeholder rows for empty
		// departments open no menu, and returning true consumes the click.
		elvDatas.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				selGroupPosition = groupPosition;
				selChildPosition = childPosition;
				if (members.get(groupPosition).get(childPosition)
						.isTempMember() == false) {
					showMenuItem(members.get(groupPosition).get(childPosition));
				}
				return true;
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void queryData() {
		// The group id comes from preferences; the reply arrives in onGetResult under
		// ApiName.Dep.QUERYALLMEMBYDEP_INFO.
		DepApi.queryAllMemByDepInfo(SharePreferenceUtil.getGroup_Id(getActivity()),
				this);
	}

	/**
	 * 显示弹出窗
	 *
	 * @param member
	 */
	public void showMenuItem(Member member) {
		LogUtil.e("coder", "showMenuItem:" + member.getUser_name());
		// Kept for onItemOnclicListener, which acts on selMember rather than on the tapped item.
		selMember = member;
		List<GridFunItem> funItems = new ArrayList<GridFunItem>();
		funItems.add(new GridFunItem(GridFunItem.DETAIL,
				R.drawable.icon_grid_detail, "详细资料"));
		LogUtil.d("coder", "我的角色:" + SharePreferenceUtil.getIsAdminInt(getActivity()));

		// The work-and-location item is added when the viewer's role is 2, when the viewer's role
		// is 0 or 1 and the member's role is "0", or when the member is the viewer. For example, a
		// role-1 viewer tapping another member whose role is "1" does not get this item.
		if (SharePreferenceUtil.getIsAdminInt(getActivity()) == 2
				|| (SharePreferenceUtil.getIsAdminInt(getActivity()) == 1 && member
						.getIsAdmin().equals("0"))
				|| (SharePreferenceUtil.getIsAdminInt(getActivity()) == 0 && member
						.getIsAdmin().equals("0"))
				|| SharePreferenceUtil.getMyUser_Id(getActivity()).equals(
						member.getUser_id())) {
			funItems.add(new GridFunItem(GridFunItem.WORLANDLOC,
					R.drawable.icon_grid_loc, "工作及位置"));
		}
		funItems.add(new GridFunItem(GridFunItem.PHONE,
				R.drawable.icon_grid_phone, "打电话"));
		funItems.add(new GridFunItem(GridFunItem.SMS,
				R.drawable.icon_grid_sms, "发短信"));
		// Voice chat is not offered with yourself.
		if (!SharePreferenceUtil.getMyUser_Id(getActivity()).equals(member.getUser_id()))
			funItems.add(new GridFunItem(GridFunItem.VOICE,
					R.drawable.audio_animation_list_left_3, "语音"));
		// Only a role-2 viewer can change roles. The label follows the member's current value: "0"
		// gives set-as-admin and "1" gives remove-admin. A member with role "2" gets neither item.
		if (SharePreferenceUtil.getIsAdminInt(getActivity()) == 2) {
			if (member.getIsAdmin().equals("0")) {
				funItems.add(new GridFunItem(GridFunItem.SETADMIN,
						R.drawable.icon_grid_setadmin, "设为管理员"));
			} else if (member.getIsAdmin().equals("1")) {
				funItems.add(new GridFunItem(GridFunItem.SETADMIN,
						R.drawable.icon_grid_setadmin, "删除管理员"));
			}
		}
		// Delete needs an admin viewer, a member other than the viewer, and a member whose role is
		// not "2"; delMember repeats the last two checks.
		if (SharePreferenceUtil.getIsAdmin(getActivity())
				&& !member.getUser_id().equals(
						SharePreferenceUtil.getMyUser_Id(getActivity()))
				&& !member.getIsAdmin().equals("2")) {
			funItems.add(new GridFunItem(GridFunItem.DELMEM,
					R.drawable.icon_grid_delmem, "删除TA"));
		}
		// Removing from a department needs a dep_id on the member; rows without one get no such
		// item.
		if (member.isTempMember() == false
				&& TextUtils.isEmpty(member.getDep_id()) == false
				&& SharePreferenceUtil.getIsAdmin(getActivity())) {
			funItems.add(new GridFunItem(GridFunItem.REMOVEDEP,
					R.drawable.icon_grid_delmem, "移出该部门"));
		}
		funItems.add(new GridFunItem(GridFunItem.CANCEL,
				R.drawable.icon_grid_cancel, "取消"));
		LogUtil.e("coder", "showMenuItem:" + member.getUser_name());
		// The member's name is the dialog title; taps on the grid come back to
		// onItemOnclicListener.
		SelDialogTools.createCustomDialog(getActivity(), funItems,
				R.style.CustomGridDialog, this, member.getUser_name());
	}

	/**
	 * 跳转到联系人详情页面
	 *
	 * @param member
	 */
	private void gotoMemberContactDetailActivity(Member member) {
		Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
		intent.putExtra("user_id", member.getUser_id());
		intent.putExtra("from", PersonInfoActivity.FROM_TAINFO);
		startActivity(intent);
	}

	/**
	 * 跳转到工作及位置页面
	 *
	 * @param member
	 */
	private void gotoMemberWorkAndLocActivity(Member member) {
		Intent intent = new Intent(getActivity(), MemberWorkAndLocActivity.class);
		intent.putExtra("user_id", member.getUser_id());
		intent.putExtra("userName", member.getUser_name());
		startActivity(intent);
	}

	/**
	 * 显示删除对话框
	 *
	 * @param member
	 */
	private void showDelDialog(final Member member) {
		// Only the positive button calls delMember; the negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("友情提示")
				.setMessage("您确定要删除" + member.getUser_name() + "吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						delMember(member);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	/**
	 * 删除成员
	 *
	 * @param member
	 */
	private void delMember(Member member) {
		// Rejects deleting yourself and deleting a role-"2" member with a toast, even when called
		// from somewhere other than the filtered menu.
		if (member.getUser_id().equals(
				SharePreferenceUtil.getMyUser_Id(getActivity()))) {
			ToastUtil.showMessage(getActivity(), "不能删除您自己");
		} else if (member.getIsAdmin().equals("2")) {
			ToastUtil.showMessage(getActivity(), "不能删除创建者");
		} else {
			dialog = ProgressDialogUtil.getProgressDialog(getActivity(),
					"正在删除...");
			dialog.show();
			List<String> userIds = new ArrayList<String>();
			userIds.add(member.getUser_id());
			LogUtil.d("coder", "userid:" + member.getUser_id());
			// The API takes a list, so the single user id is wrapped in one.
			MemberApi.delMembers(ApiName.Member.DEL_MEMBER_INFO, userIds, this);
		}
	}

	/**
	 * 从部门中移除成员
	 *
	 * @param member
	 */
	private void removeMemToDepInfo(Member member) {
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(), "正在设置...");
		dialog.show();
		// The result is handled in the REMOVEMEMTODEP_INFO branch of onGetResult, which removes
		// the row at selGroupPosition/selChildPosition.
		DepApi.removeMemToDepInfo(member.getDep_id(), member.getUser_id(), this);
	}

	/**
	 * 设置角色
	 *
	 * @param member
	 */
	private void setRoles(Member member) {
		dialog = ProgressDialogUtil.getProgressDialog(getActivity(), "正在设置...");
		dialog.show();
		List<String> set_to_admins = new ArrayList<String>();
		// Sends the member's isAdmin value as it is now. onItemOnclicListener has already flipped
		// it, so this is the target role; if the call fails, onGetResult passes selMember to
		// restoreRole.
		set_to_admins.add(member.getIsAdmin());
		List<String> user_ids = new ArrayList<String>();
		user_ids.add(member.getUser_id());
		MemberApi.setRoles(ApiName.Member.ADMIN_SET_INFO, user_ids, set_to_admins,
				this);
	}

	/**
	 * 回调
	 */
	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// Both loading indicators are hidden first, whatever the outcome.
		if (progressbar != null) {
			progressbar.setVisibility(View.GONE);
		}

		if (dialog != null) {
			dialog.dismiss();
		}
		// The result branch runs only when errorCode is non-zero and a response exists. Every
		// other case shows the service-error toast and, for a role change, calls restoreRole.
		if (errorCode != 0 && response != null) {
			LogUtil.e("response", apiName + ":" + response.toString());
			// Responses that fail checkCommonReturn fall through, except a failed role change,
			// which calls restoreRole on selMember.
			if (checkCommonReturn(response)) {
				if (apiName.equals(ApiName.Dep.QUERYALLMEMBYDEP_INFO)) {// 查询部门下所有成员
					LogUtil.d("coder", "加载完回来的");
					// Both lists are cleared before parsing so a reload replaces the old data. If
					// parsing throws, the empty catch skips notifyDataSetChanged for this
					// response.
					groups.clear();
					members.clear();
					try {
						JSONArray jsonArray = JsonUtil.getReturnInfoArray(response);
						if (jsonArray.length() != 0) {
							lyEmpty.setVisibility(View.GONE);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject itemJSJsonObject = jsonArray
										.optJSONObject(i);
								// 部门id
								String dep_id = itemJSJsonObject
										.optString("dep_id");
								String dep_name = itemJSJsonObject
										.optString("dep_name");
								// 部门成员列表
								JSONArray userArray = itemJSJsonObject
										.optJSONArray("users");

								groups.add(dep_name);

								List<Member> results = new ArrayList<Member>();
								results = JsonUtil.parseMembersByJsonArray(
										userArray, dep_id, dep_name);
								// A department with no users gets one placeholder Member flagged
								// as temporary, so its header still has a child row for the tip.
								// For example, departments with 3 and 0 users give groups of size
								// 2 and members sizes 3 and 1.
								if (results.size() == 0) {
									Member member = new Member();
									member.setDep_name(dep_name);
									member.setDep_id(dep_id);
									member.setTempMember(true);
									results.add(member);
								}
								members.add(results);
							}

							adapter.notifyDataSetChanged();
						} else {
							adapter.notifyDataSetChanged();
							lyEmpty.setVisibility(View.VISIBLE);
							if (SharePreferenceUtil
									.getIsAdmin(getActivity())) {
								btnAddDep.setVisibility(View.VISIBLE);
							} else {
								btnAddDep.setVisibility(View.GONE);
								tv_empty.setVisibility(View.VISIBLE);
								tv_empty.setText("当前还没有部门");
							}
						}

					} catch (Exception e) {
					}
				} else if (apiName.equals(ApiName.Member.DEL_MEMBER_INFO)) {// 删除成员
					LogUtil.d("response", "" + response.toString());

					try {
						String common_return = JsonUtil
								.getCommonReturn(response);
						// The common return is compared as the string "true", not as a boolean.
						if ("true".equals(common_return)) {
							// Flags the colleague list page to reload when it shows again.
							SharePreferenceUtil.saveBoolFlagToAutoRefresh(
									getActivity(),
									"list_frag_delmem",
									true);
							ToastUtil.showMessage(getActivity(), "删除成员成功");
							// The row is removed at once for feedback, using the positions saved
							// when the menu opened, and the full reload then replaces the lists.
							members.get(selGroupPosition).remove(
									selChildPosition);
							adapter.notifyDataSetChanged();
							dialog = ProgressDialogUtil.getProgressDialog(
									getActivity(), R.string.loading);
							dialog.show();
							queryData();
						}
					} catch (Exception e) {
					}

				} else if (apiName
						.equals(ApiName.Dep.REMOVEMEMTODEP_INFO)) {// 移除部门成员
					if (checkCommonReturn(response)) {
						ToastUtil.showMessage(getActivity(), "移出成功");
						members.get(selGroupPosition).remove(selChildPosition);
						adapter.notifyDataSetChanged();
						dialog = ProgressDialogUtil.getProgressDialog(
								getActivity(), R.string.loading);
						dialog.show();
						queryData();
					}
				} else if (apiName.endsWith(ApiName.Member.ADMIN_SET_INFO)) {// 设置角色
					if (checkCommonReturn(response)) {
						ToastUtil.showMessage(getActivity(), "设置成功");
						dialog = ProgressDialogUtil.getProgressDialog(
								getActivity(), R.string.loading);
						dialog.show();
						queryData();
					}
				}
			} else if (apiName.endsWith(ApiName.Member.ADMIN_SET_INFO)) {
				restoreRole(selMember);
			}
		} else {
			// apiName is null-checked only in this failure branch.
			if (apiName != null && apiName.endsWith(ApiName.Member.ADMIN_SET_INFO)) {
				restoreRole(selMember);
			}
			ToastUtil.showMessage(getActivity(), R.string.error_service_tip);
		}
	}

	@Override
	public void onClick(View v) {
		// Only btnAddDep is registered with this listener in the shown code.
		switch (v.getId()) {
			case R.id.btnAddDep:// 增加部门
				Intent intent = new Intent(getActivity(), DepAddActivity.class);
				startActivityForResult(intent, ADDDEP_REQUESTCODE);
				break;
		}
	}

	/**
	 * Reads the fragment's groups and members directly, so the lists must be changed only on the
	 * UI thread and followed by notifyDataSetChanged.
	 */
	class MyDepMemAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return members.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition,
								 final int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {
			ViewHolder holder;
			// View holder pattern: child views are looked up once per inflated row and cached in
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.depmemdep_childitem, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_mobile = (TextView) convertView
						.findViewById(R.id.tv_mobile);
				holder.imgbtn_call = (ImageButton) convertView
						.findViewById(R.id.imgbtn_call);
				holder.img_header = (ImageView) convertView
						.findViewById(R.id.img_header);
				holder.lyTip = (LinearLayout) convertView
						.findViewById(R.id.lyTip);
				holder.lyData = (LinearLayout) convertView
						.findViewById(R.id.lyData);
				holder.tvTip = (TextView) convertView.findViewById(R.id.tvTip);
				holder.imgTip = (ImageView) convertView
						.findViewById(R.id.imgTip);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Member member = members.get(groupPosition).get(childPosition);
			// Placeholder row. For admins the tip opens DepNoDepUserListActivity with from=2 and
			// this department's id; other viewers get a static no-members text and the default
			// avatar.
			if (member.isTempMember()) {
				holder.lyTip.setVisibility(View.VISIBLE);
				holder.lyData.setVisibility(View.GONE);
				if (SharePreferenceUtil.getIsAdmin(getActivity())) {
					holder.lyTip.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									DepNoDepUserListActivity.class);
							intent.putExtra("from", 2);
							intent.putExtra("dep_id", member.getDep_id());
							getActivity().startActivity(intent);
						}
					});
				} else {
					holder.tvTip.setText("该部门下还没有成员");
					holder.imgTip.setImageResource(R.drawable.default_header);
				}

			} else {
				holder.lyTip.setVisibility(View.GONE);
				holder.lyData.setVisibility(View.VISIBLE);
				holder.tv_name.setText(member.getUser_name());
				holder.tv_mobile.setText(member.getUser_mobile());
				// A non-empty picture path is appended to a fixed server prefix. Without one, any
				// pending load is cancelled so a recycled row does not later show another member's
				// avatar.
				if (!TextUtils.isEmpty(member.getUser_picture())) {
					String headerImageUrl = "http://www.files-server.example/"
							+ member.getUser_picture();
					imageLoader.displayImage(headerImageUrl,
							holder.img_header, options);
				} else {
					imageLoader.cancelDisplayTask(holder.img_header);
					holder.img_header
							.setImageResource(R.drawable.default_header);
				}
				// The call button opens the same menu as a row tap and saves the positions first
				// for the same reason.
				holder.imgbtn_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selGroupPosition = groupPosition;
						selChildPosition = childPosition;
						showMenuItem(member);
					}
				});
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return members.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			// A new header view is inflated on every call instead of reusing convertView; the
			// arrow shows the expanded state.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.depmemdep_header, null);
			TextView tvDepName = (TextView) view.findViewById(R.id.tvDepName);
			ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
			tvDepName.setText(groups.get(groupPosition));
			if (isExpanded) {
				imgArrow.setImageResource(R.drawable.icon_arrow_sig_up);
			} else {
				imgArrow.setImageResource(R.drawable.icon_arrow_sig_down);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change whenever the lists are rebuilt, so they are
			// reported as unstable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public TextView getGenericView(String s) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 40);
			TextView text = new TextView(getActivity());
			text.setLayoutParams(lp);
			// Center the text vertically
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			text.setPadding(36, 0, 0, 0);
			text.setText(s);
			return text;
		}
	}

	/**
	 * Rows hold either the member views or the tip views, toggled by visibility in getChildView.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_mobile;
		public ImageButton imgbtn_call;
		ImageView img_header;
		LinearLayout lyTip;
		LinearLayout lyData;
		TextView tvTip;
		ImageView imgTip;
	}

	@Override
	public void onItemOnclicListener(GridFunItem funItem, Dialog dialog) {
		// The dialog parameter is the grid menu, not the progress-dialog field it shadows. CANCEL
		// has no case below, so it only closes the menu.
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (funItem.getTag()) {
			case GridFunItem.DETAIL:// 详细资料
				gotoMemberContactDetailActivity(selMember);
				break;
			case GridFunItem.WORLANDLOC:// 工作及位置
				gotoMemberWorkAndLocActivity(selMember);
				break;
			case GridFunItem.PHONE:// 电话
				CommonUtil.callPhoneNum(getActivity(), selMember.getUser_mobile());
				break;
			case GridFunItem.SMS:// 发短信
				CommonUtil.smsPhoneNum(getActivity(), selMember.getUser_mobile());
				break;
			case GridFunItem.SETADMIN:// 设为/删除管理员
				// The role is flipped on the stored Member before setRoles sends it. A role other
				// than "0" or "1" is sent unchanged.
				if (selMember.getIsAdmin().equals("0")) {
					selMember.setIsAdmin("1");
				} else if (selMember.getIsAdmin().equals(
						"1")) {
					selMember.setIsAdmin("0");
				}
				setRoles(selMember);
				break;
			case GridFunItem.DELMEM:// 删除成员
				showDelDialog(selMember);
				break;
			case GridFunItem.REMOVEDEP:// 移出该部门
				removeMemToDepInfo(selMember);
				break;
			case GridFunItem.VOICE:// 语音
				// Opens voice chat with the member's id and name as extras.
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("FriendID", selMember.getUser_id())
						.putExtra("FriendName", selMember.getUser_name()));
				break;
		}

	}

}
