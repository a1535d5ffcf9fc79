/*
 * A WheelViewAdapter base class that turns a subclass's item count and item texts into
 * single-line, centred TextViews, reusing convertView when it is already a TextView.
 */
package com.torvenix.view.wheel;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器的基类：每一项是一个居中的 TextView，子类只需给出项数和每项的文字。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private static final int TEXT_COLOR = 0xFF101010;
	private static final int TEXT_SIZE_SP = 18;

	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @return 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes yield null, and WheelView skips null rows when it draws.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(TEXT_COLOR);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		textView.setLines(1);
		// Adds 6 dp of padding above and below. Together with the 18 sp text, this sets the height
		// WheelView measures from item 0 and uses for every row.
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		CharSequence text = getItemText(index);
		// A null text from the subclass shows as an empty row.
		textView.setText(text == null ? "" : text);
		return textView;
	}
}
