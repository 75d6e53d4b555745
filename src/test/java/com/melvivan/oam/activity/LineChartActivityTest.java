/*
 * Covers LineChartActivity's two outcomes against a local OamServer whose address is stored before
 * each test. A followed channel with readings opens an achartengine GraphicalActivity. The test
 * reads the chart's dataset and renderer back from that intent's extras to check the values and
 * axis range. A channel with no readings shows the no-data toast instead. That case is checked
 * both through the server and by starting the activity directly with an empty list.
 */
package com.melvivan.oam.activity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.android.bean.MyAttationItemBean;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;
import com.melvivan.oam.utils.SharedPrefrenceUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalActivity;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LineChartActivityTest {
	private OamServer server;

	@Before
	public void start() throws Exception {
		// Port 0 picks any free port. Writing the address to the default preferences makes the
		// app's requests go to this server.
		server = OamServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Signs in from the launcher: opens the form with btn_sign_in, fills the fields found by id
	 * and confirms with btn_ok.
	 */
	private Driver signIn(String user, String password) {
		return new Driver().start(OAMMainActivity.class, null)
				.click("btn_sign_in").type("user_name_et", user).type("passwor_et", password).click("btn_ok");
	}

	@Test
	public void followedChannelOpensTheChartOfItsReadings() {
		Driver d = signIn("admin", "123456").click("关注").click("市电电压176V");
		assertTrue(d.current() instanceof GraphicalActivity);
		XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) d.current().getIntent().getSerializableExtra(ChartFactory.DATASET);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) d.current().getIntent().getSerializableExtra(ChartFactory.RENDERER);
		// The chart carries one series, the channel's readings.
		TimeSeries series = dataset.getSeriesAt(0);
		assertEquals("天宁机房", renderer.getChartTitle());
		// the seed's hourly readings, oldest first; the y axis 10 beyond the lowest and the highest
		double[] readings = {221, 220, 219, 218, 220, 186, 176};
		assertEquals(readings.length, series.getItemCount());
		for (int i = 0; i < readings.length; i++) assertEquals(readings[i], series.getY(i), 0);
		// The lowest reading, 176, less 10 gives the y minimum of 166. The highest, 221, plus 10
		// gives the maximum of 231.
		assertEquals(166, renderer.getYAxisMin(), 0);
		assertEquals(231, renderer.getYAxisMax(), 0);
	}

	@Test
	public void noReadingsShowTheNoDataMessageInsteadOfAChart() {
		// a favourite left on this phone by admin, of a station zhangwei does not see: the server gives no readings
		SharedPrefrenceUtils.getInstance().saveFavDevice(RuntimeEnvironment.getApplication(),
				new MyAttationItemBean("天宁机房", "机房温度", "31.6", "101", "℃", 23));
		Driver d = signIn("zhangwei", "888888").click("机房温度31.6℃");
		// With no readings the app stays on the tab page and only shows the toast.
		assertTrue(d.current() instanceof OAMTabActivity);
		assertTrue(d.screen(), d.screen().endsWith("toast: 暂无数据"));

		Intent empty = new Intent(RuntimeEnvironment.getApplication(), LineChartActivity.class)
				.putParcelableArrayListExtra("dataList", new ArrayList<ChannelChartDataBean>());
		// The count is taken first, so the check below counts only the toast this start produces.
		int toasts = ShadowToast.shownToastCount();
		d = new Driver().start(LineChartActivity.class, empty);
		// No current activity means LineChartActivity closed itself on the empty list rather than
		// showing a chart.
		assertEquals(null, d.current());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}
}
