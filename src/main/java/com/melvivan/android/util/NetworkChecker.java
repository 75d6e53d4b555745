/*
 * Checks whether the device has an active network that is currently connected, using the system
 * connectivity service.
 */
package com.melvivan.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {

    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means none is up, and it counts as not connected.
        return info != null && info.isConnected();
    }
}
