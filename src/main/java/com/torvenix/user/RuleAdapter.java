/*
 * Shows RuleItem entries as rows with a bold title over the item's content lines, joined with line
 * breaks. Each row is built in code on first use and reused through a ViewHolder stored in the
 * view's tag.
 */
package com.torvenix.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.entity.RuleItem;
import com.torvenix.util.ActivityUtils;

import java.util.ArrayList;

/**
 * 规则列表：每一项先显示规则标题，下面逐行显示规则内容。行布局在代码里搭建。
 */
public class RuleAdapter extends BaseAdapter {

	private ArrayList<RuleItem> data;
	private Context context;

	public RuleAdapter(ArrayList<RuleItem> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row has 12dp of padding on every side, and the content gets half of that, 6dp,
			// as extra space above it.
			int padding = ActivityUtils.dip2px(context, 12);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);

			holder = new ViewHolder();
			holder.title = new TextView(context);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.title.setTextColor(Color.BLACK);
			holder.title.setTypeface(Typeface.DEFAULT_BOLD);
			layout.addView(holder.title);

			holder.content = new TextView(context);
			holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.content.setTextColor(Color.DKGRAY);
			// Adds 4dp between content lines on top of the normal line height.
			holder.content.setLineSpacing(ActivityUtils.dip2px(context, 4), 1f);
			holder.content.setPadding(0, padding / 2, 0, 0);
			layout.addView(holder.content);

			convertView = layout;
			convertView.setTag(holder);
		} else {
			// Recycled rows always carry a ViewHolder, because only this method creates rows and
			// it tags each one.
			holder = (ViewHolder) convertView.getTag();
		}
		RuleItem item = data.get(position);
		holder.title.setText(item.title);
		// Each content entry becomes its own line, so two entries "a" and "b" give "a\nb"; null
		// content shows nothing.
		holder.content.setText(item.content == null ? "" : TextUtils.join("\n", item.content));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}
}
