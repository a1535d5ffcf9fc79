/*
 * Supplies ViewPager pages whose titles come from texts. The flag chooses which set of string keys
 * is passed to PTRFragment.newInstance. Each page created is also registered with MyViewPager.
 */
package com.torvenix.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

public class MVPAdapter extends FragmentStatePagerAdapter {

	private MyViewPager viewPager;
	private int flag;
	private String[] texts;

	public MVPAdapter(FragmentManager fm, MyViewPager viewPager, String[] texts, int flag) {
		super(fm);
		this.viewPager = viewPager;
		this.texts = texts;
		this.flag = flag;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return texts[position];
	}

	@Override
	public int getCount() {
		return texts == null ? 0 : texts.length;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop every page on notifyDataSetChanged, so getItem
		// rebuilds each one.
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public Fragment getItem(int position) {

		PTRFragment fragment = null;
		// Flag 0, 2 and 3 cover positions 0–2 and flag 1 covers 0–3; for example, flag 1 at
		// position 3 gives "newFans". texts must not have more entries than the chosen flag
		// covers.
		if (flag == 0) {
			switch (position) {
			case 0:
				fragment = PTRFragment.newInstance("1");
				break;
			case 1:
				fragment = PTRFragment.newInstance("");
				break;
			case 2:
				fragment = PTRFragment.newInstance("0");
				break;
			}
		} else if (flag == 1) {
			switch (position) {
			case 0:
				fragment = PTRFragment.newInstance("comment");
				break;
			case 1:
				fragment = PTRFragment.newInstance("at");
				break;
			case 2:
				fragment = PTRFragment.newInstance("up");
				break;
			case 3:
				fragment = PTRFragment.newInstance("newFans");
				break;
			}
		} else if (flag == 2) {
			switch (position) {
			case 0:
				fragment = PTRFragment.newInstance("all");
				break;
			case 1:
				fragment = PTRFragment.newInstance("prize");
				break;
			case 2:
				fragment = PTRFragment.newInstance("real");
				break;
			}
		} else if (flag == 3) {
			switch (position) {
			case 0:
				fragment = PTRFragment.newInstance("sms");
				break;
			case 1:
				fragment = PTRFragment.newInstance("focus");
				break;
			case 2:
				fragment = PTRFragment.newInstance("fans");
				break;
			}
		}

		// Runs each time a page is created, so the registration is renewed after state-pager
		// recreation.
		fragment.setViewPager(viewPager);
		viewPager.setObjectForPosition(fragment, position);
		return fragment;
	}
	
	public CharSequence updateTitle(int position) {
		return getPageTitle(position);
	}
}
