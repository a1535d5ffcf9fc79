/*
 * Shows one of several per-user lists (favourites, own comments, recommended users, followed
 * users, fans, exchanges), picked by the "type" intent extra kept in mType, and loads them from
 * the server in pages of 15 through GetDataTask. onResume and pull-down start again at page 1, and
 * pull-up asks for the next page. getJokeJson builds the request from mType and mCurrentPage and
 * returns parsed JSON, doInBackground turns it into a list, and onPostExecute replaces or extends
 * mData and binds an adapter. Actions such as deleting comments or fans and following or
 * unfollowing reuse the same task: they pass an explicit URL and switch mType to 6 for one round,
 * and onPostExecute then sets the list type back and reloads. The button text, isDeleting and
 * delURL are shared by manageCmt, del(String), the refresh listeners and onPostExecute.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.VideoViewAdapter;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.user.TableScoreAdapter;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.JSonUtils;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.UserUtils;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavCommentActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnDel, mBtnSelectAll, mBtnRegisterLoginSave;
    public TextView mTvTitle;
    public ImageView mIBtnTopRight;
    private ImageButton mIBtnTopBack;
    private TextView mIVEmptyView;

    private PullToRefreshListView mPTRListView;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    private String mTitle;
    /**
     * The loader started most recently. Each load replaces it with a new task, because an
     * AsyncTask can run only once, and onPause cancels it if it is still running.
     */
    private GetDataTask mDataTask = null;
    private int mType = 0; // 0表示收藏 1表示我的评论 2表示推荐 3表示我的关注 4表示我的粉丝 5:我的兑换 6关注和取消关注
    private LinearLayout mBottomLinearLayout;
    /**
     * Toggled by topRight. It decides whether VideoViewAdapter is built in edit mode, and whether
     * onPostExecute shows the success toast once no items remain selected.
     */
    private boolean mIsEdit = false;

    /**
     * A 1-based page number that getJokeJson sends as "p". onPostExecute rebuilds the list on page
     * 1 and appends to it on any later page.
     */
    private int mCurrentPage = 1;
    private SharedPreferences mPreferences;
    private ProgressDialog mProgressDialog;
    private ProgressDialog progressDialog;

    /**
     * A raw list shared by every mode. For type 0 it holds JokeInfo objects; for the other types
     * it holds whatever handleCmtJsonData returns, and the follow-update path reads those elements
     * back as JSON strings.
     */
    private LinkedList mData = null;
    private VideoViewAdapter mListViewAdapter;
    /**
     * Set in onPause from the return value of cancel(true) and cleared in onResume.
     */
    private boolean isTaskCancled = false;

    /**
     * Incremented by mHandler for each message whose what is 234.
     */
    private int mHasHandlered = 0;

    /**
     * Set to 15 in onCreate. The list URLs carry their own ps=15 value and do not read this field.
     */
    private int perPageSize;
    private TableScoreAdapter adapter;
    /**
     * The row index parsed by focusOrFans. After the follow request returns, the type-6 branch of
     * onPostExecute updates or removes that row of mData.
     */
    private int mBtnItemPosition;
    /**
     * The list type saved by focusOrFans before mType is switched to 6, so it can be restored when
     * the follow response arrives.
     */
    private int mTmpType;
    private TextView mTvEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_fav_comment);
        ActivityUtils.getInstance().pushActivity(this);

        // mType must be read before initView runs, because initView hides the top-right icon for
        // types 2 to 5.
        mType = getIntent().getIntExtra("type", 0);

        initView();

        // Also assigned in onCreate: the page-size field described above.
        perPageSize = 15;

        mTitle = getIntent().getStringExtra("title");
        // For type 4 the manage button is made visible and labelled here, but the type-4 check
        // further down hides it again, so on the fans list it ends up hidden.
        if (4 == mType) { // 我的粉丝
        	mIBtnTopRight.setVisibility(View.GONE);
        	mBtnRegisterLoginSave.setVisibility(View.VISIBLE);
        	mBtnRegisterLoginSave.setText(R.string.manage);
        }
        if (1 == mType) { // 我的评论
        	mIBtnTopRight.setVisibility(View.GONE);
        	mBtnRegisterLoginSave.setVisibility(View.GONE);			// 隐藏管理按钮
        	mBtnRegisterLoginSave.setText(R.string.manage);
        }
        if(4==mType) {
	        mBtnRegisterLoginSave.setVisibility(View.GONE);		// 隐藏管理按钮
        }
	        mTvTitle.setText(mTitle);
        setListener();

        // Only types 0 and 1 respond to taps. Type 0 rows are JokeInfo objects: a "soundDetail"
        // item opens the voice screen with "jokeId", and any other item opens the joke details
        // screen with "rid". Type 1 rows are JSON text, and their "rid" field is passed on. If
        // that text fails to parse, the error is printed and nothing opens.
        mPTRListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mType == 0) {
                    JokeInfo joke = (JokeInfo) parent.getAdapter().getItem(position);
                    if ("soundDetail".equals(joke.getType())) {
                        Intent intent = new Intent(FavCommentActivity.this, VoiceDetailsActivity.class);
                        intent.putExtra("jokeId", joke.getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(FavCommentActivity.this, JokeItemDetailsActivity.class);
                        intent.putExtra("rid", joke.getId());
                        startActivity(intent);
                    }

				} else if (mType == 1) {
					try {
						Intent intent = new Intent(FavCommentActivity.this, JokeItemDetailsActivity.class);
						intent.putExtra("rid", new JSONObject(parent.getAdapter().getItem(position).toString()).optString("rid"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background request. Its result is kept so onResume can
        // tell whether the previous load was stopped.
        if (mDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            isTaskCancled = mDataTask.cancel(true);
            System.out.println("任务应该取消");
        }
        if (isTaskCancled) {
            System.out.println("任务成功取消");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts from page 1 with a new task, so the list is reloaded each time the
        // screen returns. The two branches run the same load; the first also clears the cancel
        // flag.
        mCurrentPage = 1;
        if (isTaskCancled) {
            isTaskCancled = false;
            mDataTask = new GetDataTask();
            mDataTask.execute();
            System.out.println("任务在暂停时取消,需要重新开始");
        } else {
            mDataTask = new GetDataTask();
            mDataTask.execute();
        }
        mProgressBar.setVisibility(View.GONE);
    }

    private void setListener() {
        mIBtnTopBack.setOnClickListener(this);
        mIBtnTopRight.setOnClickListener(this);
        mBtnDel.setOnClickListener(this);
        mBtnSelectAll.setOnClickListener(this);
        mBtnRegisterLoginSave.setOnClickListener(this);
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks. Both first push the
        // current delete-mode flag to the adapter so reused rows keep the right buttons.
        mPTRListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 同步删除按钮状态
                if (adapter != null) {
                    adapter.setBtnDelFlag(isDeleting);
                }
                // A new task starts only while the view is actually in its refreshing state;
                // onPostExecute ends that state with onRefreshComplete.
                if (mPTRListView.isRefreshing()) {
                    mCurrentPage = 1;
                    // A pull-down reload also drops any ids already marked for deletion, because
                    // delURL is rebuilt from scratch by the next del(String) call.
                    delURL = null;
                    mDataTask = new GetDataTask();
                    mDataTask.execute();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 同步删除按钮状态
                if (adapter != null) {
                    adapter.setBtnDelFlag(isDeleting);
                }
                if (mPTRListView.isRefreshing()) {
                    // The page number is increased before the task starts, because getJokeJson
                    // reads mCurrentPage when it builds the URL.
                    mCurrentPage += 1;
                    mDataTask = new GetDataTask();
                    mDataTask.execute();
                }
            }
        });

    }

    private void initView() {
        // This container holds the pull-to-refresh list together with its empty-state views and
        // the loading indicator, so those are looked up inside it.
        View emptyView = findViewById(R.id.linear_container);
        mTvTitle = (TextView) findViewById(R.id.tv_top_title);

        mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);

        mIBtnTopRight = (ImageView) findViewById(R.id.ibtn_top_contribute);
        mIBtnTopRight.setVisibility(View.VISIBLE);
        mIBtnTopRight.setImageResource(R.drawable.btn_item_contribute_drawable_left_selector);
        
        // 推荐、关注、粉丝、兑换页面没有顶部的发表图标
        if (mType == 2 || mType == 3 || mType == 4 || mType == 5) {
            mIBtnTopRight.setVisibility(View.GONE);
        }

        mBtnRegisterLoginSave = (Button) findViewById(R.id.btn_register_login_save);

        mBottomLinearLayout = (LinearLayout) findViewById(R.id.linear_bottom_container);
        mBtnDel = (Button) findViewById(R.id.btn_del);
        mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);

        mTvEmptyView = (TextView) emptyView.findViewById(android.R.id.empty);
        mIVEmptyView = (TextView) emptyView.findViewById(R.id.iv_no_data);
        mPTRListView = (PullToRefreshListView) emptyView.findViewById(R.id.ptr_listview);
        mPTRListView.getRefreshableView().setHeaderDividersEnabled(false);
        mPTRListView.getRefreshableView().setDividerHeight(11);

        mTextView = (TextView) emptyView.findViewById(R.id.tv_text);
        mProgressBar = (ProgressBar) emptyView.findViewById(R.id.pb_progress);
        // The spinner and its text stay visible until the first onPostExecute hides them.
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在和服务器通信中……");
        // This is the same private preferences file that other methods read for "mi_account" and
        // "mi_id".
        mPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        
        progressDialog = MyProgressDialog.getInstance(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                selectAll();
                break;
            case R.id.btn_del:
                del();
                break;
            case R.id.ibtn_top_back:
                back();
                break;
            // The top-right icon acts only for type 0, where it opens the contribute screen, and
            // type 1, where it shows a toast. Other types do nothing.
            case R.id.ibtn_top_contribute:
                if (mType == 0) {
                    Intent intent = new Intent(this, ContributeActivity.class);
                    startActivity(intent);
                } else if (mType == 1) {
                    Toast.makeText(this, "我的评论", 0).show();
                }
                break;
            case R.id.btn_register_login_save:
                manageCmt();
                break;
        }
    }

    private boolean isDeleting = false;

    /**
     * Branches on the button's current text rather than on a flag: "编辑" enters delete mode and
     * "完成" leaves it.
     */
    private void manageCmt() {
        String str = mBtnRegisterLoginSave.getText().toString().trim();
        // Delete mode is entered only if an adapter exists and has at least one row; with an empty
        // or missing list, the tap is ignored.
        if ("编辑".equalsIgnoreCase(str) && adapter != null && adapter.getCount() > 0) {
            mBtnRegisterLoginSave.setText(R.string.finish);
            if (adapter != null) {
                isDeleting = true;
                adapter.setBtnDelFlag(isDeleting);
                adapter.notifyDataSetChanged();
            }
        } else if ("完成".equalsIgnoreCase(str)) {
            // If any ids were marked, the accumulated delete request is sent with mType set to 6,
            // so onPostExecute treats the reply as an action result rather than a page. With
            // nothing marked, delete mode ends locally and no request is made.
            if (delURL != null) {
                mDataTask = new GetDataTask();
                mType = 6;
                mDataTask.execute(delURL);
            } else {
                mBtnRegisterLoginSave.setText(R.string.manage);
                isDeleting = false;
                adapter.setBtnDelFlag(isDeleting);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wired to the select-all button, but its body is empty, so tapping it changes nothing.
     */
    private void selectAll() {
    }

    /**
     * The pending delete request. null or blank means nothing is marked. The first id builds the
     * full URL and each later id is appended after a comma; for example, del("7") and then
     * del("9") end with "&ids=7,9".
     */
    private String delURL;

    /**
     * Type 4 targets the fan-removal endpoint and every other type targets the comment-delete
     * endpoint. In both cases the stored "mi_account" value is encrypted with RSAUtils before it
     * is added as "acc".
     */
    public void del(String id) {
        if (mType == 4) {
            if (delURL != null && delURL.toString().trim().length() != 0) {
                delURL += ("," + id);
            } else {
                delURL = "http://api.example/joke/removeFansJson.htm?acc=" + RSAUtils.encrypt(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("mi_account", "")) + "&ids=" + id;
            }
        } else {
            if (delURL != null && delURL.toString().trim().length() != 0) {
                delURL += ("," + id);
            } else {
                delURL = "http://api.example/joke/delCmtJson.do?acc=" + RSAUtils.encrypt(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("mi_account", "")) + "&ids=" + id;
            }
        }

    }

    /**
     * Removes favourites: each selected id gets its own thread, which calls UserUtils.cancleFav
     * with the decrypted account and mHandler. Only mType 0 sends anything. If nothing is
     * selected, a toast asks the user to choose items.
     */
    private void del() {
        System.out.println("选中的个数 = " + mListViewAdapter.getSelectedItems().size());

        if (mListViewAdapter.getSelectedItems().size() > 0) {
            if (!mProgressDialog.isShowing()) {
                // The dialog stays up until mHandler receives message 2324 or the next
                // onPostExecute dismisses it.
                mProgressDialog.show();
            }
            for (int i = 0; i < mListViewAdapter.getSelectedItems().size(); i++) {	
                final String jokeId = mListViewAdapter.getSelectedItems().get(i);
                // The account is read and decrypted again for each selected id, and the final
                // value is captured by that id's thread.
                final String account = RSAUtils.decrypt(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("mi_account", null));
                new Thread() {
                    public void run() {
                        if (mType == 0) {
                            UserUtils.cancleFav(account, jokeId, mHandler);
                        }
                    }
                }.start();
            }
        } else {
            Toast.makeText(this, "请选择要取消收藏列表项", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The handler is created during construction on the main thread, so its messages, including
     * those posted by the cancleFav threads, are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 234:
                    mHasHandlered++;

                    break;
                case 2324:
                	System.out.println("操作失败");
                	if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                	break;
            }
        }
    };

    /**
     * Refuses to switch while a load is still running, because the adapter is rebuilt from mData.
     * Otherwise it toggles mIsEdit, shows or hides the bottom bar, and builds a new
     * VideoViewAdapter with the new edit flag.
     */
    private void topRight() {
        if (mDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(FavCommentActivity.this, "请等数据加载完毕后再操作", Toast.LENGTH_SHORT).show();
        } else {
            if (!mIsEdit) {
                mIBtnTopRight.setImageResource(R.drawable.btn_item_contribute_drawable_left_selector);
                mBottomLinearLayout.setVisibility(View.VISIBLE);
            } else {
                mIBtnTopRight.setImageResource(R.drawable.btn_item_contribute_drawable_left_selector);
                mBottomLinearLayout.setVisibility(View.GONE);
            }
            mIsEdit = !mIsEdit;

            mListViewAdapter = new VideoViewAdapter(this, mData, mIsEdit, 1, false);
            mListViewAdapter.notifyDataSetChanged();
            mPTRListView.setAdapter(mListViewAdapter);

        }
    }

    private void back() {
        finish();
    }

    /**
     * A single class handles two kinds of work. With a URL argument, it performs an action and
     * returns the raw reply. With no argument, it loads a page for the current mType and returns
     * the parsed rows.
     */
    private class GetDataTask extends AsyncTask<String, Void, LinkedList> {
        String errorMsg = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LinkedList doInBackground(String... params) {
            // Action replies are wrapped unchanged as the only element of a list. Errors here are
            // only printed and give null, and errorMsg stays unset, so no error toast appears.
            if (params != null && params.length != 0) {
                try {
                    JSONObject jsonObject = getJokeJson(params[0]);
                    LinkedList list = new LinkedList();
                    list.add(jsonObject);
                    return list;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            } else {
                try {
                    // A null reply, for example when the user is not logged in or the server does
                    // not answer with HTTP 200, skips the switch and ends with null while errorMsg
                    // is still null.
                    JSONObject jsonObject = getJokeJson(null);
                    if (jsonObject != null) {
                        switch (mType) {
                            case 0:
                                // Along with parsing, each favourite id is recorded as favourited
                                // in the JokeData map, so other screens can read that state.
                                LinkedList<JokeInfo> jokeInfos = JSonUtils.handleJsonData(jsonObject);
                                if (jokeInfos != null && jokeInfos.size() > 0) {
                                    for (JokeInfo item : jokeInfos) {
                                        System.out.println("item【 " + item + " 】");
                                        if (mType == 0) {
                                            JokeData.getInstance().getIsFavMap().put(item.getId(), true);
                                        }
                                    }
                                }
                                return jokeInfos;

                            case 1: // 我的评论
                                return JSonUtils.handleCmtJsonData(jsonObject);

                            // Types 2 to 5 are parsed the same way as comments. Their differences
                            // appear only in onPostExecute, through the adapter mode. Any other
                            // mType without a URL returns null.
                            case 2:
                                return JSonUtils.handleCmtJsonData(jsonObject);
                            case 3:
                                return JSonUtils.handleCmtJsonData(jsonObject);
                            case 4:
                                return JSonUtils.handleCmtJsonData(jsonObject);
                            case 5:
                                return JSonUtils.handleCmtJsonData(jsonObject);
                        }
                    }

                } catch (SocketTimeoutException e) {
                    // errorMsg is set only on these exceptions. onPostExecute uses it to decide
                    // whether to show a failure toast.
                    errorMsg = "超时异常";
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    errorMsg = "MalformedURLException异常";
                    e.printStackTrace();
                } catch (IOException e) {
                    errorMsg = "I/O异常";
                    e.printStackTrace();
                } catch (JSONException e) {
                    errorMsg = "JSONException异常";
                    e.printStackTrace();
                } catch (Exception e) {
                    errorMsg = "Exception异常";
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(LinkedList result) {
            // Every run, whether a page or an action, dismisses the communication dialog, ends the
            // pull-to-refresh animation and hides the initial spinner.
            mProgressDialog.dismiss();
            super.onPostExecute(result);
            mPTRListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);

            System.out.println("result = " + result);

            // In edit mode, the success toast appears once the selection list has become empty.
            if (mIsEdit) {
                if (mListViewAdapter.getSelectedItems().isEmpty()) {
                    Toast.makeText(FavCommentActivity.this, "操作成功", 0).show();
                }

            }

            if (result != null) {
                if (mType == 0) {
                    // Page 1 starts a new list and a new adapter; later pages append to mData and
                    // only notify the existing adapter.
                    if (mCurrentPage == 1) {
                        mData = new LinkedList();
                        mData.addAll(result);


                        mListViewAdapter = new VideoViewAdapter(FavCommentActivity.this, mData, mIsEdit, 1, true);
                        mPTRListView.setAdapter(mListViewAdapter);

                    } else {
                        mData.addAll(result);
                        mListViewAdapter.notifyDataSetChanged();
                    }
                } else if (mType == 1) { // 我的评论.
                    // On page 1 a TableScoreAdapter is attached and mData is replaced with an
                    // empty list. The rows then arrive through setData, which also reapplies the
                    // delete-mode flag.
                    if (mCurrentPage == 1) {
                        mPTRListView.setAdapter(adapter = new TableScoreAdapter(mData, 4, FavCommentActivity.this));
                        mData = new LinkedList();
                    }
                    mData.addAll(result);
                    LinkedList<JokeInfo> datas = new LinkedList<JokeInfo>();
                    for (int i = 0; i < mData.size(); i++) {
                        try {
                            // Each row's "smsVo" object is parsed into a JokeInfo. A row that
                            // fails to parse is printed and skipped without stopping the loop.
                            datas.add(JSonUtils.handleJokeInfoJsonData(new JSONObject(mData.get(i).toString()).optJSONObject("smsVo")));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    adapter.setData(mData);
                    adapter.setBtnDelFlag(isDeleting);
                } else if (mType == 2) { //  推荐
                    // Types 2, 3 and 5 follow the same replace-or-append pattern and differ only
                    // in the mode argument given to TableScoreAdapter.
                    if (mCurrentPage == 1) {
                        mData = new LinkedList();
                        mData.addAll(result);
                        adapter = new TableScoreAdapter(mData, FavCommentActivity.this, 5);
                        mPTRListView.setAdapter(adapter);
                    } else {
                        mData.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                } else if (mType == 3) {
                    if (mCurrentPage == 1) {
                        mData = new LinkedList();
                        mData.addAll(result);
                        // 我的关注
                        adapter = new TableScoreAdapter(mData, FavCommentActivity.this, 6);
                        mPTRListView.setAdapter(adapter);
                    } else {
                        mData.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                } else if (mType == 5) { //  我的兑换
                    if (mCurrentPage == 1) {
                        mData = new LinkedList();
                        mData.addAll(result);
                        // 我的兑换
                        adapter = new TableScoreAdapter(mData, FavCommentActivity.this, 9);
                        mPTRListView.setAdapter(adapter);
                    } else {
                        mData.addAll(result);
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (mType == 6) {
        				// In delete mode the reply counts as a success only if its "result" field
        				// equals "1". On success, delete mode ends, delURL is cleared and the list
        				// type returns to 1. On failure, a toast appears while delURL and delete
        				// mode are kept, and the type still returns to 1.
        				if (isDeleting) {
        					if (result.get(0) instanceof JSONObject) {
                                String strResult = ((JSONObject) result.get(0)).optString("result");
                                if (!"1".equalsIgnoreCase(strResult)) {
                                    Toast.makeText(FavCommentActivity.this, "删除失败", 0).show();
                                    mType = 1;
                                    mCurrentPage = 1;
                                } else {
                                    mBtnRegisterLoginSave.setText(R.string.manage);
                                    isDeleting = false;
                                    adapter.setBtnDelFlag(isDeleting);
                                    adapter.notifyDataSetChanged();
                                    mCurrentPage = 1;
                                    delURL = null;
                                    mType = 1;
                                }
                            }	
        				} else {
        					//更新关注状态
                            String item = (String) mData.get(mBtnItemPosition);
                            try {
                                JSONObject obj = new JSONObject(item);
                                String relation = obj.optString("relation");
                                if(relation.equalsIgnoreCase("1")){
                                    obj.put("relation", "3");
                                }else if(relation.equalsIgnoreCase("2")){
                                    obj.put("relation", "4");
                                }else if(relation.equalsIgnoreCase("3")){
                                    obj.put("relation", "1");
                                }else if(relation.equalsIgnoreCase("4")){
                                    obj.put("relation", "2");
                                }

                                mData.set(mBtnItemPosition, obj.toString());
                                if (mTmpType == 3) {
                                    if (obj.optString("relation").equalsIgnoreCase("4")) {
                                        mData.remove(mBtnItemPosition);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list type is restored from the value saved by focusOrFans, and
                            // loading restarts at page 1.
                            mType = mTmpType;
                            mCurrentPage = 1;
        				}
        				// Both action outcomes end with a fresh page-1 load of the restored type,
        				// so the list matches the server again.
        				mDataTask = new GetDataTask();
                        mDataTask.execute();
        			} 
                else if (mType == 4) {	// 编辑时更新数据，完成时删除
                    // The fans list uses the manage button text to decide whether this reply is a
                    // page of rows ("编辑") or a delete result ("完成"); a successful delete clears
                    // delURL and reloads page 1.
                    String str = mBtnRegisterLoginSave.getText().toString();
                    if ("编辑".equalsIgnoreCase(str)) {
                        if (mCurrentPage == 1) {
                            mPTRListView.setAdapter(adapter = new TableScoreAdapter(mData, FavCommentActivity.this, 7));
                            mData = new LinkedList();
                        }
                        mData.addAll(result);
                        adapter.setData(mData);
                    } else if ("完成".equalsIgnoreCase(str)) {
                        if (result.get(0) instanceof JSONObject) {
                            String strResult = ((JSONObject) result.get(0)).optString("result");
                            if (!"1".equalsIgnoreCase(strResult)) {
                                Toast.makeText(FavCommentActivity.this, "删除失败", 0).show();
                            } else {
                                delURL = null;
                                mBtnRegisterLoginSave.setText(R.string.manage);
                                mCurrentPage = 1;
                                mDataTask = new GetDataTask();
                                mDataTask.execute();
                            }
                        }
                    }
                }
            } else {
                // The toast appears only when an exception was caught, and it always shows the
                // same generic message instead of the exception's text.
                if (errorMsg != null) {
                    errorMsg = "获取数据失败!";
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }

            }


            // The empty state is shown when the reply is null or empty, or when mData has no rows.
            // The bottom bar is hidden and the text view is set by list type; any other type, such
            // as 6, hides the empty view instead.
            if (result == null || result.size() == 0 || ((mData != null) && mData.size() == 0)) {
                mBottomLinearLayout.setVisibility(View.GONE);

                mTvEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mTvEmptyView.setGravity(Gravity.CENTER);
                mTvEmptyView.setVisibility(View.GONE);
                mIVEmptyView.setVisibility(View.VISIBLE);
                mPTRListView.setEmptyView(mIVEmptyView);
                if (mType == 0) { // 我的收藏
                    mIVEmptyView.setText(R.string.no_fav_joke);
                } else if (mType == 1) { // 我的评论
                    mIVEmptyView.setText(R.string.no_comment_joke);
                } else if (mType == 2) { // 推荐列表
                    mIVEmptyView.setText(R.string.no_result);
                } else if (mType == 5) { // 我的兑换
                    mIVEmptyView.setText(R.string.no_result);
                } else if (mType == 3) { // 我的关注
                    mIVEmptyView.setText(R.string.no_user_focus);
                } else if (mType == 4) { // 我的粉丝
                    mIVEmptyView.setText(R.string.no_user_fans);
                } else {
                    mIVEmptyView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Given a URL, it fetches that URL as is. Given null, it builds the list URL for mType and
     * mCurrentPage. It returns null when no account is stored or the response is not HTTP 200.
     */
    private JSONObject getJokeJson(String url) throws MalformedURLException,
            IOException, SocketTimeoutException, JSONException {
        JSONObject jsonObject = null;
        if (url == null) {
            SharedPreferences preferences = getSharedPreferences(getPackageName(),
                    Context.MODE_PRIVATE);
            String account = preferences.getString("mi_account", null);
            if (account == null) {
                System.out.println("用户没有登录");
                return jsonObject;
            }
            account = RSAUtils.encrypt(account);
            // The favourites endpoint is the default. Types 1 to 5 each replace it, and type 6
            // keeps it.
            url = "http://api.example/joke/myFavJson.do?c=sms&ps=15&";
            if (mType == 1) {
                System.out.println("我的评论");
                url = "http://api.example/joke/myCmtJson.do?ps=15&";
            }
            if(mType == 2){
                url = "http://api.example/joke/rcmdUserJson.do?ps=15&";
            }
            if(mType == 3){
                url = "http://api.example/joke/myFoucsJson.htm?ps=15&";
            }
            if(mType == 4){
                url = "http://api.example/joke/myFansJson.htm?ps=15&";
            }
            if(mType == 5){
                url = "http://api.example/joke/myExchangeJson.do?ps=15&";
            }

            // For example, page 2 of the comments list ends with "ps=15&p=2&acc=" followed by the
            // encrypted account.
            url += "p=" + mCurrentPage + "&acc=" + account;
            System.out.println("url =  " + url);
        }

        URL u = new URL(url);
        HttpURLConnection con = (HttpURLConnection) u.openConnection();
        InputStream in = null;
        try {
            // The read timeout is 5 seconds and the connect timeout is 20 seconds. A timeout
            // surfaces as SocketTimeoutException, which the caller turns into an error message.
            con.setReadTimeout(5000);
            con.setConnectTimeout(20000);
            int code = con.getResponseCode();
            if (code == 200) {
                in = con.getInputStream();
                byte[] buff = new byte[4096];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The body is copied in 4096-byte chunks until read returns -1, then decoded as
                // UTF-8 and parsed as one JSON object.
                while (true) {
                    int len = in.read(buff);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buff, 0, len);
                }
                String content = new String(bos.toByteArray(), "UTF-8");
                return new JSONObject(content.trim());
            }
        } finally {
            // The finally block closes the stream and disconnects on every path, including non-200
            // replies and exceptions.
            if (in != null) {
                in.close();
            }
            con.disconnect();
        }
        return jsonObject;
    }

    /**
     * Exposes the select-all button so other code can change it.
     */
    public Button getSelectBtn() {
        return mBtnSelectAll;
    }

    /**
     * Expects the text "position,json". For example, "3,{\"id\":\"42\",\"relation\":\"2\"}"
     * targets row 3, and its relation "2" picks the remove-follow request from the decrypted
     * "mi_id" to "42". Relations "1" and "2" send the remove-follow request; any other value sends
     * the follow request.
     */
    public void focusOrFans(String string) {
        try {
            mBtnItemPosition = Integer.valueOf(string.substring(0, string.indexOf(",")).toString().trim());
            JSONObject json = new JSONObject(string.substring(string.indexOf(",") + 1).toString().trim());

            String mUrl;
            String relaction = json.optString("relation");
            if (relaction.equalsIgnoreCase("1") || relaction.equalsIgnoreCase("2")) {
                mUrl = "http://api.example/joke/delFocusJson.do?from=" + RSAUtils.decrypt(mPreferences.getString("mi_id", "")) + "&to=" + json.optString("id");
            } else {
                mUrl = "http://api.example/joke/focusJson.do?from=" + RSAUtils.decrypt(mPreferences.getString("mi_id", "")) + "&to=" + json.optString("id");
            }

            // The current type is saved before the switch to 6, so onPostExecute can restore it
            // and reload the right list.
            mTmpType = mType;
            mType = 6;
            mDataTask = new GetDataTask();
            mDataTask.execute(mUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads page 1 of the current type by reusing the onResume logic.
     */
    public void updateUI() {
        onResume();
    }
}
