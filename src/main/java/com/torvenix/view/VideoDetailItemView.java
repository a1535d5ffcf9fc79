/*
 * Renders one video joke as the header of a pull-to-refresh comment list and plays its video
 * inline, alongside voting, sharing, profile links and paged comment loading. The constructor
 * builds the layout and initData binds a JokeInfo. reloadComments, loadmoreComments and
 * refreshComments fill the list, reporting to mHandler on the main thread. A play tap with no
 * player starts a one-second poll on timesHandler that creates the MediaPlayer through
 * initPreparVideo; its surface callback prepares the player on a PlayVideo thread, and Ok then
 * starts playback and the upDateSeekBar ticks that drive seekBarHandler while flag is true. Resume
 * positions and durations pass between screens through static JokeApplication fields, and
 * totalTime is static, so every instance shares it.
 */
package com.torvenix.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.CommentVideoListAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.ui.CommentActivity;
import com.elraro.joke.JokeApplication;
import com.torvenix.ui.JokeDetailsActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.VideoDetailsActivity;
import com.torvenix.ui.VideoPlayActivity;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.ResourcePool;
import com.torvenix.util.UserUtils;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header's play controls, preview image, avatar, share button
 * and fullscreen button. onClick dispatches on the view id, so initData attaches this same
 * instance to each of them.
 */
public class VideoDetailItemView extends LinearLayout implements View.OnClickListener {

    public static int mCurrentIndex;
    /**
     * Held per instance. initData and initPreparVideo overwrite it, and the
     * click, share and playback code read this field rather than jokeInfo.
     */
    private JokeInfo joke;
    /**
     * Stays null until initPreparVideo runs; most playback code checks for null first, and
     * releasePlayer releases and clears it.
     */
    private MediaPlayer mediaPlayer = null;// 播放器MediaPlayer引用
    /** 判断播放结束 */
    private boolean flag = true;
    /** seekBer拖动的当前位置时间 */
    private String currentProTime;
    /**
     * Resume position in milliseconds for this view. surfaceCreated sets it from the shared
     * JokeApplication position and surfaceDestroyed from the player; it is the seek target when
     * the player is prepared again.
     */
    private int postSize;
    /**
     * Time of the play tap that started polling, used by timesHandler to measure the
     * fifteen-second loading limit.
     */
    private long sysstarttime;

    private LinearLayout agreeLayout;
    private LinearLayout disagreeLayout;
    private TextView agree;
    private TextView disagree;
    private ImageView jokeImg;
    private RelativeLayout joke_img_linear;
    private TextView userName;
    private TextView title;
    private TextView jokecontent;
    TextView displayDateTime;
    private ImageView more_options;
    private ShareGridPopWin shareGrid_pop;
    private CircleImageView headSculpture;
    private LinearLayout comment_info_layout;
    private TextView comment_info_text;
    /**
     * Video address copied from the joke in initPreparVideo; PlayVideo reads it, and
     * surfaceCreated resumes from postSize only when it is set.
     */
    private String url;// 数据源
    /**
     * Made visible, with the preview row hidden, on the first play or pause toggle after a player
     * exists.
     */
    private RelativeLayout videoContainLayout;// 视频播放布局容器
    // 视频播放按钮：播放/暂停，进入全屏
    private ImageButton btn_play;

    private ImageButton change_screenSize;

    // 时间显示
    private TextView TotalProgress;
    private TextView updateProgress;
    /**
     * Video length in milliseconds, set from getDuration when the player is prepared. Being
     * static, the last video prepared in any instance sets it for all of them, and it is the
     * divisor when seekbar progress is mapped to time.
     */
    private static int totalTime;// 视频时间
    // 当Button按下时显示Button
    private boolean display;

    // 布局
    private RelativeLayout head_RelativeLayout;
    // 下面按钮，用于控制视频控制
    private ImageButton joke_video_start;// 视频开始
    private ImageButton joke_video_restart;// 视频重新开始

    // 创建线程
    private upDateSeekBar update;
    /**
     * The polling runnable that timesHandler re-posts every second until a player exists;
     * releasePlayer and timesHandler remove it through this reference.
     */
    private InitMediePlayControll initMediePlayControll;
    private SeekBar seekbar;
    SurfaceView videoView;

    /**
     * Last seekbar progress, written by the tick handler and by a finished drag. The comment,
     * share and fullscreen actions turn it back into milliseconds as progress × totalTime / max,
     * e.g. 25 of 100 over 200000 ms gives 50000.
     */
    private int seekbarProgress;
    TextView user_score;// 积分
    TextView user_comeToMoney;// 招财币
    Button user_level;// 等级
    TextView user_title;// 段位

    // 自定义正在加载的窗口
    private ProgressDialog progressDialog;
    RelativeLayout comment_noinfo;
    View headerView;

    View convertView;
    PullToRefreshListView listView;

    /**
     * The list the adapter was created with. reloadComments and initComments replace the field
     * with another list, which the adapter sees only after refreshComments passes it to resetData.
     */
    List<JokeComment> jokeComments = new ArrayList<JokeComment>();

    CommentVideoListAdapter commentListAdapter;

    JokeInfo jokeInfo;
    /**
     * One-based comment page. Pull-up increments it before loading and a failed load steps it
     * back, while an empty page leaves it advanced.
     */
    private int mCommentsIndex = 1;
    /**
     * Image sources collected by myImageGetter while Html.fromHtml parses the content, then taken
     * from the front, one per ImageSpan, when initData swaps in local drawables.
     */
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    /**
     * Prefix for picture references that are not full addresses; initData appends either the bare
     * reference or the value after "=".
     */
    private static String BASE_GET_IMG_URL = "http://mobileapi1.example/readImage.jsp?rid=";

    /**
     * Only this constructor stores the context and builds the views that initData, the handlers
     * and the listeners later use.
     */
    public VideoDetailItemView(Context context) {
        super(context);
        this.context = context;

        // Inflated without a parent, so the header's root layout parameters are applied only when
        // the ListView adds it as a header.
        headerView = LayoutInflater.from(context).inflate(
                R.layout.video_details_item, null);

        convertView = LayoutInflater.from(context).inflate(
                R.layout.ptrlist_layout, null);
        listView = (PullToRefreshListView) convertView
                .findViewById(R.id.ptr_list);

        // Adding the header here, before initData calls setAdapter, keeps the order that older
        // Android ListView versions require, and lets the joke header scroll with the comments.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.requestDisallowInterceptTouchEvent(false);
        this.addView(convertView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Clears the shared resume position so a new view starts its video from zero unless a
        // comment, share or surface event stores a position later.
        JokeApplication.mediaPlayCurrentPostion = 0;
        postSize = 0;

        // Only pull-up does work. Pull-down is accepted and left empty, so no refresh completion
        // is sent for it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // The page is advanced on the main thread before the worker reads it, e.g. the
                // first pull-up asks for page 2.
                mCommentsIndex++;
                loadmoreComments();
            }
        });
    }

    /**
     * Leaves context, headerView and listView unset and inflates nothing; only the one-argument
     * constructor prepares the view for initData.
     */
    public VideoDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * A null joke, or one with a missing or empty id, swaps in the placeholder layout and leaves
     * jokeInfo null, so isEmpty stays true. Otherwise every header view is looked up, filled from
     * the joke and wired to this listener, and the comment adapter is created.
     */
    public void initData(JokeInfo jokeInfo) {

        if (jokeInfo == null || jokeInfo.getId() == null
                || jokeInfo.getId().isEmpty()) {
            // The placeholder replaces headerView and is added straight to this layout, while the
            // list holding the old header is hidden.
            headerView = LayoutInflater.from(context).inflate(
                    R.layout.detailchanged_item, null);

            // Searched on this layout rather than on the header, so it finds the id only if some
            // child added to this view carries it.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.details_item);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
            listView.setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);

            this.addView(headerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {

            // Both fields hold the same object. isEmpty and the comment code read jokeInfo, while
            // clicks, sharing and playback read joke.
            this.jokeInfo = jokeInfo;
            joke = jokeInfo;

            // User font size used for the content; the title is shown two points larger.
            int currentSize = FrontUtil.getFrontSize(context);
            headSculpture = (CircleImageView) headerView
                    .findViewById(R.id.head_sculpture);
            userName = ((TextView) headerView.findViewById(R.id.user_name));
            title = ((TextView) headerView.findViewById(R.id.joke_title));
            displayDateTime = ((TextView) headerView
                    .findViewById(R.id.deliver_datatime));
            jokecontent = ((TextView) headerView.findViewById(R.id.joke_content));
            comment_noinfo = (RelativeLayout) headerView
                    .findViewById(R.id.comment_noinfo);
            // 视频重新开始播放
            joke_video_restart = (ImageButton) headerView
                    .findViewById(R.id.joke_video_restart);
            joke_video_restart.setOnClickListener(this);
            // 视频播放按钮
            joke_video_start = (ImageButton) headerView
                    .findViewById(R.id.joke_video_start);
            joke_video_start.setOnClickListener(this);

            // 视频加载控件
            videoView = (SurfaceView) headerView.findViewById(R.id.joke_vodeo);
            videoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            // Fixes the surface buffer to the screen width and a 4:3 height, e.g. a
            // 1080-pixel-wide screen gives 1080 × 810.
            videoView.getHolder().setFixedSize(getScreenWidth(getContext()),
                    getScreenWidth(getContext()) * 3 / 4);
            // 视频预览图
            jokeImg = (ImageView) headerView.findViewById(R.id.joke_img);
            jokeImg.setOnClickListener(this);
            joke_img_linear = (RelativeLayout) headerView
                    .findViewById(R.id.joke_img_linear);
            agreeLayout = (LinearLayout) headerView
                    .findViewById(R.id.agree_layout);
            disagreeLayout = (LinearLayout) headerView
                    .findViewById(R.id.disagree_layout);
            head_RelativeLayout = (RelativeLayout) headerView
                    .findViewById(R.id.head);
            agree = ((TextView) headerView.findViewById(R.id.agree));
            disagree = ((TextView) headerView.findViewById(R.id.disagree));
            more_options = (ImageView) headerView
                    .findViewById(R.id.more_options);
            more_options.setOnClickListener(this);
            comment_info_text = (TextView) headerView
                    .findViewById(R.id.comment_tv);
            comment_info_layout = (LinearLayout) headerView
                    .findViewById(R.id.comment_layout);
            progressDialog = MyProgressDialog.getInstance(context);
            videoContainLayout = (RelativeLayout) headerView
                    .findViewById(R.id.content_layout_video);
            btn_play = (ImageButton) headerView.findViewById(R.id.btn_play);
            btn_play.setOnClickListener(this);
            seekbar = (SeekBar) headerView.findViewById(R.id.seekBar);
            btn_play = (ImageButton) headerView.findViewById(R.id.btn_play);
            btn_play.setOnClickListener(this);
            change_screenSize = (ImageButton) headerView
                    .findViewById(R.id.change_screenSize);
            change_screenSize.setOnClickListener(this);
            comment_info_text = (TextView) headerView
                    .findViewById(R.id.comment_tv);

            user_score = (TextView) headerView.findViewById(R.id.user_score);
            user_comeToMoney = (TextView) headerView
                    .findViewById(R.id.user_comeToMoney);
            user_level = (Button) headerView.findViewById(R.id.user_level);
            user_title = (TextView) headerView.findViewById(R.id.user_title);

            // A null or "0" up count hides the number instead of showing zero.
            if (jokeInfo.getUp() == null || jokeInfo.getUp().equalsIgnoreCase("0")) {
                agree.setVisibility(View.GONE);
            } else {
                agree.setText(jokeInfo.getUp());
            }

            if (jokeInfo.getDown() == null || jokeInfo.getDown().equalsIgnoreCase("0")) {
                disagree.setVisibility(View.GONE);
            } else {
                // The down count is always shown as a negative number whatever its stored sign,
                // e.g. "5" and "-5" both show "-5". A non-numeric value makes parseInt throw
                // NumberFormatException out of initData.
                disagree.setText(0 - Math.abs(Integer.parseInt(jokeInfo.getDown())) + "");
            }

            // INVISIBLE rather than GONE keeps the comment count's space in the layout when there
            // are no comments.
            if (jokeInfo.getCmtNum() == null || jokeInfo.getCmtNum().equals("0")) {
                comment_info_text.setVisibility(View.INVISIBLE);
            } else {
                comment_info_text.setText(jokeInfo.getCmtNum());
                comment_info_text.setVisibility(View.VISIBLE);
            }

            // 播放时间控件

            TotalProgress = (TextView) headerView
                    .findViewById(R.id.TotalProgress);
            updateProgress = (TextView) headerView
                    .findViewById(R.id.updateProgress);

            if (!TextUtils.isEmpty(jokeInfo.getPic())
                    && !"null".equals(jokeInfo.getPic())) {
                jokeImg.setVisibility(View.VISIBLE);
                // 首先如果不是直接完整的url地址则加上前缀
                if (!jokeInfo.getPic().contains("http://")) {
                    // 如果包含readImage.jsp 则取出url中的rid进行拼接成一个完整的url
                    // 如果不包含readImage.jsp 则将秘文进行拼接
                    if (!jokeInfo.getPic().contains("readImage.jsp")) {
                        jokeInfo.setPic(BASE_GET_IMG_URL + jokeInfo.getPic());

                    } else {

                        String pics[] = jokeInfo.getPic().split("=");
                        String id = null;
                        if (pics.length > 1) {
                            id = pics[1];
                        }
                        if (id != null) {
                            jokeInfo.setPic(BASE_GET_IMG_URL + id);
                        }
                    }
                }
                // Loading failures are logged and the default image stays.
                try {
                    AsynImageLoader.getInstance().showImageAsyn(jokeImg,
                            jokeInfo.getPic(), R.drawable.item_default);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                jokeImg.setVisibility(View.GONE);
            }

            if (jokeInfo.getTitle() != null
                    && !"null".equals(jokeInfo.getTitle())
                    && !"".equals(jokeInfo.getTitle())) {
                try {
                    title.setVisibility(View.VISIBLE);
                    // Every '%' is escaped before decoding, so percent sequences come out exactly
                    // as written and the decode mainly turns '+' into spaces, e.g. "a+b%20" shows
                    // as "a b%20".
                    title.setText(URLDecoder.decode(
                            jokeInfo.getTitle().replaceAll("%", "%25"),
                            "utf-8"));
                    title.setTextSize(currentSize + 2);
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
            }
            // 当视频url为空，且视频内容不为空时，显示视频正文
            if ((TextUtils.isEmpty(jokeInfo.getVideourl()) || jokeInfo
                    .getVideourl().equalsIgnoreCase("null"))
                    && !TextUtils.isEmpty(jokeInfo.getContent())) {
                jokecontent.setVisibility(View.VISIBLE);
                joke_video_start.setVisibility(View.GONE);
                joke_video_restart.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);
            }
            // 当没有视频可播放时，隐藏视频播放进度控件
            if (TextUtils.isEmpty(jokeInfo.getVideourl())
                    || jokeInfo.getVideourl().equalsIgnoreCase("null")) {
                joke_video_start.setVisibility(View.GONE);
                joke_video_restart.setVisibility(View.GONE);
                btn_play.setVisibility(View.GONE);
            }

            // While parsing, Html.fromHtml calls myImageGetter once per img tag. It records the
            // source and returns null, so each image becomes a placeholder ImageSpan that is
            // replaced below.
            jokecontent.setText(Html.fromHtml(jokeInfo.getContent(),
                    myImageGetter, null));

            // 使得textView可以设置点击事件
            jokecontent.setMovementMethod(LinkMovementMethod.getInstance());
            // The spans are rebuilt on a copy. clearSpans drops every span, including any bold or
            // colour styling; then each link becomes a MyURLSpan over the same range and each
            // placeholder image becomes a bundled drawable.
            CharSequence text = jokecontent.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) jokecontent.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ImageSpan[] imageUrls = sp.getSpans(0, end, ImageSpan.class);
                for (ImageSpan url : imageUrls) {
                    // Pairs each ImageSpan with the next recorded source from the front of
                    // mImageUrls and removes that source, so the list is empty again once every
                    // placeholder is replaced.
                    ImageSpan s = new ImageSpan(
                            getExpressionFromResource(mImageUrls.get(0)));
                    style.setSpan(s, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mImageUrls.remove(0);
                }
                jokecontent.setText(style);
            }

            jokecontent.setTextSize(currentSize);
            // The adapter also receives the joke. It wraps the current jokeComments list, which is
            // empty at this point unless initComments ran first.
            commentListAdapter = new CommentVideoListAdapter(context,
                    jokeComments, jokeInfo);
            listView.setAdapter(commentListAdapter);
            // An empty list shows the "hasnoinfo" row that refreshComments adds, so this stays
            // hidden.
            comment_noinfo.setVisibility(View.GONE);

            // The avatar is shown only when a photo is set and the user name is not the text
            // "null". Its tag holds a JSON object with the user id, although the avatar click
            // reads the id from joke instead.
            if (jokeInfo.getPhoto() != null
                    && !"".equals(jokeInfo.getPhoto())
                    && !"null".equals(jokeInfo.getUserName())) {
                headSculpture.setVisibility(View.VISIBLE);
                try {
                    AsynImageLoader.getInstance().showImageAsyn(headSculpture,
                            jokeInfo.getPhoto(), R.drawable.head_test);// 加载头像

                } catch (Exception e) {

                    e.printStackTrace();
                }
                JSONObject obj;
                try {
                    obj = new JSONObject();
                    obj.put("id", jokeInfo.getUserId());
                    headSculpture.setTag(obj.toString());
                    headSculpture.setOnClickListener(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                headSculpture.setVisibility(View.GONE);
            }

            // Without a user name the whole head row is hidden, including an avatar the previous
            // check may have shown.
            if (jokeInfo.getUserName() != null
                    && !"".equals(jokeInfo.getUserName())
                    && !"null".equals(jokeInfo.getUserName())) {
                head_RelativeLayout.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                userName.setText(jokeInfo.getUserName());
            } else {
                head_RelativeLayout.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                headSculpture.setVisibility(View.GONE);
            }

            // The display date is preferred; the raw date is shown only when the display date is
            // null or empty.
            if ((jokeInfo.getDisplayDate() != null && !""
                    .equals(jokeInfo.getDisplayDate()))
                    || (jokeInfo.getDate() != null && !""
                    .equals(jokeInfo.getDate()))) {
                displayDateTime.setVisibility(View.VISIBLE);
                displayDateTime
                        .setText(jokeInfo.getDisplayDate() != null
                                && !"".equals(jokeInfo.getDisplayDate()) ? jokeInfo
                                .getDisplayDate() : jokeInfo.getDate());
            } else {
                displayDateTime.setVisibility(View.GONE);
            }

            if (jokeInfo.getUserLevel() > 0) {
                user_level.setText(String.valueOf(jokeInfo.getUserLevel()));
                user_level.setVisibility(View.VISIBLE);
            } else {
                user_level.setVisibility(View.GONE);
            }

            if (jokeInfo.getUserTitle() != null) {
                user_title.setText("段位:" + jokeInfo.getUserTitle() + " ");
                user_title.setVisibility(View.VISIBLE);
            } else {
                user_title.setVisibility(View.GONE);
            }

            // These two views are null-checked because findViewById returns null when the header
            // layout lacks the id.
            if (user_score != null) {
                if (jokeInfo.getIntegral() != 0) {
                    user_score.setText("积分:" + jokeInfo.getIntegral() + " ");
                    user_score.setVisibility(View.VISIBLE);
                } else {
                    user_score.setVisibility(View.GONE);
                }

            }
            if (user_comeToMoney != null) {
                // Compared as text, so a coin value of 0 hides the field whatever numeric type
                // getCoin returns.
                if (!"0".equals(String.valueOf(jokeInfo.getCoin()))) {
                    user_comeToMoney.setText("招财币:" + jokeInfo.getCoin());
                    user_comeToMoney.setVisibility(View.VISIBLE);
                } else {
                    user_comeToMoney.setVisibility(View.GONE);
                }

            }

            // The vote runs on a new thread because upDownJoke makes a network call. The check and
            // the mark are made while holding the JokeData singleton's lock, so two taps on the
            // vote buttons cannot both pass the check. A previous up or down vote on the same joke
            // id blocks a new up vote. Results reach handler as what codes: 4 already up, 6
            // already down, 1 success, 0 failure.
            agreeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Message msg = new Message();
                                synchronized (JokeData.getInstance()) {
                                if (JokeData.getInstance().getIsUp()
                                        .containsKey(jokeInfo.getId())) {
                                    msg.what = 4;

                                } else {
                                    if (JokeData.getInstance().getIsDown()
                                            .containsKey(jokeInfo.getId())) {
                                        msg.what = 6;

                                    } else {

                                        String userName = UserUtils
                                                .getAccount(context);
                                        UpDownResult upDownResult = JokeProcess
                                                .upDownJoke(jokeInfo.getId(),
                                                        jokeInfo.getUserId(), 1,
                                                        userName);

                                        // Reduces to a non-null result whose getResult is not "0";
                                        // a null result is reported as failure.
                                        if (upDownResult != null
                                                && (upDownResult == null || !upDownResult
                                                .getResult().equals(
                                                        "0"))) {
                                            // A null up count counts as 0, e.g. "7" becomes "8".
                                            // The count changes on the worker thread, and only the
                                            // view update is posted to the main thread.
                                            jokeInfo.setUp(""
                                                    + ((jokeInfo.getUp() == null ? 0 : Integer
                                                    .parseInt(jokeInfo
                                                            .getUp())) + 1));
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    agree.setText(jokeInfo.getUp());
                                                    agree.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            msg.what = 1;
                                            // Recorded in the process-wide map, so any later tap
                                            // on this joke, from this or another view, gets code
                                            // 4.
                                            JokeData.getInstance().getIsUp()
                                                    .put(jokeInfo.getId(), true);
                                        } else {
                                            msg.what = 0;
                                        }
                                    }

                                }
                                }
                                // Sent after the lock is released. If anything inside throws, no
                                // message is sent and no toast appears.
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    }).start();
                }
            });

            // Same flow as the up vote, with direction -1 and success code 2. Here the message is
            // declared outside the try, so an exception still sends it with what 0 and shows the
            // failure toast.
            disagreeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Message msg = new Message();
                            try {
                                synchronized (JokeData.getInstance()) {
                                if (JokeData.getInstance().getIsUp()
                                        .containsKey(jokeInfo.getId())) {
                                    msg.what = 4;
                                } else {
                                    if (JokeData.getInstance().getIsDown()
                                            .containsKey(jokeInfo.getId())) {
                                        msg.what = 6;
                                    } else {
                                        String userName = UserUtils
                                                .getAccount(context);
                                        UpDownResult upDownResult = JokeProcess
                                                .upDownJoke(jokeInfo.getId(),
                                                        jokeInfo.getUserId(),
                                                        -1, userName);

                                        if (upDownResult != null
                                                && (upDownResult == null || !upDownResult
                                                .getResult().equals(
                                                        "0"))) {
                                            // Decrements the stored down count, e.g. "-3" or "3"
                                            // becomes "-4", and shows it as stored, with the sign
                                            // handling used in initData.
                                            jokeInfo.setDown(""
                                                    + (0 - Math.abs(Integer.parseInt(jokeInfo
                                                    .getDown())) - 1));
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    disagree.setText(jokeInfo
                                                            .getDown());
                                                    disagree.setVisibility(View.VISIBLE);
                                                }
                                            });
                                            msg.what = 2;
                                            JokeData.getInstance().getIsDown()
                                                    .put(jokeInfo.getId(), true);
                                        } else {
                                            msg.what = 0;
                                        }
                                    }

                                }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            handler.sendMessage(msg);
                        }
                    }).start();

                }
            });

            // Before the comment screen opens, a playing video is paused through the play button
            // and the position is saved to the shared fields so the next screen can resume it,
            // e.g. progress 40 of 100 over 90000 ms saves 36000.
            comment_info_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 点击评论按钮时，停止！！
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        btn_play.performClick();

                    }

                    if (mediaPlayer != null) {
                        JokeApplication.mediaPlayCurrentPostion = (seekbarProgress
                                * totalTime / seekbar.getMax());
                        JokeApplication.mediaPlayGetDuration = totalTime;
                    }

                    Intent jokeIntent = new Intent(context, CommentActivity.class);
                    jokeIntent.putExtra("jokeInfoComment", jokeInfo);
                    context.startActivity(jokeIntent);
                }
            });
        }

    }

    /**
     * Keeps exactly one "scanCodeElraro" entry at the end of a non-empty list. An empty list gets a
     * "hasnoinfo" entry followed by that entry, even when there is no adapter yet.
     */
    public void refreshComments() {
        if (jokeComments != null && jokeComments.size() > 0) {
            if (commentListAdapter != null) {
                // Removes any marker entry already present before appending a fresh one at the
                // end.
                for (int i = 0; i < jokeComments.size(); i++) {

                    if (jokeComments.get(i).getId().equals("scanCodeElraro")) {
                        jokeComments.remove(jokeComments.get(i));
                    }
                }
                JokeComment jokeComment = new JokeComment();
                jokeComment.setId("scanCodeElraro");
                jokeComment.setContent("");
                jokeComment.setInitiativeNick("");
                jokeComments.add(jokeComment);

                commentListAdapter.resetData(jokeComments);
                commentListAdapter.notifyDataSetChanged();
                comment_noinfo.setVisibility(View.GONE);
            }

        } else {
            // Without comments, a placeholder entry is appended ahead of the marker; the adapter
            // is refreshed only when it exists.
            JokeComment jokeComment = new JokeComment();
            jokeComment.setId("hasnoinfo");
            jokeComment.setContent("");
            jokeComment.setInitiativeNick("");
            jokeComments.add(jokeComment);
            JokeComment jokeComment2 = new JokeComment();
            jokeComment2.setId("scanCodeElraro");
            jokeComment2.setContent("");
            jokeComment2.setInitiativeNick("");
            jokeComments.add(jokeComment2);
            if (commentListAdapter != null) {

                commentListAdapter.resetData(jokeComments);
                commentListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Main-thread handler for comment loading. 6 appends a loaded page and ends the pull-up, 7
     * redraws after reloadComments, 8 ends the pull-up without changes, and 0, 2 and 9 show
     * toasts. PlayVideo also sends 2 here when preparing fails.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "评论失败!", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(context, "失败了!", Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    // loadmoreComments sets obj to the fetched page, so the cast matches that
                    // sender.
                    jokeComments.addAll((List<JokeComment>) msg.obj);
                    refreshComments();
                    listView.onRefreshComplete();
                    break;
                case 7:
                    refreshComments();
                    break;
                case 8:
                    listView.onRefreshComplete();
                    break;
                case 9:
                    Toast.makeText(context, "已经倒过了!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches page 1 on the shared executor and replaces the whole comment list on the worker
     * thread, then asks mHandler to redraw with what 7. mCommentsIndex is not reset, and
     * exceptions are only logged.
     */
    public void reloadComments() {

        ResourcePool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                try {

                    jokeComments = JokeProcess.loadJokeComment(
                            jokeInfo.getId(), 1);
                    Message message = new Message();
                    message.what = 7;
                    mHandler.sendMessage(message);

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Keeps the caller's list as given; the adapter shows it only after refreshComments runs or
     * after initData creates the adapter.
     */
    public void initComments(List<JokeComment> jokeComments) {

        this.jokeComments = jokeComments;

    }

    /**
     * True until initData is given a joke with an id.
     */
    public boolean isEmpty() {
        return this.jokeInfo == null;
    }

    /**
     * Asks for page mCommentsIndex on the executor. A non-empty page is sent with what 6 to be
     * appended, and an empty or null page sends 8 to end the spinner. An exception steps the page
     * back before sending 8.
     */
    public void loadmoreComments() {
        ResourcePool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<JokeComment> indexComments = new ArrayList<JokeComment>();
                    indexComments = JokeProcess.loadJokeComment(
                            jokeInfo.getId(), mCommentsIndex);
                    if (indexComments != null && indexComments.size() > 0) {
                        Message message = new Message();
                        message.what = 6;
                        message.obj = indexComments;
                        mHandler.sendMessage(message);
                    } else {
                        // 默认显示效果
                        Message message = new Message();
                        message.what = 8;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    mCommentsIndex--;
                    mHandler.sendEmptyMessage(8);
                }

            }
        });
    }

    public JokeInfo getCurrentJokeInfo() {
        return this.jokeInfo;
    }

    /**
     * Releases the player once the screen is destroyed, after stopping the ticks that would use it
     * or create another.
     */
    public void releasePlayer() {
        // Removes the queued poll runnable and poll messages before releasing, since a poll that
        // runs while mediaPlayer is null creates a new player.
        timesHandler.removeCallbacks(initMediePlayControll);
        timesHandler.removeMessages(1);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Main-thread handler for vote results from the agree and disagree threads. It also handles
     * what 5, which opens the joke detail screen with msg.obj as the JokeInfo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, "失败了!", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "已经顶过了!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(context, "顶成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "倒成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Intent intent = new Intent(context,
                            JokeDetailsActivity.class);
                    intent.putExtra("jokeInfo", (JokeInfo) msg.obj);
                    context.startActivity(intent);
                    break;
                case 6:
                    Toast.makeText(context, "已经倒过了!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Assigned only by the one-argument constructor; every toast, intent and resource lookup uses
     * it.
     */
    private Context context;

    /**
     * Maps an image URL to a bundled drawable named after its file, e.g. ".../smile.gif" gives
     * "smile". The icon is a square three times the font size. getIdentifier returns 0 for an
     * unknown name, getDrawable(0) throws NotFoundException, and list_dxt is used instead. A last
     * segment without an extension is used whole.
     */
    public Drawable getExpressionFromResource(String urlTmp) {
        // The size is in pixels, three times the font size, e.g. a size of 16 gives a 48 × 48
        // icon.
        int size = 3 * FrontUtil.getFrontSize(context);
        int nameEnd = urlTmp.lastIndexOf(".");
        // A dot before the last slash does not count as an extension, e.g. "a.b/smile" keeps
        // "smile".
        if (nameEnd <= urlTmp.lastIndexOf("/")) {
            nameEnd = urlTmp.length();
        }
        String xmlNameString = urlTmp.substring(urlTmp.lastIndexOf("/") + 1,
                nameEnd);
        Resources res = context.getResources();
        int resId = 0;
        resId = res.getIdentifier(xmlNameString, "drawable",
                context.getPackageName());
        Drawable drawable;
        try {
            drawable = res.getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
        } catch (Resources.NotFoundException e) {
            drawable = res.getDrawable(R.drawable.list_dxt);
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /**
     * Returning null makes Html.fromHtml insert a placeholder ImageSpan for each image. The source
     * is recorded so initData can swap in a bundled drawable.
     */
    Html.ImageGetter myImageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String urlTmp) {
            mImageUrls.add(urlTmp);
            return null;
        }
    };

    /**
     * The preview image, both overlay buttons and the play button share one branch. With no player
     * yet, a tap records the time, starts polling and returns. Later taps toggle between pause and
     * play on the existing player and reattach the player listeners.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.joke_img:
            case R.id.joke_video_start:
            case R.id.joke_video_restart:
            case R.id.btn_play: {// 播放
                if (mediaPlayer == null) {
                    /* 开始动画后，进行缓冲加载处理 */
                    sysstarttime = System.currentTimeMillis();
                    initMediePlayControll = new InitMediePlayControll();
                    // The thread only posts what 1 to timesHandler, so the polling, the dialog and
                    // player creation all run on the main thread.
                    new Thread(initMediePlayControll).start();
                    return;
                }
                joke_img_linear.setVisibility(View.GONE);
                videoContainLayout.setVisibility(View.VISIBLE);

                // A new tick runnable is created on each tap, and the ticks reschedule whichever
                // instance the update field holds.
                update = new upDateSeekBar();

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // 播放状态是按下暂停的时候
                    mediaPlayer.pause();
                    // 停止播放时显示暂停的图片
                    joke_video_restart.setBackgroundResource(0);
                    joke_video_restart.destroyDrawingCache();
                    joke_video_restart
                            .setImageResource(R.drawable.restart_selector);
                    btn_play.setImageResource(R.drawable.restart_selector);
                } else {
                    /* 播放完成后再次播放的时候，进行缓冲加载处理 */
                    if (mediaPlayer == null) {
                        initPreparVideo(joke);
                    }
                    // 判断线程状态
                    if (!flag) {
                        flag = true;
                        new Thread(update).start();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        joke_video_restart.setVisibility(View.GONE);
                        btn_play.setImageResource(R.drawable.pause_selector);
                    }
                }
                // Runs on every tap, so each call replaces the listeners set by the previous one.
                setListener();
                break;
            }
            case R.id.head_sculpture: {
                Intent intent = new Intent(context, MyContributeActivity.class);

                // The decrypted "mi_id" preference is compared with the joke's user id. A non-blank match
                // opens the screen with flag 4; anything else sends flag 3 plus the joke's user
                // id.
                if (RSAUtils.decrypt(
                        context.getSharedPreferences(context.getPackageName(),
                                Context.MODE_PRIVATE).getString("mi_id", ""))
                        .toString().trim().length() != 0
                        && RSAUtils
                        .decrypt(
                                context.getSharedPreferences(
                                        context.getPackageName(),
                                        Context.MODE_PRIVATE).getString(
                                        "mi_id", "")).equalsIgnoreCase(
                                joke.getUserId())) {
                    intent.putExtra("flag", 4);
                } else {
                    intent.putExtra("flag", 3);
                    intent.putExtra("userId", joke.getUserId());
                }

                context.startActivity(intent);
                break;
            }

            case R.id.more_options:
                try {

                    // The share popup gets the joke id. For a video joke, playback is paused, its
                    // position is saved to the shared fields, and the title, picture, link and
                    // joke are passed. Otherwise the content text stands in for the title.
                    shareGrid_pop = new ShareGridPopWin(context, itemsOnClick,
                            joke.getId(), false);

                    if (!TextUtils.isEmpty(joke.getVideourl())) {
                        /**
                         * 创建实例前判断视频是否在播放 暂停播放视频
                         */
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();

                            JokeApplication.mediaPlayCurrentPostion = (seekbarProgress
                                    * totalTime / seekbar.getMax());

                            JokeApplication.mediaPlayGetDuration = totalTime;
                        }

                        joke_video_restart
                                .setImageResource(R.drawable.restart_selector);
                        btn_play.setImageResource(R.drawable.restart_selector);
                        shareGrid_pop
                                .setJokeDate(
                                        joke.getTitle(),
                                        joke.getPic(),
                                        "http://joke.example/joke/#.htm?id=%"
                                                .replace("#", joke.getType())
                                                .replace("%", joke.getId()),
                                        joke);
                    } else {

                        shareGrid_pop
                                .setJokeDate(
                                        jokecontent.getText().toString(),
                                        joke.getPic(),
                                        "http://joke.example/joke/#.htm?id=%"
                                                .replace("#", joke.getType())
                                                .replace("%", joke.getId()));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                shareGrid_pop.showAtLocation(v,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50);
                break;

            // Pauses a playing video through the play button. The fullscreen screen then gets the
            // joke, the saved position in milliseconds, the player position in seekbar units, the
            // total length and a playing flag.
            case R.id.change_screenSize:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    btn_play.performClick();
                }
                Intent videoIntent = new Intent();
                videoIntent.putExtra("videoJokeInfo", joke);
                videoIntent.putExtra("videoSeek", seekbarProgress * totalTime
                        / seekbar.getMax());
                // Guarded against a missing player and a zero length, e.g. 30000 ms of 120000 with
                // a max of 100 gives 25.
                videoIntent.putExtra("videoProgress", mediaPlayer == null || totalTime == 0 ? 0 : mediaPlayer
                        .getCurrentPosition() * seekbar.getMax() / totalTime);
                videoIntent.putExtra("totalDuration", totalTime);
                // Holds the opposite of the player's playing state, read after the pause above, so
                // it is true when the player is paused or absent.
                videoIntent.putExtra("isplaying",
                        mediaPlayer != null && mediaPlayer.isPlaying() ? false : true);
                videoIntent.setClass(context, VideoPlayActivity.class);
                context.startActivity(videoIntent);
                break;

            default:
                break;
        }

    }

    /**
     * Passed to the share popup as its item listener; every id falls to the default case.
     */
    private View.OnClickListener itemsOnClick = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }
        }
    };

    /** 开启线程-播放视频 */
    class PlayVideo extends Thread {

        /**
         * Start position in milliseconds handed to Ok, which seeks there once the player is
         * prepared.
         */
        int post = 0;

        public PlayVideo(int post) {
            this.post = post;
        }

        /**
         * Resets the player, sets the video address and the surface, installs Ok for this start
         * position and prepares synchronously on this thread. Any failure sends what 2 to
         * mHandler.
         */
        @Override
        public void run() {
            Message message = Message.obtain();
            try {
                mediaPlayer.reset();
                // 设置播放的视频源
                mediaPlayer.setDataSource(url);
                // 设置显示视频的SurfaceHolder
                mediaPlayer.setDisplay(videoView.getHolder());
                // Set after setListener has run, so it replaces the prepared listener installed on
                // the play tap.
                mediaPlayer.setOnPreparedListener(new Ok(post));
                mediaPlayer.prepare();
            } catch (Exception e) {
                message.what = 2;
                mHandler.sendMessage(message);
            }
            // With no Runnable passed to the Thread constructor, this call does nothing.
            super.run();
        }
    }

    /**
     * Creates the player and sets its source, with exceptions only logged, then registers a
     * surface callback. mediaPlayer is non-null once this returns, so the next poll in
     * timesHandler clicks play instead of calling here again.
     */
    private void initPreparVideo(JokeInfo jokeInfo) {
        joke = jokeInfo;
        url = jokeInfo.getVideourl();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (SecurityException e) {

            e.printStackTrace();
        } catch (IllegalStateException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        videoView.getHolder().setType(
                SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoView.getHolder().setKeepScreenOn(true);
        // Playback is prepared from surfaceCreated on this callback, not here.
        videoView.getHolder().addCallback(new surFaceView());
    }

    /**
     * seekBar进度线程
     */
    class upDateSeekBar implements Runnable {

        /**
         * The first run is on a new thread. Later runs come from seekBarHandler.postDelayed on the
         * main thread, once a second while flag stays true.
         */
        @Override
        public void run() {
            Message msg = Message.obtain();
            seekBarHandler.sendMessage(msg);
            if (flag) {
                seekBarHandler.postDelayed(update, 1000);
            }
        }

    }

    /**
     * 加载控制
     */
    class InitMediePlayControll implements Runnable {

        /**
         * Posted to timesHandler, so each poll step runs on the main thread.
         */
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            timesHandler.sendMessage(msg);
        }

    }

    /**
     * An empty string means the player's current position is shown; otherwise the given text, such
     * as a dragged-to time, is shown.
     */
    public void updateProTime(String s) {
        if (TextUtils.isEmpty(s))
            updateProgress.setText(getShowTime(mediaPlayer.getCurrentPosition()));
        else
            updateProgress.setText(s);

    }

    /**
     * Requires a non-null mediaPlayer; it is called only from the play branch after a player
     * exists.
     */
    private void setListener() {
        mediaPlayer
                .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    }
                });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 监听是否播放完，播放完显示重新播放按钮
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Clears flag so the tick chain ends at its next run.
                        flag = false;
                        joke_video_restart
                                .setImageResource(R.drawable.restart_selector);
                        btn_play.setImageResource(R.drawable.restart_selector);
                        // 如果不从点击或者缓存中过来的话，默认直接显示动画的总时间
                        if (JokeApplication.mediaPlayCurrentPostion == 0) {
                            updateProgress
                                    .setText(getShowTime(totalTime));
                        }
                    }
                });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Builds Ok with postSize as it is when preparation ends, not as it was
                        // when the listener was set.
                        new Ok(postSize).onPrepared(mp);
                    }
                });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {// 监听进度条滑动停止时间，跳至该进度时间段播放
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A finished drag maps progress to time, e.g. 50 of 100 over 120000 ms
                        // seeks to 60000 and shows "01:00".
                        seekbarProgress = seekBar.getProgress();
                        // 某一刻的时间=当前seekbar中的参数*视频总时长/seekbar中的最大值
                        int currentPlayerTime = seekbarProgress * totalTime
                                / seekBar.getMax();
                        mediaPlayer.seekTo(currentPlayerTime);
                        currentProTime = getShowTime(seekbarProgress
                                * totalTime / seekBar.getMax());
                        updateProTime(currentProTime);

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                    }
                });
        /**
         * 点击视频区域时切换播放按钮的显示
         */
        videoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // display tracks whether the overlay button is shown. Each tap on the video flips
                // it and picks the pause or restart icon from the playing state.
                if (display == true) {
                    joke_video_restart.setVisibility(View.GONE);
                    display = false;
                } else {
                    if (mediaPlayer.isPlaying()) {
                        joke_video_restart
                                .setImageResource(R.drawable.pause_selector);
                    } else {
                        joke_video_restart
                                .setImageResource(R.drawable.restart_selector);
                    }
                    joke_video_restart.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    display = true;
                }
            }
        });
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Returns the default display's width in pixels.
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 时间处理，显示成当前的格式(如03:23)
     *
     * @param time
     * @return 返回类型 String
     */
    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long time) {
        String curtime = null;
        // Formats a millisecond count as a clock time, e.g. 203000 gives "03:23". The hour field
        // is used from 60 minutes on.
        int m = (int) (time / 60 / 1000);// 分
        // 如果超过了60分钟就按format作，小于按format2
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        SimpleDateFormat format;
        if (m >= 60) {
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        // UTC keeps the device's time zone offset from shifting the count, which half-hour zones
        // would show in the minutes. HH wraps at 24, so 25 hours shows as "01:00:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        curtime = format.format(c.getTime());
        return curtime;
    }

    /** 获取视频时间 显示时间 */
    Handler timesHandler = new Handler() {

        // Main-thread playback steps: 0 after preparation, 1 the loading poll, 2 opening the video
        // detail screen with msg.obj as the JokeInfo, and 3 resuming from the shared position.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (mediaPlayer != null) {
                        // The duration is read once prepared; the static totalTime then serves all
                        // instances.
                        totalTime = mediaPlayer.getDuration();
                    }
                    // Shown with a leading slash after the running time, e.g. "/02:00" for 120000
                    // ms.
                    TotalProgress.setText("/" + getShowTime(totalTime));

                    joke_video_restart.setVisibility(View.GONE);
                    joke_video_restart.setEnabled(true);
                    display = false;

                    // Playback starts only when the shared JokeApplication.isPlaying flag is set,
                    // after seeking to postSize when it is positive. Otherwise the player is
                    // paused and the play icon is shown.
                    if (mediaPlayer != null && JokeApplication.isPlaying) {
                        if (postSize > 0) {
                            mediaPlayer.seekTo(postSize);
                        }
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.pause();
                        btn_play.setImageResource(R.drawable.restart_selector);
                    }
                    break;

                case 1:
                    // While no player exists, the loading dialog shows, the poll is re-posted for
                    // one second later and the player is created. The next poll finds the player,
                    // closes the dialog, stops polling and clicks the start button, which now
                    // takes the toggle branch in onClick.
                    if (mediaPlayer == null) {
                        progressDialog.show();
                        // 网络连接超时时间为15秒！！
                        long endtime = System.currentTimeMillis();
                        // Whole seconds since the tap, e.g. 16500 ms gives 16, which passes the
                        // fifteen-second limit.
                        long costTime = (endtime - sysstarttime) / 1000;
                        if (costTime > 15) {
                            progressDialog.cancel();
                            timesHandler.removeCallbacks(initMediePlayControll);
                            Toast.makeText(context, "网络连接超时,请重试!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        timesHandler.postDelayed(initMediePlayControll, 1000);
                        initPreparVideo(joke);
                    } else {
                        progressDialog.cancel();
                        timesHandler.removeCallbacks(initMediePlayControll);
                        joke_video_start.performClick();
                    }
                    break;

                case 2:
                    Intent otherintent = new Intent(context,
                            VideoDetailsActivity.class);
                    otherintent.putExtra("videoDetailInfo",
                            (JokeInfo) msg.obj);
                    context.startActivity(otherintent);
                    break;

                case 3:
                    // Seeks to the shared position, toggles the player through the play button and
                    // restarts the ticks with flag set.
                    if (mediaPlayer != null) {
                        mediaPlayer
                                .seekTo(JokeApplication.mediaPlayCurrentPostion);
                        btn_play.performClick();
                        flag = true;
                        new Thread(update).start();
                    }
                    break;
            }
        }

    };

    /** 更新seekBar */
    Handler seekBarHandler = new Handler() {

        // Stops the tick chain when the player is missing or paused. Otherwise it shows the
        // current time and maps the position to the seekbar, e.g. 30000 ms of 120000 with a max of
        // 100 gives 25.
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                flag = false;
            } else {
                if (mediaPlayer.isPlaying()) {
                    updateProTime("");
                    flag = true;
                    int position = mediaPlayer.getCurrentPosition();
                    int mMax = totalTime;
                    int sMax = seekbar.getMax();
                    seekbar.setProgress(position * sMax / mMax);
                    seekbarProgress = (position * sMax / mMax);
                }
            }
        }
    };

    /**
     * surFaceView 监听
     */
    private class surFaceView implements SurfaceHolder.Callback {

        /**
         * Size and format changes need no action, since the buffer size is fixed in initData.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        /**
         * Playback starts only once the surface exists. A non-zero shared position becomes this
         * view's postSize and is shown at once. A positive postSize with a set address prepares
         * from that point; otherwise playback is prepared from zero.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            int postProcess = JokeApplication.mediaPlayCurrentPostion;
            if (postProcess != 0) {
                postSize = JokeApplication.mediaPlayCurrentPostion;
                updateProgress
                        .setText(getShowTime(JokeApplication.mediaPlayCurrentPostion));
                TotalProgress.setText("/" + getShowTime(totalTime));
                flag = true;
            }
            // url is set only by initPreparVideo, the same method that registers this callback.
            if (postSize > 0 && url != null) {

                new PlayVideo(postSize).start();

                flag = true;
                // Progress is set before preparation ends. The saved duration is used when it
                // differs from the player's and is non-zero, and 1 when neither applies, e.g.
                // 30000 ms of a saved 120000 with a max of 100 gives 25.
                int mMax = 1;
                int mZiFuMax = seekbar.getMax();
                if (mediaPlayer.getDuration() == JokeApplication.mediaPlayGetDuration) {
                    mMax = mediaPlayer.getDuration();
                } else if (JokeApplication.mediaPlayGetDuration != 0) {
                    mMax = JokeApplication.mediaPlayGetDuration;
                }
                seekbar.setProgress(postSize * mZiFuMax / mMax);

            } else {
                new PlayVideo(0).start();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // While playing, the position is kept in postSize for this view's next surfaceCreated.
            // Otherwise it goes to the shared JokeApplication field. The player is stopped here and
            // released when the screen is destroyed.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                postSize = mediaPlayer.getCurrentPosition();// 获取当前播放位置记录下来
                mediaPlayer.stop();
                flag = false;
            } else {
                JokeApplication.mediaPlayCurrentPostion = mediaPlayer
                        .getCurrentPosition();
                flag = false;
            }
        }

    }

    /**
     * Prepared listener carrying the position to resume from.
     */
    class Ok implements MediaPlayer.OnPreparedListener {
        int postSize;

        public Ok(int postSize) {
            this.postSize = postSize;
        }

        /**
         * Hides the overlay and asks timesHandler to read the duration and apply the shared
         * playing flag. It then seeks to a positive start position, starts the ticks and plays.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            joke_video_restart.setVisibility(View.GONE);
            joke_video_restart.setEnabled(true);
            display = false;

            Message msg = new Message();
            msg.what = 0;
            timesHandler.sendMessage(msg);

            if (postSize > 0) {
                // The seek comes before start so playback begins at the saved point.
                mediaPlayer.seekTo(postSize); // 开始播放前跳转到特定位置
                if (mediaPlayer.getDuration() > 0) {
                    // Skipped for an unknown duration, so the division is never by zero, e.g.
                    // 45000 of 180000 with a max of 100 gives 25.
                    seekbar.setProgress(postSize * seekbar.getMax() / mediaPlayer.getDuration());
                }
            }
            flag = true;

            if (mediaPlayer != null) {
                // flag is already set, so the new tick chain keeps rescheduling while the video
                // plays.
                new Thread(update).start();
                mediaPlayer.start();
                btn_play.setImageResource(R.drawable.pause_selector);
            }
        }

    }

    /**
     * Replaces each link in the content so a tap opens the in-app contribution screen for the
     * linked id instead of following the link.
     */
    public class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // The id is everything after the first "id=". Without "id=", the tap does nothing.
            int length = mUrl.indexOf("id=");
            if (length < 0) {
                return;
            }
            String id = mUrl.substring(length + 3);

            Intent intent = new Intent(context, MyContributeActivity.class);

            // A match with the decrypted "mi_id" preference opens the screen with flag 4. Any
            // other id sends flag 3 with that id, e.g. a link ending in "id=42" sends "42".
            if (id.equalsIgnoreCase(RSAUtils.decrypt(context
                    .getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE).getString("mi_id", "")))) {
                intent.putExtra("flag", 4);
            } else {
                intent.putExtra("flag", 3);
                intent.putExtra("userId", id);
            }

            context.startActivity(intent);
        }
    }
}
