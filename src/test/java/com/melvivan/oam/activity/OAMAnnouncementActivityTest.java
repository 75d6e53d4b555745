/*
 * Tests the announcement list reached from the More tab. Admin is remembered in the preferences,
 * so OAMMainActivity opens straight into the tabs. The tests cover paging with the 更多 row, pull to
 * refresh, opening one announcement and the read report sent for it. They also cover failed loads
 * and pulls, which show a retry hint that clears once the address points back at OamServer.
 */
package com.melvivan.oam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OAMAnnouncementActivityTest {

	private OamServer server;
	private Driver driver;

	/** Signed in as admin (remembered), on the More tab. */
	@Before
	public void signIn() throws Exception {
		server = OamServer.start(0);
		// remember_me, the stored credentials and user_id let start-up sign in without the form.
		// TAB_NAME then selects the More tab.
		prefs().edit().putString("preference_key_server_address", server.address()).putBoolean("remember_me", true)
				.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", "123456").putString("user_id", "1").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAMMainActivity.class).putExtra("TAB_NAME", "more");
		driver = new Driver().start(OAMMainActivity.class, intent);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listPagesRefreshesAndMarksTheTappedOneRead() throws Exception {
		driver.click("公告");
		assertTrue(driver.screen().contains("空调滤网清洗"));
		// The second page's item stays hidden until 更多 loads that page.
		assertFalse(driver.screen().contains("新北基站门禁升级"));
		driver.click("更多");
		assertTrue(driver.screen().contains("新北基站门禁升级"));
		driver.pull("list");
		assertTrue(driver.screen().contains("更新完成"));

		driver.click("钟楼机房UPS维护");
		assertTrue(driver.screen().contains("明天下午两点更换UPS电池, 届时注意负载."));
		// The read report goes out in the background. The test polls up to 300 times with 10 ms
		// sleeps, about 3 s in all.
		for (int i = 0; i < 300 && server.received("read").isEmpty(); i++) {
			Thread.sleep(10);
		}
		// The tapped announcement, 钟楼机房UPS维护, is reported with id "2".
		assertEquals("2", server.received("read").get(0).params.get("id"));
	}

	@Test
	public void failedLoadShowsTheHintAndRetryLoads() throws Exception {
		// Nothing listens on loopback port 1, so the first load fails and shows the retry hint.
		prefs().edit().putString("preference_key_server_address", "127.0.0.1:1").commit();
		driver.click("公告");
		assertTrue(driver.screen().contains("重试"));
		prefs().edit().putString("preference_key_server_address", server.address()).commit();
		driver.click("重试");
		assertTrue(driver.screen().contains("机房巡检通知"));

		// a failed pull shows the hint too, and after a retry the list can be pulled again
		prefs().edit().putString("preference_key_server_address", "127.0.0.1:1").commit();
		driver.pull("list");
		assertTrue(driver.screen().contains("重试"));
		prefs().edit().putString("preference_key_server_address", server.address()).commit();
		driver.click("重试");
		assertFalse(driver.screen().contains("重试"));
		// After the retry the 更多 footer appears only once, not stacked twice.
		assertFalse(driver.screen().contains("更多 | 更多"));
		prefs().edit().putString("preference_key_server_address", "127.0.0.1:1").commit();
		driver.pull("list");
		assertTrue(driver.screen().contains("重试"));
	}

	@Test
	public void emptyListThenPullShowsTheNewOnes() throws Exception {
		// Answers every path with status 200 and length -1, meaning no body at all.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // no announcements yet: an empty reply
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		prefs().edit().putString("preference_key_server_address", "127.0.0.1:" + empty.getAddress().getPort()).commit();
		driver.click("公告");
		// stop(0) shuts the empty server at once. The next pull goes to OamServer and must then
		// show its announcements.
		empty.stop(0);
		prefs().edit().putString("preference_key_server_address", server.address()).commit();
		driver.pull("list");
		assertTrue(driver.screen().contains("机房巡检通知"));
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
