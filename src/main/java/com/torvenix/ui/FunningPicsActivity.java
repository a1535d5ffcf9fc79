/*
 * A fragment that shows picture jokes in a pull-to-refresh list and loads them page by page.
 * onCreateView calls init, which binds the views, starts a background thread for the link lists
 * and friend recommendations, and starts the first load through getPicListInfo and loadPicList.
 * Each load runs an AsyncTask that builds piclist in the background and passes it through
 * baiduModAd.sort. onPostExecute then either replaces mData with a new adapter or appends to it.
 * The listeners tie into this: pulling down or up changes mCurrentPage before a load, and
 * scrolling shows or hides the title bar and BottomBar. The static link lists, TopHotjokelist and
 * friendsRecommend are written from background threads and read when the adapter is built.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.NetWorkHelper;
import com.torvenix.util.UserUtils;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FunningPicsActivity extends BaseFragment implements
		View.OnClickListener {

	/******************************** field start ********************************/
	public static RequestQueue queue;
	public static Boolean isLogin;
	/**
	 * Page number used only by loadItems; nothing shown here changes it from 1.
	 */
	private int page = 1;
	private List<JokeInfo> picsItems;
	private TextView titleView;
	private LayoutInflater inflater;
	private PullToRefreshListView picListView;
	private RelativeLayout myListViewLayout;
	private RelativeLayout contactus_title;
	private ImageView header_loginBtn;
	private GetIntegralAsyncTask mGetIntegralAsyncTask;
	/**
	 * Holds the load task in flight; onPostExecute and onCancelled set it back to null.
	 */
	private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;
	/**
	 * Backs the list adapter and stays null until a load returns a non-empty result.
	 */
	private ArrayList<JokeInfo> mData = null;
	private ArrayList<User> friendsRecommend = new ArrayList<User>();
	ProgressBar progressBar;
	private ListViewAdapter adapter;
	private ImageView contributeBtn;
	private BaiduModAd baiduModAd;
	SharedPreferences preferences;
	/**
	 * Static, so it outlives this fragment; page-1 loads replace it with the fetched top hot
	 * pictures.
	 */
	static ArrayList<JokeInfo> TopHotjokelist = new ArrayList<JokeInfo>();
	/**
	 * Scratch list that each load empties and refills in the background before sorting.
	 */
	ArrayList<JokeInfo> piclist = new ArrayList<JokeInfo>();
	private static ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	private static ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	/**
	 * Page of the latest request. Pull-down sets it to 1 and pull-up adds 1; an empty result takes
	 * it back one step, but never below 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * True only while a finger drags the list, so onScroll reacts to drags and not to flings.
	 */
	private boolean scrollFlag = false;
	/**
	 * First visible row at the last drag event; onScroll compares against it to tell the scroll
	 * direction.
	 */
	private int lastVisibleItemPosition = 0;
	/******************************** field end *********************************/

	/******************************** method start ********************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.funning_pic, container, false);
		ActivityUtils.getInstance().pushActivity(getActivity());
		ActivityUtils.getInstance().pushActivity(getActivity());
		init(view);

		// With a network, items are fetched off the main thread; without one, the cached default
		// pictures from JokeData are used if any exist.
		if (NetWorkHelper.detectNetWork(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadItems();
				}
			}).start();
		} else {
			if (JokeData.getInstance().getDefaultPicsItems() != null
					&& JokeData.getInstance().getDefaultPicsItems().size() > 0) {
				picsItems = JokeData.getInstance().getDefaultPicsItems();
			}
			Message msg = new Message();
			msg.what = 0;
		}
		return view;
	}

	/**
	 * Fetches 15 items of page `page` for the current account and, on a non-null result, stores it
	 * in JokeData as both the current and the default pictures, which the offline branch of
	 * onCreateView reads back.
	 */
	public void loadItems() {
		String userName = UserUtils.getAccount(getActivity());
		if (picsItems != null && picsItems.size() > 0) {
			picsItems.clear();
		}
		picsItems = JokeProcess.FunPicList(page, 15, userName);
		if (picsItems != null) {
			JokeData.getInstance().setPicsItems(picsItems);
			JokeData.getInstance().setDefaultPicsItems(picsItems);
			Message msg = new Message();
			msg.what = 0;
		}
	}

	public void init(View view) {
		contributeBtn = (ImageView) view.findViewById(R.id.contribute_btn);
		contributeBtn.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.tv_elraro_pic);
		myListViewLayout = (RelativeLayout) view.findViewById(R.id.myLayout);
		header_loginBtn = (ImageView) view.findViewById(R.id.user_header);
		header_loginBtn.setOnClickListener(this);
		this.progressBar = (ProgressBar) view
				.findViewById(R.id.picsProgressBar);
		preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		contactus_title = (RelativeLayout) view
				.findViewById(R.id.contactus_title);
		picListView = (PullToRefreshListView) view
				.findViewById(R.id.ptr_listview);
		picListView.getRefreshableView().setHeaderDividersEnabled(false);
		picListView.getRefreshableView().setDividerHeight(14);
		baiduModAd = new BaiduModAd(getActivity(),
				picListView.getRefreshableView());
		// These lists are refilled by loads, so emptying them keeps data from an earlier view out
		// of this one.
		TopHotjokelist.clear();
		piclist.clear();
		hideKeyBoard(view);
		// Runs at the same time as the first load; loadPicList fetches friendsRecommend and page-1
		// esLink_list again if they are still empty when it runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				esLink_list = JokeProcess.EsLink();
				esLink_list_advice = JokeProcess.EsLink(3947, true,
						mCurrentPage, 8);
				friendsRecommend = JokeProcess.friendsRecommend(UserUtils
						.getAccount(getActivity()));
			}
		}).start();
		// Passes false, so an empty first load hides the progress bar without a toast.
		getPicListInfo(false);
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn,
					getImageUrl(preferences), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The integral task also runs again in onResume, so each creation and each return
		// refreshes it.
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();

		picListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 1 makes onPostExecute rebuild mData and the adapter
						// rather than append.
						mCurrentPage = 1;
						loadPicList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// If the next page comes back empty, onPostExecute lowers mCurrentPage
						// again so a later pull asks for the same page.
						mCurrentPage = mCurrentPage + 1;
						loadPicList(true);
					}
				});
		picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The list puts one header row ahead of the data, so row position 1 maps to mData
				// index 0.
				JokeInfo jokeInfo = mData.get(position - 1);
				intent.putExtra("jokeInfo", jokeInfo);
				intent.setClass(getActivity(), JokeDetailsActivity.class);
				startActivity(intent);
			}
		});

		final ListView vListView = picListView.getRefreshableView();

		picListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// When scrolling stops on the last row, the title and bottom bar are hidden; on
				// the first row they are shown. If every row fits on one screen, both checks pass,
				// and the second one leaves the bars visible.
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					scrollFlag = false;
					if (vListView.getLastVisiblePosition() == (vListView
							.getCount() - 1)) {
						refreshFillScreen(true);
						BottomBar.refreBottom(true, getActivity());
					}
					// 返回滚动至列表的头部
					if (vListView.getFirstVisiblePosition() == 0) {
						refreshFillScreen(false);
						BottomBar.refreBottom(false, getActivity());
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				case SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Dragging from first row 3 to 4 hides the bars and 4 to 3 shows them; the
				// position is then saved for the next event.
				if (scrollFlag) {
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
		// The header opens MyContributeActivity with flag 4, and the contribute button opens
		// ContributeActivity.
		switch (v.getId()) {
		case R.id.user_header:
			Intent intent = new Intent(getActivity(),
					MyContributeActivity.class);
			intent.putExtra("flag", 4);
			getActivity().startActivity(intent);
			break;
		case R.id.contribute_btn:
			Intent intent2 = new Intent(getActivity(), ContributeActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

		// Redraws the list on return; adapter is null until a load has returned data.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn,
					getImageUrl(preferences), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
	}

	/**
	 * isPull is not forwarded; this always loads as a non-pull, so no "没有更多了!" toast.
	 */
	public void getPicListInfo(boolean isPull) {
		loadPicList(false);
	}

	private void loadPicList(final boolean isPull) {
		mGetDataTask = new AsyncTask<String, Void, ArrayList<JokeInfo>>() {
			@Override
			protected ArrayList<JokeInfo> doInBackground(String... params) {
				// Stays null if any step throws, and onPostExecute treats null the same as an
				// empty page.
				ArrayList<JokeInfo> list = null;
				try {
					String userName = UserUtils.getAccount(getActivity());
					if (friendsRecommend == null
							|| friendsRecommend.size() == 0) {
						friendsRecommend = JokeProcess
								.friendsRecommend(UserUtils
										.getAccount(getActivity()));
					}
					// The link list is fetched again on page 1 only, and only while it is still
					// empty.
					if (mCurrentPage == 1
							&& (esLink_list == null || esLink_list.size() == 0)) {
						esLink_list = JokeProcess.EsLink();
					}
					// Page 1 asks for an ad, puts the top hot pictures first and fills up to 15
					// items. For example, 4 hot pictures lead to a request for 11 more; with 15 or
					// more, nothing extra is fetched.
					if (mCurrentPage == 1) {
						if (baiduModAd != null) {
							baiduModAd.obtainAD();
						}
						piclist.clear();
						TopHotjokelist = JokeProcess.TopHotPic("img");
						for (JokeInfo picInfo : TopHotjokelist) {
							piclist.add(picInfo);
						}
						if (TopHotjokelist.size() < 15) {
							for (JokeInfo picInfo : JokeProcess.FunPicList(
									mCurrentPage, 15 - TopHotjokelist.size(),
									userName)) {
								piclist.add(picInfo);
							}
						}
					} else {
						piclist.clear();
						// Every page after the first starts with a blank JokeInfo ahead of its
						// fetched items, and the blank entry goes through sort and into mData with
						// them. A page with no pictures stays empty, so the pull past the end says
						// "没有更多了!".
						ArrayList<JokeInfo> nextPage = JokeProcess.FunPicList(
								mCurrentPage, 15, userName);
						if (mCurrentPage >= 2 && nextPage.size() > 0) {
							piclist.add(new JokeInfo());
						}
						for (JokeInfo picInfo : nextPage) {
							piclist.add(picInfo);
						}
					}
					// The advice links are fetched again on every load for the current page, 8 at
					// a time.
					esLink_list_advice = JokeProcess.EsLink(3947, true,
							mCurrentPage, 8);
					// The list returned by sort, not piclist itself, is what reaches
					// onPostExecute.
					list = baiduModAd.sort(piclist);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
				// The pull indicator is reset before the detached check, so it stops even when the
				// fragment is gone.
				picListView.onRefreshComplete();
				mGetDataTask = null;
				// A detached fragment has no Activity for the adapter or Toast, so the result is
				// dropped.
				if (getActivity() == null) return;
				if (result != null && result.size() != 0) {
					progressBar.setVisibility(View.GONE);
					// Page 1 replaces mData and builds a new adapter with the link and
					// recommendation lists as they are at this moment; later pages only append to
					// mData, or build it if page 1 never loaded.
					if (mCurrentPage == 1 || mData == null) {
						mData = new ArrayList<JokeInfo>();
						mData.addAll(result);
						adapter = new ListViewAdapter(getActivity(), mData,
								"趣图", esLink_list, esLink_list_advice,
								mCurrentPage, friendsRecommend);
						picListView.setAdapter(adapter);
					} else {
						mData.addAll(result);
					}
					adapter.notifyDataSetChanged();
				} else {
					picListView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// Rolls back a failed pull-up. If page 3 is empty, mCurrentPage returns to 2,
					// so the next pull-up requests 3 again; page 1 stays 1.
					if (mCurrentPage > 1) {
						mCurrentPage = mCurrentPage - 1;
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
				// Clears the reference on cancel the same way a finished load does.
				mGetDataTask = null;
			}

		};
		mGetDataTask.execute();
	}

	/**
	 * Reads is_auto_full_screen on each call; when the setting is off or missing, the title bar is
	 * left as it is, and true hides it.
	 */
	public void refreshFillScreen(boolean isGone) {
		SharedPreferences sp = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		boolean isAutoFull = sp.getBoolean("is_auto_full_screen", false);
		if (isAutoFull) {
			if (isGone) {
				contactus_title.setVisibility(View.GONE);
			} else {
				contactus_title.setVisibility(View.VISIBLE);
			}
		}
	}

	/******************************** method end ********************************/
}
