/*
 * Fetches access-control data from the iguard.ashx endpoint through the shared HttpClientUtils GET
 * helper and turns the JSON array replies into Java lists. Both query methods return null on any
 * exception and an empty list when the reply is empty, so callers must treat null as failure and
 * empty as no data. When Constants.DEBUG is set no request is sent, and a lazily created singleton
 * gives access to the class.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.util.Log;

import com.melvivan.android.bean.AccessResultItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessManagement {

	private static final String TAG = "AccessManagement";

	/**
	 * 获取门禁名称信息
	 */
	public List<String> getDoorName(Context context) {
		List<String> result = new ArrayList<String>();
		
		// Debug path: blocks the calling thread for two seconds, then returns ten placeholder
		// names numbered 1 to 10.
		if (Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			for(int i = 0; i < 10; i++) {
				result.add("测试用户" + (i + 1));
			}
		} else {
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "2");
			try {
				String response = HttpClientUtils.getInstance().doGetRequest(context, "iguard.ashx", params);
				if (null != response && response.length() > 0) {
					JSONArray jsonArray = new JSONArray(response);
					if (null != jsonArray && jsonArray.length() > 0) {
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							// opt yields null for an absent key, so an element without a name adds
							// an empty string instead of throwing; list order follows the array
							// order.
							result.add(temp.opt("name") != null ? temp.getString("name") : "");
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
				return null;
			}
		}
		return result;
	}

	/**
	 * 进出记录查询
	 * 
	 * @param context
	 */
	public List<AccessResultItemBean> accessInfoSearch(Context context, String startTime, String endTime,
			String userName, String doorName, String time) {
		List<AccessResultItemBean> result = new ArrayList<AccessResultItemBean>();
		// 调试数据
		if (Constants.DEBUG) {
			// Unlike getDoorName, the debug path returns null, which callers cannot tell apart
			// from a failed request.
			return null;
		// 实际数据
		} else {
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "3");
			params.put("start", startTime);
			params.put("end", endTime);
			// Blank or null filters become sentinels: user and door fall back to -1 and time to
			// 1900-01-01, while start and end are sent exactly as given.
			params.put("user", (null == userName || userName.trim().length() == 0) ? "-1" : userName);
			params.put("door", (null == doorName || doorName.trim().length() == 0) ? "-1" : doorName);
			params.put("time", (null == time || time.trim().length() == 0) ? "1900-01-01" : time);
			try {
				String response = HttpClientUtils.getInstance().doGetRequest(context, "iguard.ashx", params);
				if (null != response && response.length() > 0) {
					JSONArray jsonArray = new JSONArray(response);
					if (null != jsonArray && jsonArray.length() > 0) {
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							// Constructor argument order is door, time, name; each absent field
							// becomes an empty string.
							result.add(new AccessResultItemBean(temp.opt("door") != null ? temp.getString("door") : "", // door
									temp.opt("time") != null ? temp.getString("time") : "", // time
									temp.opt("name") != null ? temp.getString("name") : "") // name
							);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return null;
			}
		}
		return result;
	}

	/**
	 * 对象
	 */
	private static AccessManagement instance;

	private AccessManagement() {
	}

	/**
	 * Takes the class lock on every call, so concurrent first calls still create just one
	 * instance.
	 */
	public static AccessManagement getInstance() {
		synchronized (AccessManagement.class) {
			if (instance == null) {
				instance = new AccessManagement();
			}
			return instance;
		}
	}

}
