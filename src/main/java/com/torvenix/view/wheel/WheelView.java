/*
 * A custom view that draws a vertical wheel of rows from a WheelViewAdapter. The position is
 * currentItem plus scrollingOffset in pixels. doScroll moves the offset and changes currentItem
 * whenever more than half a row passes the centre, so the two values always describe one point. A
 * drag calls doScroll directly; flings and animated moves run a Scroller stepped by scrollStep. A
 * release or a stopped fling calls justify, which animates to the nearest row. Row views are made
 * on demand, cached in itemViews, and drawn in onDraw without ever being added as children. Each
 * listener list is copied before notifying, so listeners may register more listeners.
 */
package com.torvenix.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件（省/市选择用）。显示 visibleItems 项，当前项在正中间；可拖动、甩动，
 * 松手后对齐到最近的一项；点击某一项时通知 OnWheelClickedListener。
 */
public class WheelView extends View {
	/** 对齐/切换动画的时长 (ms) */
	private static final int SCROLLING_DURATION = 400;
	/** 测不出项高时的默认项高 (dp) */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	private static final int LINE_COLOR = 0xFFC8C8C8;

	private WheelViewAdapter viewAdapter;
	/**
	 * Sets the measured height as a number of rows. It also sets how many rows on each side of the
	 * centre are drawn.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	/** 当前项相对居中位置的偏移 (px)，正数表示内容向下移 */
	private int scrollingOffset = 0;
	/**
	 * 0 means not yet measured. getItemHeight fills it in, and setViewAdapter clears it.
	 */
	private int itemHeight = 0;
	/**
	 * True between startScrolling and finishScrolling, so each start and each finish notification
	 * fires only once per scroll.
	 */
	private boolean isScrollingPerformed;
	/** 手指是否正按在滚轮上 */
	private boolean isTouching;

	/**
	 * Keyed by adapter index and never recycled; cleared only when a new adapter is set.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final Paint linePaint = new Paint();
	private Scroller scroller;
	/**
	 * The Scroller's previous Y; each step applies the difference between it and the new Y.
	 */
	private int lastScrollY;
	private GestureDetector gestureDetector;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		linePaint.setColor(LINE_COLOR);
		// The lines are one density unit wide, and never thinner than 1 px.
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report scrolls, flings and
				// taps for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old Y minus the new Y, so negating it gives the finger's
				// movement, positive downward, matching the sign of scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.forceFinished(true);
				// The velocity is negated and the bounds are effectively unlimited. Since
				// scrollStep applies lastScrollY minus y, a downward fling drives y negative and
				// yields positive, downward deltas.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				startScrolling();
				postOnAnimation(scrollStep);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!isScrollingPerformed && getItemHeight() > 0) {
					int centerTop = (getHeight() - getItemHeight()) / 2;
					// Example: view height 500 and row height 100 give centerTop 200. A tap at y
					// 80 with offset 0 gives floor(-1.2) = -2, which is two rows above the current
					// one.
					int items = (int) Math.floor((e.getY() - centerTop - scrollingOffset)
							/ (float) getItemHeight());
					int index = currentItem + items;
					// Taps on blank space beyond either end of the data are ignored.
					if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
						for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
							listener.onItemClicked(WheelView.this, index);
						}
					}
				}
				return true;
			}
		});
		// With long-press detection off, a finger that pauses before dragging still produces
		// scroll events.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 换数据。当前项保持不变，超出新数据范围时移到最后一项（不通知 OnWheelChangedListener）。
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// Cached views and the measured height belong to the old adapter.
		itemViews.clear();
		itemHeight = 0;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			// Example: item 7 with a new adapter of 5 items becomes item 4; an empty adapter gives
			// 0.
			currentItem = Math.max(0, count - 1);
		}
		// If the finger is still down, the release in onTouchEvent finishes the scroll instead.
		if (isScrollingPerformed && !isTouching) {
			finishScrolling();
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * @param animated true: 滚动过去（会通知 OnWheelScrollListener）；false: 直接跳过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		// Animating needs a measured row height and view height; otherwise the wheel jumps
		// straight to the item.
		if (animated && getItemHeight() > 0 && getHeight() > 0) {
			scrollToItem(index);
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		if (isScrollingPerformed && !isTouching) {
			finishScrolling();
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Animates from the present position (current item plus offset) to the item at index.
	 */
	private void scrollToItem(int index) {
		// Example: row height 100, current item 2, offset -30, target 4 gives 2 * 100 - 30 = 170
		// px left to travel, because 30 px upward have already passed.
		int distance = (index - currentItem) * getItemHeight() + scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		if (distance == 0) {
			finishScrolling();
			return;
		}
		startScrolling();
		scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
		postOnAnimation(scrollStep);
	}

	/**
	 * 松手或甩动结束后对齐到最近的一项。
	 */
	private void justify() {
		int height = getItemHeight();
		if (height <= 0) {
			finishScrolling();
			return;
		}
		// Example at the first item after an overscroll: offset 250 with height 100 gives
		// round(-2.5) = -2, which the next line clamps to 0, so the wheel springs back.
		int nearest = currentItem + Math.round(-scrollingOffset / (float) height);
		nearest = Math.max(0, Math.min(getItemsCount() - 1, nearest));
		scrollToItem(nearest);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = lastScrollY - y;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling that runs past either end stops there.
			if (more && !scroller.isFinished() && isAtEnd(delta)) {
				scroller.forceFinished(true);
				more = false;
			}
			// When the Scroller ends with some offset left, justify starts a new animation. If the
			// offset is zero, the scroll finishes, unless the finger is still down.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (scrollingOffset != 0) {
				justify();
			} else if (!isTouching) {
				finishScrolling();
			}
		}
	};

	private boolean isAtEnd(int delta) {
		// True once the content has passed more than one row beyond the first or last item and is
		// still moving outward.
		return (currentItem == 0 && delta > 0 && scrollingOffset > getItemHeight())
				|| (currentItem == getItemsCount() - 1 && delta < 0 && scrollingOffset < -getItemHeight());
	}

	/**
	 * Moves the content by delta pixels (positive = down), changing the current item whenever
	 * more than half an item has passed the centre.
	 */
	private void doScroll(int delta) {
		int height = getItemHeight();
		int count = getItemsCount();
		if (height <= 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Java integer division and remainder truncate toward zero, so rest keeps the sign of the
		// offset. Example with height 100 and offset 170: items 1 and rest 70, which is above 50,
		// so items becomes 2, pos is current - 2, and the offset left is 170 - 200 = -30.
		int items = scrollingOffset / height;
		int rest = scrollingOffset % height;
		if (rest > height / 2) {
			items++;
		} else if (rest < -height / 2) {
			items--;
		}
		// A positive offset moves the content down, which brings earlier rows to the centre.
		int pos = currentItem - items;
		if (pos < 0) {
			pos = 0;
		} else if (pos >= count) {
			pos = count - 1;
		}
		// Beyond the first or last item the content may only be pulled about a view height.
		int passed = currentItem - pos;
		int offset = scrollingOffset - passed * height;
		// Half the view height, but at least one row height.
		int limit = Math.max(getHeight() / 2, height);
		if (offset > limit) {
			offset = limit;
		} else if (offset < -limit) {
			offset = -limit;
		}
		scrollingOffset = offset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed when the wheel is disabled or empty, so they never reach
		// views underneath.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			scroller.forceFinished(true);
			// Stops any pending animation step, so a touch freezes a running fling or alignment.
			removeCallbacks(scrollStep);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			// Without a fling running, the wheel settles on the nearest item now.
			if (scroller.isFinished()) {
				if (scrollingOffset != 0) {
					justify();
				} else {
					finishScrolling();
				}
			}
		}
		return true;
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		// Every row is taken to be as tall as row 0, measured without constraints.
		View first = getItemView(0);
		if (first != null) {
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		if (itemHeight <= 0) {
			// Falls back to 40 dp when there is no adapter or row 0 measures 0. The fallback is
			// cached until setViewAdapter clears it.
			itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	private View getItemView(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return null;
		}
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, null);
			if (view != null) {
				itemViews.put(index, view);
			}
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a 100 px row with 5 visible rows and no padding asks for 500 px.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		int width = 0;
		// One extra row on each side covers rows that slide into view while scrolling. Example: 5
		// visible rows give half 3, which covers indexes current - 3 to current + 3.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = getItemView(i);
			if (view != null) {
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
			}
		}
		width += getPaddingLeft() + getPaddingRight();
		width = Math.max(width, getSuggestedMinimumWidth());
		// resolveSize keeps the wanted size within the limits the parent's specs allow.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerTop = (getHeight() - height) / 2;
		int half = visibleItems / 2 + 1;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view = getItemView(i);
			if (view == null) {
				continue;
			}
			// The rows are not children, so each one is measured and laid out at the exact row
			// size on every draw.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * height + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// The lines are drawn after the clip is restored, so they span the full width, padding
		// included.
		canvas.restore();
		// 选中框的上下两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
	}
}
