// Stand-in for the Tencent QQ SDK's QQShare: no share service is rebuilt; shareToQQ answers onComplete, posted to the main thread.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQShare {

	private final Context mContext;
	private final QQToken mToken;

	public QQShare(Context context, QQToken token) {
		mContext = context;
		mToken = token;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
