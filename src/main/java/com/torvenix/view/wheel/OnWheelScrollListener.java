package com.torvenix.view.wheel;

/**
 * 滚轮开始/结束滚动的监听
 */
public interface OnWheelScrollListener {
	/**
	 * Called when the wheel starts to scroll (drag or animated move).
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the wheel has stopped, aligned on its current item.
	 */
	void onScrollingFinished(WheelView wheel);
}
