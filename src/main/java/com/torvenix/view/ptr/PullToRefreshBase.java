/*
 * A vertical LinearLayout that holds one refreshable child, created by the subclass, plus a header
 * and a footer LoadingLayout that the subclass places at that child's ends. onInterceptTouchEvent
 * watches moves until checkDragStart finds a vertical drag past the touch slop toward an end the
 * child has reached. From then on onTouchEvent owns the gesture and sizes the matching row from
 * the finger distance. On ACTION_UP, a row pulled to its full content height starts a refresh
 * whose listener call is posted; otherwise the row collapses. mCurrentMode records which end the
 * gesture concerns and ties all these steps together. mRefreshing blocks new drags until
 * onRefreshComplete clears it.
 */
package com.torvenix.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器：一个竖直的 LinearLayout，里面放可刷新的视图 (getRefreshableView())。
 * 视图在顶部时向下拖、在底部时向上拖，会拉开对应一端的加载行；拉过加载行的高度再松手就进入刷新状态，
 * 并调用 OnRefreshListener2 的 onPullDownToRefresh / onPullUpToRefresh。数据加载完后调用
 * onRefreshComplete() 收起加载行。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 允许的拉动方向
	 */
	public static enum Mode {
		/** 不能拉动刷新 */
		DISABLED,
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 只能上拉加载 */
		PULL_FROM_END,
		/** 下拉刷新和上拉加载都可以（默认） */
		BOTH;

		boolean canPullDown() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * 下拉和上拉分开回调的刷新监听
	 */
	public static interface OnRefreshListener2<V extends View> {
		/** 下拉刷新时调用 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载时调用 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 手指移动距离与加载行拉开高度之比 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	/**
	 * The default allows both ends. setMode changes it, and it is read each time a drag or a
	 * programmatic refresh starts.
	 */
	private Mode mMode = Mode.BOTH;
	/** 正在进行或最近一次拉动的方向：PULL_FROM_START 或 PULL_FROM_END */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	/**
	 * Set by startRefreshing, or directly by setRefreshing in DISABLED mode, and cleared only by
	 * onRefreshComplete. While it is true, isPullEnabled returns false, so touches pass straight
	 * to the child.
	 */
	private boolean mRefreshing;
	private boolean mBeingDragged;
	/**
	 * Recorded on ACTION_DOWN. Pull distances are measured from this point, so the row height also
	 * counts the slop the finger crossed before the drag began.
	 */
	private float mInitialX, mInitialY;
	private final int mTouchSlop;
	private OnRefreshListener2<T> mOnRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The rows are created before createRefreshableView runs, because the subclass reads them
		// there through getHeaderLayout and getFooterLayout.
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// This runs inside the superclass constructor, before any subclass field initialisers, so
		// createRefreshableView can rely only on its arguments and the two rows.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Creates the view to refresh. The loading rows (getHeaderLayout / getFooterLayout) are placed
	 * at its two ends by the subclass.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** @return true 当可刷新视图已滚到顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** @return true 当可刷新视图已滚到底部，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Called after the footer row changed height, so the subclass can keep it in sight.
	 */
	protected void onFooterHeightChanged() {
	}

	protected final LoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		// During a refresh the rows are left as they are, so the running refresh keeps its spinner
		// until onRefreshComplete.
		if (!mRefreshing) {
			mHeaderLayout.reset();
			mFooterLayout.reset();
		}
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * 用代码进入刷新状态，与下拉刷新一样：显示头部加载行并调用 onPullDownToRefresh
	 * (只允许上拉时显示底部并调用 onPullUpToRefresh)。Mode.DISABLED 时只标记为正在刷新，不调用监听。
	 */
	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mBeingDragged = false;
		if (mMode == Mode.DISABLED) {
			mRefreshing = true;
			return;
		}
		// BOTH and PULL_FROM_START refresh from the header; only PULL_FROM_END uses the footer.
		mCurrentMode = mMode.canPullDown() ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
		startRefreshing();
	}

	/**
	 * 刷新结束：收起加载行，恢复可拉动状态。
	 */
	public final void onRefreshComplete() {
		// Both rows are reset because either end may have been refreshing. Calling this when no
		// refresh is running simply collapses both rows.
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private void startRefreshing() {
		mRefreshing = true;
		// Captured as a final local so the posted Runnable reports the direction that started this
		// refresh, even if mCurrentMode changes before it runs.
		final boolean pullDown = mCurrentMode == Mode.PULL_FROM_START;
		if (pullDown) {
			mHeaderLayout.refreshing();
		} else {
			mFooterLayout.refreshing();
			// The footer grows at the bottom, so the subclass scrolls to keep it visible.
			onFooterHeightChanged();
		}
		// The listener runs after this event is done, as the loading row shows first.
		post(new Runnable() {
			@Override
			public void run() {
				// Skips the callback if onRefreshComplete already ran before this post, or if no
				// listener is set.
				if (!mRefreshing || mOnRefreshListener == null) {
					return;
				}
				if (pullDown) {
					mOnRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	private boolean isPullEnabled() {
		return mMode != Mode.DISABLED && !mRefreshing;
	}

	/**
	 * A drag starts once the finger has moved past the touch slop, mostly vertically, toward an
	 * end the view has reached.
	 */
	private boolean checkDragStart(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		float dx = Math.abs(ev.getX() - mInitialX);
		// Example with a 16 px slop: dy 20 and dx 25 is rejected as not mostly vertical, while dy
		// 30 and dx 10 may start a drag.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= dx) {
			return false;
		}
		// A drag toward an end the child hasn't reached leaves mBeingDragged false, so the child
		// keeps scrolling; the next move is checked again.
		if (dy > 0 && mMode.canPullDown() && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
			mBeingDragged = true;
		} else if (dy < 0 && mMode.canPullUp() && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
			mBeingDragged = true;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing the container never intercepts, and the child receives
		// every touch.
		if (!isPullEnabled()) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkDragStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		// Returning true takes the gesture from the child. The child receives ACTION_CANCEL, and
		// the following events arrive at onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only reached when no child took the touch (e.g. the list is hidden by its empty view).
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			// Claims the touch only when one end is already reached, so the following moves can
			// start a pull here.
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			// Until a drag starts, moves are consumed but nothing changes.
			if (!mBeingDragged && !checkDragStart(ev)) {
				return true;
			}
			// Example: a finger 150 px below its start with FRICTION 2 gives a 75 px row. Moving
			// back past the start clamps to 0, which closes the row rather than opening the other
			// one.
			int distance = Math.round((ev.getY() - mInitialY) / FRICTION);
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mHeaderLayout.pull(Math.max(0, distance));
			} else {
				mFooterLayout.pull(Math.max(0, -distance));
				onFooterHeightChanged();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout
						: mFooterLayout;
				// A cancelled gesture never refreshes, however far the row was pulled.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && layout.isPulledEnough()) {
					startRefreshing();
				} else {
					layout.reset();
				}
				return true;
			}
			return false;
		default:
			return mBeingDragged;
		}
	}

	/**
	 * 加载行：转圈 + 提示文字。高度为 0 时看不见；拉动时随手指变高，刷新时保持内容高度。
	 */
	protected static class LoadingLayout extends LinearLayout {
		private final boolean mHeader;
		private final ProgressBar mProgress;
		private final TextView mText;
		/**
		 * 56 dp; for example, 168 px at density 3. It is both the pull threshold for
		 * isPulledEnough and the row height while refreshing.
		 */
		private final int mContentHeight;
		private int mVisibleHeight;

		LoadingLayout(Context context, boolean header) {
			super(context);
			mHeader = header;
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			float density = context.getResources().getDisplayMetrics().density;
			mContentHeight = (int) (56 * density);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			addView(mProgress);
			mText = new TextView(context);
			mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mText.setTextColor(0xFF888888);
			mText.setPadding((int) (8 * density), 0, 0, 0);
			addView(mText);
			// At this point the row has no layout params yet, so only the field and the text
			// visibility change. The subclass then gives it params with height 0.
			reset();
		}

		boolean isPulledEnough() {
			return mVisibleHeight >= mContentHeight;
		}

		void pull(int height) {
			setVisibleHeight(height);
			mProgress.setVisibility(View.GONE);
			// The text switches to the release prompt at exactly the same height where
			// isPulledEnough becomes true.
			if (height >= mContentHeight) {
				mText.setText(mHeader ? "松开刷新" : "松开加载更多");
			} else {
				mText.setText(mHeader ? "下拉刷新" : "上拉加载更多");
			}
		}

		void refreshing() {
			setVisibleHeight(mContentHeight);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(mHeader ? "正在刷新..." : "正在加载...");
		}

		void reset() {
			setVisibleHeight(0);
			mProgress.setVisibility(View.GONE);
			mText.setText(mHeader ? "下拉刷新" : "上拉加载更多");
		}

		private void setVisibleHeight(int height) {
			mVisibleHeight = height;
			// A list measures a row of height 0 at its content's height, so a closed row hides its text.
			mText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
			ViewGroup.LayoutParams lp = getLayoutParams();
			// The params are null until the subclass assigns them; they are only reassigned when
			// the height actually changes.
			if (lp != null && lp.height != height) {
				lp.height = height;
				setLayoutParams(lp);
			}
		}
	}
}
