/*
 * Sends a scanned 2D code message together with the stored user id to the rw.ashx handler through
 * HttpClientUtils, and reports success only when the reply parses to 1. Exceptions are logged and
 * give false, and the DEBUG flag short-circuits to true.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanManagement {
	private static final String TAG = "ScanManagement";
	private static ScanManagement instance;
	
	private ScanManagement(){}
	
	public static ScanManagement getInstance(){
		synchronized (ScanManagement.class){
			if(null == instance){
				instance = new ScanManagement();
			}
			return instance;
		}
	}
	
	public boolean upload2DScanInfo(Context context, String message2D){
		if(Constants.DEBUG){
				return true;
		}
			
		boolean scanOK = false;
		// Defaults to "1" when no user id is stored, whereas the photo upload uses "-1".
		String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", "1");
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", userId);
		params.put("m", message2D);
		try{
			String result = HttpClientUtils.getInstance().doGetRequest(context, "rw.ashx", params);
			// A null or non-numeric reply throws here and lands in the catch, so the method
			// returns false.
			Integer recCode = Integer.valueOf(result);
			if(recCode == 1){
				scanOK = true;
			}
		}catch(Exception ex){
			Log.d(TAG, ex.getMessage());
		}
		return scanOK;
	}
}
