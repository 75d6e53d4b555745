/*
 * Fetches station, channel, time-series and pie-chart data for the charts. When Constants.DEBUG is
 * set it returns canned or random sample data; otherwise it calls the real.ashx and tx.ashx
 * endpoints through HttpClientUtils. Every live call reads the user id from default
 * SharedPreferences, sends it as parameter u with a request type t, and parses the reply as a JSON
 * array of objects into a bean list. In live mode a blank reply yields an empty list, while any
 * exception during the request or parsing makes the method return null, so callers must handle
 * both. Each call blocks the calling thread, and the single instance comes from getInstance.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.android.bean.ChannelItemBean;
import com.melvivan.android.bean.StationItemBean;
import com.melvivan.android.bean.StationPieChartDataItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartManagement {
	
	@SuppressWarnings("unused")
	private static final String TAG = "ChartManagement";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ChartManagement instance;
	
	private ChartManagement() {
		
	}
	
	
	public static ChartManagement getInstance() {
		// The check and the creation both run under the class lock, so concurrent first calls
		// still produce one instance.
		synchronized (ChartManagement.class) {
			if (instance == null) {
				instance = new ChartManagement();
			}
			return instance;
		}
	}
	
	/**
	 * 站点分类，调用接口  real.ashx?t=1&u={0} 站点名称&站点ID
	 * @param ctx
	 * @return
	 */
	public List<StationItemBean> getStationList(Context ctx) {
		// Debug branch: it waits 2 s, then returns five fixed stations with ids "1" to "5" and
		// makes no network request.
		if(Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			List<StationItemBean> listResult = new ArrayList<StationItemBean>();
			listResult.add(new StationItemBean("常州天宁区", "1"));
			listResult.add(new StationItemBean("常州钟楼区", "2"));
			listResult.add(new StationItemBean("常州新北区", "3"));
			listResult.add(new StationItemBean("常州武进区", "4"));
			listResult.add(new StationItemBean("南京鼓楼区", "5"));
			return listResult;
		} else {
			List<StationItemBean> listResult = new ArrayList<StationItemBean>();
			
			// If no user id is stored, "-1" is sent as u.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "1");
			params.put("u", u);
			try {
				// This is a blocking GET with t=1. A failure here or during parsing goes to the
				// catch, which returns null rather than a partial list.
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "real.ashx", params);
				if(strResult != null && strResult.length() > 0) {
					JSONArray jsonArray = new JSONArray(strResult);
					if(jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Each element must have "station" and "id". getString throws for a
							// missing key, which abandons the whole list and returns null.
							listResult.add(new StationItemBean(jsonObject.getString("station"), jsonObject.getString("id")));
						}
					}
				}
				return listResult;
			} catch (Exception e) {
				return null;
			}
		}
		
		
	}
	
	/**
	 * 根据站点id调用接口  real.ashx?t=2&u={0}&id={1}
	 * @param ctx
	 * @param stationId
	 * @return
	 */
	public List<ChannelItemBean> getChannleList(Context ctx, String stationId) {
		List<ChannelItemBean> listResult = new ArrayList<ChannelItemBean>();
		// Debug branch: after a 2 s pause it builds 20 random channels, each with its own random
		// station suffix, value and ipch in 0-99, and a fixed ys of 1.
		if(Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {}
			
			for(int index = 0; index < 20; index++) {
				ChannelItemBean tempBean = new ChannelItemBean("南京机房" + (new Random()).nextInt(100), "温度", String.valueOf((new Random()).nextInt(100)), String.valueOf((new Random()).nextInt(100)), "度", 1);
				listResult.add(tempBean);
			}
			return listResult;
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "2");
			params.put("u", u);
			// The station id goes out as parameter id alongside t=2.
			params.put("id", stationId);
			try {
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "real.ashx", params);
				if(strResult != null && strResult.length() > 0) {
					JSONArray jsonArray = new JSONArray(strResult);
					if(jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							
							// opt returns null for an absent key instead of throwing. An absent
							// string field becomes "" and an absent ys becomes -1, so the record
							// is kept rather than failing the list.
							ChannelItemBean tempBean = new ChannelItemBean(
									jsonObject.opt("station") != null ? jsonObject.getString("station") : "",
									jsonObject.opt("name") != null ? jsonObject.getString("name") : "",
									jsonObject.opt("value") != null ? jsonObject.getString("value") : "",
									jsonObject.opt("ipch") != null ? jsonObject.getString("ipch") : "",
									jsonObject.opt("unit") != null ? jsonObject.getString("unit") : "",
									jsonObject.opt("ys") != null ? jsonObject.getInt("ys")   : -1
								);
							listResult.add(tempBean);
						}
					}
				}
				return listResult;
			} catch (Exception e) {
				return null;
			}
		}
		
		
	}
	
	/**
	 * 调用接口real.ashx?t=3&u={0}&ipch={1}
	 * @param ctx
	 * @param ipch
	 * @return
	 */
	public ArrayList<ChannelChartDataBean> getChartData(Context ctx, String ipch) {
		ArrayList<ChannelChartDataBean> listResult = new ArrayList<ChannelChartDataBean>();
		// Debug branch: it starts at midnight on a fixed day and produces 288 samples five minutes
		// apart, covering 288 × 5 = 1440 minutes, with random integer values 0-19.
		if(Constants.DEBUG) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.set(Calendar.YEAR, 2012);
			cal.set(Calendar.MONTH, Calendar.APRIL);
			cal.set(Calendar.DAY_OF_MONTH, 10);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.MILLISECOND, 0);
			ChannelChartDataBean bean = null;
			for(int index = 0; index < 288; index++) {
				try {
					double value = new Random().nextInt(20);
					// The time string is the calendar's epoch milliseconds plus 28800000 (eight
					// hours), wrapped in @ signs. For example, a start of 1000 ms gives
					// "@28801000@".
					String time = "@" + (cal.getTime().getTime() + 28800000L) + "@";
					bean = new ChannelChartDataBean(value, time);
				} catch (Exception e) {
					
				}
				// The calendar moves forward only after the bean is built, so the first sample
				// sits exactly at the start time.
				cal.add(Calendar.MINUTE, 5);
				listResult.add(bean);
			}
			
			return listResult;
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "3");
			params.put("u", u);
			// ipch names the channel whose history is requested with t=3.
			params.put("ipch", ipch);
			try {
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "real.ashx", params);
				if(strResult != null && strResult.length() > 0) {
					JSONArray jsonArray = new JSONArray(strResult);
					if(jsonArray != null && jsonArray.length() > 0) {
						// The loop runs from the last element to the first, so the returned list
						// holds the reply's entries in reverse order.
						for (int i = jsonArray.length() - 1; i >=0 ; i--) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Double.MAX_VALUE marks a sample with no usable number. A blank
							// value, or one that getDouble cannot parse, keeps this marker.
							double value = Double.MAX_VALUE;
							// Entries without a "value" key are skipped entirely, so the result
							// can be shorter than the reply.
							if(jsonObject.opt("value") != null) {
								if ("".equals(jsonObject.getString("value").trim())) {
									value = Double.MAX_VALUE;
								} else if (jsonObject.getString("value").toLowerCase().equals("on") || jsonObject.getString("value").toLowerCase().equals("off")) {
									value = (jsonObject.getString("value").toLowerCase().equals("on")) ? 1d : 0d;
								} else {
									try {
										value = jsonObject.getDouble("value");
									} catch (Exception e) {
										
									}
								}
								
								// A missing "time" leaves an empty string, and the sample is still
								// kept.
								String time = "";
								if(jsonObject.opt("time") != null) {
									time = jsonObject.getString("time");
								}
								ChannelChartDataBean tempBean = new ChannelChartDataBean(value, time);
								listResult.add(tempBean);
							}
						}
					}
				}
				
				return listResult;
			} catch (Exception e) {
				return null;
			}
		}
		
	}
	
	
	/**
	 * 按站点显示饼图, 调用接口 tx.ashx?t=1&u={0}
	 * @param ctx
	 * @return
	 */
	public List<StationPieChartDataItemBean> getStationPieChartData(Context ctx) {
		List<StationPieChartDataItemBean> listResult = new ArrayList<StationPieChartDataItemBean>();
		// Debug branch: it returns null after a 2 s pause, so callers get no sample pie data.
		if(Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		} else {
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "1");
			params.put("u", u);
			try {
				// This uses the same t=1 type as getStationList, but sends it to tx.ashx.
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "tx.ashx", params);
				
				if(strResult != null && strResult.length() > 0) {
					JSONArray jsonArray = new JSONArray(strResult);
					if(jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Stations whose "num" is 0 are left out of the pie. get throws for a
							// missing "num" or "station", which ends in the catch and a null
							// result.
							if(jsonObject.get("num") != null && jsonObject.getInt("num") != 0) {
								StationPieChartDataItemBean tempBean = new StationPieChartDataItemBean((jsonObject.get("station") != null) ? jsonObject.getString("station") : "", 
										(jsonObject.get("num") != null) ? jsonObject.getInt("num") : 0);
								listResult.add(tempBean);
							}
						}
					}
				}
				return listResult;
			} catch (Exception e) {
				return null;
			}
			
		}
		
	}
	
	/**
	 * 按要素显示饼图, 调用接口 tx.ashx?t=2&u={0}
	 * @param ctx
	 * @return
	 */
	public List<StationPieChartDataItemBean> getElementPieChartData(Context ctx) {
		List<StationPieChartDataItemBean> listResult = new ArrayList<StationPieChartDataItemBean>();
		// Debug branch: like the station pie, it returns null after a 2 s pause.
		if(Constants.DEBUG) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String u = sharedPref.getString("user_id", "-1");
			Map<String, String> params = new HashMap<String, String>();
			params.put("t", "2");
			params.put("u", u);
			try {
				String strResult = HttpClientUtils.getInstance().doGetRequest(ctx, "tx.ashx", params);
				if(strResult != null && strResult.length() > 0) {
					JSONArray jsonArray = new JSONArray(strResult);
					if(jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Unlike getStationPieChartData, entries with a zero "num" are kept.
							// Both keys are still required, because get throws when either is
							// absent.
							StationPieChartDataItemBean tempBean = new StationPieChartDataItemBean((jsonObject.get("station") != null) ? jsonObject.getString("station") : "", 
									(jsonObject.get("num") != null) ? jsonObject.getInt("num") : 0);
							listResult.add(tempBean);
						}
					}
				}
				return listResult;
			} catch (Exception e) {
				return null;
			}
		}
		
	}

	
}
