package com.elraro.statistic;

import android.content.Context;

/**
 * Stand-in for the maker's analytics service, which can't be had: it sends nothing and only
 * records the screen that was last shown, so that the project's calls run.
 */
public class ElraroStatistic {

	private static String sCurrent;

	public static void onResume(Context context) {
		sCurrent = context.getClass().getName();
	}

	public static void onStop(Context context) {
		if (context.getClass().getName().equals(sCurrent)) {
			sCurrent = null;
		}
	}
}
