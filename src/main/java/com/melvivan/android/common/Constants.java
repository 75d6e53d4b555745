/*
 * Gathers app-wide constants that other classes compare against: activity request and result
 * codes, SharedPreferences and settings keys, authentication and connection status codes, intent
 * extra and broadcast action strings, a storage path, chart colours and an element-type icon
 * table. All fields are static and set at class initialization. DEBUG is the one field meant to be
 * changed at runtime, and the manager classes check it on every call to return canned data instead
 * of calling the server.
 */
package com.melvivan.android.common;

import android.graphics.Color;
import android.os.Environment;

import com.melvivan.oam.R;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	
	//是否使用Debug模式，在Debug模式下不会发送任何地址请求直接在对应的接口中返回测试数据,方便界面测试
	public static boolean DEBUG = false;
	
	/**
	 * Request codes 50, 53 and 55–57 and result codes 51, 52 and 54 are all distinct, so one
	 * onActivityResult switch can tell any request or result apart without collisions.
	 */
	public static final int REQUEST_CODE_CONFIRM = 50;
	public static final int RESULT_CODE_CONFIRM_SUCCESS = 51;
	public static final int RESULT_CODE_CONFIRM_FAILURE = 52;
	public static final int REQUEST_CODE_CONTACT = 53;
	public static final int RESULT_CODE_CONTACT_SUCCESS = 54;
	public static final int REQUEST_CODE_IMAGE_CAPTURE =55;
	public static final int REQUEST_CODE_GET_IMAGE = 56;
	public static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 57;
	public static final String IMAGE_SELECT_FLAG = "is_img_select"; 
	
	
	//SharedPreference指定文件下的KEY，存放的是账号
	public static final String PREFERENCE_KEY_USER_NAME = "preference_key_user_name";
	//SharedPreference指定文件下的KEY，存放的是密码
	public static final String PREFERENCE_KEY_USER_PASSWD = "preference_key_user_passwd";
	//SharedPreference指定文件下的KEY，存放的是登录人的id
	public static final String PREFERENCE_KEY_USER_ID = "user_id";
	//SharedPreference指定文件下的KEY，存放的是是否记住账号
	public static final String PREFERENCE_KEY_REMEMBER_ME = "remember_me";
	//服务器地址
	public static final String PREFERENCE_KEY_SERVER_ADDRESS = "preference_key_server_address";
	public static final String PREFERENCE_KEY_SHOW_ALL = "Item_SHOW_ALL";
	
	public static String ITEM_KEY_INSPECTION_INTERVAL = "Item_Inspection_Interval";//巡检间隔
	public static String ITEM_KEY_REMINDED_LOGOUT = "Item_Reminded_Logout";	//退出时间提醒
	public static String ITEM_KEY_SERVER_ADDRESS = "Item_Server_Address";//服务器地址
	public static String ITEM_KEY_AUTO_REMINDED = "Item_Auto_Reminded";//自动提醒
	public static String ITEM_KEY_THIRD_PARTY_PUSH = "Item_Auto_Third_Patry_Push";//第三方推送提醒
	public static String ITEM_KEY_OPEN_REMINDED_ITEM = "Item_Open_Auto_Reminded";//最新报警提醒开关
	public static String ITEM_KEY_RINGTONE_REMINDED = "Item_Ringtone_Reminded";	//铃声
	public static String ITEM_KEY_SHOCK = "Item_Shock_Reminded";	//震动
	public static String SUB_REMINDED_ITEM_KEY_MSG = "Item_Open_Auto_Reminded_MSG";//短信提醒开关
	public static String SUB_REMINDED_ITEM_KEY_XINYU = "Item_Open_Auto_Reminded_XINYU";//信禹提醒开关
	/**
	 * Authentication codes 0–6 and the connection codes 7–10 below form one unbroken range with no
	 * repeats, so a single status int can carry either kind of outcome unambiguously.
	 */
	public final static int AUTHEN_PASSED = 0;// 验证通过
	public final static int AUTHEN_USERNAME_ERROR = 1;// 用户名错误
	public final static int AUTHEN_PASSWORD_ERROR = 2;// 密码错误
	public final static int AUTHEN_REFUSE_ERROR = 3;// 拒绝服务
	public final static int AUTHEN_CONFIG_ERROR = 4;// 配置错误;
	public final static int AUTHEN_NETWORK_ERROR = 5;// 网络错误;
	public final static int AUTHEN_TIMEOUT_ERROR = 6;// 登录超时;
	
	public final static int CONN_TEST_SUCC = 7;
	public final static int CONN_TEST_FAIL = 8;
	public final static int SERVER_ADDRESS_INVAILD = 9;
	public final static int SERVER_ADDRESS_UNABLE_CONNECT = 10;
	
	public final static String NOTIFY_SOURCE = "notify";
	public final static String SOURCE = "source";
	public static final String START_REMINDER = "start_reminder";
	public static final String THIRD_PUSH = "third_push";
	public static final String THIRD_PUSH_MSG = "third_push_msg";
	public static final String BROADCAST_ATTATION_UPDATE_ACTION = "update_attation_action";
	public static final String BROADCAST_REMINDER_ACTION = "reminder_action";
	public static final String BROADCAST_REMINDER_INTERVAL_ACTION = "reminder_interval_action";
	public static final String BROADCAST_ALARM_NOTIFY_ACTION = "alarm_notify_action";
	public static final String BROADCAST_THIRD_PUSH_ACTION = "third_push_action";
	public static final String BROADCAST_RELOGIN_ACTION = "relogin_action";
	
	/**
	 * storage directory
	 */
	public static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory() + "/OAM";
	
	/**
	 * chart usage
	 */
	public static final int [] COLORS = {
		Color.parseColor("#bb505d"), Color.parseColor("#6d8346"), Color.parseColor("#6950a1"), Color.parseColor("#d1923f"),
		Color.parseColor("#f173ac"), Color.parseColor("#8552a1"), Color.parseColor("#80752c"), Color.parseColor("#f15b6c"),
		Color.parseColor("#00a6ac"), Color.parseColor("#596032")
	};
	public static final String CHART_MENU = "chart_menu";
	public static final String CHART_MENU_BY_ELEMENT = "chart_menu_by_element";
	public static final String CHART_MENU_BY_STATION = "chart_menu_by_station";
	/**
	 * Double-brace initialization: an anonymous HashMap subclass whose instance block fills nine
	 * entries mapping integer element type codes to drawable resource ids. get on any code not
	 * listed returns null, and final fixes only the reference, so put calls can still change the
	 * entries.
	 */
	public static final Map<Integer, Integer> ELEMENT_TYPE_MAP = new HashMap<Integer, Integer>() {
		{
			put(25, R.drawable.dianliu_new);
			put(24, R.drawable.dianya_new);
			put(27, R.drawable.hongwai_new);
			put(22, R.drawable.shidu_new);
			put(36, R.drawable.shuijin_new);
			put(34, R.drawable.shuiwei_new);
			put(23, R.drawable.wendu_new);
			put(26, R.drawable.yangan_new);
			put(28, R.drawable.zhengdong_new);
		}
	};
}
