/*
 * Reports whether the active network is Wi-Fi and connected, and returns false when there is no
 * active network.
 */
package com.prinetro.fire233.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 当前网络是否为已连接的 Wi-Fi
     */
    public static boolean isConnectedWithWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}
