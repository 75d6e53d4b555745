/*
 * Tests the server-address config page opened from the sign-in screen. A connection test against a
 * running OamServer shows its success message. Confirming then stores the address and returns to
 * sign-in. A blank address and an address whose server has stopped each show their own failure
 * message in the shared error view.
 */
package com.melvivan.oam.activity;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OAMSignInConfigActivityTest {

	@Test
	public void connectionTestPassesAndConfirmStoresTheAddress() throws Exception {
		// The address is typed on the page, not stored beforehand, so the stored value checked
		// below can only come from the confirm.
		OamServer server = OamServer.start(0);
		try {
			Driver driver = new Driver().start(OAMMainActivity.class, null).click("btn_config");
			assertTrue(driver.current() instanceof OAMSignInConfigActivity);
			test(driver, server.address());
			// a second on, the message has faded in, which enables confirm
			assertEquals(View.VISIBLE, driver.view("conn_test_succ_msg").getVisibility());
			driver.click("btn_certain");
			assertTrue(driver.current() instanceof OAMSignInActivity);
			assertEquals(server.address(), PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.getString("preference_key_server_address", null));
		} finally {
			server.stop();
		}
	}

	@Test
	public void connectionTestFailuresShowTheirMessage() throws Exception {
		OamServer server = OamServer.start(0);
		// Starting and then stopping the server gives a real address where nothing answers.
		server.stop();
		Driver driver = new Driver().start(OAMMainActivity.class, null).click("btn_config");
		// A single space counts as an invalid address before any connection is tried, so it gets a
		// different message from the stopped server.
		assertEquals("服务器地址无效", error(test(driver, " ")));
		assertEquals("无法连接服务器", error(test(driver, server.address())));
	}

	// the message is read a second into its three
	private static Driver test(Driver driver, String address) {
		return driver.type("server_addr_et", address).click("btn_connect_test");
	}

	/**
	 * The failure container has to be visible before its text is read.
	 */
	private static String error(Driver driver) {
		assertEquals(View.VISIBLE, driver.view("conn_test_failure_msg").getVisibility());
		return ((TextView) driver.view("error_msg_view")).getText().toString();
	}
}
