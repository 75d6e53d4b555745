package com.melvivan.oam.activity;

import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		OamServer server = OamServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).commit();
		Driver d = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in").type("user_name_et", "admin")
				.type("passwor_et", "123456").click("btn_ok").click("更多").click("关于我们");
		assertTrue(d.screen(), d.screen().startsWith("[AboutUsActivity] | 返回 | 关于我们 | 运维监控 | 版本：1.0"));
		server.stop();
	}
}
