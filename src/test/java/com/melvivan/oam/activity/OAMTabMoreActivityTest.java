/*
 * Checks that a GPS fix reaching the app after sign-in is reported to the server. The server
 * address and the fine-location permission are set before the main activity starts. A fix is
 * simulated once the 更多 tab is open, and the parameters of the first gps request are compared.
 */
package com.melvivan.oam.activity;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAMTabMoreActivityTest {

	@Test
	public void locationUpdateIsSentToTheServer() throws Exception {
		OamServer server = OamServer.start(0);
		Context app = RuntimeEnvironment.getApplication();
		// Written before the main activity starts, so the sign-in and the requests after it go to
		// this test server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_key_server_address", server.address()).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Driver d = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in").type("user_name_et", "zhangwei")
				.type("passwor_et", "888888").click("btn_ok").click("更多");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.7789);
		location.setLongitude(119.9541);
		// Hands the fix to the listeners the app has registered with the shadowed location manager
		// by this point.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		d.settle();
		// received("gps").get(0) is the first request the server logged under that name; the
		// settle above lets the app send it before it is read.
		Map<String, String> gps = server.received("gps").get(0).params;
		// Robolectric's geocoder knows no address for it
		assertEquals("2|31.7789|119.9541|", gps.get("u") + "|" + gps.get("x") + "|" + gps.get("y") + "|" + gps.get("a"));
		server.stop();
	}
}
