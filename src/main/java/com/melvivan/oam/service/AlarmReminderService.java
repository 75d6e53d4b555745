/*
 * Polls in the background for unrecognized alarms and raises a notification for each alarm id not
 * yet notified. onCreate starts an AlarmSynchThread, which reads the interval preference and
 * schedules a TimerTask on the shared timer. Each run broadcasts the full alarm list inside the
 * app's package, notifies the new ids and records them in alarmIdPool. The registered receiver
 * stops or restarts polling, and it clears alarmIdPool when it stops so those alarms can be
 * notified again. onDestroy cancels notifications and the timer and unregisters the receiver.
 */
package com.melvivan.oam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.oam.R;
import com.melvivan.oam.activity.OAMTabActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmReminderService extends Service {

	private static final String TAG = "AlarmReminderService";

	private Timer timer;
	private TimerTask timeTask;
	private NotificationManager manager;
	private int notifyId = 0;
	private AlarmBroadcastReceiver alarmReceiver;
	private SharedPreferences pref;
	private List<String> alarmIdPool;
	private List<String> tempPool;
	private PendingIntent pendIntent;
	private Thread syncThread;

	/**
	 * Returning null means clients cannot bind, so the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Tapping a notification opens OAMTabActivity with these extras.
		Intent intent = new Intent(this.getApplicationContext(), OAMTabActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("TAB_NAME", "alarm");
		bundle.putString("source", "notify");
		intent.putExtras(bundle);
		// true makes the timer thread a daemon, so it does not keep the process alive.
		timer = new Timer(true);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The receiver clears this pool on the main thread while the timer thread adds to it.
		alarmIdPool = Collections.synchronizedList(new ArrayList<String>());
		// Holds the ids notified in the current run until they are merged into alarmIdPool after
		// the loop.
		tempPool = new ArrayList<String>();
		// NEW_TASK is required when a service starts an activity; SINGLE_TOP reuses an instance
		// already on top of its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification's id as request code keeps this pending intent apart from the other
		// notifications' ones; FLAG_UPDATE_CURRENT makes an existing one take these extras.
		pendIntent = PendingIntent.getActivity(this.getApplicationContext(),
				R.string.alerm_notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		syncThread = new Thread(new AlarmSynchThread());
		syncThread.start();
		alarmReceiver = new AlarmBroadcastReceiver();
		registDelayReeiver();
	}

	private class AlarmSynchThread implements Runnable {
		@Override
		public void run() {
			// The interval is a string of seconds, default "30". A non-numeric value makes
			// Integer.valueOf throw NumberFormatException, and a value of 0 or less makes
			// scheduleAtFixedRate throw IllegalArgumentException.
			int interval = Integer.valueOf(pref.getString(Constants.ITEM_KEY_INSPECTION_INTERVAL, "30"));
			timeTask = new TimerTask() {
				@Override
				public void run() {
					LinkedList<AlarmItemBean> data = AlarmManagement.getInstance().getUnrecognizedAlarm(getApplicationContext(), "");
					if (data != null && data.size() > 0) {
						// The broadcast goes out on every run that finds alarms and carries the
						// whole list, including ids already notified; setPackage keeps it inside
						// this app.
						Intent intent = new Intent("alarm_notify_action");
						intent.setPackage(getPackageName());
						Bundle bundle = new Bundle();
						bundle.putSerializable("alarm", data);
						intent.putExtras(bundle);
						sendBroadcast(intent);
						for (AlarmItemBean bean : data) {
							// An alarm already notified is not notified again.
							if (alarmIdPool.contains(bean.getAlarmId())) {
								continue;
							}
							tempPool.add(bean.getAlarmId());
							Notification n = new Notification.Builder(AlarmReminderService.this)
									.setAutoCancel(true)
									.setContentTitle(getResources().getText(R.string.alarm))
									.setContentText(getResources().getText(R.string.alarm_notify_message))
									.setContentIntent(pendIntent)
									.setSmallIcon(R.drawable.alarm_on_16)
									.setWhen(System.currentTimeMillis()).build();
							// Missing preferences count as true. Both on gives DEFAULT_ALL, one on
							// gives only its own effect, and both off leaves the defaults as
							// built.
							if (pref.getBoolean(Constants.ITEM_KEY_RINGTONE_REMINDED, true) && pref.getBoolean(Constants.ITEM_KEY_SHOCK, true)) {
								n.defaults = Notification.DEFAULT_ALL;
							} else if (pref.getBoolean(Constants.ITEM_KEY_RINGTONE_REMINDED, true)) {
								n.defaults = Notification.DEFAULT_SOUND;
							} else if (pref.getBoolean(Constants.ITEM_KEY_SHOCK, true)) {
								n.defaults = Notification.DEFAULT_VIBRATE;
							}
							// This assignment replaces the flags the builder set, leaving only
							// auto-cancel.
							n.flags = Notification.FLAG_AUTO_CANCEL;
							// Every alarm uses the same notification id, so each notify replaces
							// the previous one and at most one alarm notification is shown.
							manager.notify(R.string.alerm_notify_id, n);
						}
						alarmIdPool.addAll(tempPool);
						tempPool.clear();
					}
				}
			};
			// The first run comes after 5 seconds and then one every interval seconds; with the
			// default 30 the period is 30000 ms.
			timer.scheduleAtFixedRate(timeTask, 5000, interval * 1000);
		}
	}
	
	private void registDelayReeiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("reminder_action");
		filter.addAction("reminder_interval_action");
		this.registerReceiver(alarmReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (manager != null) {
			manager.cancelAll();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (syncThread != null) {
			syncThread.interrupt();
		}
		if (alarmReceiver != null) {
			unregisterReceiver(alarmReceiver);
		}
	}

	private class AlarmBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("reminder_action".equals(intent.getAction())) {
				if (intent.getExtras() != null) {
					// True starts a fresh timer and polling thread in place of a running one; false
					// clears notifications and stops polling.
					if (intent.getExtras().getBoolean("start_reminder")) {
						if (timer != null) {
							timer.cancel();
						}
						timer = new Timer(true);
						syncThread = new Thread(new AlarmSynchThread());
						syncThread.start();
					} else {
						if (manager != null) {
							manager.cancelAll();
						}
						if (timer != null && timeTask != null) {
							// cancel() returns true when it stopped a pending run of the task, and
							// only then is the timer cancelled here. The fields are nulled either
							// way.
							if (timeTask.cancel()) {
								timer.cancel();
							}
						}
						if (syncThread != null) {
							syncThread.interrupt();
						}
						timer = null;
						timeTask = null;
						// Clearing the pool lets alarms that are still open be notified again once
						// polling restarts.
						alarmIdPool.clear();
					}
				}
			} else if ("reminder_interval_action".equals(intent
					.getAction())) {
				// Stops polling as the stop branch does, then starts a new thread that rereads the
				// interval preference.
				if (manager != null) {
					manager.cancelAll();
				}
				if (timer != null && timeTask != null) {
					if (timeTask.cancel()) {
						timer.cancel();
					}
				}
				if (syncThread != null) {
					syncThread.interrupt();
				}
				timer = null;
				timeTask = null;
				alarmIdPool.clear();
				timer = new Timer(true);
				syncThread = new Thread(new AlarmSynchThread());
				syncThread.start();
			}
		}
	}
}
