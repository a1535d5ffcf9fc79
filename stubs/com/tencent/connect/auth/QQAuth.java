// Stand-in for the Tencent QQ SDK's QQAuth: keeps the app id in a QQToken; no sign-in service is rebuilt.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken mToken;

	private QQAuth(String appId) {
		mToken = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
