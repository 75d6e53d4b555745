/*
 * Tests the followed-channels tab after signing in through the form on a local OamServer. The
 * first test reads the followed list, unfollows, follows again and unfollows once more, and checks
 * that a pull drops the channel. It then sends the alarm broadcast the reminder service uses and
 * checks that the open screen raises the alarming channel's level, while a screen that has been
 * destroyed keeps its old level. The second test covers a failed load and its retry, and a save to
 * home that succeeds once and fails the second time.
 */
package com.melvivan.oam.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.android.managment.AlarmManagement;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAMTabAttentionActivityTest {
	private OamServer server;
	/**
	 * The field is set up for each test instance and is used to switch the stored server address.
	 */
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Both tests call signIn, so server is always set when this runs.
	 */
	@After
	public void stop() {
		server.stop();
	}

	private Driver signIn() throws Exception {
		server = OamServer.start(0);
		return OAMSignInActivityTest.signedInThroughTheForm(server);
	}

	@Test
	public void followedChannelsUnfollowFollowRefreshAndAlarmLevels() throws Exception {
		Driver d = signIn().click("关注");
		// Each followed channel is shown as its station followed by the channel and its value.
		assertTrue(d.screen(), d.screen().contains("天宁机房 | 机房温度31.6℃ | 天宁机房 | 市电电压176V | 钟楼机房 | 机房温度22.1℃ | 新北基站 | 集水井水位35cm"));
		d.click("attation_button_off").click("确定");
		assertTrue(d.screen().endsWith("toast: 已取消关注"));
		d.click("attation_button_on").click("确定");
		assertTrue(d.screen().endsWith("toast: 关注成功"));
		// Unfollowing alone is not enough to drop the row; the pull has to reload the list without
		// it.
		d.click("attation_button_off").click("确定").pull("list");
		assertFalse(d.screen(), d.screen().contains("机房温度31.6℃"));

		// what AlarmReminderService broadcasts: the open alarms, one of them on 市电电压 (level 2)
		Bundle bundle = new Bundle();
		bundle.putSerializable("alarm", AlarmManagement.getInstance().getUnrecognizedAlarm(RuntimeEnvironment.getApplication(), ""));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("alarm_notify_action").putExtras(bundle));
		d.settle();
		// The followed-channels screen is the embedded activity the tab host is currently showing.
		OAMTabAttentionActivity tab = (OAMTabAttentionActivity) ((TabActivity) d.current()).getLocalActivityManager().getCurrentActivity();
		// After the broadcast, the channel with the open alarm comes first with level 2.
		assertEquals("市电电压", ((MyAttationItemBean) tab.getListAdapter().getItem(0)).getPathName());
		assertEquals(2, ((MyAttationItemBean) tab.getListAdapter().getItem(0)).getAlarmLevel());

		// a followed-channels screen that has closed no longer takes them
		ActivityController<OAMTabAttentionActivity> closed = Robolectric.buildActivity(OAMTabAttentionActivity.class);
		shadowOf(closed.get()).setParent(d.current());
		closed.setup();
		d.settle();
		closed.pause().stop().destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("alarm_notify_action").putExtras(bundle));
		d.settle();
		// That screen's first row still has level -1, so the broadcast was not delivered to it
		// after destroy.
		assertEquals(-1, ((MyAttationItemBean) closed.get().getListAdapter().getItem(0)).getAlarmLevel());
	}

	@Test
	public void failedLoadRetriesAndSecondSaveToHomeFails() throws Exception {
		Driver d = signIn();
		// The address is dead before the tab first opens, so its first load fails and the retry
		// runs against the restored address.
		prefs.edit().putString("preference_key_server_address", "127.0.0.1:1").commit();
		d.click("关注");
		assertTrue(d.screen(), d.screen().contains("更新失败"));
		prefs.edit().putString("preference_key_server_address", server.address()).commit();
		d.click("btn_retry");
		assertTrue(d.screen(), d.screen().contains("集水井水位35cm"));

		d.longClick("集水井水位35cm").click("确定");
		assertTrue(d.screen().endsWith("toast: 保存成功"));
		// The second save of the same channel is expected to end with the failure toast.
		d.longClick("集水井水位35cm").click("确定");
		assertTrue(d.screen().endsWith("toast: 保存失败"));
	}
}
