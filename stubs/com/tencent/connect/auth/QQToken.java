// Stand-in for the Tencent QQ SDK's QQToken: holds the app id; no sign-in service is rebuilt.
package com.tencent.connect.auth;

public class QQToken {

	private final String mAppId;

	public QQToken(String appId) {
		mAppId = appId;
	}
}
