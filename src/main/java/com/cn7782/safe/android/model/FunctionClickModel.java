/*
 * Records a single use of a function by name and time, mapped through the project's Table, Id and
 * Column annotations to a table with an _id key.
 */
package com.cn7782.safe.android.model;

import com.cn7782.safe.android.db.anotation.Column;
import com.cn7782.safe.android.db.anotation.Id;
import com.cn7782.safe.android.db.anotation.Table;

import java.io.Serializable;

/**
 * 功能点击记录
 * 
 * 
 */
@Table(name = "funclick")
public class FunctionClickModel implements Serializable {

	/**
	 * _ID is an Integer, so it is null until assigned, unlike useTime, which defaults to 0.
	 */
	@Id
	@Column(name = "_id", type = "Integer")
	private Integer _ID;

	@Column(name = "funName")
	private String funName;

	@Column(name = "useTime")
	private long useTime;

	public Integer get_ID() {
		return _ID;
	}

	public void set_ID(Integer _ID) {
		this._ID = _ID;
	}

	public String getFunName() {
		return funName;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}
	
}
