/*
 * Carries one location report: address, longitude, latitude and device ID, all exposed to Gson,
 * which uses the capitalised field names unless a naming policy is set.
 */
package com.torbelor.donghang.oaz6.model;

import com.google.gson.annotations.Expose;

public class LocationModel {

  @Expose
  private String Address;
  @Expose
  private double Longitude;
  @Expose
  private double Latitude;
  @Expose
  private String DeviceID;

  /**
   * Longitude comes before latitude; swapping the two arguments still compiles, since both are
   * double.
   */
  public LocationModel( String address, double longitude, double latitude, String deviceID) {
    Address = address;
    Longitude = longitude;
    Latitude = latitude;
    DeviceID = deviceID;
  }

  public String getAddress() {
    return Address;
  }

  public void setAddress(String address) {
    Address = address;
  }

  public double getLongitude() {
    return Longitude;
  }

  public void setLongitude(double longitude) {
    Longitude = longitude;
  }

  public double getLatitude() {
    return Latitude;
  }

  public void setLatitude(double latitude) {
    Latitude = latitude;
  }

  public String getDeviceID() {
    return DeviceID;
  }

  public void setDeviceID(String deviceID) {
    DeviceID = deviceID;
  }
}
