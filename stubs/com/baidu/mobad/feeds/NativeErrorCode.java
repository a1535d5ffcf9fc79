// Stand-in for the Baidu mobile ads SDK's NativeErrorCode: why an ad request failed.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
	LOAD_AD_FAILED
}
