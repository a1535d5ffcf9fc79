/*
 * Requests native ads and merges them into a joke list. obtainAD starts the ad request and blocks
 * the caller for up to one second on a BDTSignal that the listener signals on success or failure.
 * A successful load replaces the ad buffer and records an impression for each ad. sort then builds
 * a new list with an ad item after every block of five jokes, taking ads in turn through k, which
 * persists across calls.
 */
package com.torvenix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ListView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 
 * 加载百度广告，并将广告插入列表数据
 */

public class BaiduModAd {

	private Context mContext;
	private ListView mListView;
	public static String Baidu = "baidu";

	public BaiduModAd(Context context,ListView listView) {
		this.mContext = context;
		this.mListView =listView;
	}
	
	public List<NativeResponse> mBaiduAdBuffer = new ArrayList<NativeResponse>();
	private BDTSignal mBaiduObtainSignal = new BDTSignal();

	public void obtainAD() {
		JokeProcess.fetchBaiduAd(mContext, mBaiduNativeNetworkListener, "YOUR_BAIDU_AD_PLACE_ID");
		// If the listener fires before this wait begins, its signal finds no waiter and the caller
		// waits the full second.
		mBaiduObtainSignal.waitSignal(1000);
	}

	// 百度广告加载，加载到mBaiduAdBuffer中。
	private BaiduNative.BaiduNativeNetworkListener mBaiduNativeNetworkListener = new BaiduNative.BaiduNativeNetworkListener() {

		@Override
		public void onNativeFail(NativeErrorCode arg0) {
			mBaiduObtainSignal.setSignal();
		}

		@Override
		public void onNativeLoad(List<NativeResponse> arg0) {

			if (arg0 != null && arg0.size() > 0) {
				// The buffer is replaced only when ads arrive; an empty or failed load keeps the
				// previous ads.
				mBaiduAdBuffer.clear();
				for (NativeResponse nativeResponse : arg0) {
					mBaiduAdBuffer.add(nativeResponse);
				}
				for (int i = 0; i < mBaiduAdBuffer.size(); i++) {
					NativeResponse nrAd = mBaiduAdBuffer.get(i);
					nrAd.recordImpression(mListView);
				}
			}
			mBaiduObtainSignal.setSignal();
		}
	};
	/**
	 * Index of the next ad to insert; it carries over between sort calls so later pages get the
	 * following ads.
	 */
	private int k = 0;

	//广告负责排序
	public ArrayList<JokeInfo> sort(ArrayList<JokeInfo> mData) {
		// 将数据分为mData和mBufferList两部分，分别表示加入广告之前的数据和加入广告之后的数据
		ArrayList<JokeInfo> mBufferList = new ArrayList<JokeInfo>();
		if (mData != null && mData.size() > 0) {
			// Example: 12 jokes give 2 blocks: jokes 0-4, an ad, jokes 5-9, an ad, then jokes 10
			// and 11 appended unchanged.
			int insertNumber = mData.size() / 5;
			for (int i = 0; i < insertNumber; i++) {
				for (int j = 0; j < 5; j++) {
					mBufferList.add(mData.get(i * 5 + j));
				}
				// This holds for every i, so each block of five is followed by an ad slot.
				if (i % 1 == 0) {
					if (mBaiduAdBuffer.size() > 0 && k < mBaiduAdBuffer.size()) {

						JokeInfo jokeInfo = new JokeInfo();
						NativeResponse mAd;
						mAd = mBaiduAdBuffer.get(k++);
						jokeInfo.setId(UUID.randomUUID().toString());
						jokeInfo.setTitle(mAd.getTitle());
						jokeInfo.setType(Baidu);
						jokeInfo.setDate(createTime(null));
						jokeInfo.setDescription(mAd.getDesc());
						jokeInfo.setPic(mAd.getIconUrl());
						jokeInfo.setBaiduNatObj(mAd);

						mBufferList.add(jokeInfo);

					} else {
						// Once every ad is used, this slot gets no ad and k restarts: with 2 ads
						// and 4 blocks the slots get ad 0, ad 1, nothing, ad 0.
						k = 0;
					}
				}
			}
			if (mData.size() > insertNumber * 5) {
				for (int i = insertNumber * 5; i < mData.size(); i++) {
					mBufferList.add(mData.get(i));
				}
			}
		}
		return mBufferList;
	}

	private static String createTime(String time) {
		// Null or empty input is replaced by today's date as month-day.
		if (TextUtils.isEmpty(time)) {
			SimpleDateFormat dateformat1 = new SimpleDateFormat("MM-dd");
			time = dateformat1.format(new Date());
		}
		return time;
	}
}
