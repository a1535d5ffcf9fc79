/*
 * The update path is followed end to end. After MainActivity starts, its dialog's positive button
 * queues DownloadService, and the service is then driven by hand. It fetches the APK into the
 * files directory while reporting through notification 0. A second start that is destroyed at once
 * must leave no file and no notification.
 */
package com.elraro.joke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elraro.joke.utils.CheckUpdateUitls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.JokeServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void newerVersionDownloadsTheApkFromTheServer() throws Exception {
		JokeServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = null;
		// Polls up to 100 times at 20 ms, idling the main looper each round, until a dialog
		// appears; if none does, the click below fails with a NullPointerException.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// peek leaves the intent queued; the same intent builds both service runs.
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

		// Robolectric does not run a started service by itself, so the service is built from that
		// intent and given start id 1.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String text = null;
		// Up to 250 rounds of 20 ms, about 5 s, waiting for notification 0 to carry a text.
		for (int i = 0; i < 250 && text == null; i++) {
			Thread.sleep(20);
			Notification notification = shadowOf(manager).getNotification(0);
			text = notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
		}
		assertEquals(app.getString(R.string.tv_download_done), text);
		// The downloaded file must match the file the server serves, byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/app.apk")),
				Files.readAllBytes(new File(app.getFilesDir(), "app.apk").toPath()));

		// stopDownload returns true here and removes notification 0.
		assertTrue(CheckUpdateUitls.stopDownload());
		assertNull(shadowOf(manager).getNotification(0));

		// Stopped at once, the download leaves neither its file nor its notification.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 2).destroy();
		File apk = new File(app.getFilesDir(), "app.apk");
		// until idles the looper and sleeps between checks until the file is gone.
		TestSupport.until(() -> !apk.exists());
		assertNull(shadowOf(manager).getNotification(0));
	}
}
