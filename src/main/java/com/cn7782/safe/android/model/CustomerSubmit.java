/*
 * Holds one submitted report: its time, description, type, picture reference, reporting user,
 * latitude, longitude and address, all as strings. It is Serializable and carries no validation or
 * logic.
 */
package com.cn7782.safe.android.model;

import java.io.Serializable;

public class CustomerSubmit implements Serializable{
  private String report_time;
  private String report_desc;
  private String report_type;
  private String report_pic;  
  private String report_username;  
  private String report_lat;
  private String report_lng;  
  private String report_address; 
  
  public String getReport_time() {
    return report_time;
  }
  public void setReport_time(String report_time) {
    this.report_time = report_time;
  }
  public String getReport_desc() {
    return report_desc;
  }
  public void setReport_desc(String report_desc) {
    this.report_desc = report_desc;
  }
  public String getReport_type() {
    return report_type;
  }
  public void setReport_type(String report_type) {
    this.report_type = report_type;
  }
  /**
   * report_pic is a single String, so one field carries the picture reference for the whole
   * report.
   */
  public String getReport_pic() {
    return report_pic;
  }
  public void setReport_pic(String report_pic) {
    this.report_pic = report_pic;
  }
  public String getReport_username() {
    return report_username;
  }
  public void setReport_username(String report_username) {
    this.report_username = report_username;
  }
  /**
   * Latitude and longitude are stored as text, so a caller building a coordinate must parse both
   * and handle null or malformed values.
   */
  public String getReport_lat() {
    return report_lat;
  }
  public void setReport_lat(String report_lat) {
    this.report_lat = report_lat;
  }
  public String getReport_lng() {
    return report_lng;
  }
  public void setReport_lng(String report_lng) {
    this.report_lng = report_lng;
  }
  public String getReport_address() {
    return report_address;
  }
  public void setReport_address(String report_address) {
    this.report_address = report_address;
  }
  
  
}
