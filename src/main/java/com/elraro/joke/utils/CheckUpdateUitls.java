/*
 * Checks for an app update and starts or stops a download service. checkUpdate stores the context
 * and the manifest versionCode in static fields, then a background thread posts a server version
 * code to a static Handler. If that code is higher, the handler shows a dialog, and accepting it
 * starts DownloadService with an Intent kept in a static field. stopDownload reuses the stored
 * context and Intent, so it does nothing until a download has been started.
 */
package com.elraro.joke.utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.elraro.joke.DownloadService;

/**
 * 
 * 软件更新检查
 * 
 *
 */
public class CheckUpdateUitls {
	/**
	 * 获取了服务器端版本号成功
	 */
	private static final int GET_SERVER_VERSION_SUCCESS = 2345;
	
	/**
	 * 获取服务器端版本失败
	 */
	private static final int GET_SERVER_VERSION_FAILURE = 323;
	
	/**
	 * Manifest中声明的的版本号
	 */
	static int mMnaifestVersionCode = 0;
	
	static Context mContext;
	
	/**
	 * 下载服务开启的Intent
	 */
	static Intent mIntent; //下载服务的Intent
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, so handleMessage
	 * and the dialog run there. Only the success message is handled.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_SERVER_VERSION_SUCCESS:
				int serverVersionCode = msg.arg1;
				System.out.println("服务器端模拟版本 = "+serverVersionCode);
				// Example: with the server code 100, a manifest versionCode of 5 shows the dialog;
				// 100 or more shows nothing.
				if(serverVersionCode > mMnaifestVersionCode){//服务器端版本更新
					//弹出是否下载更新的对话框
					showUpdateDialog();
				}
				break;

			default:
				break;
			}
		};

		/**
		 * 显示更新对话框
		 */
		private void showUpdateDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("检测到新版本");
			builder.setMessage("是否下载更新?");
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//启动下载服务
					mIntent  = new Intent(mContext,DownloadService.class);
					// The Intent is kept so stopDownload can stop this same service.
					mContext.startService(mIntent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}
	};


	/**
	 * 检查更新
	 * @param context 上下文环境
	 */
	public static void checkUpdate(Context context){
		// Kept statically for the handler's dialog and for stopDownload; each call replaces it.
		mContext = context;
		try {
			//通过包名获取版本号
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mMnaifestVersionCode = packageInfo.versionCode;
			
			//输出Manifest中的版本号
			System.out.println("Manifest中的版本 = "+mMnaifestVersionCode);
			
			//获取服务器端版本号
			getServerVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, no server check is made and no dialog appears.
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取服务器端版本号
	 */
	private static void getServerVersionCode() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//模拟联网,获取版本号
				Message message  = mHandler.obtainMessage();
				message.what = GET_SERVER_VERSION_SUCCESS;
				// The server version is a fixed 100, not fetched.
				message.arg1 = 100;//模拟服务版本号
				mHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	/**
	 * 停止下载
	 * @return 成功停止就返回true
	 */
	public static boolean stopDownload(){
		boolean isStop = false;
		// Returns false when checkUpdate never ran or no download was started.
		if(mContext != null && mIntent != null){
			//清除Notification
			NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(0);//id = 0
			// stopService returns true only if a running service was actually stopped.
			isStop = mContext.stopService(mIntent);
		}
		return isStop;
	}

}
