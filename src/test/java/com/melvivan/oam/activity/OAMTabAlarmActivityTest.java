/*
 * Tests the alarm tab with a remembered admin signed in on a local OamServer. The tab flips
 * between an unconfirmed and a confirmed list, each with a header and a footer row. The first test
 * pages and confirms alarms, switches lists, reloads after alarms confirmed elsewhere, and swipes
 * back. The second checks a confirmed row's button stays hidden after paging. The third covers
 * failed confirms, both lists failing to load, retry, confirming before the confirmed list has
 * loaded, and a failing pull.
 */
package com.melvivan.oam.activity;

import android.app.TabActivity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melvivan.android.bean.AlarmItemBean;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.oam.R;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OAMTabAlarmActivityTest {
	private OamServer server;
	private Driver driver;

	@Before
	public void signedIn() throws Exception {
		server = OamServer.start(0);
		// The signed-in helper stores a remembered account, so the app opens straight on the tabs,
		// and the click moves to the alarm tab.
		driver = OAMTabActivityTest.signedIn(server).click("报警");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The alarm tab is an embedded activity inside the TabActivity, and its LocalActivityManager
	 * returns the one currently shown.
	 */
	private OAMTabAlarmActivity alarmTab() {
		return (OAMTabAlarmActivity) ((TabActivity) driver.current()).getLocalActivityManager().getCurrentActivity();
	}

	private ListView list(int id) {
		return (ListView) alarmTab().findViewById(id);
	}

	/**
	 * Adapter position 0 is the header row, so row 0 here means the first alarm.
	 */
	private static String pathName(ListView list, int row) {
		return ((AlarmItemBean) list.getAdapter().getItem(row + 1)).getPathName();
	}

	@Test
	public void listsPageRefreshConfirmAndSwitch() {
		ListView unreg = list(R.id.unreg_alarm_list), reg = list(R.id.reg_alarm_list);
		// header and footer rows around the alarms
		assertEquals(5, unreg.getAdapter().getCount() - 2);
		assertEquals(2, reg.getAdapter().getCount() - 2);
		driver.click("btn_more");
		// The next page adds 2, so 5 becomes 7.
		assertEquals(7, unreg.getAdapter().getCount() - 2);

		// Clicking confirm_button confirms the first row's alarm through its dialog.
		driver.click("confirm_button").click("确定");
		assertTrue(driver.screen().contains("toast: 报警确认成功"));
		driver.click("机柜振动0.45g");
		assertTrue(driver.screen().contains("检查机柜是否被碰撞或松动"));
		// Of the two confirms, only the one from the detail screen changes the counts: unconfirmed
		// drops from 7 to 6, and confirmed grows from 2 to 3 with that alarm first.
		driver.click("btn_confirm");
		assertEquals(6, unreg.getAdapter().getCount() - 2);
		assertEquals("机柜振动", pathName(reg, 0));
		assertEquals(3, reg.getAdapter().getCount() - 2);

		driver.click("已确认");
		ViewFlipper flipper = (ViewFlipper) alarmTab().findViewById(R.id.viewFlipper);
		// "已确认" flips the view to child 1, the confirmed list.
		assertEquals(1, flipper.getDisplayedChild());
		// two more confirmed elsewhere meanwhile: pulling the list down reloads its first page, "more" the rest
		AlarmManagement.getInstance().confirmAlarm(RuntimeEnvironment.getApplication(), "1");
		AlarmManagement.getInstance().confirmAlarm(RuntimeEnvironment.getApplication(), "3");
		driver.pull("reg_alarm_list");
		// A pull reloads the first page, and the 3 shown alarms plus the 2 confirmed elsewhere
		// make 5.
		assertEquals(5, reg.getAdapter().getCount() - 2);
		// The confirmed list's own footer button is clicked, since a click by id could reach the
		// unconfirmed list's button first. settle() then lets the load finish.
		reg.findViewById(R.id.btn_more).performClick();
		driver.settle();
		assertEquals(6, reg.getAdapter().getCount() - 2);
		// The next page adds one row, so the sixth alarm is at row 5.
		assertEquals("门口红外", pathName(reg, 5));

		// a swipe to the right goes back to the unconfirmed list
		alarmTab().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 50, 300));
		alarmTab().onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 250, 300));
		alarmTab().onTouchEvent(touch(MotionEvent.ACTION_UP, 40, 450, 300));
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(driver.screen().contains("未确认 [x]"));
	}

	@Test
	public void confirmedRowKeepsItsButtonHiddenWhenTheListGrows() {
		driver.click("confirm_button").click("确定").click("btn_more");
		// The first confirm button found in the list belongs to the confirmed row, which has to
		// stay GONE after the list is rebuilt by paging.
		assertEquals(View.GONE, list(R.id.unreg_alarm_list).findViewById(R.id.confirm_button).getVisibility());
	}

	@Test
	public void failedConfirmThenFailedLoadsAndPullsRetry() throws Exception {
		server.stop();
		driver.click("confirm_button").click("确定");
		assertTrue(driver.screen().contains("toast: 报警确认失败"));
		// A failed confirm leaves the row's button visible, so it can be tried again.
		assertEquals(View.VISIBLE, list(R.id.unreg_alarm_list).findViewById(R.id.confirm_button).getVisibility());
		driver.click("机柜振动0.45g").click("btn_confirm");
		assertTrue(driver.screen().contains("toast: 报警确认失败"));
		// Neither failed confirm removed a row, so the count stays at the first page's 5.
		assertEquals(5, list(R.id.unreg_alarm_list).getAdapter().getCount() - 2);

		// the alarm tab opened afresh while the server is down, then retried once it is back
		driver = OAMTabActivityTest.signedIn(server = OamServer.start(0));
		server.stop();
		driver.click("报警");
		assertEquals(View.VISIBLE, alarmTab().findViewById(R.id.unreg_error).getVisibility());
		assertEquals(View.VISIBLE, alarmTab().findViewById(R.id.reg_error).getVisibility());
		// Restarting on the same port makes the stored address answer again without touching the
		// preferences.
		server = OamServer.start(server.port());
		driver.click("btn_retry");
		assertEquals(View.GONE, alarmTab().findViewById(R.id.unreg_error).getVisibility());
		assertEquals(5, list(R.id.unreg_alarm_list).getAdapter().getCount() - 2);
		// an alarm confirmed while the confirmed list is still not loaded, then that list pulled down
		driver.click("机柜振动0.45g").click("btn_confirm").click("已确认").pull("reg_alarm_list");
		assertEquals(View.GONE, alarmTab().findViewById(R.id.reg_error).getVisibility());
		// The pull loads the 2 confirmed alarms plus the one just confirmed, 3 in all.
		assertEquals(3, list(R.id.reg_alarm_list).getAdapter().getCount() - 2);
		// a pull that fails ends its refresh and shows the error, whose retry loads the list again
		prefs().putString("preference_key_server_address", "127.0.0.1:1").commit();
		driver.pull("reg_alarm_list");
		// A failed pull has to end its refreshing state and not leave "正在刷新" on screen.
		assertFalse(driver.screen(), driver.screen().contains("正在刷新"));
		assertEquals(View.VISIBLE, alarmTab().findViewById(R.id.reg_error).getVisibility());
		prefs().putString("preference_key_server_address", server.address()).commit();
		driver.click("btn_retry");
		assertEquals(View.GONE, alarmTab().findViewById(R.id.reg_error).getVisibility());
		assertEquals(3, list(R.id.reg_alarm_list).getAdapter().getCount() - 2);
	}

	private static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/**
	 * The down time is 0 and the event time is time, so the times set the swipe's speed. The meta
	 * state is 0.
	 */
	private static MotionEvent touch(int action, long time, float x, float y) {
		return MotionEvent.obtain(0, time, action, x, y, 0);
	}
}
