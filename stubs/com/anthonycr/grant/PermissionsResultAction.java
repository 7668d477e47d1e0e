package com.anthonycr.grant;

/**
 * Replacement for Grant's PermissionsResultAction: told once whether a request was granted or
 * which permission was denied.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
