/*
 * Wraps the cualarm.ashx endpoint: each method reads the logged-in user id from the default
 * SharedPreferences (defaulting to -1), sends it with a t value and method-specific parameters
 * through the HttpClientUtils GET helper, and maps the JSON reply to AlarmItemBean objects or a
 * boolean. List methods return null on any exception and an empty list on an empty reply. With
 * Constants.DEBUG set, four of the five methods sleep two seconds and return generated data
 * instead of calling the server, while getAlarmDetail returns null. A lazily created singleton
 * gives access.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmManagement {

	private static final String TAG = "AlarmManagement";

	/**
	 * Fetches alarms with t=1 and a time parameter; each item carries station, name, value, ipch,
	 * unit, alarmid, time, level and ys from the reply, with id fixed at 0.
	 */
	public LinkedList<AlarmItemBean> getUnrecognizedAlarm(Context context, String startTime) {
		LinkedList<AlarmItemBean> result = new LinkedList<AlarmItemBean>();
		if (Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			AlarmItemBean alarmItem = null;
			// Debug data: twenty items with a random station suffix and random values, each marked
			// unconfirmed; a new Random is built for every value.
			for (int i = 0; i < 20; i++) {
				try {
					alarmItem = new AlarmItemBean("南京机房" + new Random().nextInt(100), "温度",
							String.valueOf(new Random().nextInt(100)), String.valueOf(new Random().nextInt(100)),
							"度", "1", "@" + new Date().getTime() + "@", 1, 1, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alarmItem.setConfirm(false);
				result.add(alarmItem);
			}
		} else {
			// A null or blank start time is replaced by 1900-01-01, so the request never carries
			// an empty time.
			if (null == startTime || startTime.trim().equals("")) {
				startTime = "1900-01-01";
			}
			// 用户ID
			String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(
					Constants.PREFERENCE_KEY_USER_ID, "-1");
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "1");
			params.put("u", userId);
			params.put("time", startTime);
			try {
				String response = HttpClientUtils.getInstance().doGetRequest(context,
						"cualarm.ashx", params);
				if (null != response && response.length() > 0) {
					JSONArray jsonArray = new JSONArray(response);
					if (null != jsonArray && jsonArray.length() > 0) {
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							// Arguments follow the constructor order station, name, value, ipch,
							// unit, alarmid, time, level, ys, id; the ternaries use 0 for level
							// and -1 for ys, and id is 0 for every item of this query.
							result.add(new AlarmItemBean(
									temp.get("station") != null ? temp.getString("station") : "", // station
									temp.get("name") != null ? temp.getString("name") : "", // name
									temp.get("value") != null ? temp.getString("value") : "", // value
									temp.getString("ipch") != null ? temp.getString("ipch") : "", // ipch
									temp.getString("unit") != null ? temp.getString("unit") : "", // unit
									temp.getString("alarmid") != null ? temp.getString("alarmid") : "", // alarmid
									temp.getString("time") != null ? temp.getString("time") : "", // time
									temp.get("level") != null ? temp.getInt("level") : 0, // level
									temp.get("ys") != null ? temp.getInt("ys") : -1, // ys
									0) // id
							);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a parse error when the reply is not a JSON array,
				// discards the items gathered so far and returns null.
				Log.d(TAG, e.getMessage());
				return null;
			}
		}
		return result;
	}

	/**
	 * Fetches confirmed alarms with t=4, passing id (blank or null becomes -1); ipch, alarmid and
	 * level are not read from the reply and stay empty or 0, id comes from the reply, and every
	 * item is marked confirmed.
	 */
	public LinkedList<AlarmItemBean> getRecognizedAlarm(Context context, String id) {
		LinkedList<AlarmItemBean> result = new LinkedList<AlarmItemBean>();
		if (Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			AlarmItemBean alarmItem = null;
			for (int i = 0; i < 20; i++) {
				try {
					alarmItem = new AlarmItemBean("南京机房" + new Random().nextInt(100), "温度",
							String.valueOf(new Random().nextInt(100)), String.valueOf(new Random().nextInt(100)),
							"度", "1", "@" + new Date().getTime() + "@", 1, 1, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alarmItem.setConfirm(true);
				result.add(alarmItem);
			}
		} else {
			if (null == id || id.trim().equals("")) {
				id = "-1";
			}
			// 用户ID
			String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(
					Constants.PREFERENCE_KEY_USER_ID, "-1");
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "4");
			params.put("u", userId);
			params.put("id", id);
			try {
				String response = HttpClientUtils.getInstance().doGetRequest(context,
						"cualarm.ashx", params);
				if (null != response && response.length() > 0) {
					JSONArray jsonArray = new JSONArray(response);
					if (null != jsonArray && jsonArray.length() > 0) {
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							AlarmItemBean alarmItem = new AlarmItemBean(
									temp.get("station") != null ? temp.getString("station") : "", // station
									temp.get("name") != null ? temp.getString("name") : "", // name
									temp.get("value") != null ? temp.getString("value") : "", // value
									"", // ipch
									temp.getString("unit") != null ? temp.getString("unit") : "", // unit
									"", // alarmid
									temp.getString("time") != null ? temp.getString("time") : "", // time
									0, // level
									temp.get("ys") != null ? temp.getInt("ys") : -1, // ys
									temp.get("id") != null ? temp.getInt("id") : 0);
							alarmItem.setConfirm(true);
							result.add(alarmItem);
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
	 * 报警确认
	 * 
	 * @param context
	 * @return
	 */
	public boolean confirmAlarm(Context context, String alarmId) {
		// Debug mode reports success after a two-second wait without contacting the server.
		if (Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		// 用户ID
		String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(
				Constants.PREFERENCE_KEY_USER_ID, "-1");
		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("t", "3");
		params.put("u", userId);
		params.put("alarmid", alarmId);
		try {
			String response = HttpClientUtils.getInstance().doGetRequest(context,
					"cualarm.ashx", params);
			// Success only when the reply parses to the integer 1: a reply of 0 or 2 gives false,
			// and a null or non-numeric reply throws NumberFormatException, which the catch turns
			// into false.
			if (Integer.valueOf(response) == 1) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * 获取报警处理信息，返回bean中只有处理办法和开始时间是有效数据，其他信息为空
	 * 
	 * @param context
	 * @param ipch
	 * @return
	 */
	public AlarmItemBean getAlarmDetail(Context context, String ipch) {
		// Debug mode returns null here, unlike the list methods.
		if (Constants.DEBUG) {
			return null;
		}
		AlarmItemBean alarmItemBean = null;
		// 用户ID
		String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(
				Constants.PREFERENCE_KEY_USER_ID, "-1");
		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("t", "2");
		params.put("u", userId);
		// Sends t=2 keyed by ipch; unlike the list calls, the reply is parsed as a single JSON
		// object, not an array.
		params.put("ipch", ipch);
		try {
			String response = HttpClientUtils.getInstance().doGetRequest(context,
					"cualarm.ashx", params);
			if (null != response && response.length() > 0) {
				JSONObject object = new JSONObject(response);
				// Only startTime (from start) and solution (from bf) are filled; every other field
				// is left as the no-argument constructor sets it.
				alarmItemBean = new AlarmItemBean();
				alarmItemBean.setStartTime(object.get("start") != null ? object.getString("start") : ""); // start
				alarmItemBean.setSolution(object.get("bf") != null ? object.getString("bf") : ""); // solution
			}
		} catch (Exception e) {
			// The exception is only logged: the method returns whatever alarmItemBean holds, which
			// is null if the failure came before the bean was created.
			Log.d(TAG, e.getMessage());
		}
		return alarmItemBean;
	}

	/**
	 * Fetches all alarms for the user with t=5 and no time or id filter; fields are read as in
	 * getUnrecognizedAlarm, with id fixed at 0.
	 */
	public List<AlarmItemBean> getAllAlarm(Context context) {
		LinkedList<AlarmItemBean> result = new LinkedList<AlarmItemBean>();
		if (Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			AlarmItemBean alarmItem = null;
			// Debug items here use the loop index as ipch and a random level of 0, 1 or 2, and are
			// marked confirmed.
			for (int i = 0; i < 20; i++) {
				try {
					alarmItem = new AlarmItemBean("南京机房" + new Random().nextInt(100), "温度",
							String.valueOf(new Random().nextInt(100)), String.valueOf(i),
							"度", "1", "@" + new Date().getTime() + "@", new Random().nextInt(3), 1, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alarmItem.setConfirm(true);
				result.add(alarmItem);
			}
		} else {
			// 用户ID
			String userId = PreferenceManager.getDefaultSharedPreferences(context).getString(
					Constants.PREFERENCE_KEY_USER_ID, "-1");
			// 请求参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "5");
			params.put("u", userId);
			try {
				String response = HttpClientUtils.getInstance().doGetRequest(context,
						"cualarm.ashx", params);
				if (null != response && response.length() > 0) {
					JSONArray jsonArray = new JSONArray(response);
					if (null != jsonArray && jsonArray.length() > 0) {
						for (int i = 0, len = jsonArray.length(); i < len; i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							result.add(new AlarmItemBean(
									temp.get("station") != null ? temp.getString("station") : "", // station
									temp.get("name") != null ? temp.getString("name") : "", // name
									temp.get("value") != null ? temp.getString("value") : "", // value
									temp.getString("ipch") != null ? temp.getString("ipch") : "", // ipch
									temp.get("unit") != null ? temp.getString("unit") : "", // unit
									temp.get("alarmid") != null ? temp.getString("alarmid") : "", // alarmid
									temp.get("time") != null ? temp.getString("time") : "", // time
									temp.get("level") != null ? temp.getInt("level") : 0, // level
									temp.get("ys") != null ? temp.getInt("ys") : -1, // ys
									0) // id
							);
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
	 * 对象
	 */
	private static AlarmManagement instance;

	private AlarmManagement() {
	}

	/**
	 * Locks the class on every call, so only one instance is ever created, even when first calls
	 * arrive concurrently.
	 */
	public static AlarmManagement getInstance() {
		synchronized (AlarmManagement.class) {
			if (instance == null) {
				instance = new AlarmManagement();
			}
			return instance;
		}
	}
}
