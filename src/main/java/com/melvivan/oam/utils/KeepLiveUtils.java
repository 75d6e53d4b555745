/*
 * Offers the keep-alive code one static network check, handed straight to NetworkChecker.
 */
package com.melvivan.oam.utils;

import android.content.Context;

import com.melvivan.android.util.NetworkChecker;

/**
 * Helpers for the keep-alive service.
 */
public class KeepLiveUtils {

    public static boolean hasNetwork(Context context) {
        return NetworkChecker.checkNetwork(context);
    }
}
