/*
 * Base class for the app's screens. On creation it installs a process-wide crash handler, hides
 * the title bar, locks portrait orientation and adds itself to JokeApplication.mActivities, so
 * JokeApplication.exitClient can finish it; onDestroy removes it again. Subclasses call nightMode
 * or dayTimeMode to override window brightness, and resume and stop are reported to the statistics
 * library.
 */
package com.elraro.joke;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.elraro.statistic.ElraroStatistic;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the handler for all threads each time any screen is created. It runs before the
		// title-bar request, which must come before setContentView, so subclasses set their layout
		// only after calling super.onCreate.
		Thread.setDefaultUncaughtExceptionHandler(CrashException.getInstance(this));
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		JokeApplication.mActivities.add(this);
		System.out.println("屏幕亮度 = "+getWindow().getAttributes().screenBrightness);
	}

	public void nightMode(){
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		// Window brightness is a 0 to 1 override for this window only, so 0.04f dims it almost
		// fully while 1f forces full brightness.
		wl.screenBrightness = 0.04f;
		getWindow().setAttributes(wl);
	}
	
	public void dayTimeMode(){
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.screenBrightness = 1f;
		getWindow().setAttributes(wl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ElraroStatistic.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ElraroStatistic.onStop(this);
	}

	@Override
	protected void onDestroy() {
		JokeApplication.mActivities.remove(this);
		super.onDestroy();
	}
	
}
