/*
 * Shows a paged list of jokes in a pull-to-refresh list, plus two top navigation tabs, a
 * contribute button and a header button that opens the user's contributions. onCreateView builds
 * the controls, starts a background thread that fetches link lists and friend recommendations, and
 * triggers the first load through loadJokeList. loadJokeList runs an AsyncTask that fills jokelist
 * from the server, orders it with the ad helper and hands it to onPostExecute, which binds or
 * extends mData and the adapter. mCurrentPage is shared by the refresh listener, the background
 * task and onPostExecute, and scroll events hide or show the title bar when automatic full screen
 * is enabled.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.user.BitmapImageCache;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.UserUtils;
import com.torvenix.view.BottomBar;
import com.torvenix.view.PopWindow;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshBase.OnRefreshListener2;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class JokeActivity extends BaseFragment implements OnClickListener{
	
	private ImageView contributeBtn;
	private PopWindow popWindow;
	private LayoutInflater inflater;
	RelativeLayout backLayout;
	private TextView title;
	private ImageView writeImageView;
	private RelativeLayout pagerLayout;
	/**
	 * Intended to hold one view per pager page.
	 */
	private List<View> list = new ArrayList<View>();
	private ViewPager mainPager;
	private TextView nav_news_line, nav_news_line2, nav_hot_line, nav_hot_line2, nav_news, nav_hot;
	private List<BaseAdapter> adapterList = new ArrayList<BaseAdapter>();
	/**
	 * Shared layout rules for list views: below the top title, above the navigation bar, with an 8
	 * pixel margin on every side.
	 */
	private RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	String selectedText = "全部";
	/**
	 * Page to request next: pull-down resets it to 1, pull-up increments it, and an empty result
	 * steps it back.
	 */
	private  int mCurrentPage = 1;
	ProgressBar progressBar;
	private PullToRefreshListView jokeListView;
	private BaiduModAd baiduModAd;
	private ArrayList<JokeInfo> jokeItems;
	/**
	 * Rows bound to the list adapter; null until the first non-empty result arrives.
	 */
	private ArrayList<JokeInfo> mData = null;
	private ListViewAdapter jokeListviewAdapter ;
	private ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	private ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	private ArrayList<User> friendsRecommend = new ArrayList<User>();
	private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;
	private ExecutorService executorService; // 线程池
	private RelativeLayout contactus_title ;
	/**
	 * Static, so it is shared by every instance; initControls clears it and page 1 loads replace
	 * it.
	 */
	static ArrayList<JokeInfo>TopHotjokelist = new ArrayList<JokeInfo>();
	/**
	 * Scratch list rebuilt by each background load before being sorted into the result.
	 */
	ArrayList<JokeInfo> jokelist =  new ArrayList<JokeInfo>();
	private ImageView header_loginBtn;
	private BaseFragment.GetIntegralAsyncTask mGetIntegralAsyncTask;
	SharedPreferences preferences;
	public static Boolean isLogin;
	/**
	 * Created once from the application context and reused by later instances, so it does not hold
	 * onto one activity.
	 */
	public static RequestQueue queue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.joke_activity, container,false);
		ActivityUtils.getInstance().pushActivity(getActivity());
		initControls(view);
		return view;
	}
	private void initControls(View v) {
		title =  (TextView) v.findViewById(R.id.title);
		title.setText(R.string.tv_elraro_joke);
		writeImageView =  (ImageView) v.findViewById(R.id.contribute_btn);
		pagerLayout =  (RelativeLayout) v.findViewById(R.id.pagerLayout);
		nav_news_line = (TextView) v.findViewById(R.id.nav_news_line);
		nav_news_line2 = (TextView) v.findViewById(R.id.nav_news_line2);
		nav_hot_line = (TextView) v.findViewById(R.id.nav_hot_line);
		nav_hot_line2 = (TextView) v.findViewById(R.id.nav_hot_line2);
		nav_news = (TextView) v.findViewById(R.id.nav_news);
		nav_hot = (TextView) v.findViewById(R.id.nav_hot);

		contactus_title =(RelativeLayout) v.findViewById(R.id.contactus_title);
		jokeListView = (PullToRefreshListView) v.findViewById(R.id.ptr_listview);
		jokeListView.getRefreshableView().setHeaderDividersEnabled(false);
		jokeListView.getRefreshableView().setDividerHeight(9);
		baiduModAd= new BaiduModAd(getActivity(), jokeListView.getRefreshableView());
		TopHotjokelist.clear();
		jokelist.clear();
		hideKeyBoard(v);
		// Runs alongside the first loadJokeList task; that task fetches friendsRecommend and
		// esLink_list itself whenever they are still null or empty, so either order gives it data.
		new Thread(new Runnable() {
			@Override
			public void run() {
				esLink_list  = JokeProcess.EsLink();
				esLink_list_advice  = JokeProcess.EsLink(3947, true, mCurrentPage, 8);
				friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
			}
		}).start();
		// The initial load passes false, so an empty or failed result shows no toast.
		getJokeListInfo(false);
		jokeListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshFillScreen(true);
				// Resetting to 1 makes loadJokeList rebuild the first page and onPostExecute
				// replace mData instead of appending.
				mCurrentPage = 1;
				loadJokeList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFillScreen(false);
				// Page numbers advance before the load; if it comes back empty, onPostExecute
				// steps mCurrentPage back down so the next pull asks for the same page again.
				mCurrentPage += 1;
				loadJokeList(true);
			}
		});
		jokeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The offset of one maps a ListView position to its index in mData, since one row
				// sits ahead of the data rows.
				JokeInfo jokeInfo = mData.get(position - 1);
				intent.putExtra("jokeInfo", jokeInfo);
				intent.setClass(getActivity(), JokeDetailsActivity.class);
				startActivity(intent);
			}
		});

		final ListView vListView= jokeListView.getRefreshableView();
		jokeListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				{
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
						scrollFlag = false;
						// 判断滚动到底部
						if (vListView.getLastVisiblePosition() == (vListView.getCount() - 1)) {
							refreshFillScreen(true);
							BottomBar.refreBottom(true, getActivity());
						}
						// 判断滚动到顶部
						if (vListView.getFirstVisiblePosition() == 0) {
							refreshFillScreen(false);
							BottomBar.refreBottom(false, getActivity());
						}
						break;

					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						scrollFlag = true;
						break;
					case OnScrollListener.SCROLL_STATE_FLING: 
						scrollFlag = false;
						break;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only touch-driven scrolling is tracked, because flinging and idle states clear
				// scrollFlag.
				if (scrollFlag) {
					// Example: lastVisibleItemPosition 3 and firstVisibleItem 5 gives
					// refreshFillScreen(false), then the stored position becomes 5 so the next
					// event compares against 5.
					if (firstVisibleItem > lastVisibleItemPosition) {
						refreshFillScreen(false);
						BottomBar.refreBottom(false, getActivity());
					}
					if (firstVisibleItem < lastVisibleItemPosition) {
						refreshFillScreen(true);
						BottomBar.refreBottom(true, getActivity());
					}
					if (firstVisibleItem != lastVisibleItemPosition) {
						lastVisibleItemPosition = firstVisibleItem;
					}
				}
			}    
		});


		nav_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainPager.setCurrentItem(0);
				changeTopNav(0);
			}

		});

		nav_hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainPager.setCurrentItem(1);
				changeTopNav(1);
			}
		});



		contributeBtn = (ImageView)  v.findViewById(R.id.contribute_btn);
		backLayout =  (RelativeLayout) v.findViewById(R.id.backLayout);
		contributeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ContributeActivity.class);
				startActivity(intent);
			}
		});

		mainPager = (ViewPager) v.findViewById(R.id.mainViewPager);
		progressBar = (ProgressBar)  v.findViewById(R.id.mainProgressBar);
		listLayoutParams.addRule(RelativeLayout.BELOW, R.id.main_top_title);
		listLayoutParams.addRule(RelativeLayout.ABOVE, R.id.navigation);
		listLayoutParams.leftMargin = 8;
		listLayoutParams.rightMargin = 8;
		listLayoutParams.topMargin = 8;
		listLayoutParams.bottomMargin = 8;

		// Same preference file that refreshFillScreen reads for the full screen setting.
		preferences=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		if (queue == null) {
			queue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		ImageLoader imageLoader = new ImageLoader(queue, new BitmapImageCache());
		 
		header_loginBtn = (ImageView)  v.findViewById(R.id.user_header);
		header_loginBtn.setOnClickListener(this);
		  
		// The integral task is started here and again on every onResume.
		mGetIntegralAsyncTask = new BaseFragment.GetIntegralAsyncTask(preferences);
    		mGetIntegralAsyncTask.execute();
	}

	/**
	 * 获取信息
	 */
	public void getJokeListInfo(boolean isPull){
		loadJokeList(false);
	}

	public void changeTopNav(int index) {
		// Index 0 highlights the first tab; any other index highlights the second.
		if (index == 0) {
			nav_news_line.setVisibility(View.VISIBLE);
			nav_hot_line.setVisibility(View.VISIBLE);
			nav_news_line2.setVisibility(View.GONE);
			nav_hot_line2.setVisibility(View.GONE);
			nav_news.setTextColor(Color.parseColor("#1abc9c"));
			nav_hot.setTextColor(Color.parseColor("#647279"));
		} else  {
			nav_news_line.setVisibility(View.GONE);
			nav_hot_line.setVisibility(View.GONE);
			nav_hot_line2.setVisibility(View.VISIBLE);
			nav_news_line2.setVisibility(View.VISIBLE);
			nav_news.setTextColor(Color.parseColor("#647279"));
			nav_hot.setTextColor(Color.parseColor("#1abc9c"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		// Refreshes the first two adapters only when the list has any entries, so it relies on
		// both being present together.
		if(adapterList.size()!=0){
			adapterList.get(0).notifyDataSetChanged();
			adapterList.get(1).notifyDataSetChanged();
		}
		// Reloads the header image on every resume, falling back to the menu icon drawable.
		AsynImageLoader.getInstance().showImageAsyn(header_loginBtn, getImageUrl(preferences), R.drawable.nav_menu);
		mGetIntegralAsyncTask = new BaseFragment.GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_header:
			Intent intent=new Intent(getActivity(), MyContributeActivity.class);
			// The value 4 is passed as the "flag" extra to MyContributeActivity.
			intent.putExtra("flag", 4);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void loadJokeList(final boolean isPull) {
		mGetDataTask =new AsyncTask<String, Void, ArrayList<JokeInfo>>() {
			@Override
			protected ArrayList<JokeInfo>  doInBackground(String... params) {	
				ArrayList<JokeInfo> list = null;
				try {	
					// This result is discarded; the account is read again where it is needed.
					UserUtils.getAccount(getActivity());
					if(friendsRecommend==null||friendsRecommend.size()==0){
						friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
					}
					// Page 1 is made of top hot jokes first, then regular jokes to fill up to 15
					// items.
					if(mCurrentPage ==1){
						if(baiduModAd !=null){
							// Ads are fetched only for page 1, before baiduModAd.sort mixes them
							// into the list below.
							baiduModAd.obtainAD();
						}
						jokelist.clear();
						if(esLink_list==null||esLink_list.size()==0){
							esLink_list = JokeProcess.EsLink();
						}
						TopHotjokelist = JokeProcess.TopHotJoke("joke");
						for(JokeInfo jokeInfo :TopHotjokelist){
							// Items with neither a title nor content are skipped.
							if(!TextUtils.isEmpty(jokeInfo.getTitle())||!TextUtils.isEmpty(jokeInfo.getContent())){
								jokelist.add(jokeInfo);
							}
						}
						// Example: 6 top hot jokes gives JokeList(1, 9). The count uses the
						// unfiltered size, so skipped items are not replaced.
						if(TopHotjokelist.size()<15){
							ArrayList<JokeInfo>tmp = JokeProcess.JokeList(mCurrentPage, (15 - TopHotjokelist.size()));
							for(JokeInfo jokeInfo :tmp){
								if(!TextUtils.isEmpty(jokeInfo.getTitle())||!TextUtils.isEmpty(jokeInfo.getContent())){
									jokelist.add(jokeInfo);
								}
							}
						}
					}else{
						jokelist.clear();
						Log.e("mCurrentPage", "mCurrentPage:" + mCurrentPage);
						// Later pages start with a blank item and an item whose id is
						// "elraroFriRecommend", followed by up to 15 jokes. A page with no jokes
						// stays empty, so the pull past the end says "没有更多了!".
						ArrayList<JokeInfo>tmp = JokeProcess.JokeList(mCurrentPage, 15);
						if (mCurrentPage >= 2 && tmp.size() > 0) {
							jokelist.add(new JokeInfo());
							JokeInfo jokeInfo = new JokeInfo();
							jokeInfo.setId("elraroFriRecommend");
							jokelist.add(jokeInfo);
						}
						for(JokeInfo jokeInfo :tmp){
							if(!TextUtils.isEmpty(jokeInfo.getTitle())||!TextUtils.isEmpty(jokeInfo.getContent())){
								jokelist.add(jokeInfo);
							}
						}
					}
					// Advice links are fetched again for the current page on every load.
					esLink_list_advice =JokeProcess.EsLink(3947, true, mCurrentPage, 8);
					list = baiduModAd.sort(jokelist);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
				// Completes the refresh before the activity check, so the refresh indicator is
				// reset even after the fragment has detached.
				jokeListView.onRefreshComplete();
				mGetDataTask = null;
				// Skips all UI work once the fragment has no activity.
				if (getActivity() == null) return;
				// Page 1 replaces mData and the adapter. Later pages append to mData, or build it
				// if page 1 never loaded.
				if (result != null && result.size() != 0) {
					progressBar.setVisibility(View.GONE);
					// Checking mData == null lets a later page build the adapter when page 1 never
					// returned data.
					if (mCurrentPage == 1 || mData == null) {
						mData = new ArrayList<JokeInfo>();
						mData.addAll(result);
						jokeListviewAdapter = new ListViewAdapter(getActivity(), mData, "笑话",esLink_list, esLink_list_advice, mCurrentPage,friendsRecommend);
						jokeListView.setAdapter(jokeListviewAdapter);
					} else {
						mData.addAll(result);
						
					}
					jokeListviewAdapter.notifyDataSetChanged();
				} else {
					jokeListView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// Example: page 3 returns nothing, so mCurrentPage goes back to 2 and the next
					// pull-up requests 3 again. Page 1 is never decremented.
					if (mCurrentPage > 1) {
						mCurrentPage -= 1;
					}
					if (isPull) {
						// A null result means the task failed; an empty one means the page had no
						// items.
						Toast.makeText(getActivity(), result == null ? "网络异常" : "没有更多了!", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				mGetDataTask = null;
			}
		}.execute();
	}
	/**
	 * True only while the user is dragging the list, and set by onScrollStateChanged.
	 */
	private boolean scrollFlag = false;
	/**
	 * First visible position from the last tracked scroll event, which onScroll compares against
	 * to tell direction.
	 */
	private int lastVisibleItemPosition = 0;
	/**
	 * isGone true hides the title bar and the bottom bar, and false shows both. Nothing changes
	 * unless the "is_auto_full_screen" preference is true, which defaults to false.
	 */
	public void refreshFillScreen(boolean isGone) {
		boolean mIsFullScreen =
				getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("is_auto_full_screen", false);
		if(mIsFullScreen){
			if(isGone){
				contactus_title.setVisibility(View.GONE);
				BottomBar.refreBottom(true, getActivity());
			}else{

				contactus_title.setVisibility(View.VISIBLE);
				BottomBar.refreBottom(false, getActivity());
			}
		}
	}

	
}
