/*
 * Tests how OAMMainActivity routes at start-up. With nothing remembered it shows the sign-in page.
 * With admin and the right password remembered, it opens the tab named in TAB_NAME. With a refused
 * password it toasts the error and falls back to sign-in. remember() writes the stored state to
 * the default preferences.
 */
package com.melvivan.oam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAMMainActivityTest {

	@Test
	public void launcherWithNothingRememberedLeadsToSignIn() {
		Driver driver = new Driver().start(OAMMainActivity.class, null);
		assertTrue(driver.current() instanceof OAMSignInActivity);
		// Looks up the sign-in form's user-name field and button on the page that was reached.
		driver.view("user_name_et");
		driver.view("btn_sign_in");
	}

	@Test
	public void rememberedUserOpensTheTabGiven() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			remember(server, "123456");
			// the phone-state permission is not granted here, so the device id is refused as on a device
			shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAMMainActivity.class).putExtra("TAB_NAME", "alarm");
			Driver driver = new Driver().start(OAMMainActivity.class, intent);
			assertTrue(driver.current() instanceof OAMTabActivity);
			// The tab host's current tag matches the TAB_NAME extra.
			assertEquals("alarm", ((OAMTabActivity) driver.current()).getTabHost().getCurrentTabTag());
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusedPasswordShowsTheFailureAndLeadsToSignIn() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			// The server refuses "bad", so the remembered sign-in fails.
			remember(server, "bad");
			Driver driver = new Driver().start(OAMMainActivity.class, null);
			assertTrue(driver.current() instanceof OAMSignInActivity);
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}

	/**
	 * Stores the server address, remember_me and admin with the given password. commit() makes
	 * them visible before the activity starts.
	 */
	private static void remember(OamServer server, String password) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		editor.putString("preference_key_server_address", server.address()).putBoolean("remember_me", true);
		editor.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", password).commit();
	}
}
