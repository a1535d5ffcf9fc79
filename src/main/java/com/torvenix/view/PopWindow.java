package com.torvenix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉选择用的弹出窗口：大小随内容，可获得焦点，点击窗口外部或按返回键时关闭。
 */
public class PopWindow extends PopupWindow {

	public PopWindow(Context context, View contentView) {
		super(context);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for outside touches and the back key to close the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
