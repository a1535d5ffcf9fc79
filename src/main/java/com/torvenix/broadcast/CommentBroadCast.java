/*
 * Broadcast receiver that only logs "onReceive" at error level under the "Intent_Action:" tag and
 * never reads the intent.
 */
package com.torvenix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 广播接收器
 */
public class CommentBroadCast extends BroadcastReceiver {
	private final static String Tag = "Intent_Action:";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(Tag, "onReceive");
	}
}
