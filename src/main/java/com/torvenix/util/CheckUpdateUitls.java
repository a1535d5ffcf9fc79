/*
 * Checks for a newer app version. checkUpdate records the context and installed version, shows a
 * progress dialog with a cancel button, then starts a thread that reads a version text from the
 * server. The thread posts success with a needs-update flag or failure with a message to a static
 * Handler. The Handler closes the dialog and, unless cancelled, shows dialog fragment type 15 when
 * an update is needed, type 14 otherwise, or a toast on failure. All state is static and shared
 * across checks; the context must be a BaseActivity so the fragment manager is available.
 */
package com.torvenix.util;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvenix.ui.BaseActivity;
import com.torvenix.user.UserInfoModifyDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class CheckUpdateUitls {

	private static ProgressDialog mProgressDialog;
	private static Context mContext;
	private static int mMnaifestVersionCode = 0;
	private static String mMnaifestVersionName = "1.0.0";
	private static boolean mIsCancleCheck = false;// 标识是否取消了检测

	private static Intent mIntent;

	private static final int GET_SERVER_VERSION_SUCCESS = 2345;// 获取服务器版本成功
	private static final int GET_SERVER_VERSION_FAILURE = 323;// 获取服务器版本失败

	/**
	 * Built when the class initializes, so messages are handled on that thread's looper, which the
	 * dialog and toast calls need to be the main thread.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the cancel check so the dialog closes in every case.
			mProgressDialog.dismiss();
			// Cancelling only discards the result; the network thread still runs to completion.
			if (mIsCancleCheck) {
				return;
			}
			switch (msg.what) {

			case GET_SERVER_VERSION_SUCCESS:
				// true means the server version is newer than the installed one.
				boolean isNeedUpdate = (Boolean) msg.obj;
				if (isNeedUpdate) {
					showUpdateDialog();
				} else {
					UserInfoModifyDialogFragment mUpDate = 
							UserInfoModifyDialogFragment.newInstance(14, "新版本测试");
					mUpDate.show((((BaseActivity) mContext).getSupportFragmentManager()), "checkversion");
				}
				break;

			case GET_SERVER_VERSION_FAILURE:
				System.out.println("获取服务器版本失败  失败原因 = " + msg.obj);
				Toast.makeText(mContext, "获取服务器版本失败,稍后再试!", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

		/**
		 * 显示更新的对话框
		 */
		private void showUpdateDialog() {
			UserInfoModifyDialogFragment mUpDate = 
					UserInfoModifyDialogFragment.newInstance(15, "新版本测试");
			mUpDate.show((((BaseActivity) mContext).getSupportFragmentManager()), "checkversion");
		}
	};

	public static void checkUpdate(Context context) {
		mContext = context;
		// Cleared so a cancel from an earlier check does not hide this result.
		mIsCancleCheck = false;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			mMnaifestVersionCode = packageInfo.versionCode;
			mMnaifestVersionName = packageInfo.versionName;
			System.out.println("Manifest中的版本 = " + mMnaifestVersionCode + " Manifest中的版本名称 = " + mMnaifestVersionName);

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("正在和服务器通信中……");
			mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mProgressDialog.dismiss();
					mIsCancleCheck = true;
				}
			});
			mProgressDialog.show();
			getServerVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void getServerVersionCode() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String serverVersionString = null;
				String failureString = "";
				HttpURLConnection httpURLConnection = null;
				InputStream inputStream = null;
				try {
					URL url = new URL("http://update.example/rjversion.data");
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setReadTimeout(2000);// 设置读取超时
					httpURLConnection.setConnectTimeout(20000);// 设置连接超时
					inputStream = httpURLConnection.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					StringBuffer stringBuffer = new StringBuffer();
					while ((len = inputStream.read(buffer)) != -1) {
						stringBuffer.append(new String(buffer, 0, len, "UTF-8"));
					}
					// The body is split on "#=#" and the second segment is the server version; for
					// example "x#=#1.2.10" yields "1.2.10".
					String[] tmp = stringBuffer.toString().trim().split("#=#");
					if (tmp.length > 1) {
						serverVersionString = tmp[1].trim();
						if (mMnaifestVersionName != null) {
							// Compared segment by segment, numerically where both segments are numbers.
							Message message = mHandler.obtainMessage();
							message.what = GET_SERVER_VERSION_SUCCESS;
							// 按数字逐段比较两个版本
							message.obj = (compareVersion(mMnaifestVersionName.trim(), serverVersionString)) < 0 ? true
									: false;
							mHandler.sendMessage(message);
						}
						// Plain string comparison, used only for the log line.
						int a = mMnaifestVersionName.compareTo(tmp[1]);
						System.out.println(" a = " + a + " serverVersionString = " + serverVersionString);
						// Returning here skips the failure message below.
						return;
					}
				} catch (MalformedURLException e) {
					failureString = e.getMessage();
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					failureString = e.getMessage();
					System.out.println("超时");
				} catch (IOException e) {
					failureString = e.getMessage();
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
				// Reached after an exception or when the body has no "#=#" separator; the latter
				// sends an empty reason.
				Message message = mHandler.obtainMessage();
				message.what = GET_SERVER_VERSION_FAILURE;
				message.obj = failureString;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	private static int compareVersion(String a, String b) {
		// Each argument is split on literal dots. "1.2.9" vs "1.2.10" compares 9 with 10 as
		// numbers and gives -1, where string order would rank "9" higher.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			// Missing segments count as "0", so "1.2" and "1.2.0" compare equal.
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				long la = Long.parseLong(sa);
				long lb = Long.parseLong(sb);
				c = la < lb ? -1 : (la == lb ? 0 : 1);
			} catch (NumberFormatException e) {
				// If either segment is not a number, string order decides, for example "1a" before
				// "1b".
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static boolean stopDownload() {
		boolean stopService = false;
		// Only acts when a context and a service intent are both set; otherwise it returns false.
		if (mContext != null && mIntent != null) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(0);
			stopService = mContext.stopService(mIntent);
		}
		return stopService;
	}
}
