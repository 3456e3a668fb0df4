/*
 * Holds one leave request: its id, creation time, start and end dates, type, reason, status text,
 * approval time, customer name and approver name. Every field is a String and the class is
 * Serializable, with no logic beyond getters and setters.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

/**
 * 请假信息
 * 
 */
public class LeaveModel implements Serializable
{
	/**
	 * 请假id
	 */
	private String leave_id;
	/**
	 * 请假时间
	 */
	private String create_time;
	/**
	 * 请假开始时间
	 */
	private String leave_begin_date;
	/**
	 * 请假结束时间
	 */
	private String leave_end_date;
	/**
	 * 请假主题
	 */
	private String leave_type;
	/**
	 * 请假事由
	 */
	private String leave_desc;
	/**
	 * 请假状态
	 */
	private String leave_appr_dec;
	/**
	 * 请假审批时间
	 */
	private String appr_opt_time;
	/**
	 * cs_name and appr_name have no Javadoc; both stay null until set.
	 */
	private String cs_name;

	private String appr_name;
	public String getLeave_id() {
		return leave_id;
	}
	public void setLeave_id(String leave_id) {
		this.leave_id = leave_id;
	}
	public String getLeave_desc() {
		return leave_desc;
	}
	public void setLeave_desc(String leave_desc) {
		this.leave_desc = leave_desc;
	}
	/**
	 * Start and end dates are kept as separate strings, so nothing here checks that the end
	 * follows the start; callers that compare them must parse both.
	 */
	public String getLeave_begin_date() {
		return leave_begin_date;
	}
	public void setLeave_begin_date(String leave_begin_date) {
		this.leave_begin_date = leave_begin_date;
	}
	public String getLeave_end_date() {
		return leave_end_date;
	}
	public void setLeave_end_date(String leave_end_date) {
		this.leave_end_date = leave_end_date;
	}
	/**
	 * The status is a String, so callers comparing states compare text values and must handle
	 * null.
	 */
	public String getLeave_appr_dec() {
		return leave_appr_dec;
	}
	public void setLeave_appr_dec(String leave_appr_dec) {
		this.leave_appr_dec = leave_appr_dec;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getLeave_type() {
		return leave_type;
	}
	public void setLeave_type(String leave_type) {
		this.leave_type = leave_type;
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
	public String getAppr_opt_time() {
		return appr_opt_time;
	}
	public void setAppr_opt_time(String appr_opt_time) {
		this.appr_opt_time = appr_opt_time;
	}
	
	

}
