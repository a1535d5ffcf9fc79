/*
 * Builds one list item for a joke post from a JokeInfo. The constructor inflates the video_item
 * layout, and initControlData fills in the title, author header, date, rank fields, text or video
 * cover, vote counts and comment count, hiding each part whose data is empty or the literal
 * "null". Title and body are URL-decoded and parsed as HTML. Their link spans become MyURLSpan,
 * which opens a user's contribution page, and their image spans become local drawables from
 * getExpressionFromResource, matched in the order myImageGetter collected the sources. Up and down
 * votes run on new threads that call JokeProcess.upDownJoke while holding the JokeData singleton
 * lock, record the vote there, and report through handler as toasts. Taps on the title, body,
 * header or comment area post a message to timesHandler, which opens VideoDetailsActivity on the
 * main thread, while taps on a video post's cover or play buttons open VideoPlayActivity directly.
 */
package com.torvenix.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.ui.JokeDetailsActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.VideoDetailsActivity;
import com.torvenix.ui.VideoPlayActivity;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.ResourcePool;
import com.torvenix.util.UserUtils;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * A LinearLayout whose only child is the inflated item layout. It also serves as the click
 * listener for most inner views and dispatches on the view id in onClick.
 */
public class VideoItemView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private View view;
	ImageView jokeImg;
	TextView title;
	TextView jokeContent;
	LinearLayout comment_info_layout;
	TextView updateProgress;
	ImageButton backButton;
	ImageButton joke_video_start;
	TextView TotalProgress;
	BroadcastReceiver broadcastReceiver;
	SeekBar seekbar;
	RelativeLayout videoContainLayout;
	SurfaceView videoView;
	ImageButton change_screenSize;
	TextView user_title;
	RelativeLayout joke_img_linear;
	ImageButton btn_play;
	View jokeItemFooter;
	private LinearLayout agreeLayout, disagreeLayout;// 顶和踩的Layout
	CheckedTextView checkedTextView;
	ImageView mIvJokeItemLine, flag_zdrm;
	TextView comment_info_text, displayDateTime;
	Button user_level;
	TextView user_score, user_comeToMoney;
	JokeInfo JokeInfo;

	ImageView collection_image;
	TextView collection_text;
	private TextView agree, disagree;
	ImageView more_options, more_share;
	ImageView comment;
	RelativeLayout head_RelativeLayout, head_RelativeLayout2;
	/**
	 * Only the value 4 has an effect: it sets the highlight background and, inside
	 * MyContributeActivity, indents the content by the avatar width.
	 */
	int footBarType = 0;
	public static int mCurrentIndex;
	/**
	 * Image sources seen by myImageGetter during Html.fromHtml, in parse order. The span
	 * replacement loops take entries from the front, one per ImageSpan, so the title's entries are
	 * used up before the body is parsed.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private CircleImageView headSculpture;
	private TextView userName;
	private RelativeLayout head;
	/**
	 * The same object as the JokeInfo field; the rest of the class reads this one.
	 */
	JokeInfo joke;
	/**
	 * Returning null makes Html.fromHtml fall back to its default image for each img tag, but an
	 * ImageSpan is still created. Recording the source here lets the later loop swap in the
	 * matching local expression image.
	 */
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// 保存在被设置的url地址
			mImageUrls.add(source);
			return null;
		}
	};
	/**
	 * Unknown tags reach this handler and are ignored, so their inner text stays and no styling is
	 * added.
	 */
	Html.TagHandler tagHandler = new Html.TagHandler() {
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {

		}
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			v.getId();
		}
	};

	public VideoItemView(Context context, String jokeId, JokeInfo jokeInfo) {
		super(context);
		this.context = context;
		this.joke = jokeInfo;
		// Inflating with a null root drops the layout root's own parameters, so the wrap_content
		// parameters passed to addView are the ones that apply.
		view = LayoutInflater.from(context).inflate(R.layout.video_item, null);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		JokeInfo = jokeInfo;
		// Runs last because it dereferences joke and the inflated view, and both must already be
		// set.
		initControlData();
	}

	/**
	 * Looks up every view and then fills each section from joke; it is called once, from the
	 * constructor. Each section sets visibility from its own field, so a later section can
	 * override an earlier one, as the video check does for jokeContent and the user name check
	 * does for the avatar.
	 */
	public void initControlData() {
		// Used as the text size of title and body, and, multiplied by three, as the edge of each
		// expression image.
		int frontSize = FrontUtil.getFrontSize(context);
		headSculpture = (CircleImageView) view
				.findViewById(R.id.head_sculpture);
		userName = (TextView) view.findViewById(R.id.user_name);
		title = (TextView) view.findViewById(R.id.joke_title);
		title.setOnClickListener(this);
		jokeImg = (ImageView) view.findViewById(R.id.joke_img);
		jokeImg.setOnClickListener(this);
		head = (RelativeLayout) view.findViewById(R.id.head);
		head.setOnClickListener(this);
		jokeContent = (TextView) view.findViewById(R.id.joke_content);
		jokeContent.setOnClickListener(this);
		updateProgress = (TextView) view.findViewById(R.id.updateProgress);
		TotalProgress = (TextView) view.findViewById(R.id.TotalProgress);
		backButton = (ImageButton) view.findViewById(R.id.back);
		joke_video_start = (ImageButton) view
				.findViewById(R.id.joke_video_start);
		joke_video_start.setOnClickListener(this);
		jokeItemFooter = view.findViewById(R.id.joke_item_foot);
		checkedTextView = (CheckedTextView) view.findViewById(R.id.ctv_text);
		// The same view as head, since both are looked up with R.id.head.
		head_RelativeLayout = (RelativeLayout) view.findViewById(R.id.head);
		mIvJokeItemLine = (ImageView) view.findViewById(R.id.joke_item_line);
		comment_info_text = (TextView) view.findViewById(R.id.comment_tv);
		displayDateTime = (TextView) view.findViewById(R.id.deliver_datatime);
		flag_zdrm = (ImageView) view.findViewById(R.id.tophot);
		user_level = (Button) view.findViewById(R.id.user_level);
		user_title = (TextView) view.findViewById(R.id.user_title);
		seekbar = (SeekBar) view.findViewById(R.id.seekBar);
		btn_play = (ImageButton) view.findViewById(R.id.btn_play);
		btn_play.setOnClickListener(this);
		change_screenSize = (ImageButton) view
				.findViewById(R.id.change_screenSize);
		user_score = (TextView) view.findViewById(R.id.user_score);
		user_comeToMoney = (TextView) view.findViewById(R.id.user_comeToMoney);
		change_screenSize.setOnClickListener(this);
		videoContainLayout = (RelativeLayout) view
				.findViewById(R.id.content_layout_video);
		joke_img_linear = (RelativeLayout) view
				.findViewById(R.id.joke_img_linear);
		agreeLayout = (LinearLayout) view.findViewById(R.id.agree_layout);
		disagreeLayout = (LinearLayout) view
				.findViewById(R.id.disagree_layout);
		agree = (TextView) view.findViewById(R.id.agree);
		disagree = (TextView) view.findViewById(R.id.disagree);
		more_options = (ImageView) view.findViewById(R.id.more_options);
		more_options.setOnClickListener(this);
		comment_info_text = (TextView) view.findViewById(R.id.comment_tv);
		comment_info_layout = (LinearLayout) view
				.findViewById(R.id.comment_layout);

		// The literal string "null" is treated as a missing title, the same as null or empty.
		if (!"null".equals(joke.getTitle())
				&& !TextUtils.isEmpty(joke.getTitle())) {
			try {
				title.setVisibility(View.VISIBLE);
				// Each percent sign is first escaped as "%25", so decoding keeps percent signs
				// literal and only turns '+' into a space. For example, "50%+off" becomes
				// "50%25+off" and decodes to "50% off". Stray percent signs therefore cannot make
				// the decoder throw.
				title.setText(Html
								.fromHtml(
										URLDecoder.decode(joke.getTitle().replaceAll(
												"%", "%25"), "UTF-8"),
										myImageGetter, tagHandler));
				// Without a movement method, ClickableSpans in a TextView do not react to taps.
				title.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = title.getText();
				// After a movement method is set, the TextView stores its text as a Spannable, so
				// this branch is the normal path.
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) title.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					// Removes every copied span, including bold and other HTML styling, so only
					// the link and image spans added below remain.
					style.clearSpans();// should clear old spans
					// Each URLSpan is replaced over the same range by a MyURLSpan, so a tap runs
					// MyURLSpan.onClick instead of the default link action.
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// 获取出所有图片的span，换成本地表情图片
					ImageSpan[] imageUrls = sp.getSpans(0, end, ImageSpan.class);

					// Pairs each span with a recorded source by position: the span takes the head
					// of mImageUrls, and that head is then removed. This assumes getSpans returns
					// the image spans in the order fromHtml created them.
					for (ImageSpan url : imageUrls) {
						style.setSpan(new ImageSpan(
										getExpressionFromResource(mImageUrls
												.get(0))), sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mImageUrls.remove(0);
					}
					title.setText(style);
				}
				title.setTextSize(frontSize);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			title.setVisibility(View.GONE);
		}
		// The avatar is shown only when there is a photo URL and the user name is not the literal
		// "null". The user name check below can hide it again.
		if (null != joke.getPhoto() && !"".equals(joke.getPhoto())
				&& !"null".equals(joke.getUserName())) {
			headSculpture.setVisibility(View.VISIBLE);
			try {
				// head_test is shown until the remote image loads and remains if the load fails.
				AsynImageLoader.getInstance().showImageAsyn(headSculpture,
						joke.getPhoto(), R.drawable.head_test);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The tag stores the user id as a JSON string. The head_sculpture click case reads
				// joke.getUserId() directly instead of this tag.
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
		// A null, empty or "null" user name hides the whole header, overriding the avatar decision
		// above.
		if (null == joke.getUserName() || "".equals(joke.getUserName())
				|| "null".equals(joke.getUserName())) {
			head_RelativeLayout.setVisibility(View.GONE);
			userName.setVisibility(View.GONE);
			headSculpture.setVisibility(View.GONE);
		} else {
			head_RelativeLayout.setVisibility(View.VISIBLE);
			userName.setVisibility(View.VISIBLE);
			userName.setText(joke.getUserName());
		}
		// The date row is hidden only when both date fields are empty. Otherwise displayDate is
		// preferred and date is the fallback.
		if ((null == joke.getDisplayDate() || "".equals(joke.getDisplayDate()))
				&& (null == joke.getDate() || "".equals(joke.getDate()))) {
			displayDateTime.setVisibility(View.GONE);
		} else {
			displayDateTime.setVisibility(View.VISIBLE);
			displayDateTime
					.setText(joke.getDisplayDate() == null
							|| "".equals(joke.getDisplayDate()) ? joke
							.getDate() : joke.getDisplayDate());
		}
		if (joke.getUserLevel() > 0) {
			user_level.setText(String.valueOf(joke.getUserLevel()));
			user_level.setVisibility(View.VISIBLE);
		} else {
			user_level.setVisibility(View.GONE);
		}
		// Only null hides the rank line; an empty rank still shows the label prefix.
		if (null == joke.getUserTitle()) {
			user_title.setVisibility(View.GONE);
		} else {
			user_title.setText("段位:" + joke.getUserTitle() + " ");
			user_title.setVisibility(View.VISIBLE);
		}
		// Checked for null because findViewById returns null when the layout has no view with that
		// id.
		if (null != user_score) {
			if (joke.getIntegral() != 0) {
				user_score.setText("积分:" + joke.getIntegral() + " ");
				user_score.setVisibility(View.VISIBLE);
			} else {
				user_score.setVisibility(View.GONE);
			}
		}
		if (null != user_comeToMoney) {
			if (joke.getCoin() != 0) {
				user_comeToMoney.setText("招财币:" + joke.getCoin());
				user_comeToMoney.setVisibility(View.VISIBLE);
			} else {
				user_comeToMoney.setVisibility(View.GONE);
			}
		}
		// The text branch needs non-empty content that is not exactly the fixed reply-prefix
		// string, and no usable video URL, where "null" also counts as none.
		if (!TextUtils.isEmpty(joke.getContent())
				&& !joke.getContent().equalsIgnoreCase("回复了我: ")
				&& (TextUtils.isEmpty(joke.getVideourl()) || joke.getVideourl()
						.equalsIgnoreCase("null"))) {

			if (footBarType == 4) {
				jokeContent.setBackgroundColor(context.getResources().getColor(
						R.color.btn_item_stroke_color));
				jokeImg.setBackgroundColor(context.getResources().getColor(
						R.color.btn_item_stroke_color));
			}
			// In MyContributeActivity with type 4, the left margin of title, body and image equals
			// the avatar's layout width, which lines them up beside the avatar.
			if (context instanceof MyContributeActivity) {
				if (footBarType == 4) {
					((RelativeLayout.LayoutParams) jokeContent.getLayoutParams())
							.setMargins(headSculpture.getLayoutParams().width,
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 0));
					((RelativeLayout.LayoutParams) title.getLayoutParams())
							.setMargins(headSculpture.getLayoutParams().width,
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 5));
					((RelativeLayout.LayoutParams) jokeImg.getLayoutParams())
							.setMargins(headSculpture.getLayoutParams().width,
									ActivityUtils.dip2px(context, 0),
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 5));
				}
			}
			// A text post has no video, so the play button and the video container are removed.
			joke_video_start.setVisibility(View.GONE);
			videoContainLayout.setVisibility(View.GONE);
			try {
				jokeContent.setVisibility(View.VISIBLE);
				// Decoded and parsed in the same way as the title. The image loop below continues
				// consuming mImageUrls after the title's entries.
				jokeContent.setText(Html
								.fromHtml(
										URLDecoder.decode(joke.getContent()
												.replaceAll("%", "%25"), "UTF-8"),
										myImageGetter, tagHandler));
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

					// 获取出所有图片的span，换成本地表情图片
					ImageSpan[] imageUrls = sp.getSpans(0, end, ImageSpan.class);

					for (ImageSpan url : imageUrls) {
						style.setSpan(new ImageSpan(
										getExpressionFromResource(mImageUrls
												.get(0))), sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mImageUrls.remove(0);
					}

					jokeContent.setText(style);
				}
				jokeContent.setTextSize(frontSize);
				try {
					// JSONObject.put keeps the JokeInfo as an object value, so the tag carries the
					// live joke together with its id.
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
		} else {
			jokeContent.setVisibility(View.GONE);
		}
		try {
			// A video post shows the image view as its cover and never its text body.
			if (joke.getVideourl() != null
					&& !TextUtils.isEmpty(joke.getVideourl())
					&& !joke.getVideourl().equalsIgnoreCase("null")) {
				jokeContent.setVisibility(View.GONE);
				jokeImg.setVisibility(View.VISIBLE);

			} else {
				joke_video_start.setVisibility(View.GONE);

				jokeContent.setVisibility(View.VISIBLE);
			}
			// For a video post this is the cover image; item_default is shown until the load
			// finishes.
			if (joke.getPic() != null && !TextUtils.isEmpty(joke.getPic())) {
				jokeImg.setVisibility(View.VISIBLE);
				joke_img_linear.setVisibility(View.VISIBLE);
				AsynImageLoader.getInstance().showImageAsyn(jokeImg,
						joke.getPic(), R.drawable.item_default);
			}
			// Counts arrive as strings; null or "0" hides the number.
			if (joke.getUp() == null || joke.getUp().equalsIgnoreCase("0")) {
				agree.setVisibility(View.GONE);
			} else {
				agree.setText(joke.getUp());
			}
			if (joke.getDown() == null || joke.getDown().equalsIgnoreCase("0")) {
				disagree.setVisibility(View.GONE);
			} else {
				// The down count is always displayed as negative, so "7" and "-7" both show "-7".
				// A non-numeric value throws NumberFormatException, which is caught below and
				// skips the comment count step.
				disagree.setText(0 - Math.abs(Integer.parseInt(joke.getDown()))
						+ "");
			}
			if (joke.getCmtNum() == null || joke.getCmtNum().equals("0")) {
				// 4 is View.INVISIBLE, which keeps the space the view takes, unlike GONE.
				comment_info_text.setVisibility(4);
			} else {
				comment_info_text.setText(joke.getCmtNum());
				comment_info_text.setVisibility(View.VISIBLE);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		// Each tap starts a new thread. Holding the JokeData lock across the check, the server
		// call and the record means a second quick tap waits and then sees the first vote.
		agreeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {

					public void run() {
						synchronized (JokeData.getInstance()) {
						try {
							Message msg = new Message();
							// Message codes handled by handler: 4 means already voted up, 6 means
							// already voted down, 0 means failure and 1 means the up vote
							// succeeded. A joke takes at most one vote in either direction.
							if (JokeData.getInstance().getIsUp()
									.containsKey(joke.getId())) {
								msg.what = 4;
							} else if (JokeData.getInstance().getIsDown()
									.containsKey(joke.getId())) {
								msg.what = 6;
							} else {

								String userName = UserUtils
										.getAccount(VideoItemView.this.context);
								UpDownResult upDownResult = JokeProcess
										.upDownJoke(joke.getId(),
												joke.getUserId(), 1, userName);
								// A null result or a result of "0" counts as failure and leaves
								// the count unchanged.
								if (upDownResult == null
										|| (upDownResult != null && upDownResult
												.getResult().equals("0"))) {
									msg.what = 0;
								} else {
									// A missing up count counts as 0. Any other non-numeric value
									// throws, which skips sendMessage, and no toast is shown.
									joke.setUp((TextUtils.isEmpty(joke.getUp()) ? 0
											: Integer.parseInt(joke.getUp()))
											+ 1 + "");
									// This code runs on a worker thread, so the label change is
									// posted to handler, which was created with the view and runs
									// on that thread.
									handler.post(new Runnable() {
										public void run() {
											agree.setText(joke.getUp());
											agree.setVisibility(View.VISIBLE);
										}
									});
									msg.what = 1;
									// Recorded only after success, so a failed vote can be
									// retried.
									JokeData.getInstance().getIsUp()
											.put(joke.getId(), true);
								}

							}
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					}
				}).start();

			}
		});
		// Mirrors the up vote, with direction -1. The Message is created outside the try and sent
		// after the catch, so an exception still sends it with its default what of 0 and a failure
		// toast appears. The up path sends nothing in that case.
		disagreeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new Thread(new Runnable() {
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
										.getAccount(VideoItemView.this.context);
								UpDownResult upDownResult = JokeProcess
										.upDownJoke(joke.getId(),
												joke.getUserId(), -1, userName);// 向服务器发送数据，返回upDownResult
								if (upDownResult == null
										|| (upDownResult != null && upDownResult
												.getResult().equals("0"))) {
									msg.what = 0;
								} else {
									// The stored down count is made negative and moves one further
									// from zero, so "-3" or "3" becomes "-4".
									joke.setDown(0 - Math.abs(Integer.parseInt(joke.getDown()))
											- 1 + "");
									handler.post(new Runnable() {

										public void run() {
											disagree.setText(joke.getDown());
											disagree.setVisibility(View.VISIBLE);
										}
									});
									// Code 2 shows the down vote success toast.
									msg.what = 2;
									JokeData.getInstance().getIsDown()
											.put(joke.getId(), true);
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
		// The message is sent from an executor thread, and timesHandler then opens the details
		// screen on the main thread.
		comment_info_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ResourcePool.getInstance().getExecutorService()
						.execute(new Runnable() {
							public void run() {
								try {
									Message msg = new Message();
									msg.obj = joke;
									msg.what = 0;
									timesHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	/**
	 * The resource name is the part between the last '/' and the last '.', so
	 * "…/face/smile_01.gif" gives "smile_01". A last segment without an extension is used whole.
	 * The drawable is a square of three times the font size: size 16 gives 48 by 48.
	 */
	public Drawable getExpressionFromResource(String url) {
		int frontSize = FrontUtil.getFrontSize(context) * 3;
		Drawable drawable = null;
		Resources resource = context.getResources();
		int nameEnd = url.lastIndexOf(".");
		if (nameEnd <= url.lastIndexOf("/")) {
			nameEnd = url.length();
		}
		String pic_name = url.substring(url.lastIndexOf("/") + 1,
				nameEnd);
		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
		// NotFoundException, which selects the list_dxt fallback.
		int id = resource.getIdentifier(pic_name, "drawable",
				context.getPackageName());
		try {
			drawable = resource.getDrawable(id);
			drawable.setBounds(0, 0, frontSize, frontSize);
		} catch (Resources.NotFoundException e) {
			drawable = resource.getDrawable(R.drawable.list_dxt);
			drawable.setBounds(0, 0, frontSize, frontSize);
		}

		return drawable;
	}

	/**
	 * Replaces the URLSpans parsed from the HTML, so links open MyContributeActivity for the id
	 * carried in the URL.
	 */
	public class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Takes everything after the first "id=", so "u?id=42" gives "42". If "id=" is absent,
			// the tap does nothing.
			int idIndex = mUrl.indexOf("id=");
			if (idIndex < 0) {
				return;
			}
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(context, MyContributeActivity.class);
			// Flag 4 is used when the linked id matches the decrypted id stored under mi_id,
			// ignoring case. Otherwise flag 3 is used and the id is passed as userId.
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

	/**
	 * Handles taps for every view that registered this object as its listener, keyed by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_sculpture:
			Intent intent_head = new Intent(context, MyContributeActivity.class);
			SharedPreferences preferences = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE);
			// An empty stored id is checked first and gives flag 3, so an empty stored id never
			// counts as a match for an empty user id.
			if (RSAUtils.decrypt(
					preferences.getString("mi_id", "")).toString().trim()
					.length() == 0) {
				intent_head.putExtra("flag", 3);
				intent_head.putExtra("userId", joke.getUserId());// 获取用户id
			} else if (RSAUtils.decrypt(
					preferences.getString("mi_id", ""))
					.equalsIgnoreCase(joke.getUserId())) {
				intent_head.putExtra("flag", 4);
			} else {
				intent_head.putExtra("flag", 3);
				intent_head.putExtra("userId", joke.getUserId());// 获取用户id
			}
			context.startActivity(intent_head);
			break;

		// These taps all lead to the video details screen through the executor and timesHandler.
		case R.id.joke_title:
		case R.id.joke_content:
		case R.id.comment_layout:
		case R.id.head:
			// item点击处理
			ResourcePool.getInstance().getExecutorService()
					.execute(new Runnable() {
						public void run() {
							try {
								// 段子评论查看，点赞等都在详情页面进行处理
								Message msg = new Message();
								msg.obj = joke;
								msg.what = 0;
								timesHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case R.id.joke_img:
		case R.id.joke_video_start:
		case R.id.joke_video_restart:
		case R.id.btn_play:
			// Without a usable video URL, these taps fall back to the details screen. With one,
			// the player opens directly with isplaying set to true.
			if (null == joke.getVideourl() || "".equals(joke.getVideourl())
					|| joke.getVideourl().equals("null")) {
				ResourcePool.getInstance().getExecutorService()
						.execute(new Runnable() {
							public void run() {
								try {
									// 段子评论查看，点赞等都在详情页面进行处理
									Message msg = new Message();
									msg.obj = joke;
									msg.what = 0;
									timesHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				Intent intent = new Intent();
				// Passing the JokeInfo as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("videoJokeInfo", joke);
				intent.putExtra("isplaying", true);
				intent.setClass(context, VideoPlayActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.more_options:
			try {
				/* 实例化分享弹窗 */
				ShareGridPopWin shareGrid_pop = new ShareGridPopWin(context,
						itemsOnClick, joke.getId(), false);
				// A video post shares its title and the joke object; a text post shares the
				// rendered body text. In both cases the link template has '#' replaced by the joke
				// type and then '%' replaced by the id.
				if (!TextUtils.isEmpty(joke.getVideourl())
						&& !joke.getVideourl().equalsIgnoreCase("null")) {
					shareGrid_pop.setJokeDate(
							joke.getTitle(),
							joke.getPic(),
							"http://jokes.example/joke/#.htm?id=%".replace(
											"#", joke.getType()).replace("%",
											joke.getId()), joke);
				} else {
					shareGrid_pop.setJokeDate(
							jokeContent.getText().toString(),
							joke.getPic(),
							"http://jokes.example/joke/#.htm?id=%".replace(
											"#", joke.getType()).replace("%",
											joke.getId()));
				}
				LayoutInflater inflaterParent = LayoutInflater.from(context);
				RelativeLayout view = (RelativeLayout) inflaterParent.inflate(
						R.layout.joke_details, null);
				shareGrid_pop.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * Shows short toasts for the vote results posted by the worker threads. Duration 0 is
	 * Toast.LENGTH_SHORT.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "失败了!", 0).show();
				break;
			case 1:
				Toast.makeText(context, "顶成功了!", 0).show();
				break;
			case 2:
				Toast.makeText(context, "倒成功了!", 0).show();
				break;
			case 4:
				Toast.makeText(context, "已经顶过了!", 0).show();
				break;
			case 5:
				Intent intent = new Intent(context, JokeDetailsActivity.class);
				intent.putExtra("jokeInfo", (JokeInfo) msg.obj);
				context.startActivity(intent);
				break;
			case 6:
				Toast.makeText(context, "已经倒过了!", 0).show();
				break;

			}
		}
	};

	/**
	 * Handles only what 0 and opens VideoDetailsActivity with the JokeInfo from msg.obj. This lets
	 * code running on executor threads start the activity from the main thread.
	 */
	Handler timesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 段子View的点击事件都在详情页面进行处理
				Intent intent = new Intent(context, VideoDetailsActivity.class);
				intent.putExtra("videoDetailInfo", (JokeInfo) msg.obj);
				context.startActivity(intent);
				break;
			}
		}

	};

}
