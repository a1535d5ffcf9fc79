/*
 * A ScrollView that loads the next page of comments when scrolled to the bottom. The isFinish
 * guard blocks further loads until CommentListView calls setLoadFinish. Only the first constructor
 * sets the progress bar and tip; the others leave them null.
 */
package com.torvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class MyScrollView extends ScrollView {

	private CommentListView commentListView;
	boolean isFinish = true;
	String jokeid;
	private ProgressBar progressBarLoad;
	private TextView loadmoretip;

	public MyScrollView(Context context, CommentListView commentListView,
			ProgressBar progressBarLoad, TextView loadmoretip) {
		super(context);
		this.commentListView = commentListView;
		this.progressBarLoad = progressBarLoad;
		this.loadmoretip = loadmoretip;
	}

	public MyScrollView(Context context, CommentListView commentListView,
			String jokeid) {
		super(context);
		this.commentListView = commentListView;
		this.jokeid = jokeid;
	}

	public void setData(CommentListView commentListView, String jokeid) {
		this.commentListView = commentListView;
		this.jokeid = jokeid;

	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Example: with height 800 and range 2000, a scrollY of 1200 or more counts as the bottom.
		if (getScrollY() + this.getHeight() >= this.computeVerticalScrollRange()) {
			if (isFinish) {
				isFinish = false;
				// Needs commentListView set, through a constructor or setData, before any
				// scrolling.
				commentListView.loadComment(jokeid, this, progressBarLoad,
						loadmoretip);
				if (progressBarLoad != null) {

					progressBarLoad.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public CommentListView getCommentListView() {
		return commentListView;
	}

	public void setLoadFinish() {
		isFinish = true;
	}
}
