/*
 * Backs a list of picture jokes, building each row from a JokeItemView plus a caption, an optional
 * image scaled to the screen width, and up, down and comment counts. Rows whose joke has an empty
 * id become advertisement rows, which take advertisements in turn from ADInfo using the shared
 * static index. Each vote click runs on a new thread, records the vote in the JokeData singleton,
 * and reports a result code to the handler. The handler turns that code into a toast and, on
 * success, refreshes the list.
 */
package com.torvenix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.RadomAdviceAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.UserUtils;
import com.torvenix.view.JokeItemView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class PicListViewAdapter extends BaseAdapter {
	private List<JokeInfo> items;
	private List<EditSystemField> ADInfo;
	private List<EditSystemField> AdviceInfo;
	/**
	 * One-based position in ADInfo of the next advertisement to show; it is static, so every
	 * instance shares it and each constructor call resets it.
	 */
	public static int mCurrentIndex;
	/**
	 * Cached screen width in pixels; zero means it has not been read yet.
	 */
	private static int screenWidth;
	private Activity context;
	private String searchType;
	/**
	 * Reassigned on every getView call, so listeners must not read this field later.
	 */
	ViewHolder holder;
	String Match = "(\"<br>\")";

	public PicListViewAdapter() {

	}

	public PicListViewAdapter(Activity context, List<JokeInfo> items,
			String searchType, List<EditSystemField> ADInfo,
			List<EditSystemField> AdviceInfo, int mCurrentIndex) {
		this.items = items;
		this.context = context;
		this.searchType = searchType;
		this.ADInfo = ADInfo;
		this.AdviceInfo = AdviceInfo;
		PicListViewAdapter.mCurrentIndex = mCurrentIndex;
	}

	/**
	 * Unlike swap, this does not notify the list, so the caller must call notifyDataSetChanged
	 * itself.
	 */
	public void resetListData(List<JokeInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Requires items to be non-null.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int FrontSize=FrontUtil.getFrontSize(context);//获取字体大小

		holder=null;
		final JokeInfo pic = items.get(position);
		// A joke with a null or empty id marks an advertisement slot and is drawn by getAdvView
		// instead.
		if (pic.getId() != null && !TextUtils.isEmpty(pic.getId())) {
			if (convertView != null && convertView.getTag() == holder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				RelativeLayout rowLayout = new RelativeLayout(
						this.context);

				JokeItemView view = new JokeItemView(this.context,
						pic.getId(), "quTuDetail",PicListViewAdapter.this);
				// Fixed id for the joke view inside the row container.
				view.setId(1);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW,
						R.id.joke_details_title1);
				layoutParams.leftMargin = 8;
				layoutParams.rightMargin = 8;
				layoutParams.topMargin = 8;
				layoutParams.bottomMargin = 8;

				view.findViewById(R.id.user_level).setVisibility(View.GONE);

				holder.jokeImg = ((ImageView) view
						.findViewById(R.id.joke_img));
				holder.title = (TextView) view.findViewById(R.id.joke_title);
				holder.jokeContent = (TextView) view
						.findViewById(R.id.joke_content);
				holder.agreeLayout = (LinearLayout) view
						.findViewById(R.id.agree_layout);
				holder.disagreeLayout = (LinearLayout) view
						.findViewById(R.id.disagree_layout);
				holder.agree = (TextView) view.findViewById(R.id.agree);
				holder.disagree = (TextView) view.findViewById(R.id.disagree);
				holder.comment_info_text = (TextView) view
						.findViewById(R.id.comment_tv);

				rowLayout.addView(view, layoutParams);
				convertView = rowLayout;
				convertView.setTag(holder);
			}

			if (pic.getContent() != null && !"".equals(pic.getContent())) {
				// Strips "<br>" from the stored content itself, so later binds of the same item
				// see the cleaned text.
				pic.setContent(pic.getContent().replaceAll("<br>", ""));
				
				holder.jokeContent.setVisibility(View.VISIBLE);
				holder.jokeContent.setText(pic.getContent());
				holder.jokeContent.setTextSize(FrontSize);
			} else {
				holder.jokeContent.setVisibility(View.GONE);
			}
			if (pic.getPic() != null && !"".equals(pic.getPic())) {
				holder.jokeImg.setVisibility(View.VISIBLE);

				// The width is read once and then reused for every row.
				if (screenWidth == 0)
					screenWidth = ActivityUtils.getInstance().getWidthHeight(context)[0];
				int width = pic.getWidth();
				int height = pic.getHeight();
				int viewWidth = screenWidth - ActivityUtils.dip2px(context, 28);
				// Keeps the picture's aspect ratio at a fixed width of the screen minus 28 dp. For
				// example, a viewWidth of 1000 and a 500x300 picture give a height of 600. The
				// picture's width must be non-zero.
				int viewHeight = (viewWidth * height) / width;
				holder.jokeImg.getLayoutParams().width = viewWidth;
				holder.jokeImg.getLayoutParams().height = viewHeight;
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				imageLoader.displayImage(pic.getPic(), holder.jokeImg);
			}
			if (pic.getTitle() != null && !"".equals(pic.getTitle())) {
				pic.setTitle(pic.getTitle().replaceAll("<br>", ""));
				try {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(URLDecoder.decode(pic.getTitle()
							.replaceAll("%", "%25"), "utf-8"));
					holder.title.setTextSize(FrontSize);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				holder.title.setVisibility(View.GONE);
			}
			
			// The click listeners need this row's holder after the holder field has moved on to
			// other rows.
			final ViewHolder rowHolder = holder;
			holder.agreeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The vote request runs off the UI thread, and its outcome comes back as a
					// handler message code.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							// Locking the singleton makes the check of both vote maps, the request
							// and the recording of the vote one step, so two quick clicks cannot
							// both send a request.
							synchronized (JokeData.getInstance()) {
							if (JokeData.getInstance().getIsUp()
									.containsKey(pic.getId())) {
								// Code 5 means this joke was already voted up; code 6 means it was
								// already voted down, and the two kinds of vote exclude each
								// other.
								msg.what = 5;
							} else {
								if (JokeData.getInstance().getIsDown().containsKey(pic.getId())) {
									msg.what = 6;
								} else {
									String userName = UserUtils
											.getAccount(context);
									UpDownResult updownresult = JokeProcess
											.upDownJoke(pic.getId(),
													pic.getUserId(), 1,
													userName);
									if (updownresult != null
											&& (updownresult == null || !updownresult
													.getResult().equals("0"))) {
										// A null up count counts as 0, so the first successful
										// vote stores "1".
										pic.setUp(""
												+ ((pic.getUp() == null ? 0 : Integer.parseInt(pic.getUp())) + 1));
										// The count TextView may only be changed on the UI thread,
										// so the update is posted to the handler.
										handler.post(new Runnable() {
											@Override
											public void run() {
												rowHolder.agree.setText(pic
														.getUp());
											}
										});
										msg.what = 3;
										JokeData.getInstance().getIsUp()
												.put(pic.getId(), true);
									} else {
										// A null result, or a result of "0", is reported as a
										// failure.
										msg.what = 2;
									}
								}
							}
							}
							handler.sendMessage(msg);
						}
					}).start();
				}
			});

			holder.disagreeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							synchronized (JokeData.getInstance()) {
							if (JokeData.getInstance().getIsDown()
									.containsKey(pic.getId())) {
								msg.what = 5;
							} else {
								if (JokeData.getInstance().getIsUp().containsKey(pic.getId())) {
									msg.what = 6;
								} else {
									String userName = UserUtils
											.getAccount(context);
									UpDownResult updownresult = JokeProcess
											.upDownJoke(pic.getId(),
													pic.getUserId(), -1,
													userName);
									if (updownresult != null
											&& (updownresult == null || !updownresult
													.getResult().equals("0"))) {
										// The down count is decremented. For example, a stored
										// "-3" becomes "-4", and a null count becomes "-1".
										pic.setDown(""
												+ ((pic.getDown() == null ? 0 : Integer.parseInt(pic.getDown())) - 1));
										handler.post(new Runnable() {
											@Override
											public void run() {
												rowHolder.disagree.setText(pic
														.getDown());
											}
										});
										msg.what = 4;
										JokeData.getInstance().getIsDown()
												.put(pic.getId(), true);
									} else {
										msg.what = 2;
									}
								}
							}
							}
							handler.sendMessage(msg);
						}
					}).start();
				}
			});
			if (pic.getUp() != null) {
				holder.agree.setText(pic.getUp());
				holder.agree.setVisibility(View.VISIBLE);
			} else {
				holder.agree.setVisibility(View.INVISIBLE);
			}

			if (pic.getDown() != null) {
				// The down count is always shown as a negative number, whatever its stored sign:
				// "3" and "-3" both display as "-3".
				holder.disagree.setText((0 - Math.abs(Integer.parseInt(pic
						.getDown()))) + "");
				holder.disagree.setVisibility(View.VISIBLE);
			} else {
				holder.disagree.setVisibility(View.INVISIBLE);
			}

			// Both a null comment count and "0" hide the label but keep its space.
			if (!(pic.getCmtNum() == null || pic.getCmtNum().equals("0"))) {
				holder.comment_info_text.setText(pic.getCmtNum());
				holder.comment_info_text.setVisibility(View.VISIBLE);
			} else {
				holder.comment_info_text.setVisibility(View.INVISIBLE);
			}
		} else {
			convertView = getAdvView(convertView,position);//获取广告项
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView jokeImg;
		TextView jokeContent, title;
		CheckedTextView checkedTextView;
		LinearLayout agreeLayout, disagreeLayout;
		TextView agree, disagree, comment_info_text;
	}

	/**
	 * Created when the adapter is built, so its messages are handled on the thread that built the
	 * adapter. Codes 3 and 4 mean a successful up or down vote and refresh the list, 2 means
	 * failure, and 5 and 6 mean the joke was already voted.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "评论失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(context, "失败了!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				PicListViewAdapter.this.notifyDataSetChanged();
				Toast.makeText(context, "顶成功了!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				PicListViewAdapter.this.notifyDataSetChanged();
				Toast.makeText(context, "倒成功了!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Toast.makeText(context, "已经顶过了!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:
				Toast.makeText(context, "已经倒过了!", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Replaces the backing list and redraws in one call.
	 */
	public void swap(List<JokeInfo> list) {
		this.items = list;
		notifyDataSetChanged();
	}
	private List<JokeInfo> list;
		/**
		 * Builds an advertisement row: a title from the current advertisement, a click that opens
		 * it, and a four-column grid of suggested tags.
		 */
		private View getAdvView(View convertView, final int postion) {
			ListViewAdapter.ViewHolderAD holder_ad = null;
			RelativeLayout view_contain = new RelativeLayout(context);
			view_contain.setPadding(0, 17, 0, 0);
			View view = LayoutInflater.from(context).inflate(R.layout.ad_tag,
					null);
			if (convertView == null || convertView.getTag() != holder_ad) {
				holder_ad = new ListViewAdapter.ViewHolderAD();
				holder_ad.adContent = (TextView) view.findViewById(R.id.adContent);
				holder_ad.list_bj_img = (ImageView) view.findViewById(R.id.list_bj_img);
				holder_ad.Tag_view = (GridView) view.findViewById(R.id.gridview);

				// mCurrentIndex is one-based, so the advertisement is at index mCurrentIndex - 1.
				final EditSystemField ad = ADInfo.get(mCurrentIndex - 1);
				holder_ad.adContent.setText(ad.getTitle());
				holder_ad.list_bj_img
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The advertisement is the one chosen when the row was
								// bound.
								Intent intent = new Intent(context,
										AdPullShowActivity.class);
								intent.putExtra("title", ad.getTitle());
								intent.putExtra("adlink", ad
										.getLinkUrl());
								context.startActivity(intent);
							}
						});
				// Advances the index around the list. With three advertisements it goes 1 to 2, 2
				// to 3, then 3 back to 1.
				mCurrentIndex = mCurrentIndex % ADInfo.size() + 1;

				holder_ad.Tag_view.setNumColumns(4);
				holder_ad.Tag_view.setGravity(Gravity.CENTER);
				holder_ad.Tag_view.setHorizontalSpacing(15);
				holder_ad.Tag_view.setVerticalSpacing(2);
				// The tag grid lists the AdviceInfo entries through RadomAdviceAdapter.
				holder_ad.Tag_view.setAdapter(new RadomAdviceAdapter(context, AdviceInfo));
				holder_ad.Tag_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Assumes the grid adapter returns EditSystemField items.
						EditSystemField sf = (EditSystemField) parent
								.getItemAtPosition(position);

						Intent intent = new Intent(view.getContext(),
								TagSearchActivity.class);
						// The adapter's searchType goes under the key "tyep", and the tag title
						// goes in as the search keyword.
						intent.putExtra("tyep", searchType);
						intent.putExtra("keywords", sf.getTitle());
						view.getContext().startActivity(intent);

					}
				});
				view_contain.addView(view);
				convertView = view_contain;
				convertView.setTag(holder_ad);
			}
			return convertView;
	}
}
