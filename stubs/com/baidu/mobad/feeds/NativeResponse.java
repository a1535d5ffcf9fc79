// Stand-in for the Baidu mobile ads SDK's NativeResponse: one feed ad (the ad service stand-in never returns any).
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {

	String getTitle();

	String getDesc();

	String getIconUrl();

	void recordImpression(View view);

	void handleClick(View view);
}
