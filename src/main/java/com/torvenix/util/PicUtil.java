/*
 * Downloads an image URL synchronously and decodes it into a Bitmap. It returns null for an empty
 * URL, a status other than 200, any exception, or an OutOfMemoryError. The call can block for up
 * to the 10-second connect and 20-second read timeouts.
 */
package com.torvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片。
 */
public class PicUtil {

	/**
	 * 同步下载并解码图片，需在子线程调用
	 * 
	 * @return 图片，下载或解码失败时为null
	 */
	public static Bitmap getbitmap(String imageUri) {
		if (imageUri == null || imageUri.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			// decodeStream itself returns null for data it cannot decode, which the caller sees
			// like any other failure.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
