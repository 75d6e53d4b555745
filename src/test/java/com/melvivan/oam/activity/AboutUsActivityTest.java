/*
 * Signs in through the form against a fresh local OamServer and opens More, then About Us. It
 * checks that the screen text starts with the back button, the title, the app name and version
 * 1.0.
 */
package com.melvivan.oam.activity;


import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void aboutShowsTheAppNameAndVersion() throws Exception {
		OamServer server = OamServer.start(0);
		Driver d = OAMSignInActivityTest.signedInThroughTheForm(server).click("更多").click("关于我们");
		assertTrue(d.screen(), d.screen().startsWith("[AboutUsActivity] | 返回 | 关于我们 | 运维监控 | 版本：1.0"));
		server.stop();
	}
}
