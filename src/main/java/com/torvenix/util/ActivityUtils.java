/*
 * Keeps a process-wide stack of activities in a lazily created singleton, and offers static
 * helpers for screen size and dp conversion.
 */
package com.torvenix.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Stack;

/**
 * 客户端的 Activity 栈,以及屏幕尺寸、dp 换算的工具。
 */
public class ActivityUtils {

	private static ActivityUtils instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityUtils() {
	}

	public static synchronized ActivityUtils getInstance() {
		if (instance == null) {
			instance = new ActivityUtils();
		}
		return instance;
	}

	/**
	 * 把 Activity 压入栈顶。已结束的 Activity 先移出栈;已在栈中的不重复加入(Fragment 会用宿主 Activity 多次调用)。
	 */
	public synchronized void pushActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Walks from the top down, so removing an entry does not shift the indexes still to be
		// checked.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		if (!activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/**
	 * 屏幕宽高(像素):{宽, 高}。
	 */
	public int[] getWidthHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * dp 转像素,四舍五入。例如密度为 3 时 28dp 为 84px。
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5, which gives 5px.
		return (int) (dpValue * scale + 0.5f);
	}
}
