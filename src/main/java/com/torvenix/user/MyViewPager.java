/*
 * Extends ViewPager with a stored transition effect and with a map from page position to an object
 * that the pager's adapter registers.
 */
package com.torvenix.user;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * 带切换效果设置的ViewPager，并记录每个位置上的页面对象(由适配器在创建页面时登记)。
 */
public class MyViewPager extends ViewPager {

	/** 页面切换效果；Standard为普通的左右滑动 */
	public enum TransitionEffect {
		Standard
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	// 位置 -> 该位置的页面对象
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// A null effect falls back to Standard, so mEffect is never null.
		mEffect = effect == null ? TransitionEffect.Standard : effect;
	}

	/**
	 * 登记position位置上的页面对象，同一位置后登记的替换先登记的
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
}
