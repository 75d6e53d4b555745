package com.melvivan.oam.service;

import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.TabActivity;
import android.widget.ListAdapter;

import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.oam.R;
import com.melvivan.oam.activity.OAMTabActivity;
import com.melvivan.oam.activity.OAMTabActivityTest;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReminderServiceTest {

	/** The service's timer task once its scheduling thread has set it up; run by hand instead of waiting for the timer. */
	private static TimerTask poll(AlarmReminderService service) throws InterruptedException {
		((Thread) ReflectionHelpers.getField(service, "syncThread")).join();
		// This is read only after the join, since until the scheduling thread ends the field may
		// not hold the new task yet.
		return ReflectionHelpers.getField(service, "timeTask");
	}

	@Test
	public void switchedOnPollsBroadcastsAndNotifiesNewIntervalRestartsSwitchedOffStops() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			Driver driver = OAMTabActivityTest.signedIn(server).click("关注").click("更多").click("设置");
			// ringtone off; reminding is on by default, so off and on again starts the service
			driver.click("铃声").click("自动提醒").click("自动提醒");
			AlarmReminderService service = (AlarmReminderService) driver.services.get(AlarmReminderService.class.getName()).get();
			// Running the task once stands in for one timer tick.
			poll(service).run();
			driver.settle();
			Notification n = OAMTabActivityTest.notification(driver, R.string.alerm_notify_id);
			assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
			// tapped after the tab screen has posted its own alarm notice, it still opens the alarm tab
			OAMTabActivityTest.notification(driver, ReflectionHelpers.<Integer>getStaticField(OAMTabActivity.class, "NOTIFICATION_ID"));
			// The tab screen's own notice was looked up first, so both notices exist when this one
			// is tapped.
			n.contentIntent.send();
			driver.settle();
			assertEquals(OAMTabActivity.ALARM_TAG, ((TabActivity) driver.current()).getTabHost().getCurrentTabTag());
			// the followed channels took the levels of their alarms: 市电电压 (103) has a level 2 alarm
			driver.click("关注");
			ListAdapter attention = ((ListActivity) ((TabActivity) driver.current()).getLocalActivityManager().getCurrentActivity()).getListAdapter();
			// If no followed channel has path 103, -1 remains and the check fails.
			int level = -1;
			for (int i = 0; i < attention.getCount(); i++) {
				MyAttationItemBean item = (MyAttationItemBean) attention.getItem(i);
				if ("103".equals(item.getPathId())) level = item.getAlarmLevel();
			}
			assertEquals(2, level);

			driver.click("更多").click("设置").click("巡检间隔").click("1分钟");
			// The interval change must replace the task. The new one is read after its scheduling
			// thread ends.
			TimerTask first = poll(service);
			assertNotNull(first);
			driver.click("巡检间隔").click("5分钟");
			assertNotSame(first, poll(service));
			// For a repeating task, cancel() returns false only if it was already cancelled or
			// never scheduled, so the first task was stopped.
			assertFalse(first.cancel());
			// signed in again at a new server address, the tab screen asks for reminding once more: the running timer goes
			Timer timer = ReflectionHelpers.getField(service, "timer");
			driver.click("服务器地址").type("edit", server.address()).click("button1");
			poll(service);
			// Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
			// the old timer was stopped.
			assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 60000));

			driver.click("更多").click("设置").click("自动提醒");
			// Switched off, the service keeps no task and its notice is removed.
			assertNull(ReflectionHelpers.getField(service, "timeTask"));
			assertNull(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.alerm_notify_id));
		} finally {
			server.stop();
		}
	}
}
