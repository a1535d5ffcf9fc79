/*
 * Maps the stored font_size choice to a text size in sp: 0 gives 20, 2 gives 16, and 1, a missing
 * key or any other value gives 18.
 */
package com.torvenix.util;

import android.content.Context;

/**
 * 正文字体大小。设置里的 font_size:0 大、1 中(默认)、2 小。
 */
public class FrontUtil {

	private static final int SIZE_LARGE = 20;
	private static final int SIZE_MIDDLE = 18;
	private static final int SIZE_SMALL = 16;

	/**
	 * 返回用户设置的字体大小(sp)。
	 */
	public static int getFrontSize(Context context) {
		int fontSize = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getInt("font_size", 1);
		switch (fontSize) {
		case 0:
			return SIZE_LARGE;
		case 2:
			return SIZE_SMALL;
		default:
			return SIZE_MIDDLE;
		}
	}
}
