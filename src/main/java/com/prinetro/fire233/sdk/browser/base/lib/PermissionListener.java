/*
 * Callback pair for a permission request, each passed the permissions concerned.
 */
package com.prinetro.fire233.sdk.browser.base.lib;

/**
 * 权限申请回调
 */
public interface PermissionListener {

    void permissionGranted(String[] permission);

    void permissionDenied(String[] permission);
}
