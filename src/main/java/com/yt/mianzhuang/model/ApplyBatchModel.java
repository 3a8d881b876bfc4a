/*
 * Extends the batch record with the handling status, its display text, a remark, and the requested
 * warehouse, price type and price of an apply entry. ApplyModel keeps these in its batchList.
 */
package com.yt.mianzhuang.model;

public class ApplyBatchModel extends BatchModel {
  /**
   * These fields are package-private and start as empty strings, so an unset value reads as ""
   * rather than null.
   */
  String handleStatus = "", handleStatusDisplay = "", handleRemark = "",
      requestWarehouseName = "", requestPriceType = "";
  /**
   * Whole-number price, unlike the double defaultPrice inherited from BatchModel; it starts at 0.
   */
  int requestPrice = 0;

  public String getHandleStatus() {
    return handleStatus;
  }

  public void setHandleStatus(String handleStatus) {
    this.handleStatus = handleStatus;
  }

  public String getHandleRemark() {
    return handleRemark;
  }

  public void setHandleRemark(String handleRemark) {
    this.handleRemark = handleRemark;
  }

  public String getRequestWarehouseName() {
    return requestWarehouseName;
  }

  public void setRequestWarehouseName(String requestWarehouseName) {
    this.requestWarehouseName = requestWarehouseName;
  }

  public String getRequestPriceType() {
    return requestPriceType;
  }

  public void setRequestPriceType(String requestPriceType) {
    this.requestPriceType = requestPriceType;
  }

  public int getRequestPrice() {
    return requestPrice;
  }

  public void setRequestPrice(int requestPrice) {
    this.requestPrice = requestPrice;
  }

  public String getHandleStatusDisplay() {
    return handleStatusDisplay;
  }

  public void setHandleStatusDisplay(String handleStatusDisplay) {
    this.handleStatusDisplay = handleStatusDisplay;
  }
}
