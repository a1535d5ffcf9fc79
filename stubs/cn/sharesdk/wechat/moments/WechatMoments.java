// Stand-in for ShareSDK's WeChat Moments platform (WechatMoments): shares through Platform.share, which only answers the listener.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
