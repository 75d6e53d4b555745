/*
 * Sends the device position and an address for the stored user to gps.ashx and reports whether the
 * server accepted it; when Constants.DEBUG is set it succeeds without a request.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class GPSLocationManagement {
	
	private static final String TAG = "GPSLocationManagement";
	
	private static GPSLocationManagement instance;
	
	private GPSLocationManagement() {
		
	}
	
	public static GPSLocationManagement getInstance() {
		// The class lock covers the null check, so only one instance is created.
		synchronized (GPSLocationManagement.class) {
			if (instance == null) {
				instance = new GPSLocationManagement();
			}
			return instance;
		}
	}
	
	public boolean uploadGPSInfo(Context ctx, String latitude, String longitude, String address) {
		if(Constants.DEBUG) {
			return true;
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			// Unlike the other managers here, a missing user id is sent as an empty string.
			String userId = sharedPref.getString("user_id", "");
			
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("x", latitude);
			params.put("y", longitude);
			params.put("u", userId);
			if(address != null) {
				// Spaces are stripped from the address and null becomes "", so parameter a is
				// always sent.
				address = address.replace(" ", "");
			} else {
				address = "";
			}
			params.put("a", address);
			
			try {
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "gps.ashx", params);
				// Success means the reply parses to the integer 1; any other number gives false. A
				// null or non-numeric reply throws into the catch, which also returns false.
				if(Integer.valueOf(strResult) == 1) {
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
				return false;
			}
			return false;
		}
	}

}
