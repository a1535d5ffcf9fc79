/*
 * Renders one of a dozen row layouts in a list, picked by the integer mode given at construction,
 * from a list of strings that are comma-separated text in mode 0, image addresses in mode 3 and
 * JSON objects in the other modes. getView switches on that mode, inflates or reuses a row, caches
 * its child views in a holder kept in the row's tag, and stores ids or JSON in child tags. The
 * adapter's own onClick reads those tags back and either starts an activity, calls a method on the
 * host activity cast from context, or posts to the supplied Handler. Detail loads run on a new
 * thread that reads the static rid under a class-wide lock and post the result to mHandler, which
 * starts the matching screen.
 */
package com.torvenix.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.FavCommentActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.RuleActivity;
import com.torvenix.ui.VideoDetailsActivity;
import com.torvenix.ui.VideoPlayActivity;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.AsynImageLoader_personcenter;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.BottomBar;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableScoreAdapter extends BaseAdapter implements View.OnClickListener {
	private static String[] TEXT4 = { "投稿", "关注", "粉丝" };
	private Context context;
	private boolean display;
	private List<String> data;
	private List<JokeInfo> Jokedata;
	private ProgressDialog progressDialog;
	/**
	 * getView handles values 0 to 12; any other value falls through its switch and yields a null
	 * row view.
	 */
	private int flag;// 标记:0表示修改财富等级表格,1表示财富
						// 个人地址列表,2表示商店个人收货地址列表,3表示头像设置，4表示个人评论列表，5表示用户投稿列表,6表示用户关注列表,7表示用户粉丝列表
	private SharedPreferences mPreferences;
	/**
	 * Overwritten each time a mode-4 row with a video is bound, so it holds the id from the most
	 * recently bound such row.
	 */
	private String jokeId;
	private int postSize;
	private String relation;

	/**
	 * The preferences file named after the package is the same one later read for "mi_id" and
	 * "mi_coin". The handler stays null with this form, so the four-argument constructor is needed
	 * when rows in modes 5 to 7 are shown inside MyContributeActivity or BottomBar, whose
	 * focus-button taps are posted to that handler.
	 */
	public TableScoreAdapter(List<String> data, Context context, int flag) {
		this.data = data;
		this.context = context;
		this.flag = flag;
		mPreferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	private Handler handler;

	/**
	 * The handler receives a Message whose obj is the focus button's tag, the text
	 * "position,rowJson".
	 */
	public TableScoreAdapter(List<String> data, Context context, int flag,
			Handler handler) {
		this.data = data;
		this.context = context;
		this.flag = flag;
		this.handler = handler;
		mPreferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Only Jokedata is filled here; getCount and getItem read data, which this constructor leaves
	 * unset.
	 */
	public TableScoreAdapter(List<JokeInfo> data, int flag, Context context) {
		Jokedata = data;
		this.context = context;
		this.flag = flag;
		mPreferences = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns the list the adapter itself holds, the same one onClick removes rows from.
	 */
	public List<String> getData() {
		return data;
	}

	// 展现或隐藏删除按钮
	private boolean btnDelFlag = false;

	// 展现或隐藏删除按钮
	public void setBtnDelFlag(boolean btnDelFlag) {
		// No notifyDataSetChanged here, so rows already on screen show or hide their delete
		// controls only when they are next bound.
		this.btnDelFlag = btnDelFlag;

	}

	/**
	 * Replaces the backing list and asks the list view to rebind every visible row.
	 */
	public void setData(List<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// In mode 3 each row carries five image slots, so the count is the number of addresses
		// divided by five, rounded up: 12 addresses give (12-1)/5+1 = 3 rows, 10 give 2 rows, 5
		// give 1 row.
		int count = 0;
		if (flag == 3) {// 头像设置
			if (data != null) {
				count = (data.size() - 1) / 5 + 1;
			}
		} else {
			if (data != null) {
				count = data.size();
			}

		}

		return count;
	}

	@Override
	public String getItem(int position) {
		// In mode 3 the position is a row index, but this looks up the flat list; getView uses it
		// there only as a presence check and reads the slots at position*5 to position*5+4 itself.
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift when rows are removed.
		return position;
	}

	RelativeLayout joke_img_linear;
	RelativeLayout videoContainLayout;
	SeekBar seekbar;
	SurfaceView videoView;
	TextView updateProgress;
	TextView TotalProgress;
	private int seekbarProgress;
	private long sysstarttime;
	/**
	 * Static, so every instance shares it: onClick writes the tapped row's id here and the detail
	 * runnables read it on a worker thread inside startDetailThread's lock.
	 */
	public static String rid;



	private RelativeLayout joke_imgvideo_linear;
	private RelativeLayout content_layout_video;
	private boolean flag_video = true;
	/**
	 * Queue of image sources collected by the Html.ImageGetter while mode 4 parses HTML; the span
	 * rewrite then takes them from the front, one per ImageSpan, so additions and removals must
	 * stay in step.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private float positionX = 0.0F;
	private HashMap<String, View> conterViewObj = new HashMap<String, View>();
	/**
	 * Created lazily by getRequestQueue and shared by every image row of this adapter.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * One Volley queue per adapter instance, built on first use from the adapter's context.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}

	@Override
	@SuppressLint("CutPasteId")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when the item is null or the mode matches no case, and that null is what the
		// method returns.
		View retView = null;
		switch (flag) {
		case 0:// convertView修改积分等级表单
			if (getItem(position) != null) {
				// Each item is "first,second" or "first,second,third"; two parts hide the third
				// column, three fill it.
				String[] item = getItem(position).split(",");
				ViewHolder1 holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.table_score, null);
					holder = new ViewHolder1();
					holder.tv1 = (TextView) convertView
							.findViewById(R.id.tv_text1);
					holder.tv2 = (TextView) convertView
							.findViewById(R.id.tv_text2);
					holder.tv3 = (TextView) convertView
							.findViewById(R.id.tv_text3);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder1) convertView.getTag();
				}
				holder.tv1.setText(item[0]);
				holder.tv2.setText(item[1]);
				if (item.length == 2) {
					holder.tv3.setVisibility(View.GONE);
				} else {
					holder.tv3.setText(item[2]);
					// Only a three-part last row turns into a single coloured link that opens
					// RuleActivity with flag 0; its other two columns are hidden.
					if (position == data.size() - 1) {// 最后一行为修改财富等级配置
						holder.tv2.setVisibility(View.GONE);
						holder.tv3.setVisibility(View.GONE);
						holder.tv1.setTextColor(context.getResources()
								.getColorStateList(R.color.main_top_color));
						holder.tv1.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// 更新财富等级积分配置
								Intent intent = new Intent(context,
										RuleActivity.class);
								intent.putExtra("flag", 0);// flag表示财富等级表单修改
								context.startActivity(intent);
							}
						});
					}
				}
				retView = convertView;
			}
			break;
		case 1:// 1表示财富
		case 2:// 2表示商店个人地址列表
		case 11:// 11表示选择地址列表
			// Modes 1, 2 and 11 share one address layout and read the JSON keys username, telNum,
			// userAddr, state and id.
			if (getItem(position) != null) {
				try {
					// A malformed item throws here, before any inflation, so the catch leaves
					// convertView as passed in, possibly null, and that is what the row returns.
					JSONObject item = new JSONObject(getItem(position));
					ViewHolder2 holder = null;
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.address_item_layout, null);
						holder = new ViewHolder2();
						holder.tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						// Forces the container to wrap its content, because the same layout is
						// given a fixed or match-parent height in other modes.
						convertView.findViewById(R.id.linear_contain)
								.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.tv_tel = (TextView) convertView
								.findViewById(R.id.tv_tel);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.image = (ImageView) convertView
								.findViewById(R.id.image);
						convertView.findViewById(R.id.user_RelativeLayout)
								.setVisibility(View.GONE);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder2) convertView.getTag();
					}
					// Mode 11 is a picker: the check image is shown only on the row whose id
					// equals, ignoring case, the id in the JSON passed as the "item" extra, which
					// requires the host to be a RuleActivity.
					if (flag == 11) {// 11表示选择收货地址列表
						holder.image.setVisibility(View.INVISIBLE);
						String objStr = ((RuleActivity) context).getIntent()
								.getStringExtra("item");
						if (objStr != null) {
							JSONObject object = new JSONObject(objStr);
							if (item.optString("id").equalsIgnoreCase(
									object.optString("id"))) {
								holder.image.setVisibility(View.VISIBLE);
							}
						}

					}
					// Fresh layout params on every bind give the name a weight of 1 so it takes
					// the free width and the phone number sits at its natural width.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					holder.tv_name.setLayoutParams(params);
					holder.tv_name.setText(item.optString("username", ""));
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.tv_tel.setLayoutParams(params1);
					holder.tv_tel.setText(item.optString("telNum", ""));
					String address = new String("");
					// A state of 1 prefixes the address with the four-character marker "[默认]", and
					// the red span from 0 to 4 covers exactly those characters.
					if (item.optInt("state", 0) == 1) {
						address += "[默认]";
						holder.tv_address.setText(address
								+ item.optString("userAddr", ""));
						SpannableString spanStr = new SpannableString(
								holder.tv_address.getText().toString());
						spanStr.setSpan(new ForegroundColorSpan(context
								.getResources().getColor(R.color.red)), 0, 4,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_address.setText(spanStr);

					} else {
						holder.tv_address.setText(item.optString("userAddr", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retView = convertView;
			}

			break;
		case 3:// 3表示头像设置
			if (getItem(position) != null) {
				ViewHolder3 holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.head_img_item, null);
					holder = new ViewHolder3();
					holder.img1 = (NetworkImageView) convertView
							.findViewById(R.id.iv_user_img1);
					holder.img2 = (NetworkImageView) convertView
							.findViewById(R.id.iv_user_img2);
					holder.img3 = (NetworkImageView) convertView
							.findViewById(R.id.iv_user_img3);
					holder.img4 = (NetworkImageView) convertView
							.findViewById(R.id.iv_user_img4);
					holder.img5 = (NetworkImageView) convertView
							.findViewById(R.id.iv_user_img5);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder3) convertView.getTag();
				}
				// Default and error images are reset on every bind, so a recycled row never shows
				// a stale picture while its new address loads.
				holder.img1.setDefaultImageResId(R.drawable.ic_default_user);
				holder.img1.setErrorImageResId(R.drawable.ic_default_user);
				holder.img2.setDefaultImageResId(R.drawable.ic_default_user);
				holder.img2.setErrorImageResId(R.drawable.ic_default_user);
				holder.img3.setDefaultImageResId(R.drawable.ic_default_user);
				holder.img3.setErrorImageResId(R.drawable.ic_default_user);
				holder.img4.setDefaultImageResId(R.drawable.ic_default_user);
				holder.img4.setErrorImageResId(R.drawable.ic_default_user);
				holder.img5.setDefaultImageResId(R.drawable.ic_default_user);
				holder.img5.setErrorImageResId(R.drawable.ic_default_user);
				RequestQueue queue = getRequestQueue();
				// A new ImageLoader is made per bind with a new BitmapImageCache, while the
				// underlying request queue is the shared one.
				ImageLoader imageLoader = new ImageLoader(queue,
						new BitmapImageCache());
				// Slot k of row r shows data element r*5+k only when that index exists: with 12
				// addresses, row 2 fills slots 0 and 1 (indices 10 and 11) and skips indices 12 to
				// 14.
				if (position * 5 >= data.size()) {

				} else {
					holder.img1.setImageUrl(getItem(position * 5), imageLoader);
					holder.img1.setVisibility(View.VISIBLE);
					holder.img1.setOnClickListener(this);
					// The flat index is stored as the tag; onClick sends it as the chosen photo
					// value and passes it to RuleActivity.updateHeadImage.
					holder.img1.setTag(new Integer(position * 5));
				}
				if (position * 5 + 1 >= data.size()) {
				} else {
					holder.img2.setImageUrl(getItem(position * 5 + 1),
							imageLoader);
					holder.img2.setVisibility(View.VISIBLE);
					holder.img2.setOnClickListener(this);
					holder.img2.setTag(new Integer(position * 5 + 1));
				}
				if (position * 5 + 2 >= data.size()) {
				} else {
					holder.img3.setImageUrl(getItem(position * 5 + 2),
							imageLoader);
					holder.img3.setVisibility(View.VISIBLE);
					holder.img3.setOnClickListener(this);
					holder.img3.setTag(new Integer(position * 5 + 2));
				}
				if (position * 5 + 3 >= data.size()) {
				} else {
					holder.img4.setImageUrl(getItem(position * 5 + 3),
							imageLoader);
					holder.img4.setVisibility(View.VISIBLE);
					holder.img4.setOnClickListener(this);
					holder.img4.setTag(new Integer(position * 5 + 3));
				}
				if (position * 5 + 4 >= data.size()) {
				} else {
					holder.img5.setImageUrl(getItem(position * 5 + 4),
							imageLoader);
					holder.img5.setVisibility(View.VISIBLE);
					holder.img5.setOnClickListener(this);
					holder.img5.setTag(new Integer(position * 5 + 4));
				}
				retView = convertView;
			}
			break;
		case 4:// 4表示个人评论，我的评论
			if (getItem(position) != null) {
				try {
					// Mode 4 rows are the user's own comments: "title" is the comment text and the
					// nested "smsVo" object is the item it was left on.
					JSONObject item = new JSONObject(getItem(position));
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.mycomment_item_layout, null);
						ViewHolder2 holder = new ViewHolder2();
						holder.tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						convertView.findViewById(R.id.linear_contain)
								.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.tv_tel = (TextView) convertView
								.findViewById(R.id.tv_tel);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.image = (ImageView) convertView
								.findViewById(R.id.image);
						holder.tv_date = (TextView) convertView
								.findViewById(R.id.tv_date);
						holder.btn_del = (ImageButton) convertView
								.findViewById(R.id.ibtn_del);
						holder.content_img_video = (ImageView) convertView
								.findViewById(R.id.iv_content_img);
						content_layout_video = (RelativeLayout) convertView
								.findViewById(R.id.content_layout_video);
						holder.joke_video_start = (ImageButton) convertView
								.findViewById(R.id.joke_video_start);
						holder.joke_video_start.setOnClickListener(this);

						progressDialog = MyProgressDialog
								.getInstance(context);
						holder.joke_video_start = (ImageButton) convertView
								.findViewById(R.id.joke_video_start);
						holder.joke_video_start.setOnClickListener(this);
						// These fields are reassigned on every inflation, so they point into the
						// most recently created row.
						updateProgress = (TextView) convertView
								.findViewById(R.id.updateProgress);
						TotalProgress = (TextView) convertView
								.findViewById(R.id.TotalProgress);
						convertView.setTag(holder);
					}
					// Read from the tag in both branches, so a freshly inflated row and a recycled
					// one are filled the same way below.
					ViewHolder2 holder = (ViewHolder2) convertView.getTag();
					{
						try {
							// Returns no drawable and only records each image source in order, so
							// the image spans made by fromHtml are later swapped for local
							// resource drawables.
							Html.ImageGetter myImageGetter = new Html.ImageGetter() {
								public Drawable getDrawable(String source) {
									mImageUrls.add(source);
									return null;
								}
							};
							// Every "%" is escaped as "%25" before URL decoding, so percent signs
							// survive while "+" still becomes a space: "50%+off" becomes
							// "50%25+off" and decodes to "50% off".
							holder.tv_tel.setText(Html.fromHtml(URLDecoder.decode(item.optString("title", "").replaceAll("%", "%25"), "UTF-8"), myImageGetter, null));
							holder.tv_tel
									.setMovementMethod(LinkMovementMethod
											.getInstance());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 5),
									ActivityUtils.dip2px(context, 10));
							holder.tv_tel.setLayoutParams(params);
							holder.tv_tel.setSingleLine(false);
							// Setting LinkMovementMethod makes the TextView hold its text as a
							// Spannable, which lets this branch read the spans back.
							CharSequence text = holder.tv_tel.getText();
							if (text instanceof Spannable) {
								int end = text.length();
								Spannable sp = (Spannable) holder.tv_tel
										.getText();

								URLSpan[] urls = sp.getSpans(0, end,
										URLSpan.class);
								// The copy drops all spans, so bold, colour and other HTML styling
								// are lost, and only links and images are added back.
								SpannableStringBuilder style = new SpannableStringBuilder(
										text);
								style.clearSpans();
								for (URLSpan url : urls) {
									// Each link becomes a MyURLSpan, so a tap opens a user page
									// instead of following the address.
									MyURLSpan myURLSpan = new MyURLSpan(
											url.getURL());
									style.setSpan(myURLSpan,
											sp.getSpanStart(url),
											sp.getSpanEnd(url),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								}

								// 添加图片，表情，评论
								ImageSpan[] imageUrls = sp.getSpans(0, end,
										ImageSpan.class);

								// Assumes mImageUrls holds this text's image sources in the same
								// order as its ImageSpans; each span takes the head of the queue
								// and removes it.
								for (ImageSpan url : imageUrls) {
									style.setSpan(new ImageSpan(
											getExpressionFromResource(mImageUrls
													.get(0))), sp
											.getSpanStart(url), sp
											.getSpanEnd(url),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									mImageUrls.remove(0);

								}
								holder.tv_tel.setText(style);
								holder.tv_tel.setTextSize(FrontUtil
										.getFrontSize(context));
							}
							holder.tv_address.setVisibility(View.VISIBLE);
							// The text under the comment comes from smsVo "content", else from
							// smsVo "title", else the view is cleared and hidden.
							if (!TextUtils.isEmpty(item.optJSONObject("smsVo")
									.optString("content"))) {
								holder.tv_address.setText(Html
										.fromHtml(
												URLDecoder.decode(
														item.optJSONObject(
																"smsVo")
																.optString(
																		"content")
																.replaceAll("%",
																		"%25"),
														"UTF-8"), myImageGetter,
												null));
							} else if (!TextUtils.isEmpty(item.optJSONObject(
									"smsVo").optString("title"))) {
								holder.tv_address.setText(Html.fromHtml(
										URLDecoder
												.decode(item.optJSONObject(
														"smsVo")
														.optString("title")
														.replaceAll("%", "%25"),
														"UTF-8"), myImageGetter,
										null));
							} else {
								holder.tv_address.setText("");
								holder.tv_address.setVisibility(View.GONE);
							}
							holder.tv_address
									.setMovementMethod(LinkMovementMethod
											.getInstance());

							// Same link and image rewrite as for the title above, run over the
							// quoted item's text and draining the same image queue.
							text = holder.tv_address.getText();
							if (text instanceof Spannable) {
								int end = text.length();
								Spannable sp = (Spannable) holder.tv_address
										.getText();

								URLSpan[] urls = sp.getSpans(0, end,
										URLSpan.class);
								SpannableStringBuilder style = new SpannableStringBuilder(
										text);
								style.clearSpans();
								for (URLSpan url : urls) {
									MyURLSpan myURLSpan = new MyURLSpan(
											url.getURL());
									style.setSpan(myURLSpan,
											sp.getSpanStart(url),
											sp.getSpanEnd(url),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								}

								// 添加图片，表情，评论
								ImageSpan[] imageUrls = sp.getSpans(0, end,
										ImageSpan.class);

								for (ImageSpan url : imageUrls) {
									style.setSpan(new ImageSpan(
											getExpressionFromResource(mImageUrls
													.get(0))), sp
											.getSpanStart(url), sp
											.getSpanEnd(url),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									mImageUrls.remove(0);

								}
								holder.tv_address.setText(style);
								holder.tv_address.setTextSize(FrontUtil.getFrontSize(context));
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The play button shows only for a non-empty video address that is not the
						// literal text "null", which optString yields for a JSON null.
						if (item.optJSONObject("smsVo").optString("videourl") != null
								&& !TextUtils
										.isEmpty(item.optJSONObject("smsVo")
												.optString("videourl"))
								&& !item.optJSONObject("smsVo")
										.optString("videourl")
										.equalsIgnoreCase("null")) {
							holder.joke_video_start.setVisibility(View.VISIBLE);
							jokeId = item.optJSONObject("smsVo").opt("id")
									.toString();
						} else {
							holder.joke_video_start.setVisibility(View.GONE);
						}
						holder.tv_name.setVisibility(View.GONE);
						holder.tv_address
								.setBackgroundColor(context.getResources()
										.getColor(R.color.btn_item_stroke_color));
						holder.tv_address.setPadding(
								ActivityUtils.dip2px(context, 5),
								ActivityUtils.dip2px(context, 5),
								ActivityUtils.dip2px(context, 5),
								ActivityUtils.dip2px(context, 5));
						holder.content_img_video
								.setBackgroundColor(context.getResources()
										.getColor(R.color.btn_item_stroke_color));

						String content_img = item.optJSONObject("smsVo")
								.optString("pic");
						// The thumbnail is loaded asynchronously into the view, with item_default
						// as the placeholder, only for a non-empty picture address other than
						// "null".
						if (content_img != null && !"null".equals(content_img)
								&& content_img.length() > 0) {
							holder.content_img_video.setVisibility(View.VISIBLE);
							AsynImageLoader.getInstance().showImageAsyn(
									holder.content_img_video, content_img,
									R.drawable.item_default);
						} else {
							holder.content_img_video.setVisibility(View.GONE);
						}

					}

					holder.tv_date.setVisibility(View.VISIBLE);
					holder.tv_date.setText("吐槽时间 "
							+ item.optString("date", ""));
					holder.tv_date.setTextColor(context.getResources()
							.getColor(R.color.text_gray));
					// All three tappable views carry the row's "rid" as their tag; onClick copies
					// it into the static rid before starting a detail load.
					holder.tv_address.setTag(new String(item.optString("rid")));
					holder.joke_video_start.setTag(new String(item
							.optString("rid")));
					holder.content_img_video.setTag(new String(item
							.optString("rid")));
					holder.tv_address.setOnClickListener(this);
					holder.content_img_video.setOnClickListener(this);
					// In delete mode the delete button's tag is "id,position", e.g. "57,3";
					// onClick removes row 3 and asks the host to delete id 57.
					if (btnDelFlag) {// 删除状态，显示删除按钮
						holder.btn_del.setVisibility(View.VISIBLE);
						holder.btn_del.setTag(item.optString("id") + ","
								+ position);
						holder.btn_del.setOnClickListener(this);
					} else {
						holder.btn_del.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retView = convertView;
			}
			break;
		case 5:// flag=5表示用户投稿列表
		case 6:// flag=6表示用户关注列表
		case 7:// flag=7表示用户粉丝列表
			if (getItem(position) != null) {
				try {
					JSONObject item = new JSONObject(getItem(position));
					ViewHolder2 holder = null;
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.address_item_layout, null);
						holder = new ViewHolder2();
						holder.linearLayout = (LinearLayout) convertView
								.findViewById(R.id.linear_container);
						holder.head_img = (CircleImageView) convertView
								.findViewById(R.id.iv_user_img);
						holder.tv_lv = (TextView) convertView
								.findViewById(R.id.tv_user_lv);
						holder.ibtn_sex = (ImageView) convertView
								.findViewById(R.id.ibtn_user_sex);
						holder.tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						holder.tv_tel = (TextView) convertView
								.findViewById(R.id.tv_tel);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.btn_focus_fans = (Button) convertView
								.findViewById(R.id.btn_focus_fans);
						holder.tv_relation = (TextView) convertView
								.findViewById(R.id.tv_user_relation);
						holder.user_title = (TextView) convertView
								.findViewById(R.id.user_title);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder2) convertView.getTag();
					}
					// The level container may be absent from the inflated layout, hence the null
					// check before showing it.
					LinearLayout lv = (LinearLayout) convertView
							.findViewById(R.id.linear_lv);
					if (lv != null) {
						lv.setVisibility(View.VISIBLE);
					}
					holder.head_img.setVisibility(View.VISIBLE);
					// The listener reparses the row JSON at tap time; a row whose id equals the
					// decrypted "mi_id" opens the user's own page (flag 4), any other row opens
					// that user's page (flag 3 with userId).
					holder.head_img
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										String id = new JSONObject(
												getItem(position))
												.optString("id");
										Intent intent = new Intent(context,
												MyContributeActivity.class);
										if (mPreferences
												.getString("mi_id", "")
												.toString().trim().length() != 0
												&& RSAUtils
														.decrypt(
																mPreferences
																		.getString(
																				"mi_id",
																				""))
														.equalsIgnoreCase(id)) {
											intent.putExtra("flag", 4);
										} else {
											intent.putExtra("flag", 3);
											intent.putExtra("userId", id);
										}

										context.startActivity(intent);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					// Loads the avatar asynchronously, with ic_default_user standing in until the
					// load finishes.
					new AsynImageLoader_personcenter()
							.showImageAsyn(holder.head_img, item
									.optString("photo"),
									R.drawable.ic_default_user, context, false);

					holder.tv_name.setText(item.optString("nickname", ""));
					holder.tv_name.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String id = new JSONObject(getItem(position))
										.optString("id");
								Intent intent = new Intent(context,
										MyContributeActivity.class);
								if (mPreferences.getString("mi_id", "")
										.toString().trim().length() != 0
										&& RSAUtils
												.decrypt(
														mPreferences
																.getString(
																		"mi_id",
																		""))
												.equalsIgnoreCase(id)) {
									intent.putExtra("flag", 4);
								} else {
									intent.putExtra("flag", 3);
									intent.putExtra("userId", id);
								}

								context.startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					holder.user_title

					.setText("段位:" + item.optString("userTitle", ""));

					holder.tv_tel.setVisibility(View.GONE);
					// The three counts use optInt, so a missing or non-numeric value shows as 0.
					holder.tv_address.setText("投稿(" + item.optInt("totalSms")
							+ ") 关注(" + item.optInt("totalFocus") + ") 粉丝("
							+ item.optInt("totalFans") + ")");
					holder.tv_address.setTextColor(context.getResources()
							.getColor(R.color.text_gray));
					holder.tv_lv.setVisibility(View.VISIBLE);
					holder.tv_lv.setText(item.optString("level"));
					holder.ibtn_sex.setVisibility(View.VISIBLE);
					// A missing sex defaults to the first value and so gets the list_xbn icon; any
					// other value gets list_xbnv.
					if ("男".equalsIgnoreCase(item.optString("sex", "男"))) {
						holder.ibtn_sex.setImageResource(R.drawable.list_xbn);
					} else {
						holder.ibtn_sex.setImageResource(R.drawable.list_xbnv);
					}
					holder.btn_focus_fans.setVisibility(View.VISIBLE);
					holder.btn_focus_fans.setOnClickListener(this);
					// The tag is "position,json", e.g. "3,{...}"; onClick splits only at the first
					// comma, because the JSON itself contains commas.
					holder.btn_focus_fans.setTag(position + "," + item);
					if (!btnDelFlag) {
						String relation = item.optString("relation");
						holder.tv_relation
								.setTextColor(context.getResources().getColor(
										R.color.text_gray));
						// Relation codes set the button label: 1 and 2 both show the unfollow
						// text, 3 the mutual-follow text and 4 the follow text; any other code
						// keeps the recycled label.
						if ("1".equalsIgnoreCase(relation)) {
							holder.btn_focus_fans
									.setText(R.string.btn_user_head_del_focus);

						} else if ("2".equalsIgnoreCase(relation)) {

							holder.btn_focus_fans
									.setText(R.string.btn_user_head_del_focus);

							if ("男".equalsIgnoreCase(item.optString("sex", "男"))) {
							}

						} else if ("3".equalsIgnoreCase(relation)) {
							holder.btn_focus_fans
									.setText(R.string.btn_user_head__focus_each_other);
						} else if ("4".equalsIgnoreCase(relation)) {

							holder.btn_focus_fans
									.setText(R.string.btn_user_head_focus);
						}
						// The button is hidden only on the signed-in user's own row, that is, when
						// "mi_id" is non-empty and its decrypted value equals the row id; a null
						// decrypt result leaves it visible.
						if (mPreferences.getString("mi_id", "") != null
								&& item != null
								&& item.optString("id", "") != null
								&& RSAUtils.decrypt(mPreferences.getString(
										"mi_id", "")) != null) {
							if (mPreferences.getString("mi_id", "").toString()
									.trim().length() == 0
									|| !RSAUtils
											.decrypt(
													mPreferences.getString(
															"mi_id", ""))
											.equalsIgnoreCase(
													item.optString("id", ""))) {
								holder.btn_focus_fans.setVisibility(View.VISIBLE);
							} else {
								holder.btn_focus_fans.setVisibility(View.INVISIBLE);
							}
						} else if (RSAUtils.decrypt(mPreferences.getString(
								"mi_id", "")) == null) {
							holder.btn_focus_fans.setVisibility(View.VISIBLE);
						} else {
							holder.btn_focus_fans.setVisibility(View.INVISIBLE);
							holder.tv_relation.setVisibility(View.GONE);
						}

					} else {

						// In delete mode the same button becomes a delete control, and onClick
						// reads its tag as "position,json" to remove the row.
						holder.btn_focus_fans.setText(R.string.delete);
						holder.tv_relation.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retView = convertView;
			}
			break;
		case 8:// 热门事件
			if (getItem(position) != null) {
				try {
					JSONObject item = new JSONObject(getItem(position));
					ViewHolder2 holder = null;
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.hot_item_layout, null);
						holder = new ViewHolder2();
						holder.tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						holder.tv_tel = (TextView) convertView
								.findViewById(R.id.tv_tel);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.image_hotflag = (ImageView) convertView
								.findViewById(R.id.image_hotflag);
						holder.tv_date = (TextView) convertView
								.findViewById(R.id.tv_date);
						holder.btn_del = (ImageButton) convertView
								.findViewById(R.id.ibtn_del);
						holder.content_img = (NetworkImageView) convertView
								.findViewById(R.id.iv_content_img);
						holder.hot_eventName = (TextView) convertView
								.findViewById(R.id.hot_eventName);
						holder.hot_eventDate = (TextView) convertView
								.findViewById(R.id.hot_eventDate);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder2) convertView.getTag();
					}

					{
						holder.hot_eventName.setVisibility(View.VISIBLE);
						holder.hot_eventDate.setVisibility(View.VISIBLE);

						holder.tv_tel.setVisibility(View.GONE);
						holder.tv_address.setVisibility(View.GONE);
						holder.image_hotflag.setVisibility(View.VISIBLE);
						holder.btn_del.setVisibility(View.GONE);
						holder.content_img.setVisibility(View.VISIBLE);
						holder.content_img
								.setErrorImageResId(R.drawable.list_dxt);
						holder.content_img
								.setDefaultImageResId(R.drawable.list_dxt);
						// The event image goes through Volley with list_dxt as both placeholder
						// and error image.
						RequestQueue queue = getRequestQueue();
						ImageLoader imageLoader = new ImageLoader(queue,
								new BitmapImageCache());
						holder.content_img.setImageUrl(
								item.optString("imageUrl"), imageLoader);
						holder.hot_eventName.setText(item.optString("title"));
						// "submitDate" must be decimal epoch milliseconds; showActionTime turns it
						// into a year, month and day string.
						holder.hot_eventDate.setText(showActionTime(Long
								.valueOf(item.optString("submitDate")))); // 显示发布时间
						// A "searchLabel" of "1" selects the list_jxz flag image; anything else,
						// including empty, selects list_yjs.
						if (!TextUtils.isEmpty(item.optString("searchLabel"))
								&& item.optString("searchLabel").equals("1")) {
							holder.image_hotflag
									.setImageResource(R.drawable.list_jxz);
						} else {
							holder.image_hotflag
									.setImageResource(R.drawable.list_yjs);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retView = convertView;
			}
			break;
		case 9:// 积分兑换记录列表
			if (getItem(position) != null) {
				try {
					JSONObject item = new JSONObject(getItem(position));
					ViewHolder2 holder = null;
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.address_item_layout, null);
						holder = new ViewHolder2();
						holder.head_img = (CircleImageView) convertView
								.findViewById(R.id.iv_user_img);
						holder.tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						holder.tv_tel = (TextView) convertView
								.findViewById(R.id.tv_tel);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.image = (ImageView) convertView
								.findViewById(R.id.image);
						holder.tv_isSend = (TextView) convertView
								.findViewById(R.id.tv_issend);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder2) convertView.getTag();
					}
					// The inner container is set to match its parent, and the outer container then
					// gets that same height value, so both fill the row.
					LinearLayout linear1 = (LinearLayout) convertView
							.findViewById(R.id.linear_contain1);
					linear1.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					((LinearLayout) convertView
							.findViewById(R.id.linear_contain))
							.getLayoutParams().height = linear1
							.getLayoutParams().height;
					holder.head_img.setVisibility(View.VISIBLE);
					new AsynImageLoader_personcenter().showImageAsyn(
							holder.head_img, item.optString("imgId"),
							R.drawable.ic_default_user, context, false);
					holder.tv_name.setText(item.optString("prizeName", ""));
					holder.linear_user_title = (LinearLayout) convertView
							.findViewById(R.id.linear_user_title);
					holder.linear_user_title.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					holder.tv_name.setLayoutParams(params);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.tv_tel.setLayoutParams(params1);
					holder.tv_tel.setText("兑换时间 "
							+ item.optString("addTime", ""));
					holder.tv_tel.setTextColor(context.getResources().getColor(
							R.color.text_gray));
					holder.tv_address.setText("所需招财币: "
							+ item.optInt("needIntegal", 0));
					holder.tv_address.setTextColor(context.getResources()
							.getColor(R.color.text_gray));
					holder.tv_address.setGravity(Gravity.BOTTOM);
					holder.tv_isSend.setVisibility(View.VISIBLE);
					// An "isSend" of 0, or a missing value, shows the first status text; any other
					// number shows the second.
					holder.tv_isSend
							.setText(item.optInt("isSend", 0) == 0 ? "未发货"
									: "已发货");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				retView = convertView;
			}
			break;
		case 10:// flag=10 代表兑换商品列表
			if (getItem(position) != null) {
				try {
					JSONObject item = new JSONObject(getItem(position));
					ViewHolder2 holder = null;
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.address_item_layout, null);
						holder = new ViewHolder2();
						holder.head_img = (CircleImageView) convertView
								.findViewById(R.id.iv_user_img);
						holder.tv_name = (TextView) convertView
								.findViewById(R.id.tv_name);
						holder.tv_tel = (TextView) convertView
								.findViewById(R.id.tv_tel);
						holder.tv_address = (TextView) convertView
								.findViewById(R.id.tv_address);
						holder.image = (ImageView) convertView
								.findViewById(R.id.image);
						holder.btn_exchange_prize = (Button) convertView
								.findViewById(R.id.btn_exchange_prize);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder2) convertView.getTag();
					}
					LinearLayout linear1 = (LinearLayout) convertView
							.findViewById(R.id.linear_contain1);
					linear1.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					((LinearLayout) convertView
							.findViewById(R.id.linear_contain))
							.getLayoutParams().height = linear1
							.getLayoutParams().height;
					holder.tv_address.setGravity(Gravity.BOTTOM);
					holder.head_img.setVisibility(View.VISIBLE);
					holder.linear_user_title = (LinearLayout) convertView
							.findViewById(R.id.linear_user_title);
					holder.linear_user_title.setVisibility(View.GONE);
					new AsynImageLoader_personcenter().showImageAsyn(
							holder.head_img, item.optString("imgId"),
							R.drawable.ic_default_user, context, false);
					holder.tv_name.setText(item.optString("name", ""));
					holder.tv_tel.setVisibility(View.GONE);
					holder.tv_address.setText("所需招财币: "
							+ item.optInt("needIntegal", 0));
					holder.tv_address.setTextColor(context.getResources()
							.getColor(R.color.text_gray));
					holder.btn_exchange_prize.setVisibility(View.VISIBLE);
					holder.btn_exchange_prize
							.setText(R.string.btn_user_exchange_prize);
					holder.btn_exchange_prize.setOnClickListener(this);
					// The whole item JSON goes into the tag; onClick compares its "needIntegal"
					// with the stored coin balance and forwards it to RuleActivity as "goods".
					holder.btn_exchange_prize.setTag(item.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				retView = convertView;
			}
			break;
		case 12:// 12:提交收货地址列表
			if (getItem(position) != null) {
				ViewHolder2 holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.address_item_layout, null);
					holder = new ViewHolder2();
					convertView.findViewById(R.id.linear_contain)
							.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.head_img = (CircleImageView) convertView
							.findViewById(R.id.iv_user_img);
					holder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					holder.tv_tel = (TextView) convertView
							.findViewById(R.id.tv_tel);
					holder.tv_address = (TextView) convertView
							.findViewById(R.id.tv_address);
					holder.image = (ImageView) convertView
							.findViewById(R.id.image);
					holder.btn_exchange_prize = (Button) convertView
							.findViewById(R.id.btn_exchange_prize);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder2) convertView.getTag();

				}
				// The layout depends on the list size: two items are a goods row plus an
				// add-address row, three items are an address row, a goods row and a confirm row;
				// any other size inflates rows but leaves them unfilled.
				if (data.size() == 2) {
					if (position == 0) {
						try {
							LinearLayout linear1 = (LinearLayout) convertView
									.findViewById(R.id.linear_contain1);
							linear1.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
							((LinearLayout) convertView
									.findViewById(R.id.linear_contain))
									.getLayoutParams().height = linear1
									.getLayoutParams().height;
							holder.tv_address.setGravity(Gravity.BOTTOM);
							holder.tv_address.setTextColor(context
									.getResources().getColor(R.color.text_gray));
							JSONObject item = new JSONObject(getItem(position));
							holder.head_img.setVisibility(View.VISIBLE);
							new AsynImageLoader_personcenter().showImageAsyn(
									holder.head_img, item.optString("imgId"),
									R.drawable.ic_default_user, context, false);
							holder.tv_name.setText(item.optString("name", ""));
							holder.tv_tel.setVisibility(View.GONE);
							holder.tv_address.setText("所需招财币: "
									+ item.optInt("needIntegal", 0));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (position == 1) {
						((LinearLayout) convertView
								.findViewById(R.id.linear_contain))
								.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						holder.tv_name.setText("添加收货地址");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight = 1;
						holder.tv_name.setLayoutParams(params);
						holder.tv_tel.setVisibility(View.GONE);
						holder.tv_address.setVisibility(View.GONE);
						holder.tv_name.setGravity(Gravity.CENTER);

					}
				} else if (data.size() == 3) {
					if (position == 0) {
						try {

							((LinearLayout) convertView
									.findViewById(R.id.linear_contain))
									.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
							holder.head_img.setVisibility(View.GONE);
							holder.tv_tel.setVisibility(View.VISIBLE);
							JSONObject item = new JSONObject(getItem(position));
							holder.tv_name
									.setText(item.optString("username", ""));
							holder.tv_tel.setText(item.optString("telNum", ""));
							holder.tv_address.setTextColor(Color.BLACK);
							String address = new String("");
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.weight = 1;
							holder.tv_name.setLayoutParams(params);
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							holder.tv_tel.setLayoutParams(params1);
							if (item.optInt("state", 0) == 1) {
								// A default address is written synchronously to preferences as
								// "defaultaddress" each time this row is bound, so later screens
								// can read the chosen address.
								context.getSharedPreferences(
										context.getPackageName(),
										Context.MODE_PRIVATE)
										.edit()
										.putString("defaultaddress",
												item.toString()).commit();
								address += "[默认]";
								holder.tv_address.setText(address
										+ item.optString("userAddr", ""));
								SpannableString spanStr = new SpannableString(
										holder.tv_address.getText().toString());
								spanStr.setSpan(new ForegroundColorSpan(context
										.getResources().getColor(R.color.red)),
										0, 4,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								holder.tv_address.setText(spanStr);
							} else {
								holder.tv_address.setText(address
										+ item.optString("userAddr", ""));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (position == 1) {
						try {
							JSONObject item = new JSONObject(getItem(position));
							holder.head_img.setVisibility(View.VISIBLE);
							holder.tv_address.setVisibility(View.VISIBLE);
							new AsynImageLoader_personcenter().showImageAsyn(
									holder.head_img, item.optString("imgId"),
									R.drawable.ic_default_user, context, false);
							holder.tv_name.setText(item.optString("name", ""));
							holder.tv_tel.setVisibility(View.GONE);
							holder.tv_address.setText("所需招财币: "
									+ item.optInt("needIntegal", 0));
							LinearLayout linear1 = (LinearLayout) convertView
									.findViewById(R.id.linear_contain1);
							linear1.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
							((LinearLayout) convertView
									.findViewById(R.id.linear_contain))
									.getLayoutParams().height = linear1
									.getLayoutParams().height;
							holder.tv_address.setGravity(Gravity.BOTTOM);
							holder.tv_address.setTextColor(context
									.getResources().getColor(R.color.text_gray));
							holder.tv_name.setGravity(Gravity.LEFT);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (position == 2) {
						((LinearLayout) convertView
								.findViewById(R.id.linear_contain))
								.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
						// The last of three rows is a centred confirm label stretched to full
						// width.
						holder.tv_name.setText(R.string.ok);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight = 1;
						holder.tv_name.setLayoutParams(params);
						holder.tv_tel.setVisibility(View.GONE);
						holder.tv_address.setVisibility(View.GONE);
						holder.tv_name.setGravity(Gravity.CENTER);
					}
				}
				retView = convertView;
			}
			break;
		}

		return retView;
	}

	/**
	 * Replaces plain links in comment text so a tap opens a user's page inside the app.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Everything after the first "id=" becomes the id: a link ending in "?id=42" gives
			// "42", and one ending in "?id=42&x=1" gives "42&x=1". Links without "id=" do nothing.
			int idIndex = mUrl.indexOf("id=");
			if (idIndex < 0) {
				return;
			}
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(context, MyContributeActivity.class);
			// The id is compared with the decrypted "mi_id"; if decrypt returns null,
			// equalsIgnoreCase gives false and the link is treated as another user's page.
			if (id.equalsIgnoreCase(RSAUtils.decrypt(mPreferences.getString(
					"mi_id", "")))) {
				intent.putExtra("flag", 4);
			} else {
				intent.putExtra("flag", 3);
				intent.putExtra("userId", id);
			}
			context.startActivity(intent);
		}
	}

	/**
	 * Serves every clickable child the rows register with this adapter, telling them apart by view
	 * id and reading the tags set in getView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_content_img:// 加载详情
		case R.id.tv_address:// 加载详情
			// The row's rid is copied into the static field now and passed again to the worker,
			// which resets it under the lock before loading.
			rid = v.getTag().toString();
			startDetailThread(rid, loadDetailForVideoRunnbale);
			break;
		case R.id.iv_user_img:// 发帖用户头像，点击进入个人中心
			// Reacts only in the profile-list modes; the tag must hold the user id that is
			// compared with the decrypted "mi_id".
			if (flag == 5 || flag == 6 || flag == 7) {
				String id = v.getTag().toString();
				Intent intent = new Intent(context, MyContributeActivity.class);
				if (mPreferences.getString("mi_id", "").toString().trim()
						.length() != 0
						&& RSAUtils.decrypt(
								mPreferences.getString("mi_id", "")
								).equalsIgnoreCase(id)) {
					intent.putExtra("flag", 4);
				} else {
					intent.putExtra("flag", 3);
					intent.putExtra("userId", id);
				}
				context.startActivity(intent);

			}
			break;
		case R.id.ibtn_del:// 删除
			// The tag is "id,position": the row is removed and the list redrawn first, then the
			// host, which must be a FavCommentActivity, is asked to delete the id.
			String tag = v.getTag().toString();
			int position = Integer.valueOf(tag.split(",")[1]);
			data.remove(position);
			notifyDataSetChanged();
			((FavCommentActivity) context).del(tag.split(",")[0]);

			break;
		case R.id.btn_focus_fans:// 关注，发消息等点击
			// An empty "mi_id" means no one is signed in, so the tap opens MyContributeActivity
			// with flag 4 instead of acting on the row.
			if (mPreferences.getString("mi_id", "").toString().trim().length() == 0) {
				Intent intent = new Intent(context, MyContributeActivity.class);
				intent.putExtra("flag", 4);
				context.startActivity(intent);
				break;
			}
			String str = v.getTag().toString();
			// In delete mode the text before the first comma is the row position and the JSON
			// after it supplies the id handed to the host's del.
			if (btnDelFlag) {
				tag = v.getTag().toString();
				position = Integer.valueOf(tag.substring(0, tag.indexOf(",")));
				data.remove(position);
				notifyDataSetChanged();
				String item = tag.substring(tag.indexOf(",") + 1);
				try {
					((FavCommentActivity) context)
							.del(new JSONObject(item).optString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// Outside delete mode the raw "position,json" tag goes to
				// FavCommentActivity.focusOrFans, or is posted through handler for the other two
				// host types; other hosts get nothing.
				if (context instanceof FavCommentActivity) {
					((FavCommentActivity) context).focusOrFans(str);
				} else if (context instanceof MyContributeActivity
						|| context instanceof BottomBar) {

					Message msg = new Message();
					msg.obj = str;
					handler.sendMessage(msg);
				}
			}
			break;
		case R.id.btn_exchange_prize:// 兑换按钮
			try {
				// The coin balance is stored as a decimal string with default "0": with
				// needIntegal 500 and "mi_coin" "300", 500 > 300 shows dialog 13, otherwise
				// RuleActivity opens with flag 12.
				if (new JSONObject(v.getTag().toString()).optInt("needIntegal") > Integer
						.valueOf(mPreferences.getString("mi_coin", "0"))) {// 招财币不足，弹出提示
					UserInfoModifyDialogFragment fragment = UserInfoModifyDialogFragment
							.newInstance(13, "温馨提示");
					fragment.show(
							((MyContributeActivity) context)
									.getSupportFragmentManager(),
							"unableexchange");
				} else {
					Intent intent = new Intent(context, RuleActivity.class);
					intent.putExtra("flag", 12);
					intent.putExtra("goods", v.getTag().toString());
					((MyContributeActivity) context)
							.startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_user_img1:// 编辑头像，五个选项，选其一
		case R.id.iv_user_img2:
		case R.id.iv_user_img3:
		case R.id.iv_user_img4:
		case R.id.iv_user_img5:
			// The photo value sent is the tapped slot's Integer tag, the flat index into data, and
			// the user id is the stored "mi_id" as kept in preferences; the host must be a
			// RuleActivity.
			String url = "http://passport.joke.example/service/updateFieldJson.do?act=photo&value=" + ((NetworkImageView) v).getTag()
					+ "&userId="
					+ context.getSharedPreferences(context.getPackageName(), 0)
							.getString("mi_id", "");
			((RuleActivity) context).updateHeadImage(url,
					(Integer) ((NetworkImageView) v).getTag());
			break;
		case R.id.joke_video_start:// 跳转到视频播放器页面
			rid = v.getTag().toString();
			// Same fetch as a tap on the text or thumbnail, but with a runnable that opens the
			// player rather than the detail screen when a video is found.
			startDetailThread(rid, loadDetailRunnbale);

			break;

		default:
			break;
		}
	}

	/**
	 * Each tap starts a new thread. The lock on the class object lets only one load run at a time
	 * across all instances, and resetting rid inside it means the task reads this tap's id even if
	 * another tap changed the field meanwhile.
	 */
	private void startDetailThread(final String itemRid, final Runnable task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (TableScoreAdapter.class) {
					rid = itemRid;
					task.run();
				}
			}
		}).start();
	}

	private MediaPlayer mediaPlayer = null;
	/**
	 * Built with the no-argument Handler, so messages run on the looper of the thread that created
	 * the adapter: what 0 opens details for a text item, 1 opens the player with isplaying set,
	 * and 2 opens details for a video item.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(context,
						VideoDetailsActivity.class);
				intent.putExtra("videoDetailInfo", (JokeInfo) msg.obj);
				context.startActivity(intent);
				break;
			case 1:
				Intent intent1 = new Intent();
				intent1.putExtra("isplaying", true);
				intent1.putExtra("videoJokeInfo", (JokeInfo) msg.obj);
				intent1.setClass(context, VideoPlayActivity.class);
				context.startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(context,
						VideoDetailsActivity.class);
				intent2.putExtra("videoDetailInfo", (JokeInfo) msg.obj);
				context.startActivity(intent2);
				break;
			}
		}
	};

	/**
	 * Holds the three text cells of a mode-0 row.
	 */
	public class ViewHolder1 {// 财富等级配置
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
	}

	/** 头像设置 */
	public class ViewHolder3 {
		public NetworkImageView img1;
		public NetworkImageView img2;
		public NetworkImageView img3;
		public NetworkImageView img4;
		public NetworkImageView img5;
	}

	/**
	 * One holder type serves every JSON mode; each mode fills only the fields its layout needs and
	 * leaves the rest null, and the cast in getView requires the recycled row to have been bound
	 * by a mode that stores this type.
	 */
	public class ViewHolder2 {
		public CircleImageView head_img;
		public TextView tv_name;
		public TextView tv_tel;
		public TextView tv_address;
		public ImageView image;
		public TextView tv_date;
		public ImageButton btn_del;
		public ImageView content_img_video;
		public NetworkImageView content_img;
		public ImageView image_hotflag;
		public TextView hot_eventDate;
		public TextView hot_eventName;
		public ImageView ibtn_sex;
		public Button btn_focus_fans;
		public Button btn_exchange_prize;
		public TextView tv_lv;
		public TextView tv_relation;
		public TextView tv_isSend;
		public LinearLayout linear_user_title;
		public TextView user_title;
		public LinearLayout linearLayout;
		private ImageButton joke_video_start;
	}

	/**
	 * The drawable is a square three times the current font size. The name runs from the last "/"
	 * to the last ".": "a/b/smile_01.png" gives "smile_01", and "x.y/face" gives "face" because
	 * its dot comes before the slash.
	 */
	public Drawable getExpressionFromResource(String url) {
		int face_width = FrontUtil.getFrontSize(context)*3;// 根据当前字体设置表情大小
		int nameEnd = url.lastIndexOf(".");
		if (nameEnd <= url.lastIndexOf("/")) {
			nameEnd = url.length();
		}
		String pic_name = url.substring(url.lastIndexOf("/") + 1,
				nameEnd);
		Drawable drawable = null;
		Resources res = context.getResources();
		// getIdentifier returns 0 for an unknown name; getDrawable(0) then throws
		// NotFoundException, and the catch substitutes list_dxt at the same size.
		int _Id = res.getIdentifier(pic_name, "drawable",
				context.getPackageName());
		try {
			drawable = res.getDrawable(_Id);
			drawable.setBounds(0, 0, face_width, face_width);
		} catch (Resources.NotFoundException e) {
			drawable = res.getDrawable(R.drawable.list_dxt);
			drawable.setBounds(0, 0, face_width, face_width);
		}
		return drawable;
	}

	/**
	 * Formats epoch milliseconds as year, month and day in the device's default time zone, with a
	 * new formatter on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	public String showActionTime(long date) {

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(date);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

		return dateFormat.format(calendar.getTime()); // 显示时间
	}

	/**
	 * Asks for video details first and falls back to the text item only when there is no video
	 * address. A text result posts what 0 and a video result posts what 1 to open the player; if
	 * both are missing nothing is posted and the tap has no visible effect.
	 */
	Runnable loadDetailRunnbale = new Runnable() {

		@Override
		public void run() {
			JokeInfo jokeInfo = null;
			JokeInfo vid = JokeProcess
					.videoDetailView(rid);
			if (vid==null||vid.getVideourl() == null) {

				jokeInfo = JokeProcess.getJokeDetail(rid);
			}
			if (jokeInfo != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = jokeInfo;
				mHandler.sendMessage(msg);
			} else if (vid!=null&&vid.getVideourl() != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = vid;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Same lookup order as loadDetailRunnbale, but a video result posts what 2, which opens
	 * VideoDetailsActivity instead of the player.
	 */
	Runnable loadDetailForVideoRunnbale = new Runnable() {

		@Override
		public void run() {

			JokeInfo jokeInfo = null;
			JokeInfo vid = JokeProcess
					.videoDetailView(rid);
			if (vid==null||vid.getVideourl() == null) {

				jokeInfo = JokeProcess.getJokeDetail(rid);
			}
			if (jokeInfo != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = jokeInfo;
				mHandler.sendMessage(msg);
			} else if (vid!=null&&vid.getVideourl() != null) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = vid;
				mHandler.sendMessage(msg);
			}

		}
	};

}
