/*
 * Base class for permission results whose methods do nothing, so a subclass overrides only the
 * outcome it needs; CommonUtil.checkPermission calls one of them.
 */
package com.torbelor.donghang.oaz6.callback;

/**
 * 权限申请结果;子类按需覆盖
 */
public class CheckPermissionCallback {

    public void granted() {
    }

    public void denied(String permission) {
    }
}
