/*
 * CommonUtil.checkDeviceId reports its result here: granted receives the ANDROID_ID, or "" when it
 * is null.
 */
package com.torbelor.donghang.oaz6.callback;

/**
 * 获取设备号的结果
 */
public interface ICheckDeviceIDCallback {
    void granted(String deviceId);

    void deny();
}
