/*
 * Plain holder of a push tag with its code and isTake string.
 */
package com.torbelor.donghang.oaz6.model;

public class JPushTagModel {

    public String code;
    public String tag;
    public String isTake;
}
