/*
 * Scan result holding an optional type and an ID; the one-argument constructor leaves type null.
 */
package com.torbelor.donghang.oaz6.model;

import com.google.gson.annotations.Expose;

public class ScanModel {

  @Expose
  private String type;
  @Expose
  private String ID;

  public ScanModel() {

  }

  public ScanModel(String id) {
    this.ID = id;

  }

  public ScanModel(String type, String id) {
    this.type = type;
    this.ID = id;
  }

  public String getType() {
    return type;
  }

  /**
   * The accessors are named getId and setId, but Gson output uses the field name ID.
   */
  public String getId() {
    return ID;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setId(String id) {
    this.ID = id;
  }
}
