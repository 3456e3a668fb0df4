/*
 * Carries one approval request as plain strings, with fields for both a leave request and a
 * reimbursement claim, plus who approves it, when it was raised and whether it was agreed. Every
 * field is a String, so dates, amounts and the agreed flag are parsed, if at all, by the callers.
 * It implements Serializable so it can be passed whole where Java serialization is used, and it
 * holds no logic beyond getters and setters.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

/**
 * 审批信息
 * 
 */
public class ApprModel implements Serializable
{
	/**
	 * 审批ID
	 */
	private String appr_id;
	/**
	 * 请假类型
	 */
	private String leave_type;
	/**
	 * 请假事由
	 */
	private String leave_desc;
	/**
	 * 请假开始时间
	 */
	private String leave_begin_date;
	/**
	 * 请假结束时间
	 */
	private String leave_end_date;
	/**
	 * 报销类型
	 */
	private String bx_type;
	/**
	 * 报销事由
	 */
	private String bx_desc;
	/**
	 * 报销amount
	 */
	private String bx_total;
	/**
	 * 审批 user name
	 */
	private String appr_user_name;
	/**
	 * 审批 user id
	 */
	private String appr_user_id;
	/**
	 * 申请审批时间 
	 */
	private String create_time;
	/**
	 * 是否同意
	 */
	private String is_appr;
	/**
	 * 审批类型
	 */
	private String appr_name;
	/**
	 * Has no Javadoc; like the other fields it is a String and stays null until its setter is
	 * called.
	 */
	private String cs_name;
  public String getAppr_id() {
    return appr_id;
  }
  public void setAppr_id(String appr_id) {
    this.appr_id = appr_id;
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
  public String getLeave_end_date() {
    return leave_end_date;
  }
  public void setLeave_end_date(String leave_end_date) {
    this.leave_end_date = leave_end_date;
  }
  public String getBx_type() {
    return bx_type;
  }
  public void setBx_type(String bx_type) {
    this.bx_type = bx_type;
  }
  public String getBx_desc() {
    return bx_desc;
  }
  public void setBx_desc(String bx_desc) {
    this.bx_desc = bx_desc;
  }
  /**
   * Returns the amount as text, so a caller summing totals must parse it and handle null or
   * non-numeric values itself.
   */
  public String getBx_total() {
    return bx_total;
  }
  public void setBx_total(String bx_total) {
    this.bx_total = bx_total;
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
  public String getCreate_time() {
    return create_time;
  }
  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }
  /**
   * Returns the agreement value as a String, unlike BxApprsModel, which keeps is_appr as an int.
   */
  public String getIs_appr() {
    return is_appr;
  }
  public void setIs_appr(String is_appr) {
    this.is_appr = is_appr;
  }
  public String getAppr_name() {
    return appr_name;
  }
  public void setAppr_name(String appr_name) {
    this.appr_name = appr_name;
  }
  public String getCs_name() {
    return cs_name;
  }
  public void setCs_name(String cs_name) {
    this.cs_name = cs_name;
  }
}
