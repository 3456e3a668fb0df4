/*
 * Pairs a colleague's user id and name with their customer count; the count is kept as a String,
 * so callers must parse it before arithmetic or numeric sorting.
 */
package com.cn7782.safe.android.model;

/**
 * 同事的客户数量
 * 
 */
public class CustomerSubModel {

	private String user_id;

	private String user_name;

	// 客户数量
	private String cus_cout;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCus_cout() {
		return cus_cout;
	}

	public void setCus_cout(String cus_cout) {
		this.cus_cout = cus_cout;
	}

}
