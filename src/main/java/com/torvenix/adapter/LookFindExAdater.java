/*
 * Shows tag categories as an expandable list, each EditSystemField a group with its title and an
 * icon chosen by its id. Every group has exactly one child, a four-column TagView grid whose cells
 * come from a TagDetailAdapter over that group's tag details. The adapter listens for taps on
 * every grid it builds, and a tap on a tag opens TagSearchActivity with the tag's search type and
 * keywords.
 */
package com.torvenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.TagDetailTextEntity;
import com.torvenix.ui.TagSearchActivity;
import com.torvenix.ui.TagView;
import com.elraro.joke.R;

import java.util.ArrayList;

/**
 * 标签分类列表,每组下以表格显示标签
 *
 */
public class LookFindExAdater extends BaseExpandableListAdapter implements
		AdapterView.OnItemClickListener {

	private TagView toolbarGrid;
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<EditSystemField> editSystemList;

	public LookFindExAdater(Context context,
			ArrayList<EditSystemField> addressProvincesList) {
		mContext = context;
		editSystemList = addressProvincesList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's title for any childPosition, as each group has only one child.
		return editSystemList.get(groupPosition).getTitle();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new grid is inflated on each call with convertView unused, and toolbarGrid ends up
		// holding the grid built last.
		View view = inflater.inflate(R.layout.findtag_view, null);
		toolbarGrid = (TagView) view.findViewById(R.id.gv_toolbar);

		toolbarGrid.setNumColumns(4);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(2);
		toolbarGrid.setVerticalSpacing(2);
		toolbarGrid.setAdapter(new TagDetailAdapter(mContext, editSystemList
				.get(groupPosition).getTagDetail()));
		toolbarGrid.setOnItemClickListener(this);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one, so every group expands to its single grid.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return editSystemList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return editSystemList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolde groupViewHolde = null;
		// Group rows are recycled through GroupViewHolde, so the icon and title are set on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itme_look_tagdetail, null);
			groupViewHolde = new GroupViewHolde();
			groupViewHolde.mTvName = (TextView) convertView
					.findViewById(R.id.tagbutton);
			groupViewHolde.tagbutton_img = (ImageView) convertView
					.findViewById(R.id.tagbutton_img);
			convertView.setTag(groupViewHolde);
		} else {
			groupViewHolde = (GroupViewHolde) convertView.getTag();
		}

		// Ids without a case show the layout's icon (list_tj), so a recycled view does not keep
		// the icon of the group it showed before.
		switch (editSystemList.get(groupPosition).getId()) {
		case 3947:
			groupViewHolde.tagbutton_img.setImageResource(R.drawable.list_tj);
			break;
		case 3948:
			groupViewHolde.tagbutton_img.setImageResource(R.drawable.list_xh);
			break;
		case 3949:
			groupViewHolde.tagbutton_img.setImageResource(R.drawable.list_qt);
			break;
		case 3950:
			groupViewHolde.tagbutton_img.setImageResource(R.drawable.list_dx);
			break;
		case 3951:
			groupViewHolde.tagbutton_img.setImageResource(R.drawable.list_jr);
			break;
		default:
			groupViewHolde.tagbutton_img.setImageResource(R.drawable.list_tj);
			break;
		}
		groupViewHolde.mTvName.setText(editSystemList.get(groupPosition)
				.getTitle());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row is not selectable as a whole; taps land on the grid cells and reach
		// onItemClick.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects the grid's items to be TagDetailTextEntity objects; a null item is
		// ignored.
		TagDetailTextEntity editSystemField = (TagDetailTextEntity) parent
				.getItemAtPosition(position);
		if (editSystemField != null) {
			Intent intent = new Intent(view.getContext(), TagSearchActivity.class);
			// The key "tyep" is used as spelled, so whatever reads this intent must use the same
			// spelling; the id "推荐" is sent as "段子", any other id as it is.
			intent.putExtra(
					"tyep",
					editSystemField.getId().equals("推荐") ? "段子" : editSystemField
							.getId());
			intent.putExtra("keywords", editSystemField.getSearchOption());
			view.getContext().startActivity(intent);
		}

	}

	class GroupViewHolde {
		TextView mTvName;
		ImageView tagbutton_img;
	}

}
