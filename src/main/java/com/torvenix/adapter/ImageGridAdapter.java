/*
 * Builds the square cells of a photo-picking grid in code; each cell is a FrameLayout holding the
 * picture and a corner mark view. Positions 0 and 1 always show the platform camera and gallery
 * icons, whatever their list entries hold. Later positions load the entry's imagePath through
 * Glide.
 */
package com.torvenix.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torvenix.util.ImageItem;
import com.elraro.joke.R;

import java.io.File;
import java.util.List;

/**
 * 投稿页选图表格：第 0 格是拍照，第 1 格是从相册选，其余各格是相册里的照片缩略图。
 * 每格右上角有选中标记 R.id.isselected，由投稿页在点击时设置；重新绑定(如取消/完成选择后
 * notifyDataSetChanged)时清除。
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageItem> dataList;
	/** 投稿页的 Handler(投稿页不需要本适配器发消息，只保存) */
	private Handler mHandler;

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		// Entries 0 and 1 count as the two icon cells; their paths are never read.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			FrameLayout cell = new FrameLayout(act);
			holder.image = new ImageView(act);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.image, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.selected = new ImageView(act);
			holder.selected.setId(R.id.isselected);
			cell.addView(holder.selected, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Square cells, as wide as a column.
		int size = 0;
		if (parent instanceof GridView) {
			size = ((GridView) parent).getColumnWidth();
		}
		// Column width can be 0 before the grid is laid out; the fallback is 90 dp, for example
		// 180 px at density 2.
		if (size <= 0) {
			size = (int) (90 * act.getResources().getDisplayMetrics().density);
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, size));

		// A recycled cell may still show a mark from an earlier position, so the mark is cleared
		// on every bind.
		holder.selected.setImageDrawable(null);
		if (position == 0 || position == 1) {
			// Clearing cancels any Glide load still pending for this recycled view, so a photo
			// cannot land on an icon cell later.
			Glide.clear(holder.image);
			// Scale type and background are reset on every bind because a recycled cell may switch
			// between icon and photo.
			holder.image.setScaleType(ImageView.ScaleType.CENTER);
			holder.image.setBackgroundColor(Color.LTGRAY);
			holder.image.setImageResource(position == 0 ? android.R.drawable.ic_menu_camera
					: android.R.drawable.ic_menu_gallery);
		} else {
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image.setBackgroundColor(Color.TRANSPARENT);
			String path = dataList.get(position).imagePath;
			if (path != null) {
				Glide.with(act).load(new File(path)).centerCrop().into(holder.image);
			} else {
				Glide.clear(holder.image);
				holder.image.setImageDrawable(null);
			}
		}
		return convertView;
	}

	private static class Holder {
		ImageView image;
		ImageView selected;
	}
}
