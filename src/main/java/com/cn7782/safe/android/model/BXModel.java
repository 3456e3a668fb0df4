/*
 * Holds one reimbursement record as strings: its id, description, amount, status text, creation
 * time, type, customer name, and approver name and action time. It is Serializable and only stores
 * values through getters and setters.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

public class BXModel implements Serializable {
  /**
   * 报销ID
   */
  private String bx_id;
  /**
   * 事件描述
   */
  private String bx_desc;
  /**
   * 事件报销费用
   */
  private String bx_total;
  /**
   * 事件状态
   */
  private String bx_appr_dec;
  /**
   * 事件创建时间
   */
  private String create_time;
  /**
   * 事件主题
   */
  private String bx_type;
  /**
   * 客户姓名
   */
  private String cs_name;
  /**
   * The last two fields have no Javadoc; they stay null until set, as does every field here.
   */
  private String appr_name;
  private String appr_opt_time;
  
  public String getBx_id() {
    return bx_id;
  }
  public void setBx_id(String bx_id) {
    this.bx_id = bx_id;
  }
  public String getBx_desc() {
    return bx_desc;
  }
  public void setBx_desc(String bx_desc) {
    this.bx_desc = bx_desc;
  }
  /**
   * The amount is kept as a String, so arithmetic on it needs parsing by the caller, and the value
   * is null when it was never set.
   */
  public String getBx_total() {
    return bx_total;
  }
  public void setBx_total(String bx_total) {
    this.bx_total = bx_total;
  }
  public String getBx_appr_dec() {
    return bx_appr_dec;
  }
  public void setBx_appr_dec(String bx_appr_dec) {
    this.bx_appr_dec = bx_appr_dec;
  }
  public String getCreate_time() {
    return create_time;
  }
  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }
  public String getBx_type() {
    return bx_type;
  }
  public void setBx_type(String bx_type) {
    this.bx_type = bx_type;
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
