/*
 * Tests the sign-in form against a local OamServer whose address setUp stores. A good sign-in with
 * remember-me checked has to reach the tab screen, store the name, user id, flag and password, and
 * never write the password to the log. Wrong input shows its message in the form's error view:
 * missing name, missing password, bad password, empty address and unreachable server, checked in
 * that order on one screen. signedInThroughTheForm is also used by other tests as their way in.
 */
package com.melvivan.oam.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAMSignInActivityTest {
	private OamServer server;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		server = OamServer.start(0);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		pref.edit().putString("preference_key_server_address", server.address()).commit();
	}

	/** The tab screen as admin reaches it through the sign-in form, against server. */
	public static Driver signedInThroughTheForm(OamServer server) {
		// The helper writes the address itself, so tests in other classes can use it without this
		// class's setUp.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).commit();
		// With no remembered account stored, the main activity shows the sign-in button, and the
		// chain goes through the form to the tab screen.
		return new Driver().start(OAMMainActivity.class, null)
				.click("btn_sign_in").type("user_name_et", "admin").type("passwor_et", "123456").click("btn_ok");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void goodLoginIsStoredAndOpensTabs() {
		// the phone-state permission is not granted here, so the device id is refused as on a device
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Driver driver = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in");
		// Checking rememberme is what makes the password and the remember_me flag get stored.
		driver.type("user_name_et", "admin").type("passwor_et", "123456").click("rememberme").click("btn_ok");
		assertTrue(driver.current() instanceof OAMTabActivity);
		assertEquals("admin", pref.getString("preference_key_user_name", null));
		assertEquals("1", pref.getString("user_id", null));
		assertTrue(pref.getBoolean("remember_me", false));
		assertEquals("123456", pref.getString("preference_key_user_passwd", null));
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			// ShadowLog keeps every Log call, so any line that sent the password as p=... shows up
			// here.
			assertFalse(log.msg, log.msg.contains("p=123456"));
		}
	}

	@Test
	public void errorsShowTheirMessage() {
		Driver driver = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in");
		// The fields keep what was typed between steps, so each step fixes one error and shows the
		// next: name, then password, then credentials.
		assertEquals("请输入用户名", error(driver.click("btn_ok")));
		driver.type("user_name_et", "admin");
		assertEquals("请输入密码", error(driver.click("btn_ok")));
		driver.type("passwor_et", "bad");
		assertEquals("用户名或密码错误", error(driver.click("btn_ok")));
		// An empty address has to give the configure-first message, not a connection error.
		pref.edit().putString("preference_key_server_address", "").commit();
		assertEquals("请先配置服务器地址", error(driver.click("btn_ok")));
		// The server is stopped but its address is stored again, so the address is well-formed and
		// nothing answers.
		server.stop();
		pref.edit().putString("preference_key_server_address", server.address()).commit();
		assertEquals("无法连接服务器", error(driver.click("btn_ok")));
		assertTrue(driver.current() instanceof OAMSignInActivity);
	}

	/**
	 * The error container has to be visible before its text counts, so text left in a hidden view
	 * does not pass.
	 */
	private static String error(Driver driver) {
		assertEquals(View.VISIBLE, driver.view("sign_up_error_msg").getVisibility());
		return ((TextView) driver.view("error_msg_view")).getText().toString();
	}
}
