/*
 * Describes one share option as an icon resource id plus a display name, and builds the fixed menu
 * of such options.
 */
package com.torvenix.entity;

import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;

/** 分享方式 */
public class ShareKind {
	/** 分享图标 */
	private int sharePicId;
	/** 分享名称 */
	private String shareName;

	public ShareKind() {
	}

	public ShareKind(int sharePicId, String shareName) {
		this.sharePicId = sharePicId;
		this.shareName = shareName;
	}

	public int getSharePicId() {
		return sharePicId;
	}

	public void setSharePicId(int sharePicId) {
		this.sharePicId = sharePicId;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	
	/**
	 * Returns a new list on each call, so a caller can change its copy without affecting others.
	 * The list always holds six entries in a fixed order, each pairing one of the app's drawable
	 * ids with its label, so the icon and label of an entry change together.
	 */
	public static List<ShareKind> getShareKinds(){
		List<ShareKind> list = new ArrayList<ShareKind>();
		list.add(new ShareKind(R.drawable.mircromsg_grid, "微信"));
		list.add(new ShareKind(R.drawable.qzone_grid, "qq空间"));
		list.add(new ShareKind(R.drawable.tx_blog_grid, "腾讯微博"));
		list.add(new ShareKind(R.drawable.sina_grid, "新浪微博"));
		list.add(new ShareKind(R.drawable.renren_grid, "人人网"));
		list.add(new ShareKind(R.drawable.message, "短信"));
		return list;
	}
	
}
