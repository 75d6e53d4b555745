/*
 * Checks that Macnets.login reports a failed sign-in through the listener's error callback,
 * passing the LoginStatus message for the tunnel status. Two logins run in turn. The one with an
 * empty second argument must report the bad-user message, and the one with an empty third argument
 * the bad-password message. They must come in that order, and "success" must never be recorded.
 */
package com.lorvomex.macnets;

import com.briletor.tunnel.android.pgJniTunnel;
import com.melvivan.oam.host.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MacnetsTest {

	@Test
	public void failedLoginReportsLoginStatusReason() {
		final List<String> reported = new ArrayList<>();
		Macnets.OnMacnetsLoginListener listener = new Macnets.OnMacnetsLoginListener() {
			public void success() {
				reported.add("success");
			}

			public void error(String error) {
				reported.add(error);
			}

			public void connecting() {
			}
		};
		Driver driver = new Driver();
		Macnets.getInstance().login(RuntimeEnvironment.getApplication(), "ann", "", "pw1", "", listener);
		// Settling lets the first login finish and report before the second begins; the order of
		// the reported list depends on this.
		driver.settle();
		Macnets.getInstance().login(RuntimeEnvironment.getApplication(), "ann", "demo", "", "", listener);
		driver.settle();
		assertEquals(Arrays.asList(LoginStatus.getMessage(pgJniTunnel.PG_TUNNEL_STA_LOGIN_BADUSER),
				LoginStatus.getMessage(pgJniTunnel.PG_TUNNEL_STA_LOGIN_BADPASS)), reported);
	}
}
