/*
 * Plain bean for one leave-approval record: leave identifiers, type, description and begin/end
 * dates, plus the approver's names, id, decision fields and notes. Every date and time is held as
 * a String with no parsing or checks, and each getter returns exactly what its setter stored.
 */
package com.cn7782.safe.android.model;

/**
 * No constructor is declared, so the default one leaves each String null and both int fields 0
 * until they are set.
 */
public class QjApprsModel {
	private String appr_id;// 审批编号
	private String leave_id;//请假编号
	private String leave_type;//请假类型
	private String leave_desc;//请假描述
	
	private String leave_begin_date;//请假开始时间
	private String appr_user_name;
	private String appr_user_id;
	private String appr_dec;
	
	private String leave_end_date;
	/**
	 * This is an int rather than a boolean, and the class gives its values no meaning, so callers
	 * decide which numbers mean approved.
	 */
	private int is_appr;// 是否审批
	private String cs_name;
	private String appr_name;
	/**
	 * No value range is enforced here; an unset record reports 0, which looks the same as an
	 * explicitly stored 0.
	 */
	private int appr_agree;

	private String leave_appr_dec;//审批描述
	/**
	 * Kept as an opaque String, so comparing or sorting by it needs the caller to parse its
	 * format.
	 */
	private String appr_opt_time;//审批最后修改时间
	
	public String getAppr_id() {
		return appr_id;
	}

	public void setAppr_id(String appr_id) {
		this.appr_id = appr_id;
	}

	public String getLeave_id() {
		return leave_id;
	}

	public void setLeave_id(String leave_id) {
		this.leave_id = leave_id;
	}

	public String getLeave_type() {
		return leave_type;
	}

	public void setLeave_type(String leave_type) {
		this.leave_type = leave_type;
	}

	public String getLeave_desc() {
		return leave_desc;
	}

	public void setLeave_desc(String leave_desc) {
		this.leave_desc = leave_desc;
	}

	public String getLeave_begin_date() {
		return leave_begin_date;
	}

	public void setLeave_begin_date(String leave_begin_date) {
		this.leave_begin_date = leave_begin_date;
	}

	public String getAppr_user_name() {
		return appr_user_name;
	}

	public void setAppr_user_name(String appr_user_name) {
		this.appr_user_name = appr_user_name;
	}

	public String getAppr_user_id() {
		return appr_user_id;
	}

	public void setAppr_user_id(String appr_user_id) {
		this.appr_user_id = appr_user_id;
	}

	public String getAppr_dec() {
		return appr_dec;
	}

	public void setAppr_dec(String appr_dec) {
		this.appr_dec = appr_dec;
	}

	public String getLeave_end_date() {
		return leave_end_date;
	}

	public void setLeave_end_date(String leave_end_date) {
		this.leave_end_date = leave_end_date;
	}

	public int getIs_appr() {
		return is_appr;
	}

	public void setIs_appr(int is_appr) {
		this.is_appr = is_appr;
	}

	public String getCs_name() {
		return cs_name;
	}

	public void setCs_name(String cs_name) {
		this.cs_name = cs_name;
	}

	public String getAppr_name() {
		return appr_name;
	}

	public void setAppr_name(String appr_name) {
		this.appr_name = appr_name;
	}

	public int getAppr_agree() {
		return appr_agree;
	}

	public void setAppr_agree(int appr_agree) {
		this.appr_agree = appr_agree;
	}

	public String getLeave_appr_dec() {
		return leave_appr_dec;
	}

	public void setLeave_appr_dec(String leave_appr_dec) {
		this.leave_appr_dec = leave_appr_dec;
	}

	public String getAppr_opt_time() {
		return appr_opt_time;
	}

	public void setAppr_opt_time(String appr_opt_time) {
		this.appr_opt_time = appr_opt_time;
	}
}
