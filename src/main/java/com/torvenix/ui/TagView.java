/*
 * Adds nothing beyond the three standard view constructors, each passed straight to MyGrideView,
 * so all behavior comes from that superclass.
 */
package com.torvenix.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torvenix.view.MyGrideView;

/**
 * 标签网格：放在列表项里使用，不自己滚动，高度撑开到显示全部标签。
 */
public class TagView extends MyGrideView {

	public TagView(Context context) {
		super(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
