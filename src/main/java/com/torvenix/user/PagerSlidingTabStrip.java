/*
 * Draws a tab bar for a ViewPager inside a horizontal scroll view. setViewPager registers a page
 * listener and builds one equal-width TextView tab per adapter page. As the pager scrolls, the
 * listener records the position and scroll fraction, scrolls the strip so the active tab stays in
 * view, and triggers a redraw in which onDraw slides the indicator between tabs. Selecting a page
 * recolors the tab texts, and clicking a tab sets the pager's current item.
 */
package com.torvenix.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：标签取自适配器的getPageTitle，平分宽度；当前页的标签文字用指示色，
 * 下方的指示条随滑动移动，点标签切换页面。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int DEFAULT_TEXT_COLOR = 0xFF666666;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private final PageListener pageListener = new PageListener();

	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int lastScrollX = 0;

	private Paint rectPaint;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int scrollOffset;
	private int tabTextSize = 15;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets the weighted tabs stretch across the full width;
		// setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		scrollOffset = dp(52);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 绑定ViewPager(需已设置适配器)，按适配器重建标签
	 */
	public void setViewPager(ViewPager pager) {
		// The listener is detached from any earlier pager, so a replaced pager no longer drives
		// this strip.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so calling this again after the page count changes leaves
		// no stale tabs; a null page title becomes an empty tab.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateHorizonalBackground(currentPosition);
		// The scroll is posted rather than run now, because the new tabs may not be laid out yet
		// and their positions would still read 0.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
		tab.setTextColor(DEFAULT_TEXT_COLOR);
		tab.setPadding(dp(12), 0, dp(12), 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Zero width with weight 1 splits the container evenly among the tabs.
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
	}

	public void setIndicatorColor(int indicatorColor) {
		// Only the indicator is redrawn; tab text picks up the new color at the next
		// updateHorizonalBackground call.
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * 把position位置的标签标为选中：文字用指示色，其余标签恢复默认颜色
	 */
	public void updateHorizonalBackground(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View child = tabsContainer.getChildAt(i);
			child.setSelected(i == position);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == position ? indicatorColor : DEFAULT_TEXT_COLOR);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabsContainer.getChildCount() == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Keeps scrollOffset of room to the left of the target unless resting exactly on the first
		// tab; for example, a tab at 300px with a 104px offset scrolls to 196.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// lastScrollX skips scrollTo when the target has not changed between scroll callbacks.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();

		// 指示条：在当前标签和下一个标签之间按滑动比例插值
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend by the fraction: at 0.25, between a tab spanning 0 to 100 and the next
			// spanning 100 to 200, the bar spans 25 to 125.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset)
					* lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight()
					+ (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底部通栏细线
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Positions with no tab are ignored, such as pages added to the adapter without
			// rebuilding the tabs.
			if (position >= tabsContainer.getChildCount()) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position,
					(int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling settles, the strip snaps to the resting page's tab with no
				// partial offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateHorizonalBackground(position);
		}
	}
}
