/*
 * Shows a paged list of jokes in a pull-to-refresh list and moves the main screen's bars in and
 * out as the user scrolls. initViews sets up the views, then starts a background thread that fills
 * the shared link lists and friend recommendations, and loads page 1 without waiting for it.
 * Pulling down resets mCurrentPage to 1 and pulling up advances it; each load goes through
 * loadJokeList. In loadJokeList an AsyncTask fetches one page, adds a blank row for friend
 * recommendations and has the ad helper sort the page. onPostExecute then either rebuilds mData
 * and the adapter for page 1 or appends to mData.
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

public class RadomFragment extends BaseFragment {

    private View viewFragment;
    private PullToRefreshListView jokeListView;
    private ListViewAdapter adapter ;
    private BaiduModAd baiduModAd;
    private ProgressBar progressBar ;

    /**
     * Holds the running load task; onPostExecute and onCancelled set it back to null.
     */
    private AsyncTask<String, Void ,ArrayList<JokeInfo>> mGetDataTask;

    /**
     * Page numbers start at 1; a pull-up raises this before loading and a failed or empty load
     * lowers it again, so it names the last page shown.
     */
    private int mCurrentPage = 1;
    /**
     * Stays null until a load succeeds; onItemClick reads it at position minus one.
     */
    private ArrayList<JokeInfo> mData = null ;
    /**
     * Volatile because the thread in initViews and doInBackground replace these lists off the UI
     * thread, while onPostExecute reads them when it builds the adapter.
     */
    private volatile ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
    private volatile ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
    ArrayList<JokeInfo> TopHotjokelist = new ArrayList<JokeInfo>();

    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * First visible row at the previous onScroll call, compared against the new one to tell the
     * scroll direction.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置

    private volatile ArrayList<User> friendsRecommend = new ArrayList<User>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.main_listview3, null);
        initViews(viewFragment);
        return viewFragment;
    }

    private void initViews(View vf){

        jokeListView = (PullToRefreshListView) vf.findViewById(R.id.ptr_listview);
        // The ad helper is bound to the inner ListView; doInBackground fetches ads through it on
        // page 1 and uses it to sort every page.
        baiduModAd = new BaiduModAd(getActivity(),jokeListView.getRefreshableView());
        progressBar = (ProgressBar) vf.findViewById(R.id.mainProgressBar);
        jokeListView.getRefreshableView().setHeaderDividersEnabled(false);
        jokeListView.getRefreshableView().setDividerHeight(9);
        TopHotjokelist.clear();
        hideKeyBoard(vf);

        // Runs in parallel with the load started below, so the adapter may be built before these
        // fields are filled; doInBackground fetches the advice list again and retries
        // recommendations if still empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                esLink_list = JokeProcess.EsLink();
                esLink_list_advice = JokeProcess.EsLink(3947,true,mCurrentPage,8);
                friendsRecommend =JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
            }
        }).start();

        // isPull is false, so this first load shows no "refreshed" or "no more" toast.
        getJokeListInfo();

        jokeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down passes true and pulling up passes false to both bars, matching
                // onScroll's up and down cases.
                MainActivity.refreshFillScreen(true, getActivity());
                BottomBar.refreBottom(true, getActivity());
               // Page 1 makes onPostExecute replace mData and build a new adapter instead of
               // appending.
               mCurrentPage = 1;
               loadJokeList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MainActivity.refreshFillScreen(false, getActivity());
                BottomBar.refreBottom(false, getActivity());
                // Raised before the load; if there is no network, the load fails or the page is
                // empty, the page number is lowered again.
                mCurrentPage += 1;
                loadJokeList(true);
            }
        });

        jokeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                JokeInfo jokeInfo = mData.get(position-1);
                intent.putExtra("jokeInfo", jokeInfo);
                intent.setClass(getActivity(), JokeDetailsActivity.class);
                startActivity(intent);
            }
        });

        final ListView vListView =  (ListView)jokeListView.getRefreshableView();
        jokeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // scrollFlag is true only during a finger drag, so onScroll ignores rows passing
                // during a fling.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        // At rest, reaching the last row passes true to both bars and being at the
                        // top row passes false; when a short list meets both, the second call
                        // wins.
                        if (vListView.getLastVisiblePosition() == vListView.getCount() - 1) {
                            MainActivity.refreshFillScreen(true, getActivity());
                            BottomBar.refreBottom(true, getActivity());
                        }
                        if(vListView.getFirstVisiblePosition() == 0) {
                            MainActivity.refreshFillScreen(false, getActivity());
                            BottomBar.refreBottom(false, getActivity());
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 仅当开始滑动时才进行判断
                if (scrollFlag) {
                    // With lastVisibleItemPosition 3, a first row of 5 means moving down the list
                    // and passes false; a first row of 2 passes true.
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        MainActivity.refreshFillScreen(false, getActivity());
                        BottomBar.refreBottom(false, getActivity());
                    }
                    if (firstVisibleItem < lastVisibleItemPosition) {
                        MainActivity.refreshFillScreen(true, getActivity());
                        BottomBar.refreBottom(true, getActivity());
                    }
                    // No row change: return early so the stored position stays the same.
                    if (firstVisibleItem == lastVisibleItemPosition) {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
    }

    public void getJokeListInfo() {
        loadJokeList(false);
    }

    private void loadJokeList(final boolean isPull){
        // Without network no task starts; a pull-up from page 2 raised the page to 3, and this
        // sets it back to 2.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
            jokeListView.onRefreshComplete();
            if (isPull && mCurrentPage > 1) mCurrentPage -= 1;
        } else {
            mGetDataTask = new AsyncTask<String, Void ,ArrayList<JokeInfo>>(){
                @Override
                protected ArrayList<JokeInfo> doInBackground(String... params) {
                    ArrayList<JokeInfo> list = null ;
                    try {
                        // Ads are requested only when page 1 loads.
                        if(mCurrentPage == 1){
                            if(baiduModAd != null){baiduModAd.obtainAD();}
                        }
                        ArrayList<JokeInfo> Commonjokelist = new ArrayList<JokeInfo>();
                        String userName = UserUtils.getAccount(getActivity());

                        ArrayList<JokeInfo> mainjokelist = new ArrayList<JokeInfo>();
                        // Fetches 15 jokes for the current page and account.
                        Commonjokelist = JokeProcess.MainRadom(mCurrentPage, 15, userName);

                        // Covers the case where the thread from initViews had not filled the list
                        // yet or got nothing back.
                        if (friendsRecommend == null || friendsRecommend.size() == 0) {
                            friendsRecommend = JokeProcess.friendsRecommend(UserUtils.getAccount(getActivity()));
                        }

                        for (JokeInfo jokeInfo : Commonjokelist) {
                            mainjokelist.add(jokeInfo);
                        }
                        // Because this blank entry is always added, mainjokelist is never empty,
                        // so list stays null only when an earlier call throws.
                        JokeInfo jokeInfo = new JokeInfo();
                        mainjokelist.add(jokeInfo); // for 添加好友推荐布局

                        // Refetched for the current page, but only a new adapter on page 1
                        // receives it.
                        esLink_list_advice = JokeProcess.EsLink(3947,true,mCurrentPage,8);

                        if(mainjokelist != null && mainjokelist.size() != 0){
                            list = baiduModAd.sort(mainjokelist);
                        }
                    } catch (Exception e) {
                        // The error is only printed; returning null makes onPostExecute show the
                        // load-failed toast.
                        e.printStackTrace();
                    }

                    return list;
                }

                @Override
                protected void onPostExecute(ArrayList<JokeInfo> result) {
                    super.onPostExecute(result);
                    jokeListView.onRefreshComplete();
                    mGetDataTask = null;
                    // A detached fragment has no activity for toasts or the adapter, so the result
                    // is dropped.
                    if (getActivity() == null) return;

                    // Null means the load failed; empty means nothing to show, and the "no more"
                    // toast appears only for pull-triggered loads.
                    if (result == null || result.size() == 0) {
                        jokeListView.onRefreshComplete();
                        progressBar.setVisibility(View.GONE);
                        // Lowers the page raised by the pull-up so that a retry asks for the same
                        // page.
                        if (mCurrentPage > 1) mCurrentPage -= 1;
                        if (result == null)
                            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                        else if(isPull)
                            Toast.makeText(getActivity(), "没有更多了!", Toast.LENGTH_SHORT).show();
                    } else {
                        jokeListView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // Later pages append to the same mData the adapter already holds, and
                        // notifyDataSetChanged redraws it; they build both if page 1 never loaded.
                        if(mCurrentPage == 1 || mData == null){
                            mData = new ArrayList<JokeInfo>();
                            mData.addAll(result);
                            // The adapter is handed the link lists and recommendations as they
                            // stand at this moment; later appends only add rows to mData.
                            adapter = new ListViewAdapter(getActivity(), mData, "段子", esLink_list , esLink_list_advice , mCurrentPage,friendsRecommend);
                            jokeListView.setAdapter(adapter);
                            if(isPull)
                                Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_SHORT).show();
                        }else{
                            mData.addAll(result);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    mGetDataTask = null;
                }
            };
            mGetDataTask.execute();
        }
    }

}
