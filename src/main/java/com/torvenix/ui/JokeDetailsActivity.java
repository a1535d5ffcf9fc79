/*
 * Shows one joke at a time in a ViewPager that grows as the user swipes. Neighbouring jokes and
 * their comments are fetched on a shared executor, and the results are applied on the UI thread
 * through mHandler. onCreate builds three pages, fills the middle one from the serialized joke in
 * the intent, loads that joke's first comment page, and asks initPreAndNext for the jokes on
 * either side. When the user lands on the first or last page, the listener adds an empty page at
 * that end and fetches the next neighbour into it. A broadcast makes the shown page reload its
 * comments; the receiver is registered only when a joke arrived, and onDestroy unregisters it
 * under the same check.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.ResourcePool;
import com.torvenix.view.CommentEditText;
import com.torvenix.view.JokeDetailItemView;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;

public class JokeDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Action string the receiver is registered for; any broadcast carrying it makes the visible
	 * page reload its comments.
	 */
	private static final String ACTION = "com.torvenix.broadcast.CommentBroadCast";
	private ViewPagerAdapter adapter;
	JokeInfo centerJokeInfo;
	private CommentEditText commentEdit;
	String commentType;
	JokeInfo currentJokeInfo;
	JokeInfo joke;
	private JokeInfo jokeInfo_byIntent; // 当前的笑话
	private ImageButton mIBtnTopBack;// 返回按钮
	JokeInfo nextJokeInfo;
	ViewPagerAdapter pagerAdapter;
	JokeInfo preJokeInfo;
	SharedPreferences preferences;
	ProgressDialog progressDialog;
	private TextView title;
	private ViewPager viewPager;
	private boolean mIsCancled = false;
	ArrayList<JokeInfo> nearJokeInfosList = new ArrayList<JokeInfo>();
	private int commentIndex = 1;
	/**
	 * 这个变量 是 笑话详情里 pageview 的 3个View 分别存放 数据的 引用
	 */
	ArrayList<JokeDetailItemView> pageViewList = new ArrayList<JokeDetailItemView>();
	private JokeDetailItemView centerItemView; // the start page
	/**
	 * These flags are copied into initPreAndNext's final parameters, so changing them later does
	 * not affect a fetch already running.
	 */
	boolean loadPre = true; // 记录加载哪页数据
	boolean loadNext = true;// 记录加载哪页数据

	/**
	 * Message codes: 0 fills the first page with preJokeInfo, 2 fills the last page with
	 * nextJokeInfo, 1 sets comments on the start page, 4 sets comments on whichever page
	 * is shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages 0 and 2 read preJokeInfo, nextJokeInfo and the end pages when handled, not
			// when sent, so they use whatever the worker stored last and whichever pages are at
			// the ends at that moment.
			if (msg.what == 0) {
				pageViewList.get(0).initData(preJokeInfo);
			} else if (msg.what == 2) {
				pageViewList.get(pageViewList.size() - 1).initData(nextJokeInfo);
			} else if (msg.what == 1) {

				centerItemView.initComments((List<JokeComment>) msg.obj);
				centerItemView.refreshComments();
			} else if (msg.what == 4) {
				// The current item is read at handling time, so the comments land on whatever page
				// is showing then.
				pageViewList.get(viewPager.getCurrentItem()).initComments(
						(List<JokeComment>) msg.obj);
				pageViewList.get(viewPager.getCurrentItem()).refreshComments();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_details);
		preferences = this.getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		ActivityUtils.getInstance().pushActivity(this);
		progressDialog = MyProgressDialog.getInstance(JokeDetailsActivity.this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tv_joke_detail);
		// A launch intent without extras throws a NullPointerException here.
		jokeInfo_byIntent = (JokeInfo) getIntent().getExtras().getSerializable("jokeInfo");
		commentEdit = (CommentEditText) findViewById(R.id.comment_text);
		commentEdit.setOnClickListener(this);
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
		mIBtnTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			}
		});

		// 初始化笑话详情设置
		viewPager = (ViewPager) findViewById(R.id.myViewPager);

		// 初始化viewpager
		JokeDetailItemView centerView = new JokeDetailItemView(this);
		centerItemView = centerView;
		JokeDetailItemView preView = new JokeDetailItemView(this);
		JokeDetailItemView nextView = new JokeDetailItemView(this);
		pageViewList.add(preView);
		pageViewList.add(centerView);
		pageViewList.add(nextView);
		pagerAdapter = new ViewPagerAdapter(pageViewList);
		// The list is filled before the adapter is set; setCurrentItem(1) below then starts on the
		// middle page, leaving one page to swipe to on each side.
		viewPager.setAdapter(pagerAdapter);

		// 通过intent传过来的参数填充中间view
		centerJokeInfo = jokeInfo_byIntent; // 上个view将笑话传过来
		centerView.initData(centerJokeInfo); // 初始化笑话详情页面

		// 设置viewpager监听器
		if (centerJokeInfo != null) {
			loadCurrentComments(centerJokeInfo.getId());
			viewPager.setCurrentItem(1);
			viewPager.setOnPageChangeListener(new OnPagerChangeListener());
			initPreAndNext(centerJokeInfo.getId(), loadPre, loadNext); // 加载前后笑话评论

			// 注册广播接受者
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION);
			this.registerReceiver(myReceiver, filter);
		}

	}
	
	/**
	 * Grows the list by one empty page at the end being approached. Appending keeps every index,
	 * so the current item stays put. Prepending shifts all pages right by one, so the pager is
	 * moved to index 1, which holds the page that was just selected. Example: with [A,B,C] and
	 * index 0 (A) selected, the list becomes [N,A,B,C] and A is now at index 1.
	 */
	private void changeListOrder(boolean toRight){
		if(toRight){
			pageViewList.add(new JokeDetailItemView(JokeDetailsActivity.this)); 
		}else {
			pageViewList.add(0,new JokeDetailItemView(JokeDetailsActivity.this)); 
		}
		pagerAdapter.resetData(pageViewList);
		pagerAdapter.notifyDataSetChanged();
		
		if(!toRight){
			viewPager.setCurrentItem(1,true);
		}
		
	}

	/**
	 * 根据当前笑话id 加载前后笑话 参数 currentJokeid
	 * 
	 */
	private void initPreAndNext(final String currentJokeid,
			final boolean loadPre, final boolean loadNext) {
		// The end pages are captured before the task runs, so the fetched comments go to these
		// views even if the list grows meanwhile.
		final JokeDetailItemView preItemView = pageViewList.get(0);
		final JokeDetailItemView nextItemView = pageViewList.get(pageViewList.size() - 1);
		ResourcePool.getInstance().getExecutorService()
				.execute(new Runnable() {
					@Override
					public void run() {
						try {

							// Each neighbour is fetched on this worker thread, and its message is
							// sent even when the result is null; comments are only requested for a
							// non-null neighbour.
							if (loadPre) {
								// 前一个页面
								preJokeInfo = JokeProcess.getdetailNearjoke(
										currentJokeid, "no", false);
								Message messagepre = new Message();
								messagepre.what = 0;
								mHandler.sendMessage(messagepre);

								// 获取第一页评论 (the newest joke has no previous one; the next
								// one is still loaded below)
								if (preJokeInfo != null) {
									final List<JokeComment> jokeComments = JokeProcess
											.loadJokeComment(preJokeInfo.getId(), 1);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											preItemView.initComments(jokeComments);
										}
									});
								}
								// The dialog is cancelled on each path through run, including a
								// caught exception, which dismisses the one shown by
								// onPageSelected.
								progressDialog.cancel();
							}
							if (loadNext) {
								// 后一个页面
								nextJokeInfo = JokeProcess.getdetailNearjoke(
										currentJokeid, "yes", false);
								Message messagenext = new Message();
								messagenext.what = 2;
								mHandler.sendMessage(messagenext);

								// 获取第一页评论 (the oldest joke has no next one)
								if (nextJokeInfo != null) {
									final List<JokeComment> jokeComments = JokeProcess
											.loadJokeComment(nextJokeInfo.getId(), 1);

									mHandler.post(new Runnable() {
										@Override
										public void run() {
											nextItemView.initComments(jokeComments);
										}
									});
								}
								progressDialog.cancel();
							} else {
								progressDialog.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.cancel();
						}
					}
				});
	}

	/**
	 * Fetches comment page 1 for the start joke off the UI thread and passes the list as message
	 * 1. A failure is only printed, so the start page is left without comments.
	 */
	private void loadCurrentComments(final String currentJokeid) {
		ResourcePool.getInstance().getExecutorService()
				.execute(new Runnable() {
					@Override
					public void run() {
						try {
							List<JokeComment> jokeComments = JokeProcess
									.loadJokeComment(currentJokeid, 1);
							Message message = new Message();
							message.what = 1;
							message.obj = jokeComments;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Takes a View so it can serve as a click handler; the keyboard is hidden before
	 * ContributeActivity opens.
	 */
	public void contribute(View view) {
		Intent intent = new Intent(this, ContributeActivity.class);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_text:
			Intent intent = new Intent(this, CommentActivity.class);
			// Sends the joke on the visible page, which after swiping is not necessarily the joke
			// the activity was opened with.
			intent.putExtra("jokeInfoComment", pageViewList.get(viewPager.getCurrentItem()).getCurrentJokeInfo());
			startActivityForResult(intent, 110);
			break;

		default:
			break;
		}
	}

	private ArrayList<String> mImageUrls = new ArrayList<String>();

	/**
	 * Records each image source the HTML parser asks for and returns null, so no drawable is
	 * supplied for it.
	 */
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			mImageUrls.add(source);
			return null;
		}

	};

	/**
	 * Wraps the live page list; both the constructor and resetData keep the reference they are
	 * given, so changes to pageViewList are seen directly.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		ArrayList<JokeDetailItemView> lstView;

		public ViewPagerAdapter(ArrayList<JokeDetailItemView> listViews) {
			lstView = listViews;
		}
		
		public void resetData(ArrayList<JokeDetailItemView> listViews) {
			lstView=listViews;
		}

		@Override
		public int getCount() {
			return lstView.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager destroy and re-instantiate every page on
			// notifyDataSetChanged, which changeListOrder and onResume rely on.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A re-instantiated page may still be attached to its old container, and adding a view
			// that already has a parent throws IllegalStateException, so it is detached first.
			if (lstView.get(position).getParent() != null) {
				ViewGroup parent = (ViewGroup) lstView.get(position)
						.getParent();
				parent.removeView(lstView.get(position));
			}
			container.addView(lstView.get(position));

			return lstView.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * viewpager滑动监听
	 * 
	 */
	class OnPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 根据滑到的页面不同 配置加载下一个笑话还是前一个笑话
		 */
		@Override
		public void onPageSelected(int arg0) {
			// Pages that are still empty are ignored. Otherwise the dialog is shown, and it is
			// cancelled either here for an inner page or by initPreAndNext after fetching.
			if (!pageViewList.get(arg0).isEmpty()) {
				progressDialog.show();
				
				pageViewList.get(arg0).refreshComments();
				// Reaching index 0 prepends a page and fetches only the joke before preJokeInfo.
				// Reaching the last index appends a page and fetches only the joke after
				// nextJokeInfo.
				if (arg0 == 0) {
					loadPre = true;
					loadNext = false;
					changeListOrder(false);
					initPreAndNext(preJokeInfo.getId(), loadPre, loadNext);
					
				} else if (arg0 == pageViewList.size() - 1) {
					loadPre = false;
					loadNext = true;
					changeListOrder(true);
					initPreAndNext(nextJokeInfo.getId(), loadPre, loadNext);
					
				}else{
					progressDialog.cancel();
				}
			}
		}
	}

	/*
	 * 广播接受者
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the page showing when the broadcast arrives.
			pageViewList.get(viewPager.getCurrentItem()).reloadComments();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Forces every page to be rebuilt whenever the activity returns to the foreground.
		viewPager.getAdapter().notifyDataSetChanged();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		commentIndex = 1;
		if (centerJokeInfo != null) {
			// Guarded by the same check as registration in onCreate, since unregistering a
			// receiver that was never registered throws IllegalArgumentException.
			unregisterReceiver(myReceiver);
		}
	}
}
