/*
 * Downloads an APK on a worker thread per start request and shows its progress in a notification.
 * With no AppItem in the intent it fetches APP_URL under notification id 0; otherwise it fetches
 * the item's URL and name under the item's id. Every worker reads the shared volatile stop flag
 * that onDestroy raises. Stopping the service therefore ends each download at its next chunk,
 * deletes its partial file and cancels its notification.
 */
package com.elraro.joke;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torvenix.entity.AppItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK into the app's files, showing its progress in a notification: the app's update
 * in notification 0, or the client's "appitem" in the notification of its id. Stopping the service
 * ends the downloads.
 */
public class DownloadService extends Service {

	static final String APP_URL = "http://download.example/app.apk";

	private static final String CHANNEL = "download";

	/**
	 * Written by onDestroy on the main thread and read by the workers between chunks; volatile
	 * makes that write visible to them.
	 */
	private volatile boolean mStopped;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
				NotificationManager.IMPORTANCE_LOW));
		// The client hands a recommended app (or its own update) in "appitem"; its id is its
		// notification's id.
		final AppItem item = (AppItem) intent.getSerializableExtra("appitem");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (item == null) {
					download(manager, APP_URL, getString(R.string.app_name), 0);
				} else {
					download(manager, item.apkUrl, item.apkName, item.getId());
				}
			}
		}).start();
		// If the process is killed the system does not restart the service with this intent, so an
		// interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(NotificationManager manager, String url, String name, int id) {
		Notification.Builder builder = new Notification.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.launch).setContentTitle(name).setProgress(100, 0, false);
		manager.notify(id, builder.build());
		// Saved under the URL's last path segment: a URL ending in /pkg/game.apk saves to
		// game.apk, overwriting any earlier game.apk.
		File file = new File(getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; the bar then stays at its first 0 of
			// 100.
			int total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			int len;
			while (!mStopped && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					manager.notify(id, builder.setProgress(total, done, false).build());
				}
			}
			out.close();
			in.close();
			if (mStopped) {
				file.delete();
				manager.cancel(id);
				return;
			}
			// Max and progress of 0 remove the bar; the notification with this text is posted
			// after the finally block.
			builder.setProgress(0, 0, false).setContentText(getString(R.string.tv_download_done));
		} catch (Exception e) {
			e.printStackTrace();
			builder.setProgress(0, 0, false).setContentText(getString(R.string.tv_download_failed));
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		manager.notify(id, builder.build());
	}

	@Override
	public void onDestroy() {
		mStopped = true;
		super.onDestroy();
	}
}
