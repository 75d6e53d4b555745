/*
 * Drives the photo upload screen end to end against a local OamServer, whose address each test
 * writes into the shared server-address preference before any screen starts. The camera test signs
 * in, opens the camera picker, writes a large JPEG where the camera was asked to save, answers the
 * pending result, and then uploads. It checks the upload's parameters and that the uploaded image
 * is no wider than 800 pixels. The failure test checks the no-image toast, picks a gallery file,
 * and stops the server before uploading.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.melvivan.oam.host.Driver;
import com.melvivan.oam.host.OamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OAMPhotoActivityTest {
	private OamServer server;

	@Before
	public void startServer() throws Exception {
		server = OamServer.start(0);
		// The app reads its server from this key, and commit() writes it at once, so the first
		// request already goes to this test's server.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preference_key_server_address", server.address()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Writes a blank 1600x1200 bitmap as JPEG at quality 90. The try-with-resources closes out, so
	 * callers hand over the stream and must not use it afterwards.
	 */
	private static void jpeg(OutputStream out) throws Exception {
		try (OutputStream o = out) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	@Test
	public void photoFromTheCameraIsShrunkAndUploaded() throws Exception {
		Driver d = new Driver().start(OAMMainActivity.class, null).click("btn_sign_in").type("user_name_et", "admin")
				.type("passwor_et", "123456").click("btn_ok").click("更多").click("上传照片").click("btn_select").click("拍照");
		// The camera request carries the Uri where the app expects the picture, and the test
		// writes to that same Uri in place of a camera.
		Uri output = d.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output));
		d.answer(Activity.RESULT_OK, null).type("photo_title", "机房空调").type("photo_content", "出风口结霜").click("btn_upload");
		assertTrue(d.screen(), d.screen().endsWith("toast: 上传成功"));
		OamServer.Received photo = server.received("photo").get(0);
		// The three values are joined with | so that one assertion checks them all and shows all
		// of them when it fails.
		assertEquals("1|机房空调|出风口结霜", photo.params.get("u") + "|" + photo.params.get("title") + "|" + photo.params.get("content"));
		// The source is 1600 pixels wide, so this passes only if the image was at least halved
		// before sending.
		assertTrue(BitmapFactory.decodeByteArray(photo.file, 0, photo.file.length).getWidth() <= 800);
	}

	@Test
	public void failedUploadIsShown() throws Exception {
		Driver d = new Driver().start(OAMPhotoActivity.class, null).click("btn_upload");
		assertTrue(d.screen(), d.screen().endsWith("toast: 请先选择图片"));
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		jpeg(new FileOutputStream(picked));
		d.click("btn_select").click("从相册选择").answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The server stops only after the picture is picked, so only the upload itself meets a
		// dead server.
		server.stop();
		d.click("btn_upload");
		assertTrue(d.screen(), d.screen().endsWith("toast: 上传失败"));
		assertTrue(d.current() instanceof OAMPhotoActivity);
	}
}
