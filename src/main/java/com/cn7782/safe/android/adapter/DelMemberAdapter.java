/*
 * Shows group members as checkable rows, with an optional role label beside each name. Check state
 * is kept per list position, set to false for each member when the adapter is built. Callers
 * toggle it with setPostionSelect and read it with getSelectMap. settype decides whether the role
 * label is shown.
 */
package com.cn7782.safe.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.model.Member;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelMemberAdapter extends BaseAdapter {

	List<Member> members = new ArrayList<Member>();
	/**
	 * Keyed by list position, so entries match the order of members as given to the constructor.
	 */
	Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
	Context context;
	ViewHolder holder = null;
	/**
	 * Only the value 1 shows the role label; any other value hides it.
	 */
	int settype;

	public DelMemberAdapter(Context context, List<Member> members, int settype) {
		super();
		this.context = context;
		this.members = members;
		this.settype = settype;
		initMap();
	}

	private void initMap() {
		for (int i = 0; i < members.size(); i++) {
			selectMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		if (covertView == null) {
			covertView = LayoutInflater.from(context).inflate(
					R.layout.delmember_item, null);
			holder = new ViewHolder();
			holder.tv_membertype = (TextView) covertView
					.findViewById(R.id.tv_membertype);
			holder.tv_name = (TextView) covertView.findViewById(R.id.tv_name);
			holder.ck_sel = (CheckBox) covertView.findViewById(R.id.ck_sel);
			covertView.setTag(holder);
		} else {
			holder = (ViewHolder) covertView.getTag();
		}
		Member member = members.get(position);
		holder.tv_membertype.setText(getMemberTypeStr(member.getIsAdmin()));
		// The name falls back to the mobile number and then to empty text, so a recycled row never
		// shows the previous member's name.
		if (!TextUtils.isEmpty(member.getUser_name())) {
			holder.tv_name.setText(member.getUser_name());
		} else if (!TextUtils.isEmpty(member.getUser_mobile())) {
			holder.tv_name.setText(member.getUser_mobile());
		} else {
			holder.tv_name.setText("");
		}
		// member type is only shown when setting admins
		if(settype == 1){
			holder.tv_membertype.setVisibility(View.VISIBLE);
		}else{
			holder.tv_membertype.setVisibility(View.GONE);
		}
		// Set on every bind because a recycled row keeps its last check state.
		holder.ck_sel.setChecked(selectMap.get(position));
		return covertView;
	}

	/**
	 * Codes "0", "1" and "2" give the ordinary, administrator and creator labels; any other code
	 * gives an empty string.
	 */
	private String getMemberTypeStr(String membertype) {
		String memberTypeStr = "";
		if (membertype.equals("0")) {
			memberTypeStr = "普通";
		} else if (membertype.equals("1")) {
			memberTypeStr = "管理员";
		} else if (membertype.equals("2")) {
			memberTypeStr = "创建者";
		}
		return memberTypeStr;
	}

	/**
	 * Stores the state by position without refreshing the list.
	 */
	public void setPostionSelect(int position, boolean ischeck) {
		LogUtil.d("coder", position + "---" + ischeck);
		selectMap.put(position, ischeck);
	}

	public Map<Integer, Boolean> getSelectMap() {
		return selectMap;
	}

	public static class ViewHolder {
		public TextView tv_membertype;
		public TextView tv_name;
		public CheckBox ck_sel;
	}
}
