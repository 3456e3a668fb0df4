/*
 * Read-only access to Member rows: find returns every row, mapped through the base DAO's
 * reflection.
 */
package com.cn7782.safe.android.dao.impl;

import android.content.Context;

import com.cn7782.safe.android.db.MyDBHelper;
import com.cn7782.safe.android.model.Member;

import java.util.List;

/**
 * 本地保存的成员(表 member)
 * 
 */
public class MemberDaoImpl extends BaseDaoImpl<Member> {

	public MemberDaoImpl(Context context) {
		super(new MyDBHelper(context), Member.class);
	}

	public List<Member> find() {
		return findAll();
	}
}
