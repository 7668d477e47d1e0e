/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.torbelor.donghang.oaz6;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torbelor.donghang.oaz6.permission.JPUSH_MESSAGE";
  }
}
