/*
 * Covers the plugin account on the sign-in config page and sign-in with the plugin turned on. A
 * config test login with a name@domain account has to show its success toast, leave PgTunnel at
 * status 0, and store the name, domain and password separately through SharedPrefrenceUtils.
 * Malformed accounts and an empty password each get their own toast and store nothing. With the
 * plugin on, a stored account lets sign-in go on through a local OamServer to the tab screen.
 * Without a stored account, sign-in stays on the form and leaves it usable.
 */
package com.melvivan.oam.activity;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorvomex.macnets.PgTunnel;
import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;
import com.melvivan.oam.utils.SharedPrefrenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OAMPluginLoginTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void configTestLogsInThroughPluginAndStoresAccount() {
		Driver driver = new Driver().start(OAMSignInActivity.class, null).click("btn_config")
				.type("etMacnetsAccount", "ann@demo").type("etMacnetsPassword", "pw1").click("btnLoginMacnets");
		assertEquals("测试连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PgTunnel.getInstance().getLoginStatusCode());
		// The account typed as "ann@demo" is split at the @: the part before it is stored as the
		// account and the part after it as the domain.
		assertEquals("ann", SharedPrefrenceUtils.getInstance().getMacnetsAccount(app));
		assertEquals("demo", SharedPrefrenceUtils.getInstance().getMacnetsDomain(app));
		assertEquals("pw1", SharedPrefrenceUtils.getInstance().getMacnetsPassword(app));
	}

	@Test
	public void configTestRejectsBadAccountAndEmptyPassword() {
		Driver driver = new Driver().start(OAMSignInActivity.class, null).click("btn_config");
		// Each row holds an account, a password and the expected toast. The rows cover no @ at
		// all, nothing after the @, nothing before the @, and a well-formed account with an empty
		// password.
		String[][] cases = {{"ann", "pw1", "物云插件帐号格式不正确"}, {"ann@", "pw1", "物云插件帐号格式不正确"},
				{"@demo", "pw1", "物云插件帐号格式不正确"}, {"ann@demo", "", "请输入密码"}};
		for (String[] c : cases) {
			driver.type("etMacnetsAccount", c[0]).type("etMacnetsPassword", c[1]).click("btnLoginMacnets");
			// The account is the assertion message, so a failure names the row that broke.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		// No rejected try may store anything, so the stored account is still empty after all four.
		assertEquals("", SharedPrefrenceUtils.getInstance().getMacnetsAccount(app));
	}

	@Test
	public void signInWithPluginOnLogsInThroughPluginThenServer() throws Exception {
		OamServer server = OamServer.start(0);
		try {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString("preference_key_server_address", server.address()).commit();
			// The account is saved before the screen starts. Clicking cbUsePlugin on the config
			// page then turns the plugin on, and back returns to the sign-in screen.
			SharedPrefrenceUtils.getInstance().savePluginAccount(app, "ann", "demo", "pw1");
			Driver driver = new Driver().start(OAMSignInActivity.class, null).click("btn_config").click("cbUsePlugin")
					.click("back").click("btn_sign_in").type("user_name_et", "admin").type("passwor_et", "123456")
					.click("btn_ok");
			// showedToast looks at every toast shown, not only the latest, because later toasts
			// can follow the plugin's one.
			assertTrue(ShadowToast.showedToast("插件连接成功"));
			assertTrue(driver.screen(), driver.current() instanceof OAMTabActivity);
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running.
			server.stop();
		}
	}

	@Test
	public void signInWithPluginOnAndNoStoredAccountSaysSo() {
		// Only the enable flag is set here, so the plugin is on while no account is stored.
		SharedPrefrenceUtils.getInstance().savePluginEnable(app, true);
		Driver driver = new Driver().start(OAMSignInActivity.class, null).click("btn_sign_in")
				.type("user_name_et", "admin").type("passwor_et", "123456").click("btn_ok");
		assertEquals("请设置物云插件帐号", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.current() instanceof OAMSignInActivity);
		// the form is given back, so the user can set the account and try again
		assertEquals(View.VISIBLE, driver.view("btn_ok").getVisibility());
		assertTrue(driver.view("btn_config").isEnabled());
	}
}
