/*
 * Shows one joke, chosen by the "rid" extra of the launching Intent, with its comments paged in a
 * list below it, and lets the user vote it up or down, open a poster's contributions, write a
 * comment, share it or contribute. onCreate builds the views and wires the listeners, and each
 * onResume goes back to page 1 and queues two GetDataTask requests: the joke detail and the first
 * comment page. Every network call goes through GetDataTask. Its doInBackground tags the result
 * list by the URL it fetched, and its onPostExecute branches on that first element to fill the
 * header, the comment list or the vote state. Fields such as item, userId, CurrentPage and
 * mImageUrls are shared between the click and scroll callbacks and those result handlers, which
 * all run on the main thread.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.VideoViewAdapter;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.JSonUtils;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.CommentEditText;
import com.torvenix.view.ShareGridPopWin;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the top bar, header and comment box. It also becomes the
 * comment list's scroll listener, but only after a comment page with rows has arrived, and that
 * listener is what loads further pages.
 */
public class JokeItemDetailsActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    // ImageSpan中所带的图片链接地址
    private ArrayList<String> mImageUrls;
    /** 顶部图标 */
    private ImageButton mIbtnTopBack;
    /** 顶部标题 */
    private TextView mTvTopTitle;
    /** 贡献按钮 */
    private ImageView mIbtnTopContribute;
    /** 标题 */
    private TextView mTvJokeTitle;
    /** 内容 */
    private TextView mTvJokeContent;
    /** 顶的个数 */
    private TextView mTvAgree;
    /** 倒的个数 */
    private TextView mTvDisagree;
    /** 评论个数 */
    private TextView mTvComment;
    /** 用户名 */
    private TextView mTvUserName;
    /** 更多按钮 */
    private ImageView mIvMoreOptions;
    /** 用户等级 */
    private Button mBtnUserLv;
    /** 底部布局 */
    private LinearLayout mRelativeLayoutJokeDetailsFoot;
    /** 评论区评论者列表 */
    private ListView mListView;
    /** 进度条 */
    private ProgressDialog mProgressDialog;

    /** 头部布局 */
    private View mJokeItemHeadView;
    /** 头像 */
    private CircleImageView mIvHeadSculpture;

    /**
     * Area made visible once any comment response has been handled, whether or not it held rows.
     */
    private RelativeLayout comment_focus;

    // 适配器
    private VideoViewAdapter mListViewAdapter;
    /**
     * Number of comment rows held before the latest page was appended, passed to setSelection so
     * the list stays near where the new rows begin; e.g. 15 rows plus a 15-row page 2 gives 15.
     */
    private int CurrentItem = 0;

    // 用户评论
    private TextView mTvUserComment;
    /**
     * Id of the joke on screen; it is part of every request URL and is the key in JokeData's up
     * and down maps.
     */
    private String rid;
    /**
     * Joke detail from the latest detailJson response; it stays null until the first one arrives,
     * and until then the share option does nothing.
     */
    private JokeInfo item;
    // 用户userId
    private String userId;

    // 顶
    private LinearLayout mAgreeLayout;
    // 倒
    private LinearLayout mDisagreeLayout;
    // 用户评论
    private CommentEditText mCommentEditTExtCommentText;
    /**
     * App-private preferences named after the package; "mi_id" is read through RSAUtils.decrypt
     * for the user-page checks, and "mi_account" goes through RSAUtils.encrypt into vote requests.
     */
    private SharedPreferences mPreferences;
    /**
     * 1-based comment page number: onResume resets it to 1, the scroll handler increments it
     * before building the URL, and onPostExecute steps it back when a later page fails or comes
     * back empty.
     */
    private int CurrentPage = 1;
    // 是否到底
    private boolean isLastitem = false;
    private String UpOrDown = "UP";

    /**
     * Image getter for Html.fromHtml that records image sources instead of loading them.
     */
    private Html.ImageGetter myImageGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the ActivityUtils singleton before any view work.
        ActivityUtils.getInstance().pushActivity(this);
        setContentView(R.layout.activity_rule);
        // rid must be set before any request is built; the requests start in onResume, so
        // returning from another screen reloads the joke and page 1 of its comments.
        rid = getIntent().getStringExtra("rid");
        initView();
        initListener();
    }

    /** 初始化视图 */
    private void initView() {
        // Text size from FrontUtil, applied to the joke title and content here;
        // getExpressionFromResource uses three times this value as the size of emoticons.
        int frontSize = FrontUtil.getFrontSize(this);
        mPreferences = getSharedPreferences(this.getPackageName(), this.MODE_PRIVATE);
        mImageUrls = new ArrayList<String>();
        // Html.fromHtml calls this once per img tag and still inserts an ImageSpan for it;
        // returning null only appends the src to mImageUrls in document order, so the span rewrite
        // in onPostExecute can pair the n-th ImageSpan with the n-th URL.
        myImageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                mImageUrls.add(source);
                return null;
            }
        };

        mListView = (ListView)findViewById(R.id.lv_list);
        // Zero divider height so comment rows sit directly under one another and under the header.
        mListView.setDividerHeight(0);

        mIbtnTopBack = (ImageButton)findViewById(R.id.ibtn_top_back);
        mTvTopTitle = (TextView)findViewById(R.id.tv_top_title);
        mTvTopTitle.setText(R.string.tv_joke_detail);
        mIbtnTopContribute = (ImageView)findViewById(R.id.ibtn_top_contribute);
        mIbtnTopContribute.setVisibility(View.VISIBLE);

        // The joke itself is inflated as a list header so it scrolls together with the comments;
        // it is added before any adapter is set, which older ListView versions require.
        mJokeItemHeadView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.joke_item, null);
        mIvHeadSculpture = (CircleImageView)mJokeItemHeadView.findViewById(R.id.head_sculpture);
        mTvUserName = (TextView)mJokeItemHeadView.findViewById(R.id.user_name);
        mBtnUserLv = (Button)mJokeItemHeadView.findViewById(R.id.user_level);
        mTvUserComment = (TextView)mJokeItemHeadView.findViewById(R.id.user_title);
        mTvJokeTitle = (TextView)mJokeItemHeadView.findViewById(R.id.joke_title);
        mTvJokeTitle.setTextSize(frontSize);
        mTvJokeContent = (TextView)mJokeItemHeadView.findViewById(R.id.joke_content);
        mTvJokeContent.setTextSize(frontSize);
        mIvJokeImg = (ImageView)mJokeItemHeadView.findViewById(R.id.joke_img);
        mTvAgree = (TextView)mJokeItemHeadView.findViewById(R.id.agree);
        mTvDisagree = (TextView)mJokeItemHeadView.findViewById(R.id.disagree);

        mAgreeLayout = (LinearLayout)mJokeItemHeadView.findViewById(R.id.agree_layout);
        mDisagreeLayout = (LinearLayout)mJokeItemHeadView.findViewById(R.id.disagree_layout);
        mTvComment = (TextView)mJokeItemHeadView.findViewById(R.id.comment_tv);
        mIvMoreOptions = (ImageView)mJokeItemHeadView.findViewById(R.id.more_options);

        mListView.addHeaderView(mJokeItemHeadView);

        mRelativeLayoutJokeDetailsFoot = (LinearLayout)findViewById(R.id.joke_details_foot);

        mRelativeLayoutJokeDetailsFoot.setVisibility(View.VISIBLE);
        mCommentEditTExtCommentText = (CommentEditText)findViewById(R.id.comment_text);
        // One progress dialog shared by all GetDataTask instances; touches outside it do not close
        // it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在和服务器通信中……");
        comment_focus = (RelativeLayout)findViewById(R.id.comment_focus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CurrentPage = 1;
        // Both requests go through AsyncTask.execute, so they queue on its default executor; each
        // onPostExecute recognises its own result by the tag in the list, not by the order in
        // which they finish.
        new GetDataTask().execute("http://api.funnyapp.example/joke/detailJson.do?id=" + rid);
        new GetDataTask().execute("http://api.funnyapp.example/joke/jokeCmtJson.do?ps=15&rid=" + rid + "&p=" + CurrentPage);
    }

    /** 点击事件 */
    private void initListener() {
        mIbtnTopBack.setOnClickListener(this);
        mIbtnTopContribute.setOnClickListener(this);
        mAgreeLayout.setOnClickListener(this);
        mDisagreeLayout.setOnClickListener(this);
        mIvMoreOptions.setOnClickListener(this);
        mCommentEditTExtCommentText.setOnClickListener(this);
        mIvHeadSculpture.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Opens the comment screen with the current joke, position 0 and type 0.
        case R.id.comment_text:
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("jokeInfoComment", item);
            intent.putExtra("currentPostion", 0);
            intent.putExtra("type", 0);
            startActivity(intent);
            break;
        case R.id.ibtn_top_back:
            finish();
            break;
        case R.id.head_sculpture:
            // The avatar's tag is the poster's userId, set only when the detail had a photo, and
            // the avatar is visible only in that case. When the stored "mi_id" is non-empty and
            // decrypts to the same id, flag 4 is sent; otherwise flag 3 goes with that userId.
            String id = view.getTag().toString();
            Intent mIntent = new Intent(this, MyContributeActivity.class);
            if (mPreferences.getString("mi_id", "").toString().trim().length() != 0
                    && RSAUtils.decrypt(mPreferences.getString("mi_id", "")).equalsIgnoreCase(id)) {
                mIntent.putExtra("flag", 4);
            } else {
                mIntent.putExtra("flag", 3);
                mIntent.putExtra("userId", id);
            }
            startActivity(mIntent);
            break;
        case R.id.agree_layout:
            // A vote is sent only if rid is in neither JokeData map; entries are added only after
            // the server confirms a vote, so a tap made while a request is still pending can send
            // another. act=1 is an up vote, userId from the detail is the "to" value and the
            // encrypted account is "acc".
            if (!JokeData.getInstance().getIsUp().containsKey(rid)
                                && !JokeData.getInstance().getIsDown().containsKey(rid)) {
                new GetDataTask().execute("http://api.funnyapp.example/joke/upDownJson.do?id=" + rid + "&to=" + userId
                        + "&act=" + 1 + "&acc="
                        + RSAUtils.encrypt(mPreferences.getString("mi_account", "")));
                UpOrDown = "UP";
            } else {
                // Which message is shown depends on which map already holds rid.
                if (JokeData.getInstance().getIsUp().containsKey(rid)) {
                    Toast.makeText(this, "已经顶过了", Toast.LENGTH_SHORT).show();
                } else if (JokeData.getInstance().getIsDown().containsKey(rid)) {
                    Toast.makeText(this, "已经倒过了", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.disagree_layout:
            if (!JokeData.getInstance().getIsUp().containsKey(rid)
                                && !JokeData.getInstance().getIsDown().containsKey(rid)) {
                // Same request as an up vote, but with act=-1, which doInBackground reads to tag
                // the response "DOWN".
                new GetDataTask().execute("http://api.funnyapp.example/joke/upDownJson.do?id=" + rid + "&to=" + userId
                        + "&act=" + "-1&acc="
                        + RSAUtils.encrypt(mPreferences.getString("mi_account", "")));
                UpOrDown = "DOWN";
            } else {
                if (JokeData.getInstance().getIsUp().containsKey(rid)) {
                    Toast.makeText(this, "已经顶过了", Toast.LENGTH_SHORT).show();
                } else if (JokeData.getInstance().getIsDown().containsKey(rid)) {
                    Toast.makeText(this, "已经倒过了", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case R.id.more_options:
            // The share popup needs the loaded detail for its text, picture and link.
            if (item == null) {
                break;
            }
            ShareGridPopWin shareGrid_pop = new ShareGridPopWin(this, itemsOnClick, item.getId());
            // The link template has '#' replaced by the joke type and then '%' by its id; e.g.
            // type "text" and id "42" turn "#.htm?id=%" into "text.htm?id=42".
            shareGrid_pop.setJokeDate(
                    mTvJokeContent.getText().toString(),
                    item.getPic(),
                    "http://web.funnyapp.example/joke/#.htm?id=%".replace("#", item.getType()).replace("%", item.getId()));
            // 显示窗口
            shareGrid_pop.showAtLocation((View) findViewById(R.id.tv_top_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50); // 设置layout在PopupWindow中显示的位置
            break;
        case R.id.ibtn_top_contribute:
            startActivity(new Intent(this, ContributeActivity.class));
            break;
        default:
            break;
        }
    }

    // 更多分享
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            default:
                break;
            }
        }

    };

    @Override
    public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header row; e.g. header plus 15 comments gives 16, so first
        // visible 10 with 6 visible marks the bottom. The flag is only set here and is cleared
        // when a page is requested.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
            isLastitem = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listview, int scrollState) {
        // Loads the next page only once scrolling stops at the bottom; clearing the flag first
        // means one stop requests at most one page, and ++CurrentPage makes page 1 request p=2.
        if (isLastitem && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            isLastitem = false;
            new GetDataTask().execute("http://api.funnyapp.example/joke/jokeCmtJson.do?ps=15&rid=" + rid + "&p="
                    + (++CurrentPage));
        }
    }

    // 鱼贴处理
    public Drawable getExpressionFromResource(String url) {
        // Maps an image URL to a bundled drawable named after its file name without extension;
        // e.g. ".../face/smile.gif" gives "smile". The bounds are a square of frontSize*3, e.g. 16
        // gives 48 pixels.
        int density = FrontUtil.getFrontSize(this) * 3;
        int nameEnd = url.lastIndexOf(".");
        // A dot before the last slash is not an extension; e.g. "a.b/c" has its dot at 1 and slash
        // at 3, so the whole tail "c" is used.
        if (nameEnd <= url.lastIndexOf("/")) {
            nameEnd = url.length();
        }
        String pic_name = url.substring(url.lastIndexOf("/") + 1, nameEnd);
        Drawable drawable = null;
        Resources resource = getResources();
        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
        // NotFoundException, which the catch turns into the list_dxt fallback.
        int id = resource.getIdentifier(pic_name, "drawable", getPackageName());
        try {
            drawable = resource.getDrawable(id);
            drawable.setBounds(0, 0, density, density);
        } catch (Resources.NotFoundException e) {
            drawable = resource.getDrawable(R.drawable.list_dxt);
            drawable.setBounds(0, 0, density, density);
        }
        return drawable;

    }

    /**
     * Takes the place of each HTML link's URLSpan so that a tap opens a user's contributions
     * screen rather than the link target.
     */
    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Everything after the first "id=" becomes the user id, including any later
            // parameters; e.g. "?id=5" gives "5". Links without "id=" do nothing.
            int idIndex = mUrl.indexOf("id=");
            if (idIndex < 0) {
                return;
            }
            String id = mUrl.substring(idIndex + 3);
            Intent intent = new Intent(JokeItemDetailsActivity.this, MyContributeActivity.class);
            // Same choice as the avatar click: flag 4 when the id matches the decrypted stored
            // "mi_id", otherwise flag 3 with the id.
            if (id.equalsIgnoreCase(RSAUtils.decrypt(mPreferences.getString("mi_id", "")))) {
                intent.putExtra("flag", 4);
            } else {
                intent.putExtra("flag", 3);
                intent.putExtra("userId", id);
            }
            startActivity(intent);
        }
    }

    /**
     * Joke picture in the header, shown only when the detail has a pic URL.
     */
    private ImageView mIvJokeImg;

    /** 异步加载详细信息和评论列表 */
    public class GetDataTask extends AsyncTask<String, Void, List> {
        /**
         * Request URL of this task, kept so onPostExecute can tell an empty result from a
         * comment-page request apart from the others.
         */
        private String mUrl;

        /**
         * Returns an empty list on a non-200 status or any caught exception. Otherwise the list
         * holds one JokeInfo for detailJson, "CMT" followed by zero or more comment rows for
         * jokeCmtJson, or "UP"/"DOWN" followed by the raw JSONObject for upDownJson.
         */
        @Override
        protected List doInBackground(String... params) {
            List list = new LinkedList();
            String url = params[0];
            mUrl = url;
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                URL httpurl = new URL(url);
                conn = (HttpURLConnection)httpurl.openConnection();
                // Reads time out after 5 seconds and connecting after 20; either raises an
                // IOException, which leaves the list empty.
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(20 * 1000);

                if (conn.getResponseCode() == 200) {
                    in = conn.getInputStream();
                    // The whole body is buffered in memory in 4 KB chunks, then decoded as UTF-8
                    // and trimmed before JSON parsing.
                    byte[] buf = new byte[1024 * 4];
                    int len = -1;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    while ((len = in.read(buf)) != -1) {
                        bytes.write(buf, 0, len);
                    }
                    JSONObject jsonObj = new JSONObject(new String(bytes.toByteArray(), "UTF-8").trim());
                    // The response kind is chosen from a substring of the URL, so each endpoint
                    // name must appear in exactly the URLs meant for it.
                    if (url.indexOf("detailJson") != -1) {
                        list.add(JSonUtils.handleJokeInfoJsonData(jsonObj.optJSONObject("item")));
                    } else if (url.indexOf("jokeCmtJson") != -1) {
                        // "CMT" is added even when "items" is missing or empty, so a page without
                        // comments arrives as a list of size 1, which onPostExecute treats as no
                        // more comments.
                        list.add(new String("CMT"));
                        JSONArray jsonArr = jsonObj.optJSONArray("items");
                        if (jsonArr != null && jsonArr.length() > 0) {
                            JSONObject jo = null;
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JokeInfo item = new JokeInfo();
                                jo = jsonArr.optJSONObject(i);
                                // Its own id: the list caches its rows by id.
                                item.setId(jo.optString("id"));
                                item.setTitle(jo.optString("content"));
                                item.setUserName(jo.optString("initiativeNick"));
                                item.setPhoto(jo.optString("initiativePhoto"));
                                item.setDate(jo.optString("date"));
                                item.setUserId(jo.optString("initiativeUserId"));
                                // A reply gets a prefix with the replied-to nick; e.g. nick "abc"
                                // and content "hi" give "回复abc: hi".
                                if (!TextUtils.isEmpty(jo.optString("passivityNick")))
                                    item.setTitle("回复" + jo.optString("passivityNick") + ": " + jo.optString("content"));
                                list.add(item);
                            }
                        }
                    } else if (url.indexOf("upDownJson") != -1) {
                        // The tag comes from the request URL, not from the response: "&act=-1"
                        // means DOWN and anything else means UP.
                        list.add(new String(url.indexOf("&act=-1") != -1 ? "DOWN" : "UP"));
                        list.add(jsonObj);
                        
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on every caught exception, so the stream is closed and the
                // connection released either way.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown only if not already visible, because several tasks share this one dialog.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(List result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A failed later page steps the counter back so the next stop at the bottom asks for
            // the same page again; e.g. a failed p=3 leaves CurrentPage at 2.
            if (result.size() == 0 && mUrl != null && mUrl.indexOf("jokeCmtJson") != -1 && CurrentPage > 1) {
                CurrentPage--;
                Toast.makeText(JokeItemDetailsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
            if (result.size() > 0) {
                // The first element is the tag set by doInBackground and decides which kind of
                // response this is.
                if (result.get(0) instanceof JokeInfo) {
                    item = (JokeInfo)result.get(0);
                    // userId becomes the "to" value of later vote requests.
                    userId = item.getUserId();

                    if (!TextUtils.isEmpty(item.getPhoto())) {
                        mIvHeadSculpture.setVisibility(View.VISIBLE);
                        try {
                            AsynImageLoader.getInstance().showImageAsyn(mIvHeadSculpture, item.getPhoto(),
                                    R.drawable.ic_default_user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mIvHeadSculpture.setTag(item.getUserId());
                    } else {
                        mIvHeadSculpture.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getUserName())) {
                        mTvUserName.setVisibility(View.VISIBLE);
                        mTvUserName.setText(item.getUserName());
                    } else {
                        mTvUserName.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty("" + item.getUserLevel())) {
                        mBtnUserLv.setVisibility(View.VISIBLE);
                        mBtnUserLv.setText("" + item.getUserLevel());
                    } else {
                        mBtnUserLv.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getUserTitle())) {
                        mTvUserComment.setVisibility(View.VISIBLE);
                        mTvUserComment.setText(item.getUserTitle());
                        mTvUserComment.setGravity(Gravity.LEFT);
                    } else {
                        mTvUserComment.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        mTvJokeTitle.setVisibility(View.VISIBLE);
                        try {
                            // Replacing every '%' with "%25" before URLDecoder.decode keeps
                            // percent signs and only turns '+' into spaces; e.g. "a+b%20c" becomes
                            // "a b%20c". No stray '%' is left to make decode throw.
                            mTvJokeTitle.setText(Html.fromHtml(URLDecoder.decode(item.getTitle().replaceAll("%", "%25"), "UTF-8"), myImageGetter, null));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // LinkMovementMethod is needed for the ClickableSpans added below to
                        // receive taps.
                        mTvJokeTitle.setMovementMethod(LinkMovementMethod.getInstance());

                        // Rebuilds the text with clearSpans, then puts back only a MyURLSpan for
                        // each URLSpan and a bundled emoticon for each ImageSpan, at the same
                        // ranges; other formatting from the HTML is not kept.
                        CharSequence text = mTvJokeTitle.getText();
                        if (text instanceof Spannable) {
                            int end = text.length();
                            Spannable buffer = (Spannable)mTvJokeTitle.getText();
                            URLSpan[] urls = buffer.getSpans(0, end, URLSpan.class);
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            style.clearSpans();
                            for (URLSpan url : urls) {
                                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                                style.setSpan(myURLSpan, buffer.getSpanStart(url), buffer.getSpanEnd(url),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ImageSpan[] imageUrls = buffer.getSpans(0, end, ImageSpan.class);
                            for (ImageSpan url : imageUrls) {
                                // URLs are taken from the front of mImageUrls and removed, so the
                                // title's images use up the first entries and the content's images
                                // the ones after them.
                                style.setSpan(new ImageSpan(getExpressionFromResource(mImageUrls.get(0))),
                                        buffer.getSpanStart(url), buffer.getSpanEnd(url),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mImageUrls.remove(0);
                            }
                            mTvJokeTitle.setText(style);
                        }
                    } else {
                        mTvJokeTitle.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getContent())) {
                        mTvJokeContent.setVisibility(View.VISIBLE);
                        try {
                            // Same decoding and span rewrite as for the title; its images continue
                            // from whatever the title left in mImageUrls.
                            mTvJokeContent.setText(Html.fromHtml(URLDecoder.decode(item.getContent().replaceAll("%", "%25"), "UTF-8"), myImageGetter, null));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mTvJokeContent.setMovementMethod(LinkMovementMethod.getInstance());
                        CharSequence text = mTvJokeContent.getText();
                        if (text instanceof Spannable) {
                            int end = text.length();
                            Spannable buffer = (Spannable)mTvJokeContent.getText();
                            URLSpan[] urls = buffer.getSpans(0, end, URLSpan.class);
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            style.clearSpans();
                            for (URLSpan url : urls) {
                                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                                style.setSpan(myURLSpan, buffer.getSpanStart(url), buffer.getSpanEnd(url),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            ImageSpan[] imageUrls = buffer.getSpans(0, end, ImageSpan.class);
                            for (ImageSpan url : imageUrls) {
                                style.setSpan(new ImageSpan(getExpressionFromResource(mImageUrls.get(0))),
                                        buffer.getSpanStart(url), buffer.getSpanEnd(url),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mImageUrls.remove(0);
                            }
                            mTvJokeContent.setText(style);
                        }
                    } else {
                        mTvJokeContent.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getPic())) {
                        mIvJokeImg.setVisibility(View.VISIBLE);
                        try {
                            AsynImageLoader.getInstance().showImageAsyn(mIvJokeImg, item.getPic(), R.drawable.list_dxt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mIvJokeImg.setVisibility(View.GONE);
                    }
                    // Vote counts are shown only when present and not "0".
                    if (!TextUtils.isEmpty(item.getUp()) && !item.getUp().equalsIgnoreCase("0")) {
                        mTvAgree.setVisibility(View.VISIBLE);
                        mTvAgree.setText(item.getUp());
                    } else {
                        mTvAgree.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.getDown()) && !item.getDown().equalsIgnoreCase("0")) {
                        mTvDisagree.setVisibility(View.VISIBLE);
                        mTvDisagree.setText(item.getDown());
                    } else {
                        mTvDisagree.setVisibility(View.GONE);
                    }
                    // The comment count must be numeric; otherwise Integer.valueOf throws
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(item.getCmtNum()) && Integer.valueOf(item.getCmtNum()) > 0) {
                        mTvComment.setVisibility(View.VISIBLE);
                        mTvComment.setText(item.getCmtNum());
                    } else {
                        mTvComment.setVisibility(View.GONE);
                    }
                } else if (result.get(0).toString().equalsIgnoreCase("CMT")) {
                    // A size above 1 means at least one comment row followed the "CMT" tag.
                    if (result.size() > 1) {
                        // Paging starts only after a page with rows has arrived, because the
                        // scroll listener is attached here.
                        mListView.setOnScrollListener(JokeItemDetailsActivity.this);
                        TextView text = (TextView) mJokeItemHeadView.findViewById(R.id.tv_text);
                        text.setVisibility(View.VISIBLE);
                        text.setTextSize(FrontUtil.getFrontSize(JokeItemDetailsActivity.this));

                        // Page 1, which also comes after every onResume, replaces the adapter;
                        // later pages are appended to the adapter's own list and then
                        // notifyDataSetChanged is called.
                        if (CurrentPage == 1) {
                            if (((JokeInfo)result.get(1)).getId() != null) {
                                mListViewAdapter = new VideoViewAdapter(JokeItemDetailsActivity.this,
                                        result.subList(1, result.size()), false, 4, true);
                                mListView.setAdapter(mListViewAdapter);
                            }
                        } else {
                            // 获得分页最后一条索引
                            List list = mListViewAdapter.getItems();
                            // e.g. 15 rows held and 15 new ones give CurrentItem 15 and a list of
                            // 30.
                            CurrentItem = list.size();
                            list.addAll(result.subList(1, result.size()));
                            mListViewAdapter.notifyDataSetChanged();
                            mListView.setSelection(CurrentItem);
                        }
                    } else {
                        // With no comments on page 1, a one-row adapter shows a centred
                        // empty-state message with an icon; the row view is created once and
                        // reused as-is.
                        if (CurrentPage == 1) {
                            mListView.setAdapter(new ArrayAdapter<String>(JokeItemDetailsActivity.this,
                                    android.R.layout.simple_list_item_1, new String[] { "暂无数据" }) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    if (convertView == null) {
                                        convertView = new TextView(JokeItemDetailsActivity.this);
                                        ((TextView) convertView).setText("暂无评论,小伙伴们快来抢沙发吧~");
                                        ((TextView) convertView).setGravity(Gravity.CENTER);
                                        ((TextView) convertView).setTextSize(FrontUtil.getFrontSize(JokeItemDetailsActivity.this));
                                        Drawable drawable = getResources().getDrawable(R.drawable.list_noinfo);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        ((TextView) convertView).setCompoundDrawables(null, drawable, null, null);
                                        ((TextView) convertView).setCompoundDrawablePadding(ActivityUtils.dip2px(JokeItemDetailsActivity.this, 20));
                                        convertView.setPadding(0, ActivityUtils.dip2px(JokeItemDetailsActivity.this, 15), 0, ActivityUtils.dip2px(JokeItemDetailsActivity.this, 15));
                                    }
                                    return convertView;
                                }
                            });
                        }

                        Toast.makeText(JokeItemDetailsActivity.this, R.string.no_result, Toast.LENGTH_SHORT).show();

                        // An empty page steps the counter back; e.g. an empty p=2 returns it to 1,
                        // so the next stop at the bottom asks for p=2 again.
                        CurrentPage--;
                    }
                    comment_focus.setVisibility(View.VISIBLE);
                } else if (result.get(0).toString().equalsIgnoreCase("UP")) {
                    // 顶成功后，告诉当前页面按钮状态,以及toast的消息状态
                    JSONObject jsonObj = (JSONObject)result.get(1);
                    // A "result" of "1" means the vote counted: rid goes into the up map so
                    // further taps only show a toast, and the detail is fetched again to refresh
                    // the counts. On failure the server's errMsg is shown and the map is
                    // unchanged.
                    if ("1".equalsIgnoreCase(jsonObj.optString("result"))) {
                        JokeData.getInstance().getIsUp().put(rid, true);
                        Toast.makeText(JokeItemDetailsActivity.this, "顶成功了", Toast.LENGTH_SHORT).show();
                        new GetDataTask()
                                .execute("http://api.funnyapp.example/joke/detailJson.do?id="
                                        + rid);
                    } else {
                        Toast.makeText(JokeItemDetailsActivity.this, jsonObj.optString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                } else if (result.get(0).toString().equalsIgnoreCase("DOWN")) {
                    // 倒成功后，告诉当前页面按钮状态,以及toast的消息状态
                    JSONObject jsonObj = (JSONObject)result.get(1);
                    if ("1".equalsIgnoreCase(jsonObj.optString("result"))) {
                        // Same handling as an up vote, recorded in the down map instead.
                        JokeData.getInstance().getIsDown().put(rid, true);
                        Toast.makeText(JokeItemDetailsActivity.this, "倒成功了", Toast.LENGTH_SHORT).show();
                        new GetDataTask()
                                .execute("http://api.funnyapp.example/joke/detailJson.do?id="
                                        + rid);
                    } else {
                        Toast.makeText(JokeItemDetailsActivity.this, jsonObj.optString("errMsg"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

}
