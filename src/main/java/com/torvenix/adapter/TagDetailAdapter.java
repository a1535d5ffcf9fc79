/*
 * Turns each TagDetailTextEntity into one centred, single-line text cell built in code, with no
 * layout file.
 */
package com.torvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenix.entity.TagDetailTextEntity;

import java.util.ArrayList;

/**
 * 发现页分类下的标签表格：每格显示一个标签的搜索词(getSearchOption)。
 */
public class TagDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TagDetailTextEntity> mTagDetails;

	public TagDetailAdapter(Context context, ArrayList<TagDetailTextEntity> tagDetails) {
		mContext = context;
		// A null list becomes an empty one so getCount never fails; a non-null list is kept by
		// reference, so later changes by its owner show after notifyDataSetChanged.
		mTagDetails = tagDetails == null ? new ArrayList<TagDetailTextEntity>() : tagDetails;
	}

	@Override
	public int getCount() {
		return mTagDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mTagDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tagText;
		// Any recycled view that is a TextView was built below, so only its text needs setting.
		if (convertView instanceof TextView) {
			tagText = (TextView) convertView;
		} else {
			// 8 dp of top and bottom padding in pixels, for example 24 px at density 3; text
			// longer than one line ends with an ellipsis.
			int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			tagText = new TextView(mContext);
			tagText.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tagText.setGravity(Gravity.CENTER);
			tagText.setPadding(0, padding, 0, padding);
			tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tagText.setTextColor(0xFF555555);
			tagText.setSingleLine(true);
			tagText.setEllipsize(TextUtils.TruncateAt.END);
		}
		tagText.setText(mTagDetails.get(position).getSearchOption());
		return tagText;
	}
}
