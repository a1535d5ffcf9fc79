/*
 * Builds a full-screen popup in code: a translucent layer with a white panel at its bottom holding
 * a red delete button and a cancel button. The delete button carries R.id.remove_photo and the
 * caller's listener and does not dismiss the window itself. Cancel and a tap above the panel
 * dismiss it.
 */
package com.torvenix.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elraro.joke.R;

/**
 * 投稿页删除已选照片的底部弹出框："删除照片"(R.id.remove_photo) 和 "取消"。
 * 删除按钮的点击交给构造时传入的监听；取消或点击框外时关闭。
 */
public class RemovePhotoPopWin extends PopupWindow {
	private LinearLayout mMenuView;

	public RemovePhotoPopWin(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (12 * density);

		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.VERTICAL);
		// Gravity.BOTTOM on the full-height root pushes the panel to the bottom edge.
		mMenuView.setGravity(Gravity.BOTTOM);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(padding, padding, padding, padding);

		Button removeBtn = new Button(context);
		removeBtn.setId(R.id.remove_photo);
		removeBtn.setText("删除照片");
		removeBtn.setTextColor(Color.RED);
		removeBtn.setOnClickListener(itemsOnClick);
		panel.addView(removeBtn, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = padding;
		panel.addView(cancelBtn, cancelParams);

		mMenuView.addView(panel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A tap above the panel closes the window.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only an UP above the panel's top dismisses; touches on the panel's own padding
				// leave the window open.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < panel.getTop()) {
					dismiss();
				}
				// Consuming every event, including DOWN, is what lets this listener receive the
				// later UP.
				return true;
			}
		});

		setContentView(mMenuView);
		// Full-screen size lets the dim background cover the screen and makes the area above the
		// panel part of the content view.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
