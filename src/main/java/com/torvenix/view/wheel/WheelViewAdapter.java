package com.torvenix.view.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮的数据适配器：项数和每一项的视图
 */
public interface WheelViewAdapter {
	/**
	 * @return 项数
	 */
	int getItemsCount();

	/**
	 * The view of the item at index; convertView is an old item view that may be reused, or null.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
