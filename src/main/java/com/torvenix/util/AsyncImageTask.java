/*
 * Provides one lazily created shared instance; the class has no other state or behavior.
 */
package com.torvenix.util;

/**
 * 全局共用的一个异步图片任务实例。
 */
public class AsyncImageTask {

	private static AsyncImageTask instance;

	private AsyncImageTask() {
	}

	public static synchronized AsyncImageTask getInstance() {
		if (instance == null) {
			instance = new AsyncImageTask();
		}
		return instance;
	}
}
