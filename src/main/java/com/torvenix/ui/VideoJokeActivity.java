/*
 * Fragment that shows a pull-to-refresh list of video jokes, loaded 15 at a time. onCreateView
 * starts a thread for the link lists and friend recommendations, loads page 1 through an
 * AsyncTask, shows the avatar and starts an integral task. Pulling down resets mCurrentPage to 1;
 * pulling up increments it before loading, and an empty or failed load rolls it back. The scroll
 * listener hides or shows the title bar, and passes the same flag to BottomBar, but the title only
 * changes when "is_auto_full_screen" is on.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.torvenix.adapter.VideoViewAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.UserUtils;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 视频列表界面
 * 
 */
public class VideoJokeActivity extends BaseFragment implements View.OnClickListener {

	private ImageView header_loginBtn;
	public static Boolean isLogin;
	public static RequestQueue queue;
	private TextView titleView;
	private ImageView contributeBtn;
	private PullToRefreshListView videoListListView;
	private int page = 1;
	private int mCurrentPage = 1;
	private RelativeLayout myListViewLayout;
	private ArrayList<JokeInfo> mData = null;
	/**
	 * Static, so the link lists are shared by every instance of this fragment and kept across
	 * recreations; each load reassigns them.
	 */
	private static ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	private static ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	ArrayList<JokeInfo> piclist = new ArrayList<JokeInfo>();

	ProgressBar progressBar;
	SharedPreferences preferences;
	private GetIntegralAsyncTask mGetIntegralAsyncTask;
	private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;
	/**
	 * True only during a finger drag, so flings and programmatic scrolls do not toggle the bars in
	 * onScroll.
	 */
	private boolean scrollFlag = false;
	private RelativeLayout contactus_title;
	private VideoViewAdapter adapter;
	private BaiduModAd baiduModAd;
	/**
	 * Last first-visible index seen during a drag; comparing it with the new one gives the scroll
	 * direction.
	 */
	private int lastVisibleItemPosition = 0;
	ArrayList<JokeInfo> videoList =new  ArrayList<JokeInfo>();
	private ArrayList<User> friendsRecommend=new ArrayList<User>();
	static ArrayList<JokeInfo> TopHotjokelist=new ArrayList<JokeInfo>();
	private LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view = inflater.inflate(R.layout.funning_pic, container, false);
		ActivityUtils.getInstance().pushActivity(getActivity());
		ActivityUtils.getInstance().pushActivity(getActivity());
		init(view);
		return view;
	}

	public void init(View view) {
		contributeBtn = (ImageView) view.findViewById(R.id.contribute_btn);
		contributeBtn.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("视频");
		myListViewLayout = (RelativeLayout) view.findViewById(R.id.myLayout);
		header_loginBtn = (ImageView) view.findViewById(R.id.user_header);
		header_loginBtn.setOnClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.picsProgressBar);
		preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		contactus_title = (RelativeLayout) view
				.findViewById(R.id.contactus_title);
		videoListListView = (PullToRefreshListView) view
				.findViewById(R.id.ptr_listview);
		videoListListView.getRefreshableView().setHeaderDividersEnabled(false);
		videoListListView.getRefreshableView().setDividerHeight(14);
		baiduModAd = new BaiduModAd(getActivity(), videoListListView
				.getRefreshableView());
		VideoJokeActivity.TopHotjokelist.clear();
		piclist.clear();
		hideKeyBoard(view);
		// Fills the link lists and friend recommendations off the main thread;
		// loadVideoJokeList retries the link list and the friend list if they are still empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				esLink_list = JokeProcess.EsLink();
				esLink_list_advice = JokeProcess.EsLink(3947, true,
						mCurrentPage, 8);
				// 推荐好友
				friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity())); 
			}
		}).start();
		getJokeListInfo();
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn, getImageUrl(preferences),
					R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
		videoListListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 1;
    		   	loadVideoJokeList("", 1, 15, true);

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number goes up before the load. onPostExecute steps it back if nothing
				// comes, so repeated pulls at the end stay on the same page.
				mCurrentPage++;
				loadVideoJokeList("", mCurrentPage, 15, true);
			}
			
		});
		final ListView  vListView =  videoListListView.getRefreshableView();
		videoListListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				// When the list rests at its last item, the title is hidden; at its first item it
				// is shown. If both are true, as in a short list, it ends up shown.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					if(vListView.getLastVisiblePosition() == (vListView.getCount() - 1)){
						refreshFillScreen(true);
						BottomBar.refreBottom(true,getActivity());
					}
					if(vListView.getFirstVisiblePosition() == 0){
						refreshFillScreen(false);
						BottomBar.refreBottom(false,getActivity());
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollFlag) {
					
					// Moving further down the list shows the title, and moving back up hides it.
					// Example: last 3, new first 5, so the title is shown and last becomes 5.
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_header:
				Intent intent = new Intent(getActivity(), MyContributeActivity.class);
				intent.putExtra("flag", 4);
				getActivity().startActivity(intent);
				break;
			case R.id.contribute_btn:
				Intent intent2 = new Intent(getActivity(), ContributeActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a umeng page session that onPause ends, redraws the list, reloads the
		// avatar and starts a fresh integral task.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn, getImageUrl(preferences),
					R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
	}

	
    /**
     * 获取视频的列表
     */
    public void getJokeListInfo(){
    	loadVideoJokeList("", 1, 15, false);
    }
    /**
     * 加载视频列表
     */
	private void loadVideoJokeList(final String keyword,final int pageIndex,
			final int pageSize, final boolean isPull) {
		mGetDataTask = new AsyncTask<String, Void, ArrayList<JokeInfo>>() {
			@Override
			protected ArrayList<JokeInfo> doInBackground(
					String... params) {
				// Runs on a worker thread. Friend recommendations and, on page 1, the link list
				// are fetched again if the startup thread left them empty. The branch follows
				// mCurrentPage rather than pageIndex, though both are equal for every shown
				// caller.
				try {
					ArrayList<EditSystemField> hotVideoAd=new ArrayList<EditSystemField>();
					String account=UserUtils.getAccount(getActivity());
					if (friendsRecommend==null || friendsRecommend.size()==0) {
						friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
					}
					if( mCurrentPage == 1){
						if(videoList != null){
							videoList.clear();
						}
						if (esLink_list == null || esLink_list.size() == 0) {
							esLink_list = JokeProcess.EsLink();
						}
						if (baiduModAd!=null){
							baiduModAd.obtainAD();
						}
						ArrayList<JokeInfo>videoJokeInfos= JokeProcess.videoJokeList(keyword, pageIndex, pageSize);
						videoList.addAll(videoJokeInfos);
					}else{
						// Later pages rebuild videoList with only the new page's items, since
						// onPostExecute appends them to mData.
						videoList.clear();
						if (mCurrentPage>=2){
							videoList.add(new JokeInfo());	//添加对象，作为小编鉴赏位置的占位
						}
						JokeProcess.videoJokeList(keyword, pageIndex, pageSize);
						for (JokeInfo jokeInfo : JokeProcess.videoJokeList(keyword, pageIndex,pageSize)) {
							videoList.add(jokeInfo);
						}
					}
					esLink_list_advice = JokeProcess.EsLink(3947, true,mCurrentPage, 8);
	                // Any exception, including one from sort, yields null, which onPostExecute
	                // treats like an empty page.
	                return baiduModAd.sort(videoList);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(
					ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
				videoListListView.onRefreshComplete();
				mGetDataTask = null;
				// The refresh animation is stopped before this check, but nothing else is touched
				// once the fragment is detached.
				if (getActivity() == null) return;
				if (result != null && result.size() != 0) {
					progressBar.setVisibility(View.GONE);
					// Page 1 gets a new mData and a new adapter; later pages append to mData and
					// reuse the adapter, or build both if page 1 never loaded.
					if (mCurrentPage == 1 || mData == null) {
						mData = new ArrayList<JokeInfo>();
						mData.addAll(result);
						adapter = new VideoViewAdapter(getActivity(), mData,
								"视频", esLink_list, esLink_list_advice, mCurrentPage, friendsRecommend);
						videoListListView.setAdapter(adapter);
					} else {
						mData.addAll(result);
					}
					adapter.notifyDataSetChanged();
				} else {
					videoListListView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// Example: a pull-up from page 2 asks for page 3; an empty result sets
					// mCurrentPage back to 2 and, since isPull is true, shows the toast. The
					// initial load passes false, so it never shows the toast.
					if (mCurrentPage > 1) {
						mCurrentPage--;
					}
					if (isPull) {
						Toast.makeText(getActivity(), "没有更多了!",
								Toast.LENGTH_SHORT).show();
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
	 * The preference is read on every call and defaults to false; when it is off, the title bar is
	 * left as it is. isGone true hides the title, false shows it.
	 */
	public void refreshFillScreen(boolean isGone) {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		boolean isAutoFullScreen = sharedPreferences.getBoolean(
				"is_auto_full_screen", false);
		if (isAutoFullScreen) {
			if (isGone) {
				contactus_title.setVisibility(View.GONE);
			} else {
				contactus_title.setVisibility(View.VISIBLE);
			}
		}
	}
}
