/*
 * Shows a swipeable pager of video detail pages, starting from the JokeInfo passed in the
 * "videoDetailInfo" extra. onCreate builds a single page and loads its first page of comments on a
 * pool thread. The comments reach mHandler as a Message and are applied to whichever page the
 * ViewPager shows when the message arrives. When the user settles on the first or last page, an
 * empty page is added on that side, so swiping can continue. A broadcast with ACTION reloads the
 * visible page's comments; the receiver is registered only for a non-null joke, and onDestroy
 * unregisters it under the same test.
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
import com.torvenix.view.VideoDetailItemView;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情，支持滑动切换
 *
 */
public class VideoDetailsActivity extends BaseActivity implements View.OnClickListener{
	private ViewPagerAdapter adapter;
	private ImageButton mIBtnTopBack;
	private TextView title;
	private JokeInfo jokeInfo_byIntent;
	private CommentEditText commentEdit;
	SharedPreferences preferences;
	private ViewPager viewPager;
	String commentType;
	JokeInfo joke;
	ProgressDialog progressDialog;
	ArrayList<JokeInfo> nearJokeInfosList= new ArrayList<JokeInfo>();
	private int commentIndex=1;
	JokeInfo currentJokeInfo;
	ArrayList<VideoDetailItemView> pageViewList = new ArrayList<VideoDetailItemView>();
	JokeInfo centerJokeInfo;
	boolean loadPre=true;
	boolean loadNext=true;
	ViewPagerAdapter pagerAdapter;
	/**
	 * Created on the main thread in a field initializer, so it binds to the main looper and its
	 * callbacks can touch views. Codes 1 and 4 are handled the same way; loadCurrentComments sends
	 * 1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				pageViewList.get(viewPager.getCurrentItem()).initComments((List<JokeComment>) msg.obj);
				pageViewList.get(viewPager.getCurrentItem()).refreshComments();
			}else if(msg.what==4){
				pageViewList.get(viewPager.getCurrentItem()).initComments((List<JokeComment>) msg.obj);
				pageViewList.get(viewPager.getCurrentItem()).refreshComments();
			}
		}
	};

	/** 用于缓存下载的url */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	/**
	 * Records each image source the Html parser meets in mImageUrls, and returns null so that no
	 * image is drawn in the text.
	 */
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			mImageUrls.add(source);
			return null;
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joke_details);
		preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		ActivityUtils.getInstance().pushActivity(this);
		progressDialog= MyProgressDialog.getInstance(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tv_joke_detail);
		// getExtras() must be non-null or this throws; the serialized joke itself may be null,
		// which the check below handles.
		jokeInfo_byIntent =(JokeInfo) getIntent().getExtras().getSerializable("videoDetailInfo");

		commentEdit = (CommentEditText) findViewById(R.id.comment_text);
		commentEdit.setOnClickListener(this);
		mIBtnTopBack= (ImageButton) findViewById(R.id.ibtn_top_back);
		mIBtnTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

			}
		});
		viewPager = (ViewPager) findViewById(R.id.myViewPager);
		VideoDetailItemView centerView=new VideoDetailItemView(this);

		pageViewList.add(centerView);
		pagerAdapter = new ViewPagerAdapter(pageViewList);

		viewPager.setAdapter(pagerAdapter);

		centerJokeInfo=jokeInfo_byIntent;
		centerView.initData(centerJokeInfo);

		if (centerJokeInfo != null) {
			loadCurrentComments(centerJokeInfo.getId());
			// With only one page, ViewPager clamps this index to the last item, so the single page
			// stays shown.
			viewPager.setCurrentItem(1);
			viewPager.setOnPageChangeListener(new OnPagerChangeListener());
			IntentFilter filter= new IntentFilter();
			filter.addAction(ACTION);
			// Registered only inside this null check; onDestroy repeats the same check so that
			// unregisterReceiver is never called without a matching registration.
			registerReceiver(myReceiver, filter);
		}
	}
	/**
	 * Grows the page list on the side the user reached. Prepending shifts every page right by one,
	 * so the current item is moved to 1 to keep the same page on screen. Example: [A,B] viewing A
	 * at 0, prepend gives [N,A,B], and setCurrentItem(1) still shows A.
	 */
	private void changeListOrder(boolean toRight) {
		// 在滑动方向的一端追加新的页面
		if (toRight) {
			pageViewList.add(new VideoDetailItemView(this));
		} else {
			pageViewList.add(0, new VideoDetailItemView(this));
		}
		// Passes the same list object the adapter already holds; notifyDataSetChanged then
		// rebuilds every page, because getItemPosition returns POSITION_NONE.
		pagerAdapter.resetData(pageViewList);

		pagerAdapter.notifyDataSetChanged();
		if (!toRight) {
			viewPager.setCurrentItem(1,true);
		}
	}

	/**
	 * 加载当前页面的评论
	 */
	private void loadCurrentComments(String currentJokeid){
		// Always requests comment page 1. On any exception the trace is printed and no message is
		// sent, so the page keeps whatever comments it had.
		ResourcePool.getInstance().getExecutorService().execute(new Runnable(){
			public void run() {
				try {
					List<JokeComment> jokeComments= JokeProcess.loadJokeComment(currentJokeid, 1);
					Message message= new Message();
					message.what=1;
					message.obj=jokeComments;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void contribute(View v) {
		Intent intent = new Intent(this, ContributeActivity.class);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_text:
				Intent intent = new Intent(this, CommentVideoActivity.class);
				// Sends the joke of the visible page, not the one from the intent, so comments go
				// to the page the user has swiped to; 110 is the request code.
				intent.putExtra("jokeInfoComment", pageViewList.get(viewPager.getCurrentItem()).getCurrentJokeInfo());
				startActivityForResult(intent,110);
				break;
		}
	}
	class ViewPagerAdapter extends PagerAdapter{
		ArrayList<VideoDetailItemView> lstView;
		public ViewPagerAdapter(ArrayList<VideoDetailItemView> listViews){
			this.lstView=listViews;
		}
		public void resetData(ArrayList<VideoDetailItemView> listViews){
			this.lstView=listViews;
		}
		@Override
		public int getCount() {
			return lstView.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, which
			// lets the list be reordered freely in changeListOrder.
			return POSITION_NONE;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instances are reused across rebuilds, so a view may still be attached
			// to a parent; it must be detached first, or addView throws.
			if (lstView.get(position).getParent()!=null){
				ViewGroup vg = (ViewGroup) lstView.get(position).getParent();
				vg.removeView(lstView.get(position));
			}
			container.addView(lstView.get(position));
			return lstView.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container,int position, Object object){
			container.removeView(lstView.get(position));
		}
	}
	class OnPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// Empty pages are skipped. Reaching index 0 extends the list to the left, and reaching
			// the last index extends it to the right; loadPre and loadNext record the direction.
			// The progress dialog is cancelled here only for middle pages.
			if(!pageViewList.get(position).isEmpty()) {
				progressDialog.show();
				pageViewList.get(position).refreshComments();
				if (position == 0) {
					loadPre = true;
					loadNext = false;
					changeListOrder(false);
				} else if (position == pageViewList.size() - 1) {
					loadPre = false;
					loadNext = true;
					changeListOrder(true);
				} else {
					progressDialog.cancel();
				}
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Forces every page to be recreated, through POSITION_NONE, whenever the activity comes
		// back to the foreground.
		viewPager.getAdapter().notifyDataSetChanged();
	}


	private static final String ACTION="com.torvenix.broadcast.CommentBroadCast";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		commentIndex=1;
		if (centerJokeInfo!=null){
			unregisterReceiver(myReceiver);
		}
		// Sets the shared flag in JokeApplication and releases the player of every page, including
		// pages never shown.
		JokeApplication.isPlaying=true;
		for (VideoDetailItemView page : pageViewList) {
			page.releasePlayer();
		}
	}
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads comments of the page visible when the broadcast arrives.
			pageViewList.get(viewPager.getCurrentItem()).reloadComments();
		}
	};

}
