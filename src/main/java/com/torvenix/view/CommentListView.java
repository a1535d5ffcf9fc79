/*
 * Shows the comments for one joke, fetched page by page on a background thread. Results come back
 * to the main thread through two handlers: one adds each comment to the list, the other handles an
 * empty page. MyScrollView starts the next page when scrolled to the bottom, and this view tells
 * it when a load is done. Flag 2 marks a reload after posting, which closes the progress dialog
 * and shows a toast.
 */
package com.torvenix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.CommentListAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeComment;
import com.torvenix.util.NetWorkHelper;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView that fetches comments on a background thread. Each comment is posted to a handler,
 * which appends it to evaluateItems, the list that its CommentListAdapter shows.
 */
public class CommentListView extends ListView implements View.OnClickListener {
	private TextView comment_datatime;
	private List<JokeComment> evaluateItems = new ArrayList<JokeComment>();
	private ProgressDialog progressDialog;
	private int flag = 1;
	/**
	 * Static, so the page counter is shared by every instance. The loader thread and the
	 * loadComment calls both update it.
	 */
	public static int currentPage = 1;
	private int pageindex = 0;
	private TextView commentNum;
	private String jokeId;
	int commentNum_num = 0;
	public String userNick;
	public String userid;
	public String ridId;
	static String nickName;
	static String company;
	String comment_content;
	int currentPostion;
	String CmtNum;
	RelativeLayout comment_noinfo_linear;
	private ArrayList<String> mImageUrls = new ArrayList<String>();

	/**
	 * Created on the thread that builds the view, so comments are added on that (UI) thread. It is
	 * called once per comment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				JokeComment evaluate = (JokeComment) msg.obj;
				CommentListView.this.addMore(evaluate);
				// Flag 2 goes back to 1 on the first comment, so the dialog and toast occur once
				// per reload.
				if (flag == 2) {
					progressDialog.cancel();
					Toast.makeText(getContext(), "评论成功！", Toast.LENGTH_SHORT)
							.show();
					flag = 1;
				}
				if (myScrollView != null) {
					// Re-arms bottom-of-scroll loading after each comment arrives.
					myScrollView.setLoadFinish();
				}
				break;
			}
		}
	};

	private void addMore(JokeComment comments) {
		evaluateItems.add(comments);
		if (getAdapter() == null) {
			// The adapter is created on the first comment and wraps evaluateItems itself, so later
			// additions need only notifyDataSetChanged.
			setAdapter(new CommentListAdapter(getContext(), evaluateItems, null));
		} else {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentListView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large height makes the list measure every row, so inside a
		// ScrollView it takes its full height instead of one row. The shift keeps the size within
		// the bits a MeasureSpec leaves beside its mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * joke 线任务
	 */
	Runnable loadCommentRunnbale = new Runnable() {
		@Override
		public void run() {
			List<JokeComment> jokeCommentList = new ArrayList<JokeComment>();
			int page;
			// The counter advances as the page is taken, so the next run asks for the following
			// page even if this one comes back empty.
			synchronized (CommentListView.class) {
				page = currentPage++;
			}
			List<JokeComment> jokePrcessList = JokeProcess.loadJokeComment(jokeId, page);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A page with no comments sends message 0 to mHandler, which ends the loading UI; a
			// page with comments sends one message 1 per comment.
			if (jokePrcessList.size() > 0) {
				for (int i = 0; i < jokePrcessList.size(); i++) {
					JokeComment evaluate = jokePrcessList.get(i);
					jokeCommentList.add(evaluate);
				}
				commentNum_num = jokePrcessList.size();
			} else {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
			if (jokeCommentList.size() > 0) {
				for (int j = 0; j < jokeCommentList.size(); j++) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = jokeCommentList.get(j);
					handler.sendMessage(msg);
					hasloadmore = true;
				}
			}
		}

	};
	boolean hasloadmore;

	public void loadComment(String jokeId, int pageIndex) {
		// With no network, no thread starts and no message is sent.
		if (NetWorkHelper.detectNetWork(getContext())) {
			this.jokeId = jokeId;
			currentPage = pageIndex;
			flag = 1;
			setDivider(getResources().getDrawable(R.drawable.xux));
			new Thread(loadCommentRunnbale).start();
		}
	}

	/**
	 * Loads the first page of comments.
	 */
	public void loadComment(String jokeId) {
		loadComment(jokeId, 1);
	}

	public void loadComment(String jokeId, int pageIndex, TextView loadtip,
			String cmm) {
		if (NetWorkHelper.detectNetWork(getContext())) {
			this.jokeId = jokeId;
			currentPage = pageIndex;
			loadmoretip = loadtip;
			flag = 1;
			CmtNum = cmm;
			setDivider(getResources().getDrawable(R.drawable.xux));
			new Thread(loadCommentRunnbale).start();
		}

	}

	public void setJokeInfo(String rid, String user, int currentPostion) {
		this.ridId = rid;
		this.userid = user;
		this.currentPostion = currentPostion;
	}

	TextView loadmoretip;
	MyScrollView myScrollView;
	ProgressBar progressBarLoad;

	/**
	 * Passes the shared currentPage as it stands. The previous load already advanced it, so each
	 * scroll-triggered call fetches the next page: page 1 leaves it at 2, and the next call loads
	 * page 2.
	 */
	public void loadComment(String jokeId, MyScrollView myScrollView,
			ProgressBar progressBarLoad, TextView loadtip) {
		this.myScrollView = myScrollView;
		this.progressBarLoad = progressBarLoad;
		this.loadmoretip = loadtip;
		loadComment(jokeId, currentPage);

	}

	/**
	 * Clears the list and sets flag 2 without checking the network. The reload starts again from
	 * the first page, where a comment just posted shows.
	 */
	public void loadComment(String jokeId, ProgressDialog progressDialog) {
		this.jokeId = jokeId;
		this.progressDialog = progressDialog;
		flag = 2;
		pageindex = 0;
		currentPage = 1;
		evaluateItems.clear();
		if (getAdapter() != null) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
		new Thread(loadCommentRunnbale).start();
	}

	/**
	 * Handles the end of the list: closes the posting dialog, hides the progress bar and updates
	 * the tip.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (flag == 2) {
					progressDialog.cancel();
				}
				if (progressBarLoad != null) {

					progressBarLoad.setVisibility(View.GONE);
				}
				if (loadmoretip != null) {
					// CmtNum, when set, holds a decimal integer. Only the four-argument loadComment
					// sets it.
					if (CmtNum != null && Integer.valueOf(CmtNum) > 0) {
						// The tip stays with this text when the joke has comments; otherwise it is
						// hidden.
						loadmoretip.setText("没有更多了");
					} else {
						loadmoretip.setVisibility(View.GONE);
					}
				}
				break;
			}
		};
	};

}
