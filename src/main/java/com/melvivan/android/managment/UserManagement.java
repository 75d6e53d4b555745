/*
 * Fetches contact lists from the server and checks logins, all through HttpClientUtils GET
 * requests. getContractUser asks iguard.ashx with t=4 and builds name and id pairs from a JSON
 * array of objects. getContractUserName makes the same call with t=1 and keeps only the names.
 * userLogin sends the user name and password to login.ashx and returns the integer reply. With
 * Constants.DEBUG set, the list methods sleep two seconds and return ten generated entries, and
 * login returns 1.
 */
package com.melvivan.android.managment;

import android.content.Context;
import android.util.Log;

import com.melvivan.android.bean.ContactItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.util.HttpClientUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManagement {
	
	private static final String TAG = "UserManagement";
	private static UserManagement instance;
	
	private UserManagement(){}
	
	public static UserManagement getInstance(){
		synchronized (UserManagement.class){
			if(null == instance){
				instance = new UserManagement();
			}
			return instance;
		}
	}
	
	/**
	 * Returns an empty list when the reply or the array is empty, but null when the request or the
	 * parsing throws, so callers must handle null separately from empty.
	 */
	public List<ContactItemBean> getContractUser(Context context){
		if(Constants.DEBUG){
			try{
				Thread.sleep(2000);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			List<ContactItemBean> contractUsers = new ArrayList<ContactItemBean>();
			int index = 0;
			int max = 10;
			while(index < max){
				// index is incremented before it is used, so the generated entries are numbered 1
				// to 10.
				index++;
				ContactItemBean contractItem = new ContactItemBean("张三" + index, String.valueOf(index));
				contractUsers.add(contractItem);
			}
			return contractUsers;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("t", "4");
		String result = null;
		try{
			result = HttpClientUtils.getInstance().doGetRequest(context, "iguard.ashx", params);
			if(result == null || result.length() == 0){
				return new ArrayList<ContactItemBean>();
			}
			JSONArray jsonArray  = new JSONArray(result);
			// A reply of "[]" ends here with an empty list.
			if(jsonArray == null || jsonArray.length() == 0){
				return new ArrayList<ContactItemBean>();
			}
			List<ContactItemBean> contractUsers = new ArrayList<ContactItemBean>();
			for(int i = 0 ; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// An object without a "name" or "id" key gets an empty string for that field
				// instead of throwing.
				String name = jsonObject.opt("name") == null ? "" : jsonObject.getString("name");
				String id = jsonObject.opt("id") == null ? "" : jsonObject.getString("id");
				ContactItemBean contractItem = new ContactItemBean(name, id);
				contractUsers.add(contractItem);
			}
			return contractUsers;
		}catch(Exception ex){
			Log.d(TAG, ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Follows the same contract as getContractUser: an empty list for an empty reply, and null on
	 * any exception.
	 */
	public List<String> getContractUserName(Context context){
		if(Constants.DEBUG){
			try{
				Thread.sleep(2000);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			List<String> contractUserNames = new ArrayList<String>();
			int index = 0;
			int max = 10;
			while(index < max){
				index++;
				contractUserNames.add("张三" + index);
			}
			return contractUserNames;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("t", "1");
		String result = null;
		try{
			result = HttpClientUtils.getInstance().doGetRequest(context, "iguard.ashx", params);
			if(result == null || result.length() == 0){
				return new ArrayList<String>();
			}
			JSONArray jsonArray  = new JSONArray(result);
			if(jsonArray == null || jsonArray.length() == 0){
				return new ArrayList<String>();
			}
			List<String> contractUserNames = new ArrayList<String>();
			for(int i = 0 ; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.opt("name") == null ? "" : jsonObject.getString("name");
				// Names are kept in the server's array order, and duplicates are not removed.
				contractUserNames.add(name);
			}
			return contractUserNames;
		}catch(Exception ex){
			Log.d(TAG, ex.getMessage());
			return null;
		}
	}
	
	/**
	 * Returns the server's integer as is, -1 when the request fails or the reply is not a number,
	 * and 1 under DEBUG.
	 */
	public int userLogin(Context context, String userName, String userPwd, String macAddr){
		if(Constants.DEBUG){
				return 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", userName);
		params.put("p", userPwd);
		try{
			String result = HttpClientUtils.getInstance().doGetRequest(context, "login.ashx", params);
			// A reply of "1" gives 1, and a non-numeric reply throws into the catch.
			int recCode = Integer.valueOf(result);
			return recCode;
		}catch(Exception ex){
			Log.d(TAG, ex.getMessage());
		}
		return -1;
	}
}
