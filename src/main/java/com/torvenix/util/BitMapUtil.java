/*
 * Decodes a local image in two passes, bounds first and pixels second, with a sample size chosen
 * so the result still covers the requested width and height.
 */
package com.torvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩：按目标尺寸缩小读取本地图片，避免大图占满内存。
 */
public class BitMapUtil {

	/**
	 * @param path 图片文件路径
	 * @param width 目标宽度(像素)
	 * @param height 目标高度(像素)
	 * @return 缩小后的图片，读取失败时为null
	 */
	public static Bitmap createBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 取最大的2的幂采样率，使读出的图片仍不小于目标尺寸
		int sampleSize = 1;
		// For 4000x3000 with a 500x500 target, 2 and 4 pass and 8 fails on height (375), so the
		// image is read at 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		// Uses two bytes per pixel and keeps no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
