/*
 * Holds static state shared by the image-posting screens, plus a loader that decodes a file at a
 * power-of-two reduced size.
 */
package com.torvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 投稿时选中图片的状态：选中的图片路径drr、已加载的缩略图bmp、当前要加载的下标max。
 */
public class Bimp {
	// 加载图片时长边的上限(像素)
	private static final int MAX_SIDE = 1000;

	public static int max = 0;
	// 为true时可以生成选中图片的预览
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	// 选中图片的路径
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按2的倍数缩小读取图片，直到长和宽都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the size, so the file is opened twice: once for bounds and
		// once for pixels.
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int i = 0;
		while (true) {
			// Halves by shifting until both sides fit: 4000x3000 gives 2000, then 1000 at i = 2,
			// so inSampleSize is 4 and the result is 1000x750.
			if ((options.outWidth >> i <= MAX_SIDE) && (options.outHeight >> i <= MAX_SIDE)) {
				break;
			}
			i++;
		}
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
