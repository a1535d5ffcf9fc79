// Stand-in for ShareSDK's WeChat friends platform (Wechat): shares through Platform.share, which only answers the listener.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
