/*
 * Carries one customer contact's details as nine string fields. Every value, including gender and
 * birth date, is kept as raw text, so any format checking or parsing happens wherever the values
 * are set or read.
 */
package com.cn7782.safe.android.model;

/**
 * 客户联系人
 * 
 */
public class CustomerContact {

	private String contact_id;

	private String contact_name;

	private String contact_gender;

	/**
	 * The birth date is held as text with no format imposed here; callers that compare or sort
	 * dates must parse it themselves.
	 */
	private String contact_birth;

	private String contact_job;

	/**
	 * contact_tel and contact_phone are two separate phone-like fields, each with its own accessor
	 * pair, and neither is copied into the other.
	 */
	private String contact_tel;

	private String contact_phone;

	private String contact_email;

	private String contact_remark;

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_gender() {
		return contact_gender;
	}

	public void setContact_gender(String contact_gender) {
		this.contact_gender = contact_gender;
	}

	public String getContact_birth() {
		return contact_birth;
	}

	public void setContact_birth(String contact_birth) {
		this.contact_birth = contact_birth;
	}

	public String getContact_job() {
		return contact_job;
	}

	public void setContact_job(String contact_job) {
		this.contact_job = contact_job;
	}

	public String getContact_tel() {
		return contact_tel;
	}

	public void setContact_tel(String contact_tel) {
		this.contact_tel = contact_tel;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getContact_email() {
		return contact_email;
	}

	public void setContact_email(String contact_email) {
		this.contact_email = contact_email;
	}

	public String getContact_remark() {
		return contact_remark;
	}

	public void setContact_remark(String contact_remark) {
		this.contact_remark = contact_remark;
	}

}
