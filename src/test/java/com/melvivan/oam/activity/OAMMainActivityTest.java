package com.melvivan.oam.activity;

import com.melvivan.oam.host.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OAMMainActivityTest {

	@Test
	public void launcherWithNothingRememberedLeadsToSignIn() {
		Driver driver = new Driver().start(OAMMainActivity.class, null);
		assertTrue(driver.current() instanceof OAMSignInActivity);
		driver.view("user_name_et");
		driver.view("btn_sign_in");
	}
}
