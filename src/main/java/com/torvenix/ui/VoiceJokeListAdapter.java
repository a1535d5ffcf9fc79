/*
 * Adapts a list of VoiceJokeInfo to rows built from the platform's simple_list_item_1 layout, each
 * showing only the title. The list can be swapped with resetListData, and a null list shows as
 * empty.
 */
package com.torvenix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenix.entity.VoiceJokeInfo;
import com.torvenix.util.AsynImageLoader;

import java.util.ArrayList;

/**
 * 有声笑话列表：每行显示一部有声笑话的标题，点击由列表进入详情。
 */
public class VoiceJokeListAdapter extends BaseAdapter {

	private ArrayList<VoiceJokeInfo> items;
	private LayoutInflater inflater;

	/**
	 * 有声笑话的数据里没有图片地址，所以imageLoader不会用到；type为列表类型，如"soundDetail"，
	 * 这里每种类型的行都一样。
	 */
	public VoiceJokeListAdapter(Context context, ArrayList<VoiceJokeInfo> items,
			AsynImageLoader imageLoader, String type) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 换成新的数据，之后需调用notifyDataSetChanged
	 */
	public void resetListData(ArrayList<VoiceJokeInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getView for one.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title;
		if (convertView == null) {
			// Recycled rows are reused as they are; only their text is set again.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		title = (TextView) convertView.findViewById(android.R.id.text1);
		VoiceJokeInfo info = items.get(position);
		// A null entry shows an empty row instead of failing.
		title.setText(info == null ? "" : info.getTitle());
		return convertView;
	}
}
