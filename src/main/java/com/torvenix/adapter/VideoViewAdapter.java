/*
 * Feeds a list of JokeInfo items to a list widget and picks one of three row kinds per item. Items
 * without an id get a promotion row, items whose type equals BaiduModAd.Baidu get a Baidu native
 * ad row, and all others get a VideoItemView row. Video and Baidu rows are built once per joke id
 * and kept in a map, so a repeated id gets the same view back and convertView is not recycled.
 * Promotion rows are rebuilt on each call and read ADInfo and friendsRecommend through the static
 * 1-based cursor mCurrentIndex, which a filled row advances by one. selectAll and getSelectedItems
 * keep a list of checked joke ids.
 */
package com.torvenix.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mobad.feeds.NativeResponse;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.ui.AdPullShowActivity;
import com.elraro.joke.JokeApplication;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.TagSearchActivity;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.AsynImageLoader_personcenter;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.VideoItemView;
import com.elraro.joke.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VideoViewAdapter extends BaseAdapter {

	private List<JokeInfo> items;
	private LayoutInflater mInflater;
	private Activity mActivity;
	/**
	 * Maps a joke id to the row built for it, for both video and Baidu rows; entries are only
	 * added, so a row built for an id is returned for that id for as long as the adapter lives.
	 */
	private HashMap<String, View> conterViewObj = new HashMap<String, View>();
	// footBar每一个按钮的类型
	int footBarType = 0;

	private boolean mIsEdit = false;
	private boolean mIsContribute = false;
	/**
	 * Ids of checked items; selectAll keeps it free of duplicates.
	 */
	private LinkedList<String> mCheckedItems = new LinkedList<String>();

	private String searchType;
	private List<EditSystemField> ADInfo, AdviceInfo;
	/**
	 * Static, so every adapter instance shares it; a 1-based cursor into ADInfo and
	 * friendsRecommend, set by the third constructor and moved by getAdvView.
	 */
	public static int mCurrentIndex = 0;
	private List<User> friendsRecommend;
	private SharedPreferences mPreferences;
	private int flag;
	private String collectType;

	/**
	 * Delegates to the collectType constructor with "detail", which sets items, activity and
	 * preferences, then adds edit mode, footbar type and the contribute flag.
	 */
	public VideoViewAdapter(Activity context, List<JokeInfo> items,
			boolean edit, int footBarType, boolean isContribute) {
		this(context,items,"detail");
		this.mIsEdit = edit;
		this.footBarType = footBarType;
		mInflater = LayoutInflater.from(context);
		this.mIsContribute = isContribute;
	}

	/**
	 * Preferences come from the file named after the package, opened in mode 0 (private); the
	 * promotion row's user click reads the "mi_id" key from it.
	 */
	public VideoViewAdapter(Activity context, List<JokeInfo> items, String collectType) {
		this.items = items;
		this.mActivity = context;
		this.collectType = collectType;
		mInflater = LayoutInflater.from(context);
		mPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
	}

	/**
	 * Writing currentIndex into the static cursor also moves it for any other adapter that later
	 * builds a promotion row.
	 */
	public VideoViewAdapter(Activity context, List<JokeInfo> items, String searchType, List<EditSystemField> adInfo, List<EditSystemField> adviceInfo, int currentIndex, List<User> friendsRecommend){
		this.items = items;
		this.mActivity = context;
		this.ADInfo = adInfo;
		this.AdviceInfo = adviceInfo;
		mCurrentIndex = currentIndex;
		this.searchType = searchType;
		this.friendsRecommend=friendsRecommend;
		mInflater = LayoutInflater.from(context);
		mPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(), 0);
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Returns null only when no list is set; an out-of-range pos still throws from List.get.
	 */
	public Object getItem(int pos) {
		return items == null ? null : items.get(pos);
	}

	/**
	 * Uses the position as the id, so an id names a slot, not a joke.
	 */
	public long getItemId(int id) {
		return id;
	}

	public List<JokeInfo> getItems() {
		return items;
	}

	/**
	 * Replaces only the list reference; cached rows in conterViewObj stay keyed by id, and the
	 * widget refreshes only after notifyDataSetChanged.
	 */
	public void setItems(List<JokeInfo> items) {
		this.items = items;
	}

	/**
	 * Overwritten on every getView call with the item at that position.
	 */
	JokeInfo joke;
	SurfaceView videoView;
	RelativeLayout videoContainLayout;
	RelativeLayout joke_img_linear;
	private MediaPlayer mediaPlayer;
	SeekBar seekbar;
	ImageButton btn_play;

	ImageButton joke_video_start, joke_video_restart;
	TextView updateProgress, TotalProgress;

	ImageButton backButton;
	BroadcastReceiver broadcastReceiver;
	ImageButton change_screenSize;
	CheckedTextView checkedTextView;
	ImageView comment;
	LinearLayout comment_info_layout;
	TextView comment_info_text;
	TextView displayDateTime;
	CircleImageView headSculpture;
	RelativeLayout head_RelativeLayout;
	RelativeLayout head_RelativeLayout2;
	TextView jokeContent;
	ImageView jokeImg;
	View jokeItemFooter;
	ImageView mIvJokeItemLine;
	ImageView more_options;
	ImageView more_share;
	TextView title;
	TextView userName;
	Button user_level;
	TextView user_title;

	public View getView(int pos, View cv, ViewGroup p) {
		 joke = items.get(pos);
		// Items with no id stand for the promotion slot rather than a joke.
		if (joke.getId() == null || TextUtils.isEmpty(joke.getId())){
			return getAdvView(cv, pos);
		} else if (joke.getType().equals(BaiduModAd.Baidu)) {
			return getBaiduModView(cv, pos, joke);
		} else {

			// The first time an id is seen its VideoItemView is wrapped in a container and cached;
			// later calls return that same container.
			if (!conterViewObj.containsKey(joke.getId())) {

				RelativeLayout view_contain = new RelativeLayout(mActivity);
				// Padding and margins here are raw pixels, not dp.
				view_contain.setPadding(0, 17, 0, 0);
				View view = null;
				view = new VideoItemView(mActivity, joke.getId(), joke);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.BELOW,
						R.id.joke_details_title1);
				layoutParams.leftMargin = 8;
				layoutParams.rightMargin = 8;
				layoutParams.topMargin = 8;
				layoutParams.bottomMargin = 8;
				view_contain.addView(view, layoutParams);
				conterViewObj.put(joke.getId(), view_contain);
				cv = view_contain;
			} else {
				cv = conterViewObj.get(joke.getId());
			}
			return cv;
		}
	}

	/**
	 * Builds a new row from ad_tag on every call; the cv argument is overwritten, and postion is
	 * only used in the follow button tag.
	 */
	private View getAdvView(View cv, final int postion) {
		RelativeLayout view_contain = new RelativeLayout(mActivity);
		// Top padding of 23 pixels, wider than the 17 used for video rows.
		view_contain.setPadding(0, 23, 0, 0);

		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.ad_tag, null);
		ViewHolderAD holder = new ViewHolderAD();
		holder.adContent = (TextView) view.findViewById(R.id.adContent);
		holder.list_bj_img = (ImageView) view.findViewById(R.id.list_bj_img);
		// 推荐标签
		holder.Tag_view = (GridView) view.findViewById(R.id.gridview);

		try {
			if (ADInfo != null) {
				// Reads the entry at mCurrentIndex-1; with three ads and a cursor of 2 this shows
				// ADInfo[1]. When the cursor is past the list, the text and image keep the
				// layout's defaults.
				if (ADInfo.size() > 0 && ADInfo.size()>mCurrentIndex-1 && ADInfo.get((mCurrentIndex - 1)) != null) {
					holder.adContent.setText(ADInfo.get((mCurrentIndex - 1))
							.getTitle());
					String img = ADInfo.get((mCurrentIndex - 1)).getImageUrl();
					AsynImageLoader.getInstance().showImageAsyn(holder.list_bj_img,
							ADInfo.get((mCurrentIndex - 1)).getImageUrl(),
							R.drawable.list_bj);
					final EditSystemField shownAd = ADInfo.get((mCurrentIndex - 1));
					holder.list_bj_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

								// The listener uses the entry captured when this row was built,
								// so it opens the ad this row showed.
								if (shownAd != null) {
									Intent intent = new Intent(mActivity, AdPullShowActivity.class);
									intent.putExtra("title",shownAd.getTitle());
									intent.putExtra("adlink",shownAd.getLinkUrl());
									mActivity.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				// Wraps the cursor: with three ads and a cursor of 4 this row shows no ad and the
				// cursor drops to 1 before the user part below reads it.
				if(ADInfo.size()<mCurrentIndex){
					mCurrentIndex = 1;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Four columns, with 18dp horizontal and 10dp vertical spacing converted to pixels by
		// ActivityUtils.dip2px.
		holder.Tag_view.setNumColumns(4);
		holder.Tag_view.setGravity(Gravity.CENTER);
		holder.Tag_view.setHorizontalSpacing(ActivityUtils.dip2px(mActivity,
				18));
		holder.Tag_view.setVerticalSpacing(ActivityUtils.dip2px(mActivity, 10));
		try {
			if (AdviceInfo != null) {
				// A tap casts the tapped item to EditSystemField and opens TagSearchActivity with
				// searchType under the key "tyep" and that entry's title as "keywords".
				holder.Tag_view.setAdapter(new RadomAdviceAdapter(mActivity,AdviceInfo));
				holder.Tag_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						EditSystemField info = (EditSystemField) parent.getItemAtPosition(position);
						Intent intent = new Intent(view.getContext(),TagSearchActivity.class);
						intent.putExtra("tyep", searchType);
						intent.putExtra("keywords", info.getTitle());
						view.getContext().startActivity(intent);

					}
				});
			}
		} catch (Exception e) {
		}

		holder.linearLayout=(LinearLayout) view.findViewById(R.id.linear_container);
		holder.head_img = (CircleImageView) view.findViewById(R.id.iv_user_img);
		holder.tv_lv = (TextView) view.findViewById(R.id.tv_user_lv);
		holder.ibtn_sex = (ImageView)view.findViewById(R.id.ibtn_user_sex);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
		holder.btn_focus_fans = (Button)view.findViewById(R.id.btn_focus_fans);
		holder.tv_relation = (TextView) view.findViewById(R.id.tv_user_relation);
		/* 用户段位 */
		holder.user_title = (TextView)view.findViewById(R.id.user_title);
		holder.tv_userRelat=(TextView) view.findViewById(R.id.tv_userRelat);
		holder.tv_userRelat.setVisibility(View.VISIBLE);


		view_contain.addView(view);
		cv = view_contain;
		// The holder rides on the container as its tag; the fields below are filled through it.
		cv.setTag(holder);

		// Only Resources.NotFoundException is caught here. friendsRecommend must be non-null, or
		// the exception leaves getView. An empty list leaves the user part unfilled.
		try {

			LinearLayout lv = (LinearLayout)view.findViewById(R.id.linear_lv);  	//用户等级区域
			if(lv != null){
				lv.setVisibility(View.VISIBLE);
			}
			holder.head_img.setVisibility(View.VISIBLE);
			if (friendsRecommend.isEmpty())
				return cv;
			// Same wrap as for ADInfo but checked before reading: with two users and a cursor of
			// 3, the cursor resets to 1 and this row shows the first user.
			if (friendsRecommend.size()<mCurrentIndex){
				mCurrentIndex = 1;
			}
			// Every field below reads the user at mCurrentIndex-1, so the cursor must stay put
			// until the increment at the end.
			new AsynImageLoader_personcenter().showImageAsyn(
					holder.head_img, friendsRecommend.get(mCurrentIndex-1).getPhoto(),
					R.drawable.ic_default_user, mActivity,false);

			holder.tv_name.setText(friendsRecommend.get(mCurrentIndex-1).getNickname());

			/* 推荐用户的段位 */
			holder.user_title.setVisibility(View.VISIBLE);
			holder.user_title.setText("段位:"
					+ friendsRecommend.get(mCurrentIndex-1).getUserTitle());

			holder.tv_tel.setVisibility(View.GONE);
			holder.tv_address.setText("投稿(" + friendsRecommend.get(mCurrentIndex-1).getTotalSms()
					+ ") " +
					"关注(" + friendsRecommend.get(mCurrentIndex-1).getTotalFocus() + ") " +
					"粉丝(" + friendsRecommend.get(mCurrentIndex-1).getTotalFans() + ")");
			holder.tv_address.setTextColor(mActivity.getResources().getColor(R.color.text_gray));


			holder.tv_lv.setVisibility(View.VISIBLE);
			holder.tv_lv.setText(friendsRecommend.get(mCurrentIndex-1).getLevel() + " ");
			holder.ibtn_sex.setVisibility(View.VISIBLE);
			// A sex equal to "男", case ignored, shows list_xbn; any other value, null included,
			// shows list_xbnv.
			if ("男".equalsIgnoreCase(friendsRecommend.get(mCurrentIndex-1).getSex())) {
				holder.ibtn_sex.setImageResource(R.drawable.list_xbn);
			} else {
				holder.ibtn_sex.setImageResource(R.drawable.list_xbnv);
			}
			// Captured as final so the click opens the user this row shows even after the cursor
			// has moved on.
			final String userId = friendsRecommend.get(mCurrentIndex-1).getId();
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, MyContributeActivity.class);
					// The stored value is decrypted with RSAUtils only when non-blank and is
					// compared with userId ignoring case; a match sends flag 4 with no userId,
					// otherwise flag 3 goes with userId.
					if(mPreferences.getString("mi_id","").toString().trim().length()!=0&&
					RSAUtils.decrypt( mPreferences.getString("mi_id",""))
							.equalsIgnoreCase(userId)){
						/*进入当前用户个人中心*/
						intent.putExtra("flag", 4);
					}else{
						/*进入别的用户个人中心*/
						intent.putExtra("flag", 3);
						intent.putExtra("userId", userId);
					}
					mActivity.startActivity(intent);
				}
			});
			// The tag joins the row position and String.valueOf of the shown User with a comma.
			holder.btn_focus_fans.setTag(postion+","+String.valueOf(friendsRecommend.get(mCurrentIndex-1)));
			// Moves the cursor so the next promotion row shows the next user and ad; the early
			// return for an empty list skips this step.
			mCurrentIndex++;
		}catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return cv;
	}

	static class ViewHolderAD {
		public ImageView image;
		ImageView list_bj_img;
		public NetworkImageView content_img;
		TextView adContent;
		GridView Tag_view;
		public CircleImageView head_img;
		public TextView tv_date;
		public TextView tv_lv;
		public ImageView ibtn_sex;
		public TextView tv_name;
		public TextView tv_address;
		public TextView tv_relation;
		public TextView user_title,tv_tel;
		public Button btn_focus_fans;
		public Button btn_exchange_prize;
		public ImageButton btn_del;
		public TextView tv_isSend;
		public LinearLayout linearLayout;
		public LinearLayout linear_container;
		public TextView tv_userRelat;
	}

	/**
	 * Adds each item id not yet present; LinkedList.contains is linear, so n items cost on the
	 * order of n² checks. An exception is printed, and the ids added before it stay.
	 */
	public void selectAll() {
		try {
			if (items != null) {
				for (JokeInfo info : items) {
					if (!mCheckedItems.contains(info.getId())) {
						mCheckedItems.add(info.getId());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the adapter's own list, so callers read and change the live selection.
	 */
	public LinkedList<String> getSelectedItems() {
		return mCheckedItems;
	}

	/**
	 * Inflates item_part_two once per id and sizes its image to JokeApplication.imageWidth and
	 * imageHeight before filling it in.
	 */
	private View getBaiduModView(View cv, int pos, final JokeInfo joke) {

		if (!conterViewObj.containsKey(joke.getId())) {
			ViewHolder vh = new ViewHolder();
			View v = mInflater.inflate(R.layout.item_part_two, null);
			vh.singleImage = (ImageView) v
					.findViewById(R.id.xnews_image_single);
			ViewGroup.LayoutParams lp = vh.singleImage.getLayoutParams();
			lp.width = JokeApplication.imageWidth;
			lp.height = JokeApplication.imageHeight;
			initBottomView(v, vh);
			conterViewObj.put(joke.getId(), v);
			if(vh!=null){
				update(joke, vh, v);
			}
			cv = v;
		} else {
			cv = conterViewObj.get(joke.getId());
		}
		return cv;
	}

	private final class ViewHolder {

		TextView siteSouceeTv;
		TextView titleTv;

		TextView timeTv;

		ImageView singleImage;
		TextView adFlagTv;
	}

	/**
	 * Binds the text views; it must run before update, which writes to them.
	 */
	private void initBottomView(View cv, ViewHolder vh) {
		vh.titleTv = (TextView) cv.findViewById(R.id.xnews_tv_title);
		vh.siteSouceeTv = (TextView) cv
				.findViewById(R.id.xnews_b_tv_site_soucee);
		vh.timeTv = (TextView) cv.findViewById(R.id.xnews_b_tv_news_time);
		vh.adFlagTv = (TextView) cv.findViewById(R.id.xnews_b_tv_ad_flag);

	}

	/**
	 * An empty description or date leaves the layout's own text in place. The click casts
	 * getBaiduNatObj() to NativeResponse and hands it this row, so that object must be a
	 * NativeResponse or the cast throws on tap.
	 */
	public void update(final JokeInfo jok, ViewHolder vh,
			final View convertView) {
		vh.titleTv.setText(jok.getTitle());
		String site = jok.getDescription();
		String date = jok.getDate();
		if (!TextUtils.isEmpty(site)) {
			vh.siteSouceeTv.setText(site);
		}
		if (!TextUtils.isEmpty(date)) {
			vh.timeTv.setText(date);
		}
		vh.adFlagTv.setVisibility(View.VISIBLE);
		AsynImageLoader.getInstance().showImageAsyn(vh.singleImage,
				jok.getPic(), R.drawable.nav_joke);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (jok != null) {
					NativeResponse nrAd = (NativeResponse) jok.getBaiduNatObj();
					nrAd.handleClick(convertView);
				}
			}
		});
	}
}
