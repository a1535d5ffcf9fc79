// Stand-in for the JPush SDK's CustomPushNotificationBuilder: it only holds the notification layout and icons it is given.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;

	private final Context mContext;
	private final int mLayout;
	private final int mIconId;
	private final int mTitleId;
	private final int mContentId;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int contentId) {
		mContext = context;
		mLayout = layout;
		mIconId = iconId;
		mTitleId = titleId;
		mContentId = contentId;
	}
}
