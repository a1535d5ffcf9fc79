/*
 * Provides a ListView as the refreshable view and adds the header LoadingLayout as a
 * non-selectable list header and the footer as a list footer, both starting at height 0. The two
 * readiness checks read child positions to decide whether the list sits at its top or its bottom.
 * A list with no adapter, no data or no children counts as ready at both ends. Whenever the footer
 * changes height, onFooterHeightChanged scrolls so the footer's bottom stays on the list's bottom
 * edge. The public setters forward to the inner ListView.
 */
package com.torvenix.view.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView。头部加载行是 ListView 的第一个(也是唯一一个自带的)表头，
 * 所以条目点击的 position 比数据下标大 1；底部加载行是 ListView 的表尾。
 * 布局里写在本控件上的 ListView 属性(divider、cacheColorHint 等)交给里面的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes go to the inner list, so list attributes such as divider take
		// effect there.
		ListView listView = new ListView(context, attrs);
		// The id, visibility and padding from the layout belong to this container, not the list.
		listView.setId(android.R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setPadding(0, 0, 0, 0);
		LoadingLayout header = getHeaderLayout();
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Passing false makes the header non-selectable; because it is added before setAdapter,
		// its slot counts in every position the list reports.
		listView.addHeaderView(header, null, false);
		LoadingLayout footer = getFooterLayout();
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		listView.addFooterView(footer, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		// An empty or unfilled list is ready at both ends, so the user can still pull to refresh
		// or load when there is nothing to show.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// Position 0 is the header row itself; the list counts as at its top when that row's top
		// edge is not above the top padding.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// getCount includes the header and footer, so count - 2 is the last data row. Example: 10
		// data rows give count 12, so the last data row sits at position 10.
		if (listView.getLastVisiblePosition() < listView.getCount() - 2) {
			return false;
		}
		// The last data row (or the footer after it) must show in full.
		int last = listView.getCount() - 2 - listView.getFirstVisiblePosition();
		View child = listView.getChildAt(Math.max(0, Math.min(last, listView.getChildCount() - 1)));
		return child != null
				&& child.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	@Override
	protected void onFooterHeightChanged() {
		ListView listView = getRefreshableView();
		int footerHeight = getFooterLayout().getLayoutParams().height;
		// count - 1 is the footer. Placing its top at the visible height minus the footer height
		// puts its bottom on the list's inner bottom edge.
		listView.setSelectionFromTop(listView.getCount() - 1,
				listView.getHeight() - listView.getPaddingBottom() - footerHeight);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * 没有数据时显示 emptyView，隐藏列表。
	 */
	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
