/*
 * When a push notification from the JPush service is opened, reads its JSON extras and opens a
 * screen. A non-empty "type" opens MyContributeActivity with that type and flag 1. Otherwise a
 * non-empty "jokeId" opens the joke's detail screen. Every other broadcast action is ignored.
 */
package com.torvenix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 自定义接收器：处理点击推送通知后的跳转
 */  
public class PushMessageReceive extends BroadcastReceiver {  
    String content;
    Context _context;
    @Override  
    public void onReceive(Context context, Intent intent) {  
          
    	Bundle bundle = intent.getExtras();
    	_context=context;
    	
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	
            try {
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // A missing key gives null, which TextUtils.isEmpty treats as empty.
                String type = json.optString("type", null);
				if (!TextUtils.isEmpty(type)) {
					Intent i = new Intent(_context, MyContributeActivity.class);
					// A receiver's context is not an activity, so a new task is needed to start
					// one.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("flag",1);
					i.putExtra("type",type);
					_context.startActivity(i);
				} else {
					String jokeId = json.optString("jokeId", null);
					if(!TextUtils.isEmpty(jokeId)) {
						Intent jokeintent = new Intent(_context, JokeItemDetailsActivity.class);
						jokeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The detail screen takes the joke id under the key "rid".
						jokeintent.putExtra("rid", jokeId);
						_context.startActivity(jokeintent);
					}
				}
			} catch (JSONException e) {
				// Malformed extras are logged, and nothing is opened.
				e.printStackTrace();
			}


        } 

    } 
}
