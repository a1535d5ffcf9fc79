/*
 * A ListView with a pull-to-refresh header and a "load more" footer, both built in code.
 * onTouchEvent follows a downward drag that starts at the top and grows the header to half the
 * finger distance. Releasing at or past the full header height starts refresh on a new thread, and
 * sendRefreshDone collapses the header. Scrolling to the footer or tapping it starts loadMore on a
 * new thread; setFootGone ends that load. The state field and the loadingMore flag keep the two
 * paths from overlapping.
 */
package com.torvenix.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新表头和"加载更多"表尾的 ListView（搜索结果用）。
 * 表头是 ListView 唯一的表头，所以条目点击的 position 要减 1。
 * 在顶部下拉并松开后，在新线程里执行 refresh，完成后调用 sendRefreshDone()；
 * 滚到底部或点击表尾时，在新线程里执行 loadMore，完成后调用 setFootGone(boolean)。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * DONE is collapsed, PULL is dragged short of full height, RELEASE is dragged to at least full
	 * height, and REFRESHING lasts until sendRefreshDone.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 手指移动距离与表头拉开高度之比 */
	private static final float RATIO = 2.0f;

	private final Runnable loadMore;
	private final Runnable refresh;

	private LinearLayout header;
	private ProgressBar headerProgress;
	private TextView headerText;
	/**
	 * 56dp in pixels: both the drag height that arms a refresh and the height shown while
	 * refreshing; at density 2 that is 112 px, reached after 224 px of finger travel.
	 */
	private int headerContentHeight;

	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerText;

	private int state = STATE_DONE;
	private boolean headerEnabled = true;
	/**
	 * True from loadMore until setFootGone, so a second load cannot start meanwhile.
	 */
	private boolean loadingMore;
	/**
	 * Whether the current gesture is being treated as a pull; startY is its reference point.
	 */
	private boolean recording;
	private float startY;

	/**
	 * @param loadMore 加载更多时在新线程里执行
	 * @param refresh 下拉刷新时在新线程里执行
	 */
	public RefreshListView(Context context, Runnable loadMore, Runnable refresh) {
		super(context);
		this.loadMore = loadMore;
		this.refresh = refresh;
		float density = context.getResources().getDisplayMetrics().density;
		headerContentHeight = (int) (56 * density);

		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		headerText = createText(context, density);
		headerText.setText("下拉刷新");
		headerText.setVisibility(View.GONE);
		header.addView(headerText);
		// Starts at height 0, so the header takes no space until pulled.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable; being the only header, it shifts every row position by one.
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (14 * density);
		footer.setPadding(0, padding, 0, padding);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress);
		footerText = createText(context, density);
		footerText.setText("加载更多");
		footer.addView(footerText);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	private TextView createText(Context context, float density) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(0xFF888888);
		text.setPadding((int) (8 * density), 0, 0, 0);
		return text;
	}

	/**
	 * 加载更多结束后调用。
	 * 
	 * @param gone true: 没有取到更多，隐藏表尾（再次滚到底部时会重新尝试）；false: 表尾恢复为"加载更多"
	 */
	public void setFootGone(boolean gone) {
		// Changes views, so it has to run on the UI thread even though the loadMore runnable runs
		// on a worker.
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText("加载更多");
		if (gone) {
			// With the text gone, the progress bar gone and no padding, the footer has no height,
			// but it is still the last item, so scrolling to the end calls loadMore again.
			footerText.setVisibility(View.GONE);
			footer.setPadding(0, 0, 0, 0);
		} else {
			footerText.setVisibility(View.VISIBLE);
			int padding = (int) (14 * getResources().getDisplayMetrics().density);
			footer.setPadding(0, padding, 0, padding);
		}
	}

	/**
	 * 下拉刷新结束后调用：收起表头。
	 */
	public void sendRefreshDone() {
		// Returning to DONE lets touches be tracked again and unblocks loadMore.
		state = STATE_DONE;
		setHeaderHeight(0);
		headerProgress.setVisibility(View.GONE);
	}

	/**
	 * 隐藏表头并关闭下拉刷新。
	 */
	public void hideHeader() {
		headerEnabled = false;
		recording = false;
		// A running refresh keeps REFRESHING, so loadMore stays blocked until sendRefreshDone.
		if (state != STATE_REFRESHING) {
			state = STATE_DONE;
		}
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// A ListView measures a 0-height header unbounded, so its text shows only with a height.
		headerText.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		// Layout params are reapplied only when the height changes, so repeated moves at the same
		// height cause no new layout.
		if (lp.height != height) {
			lp.height = height;
			header.setLayoutParams(lp);
		}
	}

	private boolean isAtTop() {
		// True when the header row is first and its top has not scrolled above the top padding; an
		// empty list counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void loadMore() {
		// Only with data rows, one load at a time and not during a refresh.
		if (loadingMore || state == STATE_REFRESHING
				|| getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		loadingMore = true;
		footerText.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		footerProgress.setVisibility(View.VISIBLE);
		int padding = (int) (14 * getResources().getDisplayMetrics().density);
		footer.setPadding(0, padding, 0, padding);
		// A fresh Thread for each load; the runnable has to hand its results to the UI thread and
		// have setFootGone called.
		new Thread(loadMore).start();
	}

	private void startRefresh() {
		// Set first so touch handling and loadMore ignore input while the refresh runs.
		state = STATE_REFRESHING;
		setHeaderHeight(headerContentHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		new Thread(refresh).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerEnabled && state != STATE_REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture counts as a pull only if it begins with the list at the top; startY is
				// recorded either way.
				recording = isAtTop();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that begins lower starts recording once the list reaches the top, with
				// startY reset so the header grows from 0.
				if (!recording && isAtTop()) {
					recording = true;
					startY = ev.getY();
				}
				if (recording) {
					// Example: a finger 300 px below startY gives a 150 px header, which is
					// RELEASE when the full height is 112 px.
					int height = (int) ((ev.getY() - startY) / RATIO);
					if (height > 0 && isAtTop()) {
						setHeaderHeight(height);
						state = height >= headerContentHeight ? STATE_RELEASE : STATE_PULL;
						headerText.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
					} else if (state != STATE_DONE) {
						state = STATE_DONE;
						setHeaderHeight(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real UP starts a refresh; CANCEL collapses the header even when it was
				// armed.
				if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else if (state != STATE_DONE) {
					state = STATE_DONE;
					setHeaderHeight(0);
				}
				recording = false;
				break;
			default:
				break;
			}
		}
		// The event always reaches ListView as well, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the footer by scrolling starts the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
