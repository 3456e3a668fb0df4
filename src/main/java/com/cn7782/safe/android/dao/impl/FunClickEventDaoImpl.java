/*
 * Exposes insert, read-all and delete-all over FunctionClickModel rows by delegating to the
 * reflection-based base DAO.
 */
package com.cn7782.safe.android.dao.impl;

import android.content.Context;

import com.cn7782.safe.android.db.MyDBHelper;
import com.cn7782.safe.android.model.FunctionClickModel;

import java.util.List;

/**
 * 功能点击记录(表 funclick)
 * 
 */
public class FunClickEventDaoImpl extends BaseDaoImpl<FunctionClickModel> {

	public FunClickEventDaoImpl(Context context) {
		// Each DAO instance builds its own MyDBHelper from the given context.
		super(new MyDBHelper(context), FunctionClickModel.class);
	}

	public void insert(FunctionClickModel model) {
		insertModel(model);
	}

	public List<FunctionClickModel> find() {
		return findAll();
	}

	public void deleteAll() {
		deleteAllRows();
	}
}
