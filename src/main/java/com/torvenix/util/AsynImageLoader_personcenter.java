/*
 * Loads bitmaps for image views on a per-instance worker thread and keeps results in a static
 * soft-reference cache shared by every instance. showImageAsyn honours the "auto_load_img"
 * preference, tags the view with its URL, and either shows a cached bitmap at once or queues a
 * task and shows the placeholder. The worker drains the queue, caches each result and hands the
 * task to a Handler, whose callback applies the bitmap only if the view's tag still matches. The
 * worker starts with the first queued task and ends when the queue empties; the next task starts a
 * new one.
 */
package com.torvenix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsynImageLoader_personcenter {
	// 图片软引用缓存
	private static Map<String, SoftReference<Bitmap>> caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// 任务队列
	private List<Task> taskQueue;
	/**
	 * Guarded by the runnable's monitor both where a worker is started and where it decides to
	 * stop.
	 */
	private boolean isRunning = false;
	/**
	 * Static, so it is measured once from the first caller's Activity and reused by all instances.
	 */
	private static int screenWidth; 

	/**
	 * One field per instance, so callbacks still pending use the value from the latest
	 * showImageAsyn call.
	 */
	private boolean isScale;
	private static final String TAG = "AsynImageLoader";

	// 初始化imageview和图片
	public void showImageAsyn(ImageView imageView, String url, int resId, Context context, boolean isScale) {
		if (screenWidth == 0) {
			// The context must be an Activity because of this cast.
			screenWidth = ActivityUtils.getInstance().getWidthHeight((Activity) context)[0];
		}
		this.isScale = isScale;
		// 自动下载图片的设置：1 仅在WiFi下加载，2 不加载
		int isLoadImg = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE)
				.getInt("auto_load_img", 0);
		if (isLoadImg == 1) {
			if (!NetWorkHelper.isWifiActive(context)) {
				imageView.setImageResource(resId);
				return;
			}
		}else if (isLoadImg == 2) {
			imageView.setImageResource(resId);
			return;
		}
		// The tag is what the callback compares against the finished task's path.
		imageView.setTag(url);
		Bitmap bitmap = loadImageAsyn(url, getImageCallback(imageView, resId, context));
		if (bitmap == null) {
			imageView.setImageResource(resId);
		} else {
			if (isScale) {
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				// Keeps the aspect ratio at screen width minus 28dp, the same margin the callback
				// uses.
				int layoutWidth = screenWidth - ActivityUtils.dip2px(context, 28);
				// Example: width 996 px and a 400x300 bitmap give 996 * 300 / 400 = 747 px.
				int layoutHeight = layoutWidth * imageHeight / imageWidth;
				imageView.getLayoutParams().width = layoutWidth;
				imageView.getLayoutParams().height = layoutHeight;
			}
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
		}
	}

	/**
	 * Each instance runs its own worker thread, started by the first queued task. It loops while
	 * isRunning is true and ends once the queue is empty.
	 */
	public AsynImageLoader_personcenter() {
		taskQueue = new ArrayList<Task>();
	}

	public Bitmap loadImageAsyn(String path, ImageCallback callback) {

		// A reference the collector has cleared is dropped and the image is loaded again.
		if (caches.containsKey(path)) {
			SoftReference<Bitmap> rf = caches.get(path);
			Bitmap bitmap = rf.get();
			if (bitmap != null) {
				Log.i(TAG, "return image in cache" + path);
				return bitmap;
			}
			caches.remove(path);
			taskGetImage(path, callback);

		} else {
			taskGetImage(path, callback);
		}
		return null; // 返回空,等待任务执行完成后调用回调

	}

	private void taskGetImage(String path, ImageCallback callback) {
		Task task = new Task();
		task.path = path;
		task.callback = callback;
		Log.i(TAG, "new Task ," + path);
		// Tasks are equal by path, so a request for a path already queued is dropped and its
		// callback is never called.
		synchronized (runnable) {
			if (!taskQueue.contains(task)) {
				taskQueue.add(task);
				// A worker is started only when none is running; a running worker picks up the
				// added task.
				if (!isRunning) {
					isRunning = true;
					new Thread(runnable).start();
				}
			}
		}
	}

	class Task {
		String path;
		Bitmap bitmap;
		ImageCallback callback;

		@Override
		public boolean equals(Object o) {
			Task task = (Task) o;
			return task.path.equals(path);
		}
	}

	/**
	 * 在主线程中调用任务回调
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			Task task = (Task) message.obj;
			task.callback.loadImage(task.path, task.bitmap);
		}
	};
	private Runnable runnable = new Runnable() {
		public void run() {
			while (isRunning) {
				while (taskQueue.size() > 0) {
					Task task;
					synchronized (this) {
						task = taskQueue.remove(0);
					}
					// PicUtil.getbitmap runs on this worker thread; a null result is still cached,
					// and the next lookup treats the cleared value as a miss.
					task.bitmap = PicUtil.getbitmap(task.path); // 下载图片
					caches.put(task.path, new SoftReference<Bitmap>(task.bitmap)); // 下载图片后,将图片放入Map集合,并设置为软引用
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.obj = task;
						handler.sendMessage(msg); // 跳转到主线程,并调用回调方法
					}
				}
				// Ends under the runnable's own monitor, the same one taskGetImage holds to start a
				// new worker for the next task.
				synchronized (this) {
					if (taskQueue.isEmpty()) {
						isRunning = false; // 当任务数为0时,任务线程结束
					}
				}
			}
		}
	};

	public interface ImageCallback {
		public void loadImage(String path, Bitmap bitmap);
	}

	private ImageCallback getImageCallback(final ImageView imageView, final int resId, final Context context) {
		return new ImageCallback() {
			@Override
			public void loadImage(String path, Bitmap bitmap) {
				// A mismatch means the view now shows another url, so this bitmap is not set and
				// the placeholder only fills an empty view.
				if (path.equals(imageView.getTag().toString())) {
					if (bitmap == null) {
						imageView.setImageResource(resId);
					} else {
						if (isScale) {
							int imageWidth = bitmap.getWidth();
							int imageHeight = bitmap.getHeight();
							int layoutWidth = screenWidth - ActivityUtils.dip2px(context, 28);
							int layoutHeight = layoutWidth * imageHeight / imageWidth;
							imageView.getLayoutParams().width = layoutWidth;
							imageView.getLayoutParams().height = layoutHeight;
						}
						imageView.setImageBitmap(bitmap);
						imageView.invalidate(); // 重新绘制，更新视图
					}
				} else if (imageView.getDrawable() == null) {
					imageView.setImageResource(resId);
				}
			}
		};
	}
}
