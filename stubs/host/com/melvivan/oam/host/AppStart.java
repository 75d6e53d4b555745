package com.melvivan.oam.host;

// The start of the app on this machine (no device here): runs OAMMainActivity under Robolectric, the host, against
// the in-process OAM server stand-in, plays the steps given in -Doam.steps, and after each prints the screen it
// reached with its visible texts; the last screen is saved as a PNG (target/screen.png or -Doam.png).

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.melvivan.oam.activity.OAMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * -Doam.prefs="key=value;..." sets preferences before the start ("true"/"false" as booleans, "@server" as the
	 * stand-in's address). -Doam.steps="step;step;..." with steps: type ID TEXT | click ID-OR-TEXT |
	 * long ID-OR-TEXT | pull LIST-ID | scroll LIST-ID (a list's next rows) | back | answer RESULT-CODE
	 * [KEY=VALUE | data=URI] | wait SECONDS (in real time and on the app's clock) | broadcast ACTION (as the
	 * system sends it) | notify TEXT (taps that notification) | grant PERMISSION (as the user allows it) |
	 * location LATITUDE LONGITUDE (a GPS fix). The screen is printed about a second after each step, as a person sees it.
	 */
	@Test
	public void run() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
			for (String pref : System.getProperty("oam.prefs", "").split(";")) {
				if (!pref.contains("=")) continue;
				String key = pref.substring(0, pref.indexOf('=')).trim(), value = pref.substring(pref.indexOf('=') + 1).replace("@server", server.address());
				if (value.equals("true") || value.equals("false")) editor.putBoolean(key, Boolean.parseBoolean(value));
				else editor.putString(key, value);
			}
			editor.commit();
			Driver driver = new Driver().start(OAMMainActivity.class, null);
			System.out.println("start: " + driver.screen());
			for (String step : System.getProperty("oam.steps", "").split(";")) {
				String[] word = step.trim().split(" ", 3);
				switch (word[0]) {
					case "": continue;
					case "type": driver.type(word[1], word.length > 2 ? word[2] : ""); break;
					case "click": driver.click(step.trim().substring(6)); break;
					case "long": driver.longClick(step.trim().substring(5)); break;
					case "back": driver.back(); break;
					case "broadcast": RuntimeEnvironment.getApplication().sendBroadcast(new Intent(word[1])); driver.settle(); break;
					case "notify": driver.notification(step.trim().substring(7)); break;
					case "grant": shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(word[1]); break;
					case "location":
						Location location = new Location(LocationManager.GPS_PROVIDER);
						location.setLatitude(Double.parseDouble(word[1]));
						location.setLongitude(Double.parseDouble(word[2]));
						shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
						driver.settle();
						for (OamServer.Received r : server.received("gps")) System.out.println("gps.ashx stored " + r.params);
						break;
					case "pull": driver.pull(word[1]); break;
					case "scroll": driver.scroll(word[1]); break;
					case "wait":
						long ms = Long.parseLong(word[1]) * 1000;
						Thread.sleep(ms);
						driver.pass(ms).settle();
						break;
					case "answer":
						Intent data = new Intent();
						if (word.length > 2 && word[2].startsWith("data=")) data.setData(Uri.parse(word[2].substring(5)));
						else if (word.length > 2) data.putExtra(word[2].substring(0, word[2].indexOf('=')), word[2].substring(word[2].indexOf('=') + 1));
						driver.answer(Integer.parseInt(word[1]), data);
						break;
					default: throw new IllegalArgumentException("unknown step " + step);
				}
				System.out.println(step.trim() + ": " + driver.screen());
			}
			File png = new File(System.getProperty("oam.png", "target/screen.png"));
			driver.png(png);
			System.out.println("screen saved to " + png);
		} finally {
			server.stop();
		}
	}
}
