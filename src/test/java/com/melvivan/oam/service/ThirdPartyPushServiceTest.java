/*
 * Switches on push reminding from the settings screen and checks that the poll's notification
 * opens the push list. Closing the list confirms its messages on the server, so the next
 * notification leaves the settings screen in view. Switching off removes the service from
 * driver.services. Stored credentials and the TAB_NAME extra start the main activity for the 更多
 * tab.
 */
package com.melvivan.oam.service;

import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvivan.oam.activity.OAMMainActivity;
import com.melvivan.oam.activity.OAMSettingActivity;
import com.melvivan.oam.activity.OAMThirdPushActivity;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp")
public class ThirdPartyPushServiceTest {

	@Test
	public void switchedOnItNotifiesAndTheMessagesAreConfirmedSwitchedOffItStops() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			// Written before the activity starts, so the server address, the remembered account
			// and the user id are already in place when it first runs.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("preference_key_server_address", server.address()).putBoolean("remember_me", true)
					.putString("preference_key_user_name", "admin").putString("preference_key_user_passwd", "123456")
					.putString("user_id", "1").commit();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAMMainActivity.class).putExtra("TAB_NAME", "more");
			Driver driver = new Driver().start(OAMMainActivity.class, intent).click("设置").click("推送消息提醒");

			// the poll, without waiting for its timer
			Service service = driver.services.get(ThirdPartyPushService.class.getName()).get();
			((Thread) ReflectionHelpers.getField(service, "syncThread")).join();
			((TimerTask) ReflectionHelpers.getField(service, "timeTask")).run();
			// Acting on the notification with this text leaves the push list screen current,
			// showing a message from the server.
			driver.notification("您有2条推送消息");
			assertTrue(driver.current() instanceof OAMThirdPushActivity);
			assertTrue(driver.screen().contains("天宁机房空调维保单已创建"));
			// confirmed on the server: the list is empty now and the screen closes
			driver.click("push_close").notification("您有2条推送消息");
			assertTrue(driver.current() instanceof OAMSettingActivity);

			driver.click("推送消息提醒");
			// Once switched off again, the service has no entry left in driver.services.
			assertFalse(driver.services.containsKey(ThirdPartyPushService.class.getName()));
		} finally {
			server.stop();
		}
	}
}
