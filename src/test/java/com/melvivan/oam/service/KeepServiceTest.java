/*
 * Checks that KeepService runs in the foreground after a connectivity broadcast and that a time
 * tick leaves the same instance running. It also checks that its scheduled network check follows
 * the reminder settings. Switching reminding on sets a future whose check ends in a toast, and
 * changing the interval cancels that future for a new one. Switching reminding off cancels the new
 * one.
 */
package com.melvivan.oam.service;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melvivan.oam.activity.OAMTabActivityTest;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepServiceTest {

	@Test
	public void timeAndNetworkChangesKeepTheServiceInTheForegroundAnsweringReminders() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			Driver driver = OAMTabActivityTest.signedIn(server);
			// Sent before the service is looked up; the settle after it lets the broadcast be
			// handled first.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			driver.settle();
			KeepService service = (KeepService) driver.services.get(KeepService.class.getName()).get();
			Notification foreground = shadowOf(service).getLastForegroundNotification();
			assertEquals("DCIM", foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertFalse(shadowOf(service).isForegroundStopped());
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			driver.settle();
			// After the time tick, driver.services still holds the same instance rather than a new
			// one.
			assertSame(service, driver.services.get(KeepService.class.getName()).get());

			// reminding switched off and on again in the settings: the service checks the network on its schedule
			driver.click("更多").click("设置").click("自动提醒").click("自动提醒");
			ScheduledFuture<?> future = ReflectionHelpers.getField(service, "future");
			assertNotNull(future);
			// The check runs in real time, so each round sleeps 10 ms and settles; up to 200
			// rounds, about 2 s, until the first toast appears.
			for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
				Thread.sleep(10);
				driver.settle();
			}
			assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("true"));
			driver.click("巡检间隔").click("1分钟");
			// Changing the interval cancels the scheduled check; the field is read again to get
			// the future that replaces it.
			assertTrue(future.isCancelled());
			future = ReflectionHelpers.getField(service, "future");
			driver.click("自动提醒");
			// Switching reminding off cancels the replacement as well.
			assertTrue(future.isCancelled());
		} finally {
			// In finally, so the server stops even when an assertion fails.
			server.stop();
		}
	}
}
