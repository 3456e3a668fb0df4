/*
 * Holds one customer's contact record (name, address, province, city, phone, fax, email, website
 * and remark) as strings, together with a boolean status flag. It is Serializable and only stores
 * and returns values.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

public class Customer implements Serializable{
  private String cus_id;
  private String cus_name;
  private String cus_address;
  private String cus_province;
  private String cus_city;
  private String cus_tel;
  private String cus_fax;
  private String cus_email;
  private String cus_website;
  private String cus_remark;
  /**
   * status is package-private rather than private, so other classes in this package can read or
   * write it without going through isStatus and setStatus; it defaults to false.
   */
  boolean status;
  
  /**
   * cus_id is a String and is null until set; nothing here checks its uniqueness or format.
   */
  public String getCus_id() {
    return cus_id;
  }
  public void setCus_id(String cus_id) {
    this.cus_id = cus_id;
  }
  public String getCus_name() {
    return cus_name;
  }
  public void setCus_name(String cus_name) {
    this.cus_name = cus_name;
  }
  public String getCus_address() {
    return cus_address;
  }
  public void setCus_address(String cus_address) {
    this.cus_address = cus_address;
  }
  public String getCus_province() {
    return cus_province;
  }
  public void setCus_province(String cus_province) {
    this.cus_province = cus_province;
  }
  public String getCus_city() {
    return cus_city;
  }
  public void setCus_city(String cus_city) {
    this.cus_city = cus_city;
  }
  public String getCus_tel() {
    return cus_tel;
  }
  public void setCus_tel(String cus_tel) {
    this.cus_tel = cus_tel;
  }
  public String getCus_fax() {
    return cus_fax;
  }
  public void setCus_fax(String cus_fax) {
    this.cus_fax = cus_fax;
  }
  public String getCus_email() {
    return cus_email;
  }
  public void setCus_email(String cus_email) {
    this.cus_email = cus_email;
  }
  public String getCus_website() {
    return cus_website;
  }
  public void setCus_website(String cus_website) {
    this.cus_website = cus_website;
  }
  public String getCus_remark() {
    return cus_remark;
  }
  public void setCus_remark(String cus_remark) {
    this.cus_remark = cus_remark;
  }
  /**
   * Returns false for a customer whose status was never set.
   */
  public boolean isStatus() {
    return status;
  }
  public void setStatus(boolean status) {
    this.status = status;
  }
  
  

}
