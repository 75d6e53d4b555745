/*
 * Tests writing an announcement. Each test starts a local OamServer and stores a remembered admin
 * account, so the app opens on the "more" tab. From there it opens the announcement list and
 * starts a new announcement with a title and content already typed. One test picks a contact and
 * checks the sent title, content and recipient and that the list shows the new title. The other
 * switches the stored address between the live server and a dead one to check contact-load retry,
 * a failed send that keeps the form, and a send with no contact.
 */
package com.melvivan.oam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OAMSendAnnounceActivityTest {

	private OamServer server;
	private Driver driver;

	/** Signed in as admin (remembered), writing an announcement from the list. */
	@Before
	public void write() throws Exception {
		server = OamServer.start(0);
		// remember_me with a stored name, password and user_id stands for an earlier sign-in, so
		// the sign-in form is not needed.
		prefs().edit().putString("preference_key_server_address", server.address()).putBoolean("remember_me", true)
				.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", "123456").putString("user_id", "1").commit();
		// The TAB_NAME extra "more" decides which tab the main activity opens on. The announcement
		// list is reached from that tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAMMainActivity.class).putExtra("TAB_NAME", "more");
		driver = new Driver().start(OAMMainActivity.class, intent).click("公告").click("write_ann");
		driver.type("ann_title", "停电通知").type("ann_content", "周六上午天宁机房停电检修.");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void sendsToTheChosenContactAndTheListShowsIt() {
		driver.click("btn_add_contact").click("李强").click("ok");
		assertTrue(driver.screen().contains("收件人 | 李强"));
		driver.click("btn_send");
		Map<String, String> sent = server.received("xtgg").get(0).params;
		// rec carries the recipient: 3 for the contact picked above. The other test expects -1
		// when no contact is picked.
		assertEquals("停电通知|周六上午天宁机房停电检修.|3", sent.get("title") + "|" + sent.get("content") + "|" + sent.get("rec"));
		assertTrue(driver.current() instanceof OAMAnnouncementActivity);
		// The list is expected to show the new title after this click.
		driver.click("更多");
		assertTrue(driver.screen().contains("停电通知"));
	}

	@Test
	public void failedContactsAndSendingCanBeRetriedAndNoneChosenGoesToEveryone() {
		server(false);
		driver.click("btn_add_contact");
		// While the address points nowhere, the contact picker shows a retry option instead of
		// contacts.
		assertTrue(driver.screen().contains("重试"));
		server(true);
		driver.click("重试");
		assertTrue(driver.screen().contains("李强"));
		// Cancelling the picker leaves no recipient chosen, so the later successful send has to
		// carry rec -1.
		driver.click("cancel");
		server(false);
		driver.click("btn_send");
		assertTrue(driver.current() instanceof OAMSendAnnounceActivity);
		assertTrue(driver.screen().endsWith("toast: 发送失败"));
		server(true);
		driver.click("btn_send");
		// Entry 0 is the retried send, because the failed send never reached the server.
		assertEquals("-1", server.received("xtgg").get(0).params.get("rec"));
	}

	/**
	 * The server keeps running; only the stored address changes. Port 1 on loopback is what these
	 * tests use for a server that does not answer.
	 */
	private void server(boolean up) {
		prefs().edit().putString("preference_key_server_address", up ? server.address() : "127.0.0.1:1").commit();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
