/*
 * Holds one reimbursement approval entry, combining the claim's own fields with the approver, the
 * decision and its time. Unlike the other model classes shown, it does not implement Serializable,
 * so it cannot be passed through Java serialization as is. Two fields are ints while the rest are
 * strings.
 */
package com.cn7782.safe.android.model;

public class BxApprsModel {
  
  /**
   * 报销审批ID
   */
  private String appr_id;
  /**
   * 报销ID
   */
  private String bx_id;
  /**
   * 报销总费用
   */
  private String bx_total;
  /**
   * 审批内容
   */
  private String appr_dec;
  /**
   * 创建报销时间
   */
  private String create_time;
  /**
   * 审批事项
   */
  private String bx_type;
  /**
   * 审批人姓名
   */
  private String appr_user_name;
  /**
   * 审批人ID
   */
  private String appr_user_id;
  /**
   * 报销描述
   */
  private String bx_desc;
  /**
   * 是否通过
   */
  private int is_appr;
  /**
   * 客户名称
   */
  private String cs_name;
  /**
   * 审批人名称
   */
  private String appr_name;
  /**
   * 审批人是否同意
   */
  private int appr_agree;
  /**
   * 审批人的审批意见
   */
  private String leave_appr_dec;
  /**
   * 审批时间
   */
  private String appr_opt_time;
  /**
   * The explicit no-argument constructor only calls super(); since it is the only constructor, a
   * new instance has every String field null and both int fields at 0.
   */
  public BxApprsModel() {
    super();
  }
  
  
  public String getAppr_id() {
    return appr_id;
  }
  public void setAppr_id(String appr_id) {
    this.appr_id = appr_id;
  }
  public String getBx_id() {
    return bx_id;
  }
  public void setBx_id(String bx_id) {
    this.bx_id = bx_id;
  }
  public String getBx_total() {
    return bx_total;
  }
  public void setBx_total(String bx_total) {
    this.bx_total = bx_total;
  }
  /**
   * appr_dec and leave_appr_dec are separate strings; setting one does not change the other.
   */
  public String getAppr_dec() {
    return appr_dec;
  }
  public void setAppr_dec(String appr_dec) {
    this.appr_dec = appr_dec;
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
  public String getBx_desc() {
    return bx_desc;
  }
  public void setBx_desc(String bx_desc) {
    this.bx_desc = bx_desc;
  }
  /**
   * is_appr is an int, so an unset value reads as 0 rather than null; callers cannot tell a
   * never-set flag from an explicit 0.
   */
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
  /**
   * appr_agree behaves the same way: it defaults to 0 and has no null state, unlike the string
   * fields.
   */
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
