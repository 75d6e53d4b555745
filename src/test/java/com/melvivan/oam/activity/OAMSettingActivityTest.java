/*
 * Tests the settings screen, reached from the "more" tab as a remembered admin on a local
 * OamServer. Each setting is changed through the UI and then checked through the preferences it
 * writes or the last broadcast with the matching action. The auto-reminder toggle broadcasts
 * start_reminder false and then true, and the reminder service is started. The inspection interval
 * is stored in seconds, and the remember-me and show-all switches flip their booleans. A new
 * server address is stored, broadcasts relogin_action and ends on the sign-in screen.
 */
package com.melvivan.oam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;
import com.melvivan.oam.service.AlarmReminderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h900dp qualifier gives these tests a screen 900dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class OAMSettingActivityTest {

	private OamServer server;

	@Before
	public void start() throws Exception {
		server = OamServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void changesAreStoredAndAnnounced() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("preference_key_server_address", server.address()).putBoolean("remember_me", true)
				.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", "123456").putString("user_id", "1").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAMMainActivity.class).putExtra("TAB_NAME", "more");
		Driver driver = new Driver().start(OAMMainActivity.class, intent).click("设置");

		driver.click("自动提醒");
		// The reminder starts switched on, so the first tap turns it off. The default of true
		// means a broadcast without the extra fails this check.
		assertFalse(sent("reminder_action").getBooleanExtra("start_reminder", true));
		driver.click("自动提醒");
		// The default is false here, so only an explicit true passes, and the reminder service is
		// also expected to have been started.
		assertTrue(sent("reminder_action").getBooleanExtra("start_reminder", false));
		assertTrue(driver.services.containsKey(AlarmReminderService.class.getName()));

		driver.click("巡检间隔").click("5分钟");
		// "5分钟" is stored as the string "300", five minutes of 60 seconds each.
		assertEquals("300", prefs.getString("Item_Inspection_Interval", ""));
		assertTrue(sent("reminder_interval_action") != null);

		// remember_me was stored as true and Item_SHOW_ALL was not set, so each click flips one of
		// them.
		driver.click("记住我").click("站点名单行显示");
		assertFalse(prefs.getBoolean("remember_me", true));
		assertTrue(prefs.getBoolean("Item_SHOW_ALL", false));

		// "edit" and "button1" are the dialog's text field and the platform's positive button.
		driver.click("服务器地址").type("edit", "10.0.0.8:8080").click("button1");
		assertEquals("10.0.0.8:8080", prefs.getString("preference_key_server_address", ""));
		assertTrue(sent("relogin_action") != null);
		// remember_me was switched off above, and without it a new server address signs the user
		// out to the sign-in screen.
		assertTrue(driver.current() instanceof OAMSignInActivity);
	}

	/** The last broadcast with this action. */
	private static Intent sent(String action) {
		// Robolectric records every broadcast in order. Scanning from the end returns the most
		// recent one with the action, and null is returned when none has been sent.
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (action.equals(all.get(i).getAction())) return all.get(i);
		}
		return null;
	}
}
