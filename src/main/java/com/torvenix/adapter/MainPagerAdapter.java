/*
 * Feeds a ViewPager one fragment per tab registered with addTab, in the order added. Each tab
 * keeps only a class and an argument bundle, and getItem builds a fresh instance from them.
 */
package com.torvenix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页 ViewPager 的适配器：每页是用 addTab 加入的 Fragment 类，按加入顺序排列。
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
	private final Context mContext;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	private static final class TabInfo {
		private final Class<? extends Fragment> clss;
		private final Bundle args;

		TabInfo(Class<? extends Fragment> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	public MainPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
	}

	/**
	 * 在最后加一页
	 * 
	 * @param args 传给 Fragment 的参数，可为 null
	 */
	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		mTabs.add(new TabInfo(clss, args));
		// Tells the pager the page count changed so it can show the new page.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
		// position yet.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}
}
