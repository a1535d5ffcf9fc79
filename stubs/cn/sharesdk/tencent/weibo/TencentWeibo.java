// Stand-in for ShareSDK's Tencent Weibo platform (TencentWeibo): shares through Platform.share, which only answers the listener.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
