/*
 * Fetches a system risk level and a set of per-category alarm counts from alarm.ashx for the
 * stored user, or random values when Constants.DEBUG is set. The level call parses a
 * pipe-separated text reply, while the outline call reads a JSON array of type/count pairs into
 * one AlarmInfoOutline. Both send t and u and block the calling thread, and the single instance
 * comes from getInstance.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.AlarmInfoOutline;
import com.melvivan.android.bean.AlarmLevelBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthAlarmManagement {
	private static HealthAlarmManagement instance = null;
	
	private HealthAlarmManagement() {
		
	}

	public static HealthAlarmManagement getInstance() {
		// The check and the creation both run under the class lock.
		synchronized (HealthAlarmManagement.class) {
			if (instance == null) {
				instance = new HealthAlarmManagement();
			}
			return instance;
		}
	}
	
    @SuppressWarnings("deprecation")
	public AlarmLevelBean getSystemHealthLevel(Context ctx) {
    	if(Constants.DEBUG) {
    		try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			
    		}
    		
    		// Debug result: a random level 0-99 stamped with the current time.
    		AlarmLevelBean result = new AlarmLevelBean((new Random()).nextInt(100), (new Date()).getTime());
    		return result;
    	} else {
    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    		String u = sharedPref.getString("user_id", "-1");
    		Map<String, String> params = new HashMap<String, String>();
    		
    		params.put("t", "2");
    		params.put("u", u);
    		
    		try {
    			String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "alarm.ashx", params);
    			
    			// The reply must be exactly two fields separated by "|"; the pipe is escaped
    			// because split takes a regex. A null reply throws here and ends in the catch,
    			// which returns null.
    			String[] arrReulst = strResult.split("\\|");
    			if(arrReulst.length != 2) {
    				return null;
    			}
    			
    			int level = 0;
    			// The first field has "%", the fixed label text and spaces removed before parsing.
    			// For example, "85% |1334016000000" gives level 85 and time 1334016000000. Any
    			// leftover non-digit makes valueOf throw and the method return null.
    			strResult = arrReulst[0].replace("%", "");
    			strResult = strResult.replace("风险指数", "");
    			strResult = strResult.replace(" ", "");
    			level = Integer.valueOf(strResult);
    			
    			return new AlarmLevelBean(level, Long.valueOf(arrReulst[1].trim()));
    		} catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}
    	}
    	
    }
	
    public AlarmInfoOutline getSystemAlarmOutline(Context ctx) {
    	// The outline is created before the branch, so every path returns this object instead of
    	// null. Counts that are never set keep their initial values.
    	AlarmInfoOutline result = new AlarmInfoOutline();
    	
    	if(Constants.DEBUG) {
    		
    		try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			
    		}
    		
    		// Debug branch: each of the five counts is an independent random value 0-99.
    		result.setOverview((new Random()).nextInt(100));
	        result.setUrgent((new Random()).nextInt(100));
	        result.setMajor((new Random()).nextInt(100));
	        result.setNormal((new Random()).nextInt(100));
	        result.setUndefine((new Random()).nextInt(100));
	        
    		return result;
    	} else {
    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    		String u = sharedPref.getString("user_id", "-1");
    		Map<String, String> params = new HashMap<String, String>();
    		
    		params.put("t", "1");
    		params.put("u", u);
    		
    		
    		try {
    			String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "alarm.ashx", params);
    			// A blank reply returns the outline with nothing set.
    			if(strResult == null || strResult.trim().length() <= 0) {
    				return result;
    			}
    			JSONArray jsonArray = new JSONArray(strResult);
    			for (int i = 0; i < jsonArray.length(); i++) {
    				JSONObject jsonObject = jsonArray.getJSONObject(i);
    				// Type codes map to fields: "0" undefine, "1" urgent, "2" major, "3" normal,
    				// "4" overview. Other codes are ignored, and a repeated code keeps the last
    				// count.
    				if("0".equals(jsonObject.getString("type"))) {
    					result.setUndefine(jsonObject.getInt("num"));
    				} else if("1".equals(jsonObject.getString("type"))) {
    					result.setUrgent(jsonObject.getInt("num"));
    				}else if("2".equals(jsonObject.getString("type"))) {
    					result.setMajor(jsonObject.getInt("num"));
    				}else if("3".equals(jsonObject.getString("type"))) {
    					result.setNormal(jsonObject.getInt("num"));
    				}else if("4".equals(jsonObject.getString("type"))) {
    					result.setOverview(jsonObject.getInt("num"));
    				}
    			}
    			
    			
    			return result;
    		} catch (Exception e) {
    			// A failure partway through returns the outline with the counts set before the
    			// error.
    			return result;
    		}
    	}
	}

}
