/*
 * Polls for third-party push messages once a minute and shows a single notification with the
 * message count, which opens OAMThirdPushActivity when tapped. onCreate prepares the timer,
 * notification manager and pending intent before starting a thread, so the timer task can use
 * them. That thread only schedules the task; each fetch and notify runs on the timer's own thread.
 * onDestroy clears the notification, cancels the timer and interrupts the thread.
 */
package com.melvivan.oam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.ThirdPushContent;
import com.melvivan.android.managment.AnnouncementManagement;
import com.melvivan.oam.R;
import com.melvivan.oam.activity.OAMThirdPushActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ThirdPartyPushService extends Service {

    private Thread syncThread;
    private NotificationManager manager;
    private Timer timer;
    private PendingIntent pendIntent;
    private TimerTask timeTask;
    private List<ThirdPushContent> listBean;
    private SharedPreferences pref;
    private static final String TAG = "ThirdPartyPushService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true makes the timer thread a daemon, so it does not keep the process alive;
        // onDestroy cancels this same timer.
        timer = new Timer(true);
        Intent notifyIntent = new Intent(getApplicationContext(), OAMThirdPushActivity.class);
        // NEW_TASK is needed because the activity is launched from a notification rather than from
        // an activity context.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
        // with its extras replaced, not duplicated.
        pendIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // run returns as soon as the task is scheduled, so this thread ends almost at once.
        syncThread = new Thread(new ThirdPushSynchThread());
        syncThread.start();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            // Removes the count notification so a stale count does not outlive the service.
            manager.cancelAll();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (syncThread != null) {
            syncThread.interrupt();
        }
    }

    private class ThirdPushSynchThread implements Runnable {

        @Override
        public void run() {
            timeTask = new TimerTask() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    // The list is stored in a field and replaced on every tick.
                    listBean = AnnouncementManagement.getInstance().getThirdPushList(getApplicationContext());
                    if (listBean != null && listBean.size() > 0) {
                        // The empty string turns the + chain into string concatenation, so 3 items
                        // gives the you_have text, then 3, then the third_msg text.
                        Notification notification = new Notification
                                .Builder(ThirdPartyPushService.this)
                                .setAutoCancel(true)
                                .setContentTitle(getResources().getText(R.string.message))
                                .setContentText(getResources().getText(R.string.you_have) + "" + listBean
                                        .size() + getResources().getText(R.string.third_msg))
                                .setContentIntent(pendIntent)
                                .setSmallIcon(R.drawable.msg)
                                .setWhen(System.currentTimeMillis())
                                .build();
                        // A fixed ID makes each notify replace the previous notification instead
                        // of stacking a new one.
                        manager.notify(R.string.third_push_notify_id, notification);
                    }
                }
            };
            // The first poll runs 5000 ms after scheduling and then every 60000 ms; at a fixed
            // rate, delayed runs are caught up.
            timer.scheduleAtFixedRate(timeTask, 5000, 60000);
        }
    }
}
