/*
 * Looks up the ConnectivityManager once, in the constructor. Both checks read the currently active
 * network, so with none active both return false. isOpenWifi also needs that network to be of type
 * WiFi.
 */
package com.yt.mianzhuang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class NetManager {

    private ConnectivityManager connectivityManager;

    public NetManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** 有可用的网络 */
    public boolean isOpenNetwork() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 连着 WiFi */
    public boolean isOpenWifi() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
