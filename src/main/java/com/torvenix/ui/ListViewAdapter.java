/*
 * Feeds a list of JokeInfo items into a ListView and picks one of three row kinds per position in
 * getView. An item with a null or empty id becomes a user-recommendation row. An item whose type
 * is the Baidu marker becomes a native ad row. Any other item becomes a JokeListViewItem wrapped
 * in a RelativeLayout. Joke and ad rows are built once and cached per item in conterViewObj.
 * Recommendation rows are rebuilt on every call and take the next user from friendsRecommend
 * through the static mCurrentIndex, which each such call advances.
 */
package com.torvenix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeResponse;
import com.torvenix.adapter.RadomAdviceAdapter;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.User;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.AsynImageLoader_personcenter;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.JokeListViewItem;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;

import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	/**
	 * Opened from the app's package-named private preferences in every constructor, and read only
	 * when a recommendation row is clicked, for the stored "mi_id".
	 */
	private SharedPreferences mPreferences;
	private List<JokeInfo> items;
	private Activity mActivity;
	/**
	 * mIsEdit, footBarType, mIsContribute and isMyJoke are passed unchanged to each new
	 * JokeListViewItem; only the edit constructor and setMyJoke change them from their defaults.
	 */
	private boolean mIsEdit = false;
	private boolean mIsContribute = false;
	/**
	 * Holds the item of the latest getView call; getBaiduModView uses it as its cache key, so
	 * getView must set it before calling that method.
	 */
	JokeInfo joke;
	private LayoutInflater mInflater;
	/**
	 * Row cache keyed by item: a row is built once and returned on every later getView for that
	 * item, and it is not rebuilt when the item changes until resetListData clears the cache.
	 */
	private HashMap<JokeInfo, View> conterViewObj = new HashMap<JokeInfo, View>();
	int footBarType = 0;
	private boolean isMyJoke = false;
	/**
	 * 广告内容
	 */
	private List<EditSystemField> ADInfo;
	private List<EditSystemField> AdviceInfo;
	/**
	 * Static, so every adapter instance shares one 1-based position into friendsRecommend; the
	 * second constructor overwrites it and each recommendation row advances it by one.
	 */
	public static int mCurrentIndex;
	private String searchType;
	private List<User> friendsRecommend;

	/**
	 * Sets only the list, activity, preferences and inflater; collectType is not stored, so the
	 * recommendation fields stay null.
	 */
	public ListViewAdapter(Activity activity, List<JokeInfo> jokes, String collectType) {
		items = jokes;
		mActivity = activity;
		mPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(),
				Context.MODE_PRIVATE);
		mInflater =  LayoutInflater.from(activity);
	}

	/**
	 * Used where recommendation rows appear: besides the list it stores the tag words for the
	 * grid, the search type sent with tag clicks and the users to recommend, and it resets the
	 * shared index to currentIndex.
	 */
	public ListViewAdapter(Activity activity, List<JokeInfo> jokes,  String searchType, List<EditSystemField> ADInfo, List<EditSystemField> AdviceInfo,int currentIndex,List<User> friendsRecommend) {
		items = jokes;
		mActivity = activity;
		this.searchType=searchType;
		this.ADInfo=ADInfo;
		this.AdviceInfo=AdviceInfo;
		ListViewAdapter.mCurrentIndex=currentIndex;
		this.friendsRecommend=friendsRecommend;
		mInflater =  LayoutInflater.from(activity);
		mPreferences = mActivity.getSharedPreferences(mActivity.getPackageName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 搜索结果列表用。行与其他列表相同(普通段子行)；图片加载器、搜索类别、两个页面标记和搜索词
	 * 不影响行的显示。
	 */
	public ListViewAdapter(Activity activity, List<JokeInfo> jokes, AsynImageLoader imageLoader,
			String collectType, int flag, int page, int type, String searchWord) {
		this(activity, jokes, collectType);
	}

	/**
	 * 换成新的数据（如下拉刷新后），并丢掉已缓存的行，让各行按新数据重建。
	 */
	public void resetListData(List<JokeInfo> jokes) {
		items = jokes;
		conterViewObj.clear();
	}

	public List<JokeInfo> getItems() {
		return items;
	}

	public void setItems(List<JokeInfo> items) {
		// Unlike resetListData, this keeps the cached rows, so items already cached keep showing
		// their old row.
		this.items = items;
	}

	public void setMyJoke(boolean isMyJoke){
		this.isMyJoke=isMyJoke;
	}
	/**
	 * @param isEdit 是否是编辑模式
	 * @param footType 底部的类型
	 * @param isCollect 是否是关注人或者是当前用户的
	 */
	public ListViewAdapter(Activity activity, List<JokeInfo> jokes, boolean isEdit, int footType,boolean isCollect) {
		// Delegates with a fixed collectType of "detail", which that constructor does not store,
		// then keeps the flags passed on to JokeListViewItem.
		this(activity, jokes, "detail");
		mIsEdit = isEdit;
		this.footBarType=footType;
		mIsContribute = isCollect;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null; a position out of range still throws from List.get.
		return (items == null) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		View result;
		// Stored in the field, which getBaiduModView reads as its cache key.
		joke = items.get(position);
		// TextUtils.isEmpty already treats null as empty; either case marks a recommendation slot
		// rather than a joke.
		if (joke.getId() == null || TextUtils.isEmpty(joke.getId())) {
			result = getAdvView(cv, position);
		} else {
						//百度信息流
						if(joke.getType().equals(BaiduModAd.Baidu)){
							result = getBaiduModView(cv, position,joke);
						}else{
							// The cache is keyed by the item itself, so two rows about one joke
							// (e.g. two reminders) each keep their own View.
							if (!conterViewObj.containsKey(joke)) {
								// New joke row: a container with 17 px top padding holds the item
								// view, which fills it with 8 px margins on every side; the row is
								// cached before returning so the next call for this item reuses
								// it.
								RelativeLayout v = new RelativeLayout(mActivity);
								v.setPadding(0, 17, 0, 0);
								JokeListViewItem item = new JokeListViewItem(mActivity, joke, mIsEdit, footBarType,mIsContribute,isMyJoke);
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								layoutParams.addRule(RelativeLayout.BELOW, R.id.joke_details_title1);
								layoutParams.leftMargin = 8;
								layoutParams.rightMargin = 8;
								layoutParams.topMargin = 8;
								layoutParams.bottomMargin = 8;
								v.addView(item, layoutParams);
							
								conterViewObj.put(joke, v);
								result = v;
							} else {
								result = conterViewObj.get(joke);
							}
						}
		}
		return result;
	}

	/**
	 * Builds a new recommendation row on every call from the ad_tag layout: a tag grid from
	 * AdviceInfo, then the user at mCurrentIndex, whose profile opens on click. The holder is set
	 * as the container's tag.
	 */
	private View getAdvView(View cv, final int postion) {
		RelativeLayout view_contain = new RelativeLayout(mActivity);
		view_contain.setPadding(0, 23, 0, 0);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.ad_tag, null);
		ViewHolderAD holderAD = new ViewHolderAD();
		holderAD.adContent = (TextView) view.findViewById(R.id.adContent);
		holderAD.list_bj_img = (ImageView) view.findViewById(R.id.list_bj_img);
		
		holderAD.Tag_view = (GridView) view.findViewById(R.id.gridview);
		// Four columns; the spacing is given in dp and converted to pixels for this screen, 18 dp
		// between columns and 10 dp between rows.
		holderAD.Tag_view.setNumColumns(4);
		holderAD.Tag_view.setGravity(Gravity.CENTER);
		holderAD.Tag_view.setHorizontalSpacing(ActivityUtils.dip2px(mActivity, 18));
		holderAD.Tag_view.setVerticalSpacing(ActivityUtils.dip2px(mActivity, 10));
		// Any exception while setting up the grid is caught and dropped, so the row is still
		// built; with AdviceInfo null the grid stays empty.
		try {
			if (AdviceInfo != null) {
				holderAD.Tag_view.setAdapter(new RadomAdviceAdapter(mActivity,AdviceInfo));
				holderAD.Tag_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
						// The grid's adapter supplies EditSystemField items; the tapped item's
						// title is sent under "keywords" and the search type under "tyep".
						EditSystemField editSystemField=(EditSystemField) parent.getItemAtPosition(position);
						Intent intent = new Intent(itemView.getContext(),TagSearchActivity.class);
						intent.putExtra("tyep", searchType);
						intent.putExtra("keywords",editSystemField.getTitle());
						itemView.getContext().startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			
		}
		holderAD.linearLayout = (LinearLayout) view.findViewById(R.id.linear_container);
		holderAD.head_img = (CircleImageView) view.findViewById(R.id.iv_user_img);
		holderAD.tv_lv = (TextView) view.findViewById(R.id.tv_user_lv);
		holderAD.ibtn_sex = (ImageView) view.findViewById(R.id.ibtn_user_sex);
		holderAD.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holderAD.tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		holderAD.tv_address = (TextView) view.findViewById(R.id.tv_address);
		holderAD.btn_focus_fans = (Button) view.findViewById(R.id.btn_focus_fans);

		holderAD.tv_relation = (TextView) view.findViewById(R.id.tv_user_relation);
		holderAD.user_title = (TextView) view.findViewById(R.id.user_title);
		holderAD.tv_userRelat = (TextView) view.findViewById(R.id.tv_userRelat);
		holderAD.tv_userRelat.setVisibility(View.VISIBLE);
		view_contain.addView(view);
		view_contain.setTag(holderAD);
		// findViewById returns null when the layout has no linear_lv, hence the check.
		LinearLayout lv = (LinearLayout) view.findViewById(R.id.linear_lv);
		if (lv != null) {
			lv.setVisibility(View.VISIBLE);
		}

		holderAD.head_img.setVisibility(View.VISIBLE);
		// With no users the row keeps only the grid and the layout's default user views, and the
		// index is not advanced.
		if (friendsRecommend.isEmpty())
			return view_contain;
		// Wraps to the first user once the index runs past the end: with 3 users and index 4, the
		// index becomes 1 and user 0 is shown.
		if (friendsRecommend.size()<mCurrentIndex)
			mCurrentIndex=1;
		// The photo loads whenever the index points at a user in the list, the last one included.
		if(friendsRecommend!=null&&friendsRecommend.size()>=mCurrentIndex&&friendsRecommend.get(mCurrentIndex-1)!=null)
			new AsynImageLoader_personcenter().showImageAsyn(holderAD.head_img, friendsRecommend.get(mCurrentIndex-1).getPhoto(), R.drawable.ic_default_user, mActivity, false);
		
		holderAD.tv_name.setText(friendsRecommend.get(mCurrentIndex - 1).getNickname());
		holderAD.user_title.setVisibility(View.VISIBLE);
		holderAD.user_title.setText("段位:" + friendsRecommend.get(mCurrentIndex - 1).getUserTitle());
		holderAD.tv_tel.setVisibility(View.GONE);
		// Shows the user's totals in gray; for example, totals of 5, 2 and 9 give "投稿(5) 关注(2)
		// 粉丝(9)".
		holderAD.tv_address.setText("投稿(" + friendsRecommend.get(mCurrentIndex - 1).getTotalSms() + ")"+
		" 关注("+friendsRecommend.get(mCurrentIndex - 1).getTotalFocus()+") 粉丝("+friendsRecommend.get(mCurrentIndex - 1).getTotalFans()+")");
		holderAD.tv_address.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
		holderAD.tv_lv.setVisibility(View.VISIBLE);
		holderAD.tv_lv.setText(friendsRecommend.get(mCurrentIndex - 1).getLevel() + " ");
		holderAD.ibtn_sex.setVisibility(View.VISIBLE);
		// A sex of exactly "男" picks list_xbn; any other value, null included, picks list_xbnv.
		if ("男".equalsIgnoreCase(friendsRecommend.get(mCurrentIndex - 1).getSex())) {
			holderAD.ibtn_sex.setImageResource((R.drawable.list_xbn));
		} else {
			holderAD.ibtn_sex.setImageResource((R.drawable.list_xbnv));
		}
		// 记住本条推荐的用户，点击时打开的是显示的这位
		final String uid = friendsRecommend.get(mCurrentIndex - 1).getId();
		// The listener uses the uid captured above, because mCurrentIndex has already moved on by
		// the time of a click.
		holderAD.linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MyContributeActivity.class);
				// Opens the profile with flag 4 when the stored "mi_id", after RSAUtils.decrypt,
				// equals this user's id; otherwise it uses flag 3 plus the user's id. An empty
				// stored value skips the decryption.
				if ((mPreferences.getString("mi_id", "").toString().trim().length() != 0)
						&& RSAUtils.decrypt(mPreferences.getString("mi_id", "")).equalsIgnoreCase(uid)) {
					//获取自己的信息
					intent.putExtra("flag", 4);
				} else {
					intent.putExtra("flag", 3);
					intent.putExtra("userId", uid);
				}
				mActivity.startActivity(intent);
			}
		});
		// The tag joins the row position and the string form of the shown user with a comma.
		holderAD.btn_focus_fans.setTag(postion + "," + String.valueOf(friendsRecommend.get(mCurrentIndex - 1)));

		// Advances the shared index so the next recommendation row shows the next user; the wrap
		// above brings it back to 1.
		mCurrentIndex = mCurrentIndex + 1;
		return view_contain;
	}

	/**
	 * 百度信息流广告的视图
	 */
	private View getBaiduModView(View cv, int postion,JokeInfo jokeInfo){
		View view;
		// Keyed by the field joke set in getView, which is the same item as jokeInfo; a cached
		// view is returned without calling update again.
		if (!conterViewObj.containsKey(joke)) {
			ViewHolder vh = new ViewHolder();
			view = mInflater.inflate(R.layout.item_part_two, null);
			vh.singleImage = (ImageView) view.findViewById(R.id.xnews_image_single);
			ViewGroup.LayoutParams lp = vh.singleImage.getLayoutParams();
			// Sizes the image to the app-wide width and height kept in JokeApplication.
			lp.width=JokeApplication.imageWidth;
			lp.height=JokeApplication.imageHeight;
			initBottomView(view, vh);
			conterViewObj.put(joke, view);
			if (vh != null) {
				update(jokeInfo, vh, view);
			}
		} else {
			view = conterViewObj.get(joke);
		}
		return view;
	}
	
	/**
	 * Only looks up the text views of the item_part_two layout; the caller has already found the
	 * image.
	 */
	private void initBottomView(View cv, ViewHolder vh) {

		vh.titleTv = (TextView) cv.findViewById(R.id.xnews_tv_title);
		vh.siteSouceeTv = (TextView) cv.findViewById(R.id.xnews_b_tv_site_soucee);
		vh.timeTv = (TextView) cv.findViewById(R.id.xnews_b_tv_news_time);
		vh.adFlagTv = (TextView) cv.findViewById(R.id.xnews_b_tv_ad_flag);
	}

	/**
	 * Fills a Baidu ad row from the item and hands clicks to the NativeResponse kept on the item.
	 * An empty description or date leaves the layout's text in place, and the ad flag is made
	 * visible.
	 */
	public void update(final JokeInfo jokeInfo, ViewHolder vh, final View convertView) {
		
		vh.titleTv.setText(jokeInfo.getTitle());
		String desc = jokeInfo.getDescription();
		String time = jokeInfo.getDate();
		if (!TextUtils.isEmpty(desc)) {
			vh.siteSouceeTv.setText(desc);
		}
		if (!TextUtils.isEmpty(time)) {
			vh.timeTv.setText(time);
		}
		vh.adFlagTv.setVisibility(View.VISIBLE);
		
		// Loads the picture asynchronously, with nav_joke as the placeholder.
		AsynImageLoader.getInstance().showImageAsyn(vh.singleImage, jokeInfo.getPic(), R.drawable.nav_joke);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(jokeInfo!=null){
					// getBaiduNatObj holds the SDK response as a plain object; it is cast back so
					// handleClick can be called with the row view.
					NativeResponse nrAd = (NativeResponse) jokeInfo.getBaiduNatObj();
					nrAd.handleClick(convertView);
				}
			}
		});
	}

	/**
	 * Holds the views of one Baidu ad row; getBaiduModView and initBottomView fill it and update
	 * reads it.
	 */
	private final class ViewHolder {
		TextView titleTv;
		TextView siteSouceeTv;
		TextView timeTv;
		TextView adFlagTv;
		ImageView singleImage;
		
	}
	/**
	 * 
	 * 用来存储广告、推荐内容的viewHolder
	 * 
	 */
	static class ViewHolderAD {
		public CircleImageView head_img;
		public TextView tv_lv;
		public TextView tv_name;
		public TextView tv_address;
		public ImageView image;
		public TextView tv_date;
		public ImageButton btn_del;
		public LinearLayout linear_container;
		public Button btn_focus_fans;
		TextView adContent;
		ImageView list_bj_img;
		GridView Tag_view;
		public LinearLayout linearLayout;
		public TextView tv_tel;
		public TextView tv_relation;
		public ImageView ibtn_sex;
		public TextView user_title;
		public TextView tv_userRelat;
	}

	/**
	 * Triggers getView again. Rows already cached for their item return as they are, so only recommendation
	 * rows are rebuilt.
	 */
	public class CommentBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				ListViewAdapter.this.notifyDataSetChanged();
		}
	}

}
