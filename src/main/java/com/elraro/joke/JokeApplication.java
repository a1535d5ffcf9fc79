/*
 * Application object that holds process-wide static state: database names and version, the list of
 * live activities, the ad image size, and values handed between screens. onCreate computes the ad
 * image size from the display. exitClient stops any update download, finishes each registered
 * activity and kills the process.
 */
package com.elraro.joke;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.elraro.joke.utils.CheckUpdateUitls;

import java.util.HashMap;
import java.util.LinkedList;

public class JokeApplication extends Application {
    public static final String DB_NAME = "joke.db";
    public static final String TABLE_JOKE_LIST = "joke_list";
    public static final String TABLE_HISTORY_LIST = "history_list";
    /**
     * Schema version for joke.db, holding the joke_list and history_list tables.
     */
    public static final int DB_VERSION = 2;
	
	public static JokeApplication mInstance;
	/**
	 * Filled and emptied by BaseActivity's onCreate and onDestroy; exitClient walks it.
	 */
	public static LinkedList<Activity> mActivities = new LinkedList<Activity>();

	/** 第三方(新浪微博、QQ)登录,返回与 loginJson.do 相同。 */
	public static final String THIRD_LOGIN_URL = "http://passport.example/service/thirdLoginJson.do";
	public static Context applicationContext;
	/** 当前账号(加密后),个人中心使用。 */
	public static String accout;
	/** 是否已设置默认收货地址。 */
	public static boolean addressAdded;
	/** 百度信息流广告图片的宽高(像素)。 */
	public static int imageWidth;
	public static int imageHeight;
	/** 视频详情页与全屏播放之间传递的播放进度、总时长(毫秒)和播放状态。 */
	public static int mediaPlayCurrentPostion;
	public static int mediaPlayGetDuration;
	public static boolean isPlaying;
	/** 我的投稿:已通过、审核中、未通过的条数。 */
	public static int mHasVerifiedCount;
	public static int mVerifingCount;
	public static int mNotVerified;
	/** 正在下载的应用,键和值都是下载地址。 */
	public static HashMap<String, String> downLoadMap = new HashMap<String, String>();

	@Override
	public void onCreate() {
		// Set before super.onCreate, so mInstance is available as early as possible.
		mInstance = this;
		super.onCreate();
		applicationContext = getApplicationContext();
		// 广告图片:屏幕宽度减去左右各 14dp 的边距,宽高比 16:9
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dp margin is converted to pixels and rounded with +0.5. For example, widthPixels
		// 1080 at density 3 gives 28*3+0.5 = 84.5, which truncates to 84, so the width is 996. The
		// height is 996*9/16 = 560 by integer division.
		imageWidth = dm.widthPixels - (int) (28 * dm.density + 0.5f);
		imageHeight = imageWidth * 9 / 16;
	}
	

	public static void exitClient() {
		if (CheckUpdateUitls.stopDownload()) {
			System.out.println("取消成功");
		} else {
			System.out.println("取消失败");
		}

		// With no registered activity, the process is neither finished nor killed; only the
		// download cancel above takes effect.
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
