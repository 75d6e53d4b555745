/*
 * Keeps the app alive as a foreground service with a persistent notification, then waits for two
 * custom broadcasts. A "reminder_action" broadcast with start_reminder true, or any
 * "reminder_interval_action" broadcast, starts or restarts a repeating task that shows a
 * network-state toast every delay seconds. A "reminder_action" broadcast with start_reminder false
 * stops that task. getUnrecognizedAlarm asks AlarmManagement for pending alarms and, if any exist,
 * posts an alert notification through manager. The shared state is future, the single repeating
 * task, and manager, which onCreate sets before any alert can be posted.
 */
package com.melvivan.oam.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.oam.R;
import com.melvivan.oam.activity.OAMTabActivity;
import com.melvivan.oam.utils.KeepLiveUtils;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class KeepService extends Service {

    private SharedPreferences pref;
    private ScheduledFuture<?> future;//定时任务
    /**
     * Static, so all instances of the service share one pool of four threads; each instance keeps
     * at most one scheduled task in it, through future.
     */
    private static ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(4);

    /**
     * Used as the fixed delay between runs, so with 8 the toasts appear at about 0, 8 and 16
     * seconds after each restart.
     */
    private int delay = 8;//定时间隔（秒）
    private AlarmBroadcastReceiver alarmReceiver;
    private NotificationManager manager;
    /**
     * notifyRunning uses this as both the notification id and the PendingIntent request code, so
     * each new alert replaces the previous one.
     */
    static final int NOTIFICATION_ID = 4387;
    static final String CHANNEL_NAME = "KEEP_ALIVE";
    static final String CHANNEL_ID = "KEEP_ALIVE";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        Log.d("KeepService",KeepService.class.getSimpleName());

        // Must run before notifyRunning can be used because it assigns manager, and it does so on
        // every API level.
        createNotificationChannel(getApplicationContext(), CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

        //notify
        aliveNotification();
        registerDelayReceiver();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored and the base return value is kept; all setup happens in onCreate,
        // so further start requests add nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerDelayReceiver(){

        //注册时间广播接收器
        alarmReceiver = new AlarmBroadcastReceiver();
        IntentFilter inf = new IntentFilter();
        inf.addAction("reminder_action");
        inf.addAction("reminder_interval_action");
        registerReceiver(alarmReceiver, inf);
    }
    //创建通知
    private void aliveNotification() {
        Notification notification = getNotification();
        // Uses id 1 rather than NOTIFICATION_ID, so alert notifications that are posted and
        // auto-cancelled never replace or remove this persistent one.
        startForeground(1, notification);
    }

    private Notification getNotification() {
        // The channel-aware builder is used only on API 26+, the only versions where
        // createNotificationChannel creates the channel.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)?  new Notification.Builder(this, CHANNEL_ID): new Notification.Builder(this);
        builder.setContentText("\u6b63\u5728\u4e3a\u60a8\u7684\u8bbe\u5907\u4fdd\u9a7e\u62a4\u822a");
        builder.setContentTitle("DCIM");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker("DCIM");
        builder.setAutoCancel(false);
        builder.setWhen(System.currentTimeMillis());
        Intent nfIntent = new Intent(this, OAMTabActivity.class);
        // With request code 1 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are updated.
        builder.setContentIntent(PendingIntent.getActivity(this, 1, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // build() exists from API 16; older versions fall back to getNotification().
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)? builder.build() : builder.getNotification();
    }

    /**
     * A null or empty result is treated the same way as "no alarms" and stops the repeating toast.
     * Posting to the main looper makes notifyRunning run on the main thread whichever thread calls
     * this.
     */
    public void getUnrecognizedAlarm(){
        //获得未识别的警报信息
        LinkedList<AlarmItemBean> trackBeanList = AlarmManagement.getInstance().getUnrecognizedAlarm(getApplicationContext(), "");
      if(trackBeanList != null && trackBeanList.size() > 0){
          new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                  notifyRunning();
              }
          });
      }else{
          if (future != null) {
              future.cancel(true);
          }
      }
    }

    private void sendNormalNotification(){
        // Cancelling first keeps at most one repeating task; without it, each broadcast would
        // stack another schedule onto the pool.
        if (future != null) {
            future.cancel(true);
        }
        // An initial delay of 0 shows the first toast immediately.
        future = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Toasts need a looper thread, and the pool's threads have none, so the toast
                    // is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(KeepService.this, "\u7f51\u7edc\u72b6\u51b5\uff1a" + KeepLiveUtils.hasNetwork(KeepService.this), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, delay, TimeUnit.SECONDS);
    }
    /**
     * Tapping the alert opens OAMTabActivity with extras TAB_NAME = "alarm" and source = "notify".
     */
    protected void notifyRunning() {
        Intent notifyIntent = new Intent(getApplicationContext(), OAMTabActivity.class);
        //将Bundle对象添加到Intent的Extra里
        Bundle bundle = new Bundle();
        bundle.putString("TAB_NAME","alarm");
        bundle.putString("source","notify");
        notifyIntent.putExtras(bundle);
        //在新任务中启动，若Activity已在栈顶则复用
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //将Intent封装到PendingIntent中，供通知使用
        PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, CHANNEL_ID).setAutoCancel(true) //点击通知后自动消失
                    .setContentTitle("\u62a5\u8b66")                        //设置通知标题
                    .setContentText("\u62a5\u8b66\u8bf7\u6ce8\u610f")                        //设置通知内容
                    .setContentIntent(contentItent)                 //设置通知内容的点击事件
                    .setSmallIcon(R.drawable.alarm_on_16)         //设置状态栏图标
                    .setWhen(System.currentTimeMillis()).build();   //设置通知的发送时间
        } else {
            notification = (new Notification.Builder(this).setAutoCancel(true) //点击通知后自动消失
                    .setContentTitle("\u62a5\u8b66")                        //设置通知标题
                    .setContentText("\u62a5\u8b66\u8bf7\u6ce8\u610f")                        //设置通知内容
                    .setContentIntent(contentItent)                 //设置通知内容的点击事件
                    .setSmallIcon(R.drawable.alarm_on_16)         //设置状态栏图标
                    .setWhen(System.currentTimeMillis()).build()); //设置通知的发送时间
            // Before API 26, sound and vibration come from defaults; on 26+ the channel settings
            // supply them.
            notification.defaults |= Notification.DEFAULT_SOUND;//设置声音
            notification.defaults |= Notification.DEFAULT_VIBRATE;//设置震动
        }
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFICATION_ID, notification);
    }
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel(Context context, String channelID, String channelName, int level){
        manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelID,channelName,level);
            channel.enableVibration(true);
            channel.enableLights(true);//设置闪光灯
            channel.canBypassDnd();
            // Once a channel id exists, re-creating it leaves these behaviour settings unchanged,
            // so edits here only reach fresh installs.
            channel.setBypassDnd(true);//可否绕过，请勿打扰模式
            channel.setSound( Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
        }else {
            Log.e("KeepAlive", "Android\u7248\u672c\u4f4e\u4e8e26\uff0c\u65e0\u9700\u521b\u5efa\u901a\u77e5\u6e20\u9053");
        }
    }
    /**
     * A non-static inner class, so it can read and cancel the service's future directly.
     */
    private class AlarmBroadcastReceiver extends BroadcastReceiver { // 自定义一个广播接收器

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("reminder_action".equals(intent.getAction())) {

                // Without extras, "reminder_action" does nothing at all.
                if(intent.getExtras() != null){

                    // getBoolean returns false when the key is missing, so extras without
                    // start_reminder stop the toasts.
                    boolean appState = intent.getExtras().getBoolean("start_reminder");//是否开始提醒

                    if(appState){

                        sendNormalNotification();

                    }else{

                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                }

            } else if ("reminder_interval_action".equals(intent.getAction())) {

                // Restarts the schedule regardless of extras; delay is unchanged, so the effect is
                // only to restart timing from zero.
                sendNormalNotification();
            }
        }

    }
}
