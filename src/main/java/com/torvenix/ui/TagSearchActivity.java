/*
 * Loads and shows a paged list of jokes that match a keyword and a type, both taken from the
 * launching intent, and opens a detail screen when a row is tapped. Each load runs in an AsyncTask
 * that fills jokeinfo_searchList off the UI thread. Its onPostExecute then merges the rows into
 * mData and posts message 0 or 1 to the handler, which updates the list or shows the empty view.
 * Pull-down resets mCurrentPage to 1 and pull-up advances it before a reload, so the fetch always
 * reads the page number already set.
 */
package com.torvenix.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.VideoViewAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.UserUtils;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;

import java.util.ArrayList;

public class TagSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    Spinner spinner;
    /**
     * Read from the "tyep" intent extra; it picks which fetch call is used and is also shown in
     * the no-results tip.
     */
    String typeString;
    String keywords;

    private ImageView header_loginBtn;
    public final static String SEARCH_HISTORY = "search_history";
    private ImageButton user_back;// 返回
    private PullToRefreshListView lookresult;
    private ImageView contributeBtn;

    VideoViewAdapter findListviewAdapter;

    private ProgressBar picsProgressBar; // 进度条
    private LayoutInflater inflater;

    /**
     * Reused buffer that each fetch clears and refills; onPostExecute copies it into mData, so the
     * adapter never holds this list directly.
     */
    ArrayList<JokeInfo> jokeinfo_searchList = new ArrayList<JokeInfo>();

    private RelativeLayout noinfo;// 无信息
    private TextView noinfo_tip;

    int flag;

    /**
     * Rows backing the adapter: replaced by a fresh list when page 1 arrives and appended to for
     * later pages.
     */
    private ArrayList<JokeInfo> mData;
    /**
     * One-based page number passed to the fetch; it is stepped back by one when a fetch for a
     * later page fails.
     */
    private int mCurrentPage = 1;
    /**
     * Holds the running load task; it is set back to null when the task finishes or is cancelled.
     */
    private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;

    /**
     * Message 0 means rows were added to mData, and message 1 means the first, non-pull load found
     * nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 请求成功
                    // A page-1 load replaces mData with a new list object, so a new adapter is
                    // built on it. For later pages the same list grows in place, and
                    // notifyDataSetChanged is enough.
                    if (mCurrentPage == 1) {
                        findListviewAdapter = new VideoViewAdapter(
                                TagSearchActivity.this, mData, "msginfo");
                        lookresult.setAdapter(findListviewAdapter);
                    }
                    noinfo.setVisibility(View.GONE);
                    picsProgressBar.setVisibility(View.GONE);
                    findListviewAdapter.notifyDataSetChanged();
                    break;
                case 1:// 没有返回信息
                    // The list is hidden and the tip names the searched type, e.g. "未找到相关视频" when
                    // the type is 视频.
                    lookresult.setVisibility(View.GONE);
                    noinfo.setVisibility(View.VISIBLE);
                    noinfo_tip.setText("未找到相关" + typeString);
                    picsProgressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tagsearch_resault);
        lookresult = (PullToRefreshListView) findViewById(R.id.lookresult);
        lookresult.getRefreshableView().setHeaderDividersEnabled(false);
        lookresult.getRefreshableView().setDividerHeight(9);

        header_loginBtn = (ImageView) findViewById(R.id.user_header);
        header_loginBtn.setVisibility(View.GONE);

        user_back = (ImageButton) findViewById(R.id.user_back);
        user_back.setVisibility(View.VISIBLE);
        user_back.setOnClickListener(this);

        contributeBtn = (ImageView) findViewById(R.id.contribute_btn);
        contributeBtn.setVisibility(View.GONE);
        picsProgressBar = (ProgressBar) findViewById(R.id.picsProgressBar); // 进度条

        titleView = (TextView) findViewById(R.id.title);

        noinfo = (RelativeLayout) findViewById(R.id.noinfo);
        noinfo_tip = (TextView) findViewById(R.id.noinfo_tip);

        // The extra key is spelled "tyep" and must match whatever the caller puts in the intent.
        typeString = getIntent().getStringExtra("tyep");
        keywords = getIntent().getStringExtra("keywords");
        titleView.setText(keywords);

        lookresult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from the first page, which also discards the rows
                // already loaded.
                mCurrentPage = 1;
                initJokeDate(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the load, e.g. from 2 to 3; if that fetch fails,
                // onPostExecute sets it back to 2.
                mCurrentPage += 1;
                initJokeDate(true);
            }
        });

        lookresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // the list's first row is the pull-to-refresh header
                JokeInfo jokeInfo = mData.get(position - 1);
                intent.putExtra("jokeInfo", jokeInfo);
                intent.putExtra("detailType", "searchTag");
                intent.setClass(TagSearchActivity.this,
                        JokeDetailsActivity.class);
                startActivity(intent);
            }

        });
        // Initial load with isPull false, so an empty result shows the no-info view rather than a
        // toast.
        initJokeDate(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_back:// 返回
                finish();
                break;
        }
    }

    /**
     * Starts one background fetch for mCurrentPage. isPull only decides how an empty result is
     * reported: a toast for pulls, the no-info view for the first load.
     */
    private void initJokeDate(final boolean isPull) {
        mGetDataTask = new AsyncTask<String, Void, ArrayList<JokeInfo>>() {

            @Override
            protected ArrayList<JokeInfo> doInBackground(String... params) {
                ArrayList<JokeInfo> result = null;
                try {
                    String userName = UserUtils.getAccount(TagSearchActivity.this);
                    jokeinfo_searchList.clear();
                    // Types other than 视频 are searched with a page size of 10 and the current
                    // account. 视频 uses the video list with a page size of 15 and no account.
                    if (!typeString.equals("视频")) {
                        for (JokeInfo info : JokeProcess.JokeSearch(typeString,
                                keywords, mCurrentPage, 10, userName)) {
                            jokeinfo_searchList.add(info);
                        }
                    } else {
                        // 获得视频笑话列表
                        for (JokeInfo info : JokeProcess.videoJokeList(keywords,
                                mCurrentPage, 15)) {
                            jokeinfo_searchList.add(info);
                        }
                    }

                    // result stays null only if an exception was thrown above, and onPostExecute
                    // treats that null as a failed load.
                    result = jokeinfo_searchList;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<JokeInfo> result) {
                super.onPostExecute(result);
                // The pull indicator is stopped first, whatever the outcome of the load.
                lookresult.onRefreshComplete();
                mGetDataTask = null;
                Message msg = new Message();
                if (result != null) {
                    if (result.size() > 0) {
                        msg.what = 0;
                        // Page 1 starts a new list so old rows are dropped; any other page appends
                        // after the rows already shown.
                        if (mCurrentPage == 1) {
                            mData = new ArrayList<JokeInfo>();
                            mData.addAll(result);
                        } else {
                            mData.addAll(result);
                        }
                        handler.sendMessage(msg);
                    } else {
                        lookresult.onRefreshComplete();
                        // After a pull, an empty page only brings a toast and the rows on screen
                        // stay in place.
                        if (isPull) {
                            Toast.makeText(TagSearchActivity.this, "没有更多了!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // A null result means the fetch threw; a page advanced by pull-up is stepped
                    // back, and the current list is kept with a failure toast.
                    if (mCurrentPage > 1) {
                        mCurrentPage -= 1;
                    }
                    picsProgressBar.setVisibility(View.GONE);
                    Toast.makeText(TagSearchActivity.this, "加载失败",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                mGetDataTask = null;
            }

        }.execute();
    }

}
