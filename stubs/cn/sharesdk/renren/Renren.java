// Stand-in for ShareSDK's Renren platform (Renren): shares through Platform.share, which only answers the listener.
package cn.sharesdk.renren;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Renren extends Platform {

	public static final String NAME = "Renren";

	public Renren(Context context) {
		super(context);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
