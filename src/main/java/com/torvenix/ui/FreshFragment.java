/*
 * Shows a paged, pull-to-refresh JokeInfo list, loaded with sort "no" from the main_listview2
 * layout, and opens a tapped item in JokeDetailsActivity. initViews wires up the list, starts a
 * background thread for link and friend data, and requests page 1; pulls reset or advance
 * mCurrentPage and reload through loadJokeList. Its AsyncTask builds each page into the reused
 * mainjokelist, and onPostExecute replaces or extends mData. The link lists and the hot list are
 * static, so every instance of this class shares them.
 */
package com.torvenix.ui;

import android.annotation.SuppressLint;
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

public class FreshFragment extends BaseFragment {
	private PullToRefreshListView jokeListView;
	private ListViewAdapter adapter ;
	/**
	 * One-based page number; pull-up raises it first, and a failed or empty load lowers it again.
	 */
	private int mCurrentPage = 1;
	private ProgressBar progressBar;
	private ArrayList<JokeInfo> mData = null;
	/**
	 * Static and volatile, so a value written by the startup thread or a load task is visible to
	 * readers on other threads and to other instances.
	 */
	private static volatile ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	/**
	 * Static, so all instances see the hot list from the most recent page-1 load. initViews clears
	 * it and loadJokeList replaces it.
	 */
	static ArrayList<JokeInfo> TopHotjokelist = new ArrayList<JokeInfo>();
	private static ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	private View viewFragment;
	private BaiduModAd baiduModAd;
	/**
	 * Scratch list rebuilt by every load: both page branches clear it before filling it, and it is
	 * then handed to the helper's sort.
	 */
	ArrayList<JokeInfo> mainjokelist = new ArrayList<JokeInfo>();
	private boolean isShowPullAD = true;
	/**
	 * True only during a finger drag; onScroll acts on position changes only then.
	 */
	private boolean scrollFlag = false;
	/**
	 * First visible position from the previous drag step, used to tell the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;
	private ArrayList<User> friendsRecommend = new ArrayList<User>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.main_listview2,null);
		initViews(viewFragment);
		return viewFragment;
	}

	private void initViews(final View vf) {
		jokeListView = (PullToRefreshListView) vf.findViewById(R.id.ptr_listview);
		baiduModAd = new BaiduModAd(getActivity(),jokeListView.getRefreshableView());
		progressBar = (ProgressBar)vf.findViewById(R.id.mainProgressBar);
		jokeListView.getRefreshableView().setHeaderDividersEnabled(false);
		jokeListView.getRefreshableView().setDividerHeight(9);
		// Empties the shared hot list and the scratch list before this view's first load.
		TopHotjokelist.clear();
		mainjokelist.clear();
		hideKeyBoard(vf);
		    //运营链接
		new Thread(new Runnable() {
            @Override
            public void run() {
                esLink_list = JokeProcess.EsLink();
                esLink_list_advice = JokeProcess.EsLink(3947, true,mCurrentPage,8);
				friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
            }
        }).start();
		// First load with isPull false, so an empty page 1 is silent but a failed one still shows
		// "网络异常".
		getJokeListInfo("no",false);
		// Set a listener to be invoked when the list should be refreshed.
		jokeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainActivity.refreshFillScreen(true,getActivity());
				BottomBar.refreBottom(true,getActivity());
				// Back to page 1, which makes onPostExecute replace mData and the adapter.
				mCurrentPage = 1;
				loadJokeList("no",false,true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MainActivity.refreshFillScreen(false,getActivity());
				BottomBar.refreBottom(false,getActivity());
				// Advances before loading; loadJokeList undoes this on no network, failure or an
				// empty page.
				mCurrentPage = mCurrentPage + 1;
				loadJokeList("no",false,true);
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
					// Bottom edge gives true and top edge gives false. When both rows are visible
					// in a short list, the later call with false wins.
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
				// Dragging the first visible row from 4 to 6 passes false and from 6 to 4 passes
				// true, then stores the new position.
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

	/**
	 * The task is an anonymous inner class that holds this fragment, and the annotation silences
	 * Lint's warning about it.
	 */
	@SuppressLint("StaticFieldLeak")
	private void loadJokeList(final String sort, final boolean noimg, final boolean isPull) {
		// No network: the page advance is undone (3 back to 2) and the spinner is closed.
		if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
			if (mCurrentPage > 1) mCurrentPage = mCurrentPage - 1;
			jokeListView.onRefreshComplete();
			return;
		}
		new AsyncTask<String, Void, ArrayList<JokeInfo>>() {

				@Override
				protected ArrayList<JokeInfo> doInBackground(String... params) {
                ArrayList<JokeInfo> list = null;
                try {
                    String userName = UserUtils.getAccount(getActivity());
					// Fills the recommendation and link lists here if the startup thread has not
					// done so yet.
					if (friendsRecommend == null||friendsRecommend.size()==0) {
						friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
					}
					if (esLink_list == null || esLink_list.size() == 0) {
						esLink_list = JokeProcess.EsLink();
					}
                    if (mCurrentPage == 1) {
						if (baiduModAd!=null) baiduModAd.obtainAD();
                        mainjokelist.clear();
                        // Replaces the static hot list, which other instances then see too.
                        TopHotjokelist = JokeProcess.TopHotJoke("index");
                        for (JokeInfo jokeInfo : TopHotjokelist) {
                            mainjokelist.add(jokeInfo);
                        }
                        // Tops page 1 up to 15: with 6 hot jokes MainList is asked for 9, and with
                        // 15 or more it is not called.
                        if (TopHotjokelist.size() < 15) {
                            for (JokeInfo jokeInfo : JokeProcess.MainList(mCurrentPage, 15 - TopHotjokelist.size(), sort, noimg, userName)) {
                                mainjokelist.add(jokeInfo);
                            }
                        }
                    }else {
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
                // Advice links are fetched again for the current page; only an adapter built
                // afterwards receives them.
                esLink_list_advice = JokeProcess.EsLink(3947,true,mCurrentPage, 8);
				list = baiduModAd.sort(mainjokelist);
                } catch (Exception e) {
                    e.printStackTrace();
                    list = null;
                }
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
                // Stops the pull spinner before the detach check, so it ends even if the fragment
                // has left its activity.
                jokeListView.onRefreshComplete();
                if (getActivity() == null) return;
				// An empty or failed result leaves mData and the adapter as they were. A later page
				// builds them if page 1 never loaded.
				if (result == null || result.size() == 0) {
					jokeListView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// Undoes the page advance so the same page is requested on the next pull-up.
					if (mCurrentPage > 1) mCurrentPage = mCurrentPage - 1;
					if (result == null) Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					else if (isPull) Toast.makeText(getActivity(), "没有更多了!", Toast.LENGTH_SHORT).show();
					return;
				}

				jokeListView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				// If page 1 came back empty, mCurrentPage stays 1, and a pull-up then loads page 2
				// into a fresh mData and adapter, starting with its blank entry.
				if (mCurrentPage == 1 || mData == null) {
					mData = new ArrayList<>();
					mData.addAll(result);
					adapter = new ListViewAdapter(getActivity(), mData, "段子",esLink_list,esLink_list_advice, mCurrentPage,friendsRecommend);
					jokeListView.setAdapter(adapter);
				} else mData.addAll(result);
				// adapter is set at this point, either by the branch above or by an earlier load
				// that left mData non-null.
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

		}.execute();
	}
}
