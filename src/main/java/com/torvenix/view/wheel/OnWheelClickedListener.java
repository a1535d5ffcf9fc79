package com.torvenix.view.wheel;

/**
 * 滚轮上某一项被点击的监听
 */
public interface OnWheelClickedListener {
	/**
	 * Called when an item of the wheel is tapped.
	 * 
	 * @param wheel 被点击的滚轮
	 * @param itemIndex 被点击项的位置
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
