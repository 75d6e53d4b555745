/*
 * Reads the stored user's item list from mygz.ashx, and adds or removes an item by ipch through
 * real.ashx. When Constants.DEBUG is set it returns canned or random results instead. The list
 * reply's objects carry the same station, name, value, ipch, unit and ys fields that
 * ChartManagement reads for channels. addOrCancelMyAttation takes an ipch, the same key each list
 * item carries.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttationManagement {
	private static MyAttationManagement instance;
	
	private MyAttationManagement() {
		
	}
	
	public static MyAttationManagement getInstance() {
		// The check and the creation both run under the class lock.
		synchronized (MyAttationManagement.class) {
			if (instance == null) {
				instance = new MyAttationManagement();
			}
			return instance;
		}
	}
	
	public List<MyAttationItemBean> getUserAttation(Context ctx) {
		List<MyAttationItemBean> listResult = new ArrayList<MyAttationItemBean>();
		if(Constants.DEBUG) {
			
			// Debug branch: 20 items numbered 1-20, with random values 0-99 and ipch equal to the
			// index 0-19.
			for(int index = 0; index < 20; index++) {
				MyAttationItemBean bean = new MyAttationItemBean("南京机房" + (index +1), "温度", String.valueOf((new Random()).nextInt(100)), String.valueOf(index), "度", 1);
				listResult.add(bean);
			}
			
			return listResult;
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("t", "1");
			params.put("u", u);
			
			try {
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "mygz.ashx", params);
				// A blank reply gives an empty list, while any exception below gives null.
				if(strResult == null || strResult.trim().length() == 0) {
					return listResult;
				}
				JSONArray jsonArray = new JSONArray(strResult);
				if(jsonArray != null && jsonArray.length() > 0) {
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						// This uses get, which throws for any absent key, so one incomplete object
						// makes the whole call return null.
						MyAttationItemBean bean = new MyAttationItemBean(
								jsonObject.get("station") != null ? jsonObject.getString("station") : "", 
										jsonObject.get("name") != null ? jsonObject.getString("name") : "",
										jsonObject.get("value") != null ? jsonObject.getString("value") : "",
										jsonObject.get("ipch") != null ? jsonObject.getString("ipch") : "",
										jsonObject.get("unit") != null ? jsonObject.getString("unit") : "",
										jsonObject.get("ys") != null ? jsonObject.getInt("ys") : -1);
						listResult.add(bean);
					}
				}
			} catch (Exception e) {
				return null;
			}
		}
		return listResult;
	}
	
	public boolean addOrCancelMyAttation(Context ctx, String ipch, boolean isAddAttation) {
		if(Constants.DEBUG) {
			
			// Debug branch: the outcome depends on whether the current millisecond count is even.
			return new Date().getTime()%2 == 0 ? true : false;
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("u", u);
			params.put("ipch", ipch);
			// t=5 is sent when adding and t=4 when cancelling; both go to real.ashx, the endpoint
			// the chart lists use.
			if(isAddAttation) {
				params.put("t", "5");
			} else {
				params.put("t", "4");
			}
			
			
			try {
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "real.ashx", params);
				// The result is true only when the reply parses to 1. A null or non-numeric reply
				// throws and yields false.
				if(Integer.valueOf(strResult) == 1) {
					return true;
				}
				return false;
			} catch (Exception e) {
				return false;
			}
		}
	}

}
