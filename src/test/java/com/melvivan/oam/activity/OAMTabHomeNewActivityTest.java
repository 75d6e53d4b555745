/*
 * Checks the home dashboard after signing in through the form, starting with its score and
 * per-level alarm counts. Its favourites list shows three of the four rows followed from the 关注
 * tab. Tapping a favourite opens a chart titled with its station, and a long-click with confirm
 * drops the row so the fourth moves in.
 */
package com.melvivan.oam.activity;


import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.achartengine.GraphicalActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OAMTabHomeNewActivityTest {
	private OamServer server;

	@After
	public void stop() {
		// Runs after the test even when an assertion fails, stopping the server that the test
		// itself started.
		server.stop();
	}

	@Test
	public void scoreCountsAndThreeFavouritesThatOpenTheirChartOrGo() throws Exception {
		server = OamServer.start(0);
		Driver d = OAMSignInActivityTest.signedInThroughTheForm(server);
		// risk 72 from the seed's open alarms (2 urgent, 2 major, 2 normal, 1 undefined): score 28, 7 in all
		assertTrue(d.screen(), d.screen().contains("健康评分 | 28 | 7 | 报警总数 | 2 | 紧急 | 2 | 重要 | 2 | 一般"));
		d.click("关注");
		// Each row is followed by a long-click and its confirm button; only the first three
		// followed show on the home list checked below.
		for (String row : new String[]{"机房温度31.6℃", "市电电压176V", "机房温度22.1℃", "集水井水位35cm"}) {
			d.longClick(row).click("确定");
		}
		d.click("首页");
		assertTrue(d.screen(), d.screen().contains("我的关注 | 天宁机房 | 机房温度31.6℃ | 天宁机房 | 市电电压176V | 钟楼机房 | 机房温度22.1℃ | 首页"));

		d.click("市电电压176V");
		assertTrue(d.current() instanceof GraphicalActivity);
		assertEquals("天宁机房", d.current().getTitle());
		// Back from the chart, the same row on the home list is long-clicked and confirmed, which
		// takes it off the favourites shown.
		d.back().longClick("市电电压176V").click("确定");
		assertFalse(d.screen().contains("市电电压176V"));
		assertTrue(d.screen(), d.screen().contains("集水井水位35cm"));
	}
}
