package com.melvivan.oam.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.melvivan.android.widget.OAMTabIndicator;
import com.melvivan.oam.R;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAMTabActivityTest {

	/** The tab screen as a remembered admin reaches it from the launcher. */
	public static Driver signedIn(OamServer server) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).putBoolean("remember_me", true)
				.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", "123456")
				.putString("user_id", "1").commit();
		// With remember_me and stored credentials, the launcher goes straight to the tabs without
		// the form.
		return new Driver().start(OAMMainActivity.class, null);
	}

	/** Waits for a notification that a background poll posts, as a person waits for it to show. */
	public static Notification notification(Driver driver, int id) throws InterruptedException {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 200 rounds of 10 ms, about two seconds. Each round settles the app so the poll's
		// posted work runs. Returns null if the notification never appears.
		for (int i = 0; i < 200 && shadowOf(nm).getNotification(id) == null; i++) {
			Thread.sleep(10);
			driver.settle();
		}
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void tabsAlarmNotificationAndRelogin() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			Driver driver = signedIn(server);
			OAMTabActivity tabs = (OAMTabActivity) driver.current();
			TabWidget widget = tabs.getTabHost().getTabWidget();
			String[] titles = {"首页", "关注", "报警", "图表", "更多"};
			// Five tabs, in the order of titles.
			assertEquals(5, widget.getTabCount());
			for (int i = 0; i < titles.length; i++) {
				assertTrue(widget.getChildTabViewAt(i) instanceof OAMTabIndicator);
				driver.click(titles[i]);
				// Selecting a tab sets the nav bar title to that tab's name.
				assertEquals(titles[i], ((TextView) tabs.findViewById(R.id.navbar_title)).getText().toString());
			}

			// a new server address in the settings sends relogin_action: signed in again through OAMMainActivity
			driver.click("设置").click("服务器地址").type("edit", server.address()).click("button1");
			// remember_me is on, so the old tab screen is destroyed and a fresh one signs in
			// again.
			assertTrue(tabs.isDestroyed());
			tabs = (OAMTabActivity) driver.current();

			// the poll found unconfirmed alarms; tapping its notification opens the alarm tab
			notification(driver, OAMTabActivity.NOTIFICATION_ID).contentIntent.send();
			// Settled so the activity started by the tap becomes current.
			driver.settle();
			// The tap reuses the current tab screen instead of stacking a new one.
			assertSame(tabs, driver.current());
			assertEquals(OAMTabActivity.ALARM_TAG, ((OAMTabActivity) driver.current()).getTabHost().getCurrentTabTag());
			assertTrue(driver.screen().contains("未确认 [x]"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void pollLeftAfterSignOutGoesWithTheNextTabScreenAndANotificationTapOnlyHandsOn() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			Driver driver = OAMSignInActivityTest.signedInThroughTheForm(server);
			// Waits for the first notification, so the poll has run and its future is set.
			notification(driver, OAMTabActivity.NOTIFICATION_ID);
			// The poll's handle, read from the tab screen's "future" field.
			ScheduledFuture<?> poll = ReflectionHelpers.getField(driver.current(), "future");
			// not remembered: a new server address signs out; reminding after sign-out keeps the poll
			driver.click("更多").click("设置").click("服务器地址").type("edit", server.address()).click("button1");
			assertTrue(driver.current() instanceof OAMSignInActivity);
			// the tab screen the notification opens hands on to the sign-in and starts no poll in the old one's place
			driver.notification("报警请注意");
			assertTrue(driver.current() instanceof OAMSignInActivity);
			assertFalse(poll.isCancelled());
			// signed in again, the new tab screen's poll takes the place of the old one
			driver.click("btn_sign_in").type("user_name_et", "admin").type("passwor_et", "123456").click("btn_ok");
			// The first poll is cancelled only once a new tab screen starts its own.
			assertTrue(poll.isCancelled());
		} finally {
			server.stop();
		}
	}
}
