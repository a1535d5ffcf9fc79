/*
 * Gives Volley's ImageLoader an in-memory bitmap cache keyed by URL. The LRU map is static, so
 * every instance reads and fills the same cache.
 */
package com.torvenix.user;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片加载用的内存缓存。各处new出来的实例共用同一个LRU缓存，
 * 大小为最大可用内存的1/8。
 */
public class BitmapImageCache implements ImageLoader.ImageCache {

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// 以KB计
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	public BitmapImageCache() {
	}

	@Override
	public Bitmap getBitmap(String url) {
		return sCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			sCache.put(url, bitmap);
		}
	}
}
