/*
 * Builds and binds one list row for a joke: only the six-argument constructor inflates joke_item
 * and runs initControlData, while the three-argument one just stores the joke, activity, collect
 * type and preferences. initControlData URL-decodes the title and content, parses them as HTML and
 * rewrites their spans: link spans become MyURLSpan, and image placeholders get drawables from
 * getExpressionFromResource in the order the ImageGetter recorded their sources in mImageUrls. Up
 * and down taps run on worker threads that lock the JokeData singleton, check and update its
 * shared maps, and post a numeric code to handler, which shows a toast or, for code 5, opens
 * JokeDetailsActivity. Taps on the avatar, title, content and picture reach onClick, which reads
 * the id from the JSON kept in the view's tag.
 */
package com.torvenix.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.entity.User;
import com.torvenix.ui.CommentActivity;
import com.torvenix.ui.FavCommentActivity;
import com.torvenix.ui.JokeDetailsActivity;
import com.torvenix.ui.JokeItemDetailsActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.ResourcePool;
import com.torvenix.util.UserUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * JokeList每条自定义控件
 * 
 */
public class JokeListViewItem extends LinearLayout implements View.OnClickListener {
	private static String BASE_GET_IMG_URL = "http://mobileapi1.jokeapp.example/readImage.jsp?rid=";
	private Activity mActivity;
	JokeInfo JokeInfo;
	// 单选 多选状态用
	private LinkedList<String> mCheckedItems = new LinkedList<String>();

	/**
	 * Root of the inflated joke_item layout; every findViewById in initControlData searches it, so
	 * it must be set before that method runs.
	 */
	private View view;
	// 多选编辑值
	private boolean mIsEdit = false;
	// 是否是投稿页
	private boolean mIsContribute = false;

	CircleImageView headSculpture;
	TextView userName;
	TextView title;
	ImageView jokeImg;
	TextView jokeContent;
	CheckedTextView checkedTextView;
	LinearLayout agreeLayout;
	LinearLayout disagreeLayout;
	RelativeLayout head_RelativeLayout;
	TextView agree;
	TextView disagree;
	ImageView mIvJokeItemLine;
	ImageView more_options;
	TextView comment_info_text;
	TextView displayDateTime;
	LinearLayout comment_info_layout;
	ImageView flag_zdrm;
	JokeInfo joke;
	BannerView banner;
	Button user_level;
	TextView user_title;
	TextView user_score;
	TextView user_comeToMoney;
	private AsyncHttpClient asyncHttpClient;

	/**
	 * Image sources recorded by the Html.ImageGetter during fromHtml; the ImageSpan loops read
	 * index 0 and then remove it, so entries are used first in, first out across the title pass
	 * and then the content pass.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private HashMap<String, View> conterViewObj = new HashMap<String, View>();

	View jokeItemFooter;
	private SharedPreferences mPreferences;
	private String searchType;
	private List<EditSystemField> ADInfo;
	private List<EditSystemField> AdviceInfo;
	/**
	 * Only used by the select-all check: while it is null, checking rows never switches the select
	 * button to the select-all icon.
	 */
	private List<JokeInfo> items;
	private List<User> friendsRecommend;
	/**
	 * 控制footer、分割线及回复按钮的显示
	 */
	int footBarType;

	BroadcastReceiver broadcastReceiver;

	// 自己分享pop菜单
	ShareGridPopWin shareGrid_pop;

	private boolean isMyJoke = false;

	private String collectType;
	ImageView gifImage;
	ImageView gifPlay;
	GifView gif_movie;

	/***
	 * 
	 * @param activity 上下文
	 * @param joke  item数据
	 * @param collectState 收藏类型
	 */
	public JokeListViewItem(Activity activity, JokeInfo joke,String collectState) {
		super(activity);
		this.joke = joke;
		mActivity = activity;
		this.collectType =  collectState;
		// Same preferences file, named after the package, that MyURLSpan reads "mi_id" from.
		mPreferences  = activity.getSharedPreferences(mActivity.getPackageName(),Activity.MODE_PRIVATE);
	}

	public JokeListViewItem(Activity activity, JokeInfo joke, boolean isEdit,
			int backFlag, boolean isContribute, boolean isMyJoke) {
		// Delegates with collect type "detail", then sets the flags before inflating, because
		// initControlData reads mIsEdit, footBarType and mIsContribute while binding; isMyJoke is
		// only read later, when the share popup opens.
		this(activity, joke,"detail");
		this.mIsEdit = isEdit;
		this.footBarType = backFlag;
		this.mIsContribute = isContribute;
		this.isMyJoke = isMyJoke;
		// Inflated with a null parent, so the root's own layout attributes are not applied;
		// addView supplies WRAP_CONTENT for both sizes.
		view = LayoutInflater.from(activity).inflate(R.layout.joke_item, null);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		initControlData();
	}

	/**
	 * Needs view inflated and joke set; joke.getStatus() is dereferenced without a null check, so
	 * a joke with no status throws here.
	 */
	public void initControlData() {
		// Used as the text size for title and content, and times three as the square size of
		// emoticon drawables.
		int frontSize = FrontUtil.getFrontSize(mActivity);

		banner = (BannerView) view.findViewById(R.id.banner);

		headSculpture = (CircleImageView) view
				.findViewById(R.id.head_sculpture);

		userName = (TextView) view.findViewById(R.id.user_name);
		// 标题
		title = (TextView) view.findViewById(R.id.joke_title);
		// 底下的图片
		jokeImg = (ImageView) view.findViewById(R.id.joke_img);
		// 段子内容
		jokeContent = (TextView) view.findViewById(R.id.joke_content);
		// 底下的footer
		jokeItemFooter = view.findViewById(R.id.joke_item_foot);
		// 多选编辑用的自定义按钮
		checkedTextView = (CheckedTextView) view
				.findViewById(R.id.ctv_text);
		// 底下的顶按钮
		agreeLayout = (LinearLayout) view.findViewById(R.id.agree_layout);
		// 底下的倒按钮
		disagreeLayout = (LinearLayout) view
				.findViewById(R.id.disagree_layout);

		head_RelativeLayout = (RelativeLayout) view.findViewById(R.id.head);
		// 底下的顶文本
		agree = (TextView) view.findViewById(R.id.agree);
		// 底下的倒文本
		disagree = (TextView) view.findViewById(R.id.disagree);
		// 编辑分割线
		mIvJokeItemLine = (ImageView) view.findViewById(R.id.joke_item_line);
		// 自己分享按钮
		more_options = (ImageView) view.findViewById(R.id.more_options);
		// 底下评论数
		comment_info_text = (TextView) view.findViewById(R.id.comment_tv);
		// 底下评论按钮事件
		comment_info_layout = (LinearLayout) view
				.findViewById(R.id.comment_layout);
		// 发布时间
		displayDateTime = (TextView) view.findViewById(R.id.deliver_datatime);
		// 置顶，热门标识
		flag_zdrm = (ImageView) view.findViewById(R.id.tophot);
		user_level = (Button) view.findViewById(R.id.user_level);
		user_title = (TextView) view.findViewById(R.id.user_title);
		user_score = (TextView) view.findViewById(R.id.user_score);
		gifPlay = (ImageView) view.findViewById(R.id.gif_play);
		gifImage = (ImageView) view.findViewById(R.id.joke_gif_iamge);

		// 增加招财币显示
		user_comeToMoney = (TextView) view
				.findViewById(R.id.user_comeToMoney);
		// Found again by the same ids as jokeItemFooter and the checkedTextView field, so these
		// locals refer to the same views.
		View footerView = view.findViewById(R.id.joke_item_foot);
		CheckedTextView checkedTextView = (CheckedTextView) view
				.findViewById(R.id.ctv_text);
		// Defaults before the mode checks below, which may hide them again.
		mIvJokeItemLine.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
		// 弹出多选按钮
		if (mIsEdit) {
			// Edit mode swaps the footer for the check box.
			footerView.setVisibility(View.GONE);
			checkedTextView.setVisibility(View.VISIBLE);
		}

		// 根据类型控制footer显示
		if (footBarType == 2) {
			// footBarType 2 hides only the footer; 3 and 4 also hide the separator line; any other
			// value hides both only for rows of type "ad".
			footerView.setVisibility(View.GONE);
		} else if (footBarType == 3 || footBarType == 4) {
			mIvJokeItemLine.setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
		} else {
			if ("ad".equals(joke.getType())) {
				mIvJokeItemLine.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
			}
		}


		// mCheckedItems is a new empty list per row, so a freshly built row starts unchecked.
		checkedTextView.setChecked(mCheckedItems.contains(joke.getId()));
		checkedTextView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast needs the hosting activity to be a FavCommentActivity; in any
						// other activity a tap on the check box throws ClassCastException.
						FavCommentActivity curActivity = (FavCommentActivity) mActivity;
						// Unchecking always shows the deselect icon; checking shows select-all
						// only when the count equals items.size(), e.g. with 5 items and 4
						// checked, checking the fifth gives 5 == 5.
						if (checkedTextView.isChecked()) {
							checkedTextView.setChecked(false);
							mCheckedItems.remove(joke.getId());
							curActivity.getSelectBtn().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_disselect_all, 0, 0, 0);
						} else {
							checkedTextView.setChecked(true);
							mCheckedItems.add(joke.getId());
							if (items != null && mCheckedItems.size() == items.size()) {
								curActivity.getSelectBtn().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_select_all, 0, 0, 0);
							}
						}
					}
				});
		// Returning null makes Html insert placeholder ImageSpans; each source is kept in
		// mImageUrls so the span loop can swap in a local drawable.
		Html.ImageGetter myImageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String url) {
				mImageUrls.add(url);
				return null;
			}
		};

		// The literal string "null" counts as absent, as do null and empty.
		if ("null".equals(joke.getTitle())
				|| TextUtils.isEmpty(joke.getTitle())) {
			title.setVisibility(View.GONE);
		} else {
			try {
				title.setVisibility(View.VISIBLE);
				// Every "%" is escaped as "%25" first, so decoding only turns "+" into a space and
				// leaves percent signs as they were: "a+b 10%" becomes "a+b 10%25", then "a b
				// 10%".
				String html = URLDecoder.decode(joke.getTitle().replaceAll(
						"%", "%25"), "UTF-8");
				title.setText(Html.fromHtml(html, myImageGetter, tagHandler));
				// LinkMovementMethod is what routes taps to the ClickableSpans added below.
				title.setMovementMethod(LinkMovementMethod.getInstance());

				CharSequence text = title.getText();

				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) title.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					// Removes every copied span, formatting included; only the link and image
					// spans are put back.
					style.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						// Same range as the original URLSpan, so a tap calls MyURLSpan.onClick
						// instead of opening the URL.
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					ImageSpan[] imageUrls = sp.getSpans(0, end,
							ImageSpan.class);
					// Pairs each placeholder with the head of mImageUrls, which relies on getSpans
					// returning image spans in the order the getter saw their sources.
					for (ImageSpan url : imageUrls) {
						style.setSpan(
								new ImageSpan(
										getExpressionFromResource(mImageUrls
												.get(0))), sp
										.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Removing the used entry keeps the list in step for the content pass,
						// which shares it.
						mImageUrls.remove(0);
					}
					title.setText(style);
				}
				title.setTextSize(frontSize);
				try {
					// The tag holds the id and the JokeInfo; onClick rebuilds a JSONObject from
					// tag.toString() and reads only "id".
					JSONObject obj = new JSONObject();
					obj.put("id", joke.getId());
					obj.put("jokeinfo", joke);
					title.setTag(obj);
					title.setOnClickListener(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Hidden when empty or when it is only the reply prefix literal, compared ignoring case.
		if (TextUtils.isEmpty(joke.getContent())
				|| joke.getContent().equalsIgnoreCase("回复了我: ")) {
			jokeContent.setVisibility(View.GONE);
		} else {

			// footBarType 4 tints the content and picture backgrounds.
			if (footBarType == 4) {
				jokeContent.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.btn_item_stroke_color));
				jokeImg.setBackgroundColor(mActivity.getResources().getColor(
						R.color.btn_item_stroke_color));
			}

			if (mActivity instanceof MyContributeActivity) {
				if (footBarType == 4) {

					
					// In MyContributeActivity with footBarType 4, content, title and picture get a
					// left margin equal to the avatar's layout width; the picture's params must be
					// LinearLayout params for the cast to succeed.
					RelativeLayout.LayoutParams childContent_layoutParams = (RelativeLayout.LayoutParams)jokeContent.getLayoutParams();
					
					childContent_layoutParams.setMargins(headSculpture.getLayoutParams().width, ActivityUtils.dip2px(mActivity, 5), ActivityUtils.dip2px(mActivity, 5),  ActivityUtils.dip2px(mActivity, 0));
					

					RelativeLayout.LayoutParams title_layoutParams = (RelativeLayout.LayoutParams)title.getLayoutParams();
					
					title_layoutParams.setMargins(headSculpture.getLayoutParams().width, ActivityUtils.dip2px(mActivity, 5), ActivityUtils.dip2px(mActivity, 5), ActivityUtils.dip2px(mActivity, 5));
					
					LinearLayout.LayoutParams jokeImg_layoutParams = (LinearLayout.LayoutParams)jokeImg.getLayoutParams();
					
					jokeImg_layoutParams.setMargins(headSculpture.getLayoutParams().width, ActivityUtils.dip2px(mActivity, 0), ActivityUtils.dip2px(mActivity, 5), ActivityUtils.dip2px(mActivity, 5));

				}
			}

			// Same decode, HTML parse and span rewrite as the title, continuing to consume
			// mImageUrls.
			try {
				jokeContent.setVisibility(View.VISIBLE);
				String chName = URLDecoder.decode(joke.getContent().replaceAll(
						"%", "%25"), "UTF-8");
				jokeContent.setText(Html.fromHtml(chName, myImageGetter,
						tagHandler));
				jokeContent.setMovementMethod(LinkMovementMethod.getInstance());

				CharSequence text = jokeContent.getText();

				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) jokeContent.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					ImageSpan[] imageUrls = sp.getSpans(0, end,
							ImageSpan.class);
					for (ImageSpan url : imageUrls) {
						style.setSpan(
								new ImageSpan(
										getExpressionFromResource(mImageUrls
												.get(0))), sp
										.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mImageUrls.remove(0);
					}
					jokeContent.setText(style);
				}
				jokeContent.setTextSize(frontSize);
				try {
					JSONObject obj = new JSONObject();
					obj.put("id", joke.getId());
					obj.put("jokeinfo", joke);
					jokeContent.setTag(obj);
					jokeContent.setOnClickListener(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// 等级 、 头衔
		if (this.joke.getUserLevel() > 0) {
			user_level.setText(String.valueOf(this.joke.getUserLevel()));
			user_level.setVisibility(View.VISIBLE);
		} else {
			user_level.setVisibility(View.GONE);

		}

		// Shown for any non-null title, even an empty one.
		if (this.joke.getUserTitle() != null) {
			user_title.setText("段位:" + this.joke.getUserTitle() + " ");
			user_title.setVisibility(View.VISIBLE);
		} else {
			user_title.setVisibility(View.GONE);
		}

		// 积分
		if (this.joke.getIntegral() != 0) {
			user_score.setText("积分:" + this.joke.getIntegral() + " ");
			user_score.setVisibility(View.VISIBLE);
		} else {
			user_score.setVisibility(View.GONE);
		}

		// 招财币
		if (this.joke.getCoin() != 0) {
			user_comeToMoney.setText("招财币:" + this.joke.getCoin());
			user_comeToMoney.setVisibility(View.VISIBLE);
		} else {
			user_comeToMoney.setVisibility(View.GONE);
		}

		// footerView 控制UI显示
		if (footBarType == 4) {
			// With footBarType 4 the title row ends up hidden; its gravity and color are still
			// set.
			user_title.setVisibility(View.VISIBLE);
			user_title.setVisibility(View.GONE);
			user_title.setGravity(Gravity.RIGHT);
			user_title.setTextColor(mActivity.getResources().getColor(
					R.color.main_top_color));
			TextView comment = (TextView) view.findViewById(R.id.tv_comment);
			// Opens CommentActivity as a report to the author, at position 0, with a JokeComment
			// prefilled with the author's nick and id.
			comment.setVisibility(View.VISIBLE);
			comment.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mActivity, CommentActivity.class);
					intent.putExtra("reportTo", true);
					intent.putExtra("rid", JokeListViewItem.this.joke.getId());
					intent.putExtra("userid", JokeListViewItem.this.joke.getUserId());
					intent.putExtra("userNick", JokeListViewItem.this.joke.getUserName());
					intent.putExtra("currentPostion", 0);
					intent.putExtra("jokeInfoComment", joke);
					JokeComment jokeComment = new JokeComment();
					jokeComment.setInitiativeNick(JokeListViewItem.this.joke .getUserName());
					jokeComment.setInitiativeUserId(JokeListViewItem.this.joke .getUserId());
					intent.putExtra("jokeComments", jokeComment);
					mActivity.startActivity(intent);
				}
			});
		}

		/**
		 * 实现段子顶踩的点击事件
		 */
		agreeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The vote is a network call, so it runs on a new thread and reports back through
				// handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = new Message();
							// Locking the singleton makes the check-then-vote atomic across rows
							// and threads; a joke already in either map blocks both buttons, e.g.
							// after a successful up, tapping down yields code 4.
							synchronized (JokeData.getInstance()) {
							if (JokeData.getInstance().getIsUp()
									.containsKey(joke.getId())) {
								msg.what = 4;
							} else if (JokeData.getInstance().getIsDown()
									.containsKey(joke.getId())) {
								msg.what = 6;
							} else {
								String userName = UserUtils
										.getAccount(mActivity);
								UpDownResult upDownResult = JokeProcess
										.upDownJoke(joke.getId(),
												joke.getUserId(), 1, userName);
								// A null result or result "0" yields code 0, the failure toast.
								if (upDownResult == null
										|| (upDownResult != null && upDownResult
												.getResult().equals("0"))) {
									msg.what = 0;
								} else {
									// Local count goes up by one ("12" becomes "13"); the label
									// update is posted because views may only change on the UI
									// thread.
									joke.setUp(Integer.parseInt(joke.getUp()) + 1
											+ "");
									handler.post(new Runnable() {
										@Override
										public void run() {
											agree.setText(joke.getUp());
											agree.setVisibility(View.VISIBLE);
										}
									});
									msg.what = 1;
									JokeData.getInstance().getIsUp()
											.put(joke.getId(), true);
								}
							}
							}
							// Inside the try, so an exception in the block above skips sending and
							// no toast appears.
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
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
									.containsKey(joke.getId())) {
								msg.what = 4;
							} else if (JokeData.getInstance().getIsDown()
									.containsKey(joke.getId())) {
								msg.what = 6;
							} else {
								String userName = UserUtils
										.getAccount(mActivity);
								UpDownResult upDownResult = JokeProcess
										.upDownJoke(joke.getId(),
												joke.getUserId(), -1, userName);
								if (upDownResult == null
										|| (upDownResult != null && upDownResult
												.getResult().equals("0"))) {
									msg.what = 0;
								} else {
									// Down counts are kept negative: "3" or "-3" becomes -3 - 1 =
									// "-4".
									joke.setDown(0 - Math.abs(Integer.parseInt(joke.getDown()))
											- 1 + "");
									handler.post(new Runnable() {
										@Override
										public void run() {
											disagree.setText(joke.getDown());
											disagree.setVisibility(View.VISIBLE);
										}
									});
									msg.what = 2;
									JokeData.getInstance().getIsDown()
											.put(joke.getId(), true);
								}
							}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try, so after an exception msg is still sent with what 0 and
						// the failure toast shows.
						handler.sendMessage(msg);
					}
				}).start();
			}
		});

		/**
		 * 评论事件,跳到评论页面
		 */
		comment_info_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CommentActivity.class);
				intent.putExtra("jokeInfoComment", joke);
				mActivity.startActivityForResult(intent, 100);
			}
		});

		/**
		 * 置顶,热门标识
		 */
		if (joke.getStatus().equals("stick")) {
			flag_zdrm.setImageResource(R.drawable.list_zd);
			flag_zdrm.setVisibility(View.VISIBLE);

			// 设置置顶图标宽度 挤到右边 利用layoutparams 设置边框
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			params.topMargin = 60;
			params.leftMargin = 20;
			if (joke.getTitle() == null
					|| TextUtils.isEmpty(joke.getTitle())) {
				// The content view receives the very params instance taken from the title.
				jokeContent.setLayoutParams(params);
			} else {
				title.setLayoutParams(params);
			}
		} else if (joke.getStatus().equals("hot")) {
			flag_zdrm.setImageResource(R.drawable.list_rm);
			flag_zdrm.setVisibility(View.VISIBLE);

			// 设置热门图标宽度 挤到右边 利用layoutparams 设置边框
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			params.topMargin = 60;
			params.leftMargin = 20;
			if (joke.getTitle() == null
					|| TextUtils.isEmpty(joke.getTitle())) {
				jokeContent.setLayoutParams(params);
			} else {
				title.setLayoutParams(params);
			}
		} else {
			flag_zdrm.setVisibility(View.GONE);
			// 无标识时去掉顶部边距
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			// Only topMargin is reset here; leftMargin keeps whatever the layout gave it.
			params.topMargin = 0;
			if (joke.getTitle() == null
					|| TextUtils.isEmpty(joke.getTitle())) {
				jokeContent.setLayoutParams(params);
			} else {
				title.setLayoutParams(params);
			}
		}

		/**
		 * 加载头像
		 */
		if (joke.getPhoto() != null && !"".equals(joke.getPhoto())
				&& !"null".equals(joke.getUserName())) {
			headSculpture.setVisibility(View.VISIBLE);
			try {
				AsynImageLoader.getInstance().showImageAsyn(headSculpture,
						joke.getPhoto(), R.drawable.head_test);
			} catch (Exception e1) {

				e1.printStackTrace();
			}
			try {
				JSONObject obj = new JSONObject();
				obj.put("id", joke.getUserId());
				headSculpture.setTag(obj.toString());
				headSculpture.setOnClickListener(this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			headSculpture.setVisibility(View.GONE);
		}
		/**
		 * 用户名
		 */
		if (joke.getUserName() != null && !"".equals(joke.getUserName())
				&& !"null".equals(joke.getUserName())) {
			head_RelativeLayout.setVisibility(View.VISIBLE);
			userName.setVisibility(View.VISIBLE);
			userName.setText(joke.getUserName());
		} else {
			// Without a user name the whole header is hidden, overriding the avatar visibility set
			// above.
			head_RelativeLayout.setVisibility(View.GONE);
			userName.setVisibility(View.GONE);
			headSculpture.setVisibility(View.GONE);
		}

		/**
		 * 创建日期
		 */
		if ((joke.getDisplayDate() != null && !"".equals(joke.getDisplayDate()))
				|| (joke.getDate() != null && !"".equals(joke.getDate()))) {
			// displayDate wins when non-empty; otherwise the raw date is shown.
			displayDateTime.setVisibility(View.VISIBLE);

			displayDateTime
					.setText(joke.getDisplayDate() != null
							&& !"".equals(joke.getDisplayDate()) ? joke
							.getDisplayDate() : joke.getDate());
		} else {
			displayDateTime.setVisibility(View.GONE);
		}

		/**
		 * 投稿页,显示用户名和头像
		 */
		if (mIsContribute) {
			// Contribution pages force name and avatar visible after the checks above.
			userName.setVisibility(View.VISIBLE);
			headSculpture.setVisibility(View.VISIBLE);
		}
		if ((joke.getUp() == null || (joke.getUp() != null && joke.getUp()
				.equalsIgnoreCase("0")))) {
			// Null or "0" hides the up count.
			agree.setVisibility(View.GONE);
		} else {
			agree.setText(joke.getUp());
		}
		if ((joke.getDown() == null || (joke.getDown() != null && joke
				.getDown().equalsIgnoreCase("0")))) {
			disagree.setVisibility(View.GONE);
		} else {
			// Down is always shown as minus its magnitude: "5" and "-5" both display "-5".
			disagree.setText(0 - Math.abs(Integer.parseInt(joke.getDown()))
					+ "");
		}
		if (joke.getCmtNum() != null && !joke.getCmtNum().equals("0")) {
			comment_info_text.setText(joke.getCmtNum());
			comment_info_text.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the footer layout stable when there are no
			// comments.
			comment_info_text.setVisibility(View.INVISIBLE);
		}

		/**
		 * 加载图片
		 */
		if (TextUtils.isEmpty(joke.getPic()) || "null".equals(joke.getPic())) {
			jokeImg.setVisibility(View.GONE);
		} else {
			jokeImg.setVisibility(View.VISIBLE);
			// Normalizes the picture to a full URL and writes it back into joke: "abc" becomes the
			// prefix plus "abc"; "readImage.jsp?rid=77" splits on "=" and becomes the prefix plus
			// "77"; a value with no "=" is left unchanged.
			if (!joke.getPic().contains("http://")) {
				if (!joke.getPic().contains("readImage.jsp")) {
					joke.setPic(BASE_GET_IMG_URL + joke.getPic());
				} else {
					String[] tmp = joke.getPic().split("=");
					String rid = null;
					if (tmp.length > 1) {
						rid = tmp[1];
					}
					if (rid != null) {
						joke.setPic(BASE_GET_IMG_URL + rid);
					}
				}

			}
			// Final copy captured by the play listener below.
			final String picUrl = joke.getPic();
			// 点击播放gif图片
			gifPlay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gifPlay.setVisibility(View.GONE);
					jokeImg.setVisibility(View.GONE);
					gifImage.setVisibility(View.VISIBLE);
					// Loads the animation with the "#gif" marker stripped, using the still image
					// as placeholder and error drawable, and caches the source data on disk.
					Glide.with(mActivity)
							.load(picUrl.replace("#gif", ""))
							.asGif()
							.placeholder(jokeImg.getDrawable())
							.error(jokeImg.getDrawable())
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(gifImage);

				}
			});
			// 隐藏控件
			gifImage.setVisibility(View.GONE);
			gifPlay.setVisibility(View.GONE);

			try {
				// 加载图片
				AsynImageLoader.getInstance().showImageAsyn(jokeImg, picUrl,
						R.drawable.item_default);
				// A "#gif" suffix marks an animation: the play button is shown and the tag
				// cleared, so only the other branch wires the picture to onClick.
				if (joke.getPic().endsWith("#gif")) {
					jokeImg.setTag(null);
					gifPlay.setVisibility(View.VISIBLE);

				} else {
					gifPlay.setVisibility(View.GONE);
					try {
						JSONObject obj1 = new JSONObject();
						obj1.put("id", joke.getId());
						jokeImg.setTag(obj1.toString());
						jokeImg.setOnClickListener(this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		more_options.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					// The popup is built afresh on each tap; the share link comes from a template
					// with "#" replaced by the joke type and "%" by its id.
					shareGrid_pop = new ShareGridPopWin(mActivity,
							itemsOnClick, joke.getId());

					if (isMyJoke) {
						shareGrid_pop.setMyJoke(isMyJoke);
					}

					shareGrid_pop.setJokeDate(jokeContent.getText().toString(),
							joke.getPic(), "http://joke.jokeapp.example/joke/#.htm?id=%"
									.replace("#", joke.getType()).replace("%",
											joke.getId()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				shareGrid_pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50);
			}
		});

	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Dismisses the share popup on any item tap.
			if (shareGrid_pop != null) {
				shareGrid_pop.dismiss();
			}
			v.getId();
		}
	};

	/**
	 * Does nothing, so tags Html does not know are dropped and only their text remains.
	 */
	Html.TagHandler tagHandler = new Html.TagHandler() {
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
		}
	};

	/**
	 * Stands in for URLSpan so link taps open MyContributeActivity inside the app.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Takes everything after the first "id=": "...?id=123" gives "123". With no "id=",
			// the tap does nothing.
			int idIndex = mUrl.indexOf("id=");
			if (idIndex < 0) {
				return;
			}
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(mActivity, MyContributeActivity.class);
			// Flag 4 when the id matches the decrypted stored "mi_id", otherwise flag 3 with the
			// id passed as userId.
			if (id.equalsIgnoreCase(RSAUtils.decrypt(mActivity
					.getSharedPreferences(mActivity.getPackageName(),
							Activity.MODE_PRIVATE).getString("mi_id", "")))) {
				intent.putExtra("flag", 4);
			} else {
				intent.putExtra("flag", 3);
				intent.putExtra("userId", id);
			}

			mActivity.startActivity(intent);
		}
	}

	public Drawable getExpressionFromResource(String expressionUrl) {
		// Square bounds of three times the text size, e.g. size 16 gives 48 by 48 pixels.
		int defLength = FrontUtil.getFrontSize(mActivity) * 3;
		// The drawable name is the last path segment without its extension, e.g.
		// ".../face/smile.png" gives "smile". A last segment without an extension is used
		// whole.
		int nameEnd = expressionUrl.lastIndexOf(".");
		if (nameEnd <= expressionUrl.lastIndexOf("/")) {
			nameEnd = expressionUrl.length();
		}
		String timestamp = expressionUrl.substring(
				expressionUrl.lastIndexOf("/") + 1,
				nameEnd);
		Resources resource = mActivity.getResources();
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
		// NotFoundException, which selects the list_dxt fallback.
		int id = resource.getIdentifier(timestamp, "drawable",
				mActivity.getPackageName());
		Drawable resourceDrawable;
		try {
			resourceDrawable = resource.getDrawable(id);
			resourceDrawable.setBounds(0, 0, defLength, defLength);
		} catch (Resources.NotFoundException e) {
			resourceDrawable = resource.getDrawable(R.drawable.list_dxt);
			resourceDrawable.setBounds(0, 0, defLength, defLength);
		}
		return resourceDrawable;
	}

	public static int mCurrentIndex = 0;

	/**
	 * Created on the thread that builds the row, normally the UI thread, so toasts and activity
	 * starts from worker threads run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Toast.makeText(mActivity, "失败了!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(mActivity, "顶成功了!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mActivity, "倒成功了!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mActivity, "已经顶过了!", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(mActivity, "已经倒过了!", Toast.LENGTH_SHORT).show();
				break;
			case 5:

				// Code 5 carries the JokeInfo fetched by getJokeDetail in msg.obj.
				Intent intent = new Intent(mActivity, JokeDetailsActivity.class);
				intent.putExtra("jokeInfo", (JokeInfo) msg.obj);
				mActivity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	// 获取gif图片
	public void getGifImage(String url) {
		Log.e("url", url + "==");
		// A new client for each call; failures leave the views unchanged.
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				if (binaryData != null) {
					gif_movie.setVisibility(View.VISIBLE);
					gif_movie.setGifImage(binaryData);
					jokeImg.setVisibility(View.GONE);// 显示图片后隐藏原有图片
					Movie mMovie = Movie.decodeByteArray(binaryData, 0,
							binaryData.length);
					int gifWidth = mMovie.width();
					int gifHeight = mMovie.height();
					// 按屏幕比例缩放
					int scaledHeight = (int) (((float) ResourcePool
							.getInstance().getScreenWAndH()[0] / gifWidth) * gifHeight);
					gif_movie.setShowDimension(ResourcePool.getInstance()
							.getScreenWAndH()[0], scaledHeight);
					gif_movie.setLayoutParams(new LayoutParams(ResourcePool
							.getInstance().getScreenWAndH()[0], scaledHeight));

				} else {
					gif_movie.setVisibility(View.GONE);
					jokeImg.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		JSONObject joke;
		try {
			// Title and content tags are JSONObjects whose toString gives JSON; avatar and picture
			// tags are already JSON strings.
			joke = new JSONObject(view.getTag().toString());
			switch (view.getId()) {
			case R.id.head_sculpture:

				Intent intent = new Intent(mActivity, MyContributeActivity.class);
				// Matching the stored id needs a non-empty "mi_id"; then flag 4, otherwise flag 3
				// with the tapped user's id.
				if (mPreferences.getString("mi_id", "").toString().trim().length()!=0 &&
						RSAUtils.decrypt(mPreferences.getString("mi_id",""))
						.equalsIgnoreCase(joke.optString("id", ""))) {
					intent.putExtra("flag", 4);
				} else {
					intent.putExtra("flag", 3);
					intent.putExtra("userId", joke.optString("id", ""));
				}

				mActivity.startActivity(intent);

				break;
			case R.id.joke_title:
			case R.id.joke_content:
				// On contribution pages details open directly by rid, except for footBarType 3,
				// where the tap does nothing.
				if (mIsContribute) {
					if (footBarType != 3) {
						Intent intent2 = new Intent(mActivity,
								JokeItemDetailsActivity.class);
						intent2.putExtra("rid", joke.optString("id"));
						mActivity.startActivity(intent2);
					}
				} else {

					// The detail fetch is a network call on the shared executor; the result
					// reaches handler as code 5.
					ResourcePool.getInstance().getExecutorService()
							.execute(new Runnable() {
								@Override
								public void run() {
									try {
										JokeInfo jokeInfo = JokeProcess
												.getJokeDetail(joke
														.optString("id")
														.toString());

										Message msg = new Message();
										msg.obj = jokeInfo;
										msg.what = 5;
										handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				break;
			case R.id.joke_img:
				// Same routing as title and content taps.
				if (mIsContribute) {
					if (footBarType != 3) {
						Intent intent2 = new Intent(mActivity,
								JokeItemDetailsActivity.class);
						intent2.putExtra("rid", joke.optString("id"));
						mActivity.startActivity(intent2);
					}
				} else {

					ResourcePool.getInstance().getExecutorService()
							.execute(new Runnable() {
								@Override
								public void run() {
									try {
										JokeInfo jokeInfo = JokeProcess
												.getJokeDetail(joke
														.optString("id")
														.toString());

										Message msg = new Message();
										msg.obj = jokeInfo;
										msg.what = 5;
										handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
