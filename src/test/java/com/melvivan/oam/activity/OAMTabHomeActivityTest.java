/*
 * Signs in against a local OamServer on a free port and runs the home activity under the driver's
 * current activity. It taps refresh and waits for the progress bar to hide, then checks the
 * refresh button and seven counts. Afterwards, with the server stopped, a new Driver opens
 * TestActivity and checks how its screen starts.
 */
package com.melvivan.oam.activity;

import android.view.View;
import android.widget.TextView;

import com.melvivan.oam.R;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAMTabHomeActivityTest {

	@Test
	public void olderHomeDashboardRefreshesItsPadAndTestActivityShowsItsLayout() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			Driver d = OAMSignInActivityTest.signedInThroughTheForm(server);
			// no screen opens it any more: it runs as the home tab did, inside the tab activity
			ActivityController<OAMTabHomeActivity> home = Robolectric.buildActivity(OAMTabHomeActivity.class);
			shadowOf(home.get()).setParent(d.current());
			home.setup();
			OAMTabHomeActivity a = home.get();
			a.findViewById(R.id.reflash_ib).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.reflash_pb).getVisibility());
			// Ends when the bar hides or after 300 rounds, each a 10 ms real sleep plus 10 of
			// driver time, so the load gets about 3 s of real time to finish.
			for (int i = 0; i < 300 && a.findViewById(R.id.reflash_pb).getVisibility() == View.VISIBLE; i++) {
				Thread.sleep(10);
				d.pass(10);
			}
			d.pass(2000);
			assertEquals(View.VISIBLE, a.findViewById(R.id.reflash_ib).getVisibility());
			int[] ids = {R.id.alarm_value, R.id.health_value, R.id.overview_value, R.id.urgent_value, R.id.major_value, R.id.normal_value, R.id.undef_value};
			// In the order of ids: overview 7 equals 2 + 2 + 2 + 1, the four level counts after
			// it, and alarm 72 with health 28 adds up to 100.
			String[] shown = {"72", "28", "7", "2", "2", "2", "1"};
			for (int i = 0; i < ids.length; i++) assertEquals(shown[i], ((TextView) a.findViewById(ids[i])).getText().toString());
			home.pause().stop().destroy();  // stops its refresh timer
		} finally {
			// In finally, so the server stops even when an assertion above fails, before the
			// second part runs.
			server.stop();
		}

		// This part needs no server: a new Driver starts TestActivity with no intent.
		Driver d = new Driver().start(TestActivity.class, null);
		assertTrue(d.screen(), d.screen().startsWith("[TestActivity] | 运维监控"));
	}
}
