// Stand-in for the Baidu mobile ads SDK's BaiduNative: an ad service that has no ads and answers every request with onNativeFail, later.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {

	public interface BaiduNativeNetworkListener {

		void onNativeFail(NativeErrorCode code);

		void onNativeLoad(List<NativeResponse> ads);
	}

	/** Longest time the answer waits for the requesting thread to start waiting for it. */
	private static final long MAX_HOLD_MS = 1000;

	private final Context mContext;
	private final String mAdPlaceId;
	private final BaiduNativeNetworkListener mListener;

	public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
		mContext = context;
		mAdPlaceId = adPlaceId;
		mListener = listener;
	}

	/**
	 * Never answers inside this call. On the main thread the answer is posted to it; from another
	 * thread it comes from a request thread once the requesting thread has gone to wait (as a
	 * network answer would arrive after the request was sent).
	 */
	public void makeRequest(RequestParameters parameters) {
		final BaiduNativeNetworkListener listener = mListener;
		if (listener == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
				}
			});
			return;
		}
		final Thread requester = Thread.currentThread();
		Thread answer = new Thread(new Runnable() {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + MAX_HOLD_MS;
				while (requester.getState() == Thread.State.RUNNABLE && System.currentTimeMillis() < end) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						break;
					}
				}
				listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
			}
		}, "BaiduNative-request");
		answer.setDaemon(true);
		answer.start();
	}
}
