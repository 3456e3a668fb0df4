/*
 * Holds one phone-address-book contact as four mutable string properties (id, name, sort key,
 * mobile); nothing is validated, so each field stays null until its setter runs.
 */
package com.cn7782.safe.android.model;

/**
 * 手机通讯录联系人
 * 
 */
public class ContactModel {

	// 联系人id
	private String id;

	// 姓名
	private String name;

	// 排序字母
	private String sort_key;

	// 手机号
	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort_key() {
		return sort_key;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
