/*
 * Holds one titled group of approval history: a heading plus a list of reimbursement approvals and
 * a list of leave approvals, exposed only through getters and setters.
 */
package com.cn7782.safe.android.model;

import java.util.List;

public class ApprHisModel {
  private String poiGroupTitle;
  private List<BxApprsModel> bxApprsModels;
  private List<QjApprsModel> qjApprsModels;
  public String getPoiGroupTitle() {
    return poiGroupTitle;
  }
  public void setPoiGroupTitle(String poiGroupTitle) {
    this.poiGroupTitle = poiGroupTitle;
  }
  public List<BxApprsModel> getBxApprsModels() {
    return bxApprsModels;
  }
  /**
   * Stores the caller's list reference as is, so later edits to that list show up here.
   */
  public void setBxApprsModels(List<BxApprsModel> bxApprsModels) {
    this.bxApprsModels = bxApprsModels;
  }
  public List<QjApprsModel> getQjApprsModels() {
    return qjApprsModels;
  }
  public void setQjApprsModels(List<QjApprsModel> qjApprsModels) {
    this.qjApprsModels = qjApprsModels;
  }
}
