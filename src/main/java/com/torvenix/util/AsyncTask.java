/*
 * Caches decoded bitmaps per instance by URL. loadImage returns a cached bitmap at once, or
 * returns null and later calls the callback with the download result.
 */
package com.torvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts one thread per uncached request and stores results in a synchronized HashMap written from those
 * threads.
 */
public class AsyncTask {

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
	private Map<String, Bitmap> map = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	public Bitmap loadImage(final String imageUrl, final ImageCallback callback) {
		if (map.containsKey(imageUrl)) {
			Bitmap bitmap = map.get(imageUrl);
			// A null stored after a failed download counts as a miss, so that URL is fetched
			// again.
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Built inside loadImage, so it binds to the caller's looper; loadImage must run on a
		// looper thread, and the callback runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		new Thread() {
			public void run() {
				super.run();
				Bitmap bit = loadImageByUrl(imageUrl);
				// The result is stored even when null, before the callback is posted.
				map.put(imageUrl, bit);
				Message message = handler.obtainMessage(0, bit);
				handler.sendMessage(message);
			};
		}.start();
		
		return null;
	}
	
	/**
	 * Returns null on any error; the stream is closed in every case.
	 */
	public static Bitmap loadImageByUrl(String imageUrl) {
		Bitmap bit = null;
		InputStream stream = null;
		try {
			URL url = new URL(imageUrl);
			stream = (InputStream) url.getContent();
			bit = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bit;
	}
	
	
}
