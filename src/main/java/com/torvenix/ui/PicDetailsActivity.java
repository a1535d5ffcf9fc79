/*
 * Shows the pictures held in JokeData's picture list as swipeable pages. Each page is a scroll
 * view with the picture, its title and text, vote counts, favourite and share buttons, and a
 * comment list. onCreate builds the PicInfo items, wires the shared comment box and the page
 * adapter, and opens at the "position" extra. The adapter builds each page once with getView and
 * caches it in commentValue by position. Network calls run on background threads through
 * JokeProcess and report back by message code to mHandler or to a per-page collectHandler, which
 * update views on the main thread.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.PicInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.UserUtils;
import com.torvenix.view.CommentEditText;
import com.torvenix.view.CommentListView;
import com.torvenix.view.ShareGridDialog;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PicDetailsActivity extends BaseActivity {
	private ViewPager viewPager;
	private List<PicInfo> items;
	private CommentEditText commentEdit;
	private Button commitBtn;
	private MyProgressDialog progressDialog;
	private ImageButton mIBtnTopBack;
	/**
	 * Page views keyed by the decimal string of their position. instantiateItem fills it,
	 * destroyItem reads it, and mHandler case 1 reads it to find the comment list of the page that
	 * was commented on.
	 */
	private HashMap<String, View> commentValue = new HashMap<String, View>();
	private int firstPage = 0;
	/**
	 * Starts at 0 and changes only in onPageSelected; the comment sender reads it to decide which
	 * picture a typed comment belongs to.
	 */
	private int currentPage = 0;
	/**
	 * Re-read from UserUtils on every comment or favourite click; an empty string is treated as
	 * not logged in.
	 */
	private String userName = "";
	/**
	 * Passed to JokeProcess.addFav, while cancelFavUrl goes to JokeProcess.cancelFav; which one is
	 * used depends on the shared favourite map.
	 */
	private String addFavUrl = "http://site.example/member/saveFavApp.do?";
	public static final String cancelFavUrl = "http://site.example/member/delFavApp.do?";
	private TextView title;
	private AsynImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().pushActivity(this);
		// The pages index the pictures that the pictures tab keeps, each taken as a PicInfo.
		items = new ArrayList<PicInfo>();
		for (JokeInfo joke : JokeData.getInstance().getPicsItems()) {
			PicInfo pic = new PicInfo();
			pic.setId(joke.getId());
			pic.setTitle(joke.getTitle());
			pic.setContent(joke.getContent());
			// pic is a full address, a bare id or "readImage.jsp?rid=<id>" (as the list rows read it).
			String picUrl = joke.getPic();
			if (picUrl != null && picUrl.length() > 0 && !picUrl.contains("http://")) {
				picUrl = "http://mobileapi1.jokeapp.example/readImage.jsp?rid=" + picUrl.substring(picUrl.indexOf('=') + 1);
			}
			// The small and full addresses are the same, so the large-picture page gets one
			// address both for viewing and for downloading.
			pic.setImgSmallUrl(picUrl);
			pic.setImgFileUrl(picUrl);
			// The gallery keeps a saved picture as a JPEG.
			pic.setSuffix("jpg");
			pic.setUp(joke.getUp());
			pic.setDown(joke.getDown());
			items.add(pic);
		}
		firstPage = getIntent().getIntExtra("position", 0);

		imageLoader = JokeData.getInstance().getImageLoader();
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.joke_details, null);
		title = (TextView) layout.findViewById(R.id.title);
		title.setText("趣图详情");
		commentEdit = (CommentEditText) layout.findViewById(R.id.comment_text);
		commentEdit.setEditSize(40);
		commitBtn = (Button) layout.findViewById(R.id.send_comment);
		// Shown just before a comment is sent; mHandler dismisses it on code 0 and hands it to
		// loadComment on code 1.
		progressDialog = MyProgressDialog.getInstance(PicDetailsActivity.this);
		mIBtnTopBack = (ImageButton) layout.findViewById(R.id.ibtn_top_back);
		mIBtnTopBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = UserUtils.getAccount(PicDetailsActivity.this);
				// When no one is logged in, the toast shows at once and the jump to the user page
				// is posted through mHandler 1000 ms later.
				if ("".equals(userName)) {
					//若用户没有登录，点击评论框，Toast提示"请先到个人中心登录！"，1秒后跳转到个人中心的登录界面
					Toast.makeText(PicDetailsActivity.this, "请先到个人中心登录！",
							Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							UserUtils.jumpToUserActivity(PicDetailsActivity.this);
						}
					}, 1000);
				} else {

					// An empty comment sends nothing; the keyboard is toggled and the user is
					// asked for text.
					if ("".equals(commentEdit.getText().toString())) {
						//切换软键盘
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						Toast.makeText(PicDetailsActivity.this, "请输入评论内容",
								Toast.LENGTH_SHORT).show();
					} else {
						progressDialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// currentPage is read when the thread runs, and the picture
								// travels in msg.obj so the handler can find its page again after
								// the reply.
								PicInfo pic = items.get(currentPage);
								String commitWord = commentEdit.getText()
										.toString();
								//切换软键盘
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
								UpDownResult result = JokeProcess
										.upDown(JokeProcess.JOKECOMMITPATH,
												getCommitNameValuePair(
														pic.getId(), commitWord));
								if (result != null) {
									Message msg = new Message();
									// The server's result string becomes the message code.
									// mHandler reloads the page's comments on 1 and reports
									// failure on 0.
									msg.what = Integer.parseInt(result
											.getResult());
									msg.obj = pic;
									mHandler.sendMessage(msg);

								} else {
									// No result at all is reported the same way as a failed
									// comment.
									mHandler.sendEmptyMessage(0);
								}

							}
						}).start();
					}
				}
			}
		});
		viewPager = (ViewPager) layout.findViewById(R.id.myViewPager);
		//为ViewPager添加Adapter
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view stays in commentValue, so coming back to this position re-adds the same
				// view instead of building it again.
				container.removeView(commentValue.get(position + ""));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = null;
				// Position 3, for instance, is stored and looked up under the key "3".
				if (commentValue.containsKey(position + "")) {
					v = commentValue.get(position + "");
				} else {
					v = getView(position);
					commentValue.put(position + "", v);
				}
				((ViewPager) container).addView(v);
				return v;
			}
		});
		//ViewPager的滚动切换监听事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				System.out.println("此时的页码：" + currentPage);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		viewPager.setCurrentItem(firstPage);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public View getView(int position) {

		// The content text uses this size and the title uses two more; a size of 16 gives a title
		// of 18.
		int size = FrontUtil.getFrontSize(PicDetailsActivity.this);
		final PicInfo pic = items.get(position);
		// mHandler case 1 relies on this nesting: the ScrollView's first child is the inflated
		// layout, and that layout's second child is the comment list.
		View parent = new ScrollView(this);
		View child = LayoutInflater.from(this).inflate(R.layout.details_item,
				null);
		ImageView comment = (ImageView) child.findViewById(R.id.comment);
		comment.setVisibility(View.INVISIBLE);// 因detailsItem布局与搞笑详情通用所以需要隐藏评论按钮
		final TextView agree = (TextView) child.findViewById(R.id.agree);
		final TextView disagree = (TextView) child.findViewById(R.id.disagree);
		TextView titleTv = (TextView) child.findViewById(R.id.joke_title);
		final ImageView collect = (ImageView) child.findViewById(R.id.collect);
		ImageView share = (ImageView) child.findViewById(R.id.share);
		ImageView jokeImg = (ImageView) child.findViewById(R.id.joke_img);
		TextView jokecontent = (TextView) child.findViewById(R.id.joke_content);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享
				ShareGridDialog shareGrid = new ShareGridDialog(
						PicDetailsActivity.this);
				try {
					// The title is URL-decoded as UTF-8, and a null title becomes empty. The share
					// link fills the template's "#" with the page name and "%" with the picture
					// id. If decoding throws, the dialog is still shown without this data.
					shareGrid.setJokeDate(pic.getTitle() == null ? "" : URLDecoder.decode(pic.getTitle(),
							"utf-8"), pic.getImgSmallUrl(),
							"http://site.example/sms/#.htm?id=%".replace("#", "quTuDetail")
									.replace("%", pic.getId()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				shareGrid.show();

			}
		});

		// Created inside getView on the main thread, so each page gets its own handler that
		// updates that page's collect icon. Code 1 records the id from msg.obj in the shared
		// favourite map and code 3 removes it. Code 2 means the picture was already saved, and
		// codes 0 and 4 are failures.
		final Handler collectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Toast.makeText(PicDetailsActivity.this, "收藏失败!",
							Toast.LENGTH_SHORT).show();
					break;

				case 1:
					JokeData.getInstance().getIsFavMap().put((String) msg.obj, true);
					collect.setBackgroundResource(R.drawable.collect_click);
					viewPager.getAdapter().notifyDataSetChanged();
					Toast.makeText(PicDetailsActivity.this, "收藏成功!",
							Toast.LENGTH_SHORT).show();
					break;

				case 2:
					Toast.makeText(PicDetailsActivity.this, "已经收藏过了!",
							Toast.LENGTH_SHORT).show();
					viewPager.getAdapter().notifyDataSetChanged();
					break;

				case 3:
					JokeData.getInstance().getIsFavMap().remove(msg.obj);
					collect.setBackgroundResource(R.drawable.collect_normal);
					viewPager.getAdapter().notifyDataSetChanged();
					Toast.makeText(PicDetailsActivity.this, "取消收藏成功!",
							Toast.LENGTH_SHORT).show();
					break;

				case 4:
					Toast.makeText(PicDetailsActivity.this, "收藏失败了!",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};



		// The title is shown only when it is present and non-empty; until then the view keeps its
		// layout visibility.
		if (pic.getTitle() != null && !"".equals(pic.getTitle())) {
			try {
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(URLDecoder.decode(pic.getTitle(), "utf-8"));
				titleTv.setTextSize(size + 2);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		// The icon's starting state comes from the shared favourite map, keyed by picture id.
		if (JokeData.getInstance().getIsFavMap().containsKey(pic.getId())) {
			collect.setBackgroundResource(R.drawable.collect_click);
		} else {
			collect.setBackgroundResource(R.drawable.collect_normal);
		}

		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = UserUtils.getAccount(PicDetailsActivity.this);
				if ("".equals(userName)) {
					//若用户没有登录，点击收藏，Toast提示"请先到个人中心登录！"，1秒后跳转到个人中心的登录界面
					Toast.makeText(PicDetailsActivity.this, "请先到个人中心登录！",
							Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							UserUtils.jumpToUserActivity(PicDetailsActivity.this);
						}
					}, 1000);
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The map is checked on the background thread at click time: a listed
							// id is cancelled and any other id is added.
							if (JokeData.getInstance().getIsFavMap().containsKey(pic.getId())) {
								JokeProcess.cancelFav(cancelFavUrl, userName,
										pic.getId(), collectHandler);
							} else {
								JokeProcess.addFav(addFavUrl, userName,
										pic.getId(), "quTuDetail",
										collectHandler);
							}

						}
					}).start();
				}
			}
		});
		agree.setText(pic.getUp());
		if (pic.getUp() != null) {
			agree.setText(pic.getUp());
		} else {
			agree.setText("0");
		}
		if (pic.getDown() != null) {
			// The down count is always shown as zero or less. "7" and "-7" both display as "-7",
			// because 0 - abs(7) = -7.
			disagree.setText(0
					- Math.abs(Integer.parseInt(pic.getDown())) + "");
		} else {
			disagree.setText("0");
		}

		// The shared up/down map is checked and filled inside one synchronized block. Of two quick
		// taps, only one sends a request and the other gets code 5. The id is reserved before the
		// network call so that the second tap is refused.
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						boolean voted;
						synchronized (JokeData.getInstance().getIsUpDown()) {
							voted = JokeData.getInstance().getIsUpDown().containsKey(pic.getId());
							if (!voted) {
								JokeData.getInstance().getIsUpDown().put(pic.getId(), true);
							}
						}
						if (voted) {
							msg.what = 5;
						} else {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("act", "up"));
							params.add(new BasicNameValuePair("type", "joke"));
							params.add(new BasicNameValuePair("count", pic
									.getUp()));
							params.add(new BasicNameValuePair("rid", pic.getId()));
							System.out.println("地址:" + pic.getId());
							UpDownResult upDownResult = JokeProcess.upDown(
									JokeProcess.UPDOWN, params);

							// A missing reply or a "0" result releases the reservation so the user
							// can vote again, and reports code 2.
							if (upDownResult == null
									|| (upDownResult != null && upDownResult
											.getResult().equals("0"))) {
								msg.what = 2;
								synchronized (JokeData.getInstance().getIsUpDown()) {
									JokeData.getInstance().getIsUpDown().remove(pic.getId());
								}
							} else {

								// The stored count is bumped locally, with a null count taken as
								// 0: "12" becomes "13" and null becomes "1". The text view is then
								// updated on the main thread through mHandler.post.
								pic.setUp((pic.getUp() == null ? 0 : Integer.parseInt(pic.getUp())) + 1 + "");
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										agree.setText(pic.getUp());
									}
								});
								// Code 3 makes mHandler refresh the adapter and show the up toast.
								msg.what = 3;
								JokeData.getInstance().getIsUpDown().put(pic.getId(),
										true);
							}
						}
						mHandler.sendMessage(msg);

					}
				}).start();

			}
		});
		// Same reserve, send, release-on-failure flow as the up vote, with "down" as act and code
		// 4 on success.
		disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = new Message();
						boolean voted;
						synchronized (JokeData.getInstance().getIsUpDown()) {
							voted = JokeData.getInstance().getIsUpDown().containsKey(pic.getId());
							if (!voted) {
								JokeData.getInstance().getIsUpDown().put(pic.getId(), true);
							}
						}
						if (voted) {
							msg.what = 5;
						} else {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("act", "down"));
							params.add(new BasicNameValuePair("type", "joke"));
							params.add(new BasicNameValuePair("count", pic
									.getDown()));
							params.add(new BasicNameValuePair("rid", pic.getId()));
							System.out.println("地址:" + pic.getId());
							UpDownResult upDownResult = JokeProcess.upDown(
									JokeProcess.UPDOWN, params);
							if (upDownResult == null
									|| (upDownResult != null && upDownResult
											.getResult().equals("0"))) {
								msg.what = 2;
								synchronized (JokeData.getInstance().getIsUpDown()) {
									JokeData.getInstance().getIsUpDown().remove(pic.getId());
								}
							} else {
								// The stored down count grows away from zero. "7" or "-7" becomes
								// -1 - 7 = "-8", and null becomes "-1".
								pic.setDown(-1
										- Math.abs(pic.getDown() == null ? 0 : Integer.parseInt(pic.getDown()))
										+ "");
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										disagree.setText(Integer.parseInt(pic
												.getDown())
												+ "");
									}
								});
								msg.what = 4;
								JokeData.getInstance().getIsUpDown().put(pic.getId(),
										true);
							}
						}
						mHandler.sendMessage(msg);

					}
				}).start();
			}
		});
		// Opens the large-picture page with both addresses and a file name made of id and suffix,
		// such as "42.jpg".
		jokeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到查看大图页面
				Intent intent = new Intent(PicDetailsActivity.this,
						LookPicActivity.class);
				intent.putExtra("picUrl", pic.getImgFileUrl());
				intent.putExtra("picDownUrl",
						pic.getImgSmallUrl());
				intent.putExtra("picName", pic.getId() + "."+pic.getSuffix());
				startActivity(intent);

			}
		});
		// Loading is skipped for a null address, an empty one, or the literal text "null".
		// item_default is the drawable passed to the loader.
		if (pic.getImgSmallUrl() != null && !"".equals(pic.getImgSmallUrl())
				&& !"null".equals(pic.getImgSmallUrl())) {
			jokeImg.setVisibility(View.VISIBLE);
			imageLoader.showImageAsyn(jokeImg, pic.getImgSmallUrl(), R.drawable.item_default, this, true);
		}
		// The body text is shown only when present, at the base font size.
		if (pic.getContent() != null && !"".equals(pic.getContent())) {
			jokecontent.setVisibility(View.VISIBLE);
		
			jokecontent.setText(pic.getContent());
			jokecontent.setTextSize(size);
		}

		CommentListView contributorListView = (CommentListView) child
				.findViewById(R.id.contri);

		contributorListView.setId(2);
		contributorListView.setFadingEdgeLength(0);
		contributorListView.setCacheColorHint(0);
		// Each page loads its own comments by picture id when it is built, which happens once per
		// position because of the adapter cache.
		contributorListView.loadComment(pic.getId());
		((ScrollView) parent).addView(child);
		return parent;
	}

	/**
	 * Builds the request fields for docId with fixed tbl "j", p "1" and ps "5".
	 */
	public List<NameValuePair> getNameValuePair(String docId) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("docId", docId));
		nameValuePair.add(new BasicNameValuePair("tbl", "j"));
		nameValuePair.add(new BasicNameValuePair("p", "1"));
		nameValuePair.add(new BasicNameValuePair("ps", "5"));
		return nameValuePair;
	}

	public void contribute(View v) {// 进入contributor页面
		Intent intent = new Intent(this, ContributeActivity.class);
		startActivity(intent);
	}

	public void search(View v) {// 搜索按键点击事件
		Intent intent = new Intent(this, SearchJokeActivity.class);
		intent.putExtra("flag", 2);
		startActivity(intent);
	}

	/**
	 * Account and nickname are read from UserUtils again for each comment. The type value
	 * "quTuDetail" matches the one used for sharing and favourites.
	 */
	public List<NameValuePair> getCommitNameValuePair(String jokeId,
			String content) {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("tbl", "j"));
		nameValuePair.add(new BasicNameValuePair("id", jokeId));
		nameValuePair.add(new BasicNameValuePair("c", content));
		nameValuePair.add(new BasicNameValuePair("acc", UserUtils
				.getAccount(this)));
		nameValuePair.add(new BasicNameValuePair("n", UserUtils
				.getNiName(this)));
		nameValuePair.add(new BasicNameValuePair("orgin", "0"));
		nameValuePair.add(new BasicNameValuePair("type", "quTuDetail"));
		return nameValuePair;
	}

	/**
	 * Built as a field, so it is created on the thread that creates the activity. Its codes are
	 * shared by two flows: comment replies use 0 and 1, and votes use 2 to 5. Only comment
	 * messages carry a PicInfo; vote messages have a null obj, and casting null succeeds.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PicInfo item = (PicInfo) msg.obj;
			System.out.println(msg.obj);
			switch (msg.what) {
			case 0:
				// 评论失败
				progressDialog.dismiss();
				Toast.makeText(PicDetailsActivity.this, "评论失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 成功后刷新评论
				ScrollView scroll = (ScrollView) commentValue.get(items.indexOf(item)
						+ "");
				LinearLayout scrollLayout = (LinearLayout) scroll.getChildAt(0);
				CommentListView scrollListView = (CommentListView) scrollLayout
						.getChildAt(1);
				// progressDialog is handed to loadComment here, so this case does not dismiss it
				// itself, unlike case 0. The input box is then emptied for the next comment.
				scrollListView.loadComment(item.getId(), progressDialog);
				commentEdit.setText("");
				break;
			case 3:
				viewPager.getAdapter().notifyDataSetChanged();
				Toast.makeText(PicDetailsActivity.this, "赞成功了!",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				viewPager.getAdapter().notifyDataSetChanged();
				Toast.makeText(PicDetailsActivity.this, "倒成功了!",
						Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(PicDetailsActivity.this, "失败了!",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Code 5 is sent when the picture's id was already in the up/down map, whether it
				// was up or down.
				viewPager.getAdapter().notifyDataSetChanged();
				Toast.makeText(PicDetailsActivity.this, "已经顶倒过!",
						Toast.LENGTH_SHORT).show();
				break;
			
			default:
				break;
			}
		}

	};
}
