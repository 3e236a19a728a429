/*
 * Reports whether the device has an active network that is currently connected.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク接続状態の確認
 */
public class UtilNetworkInfo {

    public boolean isAvailableConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is present but not yet
        // connected also gives false.
        return info != null && info.isConnected();
    }
}
