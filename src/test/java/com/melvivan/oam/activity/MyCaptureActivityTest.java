/*
 * Tests the scan flow from the More tab. The app hands scanning to an external ZXing SCAN intent,
 * saves the scanned text on the server, and shows a save-success or save-failure line.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCaptureActivityTest {

	@Test
	public void scannedTextIsSentToTheServer() throws Exception {
		OamServer server = OamServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).commit();
		Driver d = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in").type("user_name_et", "zhangwei")
				.type("passwor_et", "888888").click("btn_ok").click("更多").click("扫一扫");
		// d.external holds the intent the app sent to an outside activity; answer then feeds that
		// activity's result back.
		assertEquals("com.google.zxing.client.android.SCAN", d.external.getAction());
		d.answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ZL-UPS-0203"));
		assertTrue(d.screen(), d.screen().contains("ZL-UPS-0203 | 保存成功"));
		// The first "rw" request carries u as "2" and m as the scanned code.
		assertEquals("2|ZL-UPS-0203", server.received("rw").get(0).params.get("u") + "|" + server.received("rw").get(0).params.get("m"));
		// The server is stopped before the second scan so that the save fails and the failure line
		// can be checked.
		server.stop();
		d.click("btn_scan").answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ZL-UPS-0204"));
		assertTrue(d.screen(), d.screen().contains("ZL-UPS-0204 | 保存失败"));
	}
}
