/* Stand-in for the channel SDK (a sign-in service that is not rebuilt here): see README. */
package com.gzyouai.fengniao.sdk.framework;

import android.util.Log;

/** Writes to Log once setIsShowLog(true) is called. */
public class PoolSdkLog {
    private static boolean sShowLog;

    public static void setIsShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void logInfo(String msg) {
        if (sShowLog) {
            Log.i("PoolSdkLog", msg);
        }
    }
}
