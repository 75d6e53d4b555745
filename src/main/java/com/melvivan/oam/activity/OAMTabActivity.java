/*
 * Hosts a five-tab screen and runs a repeating check for unrecognized alarms that posts a
 * status-bar notification when any are found. onCreate builds the tab intents and tabs, then
 * either hands off to OAMMainActivity (when opened from the notification) or registers three
 * receivers, creates the channel and starts the reminder through alarmNotification.
 * sendNormalNotification cancels the poll held in the static future and schedules
 * getUnrecognizedAlarm on the shared static pool at the inspection interval. A non-empty result is
 * posted to the main thread, where notifyRunning builds the notification. The receivers restart or
 * cancel that poll, or finish the screen for re-login, and onDestroy unregisters them.
 */
package com.melvivan.oam.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.android.widget.OAMTabIndicator;
import com.melvivan.oam.R;
import com.melvivan.oam.TimeAndNetChangeReceiver;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OAMTabActivity extends TabActivity {
	private static final String TAG = "OAMTabActivity";

	public static final String HOME_TAG = "home";
	public static final String ATTENTION_TAG = "attention";
	public static final String ALARM_TAG = "alarm";
	public static final String CHART_TAG = "chart";
	public static final String MORE_TAG = "more";

	/**
	 * Static and overwritten by prepareIntent on every onCreate; setupIntent reads them, so
	 * prepareIntent must run first.
	 */
	private static Intent mHomeIntent;
	private static Intent mAttetionIntent;
	private static Intent mAlarmIntent;
	private static Intent mChartIntent;
	private static Intent mMoreIntent;

	/**
	 * Created in the field initializer, so its looper is the thread that constructs the activity;
	 * handleMessage runs getUnrecognizedAlarm there when a message with what 0 arrives.
	 */
	private MHandler mHandler = new MHandler(this);

	private TabHost tabHost = null;

	/**
	 * Static, reassigned from the application context in each onCreate before getIndicatorView
	 * inflates the tab views with it.
	 */
	private static LayoutInflater layoutInflater;

	private long tap = 0;

	private NotificationManager manager;
	private SharedPreferences pref;
	
	/**
	 * The same id names the channel created in createNotificationChannel and the one each API 26+
	 * notification is built against.
	 */
	static final String CHANNEL_ID = "DCIM_ALARM";
	static final String CHANNEL_NAME = "DCIM_ALARM";
	/**
	 * Used as both the notify id and the PendingIntent request code, so each new alarm
	 * notification replaces the one already shown.
	 */
	static final int NOTIFICATION_ID = 4388;
	
	/**
	 * The pool is static, so it is shared by every instance of this activity. Tasks scheduled here
	 * keep running after the activity is destroyed unless future is cancelled; future is static as
	 * well, so the next instance cancels the task a destroyed one left running.
	 */
	private static ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(4);
	private static ScheduledFuture<?> future;
	// The poll this instance started: onDestroy leaves a newer instance's poll running.
	private ScheduledFuture<?> ownFuture;
	/**
	 * Seconds between the end of one alarm check and the start of the next; overwritten from the
	 * inspection interval preference on each restart.
	 */
	private long delay = 30;
	
	private AlarmBroadcastReceiver alarmReceiver;
	private BroadcastReceiver reloginReceiver;
	private TimeAndNetChangeReceiver timeChangeReceiver;
	private static int progress;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_host);

		tabHost = getTabHost();

		// Must be set before createNotificationChannel and sendNormalNotification, which both read
		// it.
		pref = PreferenceManager.getDefaultSharedPreferences(this); 
		
		layoutInflater = LayoutInflater.from(this.getApplicationContext());

		prepareIntent();

		setupIntent();

		// When launched from the alarm notification (source = "notify"), this hands off to
		// OAMMainActivity with TAB_NAME = alarm and finishes, skipping the setup below.
		if ((getIntent().getExtras() != null)) {
			// The redirect happens before any receiver is registered or polling starts, which is
			// why onDestroy null-checks each receiver.
			if (getIntent().getExtras().get("source") != null) {
				if ("notify".equals(getIntent().getExtras().getString("source"))) {
					Log.d(TAG, "re_login");
					Intent it = new Intent();
					it.setClass(OAMTabActivity.this, OAMMainActivity.class);
					// 设置跳转的tab
					Bundle dd = new Bundle();
					dd.putString("TAB_NAME", ALARM_TAG);
					it.putExtras(dd);
					startActivity(it);
					this.finish();
					return;
				}
			}
		}

		// Selects a tab named in the launching intent; onNewIntent repeats this for later intents.
		tabSelect(getIntent());
		//更新时间的广播
		registerTimeChangeReceiver();
		//注册接收延时的广播
		registerDelayReceiver();
		//注册接收重新登录的广播消息
		registReloginReceiver();
		//创建通知渠道
		createNotificationChannel(this, CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
		//启动循环通知
		alarmNotification();
	}

	//注册广播
	private void registerTimeChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		// TIME_TICK arrives once a minute and only to receivers registered at runtime like this
		// one.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		timeChangeReceiver = new TimeAndNetChangeReceiver();
		registerReceiver(timeChangeReceiver, filter);
	}

	//注册广播
	private void registReloginReceiver() {
		reloginReceiver = new ReLoginBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// A "relogin_action" broadcast makes ReLoginBroadcastReceiver open OAMMainActivity and
		// finish this screen.
		filter.addAction("relogin_action");
		registerReceiver(reloginReceiver, filter);
	}
	
	//注册广播
	private void registerDelayReceiver(){
		alarmReceiver = new AlarmBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Both actions are handled by AlarmBroadcastReceiver: the first starts or cancels polling,
		// the second restarts it.
		filter.addAction("reminder_action");
		filter.addAction("reminder_interval_action");
		registerReceiver(alarmReceiver, filter);
	}

	/**
	 * 创建通知渠道
	 * @param context
	 * @param channelId
	 * @param channelName
	 * @param importance
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void createNotificationChannel(Context context, String channelId, String channelName, int importance){
		// Assigned even below API 26, because notifyRunning posts through manager; it must run
		// before any poll can find alarms.
		manager = ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE));
		
		// Vibration and sound are read from preferences only when the channel is built, and the
		// system keeps a channel's existing sound and vibration when it is created again with the
		// same id.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			//创建通知渠道
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			// 配置通知渠道的属性
			channel.enableLights(true);
			channel.enableVibration(pref.getBoolean(Constants.ITEM_KEY_SHOCK, true));
			// 是否可以绕过“请勿打扰”模式
			channel.canBypassDnd();
			// 设置可否绕过，绕开Do Not Disturb
			channel.setBypassDnd(true);
			
			if(pref.getBoolean(Constants.ITEM_KEY_RINGTONE_REMINDED, true)){
				channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			}
			manager.createNotificationChannel(channel);
		}else{
			Log.e("KeepAlive", "Android版本低于26，无需创建通知渠道");
		}
	}
	
	private void alarmNotification(){
		// The auto-reminder preference defaults to true when never set.
		boolean startReminder = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.ITEM_KEY_AUTO_REMINDED, true);
		
		if(startReminder){
			sendNormalNotification();
		}
		// The receiver registered earlier in onCreate also gets this broadcast: with true it calls
		// sendNormalNotification again, which cancels and reschedules the poll just started; with
		// false it cancels any poll in the static future.
		Intent intent = new Intent();
		intent.setAction("reminder_action");
		Bundle bundle = new Bundle();
		bundle.putBoolean("start_reminder", startReminder);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Polling is cancelled on destroy only when the logout-reminder preference is false and no
		// newer instance has started its own. When it is true (the default), the scheduled task
		// keeps the notification loop alive after this activity is gone, until the next instance
		// replaces it.
		boolean logout = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Constants.ITEM_KEY_REMINDED_LOGOUT, true);
		if(!logout && future == ownFuture){
			stopNotification();
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException, and
		// these stay null when onCreate returned early.
		if(reloginReceiver != null){
			unregisterReceiver(reloginReceiver);
		}
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
		}
		if(timeChangeReceiver != null){
			unregisterReceiver(timeChangeReceiver);
		}
	}

	@Override 
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent); 
		tabSelect(intent);
	}
	
	
	private void tabSelect(Intent intent){
		// Tags other than the five constants are ignored, leaving the current tab unchanged.
		if (intent != null && intent.getExtras() != null) {
			// 跳转到某一页
			String tab = intent.getExtras().getString("TAB_NAME");
			if (tab != null) {
				if (HOME_TAG.equals(tab) || ATTENTION_TAG.equals(tab)
						|| ALARM_TAG.equals(tab) || CHART_TAG.equals(tab)
						|| MORE_TAG.equals(tab))
					tabHost.setCurrentTabByTag(tab);
			}
		}
	}

	private void setupIntent() {
		TabHost tabHost = this.tabHost;

		// Tabs get indices 0 to 4 in this order, and the first tab added is shown until tabSelect
		// picks another.
		tabHost.addTab(buildTabSpec(HOME_TAG,
				getIndicatorView(R.layout.tab_indicator,
						R.drawable.main_menu_tab_1_img_selector,
						R.string.tab_home), mHomeIntent));
		tabHost.addTab(buildTabSpec(ATTENTION_TAG,
				getIndicatorView(R.layout.tab_indicator,
						R.drawable.main_menu_tab_2_img_selector,
						R.string.tab_attention), mAttetionIntent));
		tabHost.addTab(buildTabSpec(ALARM_TAG,
				getIndicatorView(R.layout.tab_indicator,
						R.drawable.main_menu_tab_3_img_selector,
						R.string.tab_alarm), mAlarmIntent));
		tabHost.addTab(buildTabSpec(CHART_TAG,
				getIndicatorView(R.layout.tab_indicator,
						R.drawable.main_menu_tab_4_img_selector,
						R.string.tab_chart), mChartIntent));
		tabHost.addTab(buildTabSpec(MORE_TAG,
				getIndicatorView(R.layout.tab_indicator,
						R.drawable.main_menu_tab_5_img_selector,
						R.string.tab_more), mMoreIntent));
	}

	private void prepareIntent() {
		mHomeIntent = new Intent(this, OAMTabHomeNewActivity.class);
		mAttetionIntent = new Intent(this, OAMTabAttentionActivity.class);
		mAlarmIntent = new Intent(this, OAMTabAlarmActivity.class);
		mChartIntent = new Intent(this, OAMTabChartActivity.class);
		mMoreIntent = new Intent(this, OAMTabMoreActivity.class);
	}

	/**
	 * 建立一个页签
	 * 
	 * @param tag
	 * @param view
	 * @param intent
	 * @return
	 */
	private TabHost.TabSpec buildTabSpec(String tag, View view, Intent intent) {
		return tabHost.newTabSpec(tag).setIndicator(view).setContent(intent);
	}

	/**
	 * 获得TabView
	 * 
	 * @param layoutID
	 *            tab页签背景
	 * @param imageID
	 *            tab页签Icon
	 * @param resName
	 *            tab页签Label
	 * @return
	 */
	private OAMTabIndicator getIndicatorView(int layoutID, int imageID,
			int resName) {
		OAMTabIndicator viewGroup = (OAMTabIndicator) layoutInflater.inflate(
				layoutID, null);
		viewGroup.setTabImageSrc(imageID);
		viewGroup.setTabName(resName);
		// All five indicators get the same tag, the tab_indicator layout id.
		viewGroup.setTag(layoutID);
		return viewGroup;
	}

	@Override
	public void onBackPressed() {
		// Back opens the home screen instead of finishing, so this activity and its receivers stay
		// alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		
		this.startActivity(intent);
     }
     
     private class AlarmBroadcastReceiver extends BroadcastReceiver {
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			// If the extras lack start_reminder, getBoolean returns false and the poll is
 			// cancelled.
 			if("reminder_action".equals(intent.getAction())){
 				 if(intent.getExtras() != null){
 					boolean flag = intent.getExtras().getBoolean("start_reminder");
 					if(flag){
 						sendNormalNotification();
 					}else{
 						if(future != null){
 							// Cancels the poll held in the static future, which may have been
 							// started by an earlier instance.
 							future.cancel(true);
 						}
 					}
 				}
 			}else if("reminder_interval_action".equals(intent.getAction())){
 				// Restarting rereads the interval preference, so a changed interval takes effect
 				// here.
 				sendNormalNotification();
 			}
 		}
     }
     
     private class ReLoginBroadcastReceiver extends BroadcastReceiver {
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			Intent it = new Intent();
 			it.setClass(getApplicationContext(), OAMMainActivity.class);
 			startActivity(it);
 			OAMTabActivity.this.finish();
 		}
     }
     
     // 普通通知状态栏
     private void sendNormalNotification() {
     	
    	 // Cancelling the static future first keeps to one poll per reschedule, even if a
    	 // destroyed instance started the previous one.
    	 stopNotification();
    	 
    	 // The stored string is parsed as seconds, for example "30" gives a 30-second delay; a
    	 // non-numeric value throws NumberFormatException here, and a value of 0 or less makes
    	 // scheduleWithFixedDelay throw IllegalArgumentException.
    	 String interval = pref.getString(Constants.ITEM_KEY_INSPECTION_INTERVAL, "30");
    	 delay = Integer.valueOf(interval);
    	 
    	 // Initial delay 0 runs the first check at once on a pool thread; each later run starts
    	 // delay seconds after the previous one ends.
    	 future = ownFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable(){
    		
			@Override
			public void run() {
				// An exception escaping run would stop all later executions of this scheduled
				// task, so it is caught and printed instead.
				try {
					getUnrecognizedAlarm();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
 		}, 0, delay, TimeUnit.SECONDS);
     }
     
     public void getUnrecognizedAlarm(){
			// Runs on a pool thread, not the main thread; the empty string is passed through as
			// the second argument.
			LinkedList<AlarmItemBean> alarmlist = AlarmManagement.getInstance().getUnrecognizedAlarm(getApplicationContext(), "");
			if((alarmlist != null) && (alarmlist.size() > 0)){
				// The notification is built and posted on the main thread; nothing is posted when
				// the list is null or empty.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyRunning();
					}
				});
			}
	}
     
     private void stopNotification() {
         if (future != null){
        	 future.cancel(true);
         }
      }
     
     protected void notifyRunning() { 
         // 点击的意图ACTION是跳转到Intent
         Intent resultIntent = new Intent(getApplicationContext(), OAMTabActivity.class);
         Bundle dd = new Bundle();
         dd.putString("TAB_NAME", ALARM_TAG);
         dd.putString("source", "notify");
         resultIntent.putExtras(dd);
         // Uses SINGLE_TOP, so a tap while this activity is on top arrives through onNewIntent,
         // which only switches tabs. FLAG_CANCEL_CURRENT replaces this notification's earlier
         // PendingIntent; its id as request code keeps the other notifications' ones.
         resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
         // The extras route a tap to onCreate's redirect when a new instance starts, or to the
         // alarm tab through onNewIntent.
         PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         
         Notification notification;
         
         // On API 26 and later, sound and vibration come from the channel; below that they are set
         // per notification from preferences.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID);
			notification = builder.setAutoCancel(true)
			.setContentTitle("报警")
			.setContentText("报警请注意")
			.setContentIntent(resultPendingIntent)
			.setSmallIcon(R.drawable.alarm_on_16)
			.setWhen(System.currentTimeMillis())
			.build();
         }else{
        	 Notification.Builder builder = new Notification.Builder(this);
        	 notification = builder.setAutoCancel(true)
        	 .setContentTitle("报警") 
        	 .setContentText("报警请注意") 
        	 .setContentIntent(resultPendingIntent) 
        	 .setSmallIcon(R.drawable.alarm_on_16) // 设置状态栏内的小图标 
        	 .setWhen(System.currentTimeMillis()) // 设置时间发生时间 
        	 .build();
        	 
        	 // Ringtone and shock both on gives DEFAULT_ALL, ringtone only gives DEFAULT_SOUND,
        	 // shock only gives DEFAULT_VIBRATE, and neither leaves defaults unset; both
        	 // preferences default to true.
        	 if(pref.getBoolean(Constants.ITEM_KEY_RINGTONE_REMINDED, true) 
 					&& pref.getBoolean(Constants.ITEM_KEY_SHOCK, true)){
 					notification.defaults=Notification.DEFAULT_ALL;
 			}else if(pref.getBoolean(Constants.ITEM_KEY_RINGTONE_REMINDED, true)){
 				notification.defaults=Notification.DEFAULT_SOUND;
 			}else if(pref.getBoolean(Constants.ITEM_KEY_SHOCK, true)){
 				notification.defaults = Notification.DEFAULT_VIBRATE;
 			}
         }
         // Assignment, not OR, so this replaces every flag the builder set with FLAG_AUTO_CANCEL
         // alone.
         notification.flags = Notification.FLAG_AUTO_CANCEL; 
         manager.notify(NOTIFICATION_ID, notification);
     }
 
	// 静态 handler
	private static class MHandler extends Handler {
		private WeakReference<OAMTabActivity> mActivity;

		public MHandler(OAMTabActivity activity){
			mActivity = new WeakReference<OAMTabActivity>(activity);

		}
		@Override
		public void handleMessage(Message msg) {
			OAMTabActivity activity = mActivity.get();

			// Only what 0 is handled; other messages are ignored.
			if(msg.what == 0){
				activity.getUnrecognizedAlarm();
			}
		}
	}
}
