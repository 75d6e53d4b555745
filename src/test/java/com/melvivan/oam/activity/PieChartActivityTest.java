/*
 * Exercises the chart screens reached through 更多 and 统计图表 after signing in. chartMenu starts the
 * server that each test uses and @After stops it, so every test must call chartMenu first. One
 * test checks the station pie's counts, its legend colours and that it survives a recreate, then
 * checks the element pie. The other test points the app at an address where loading fails, sees
 * the error hint, restores the address and retries.
 */
package com.melvivan.oam.activity;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.oam.R;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PieChartActivityTest {
	private OamServer server;
	/**
	 * The app's default preferences: writing the server address here changes where the app loads
	 * from, as the retry test shows.
	 */
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void stop() {
		server.stop();
	}

	private Driver chartMenu() throws Exception {
		server = OamServer.start(0);
		return OAMSignInActivityTest.signedInThroughTheForm(server).click("更多").click("统计图表");
	}

	@Test
	public void openAlarmsByStationAndByElementWithAColouredLegendRowPerSlice() throws Exception {
		Driver d = chartMenu().click("按站点统计");
		assertTrue(d.screen(), d.screen().contains("按站点统计 | 天宁机房 | 4 | 钟楼机房 | 1 | 新北基站 | 2"));
		// legend rows, with a divider between them, each in the colour of its slice
		LinearLayout legend = (LinearLayout) d.view("chart_info");
		// Read by reflection from the chart activity; it holds one series renderer per slice.
		DefaultRenderer slices = ReflectionHelpers.getField(d.current(), "mRenderer");
		assertEquals(3, slices.getSeriesRendererCount());
		for (int i = 0; i < 3; i++) {
			int colour = slices.getSeriesRendererAt(i).getColor();
			// Legend children alternate row and divider, so row i sits at 2 * i: rows at 0, 2 and
			// 4, dividers at 1 and 3.
			assertEquals(colour, ((TextView) legend.getChildAt(2 * i).findViewById(R.id.title)).getCurrentTextColor());
			assertEquals(colour, ((TextView) legend.getChildAt(2 * i).findViewById(R.id.value)).getCurrentTextColor());
		}
		// made anew from its saved state, as when the screen turns (frames run meanwhile, so its new window is laid
		// out): the pie drawn holds the same three slices
		ShadowChoreographer.setPaused(false);
		d.current().recreate();
		// Idling the main looper runs the recreate and the frames it posts before frames are
		// paused again.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowChoreographer.setPaused(true);
		// The chart container's first child is the view the pie is drawn in; its mData field holds
		// the series it draws.
		CategorySeries drawn = ReflectionHelpers.getField(((LinearLayout) d.settle().view("chart")).getChildAt(0), "mData");
		assertEquals(3, drawn.getItemCount());
		assertTrue(d.screen(), d.screen().contains("按站点统计 | 天宁机房 | 4 | 钟楼机房 | 1 | 新北基站 | 2"));

		d.click("btn_back").click("统计图表").click("按要素统计");
		// Nine element kinds, two of them at 0; the counts add to 7, the same total as the station
		// pie's 4 + 1 + 2.
		assertTrue(d.screen(), d.screen().contains("按要素统计 | 温度 | 1 | 湿度 | 1 | 电压 | 1 | 电流 | 1 | 烟感 | 1 | 红外 | 0 | 振动 | 1 | 水位 | 1 | 水浸 | 0"));
	}

	@Test
	public void failedLoadShowsTheErrorHintAndRetryLoads() throws Exception {
		Driver d = chartMenu();
		// Changed after sign-in, so only the chart load that follows goes to this address, and it
		// fails, as the next assertion shows.
		prefs.edit().putString("preference_key_server_address", "127.0.0.1:1").commit();
		d.click("按站点统计");
		assertTrue(d.screen(), d.screen().contains("按站点统计 | 更新失败 | 返回 | 重试"));
		// Restored before the retry, so the retry loads the same counts as a normal open.
		prefs.edit().putString("preference_key_server_address", server.address()).commit();
		d.click("btn_retry");
		assertTrue(d.screen(), d.screen().contains("按站点统计 | 天宁机房 | 4 | 钟楼机房 | 1 | 新北基站 | 2"));
	}
}
