/*
 * Adapter for a grid of six share targets, each cell showing an icon and a label. getShareKinds
 * builds a fresh list on every call, and both getCount and getView read from it, so the count and
 * the cells follow the same fixed order.
 */
package com.torvenix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenix.entity.ShareKind;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ShareGridAdapter
 * @Description: 分享界面内容适配器
 * 
 */
public class ShareGridAdapter extends BaseAdapter {
	private Context context;

	public ShareGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return getShareKinds().size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed, so a click handler has to go by position, which matches the
		// index in getShareKinds.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareKind shareKind = getShareKinds().get(position);
		// A new cell is inflated on every call and convertView is never reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_grid_item, null);
		ImageView shareImg = (ImageView) view.findViewById(R.id.shareImg);
		TextView shareName = (TextView) view.findViewById(R.id.shareName);
		shareImg.setBackgroundResource(shareKind.getSharePicId());
		shareName.setText(shareKind.getShareName());
		return view;
	}

	/**
	 * The add order sets the positions from 0 to 5; for example, position 5 is the SMS entry.
	 */
	public List<ShareKind> getShareKinds() {
		List<ShareKind> shareKinds = new ArrayList<ShareKind>();
		shareKinds.add(new ShareKind(R.drawable.mircromsg_grid, "微信"));
		shareKinds.add(new ShareKind(R.drawable.friend, "朋友圈"));
		shareKinds.add(new ShareKind(R.drawable.sina_grid, "新浪微博"));
		shareKinds.add(new ShareKind(R.drawable.qq, "qq好友"));
		shareKinds.add(new ShareKind(R.drawable.qzone_grid, "qq空间"));
		shareKinds.add(new ShareKind(R.drawable.message, "短信"));
		return shareKinds;
	}
}
