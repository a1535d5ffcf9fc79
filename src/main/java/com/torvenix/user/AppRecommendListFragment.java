/*
 * Shows a list of recommended apps whose items come from genData, which runs in an AsyncTask after
 * a one-second delay. mCurrentPage decides what happens to a result. On page 1 the result replaces
 * the list and gets a new adapter; on later pages it is appended to the shared list. Tapping a row
 * starts DownloadService for that item unless its apk URL is already recorded in
 * JokeApplication.downLoadMap. onPause cancels the running task, and onResume starts a new one
 * when nothing has loaded yet.
 */
package com.torvenix.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.entity.AppItem;
import com.elraro.joke.DownloadService;
import com.elraro.joke.JokeApplication;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;

import java.util.LinkedList;

public class AppRecommendListFragment extends Fragment{

    private PullToRefreshListView mPTRListView;

    private AppRecommendAdapter mAdapter;

    /**
     * Page 1 means the next result replaces the list. Pull-down resets it to 1 and pull-up
     * increments it, so later results are appended.
     */
    private int mCurrentPage = 1;

    /**
     * Stays null until a load completes; onActivityCreated and onResume use null to decide whether
     * to load.
     */
    private LinkedList<AppItem> mData = null;

    /**
     * An AsyncTask can run only once, so each load creates a new task. This instance is only a
     * placeholder until onActivityCreated starts the first load.
     */
    private GetDataTask mDataTask = new GetDataTask();

    private ProgressBar mProgressBar;

    private TextView mTextView;

    public static AppRecommendListFragment newInstance() {
        AppRecommendListFragment appFragment = new AppRecommendListFragment();
        return appFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ptr_listview, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        mTextView = (TextView) view.findViewById(R.id.tv_text);
        // The spinner and the text stay visible until the first task finishes, whatever its
        // result.
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mPTRListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
        // The divider height is 9 pixels.
        mPTRListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.btn_item_stroke_color)));
        mPTRListView.getRefreshableView().setDividerHeight(9);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mData may still be null here, in which case the adapter shows zero rows.
        mAdapter = new AppRecommendAdapter(getActivity(), mData);
        // With the mode disabled, pull gestures do not start refreshes; loads come from the code
        // below.
        mPTRListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPTRListView.setAdapter(mAdapter);
        // When mData already holds items, the existing list is shown without a new load.
        if(mData == null){
            mPTRListView.setRefreshing();
            mDataTask = new GetDataTask();
            mDataTask.execute();
            mProgressBar.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
        }
        mPTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppItem item = (AppItem) parent.getItemAtPosition(position);
                // The item's id is set to its row position before the item is sent to the service.
                item.setId(position);
                // The map is keyed by apk URL. The first tap starts the download and records the
                // URL; later taps only show a toast.
                if(JokeApplication.downLoadMap.get(item.apkUrl) == null){
                    Intent intent = new Intent(getActivity(), DownloadService.class);
                    intent.putExtra("appitem", item);
                    getActivity().startService(intent);
                    Toast.makeText(getActivity(), item.apkName + "开始下载", Toast.LENGTH_SHORT).show();
                    JokeApplication.downLoadMap.put(item.apkUrl, item.apkUrl);
                } else {
                    Toast.makeText(getActivity(), item.apkName + "已进入下载列表", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh listeners load only while the list is in its refreshing state.
                if (mPTRListView.isRefreshing()) {
                    mCurrentPage = 1;
                    mDataTask = new GetDataTask();
                    mDataTask.execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mPTRListView.isRefreshing()) {
                    mCurrentPage ++;
                    mDataTask = new GetDataTask();
                    mDataTask.execute();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // cancel(true) interrupts the worker, so the sleep throws and the task returns null. A
        // cancelled AsyncTask delivers to onCancelled rather than onPostExecute, so the list is
        // left untouched.
        mDataTask.cancel(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new load only if nothing has loaded and the last task was cancelled, for
        // example by onPause during the first load.
        if(mData == null && mDataTask.isCancelled()){
            mDataTask = new GetDataTask();
            mDataTask.execute();
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, LinkedList<AppItem>> {

        @Override
        protected LinkedList<AppItem> doInBackground(Void... params) {
            LinkedList<AppItem> data = null;
            try {
                // The one-second sleep delays every load, including page loads.
                Thread.sleep(1000);
                data = genData();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(LinkedList<AppItem> result) {
            super.onPostExecute(result);
            // The refresh state and the indicators are cleared whatever the result.
            mPTRListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            if(result != null){
                // Page 1 copies the result into a new list and builds a new adapter on it; without
                // an attached activity, only mData is set.
                if(mCurrentPage == 1){
                    mData = new LinkedList<AppItem>();
                    mData.addAll(result);
                    if(getActivity() != null){
                        mAdapter = new AppRecommendAdapter(getActivity(), mData);
                        mPTRListView.setAdapter(mAdapter);
                    }
                } else {
                    // Later pages append to mData, which the adapter holds by reference, so
                    // notifyDataSetChanged shows the added rows.
                    mData.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds four fixed items in display order, taking most download URLs from string resources.
     */
    private LinkedList<AppItem> genData() {
        LinkedList<AppItem> data = new LinkedList<AppItem>();
        // The first argument is a local drawable resource id written as a string
        AppItem item1 = new AppItem("2130837727", getString(R.string.tv_4g_explorer_download_url), "4G浏览器", "100", "3.6M");
        AppItem item2 = new AppItem("2130837729", getString(R.string.tv_elraro_search_download_url), "Acme搜索", "150", "6M");
        AppItem item3 = new AppItem("2130837728", getString(R.string.tv_elraro_news_download_url), "头版头条", "50", "4.5M");
        String tmp51Pai = getString(R.string.tv_elraro_51pai_download_url);
        // An empty resource string falls back to the literal URL below.
        if(TextUtils.isEmpty(tmp51Pai)){
            tmp51Pai = "http://downloads.example/download.rob?appId=98&downLoadPath=/upload/2013-06-27/98/file/2013_06_27_14_12_21_-1745720275.apk";
        }
        AppItem item4 = new AppItem("2130837726", tmp51Pai, "51拍", "10", "2.0M");

        data.add(item1);
        data.add(item2);
        data.add(item3);
        data.add(item4);
        return data;
    }
}
