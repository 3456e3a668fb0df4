/*
 * Configures the base DBHelper with database name "safe_db", version 2 and the model classes
 * Member, EventModel and FunctionClickModel as its mapping list.
 */
package com.cn7782.safe.android.db;

import android.content.Context;

import com.cn7782.safe.android.model.EventModel;
import com.cn7782.safe.android.model.FunctionClickModel;
import com.cn7782.safe.android.model.Member;

public class MyDBHelper extends DBHelper {

	private static final String DBNAME = "safe_db";
	private static final int DBVERSION = 2;

	private static final Class<?>[] clazz = { Member.class, EventModel.class  ,FunctionClickModel.class}; // 对应的映射数据模型类

	public MyDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
