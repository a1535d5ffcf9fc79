package com.elraro.joke;

import android.app.Activity;
import android.app.Application;

import com.elraro.joke.utils.CheckUpdateUitls;

import java.util.LinkedList;

public class JokeApplication extends Application {
    public static final String DB_NAME = "joke.db";
    public static final String TABLE_JOKE_LIST = "joke_list";
    public static final String TABLE_HISTORY_LIST = "history_list";
    public static final int DB_VERSION = 2;
	
	public static JokeApplication mInstance;
	public static LinkedList<Activity> mActivities = new LinkedList<Activity>();
	@Override
	public void onCreate() {
		mInstance = this;
		super.onCreate();
	}
	

	/**
	 * Cancels any download first and only logs the result. It then finishes every registered
	 * activity and kills the process. If no activity is registered, nothing is finished and the
	 * process keeps running.
	 */
	public static void exitClient() {
		if (CheckUpdateUitls.stopDownload()) {
			System.out.println("取消成功");
		} else {
			System.out.println("取消失败");
		}

		if (mActivities.size() > 0) {
			System.out.println("mactivities.size() = " + mActivities.size());
			for (int i = 0; i < mActivities.size(); i++) {
				Activity activity = mActivities.get(i);
				if (activity != null) {
					activity.finish();
				}
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
