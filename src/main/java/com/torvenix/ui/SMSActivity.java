/*
 * A fragment that shows a pull-to-refresh list of SMS-type jokes, loads them page by page in the
 * background and opens a detail screen when a row is tapped. onCreateView inflates the layout and
 * calls initControls, which wires the listeners, starts a points task and a thread that fetches ad
 * link settings, and then loads page 1 through loadMsgList. loadMsgList fills the shared smslist
 * on a worker thread. Its onPostExecute either rebuilds mData and the adapter for page 1 or
 * appends to mData for later pages. Scroll callbacks show or hide the title bar and bottom bar,
 * and the title bar only moves when the auto full screen preference is on.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.user.BitmapImageCache;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.UserUtils;
import com.torvenix.view.BottomBar;
import com.torvenix.view.PopWindow;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: SMSActivity
 * @Description:短信界面
 * 
 */
public class SMSActivity extends BaseFragment implements View.OnClickListener {
	/**
	 * Static, so a single request queue is shared by every instance; initControls creates it
	 * lazily from the application context.
	 */
	public static RequestQueue queue;
	public LayoutInflater inflater;
	private RelativeLayout smsLayout;
	private RelativeLayout contactus_title;
	private TextView title;
	private ImageView writeImageView, jokeTypeImageView;
	private List<View> list = new ArrayList<View>();
	private RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	// 短信列表
	private PullToRefreshListView smsListView;
	private ProgressBar progressBar;
	private ImageView searchImageView;
	private ImageView contributeBtn;
	private ImageView header_loginBtn;
	/**
	 * Holds the load in progress; it is cleared when the task finishes or is cancelled.
	 */
	private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;
	private BaseFragment.GetIntegralAsyncTask mGetIntegralAsyncTask;
	DisplayImageOptions options;
	// 广告链接配置实体
	private static ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	/**
	 * Both lists are static and are replaced from two places: the startup thread in initControls
	 * and each loadMsgList run. The adapter receives whichever lists are current when it is built.
	 */
	private static ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	/**
	 * The page the next load requests. Pull-down resets it to 1, pull-up increments it, and a
	 * failed later page steps it back.
	 */
	private int pageIndex = 1;// 页码
	private ArrayList<String> typeList = new ArrayList<String>();
	private int flag;
	private String titleString = "短信";
	ListViewAdapter SMSListviewAdapter;
	SharedPreferences preferences;
	/**
	 * Copied from each result with addAll, so clearing smslist on the next load does not empty the
	 * rows on screen.
	 */
	private ArrayList<JokeInfo> mData = null;// 绑定到listview
	public static Boolean isLogin;
	PopWindow popWindow;
	static ArrayList<JokeInfo> TopHotjokelist = new ArrayList<JokeInfo>();
	/**
	 * A reused buffer that every load clears, fills and returns.
	 */
	ArrayList<JokeInfo> smslist = new ArrayList<JokeInfo>();
	// 推荐的用户，从第2页起每页开头的空条目显示其中一位
	private ArrayList<User> friendsRecommend;
	private BottomBar bottomBar;
	/**
	 * True only while a finger drags the list, so onScroll judges direction only during drags and
	 * not during flings.
	 */
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;
	private Handler handler = new Handler(){};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.sms_activity, container, false);
		ActivityUtils.getInstance().pushActivity(getActivity());
		initControls(view);
		return view;
	}

	private void initControls(View v) {
		smsLayout = (RelativeLayout) v.findViewById(R.id.smsLayout);
		// 投稿title
		RelativeLayout titleLayout = (RelativeLayout) v
				.findViewById(R.id.contactus_title);
		title = (TextView) v.findViewById(R.id.title);
		title.setText(titleString);
		writeImageView = (ImageView) v.findViewById(R.id.contribute_btn);
		jokeTypeImageView = (ImageView) v.findViewById(R.id.jokeType);
		contactus_title = (RelativeLayout) v.findViewById(R.id.contactus_title);
		progressBar = (ProgressBar) v.findViewById(R.id.mainProgressBar);
		contributeBtn = (ImageView) v.findViewById(R.id.contribute_btn);
		hideKeyBoard(v);
		// 下拉刷新listview
		smsListView = (PullToRefreshListView) v.findViewById(R.id.ptr_listview);
		smsListView.getRefreshableView().setHeaderDividersEnabled(false);
		smsListView.getRefreshableView().setDividerHeight(9);
		// 下拉刷新 上拉加载更多
		smsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset before loading, because loadMsgList reads pageIndex when it is
						// called and page 1 takes the replace branch in onPostExecute.
						pageIndex = 1;
						loadMsgList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number is raised before loading; if the page fails,
						// onPostExecute lowers it again.
						pageIndex++;
						loadMsgList(true);
					}
				});
	// 列表item点击事件
				smsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// The list positions are taken as one past the mData index, so tapping
						// position 1 opens mData.get(0).
						JokeInfo jokeInfo = mData.get(position - 1);
						intent.putExtra("jokeInfo", jokeInfo);
						intent.setClass(getActivity(),
								JokeDetailsActivity.class);
						startActivity(intent);
					}
				});
		final ListView vListView = smsListView.getRefreshableView();
		smsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// 0, 1 and 2 are the AbsListView idle, touch-scroll and fling states.
				switch (scrollState) {
				// 静止
				case 0:
					scrollFlag = false;
					// When the list rests at the bottom the title is hidden, and when it rests at
					// the top it is shown. If both are true, as with a list that fits on screen,
					// the top check runs last and the title stays visible.
					if (vListView.getLastVisiblePosition() == (vListView
							.getCount() - 1)) {
						refreshFillScreen(true);
						BottomBar.refreBottom(true, getActivity());
					}
					if (vListView.getFirstVisiblePosition() == 0) {
						refreshFillScreen(false);
						BottomBar.refreBottom(false, getActivity());
					}
					break;
				// 拖动
				case 1:
					scrollFlag = true;
					break;
				// 飞滑
				case 2:
					scrollFlag = false;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollFlag) {
					// 上滑
					if (firstVisibleItem > lastVisibleItemPosition) {
						refreshFillScreen(false);
						BottomBar.refreBottom(false, getActivity());
					}
					// 下滑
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
		contributeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ContributeActivity.class);
				startActivity(intent);
			}
		});
		listLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
		listLayoutParams.leftMargin = 8;
		listLayoutParams.rightMargin = 8;
		listLayoutParams.topMargin = 8;
		listLayoutParams.bottomMargin = 8;
		preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Created only once; later instances reuse the static queue.
		if (queue == null) {
			queue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		new ImageLoader(queue, new BitmapImageCache());
		header_loginBtn = (ImageView) v.findViewById(R.id.user_header);
		header_loginBtn.setOnClickListener(this);
		options = new DisplayImageOptions.Builder().displayer(
				new RoundedBitmapDisplayer(20)).build();
		// Started here and again in every onResume.
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
		// 获取广告配置信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				esLink_list = JokeProcess.EsLink();
				esLink_list_advice = JokeProcess.EsLink(3947, true, pageIndex,
						8);
			}
		}).start();
		// 获取短信列表数据，并加载到SMSListviewAdapter中
		getMsgListInfo();

	}

	public void getMsgListInfo() {
		loadMsgList(false);
	}

	/**
	 * Refreshes the rows, reloads the header image from the saved preferences and restarts the
	 * points task. Any failure while loading the image is printed and ignored.
	 */
	public void onResume() {

		if (SMSListviewAdapter != null) {
			SMSListviewAdapter.notifyDataSetChanged();
		}
		super.onResume();
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn,
					getImageUrl(preferences), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_header:
			Intent intent = new Intent(getActivity(), MyContributeActivity.class);
			intent.putExtra("flag", 4);
			getActivity().startActivity(intent);
			break;
		}
	}

	private void loadMsgList(final boolean isPull) {
		// Captures the page at call time, so the background work and the result handling use the
		// page that was requested even if pageIndex changes before the task ends.
		final int loadPage = pageIndex;
		mGetDataTask = new AsyncTask<String, Void, ArrayList<JokeInfo>>() {
			protected ArrayList<JokeInfo> doInBackground(String... params) {
				try {
					// Recommended users are fetched again on every load, and the adapter uses them
					// only when it is rebuilt.
					friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
					// Page 1 puts the hot jokes first and tops the list up to 15 with SMSList. For
					// example, 6 hot jokes means 9 more are requested; with 15 or more hot jokes
					// SMSList is not called.
					if (loadPage == 1) {
						smslist.clear();
						if (esLink_list == null || esLink_list.size() == 0) {
							esLink_list = JokeProcess.EsLink();
						}
						TopHotjokelist = JokeProcess.TopHotJoke("sms");
						for (JokeInfo Joke : TopHotjokelist) {
							smslist.add(Joke);
						}
						if (TopHotjokelist.size() < 15) {
							for (JokeInfo Joke : JokeProcess.SMSList(loadPage,
									15 - TopHotjokelist.size())) {
								smslist.add(Joke);
							}
						}
					} else {
						smslist.clear();
						// Every later page starts with an empty JokeInfo placeholder, so a full
						// page adds 16 rows.
						if (loadPage >= 2) {
							smslist.add(new JokeInfo());
						}
						for (JokeInfo Joke : JokeProcess.SMSList(loadPage, 15)) {
							smslist.add(Joke);
						}
					}

					// The advice list is fetched again for the requested page with a size of 8.
					esLink_list_advice = JokeProcess.EsLink(3947, true,
							loadPage, 8);
					return smslist;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
				// The pull indicator is stopped before the detach check, so it stops even when the
				// fragment is gone.
				smsListView.onRefreshComplete();
				mGetDataTask = null;
				// Once detached there is no activity for views or toasts, so nothing more is done.
				if (getActivity() == null) return;
				if (result != null && result.size() != 0) {
					progressBar.setVisibility(View.GONE);
					// Page 1 replaces mData with a fresh list; later pages append to it, or build it
					// if page 1 never loaded.
					if (loadPage == 1 || mData == null) {
						mData = new ArrayList<JokeInfo>();
						mData.addAll(result);
						// The adapter is given loadPage, which is 1 unless page 1 never loaded.
						SMSListviewAdapter = new ListViewAdapter(getActivity(), mData, titleString, esLink_list, esLink_list_advice, loadPage, friendsRecommend);
						smsListView.setAdapter(SMSListviewAdapter);
					} else {
						mData.addAll(result);
					}
					SMSListviewAdapter.notifyDataSetChanged();
				} else {
					// Reached on a null result or an empty page 1. A later page always holds its
					// placeholder row, so for those pages this branch only follows an exception.
					smsListView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// The page is rolled back only if no newer load has changed pageIndex. For
					// example, if page 3 fails while pageIndex is still 3, it drops to 2 and the
					// next pull-up asks for page 3 again.
					if (loadPage > 1 && pageIndex == loadPage) {
						pageIndex--;
					}
					// The toast appears only for pulls the user started, not for the initial
					// silent load.
					if (isPull) {
						Toast.makeText(getActivity(), "没有更多了!", Toast.LENGTH_SHORT)
								.show();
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
	 * The preference is read on every call; when it is off the title bar is never toggled. isGone
	 * true hides the bar and false shows it.
	 */
	public void refreshFillScreen(boolean isGone) {
		SharedPreferences pref = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		boolean isAutoFullScreen = pref.getBoolean("is_auto_full_screen", false);// 是否自动全屏
		if (isAutoFullScreen) {
			// 下滑
			if (isGone) {
				contactus_title.setVisibility(View.GONE);
			}
			// 上滑
			else {
				contactus_title.setVisibility(View.VISIBLE);
			}
		}
	}
}
