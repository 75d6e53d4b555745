/*
 * Tests the chart tab after signing in through the form on a local OamServer. The tab lists
 * stations; a station shows its channels with values and follow marks; a channel opens a line
 * chart titled with its station. The first test changes follows from the station screen and from
 * elsewhere and checks that the followed-channels tab and the marks agree. The second points the
 * app at a dead address, or stops the server, to check failed station, channel and chart loads and
 * their retry and pull recovery.
 */
package com.melvivan.oam.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvivan.android.managment.MyAttationManagement;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.achartengine.GraphicalActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OAMTabChartActivityTest {
	private OamServer server;
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Both tests call signIn, so server is set when this runs.
	 */
	@After
	public void stop() {
		server.stop();
	}

	private Driver signIn() throws Exception {
		server = OamServer.start(0);
		return OAMSignInActivityTest.signedInThroughTheForm(server);
	}

	/**
	 * Only the stored address changes; the server keeps running and the same port answers again
	 * once down is false.
	 */
	private void serverDown(boolean down) {
		prefs.edit().putString("preference_key_server_address", down ? "127.0.0.1:1" : server.address()).commit();
	}

	@Test
	public void stationChannelsFollowMarksUnfollowAndLineChart() throws Exception {
		// Item_SHOW_ALL is set before sign-in, so the tabs load with it on, and station names are
		// expected to ellipsize at the start.
		prefs.edit().putBoolean("Item_SHOW_ALL", true).commit();
		// The followed-channels tab is opened first so that it exists and can reload when follows
		// change later.
		Driver d = signIn().click("关注").click("图表");
		assertTrue(d.screen(), d.screen().contains("天宁机房 | 钟楼机房 | 新北基站"));
		assertEquals(TextUtils.TruncateAt.START, ((TextView) d.view("钟楼机房")).getEllipsize());

		d.click("天宁机房");
		// Each channel row shows its name, value and follow mark, which is either "已关注" or "关注".
		assertTrue(d.screen(), d.screen().contains("机房温度 | 31.6℃ | 已关注 | 机房湿度 | 61% | 关注 | 市电电压 | 176V | 已关注"));
		// The first follow button belongs to the first channel, so after the dialog that channel
		// shows "关注".
		d.click("attation_button").click("确定");
		assertTrue(d.screen(), d.screen().contains("机房温度 | 31.6℃ | 关注 | 机房湿度"));
		d.click("channel_back").click("关注");  // the followed-channels tab reloaded on update_attation_action
		assertFalse(d.screen(), d.screen().contains("机房温度31.6℃"));
		d.click("图表").click("天宁机房");
		assertTrue(d.screen(), d.screen().contains("机房温度 | 31.6℃ | 关注 | 机房湿度"));
		// the last followed channel unfollowed here, the others elsewhere meanwhile: no channel keeps its mark
		MyAttationManagement.getInstance().addOrCancelMyAttation(RuntimeEnvironment.getApplication(), "201", false);
		MyAttationManagement.getInstance().addOrCancelMyAttation(RuntimeEnvironment.getApplication(), "304", false);
		d.click("已关注").click("确定").click("channel_back").click("天宁机房");
		assertTrue(d.screen(), d.screen().contains("市电电压 | 176V | 关注"));

		d.click("机房湿度");
		assertTrue(d.current() instanceof GraphicalActivity);
		// The chart activity takes the station's name as its title.
		assertEquals("天宁机房", d.current().getTitle());
	}

	@Test
	public void failedStationChannelAndChartLoadsRetry() throws Exception {
		Driver d = signIn();
		serverDown(true);
		d.click("图表");
		assertTrue(d.screen(), d.screen().contains("更新失败"));
		serverDown(false);
		// Retry is followed by a pull, and after both the station list has to show all three
		// stations.
		d.click("station_btn_retry").pull("station_list");
		assertTrue(d.screen(), d.screen().contains("天宁机房 | 钟楼机房 | 新北基站"));

		serverDown(true);
		d.click("钟楼机房");
		assertTrue(d.screen(), d.screen().contains("更新失败"));
		serverDown(false);
		// "channle_list" is the id as the layout spells it.
		d.click("btn_retry").pull("channle_list");
		assertTrue(d.screen(), d.screen().contains("UPS电流 | 19.5A"));

		serverDown(true);
		d.click("UPS电流");
		assertTrue(d.screen(), d.screen().contains("图表加载失败"));
		// A failed chart goes back to the channel list, and the chart's retry, once the server
		// answers, opens the chart.
		d.click("chart_btn_back");
		assertTrue(d.screen(), d.screen().contains("UPS电流 | 19.5A"));
		d.click("UPS电流");
		serverDown(false);
		d.click("chart_btn_retry");
		assertTrue(d.current() instanceof GraphicalActivity);

		// the chart tab opened afresh while the server is down: a pull once it is back loads the stations
		server.stop();
		d = signIn();
		serverDown(true);
		d.click("图表");
		serverDown(false);
		d.pull("station_list");
		assertTrue(d.screen(), d.screen().contains("天宁机房 | 钟楼机房 | 新北基站"));
		assertEquals(View.GONE, d.view("station_list_error_hint").getVisibility());
	}
}
