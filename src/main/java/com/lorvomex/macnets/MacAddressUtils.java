package com.lorvomex.macnets;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The device's Wi-Fi MAC address, which the tunnel login sends along with the account.
 */
public class MacAddressUtils {

    public static String getMac(Context context) {
        // The application context is used, so the system service never holds on to a caller's
        // activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Without connection info this gives an empty string, and the login then sends an empty
        // mac= entry.
        return info == null ? "" : info.getMacAddress();
    }
}
