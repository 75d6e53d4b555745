/*
 * Reads, sends and acknowledges announcement and push records through GET requests to the single
 * endpoint "xtgg.ashx", with the "t" parameter picking the operation: 1 lists announcements, 2
 * sends one, 3 lists push contents, 4 confirms pushes and 5 marks an announcement read. Callers
 * reach it through the lazily built singleton from getInstance. Four of the request methods send
 * the user id stored under "user_id" in the default SharedPreferences. When Constants.DEBUG is
 * true, each of the five request methods skips the network, sleeps and returns fixed data.
 * confirmPushMsg takes ThirdPushContent items such as those getThirdPushList returns and sends
 * each id back.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvivan.android.bean.AnnounceItemBean;
import com.melvivan.android.bean.ThirdPushContent;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementManagement {

	/**
	 * Created on first use inside getInstance and kept for the life of the process. There is no
	 * reset.
	 */
	private static AnnouncementManagement instance;
	private static final String TAG = "AnnouncementManagement";
	
	private AnnouncementManagement(){
	}
	
	public static AnnouncementManagement getInstance(){
		// Locking on every call means two threads can never both see null and build two instances,
		// at the cost of taking the lock even after creation.
		synchronized (AnnouncementManagement.class) {
			if(instance == null){
				instance = new AnnouncementManagement();
			}
			return instance;
		}
	}
	
	/**
	 * 获取公告列表
	 * @param context
	 * @param time
	 * @return
	 */
	public List<AnnounceItemBean> getAnnounceList(Context context, String time){
		// On the network path this list is returned empty when the response is null, empty or an
		// empty JSON array. That is different from the null returned on failure.
		List<AnnounceItemBean> list = new ArrayList<AnnounceItemBean>();
		// The debug path builds 20 items with ids 1 to 20. It sleeps 100 ms after building each
		// one, so the run takes about 2 s and each item carries a later millisecond stamp. An
		// interrupted sleep still keeps that pass's item, because the item is built before the
		// sleep.
		if(Constants.DEBUG){
			AnnounceItemBean bean = null;
			for(int i=0;i<20;i++){
				try {
					bean = new AnnounceItemBean(i+1, (i+1)+"", "\u901a\u544a"+(i+1)+",\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u516c\u544a\u6d4b\u8bd5\u3002",
							"@"+new Date().getTime()+"@", "A1", "not");
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(bean);
			}
			return list;
		}
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// "-1" is sent when no user id has been saved, so the request still goes out without a
		// stored login.
		String user_id = sp.getString("user_id", "-1");
		
		//拼装请求参数
		Map<String , String> params = new HashMap<String, String>();
		//方法
		params.put("t", "1");
		params.put("u", user_id);
		// A null or empty time becomes "1900-01-01", so a first call with "" asks for everything
		// after that date.
		params.put("time", (time == null || "".equals(time)) ? "1900-01-01":time);
		
		try {
			String result = HttpClientUtils.getInstance().doGetRequest(context, "xtgg.ashx", params);

			if(result != null && result.length() > 0){
				// The whole response must be a JSON array. An object or plain text throws and ends
				// in the catch below.
				JSONArray array = new JSONArray(result);
				if(array != null && array.length() > 0){
					AnnounceItemBean bean = null;
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						
						// "id" is required through getInt, and a missing or non-numeric id throws.
						// The four text fields fall back to "" when absent, because opt returns
						// null instead of throwing. The last argument is always "not" for items
						// read here.
						bean = new AnnounceItemBean(obj.getInt("id"), 
								obj.opt("title")==null?"" :obj.getString("title"), 
								obj.opt("content")==null?"" :obj.getString("content"), 
								obj.opt("time")==null?"" :obj.getString("time"), 
								obj.opt("user")==null?"" :obj.getString("user"), 
						"not");
						list.add(bean);
					}					
				}
			}
		} catch(Exception ex){
			// Any failure, including one bad item halfway through, discards the items parsed so
			// far and returns null. Callers must therefore treat null as "request failed" and an
			// empty list as "nothing new".
			Log.e(TAG, ex.getMessage());
			return null;
		}
		return list;
	}
	
	/**
	 * 将选中的公告标记成已读
	 * @param context
	 * @param listItem
	 * @return
	 */
	public Integer readAnnounce(Context context, AnnounceItemBean listItem){
		
		if(Constants.DEBUG){
			try {
				// The debug path pretends a 2 s request and then returns the fixed value 9.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return 9;
		}
		
		//拼装请求参数
		Map<String , String> params = new HashMap<String, String>();
		//方法
		params.put("t", "5");
		// listItem must not be null. This line runs outside the try, so a null item throws to the
		// caller instead of yielding -1.
		params.put("id", listItem.getId() + "");
		
		try {
			String result = HttpClientUtils.getInstance().doGetRequest(context, "xtgg.ashx", params);
			// The response body must be an integer string, for example "1" gives 1. Null or
			// non-numeric text throws and becomes -1, so a server reply of "-1" looks the same as
			// a failure.
			return Integer.valueOf(result);
		} catch(Exception ex){
			Log.e(TAG, ex.getMessage());
			return -1;
		}		
	}
	
	/**
	 * 发送公告信息
	 * @param context
	 * @param title
	 * @param content
	 * @param user
	 * @return
	 */
	public boolean sendAnnounce(Context context, String title, String content, String user){
		
		if(Constants.DEBUG){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			return true;
		}
	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String user_id = sp.getString("user_id", "-1");
		
		//拼装请求参数
		Map<String , String> params = new HashMap<String, String>();
		//方法
		params.put("t", "2");
		params.put("u", user_id);
		params.put("title", title);
		params.put("content", content);
		// A null, empty or whitespace-only user, for example "  ", is sent as rec "-1". Any other
		// value is sent untrimmed.
		if(user != null && user.trim().length() != 0){
			params.put("rec", user);
		} else {
			params.put("rec", "-1");
		}
		
		try {
			String result = HttpClientUtils.getInstance().doGetRequest(context, "xtgg.ashx", params);
			Integer r = Integer.valueOf(result);
			// Only a reply of exactly 1 counts as sent. "0" or "2" fall through to false, and
			// non-numeric text fails in valueOf and returns false from the catch.
			if(r == 1){
				return true;
			} 
		} catch(Exception ex){
			Log.e(TAG, ex.getMessage());
			return false;
		}
		return false;		
		
		
	}
	
	public List<ThirdPushContent> getThirdPushList(Context context){
		
		List<ThirdPushContent> list = new ArrayList<ThirdPushContent>();
		
        // The debug path sleeps 2 s and returns six fixed items with ids "1" to "6".
        if (Constants.DEBUG) {
        	try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	list.add(new ThirdPushContent("1","\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5"));
        	list.add(new ThirdPushContent("2","\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5"));
        	list.add(new ThirdPushContent("3","\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5"));
        	list.add(new ThirdPushContent("4","\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5"));
        	list.add(new ThirdPushContent("5","\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5"));
        	list.add(new ThirdPushContent("6","\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5\u6d4b\u8bd5"));
        	return list;
        } 
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String user_id = sp.getString("user_id", "-1");
		
		//拼装请求参数
		Map<String , String> params = new HashMap<String, String>();
		//方法
		params.put("t", "3");
		params.put("u", user_id);
		
		try {
			String result = HttpClientUtils.getInstance().doGetRequest(context, "xtgg.ashx", params);
			// An empty or null response leaves the list empty instead of failing.
			if(result != null && result.length() > 0){
				JSONArray array = new JSONArray(result);
				if(array != null && array.length() > 0){

					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						
						// JSONObject.get throws for a missing key, so an item without "id" or
						// "content" stops the loop in the catch below. Items added before it are
						// kept.
						list.add(new ThirdPushContent(obj.get("id") == null ? "":obj.getString("id"), 
								obj.get("content") == null ? "":obj.getString("content")));
					}
				}
			}
		} catch (Exception ex) {
			// Unlike getAnnounceList, a failure here never returns null. The caller gets an empty
			// or partly filled list and cannot tell it from a short success.
			Log.e(TAG, ex.getMessage());
		}
		return list;
	}
	
	/**
	 * Sends one confirmation per item and returns nothing, so the caller never learns which
	 * confirmations reached the server. contents must not be null, because its size is read
	 * outside any try.
	 */
	public void confirmPushMsg(Context context, List<ThirdPushContent> contents){
		
		if(Constants.DEBUG){
        	try {
        		// In debug mode the pretended request takes 2 s and no item is sent.
        		Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	return;
        } 
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String user_id = sp.getString("user_id", "-1");
		
		//拼装请求参数
		Map<String , String> params = new HashMap<String, String>();
		//方法
		params.put("t", "4");
		params.put("u", user_id);
        
			// The same params map is reused for every item, and each pass overwrites "id". That
			// gives one request per content with identical "t" and "u". A failing request is
			// logged and the loop goes on with the next id.
			for(int i=0;i<contents.size();i++){
				try {
					params.put("id", contents.get(i).getId());
					
					// The response is discarded. Only an exception from the call itself is logged.
					HttpClientUtils.getInstance().doGetRequest(context, "xtgg.ashx", params);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}			
	}
}
