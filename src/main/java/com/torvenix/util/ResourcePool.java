/*
 * Lazily created singleton holding a fixed pool of five worker threads, a reader for the system
 * display size, and the picture path chosen for a submission.
 */
package com.torvenix.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的资源:后台线程池、屏幕尺寸、投稿时当前选中的图片路径。
 */
public class ResourcePool {

	private static ResourcePool instance;
	/**
	 * At most five tasks run at once; further submissions wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private String currentPicPath;

	private ResourcePool() {
	}

	public static synchronized ResourcePool getInstance() {
		if (instance == null) {
			instance = new ResourcePool();
		}
		return instance;
	}

	/**
	 * 执行网络请求等后台任务的线程池。
	 */
	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * 屏幕宽高(像素):{宽, 高}。
	 */
	public int[] getScreenWAndH() {
		// System Resources need no Context; the values are the current display metrics in pixels.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 投稿时拍照或选中的图片路径,未选时为 null。
	 */
	public String getCurrentPicPath() {
		return currentPicPath;
	}

	public void setCurrentPicPath(String currentPicPath) {
		this.currentPicPath = currentPicPath;
	}
}
