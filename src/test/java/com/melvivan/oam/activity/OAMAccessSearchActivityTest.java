/*
 * Tests OAMAccessSearchActivity's filters, paged results and failure handling. The app is pointed
 * at a local OamServer, or at a closed loopback port, through the server address preference. The
 * first test sets and clears filters through the date, time and name dialogs, searches, loads a
 * further page with btn_more and refreshes by pulling. The other tests cover a missing server and
 * names that arrive after the page has closed.
 */
package com.melvivan.oam.activity;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.TimePickerDialog;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.melvivan.android.bean.AccessResultItemBean;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OAMAccessSearchActivityTest {
	private OamServer server;

	@Before
	public void startServer() throws Exception {
		server = OamServer.start(0);
		serverAddress(server.address());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * commit() writes at once, so the next request the app makes already uses the new address.
	 */
	private static void serverAddress(String address) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", address).commit();
	}

	/**
	 * Counts the rows the adapter holds, that is, every loaded page.
	 */
	private static int rows(Driver d) {
		return ((ListActivity) d.current()).getListAdapter().getCount();
	}

	@Test
	public void searchFromMoreTabListsPagesOnAndRefreshes() {
		Driver d = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in").type("user_name_et", "admin")
				.type("passwor_et", "123456").click("btn_ok").click("更多").click("门禁查询");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// "button1" is the positive button of the date and time dialogs. In updateDate the month
		// is zero-based, so 0 means January.
		d.click("start_date");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2000, 0, 1);
		d.click("button1").click("start_time");
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 5);
		d.click("button1").click("username").click("张伟").click("button1");
		assertTrue(d.screen(), d.screen().contains("2000-01-01 | 00:05 | 结束时间 | " + today + " | 20:00 | 用户名 | 张伟"));
		// Clearing restores the defaults shown next: today at 08:00 for the start, and the user
		// field back to its placeholder.
		d.click("dismiss_start").click("dismiss_user");
		assertTrue(d.screen(), d.screen().contains(today + " | 08:00 | 结束时间 | " + today + " | 20:00 | 用户名 | 门名称"));

		d.click("start_date");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2000, 0, 1);
		d.click("button1").click("end_date");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2100, 0, 1);
		d.click("button1").click("access_search");
		// The first page holds 5 rows, and btn_more appends a sixth, 天宁机房正门.
		assertEquals(5, rows(d));
		d.click("btn_more");
		assertEquals(6, rows(d));
		assertEquals("天宁机房正门", ((AccessResultItemBean) ((ListActivity) d.current()).getListAdapter().getItem(5)).getDoorName());
		ListView list = ((ListActivity) d.current()).getListView();
		// Scrolls back up by 1000 px so the list sits at its top before the pull.
		list.scrollListBy(-1000);
		d.pull("list");
		// A refresh reloads only the first page, so the count drops from 6 back to 5.
		assertEquals(5, rows(d));

		// a failed refresh shows the hint instead of the list, and a retry brings the list back
		serverAddress("127.0.0.1:1");
		d.pull("list");
		assertTrue(d.screen(), d.screen().contains("更新失败") && !list.isShown());
		serverAddress(server.address());
		d.click("btn_retry");
		assertTrue(d.screen(), !d.screen().contains("更新失败") && list.isShown());
	}

	@Test
	public void withoutServerNamesGiveNoDataAndSearchFailsUntilRetried() {
		serverAddress("127.0.0.1:1");
		// Tapping the door-name filter with no server reachable leaves only the no-data toast.
		Driver d = new Driver().start(OAMAccessSearchActivity.class, null).click("doorname");
		assertTrue(d.screen(), d.screen().endsWith("toast: 暂无数据"));
		d.click("access_search");
		assertTrue(d.screen(), d.screen().contains("更新失败 | 返回 | 重试"));
		serverAddress(server.address());
		d.click("btn_retry");
		assertTrue(d.screen(), !d.screen().contains("更新失败") && ((ListActivity) d.current()).getListView().isShown());
	}

	@Test
	public void namesArrivingAfterTheUserLeftOpenNoDialog() {
		Driver d = new Driver().start(OAMAccessSearchActivity.class, null);
		// Holding the server's monitor delays its reply until the click and the finish have both
		// run.
		synchronized (server) { // the server answers once the user has left the page
			d.view("username").performClick();
			d.current().finish();
		}
		// Settling lets the delayed reply arrive after the page has closed.
		d.settle();
		assertEquals(1, ShadowDialog.getShownDialogs().size()); // the loading dialog alone, no name list
	}
}
