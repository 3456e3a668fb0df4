/*
 * Holds a colleague who can be picked, with an id, a username and a selected flag in status;
 * lastAndSign is read through isLastAndSign and starts false.
 */
package com.cn7782.safe.android.model;

/**
 * 可选择的同事
 * 
 */
public class UserBean {

	private String id;

	private String username;

	// 是否选中
	private boolean status;

	private boolean lastAndSign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isLastAndSign() {
		return lastAndSign;
	}

}
