package com.melvivan.oam.activity;

import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OAMTabActivityTest {

	/** The tab screen as a remembered admin reaches it from the launcher. */
	static Driver signedIn(OamServer server) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).putBoolean("remember_me", true)
				.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", "123456")
				.putString("user_id", "1").commit();
		return new Driver().start(OAMMainActivity.class, null);
	}
}
