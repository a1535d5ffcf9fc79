/*
 * Shows a paged, pull-to-refresh list of JokeInfo items and opens a tapped item in
 * JokeDetailsActivity. onCreateView inflates the layout and calls initViews, which wires up the
 * list, starts a background thread for link and friend data, and requests page 1 through
 * getJokeListInfo. Pull-down resets mCurrentPage to 1 and pull-up advances it, and both go through
 * loadJokeList. Its AsyncTask builds the page off the main thread, and its onPostExecute either
 * replaces mData and the adapter (page 1) or appends to mData. Scroll callbacks call
 * MainActivity.refreshFillScreen and BottomBar.refreBottom with true or false, depending on scroll
 * direction and the list edges.
 */
package com.torvenix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.NetWorkUtils;
import com.torvenix.util.UserUtils;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;

import java.util.ArrayList;

public class FirstFragment extends BaseFragment {
	private PullToRefreshListView jokeListView;
	private ListViewAdapter adapter ;
	/**
	 * One-based page number shared by the pull listeners and the load task. Pull-up raises it
	 * before loading, and a failed or empty load lowers it again, so it ends up naming the last
	 * page the list holds.
	 */
	private int mCurrentPage = 1;
	/**
	 * Holds the running load task; onPostExecute and onCancelled set it back to null.
	 */
	private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;
	private ProgressBar progressBar;
	/**
	 * Stays null until the first successful load; the item click listener indexes into it.
	 */
	private ArrayList<JokeInfo> mData = null;
	private ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	private ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	private View viewFragment;
	private BaiduModAd baiduModAd;
	/**
	 * True only while a finger drags the list (SCROLL_STATE_TOUCH_SCROLL). onScroll ignores
	 * position changes at other times, so flings do not toggle the bars.
	 */
	private boolean scrollFlag = false;
	/**
	 * First visible position from the previous drag step, compared with the new one to tell the
	 * scroll direction.
	 */
	private int lastVisibleItemPosition = 0;
	private ArrayList<User> friendsRecommend = new ArrayList<User>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned view itself.
		viewFragment = inflater.inflate(R.layout.main_listview,null);

		initViews(viewFragment);
		return viewFragment;

	}

	private void initViews(final View vf) {
		jokeListView = (PullToRefreshListView)vf.findViewById(R.id.ptr_listview);
		progressBar = (ProgressBar)vf.findViewById(R.id.mainProgressBar);
		jokeListView.getRefreshableView().setHeaderDividersEnabled(false);
		// ListView.setDividerHeight takes pixels.
		jokeListView.getRefreshableView().setDividerHeight(9);
		// The helper wraps the inner ListView; loadJokeList calls its obtainAD on page 1 and
		// passes every fetched page through its sort.
		baiduModAd = new BaiduModAd(getActivity(),jokeListView.getRefreshableView());
		hideKeyBoard(vf);
		// Runs at the same time as the first page load, which fetches the link list and the
		// friend list itself if they are still empty.
		new Thread(new Runnable() {
            @Override
            public void run() {
                esLink_list = JokeProcess.EsLink();
                esLink_list_advice = JokeProcess.EsLink(3947, true,mCurrentPage,8);
                friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
            }
        }).start();
		// Loads page 1 with isPull false, so an empty first page shows no toast.
		getJokeListInfo("yes",false);

		// Set a listener to be invoked when the list should be refreshed.
		jokeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainActivity.refreshFillScreen(true,getActivity());
				BottomBar.refreBottom(true,getActivity());
				// Back to page 1, which makes onPostExecute drop the old rows and build a new
				// adapter.
				mCurrentPage = 1;
				loadJokeList("yes",false,true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainActivity.refreshFillScreen(false,getActivity());
				BottomBar.refreBottom(false,getActivity());
				// Advances before loading; loadJokeList rolls this back if the network check
				// fails, the fetch throws, or the page comes back empty.
				mCurrentPage = mCurrentPage + 1;
				loadJokeList("yes",false,true);
			}
		});

		jokeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// List positions run one ahead of mData indexes: tapping position 1 opens
				// mData.get(0).
				JokeInfo jokeInfo = mData.get(position-1);
				intent.putExtra("jokeInfo", jokeInfo);

				intent.setClass(getActivity(), JokeDetailsActivity.class);
				startActivity(intent);
			}
		});
		final ListView vListView = jokeListView.getRefreshableView();
		jokeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case SCROLL_STATE_IDLE:
					scrollFlag = false;
					// At the bottom edge the helpers get true, and at the top they get false. If a
					// short list shows its first and last rows at once, both checks pass and the
					// second call, with false, wins.
					if(vListView.getLastVisiblePosition() == (vListView.getCount() - 1)){
						MainActivity.refreshFillScreen(true,getActivity());
						BottomBar.refreBottom(true,getActivity());
					}
					if(vListView.getFirstVisiblePosition()==0){
						MainActivity.refreshFillScreen(false,getActivity());
						BottomBar.refreBottom(false,getActivity());
					}
					break;
				// 滚动时
				case SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				// 惯性滚动
				case SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Only drags count. Moving the first visible row from 4 to 6 calls both helpers
				// with false, and moving it from 6 to 4 calls them with true; either way the new
				// position becomes the reference.
				if (scrollFlag) {
					if (firstVisibleItem > lastVisibleItemPosition) {// 上滑
						MainActivity.refreshFillScreen(false,getActivity());
						BottomBar.refreBottom(false,getActivity());

					}
					if (firstVisibleItem < lastVisibleItemPosition) {// 下滑
						MainActivity.refreshFillScreen(true,getActivity());
						BottomBar.refreBottom(true,getActivity());

					}
					if (firstVisibleItem != lastVisibleItemPosition) {
						lastVisibleItemPosition = firstVisibleItem;
					}
				}
			}
		});
	}

	public void getJokeListInfo(String sort,boolean noimg) {
		loadJokeList(sort, noimg, false);
	}

	private void loadJokeList(final String sort,final boolean noimg, final boolean isPull) {
		// With no network nothing is fetched. A pull-up's increment is undone (page 3 back to 2)
		// and the refresh spinner is closed, so the next pull can start.
		if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
			if (mCurrentPage > 1) mCurrentPage = mCurrentPage - 1;
			jokeListView.onRefreshComplete();
			return;
		}
		mGetDataTask = new AsyncTask<String, Void, ArrayList<JokeInfo>>() {
			// Set only when the fetch throws, so onPostExecute can tell a failure apart from a
			// page that is simply empty.
			private boolean mFailed = false;

			@Override
			protected ArrayList<JokeInfo> doInBackground(String... params) {
                ArrayList<JokeInfo> list = null;
                try {
                    ArrayList<JokeInfo> mainjokelist = new ArrayList<>();
                    String userName = UserUtils.getAccount(getActivity());
					// Fetches the recommendation and link lists here if the startup thread has not
					// filled them yet, so the adapter built for the first page gets them.
					if (friendsRecommend == null||friendsRecommend.size()==0) {
						friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
					}
					if (esLink_list == null || esLink_list.size() == 0) {
						esLink_list = JokeProcess.EsLink();
					}
                    if (mCurrentPage == 1) {
						if (baiduModAd!=null) baiduModAd.obtainAD();
                        mainjokelist.clear();
                        // Page 1 is the hot list topped up to 15 from MainList: with 6 hot jokes
                        // MainList is asked for 9, and with 15 or more MainList is not called.
                        ArrayList<JokeInfo> TopHotjokelist = JokeProcess.TopHotJoke("index");
                        for (JokeInfo jokeInfo : TopHotjokelist) {
                            mainjokelist.add(jokeInfo);
                        }
                        if (TopHotjokelist.size() < 15) {
                            for (JokeInfo jokeInfo : JokeProcess.MainList(mCurrentPage, 15 - TopHotjokelist.size(), sort, noimg, userName)) {
                                mainjokelist.add(jokeInfo);
                            }
                        }
                    } else{
						// Later pages start with a blank JokeInfo followed by up to 15 jokes. A page
						// with no jokes stays empty, so the pull past the end says "没有更多了!".
						mainjokelist.clear();
						ArrayList<JokeInfo> nextPage = JokeProcess.MainList(mCurrentPage, 15, sort,
								noimg, userName);
						// 从第2页起先加入一个空条目
						if (mCurrentPage >= 2 && nextPage.size() > 0) {
							mainjokelist.add(new JokeInfo());
						}
						for (JokeInfo jokeInfo : nextPage) {
							mainjokelist.add(jokeInfo);
						}
					}
                // The advice links are fetched again with the page being loaded and the fixed
                // arguments shown; only an adapter created in onPostExecute receives the new list.
                esLink_list_advice = JokeProcess.EsLink(3947,true,mCurrentPage, 8);
				// The helper's sort produces the final list. Any exception here or above makes the
				// result null.
				list = baiduModAd.sort(mainjokelist);
                } catch (Exception e) {
                    e.printStackTrace();
                    mFailed = true;
                    list = null;
                }
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
                // Ends the pull spinner before the detach check, so it stops even when the
                // fragment has left its activity.
                jokeListView.onRefreshComplete();
                mGetDataTask = null;
                // getActivity returns null once the fragment is detached, and the result is then
                // discarded.
                if (getActivity() == null) return;
				if (result == null || result.size() == 0) {
					jokeListView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// Undoes the page advance, so a later pull-up asks for the same page again.
					if (mCurrentPage > 1) mCurrentPage = mCurrentPage - 1;
					if (isPull) {
						Toast.makeText(getActivity(), mFailed ? "网络异常" : "没有更多了!",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}

				jokeListView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// Page 1 rebuilds mData and the adapter, so earlier pages are dropped.
				if (mCurrentPage == 1) {
					mData = new ArrayList<JokeInfo>();
					mData.addAll(result);
					adapter = new ListViewAdapter(getActivity(), mData, "段子",esLink_list,esLink_list_advice, mCurrentPage,friendsRecommend);
					jokeListView.setAdapter(adapter);
				} else {
					if (mData == null)
						mData = new ArrayList<JokeInfo>();
					mData.addAll(result);
					// Creates an adapter on a later page only when none exists yet. Otherwise the
					// existing adapter, already bound to mData, shows the appended rows after
					// notifyDataSetChanged.
					if (adapter == null) {
						adapter = new ListViewAdapter(getActivity(), mData, "段子",esLink_list,esLink_list_advice, mCurrentPage,friendsRecommend);
						jokeListView.setAdapter(adapter);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				mGetDataTask = null;
			}
		};
		mGetDataTask.execute();

	}

    /**
     * Adds nothing beyond the base class, so the list loads from initViews and is not reloaded on
     * each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
