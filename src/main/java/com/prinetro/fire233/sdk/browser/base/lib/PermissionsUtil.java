/*
 * Small permission helpers; hasPermission defers to MainActivity.
 */
package com.prinetro.fire233.sdk.browser.base.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prinetro.fire233.MainActivity;

/**
 * 权限工具类
 */
public class PermissionsUtil {

    /**
     * 所有的申请结果都是允许
     */
    public static boolean isGranted(int... grantResults) {
        // An empty array returns true because the loop never runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return MainActivity.hasPermission(context, permissions);
    }

    /** 权限被拒绝后展示给用户的提示 */
    public static class TipInfo {
    }
}
