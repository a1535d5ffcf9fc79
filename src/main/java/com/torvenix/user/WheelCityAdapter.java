/*
 * Feeds a string array of place names to a wheel, one name per item.
 */
package com.torvenix.user;

import android.content.Context;

import com.torvenix.view.wheel.AbstractWheelTextAdapter;

/**
 * 省份/城市滚轮的适配器：每一项显示一个地名。
 */
public class WheelCityAdapter extends AbstractWheelTextAdapter {

	private String[] items;

	public WheelCityAdapter(Context context, String[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An index outside the array, or any index when the array is null, gives null text.
		if (index >= 0 && index < getItemsCount()) {
			return items[index];
		}
		return null;
	}
}
