/*
 * Hosts the main joke screen as a fragment: onCreateView inflates the layout, sets up push,
 * sharing and the QQ auth instance, restores two persisted vote maps into the JokeData singleton,
 * and builds a three-tab ViewPager with a top nav bar. When a network is found, a background fetch
 * loads top slide ads and hands them to handlerForAdv on the UI looper. That handler fills the
 * ViewFlipper, and a scheduled executor then flips it through handlerFlipper. Tab clicks and page
 * swipes both go through pageFlag and changeTopNav, which animates the underline and mirrors the
 * index into DefineSession.pageFlag.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.torvenix.adapter.MainPagerAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.DefineSession;
import com.torvenix.util.FileHelper;
import com.torvenix.util.NetWorkHelper;
import com.elraro.joke.R;
import com.tencent.connect.auth.QQAuth;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*******************************************************************************
 * 描述：主页面显示功能
 *******************************************************************************/
public class MainActivity extends BaseFragment implements OnClickListener {
	/**
	 * Static, so other screens can read the instance created in each onCreateView.
	 */
	public static QQAuth mQQAuth = null;

	public static RequestQueue queue;
	private View view;
	private ViewPager mainPager = null;

	private TextView nav_news;
	private TextView nav_hot;
	private TextView nav_random;
	private ProgressBar progressBar;
	/**
	 * Index of the current tab: 0 hot (FirstFragment), 1 news (FreshFragment), 2 random
	 * (RadomFragment), the order of the addTab calls.
	 */
	private int pageFlag = 0;
	/**
	 * Read in onResume, which refreshes index 0 and 1 whenever the list is non-empty and index 2
	 * only if it has more than two entries.
	 */
	private List<ListViewAdapter> adapterList = new ArrayList<ListViewAdapter>();

	// 顶部幻灯片广告数据
	private static ArrayList<EditSystemField> esLink_TopAD = new ArrayList<EditSystemField>();
	// 幻灯片广告控件
	private ViewFlipper advFlipper;
	// 隐藏幻灯片广告控件
	RelativeLayout hideAdvImageLayout;
	public static final int HOT_PER_PAGESIZE = 15;
	private MainPagerAdapter mPagerAdapter;
	private LayoutInflater inflater;
	// 幻灯片切换动画
	Animation leftInAnimation;
	Animation leftOutAnimation;

	Context mycontext = this.getActivity();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so other members can inflate views after this call returns.
		this.inflater = inflater;
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		view = inflater.inflate(R.layout.main, container, false);
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getActivity());
		initMoveLine();
		JokeData.getInstance().setContext(this.getActivity());
		// Must be assigned before initJPush and initControls, because both read preferences.
		preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		// 初始化JPush
		initJPush();
		// 记录当前activity
		ActivityUtils.getInstance().pushActivity(getActivity());
	
		// 初始化控件
		initControls(view);
		
		// Each map is loaded from file only while the singleton has none; if the file read returns
		// null, an empty map is used instead.
		if (JokeData.getInstance().getIsUp() == null) {
			Object object = FileHelper.readObjectFromFile(getActivity(),
					"objects", "顶");

			if (object == null) {
				JokeData.getInstance().setIsUp(new HashMap<String, Boolean>());
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Boolean> map = (HashMap<String, Boolean>) object;
				JokeData.getInstance().setIsUp(map);

			}

		}
		if (JokeData.getInstance().getIsDown() == null) {
			Object object = FileHelper.readObjectFromFile(getActivity(),
					"objects", "倒");
			if (object == null) {
				JokeData.getInstance().setIsDown(new HashMap<String, Boolean>());
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Boolean> map = (HashMap<String, Boolean>) object;
				JokeData.getInstance().setIsDown(map);

			}
		}
	 
      ShareSDK.initSDK(this.getActivity());

		// 网络判断
		if (NetWorkHelper.detectNetWork(getActivity())) {
			// Stays hidden until handlerForAdv has ads to show; with no network it is left in its
			// layout state and no fetch runs.
			hideAdvImageLayout.setVisibility(View.GONE);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					loadTopAdInfo(); // 幻灯片图片
				}
			});
			thread.start();
		}

		// 返回该页面的视图
		return view;
	}
	
	private int basicLenth; // 屏幕三分之一
	private int basicLenth_one; // 屏幕三分之二
	private TranslateAnimation animation; // 动画
	private TextView  nav_move_line;
	
	/**
	 * Works out the underline offsets for the three tabs; on a 1080 px wide screen basicLenth is
	 * 360 and basicLenth_one is 720.
	 */
	private void initMoveLine() {
		// 得到屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 线移动距离
		basicLenth = screenW / 3;
		basicLenth_one = basicLenth * 2;		
	}
	
	/**
	 * Synchronous network call through JokeProcess.getAdInfos, so it must not run on the UI
	 * thread.
	 */
	public LinkedList<JokeInfo> pullAdInfo() {
		LinkedList<JokeInfo> Alist = null;
		String host = "http://mobileapi1.jokeapp.example/sms/indexMidAd.do";
		// 根据indexMidAd.do接口获取中部广告
		Alist = com.torvenix.bll.JokeProcess.getAdInfos(host);
		return Alist;
	}

	// 获取幻灯片广告接口
	public void loadTopAdInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 首先后台取得相应的顶部广告图片
				esLink_TopAD = JokeProcess.EsLink(3711, false);
				Message msgAdv = new Message();
				// 取得后展示所有幻灯片
				handlerForAdv.sendMessage(msgAdv);
			}
		}).start();
	}

	/**
	 * Runs on the looper of the thread that built the fragment; with an empty or null ad list it
	 * only hides the flipper.
	 */
	private Handler handlerForAdv = new Handler() {
		@Override
		public void handleMessage(Message msgAdv) {
			// 展示顶部广告图片
			if (esLink_TopAD != null && esLink_TopAD.size() != 0) {
				// 隐藏幻灯图片
				hideAdvImageLayout
						.setOnClickListener(new android.view.View.OnClickListener() {
           
							@Override
							public void onClick(View arg0) {
								advFlipper.setVisibility(android.view.View.GONE);
								hideAdvImageLayout
										.setVisibility(android.view.View.GONE);
							}
						});
				try {
					if (esLink_TopAD != null && esLink_TopAD.size() > 0) {
						for (final  EditSystemField editSystemField : esLink_TopAD) {

							// 图片链接地址
							String imageUrl = editSystemField.getImageUrl();
							// Entries without an image URL get no view, so the flipper can end up
							// with fewer children than the list has entries.
							if (imageUrl == null || "".equals(imageUrl)) {
								continue;
							}
							// 设置根据分条广告块数自动调整图片大小
							LayoutParams lp = null;
							// Height keeps a 640:100 ratio to screen width, e.g. 1080 * 100 / 640
							// = 168 px with integer division.
							int[] widthHeight = ActivityUtils.getInstance()
									.getWidthHeight(getActivity());
							if (widthHeight != null) {
								lp = new LayoutParams(
										LayoutParams.FILL_PARENT,
										(widthHeight[0] * 100 / 640));// 高根据屏幕宽度等比例变化
																		// 640*100，自适应所有机型
							} else {
								// The fallback width of 480 gives a height of 75 px.
								int[] widthHeight2 = { 480, 800 };// 取不到屏幕尺寸时的默认值
								lp = new LayoutParams(
										LayoutParams.FILL_PARENT,
										(widthHeight2[0] * 100 / 640));// 高根据宽度等比例变化
							}
							ImageView advImg = new ImageView(getActivity());
							advImg.setLayoutParams(lp);
							// 设置点击事件
							advImg.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Tapping an ad opens its link URL with an ACTION_VIEW intent.
									Uri uri = Uri
											.parse(editSystemField.getLinkUrl());
									Intent itIntent = new Intent("android.intent.action.VIEW",
											uri);
									startActivity(itIntent);
								}
							});
							// Shows the default_adv drawable until the remote image arrives.
							AsynImageLoader.getInstance().showImageAsyn(advImg,
									editSystemField.getImageUrl(),
									R.drawable.default_adv);
							advFlipper.addView(advImg);
						}

						// 设置自动播放时间
						if (esLink_TopAD != null && esLink_TopAD.size() > 1) {
							scheduledExecutorService.scheduleAtFixedRate(
									new ViewPagerTask(), 2, 4, TimeUnit.SECONDS);
						}

						hideAdvImageLayout.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				hideAdvImageLayout.setVisibility(View.VISIBLE);
			} else {
				advFlipper.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Runs on the executor thread, so it only posts an empty message and the flip itself happens
	 * in handlerFlipper.
	 */
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			handlerFlipper.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Replaced in onDestroyView after shutdownNow, so a recreated view can schedule flips again.
	 */
	ScheduledExecutorService scheduledExecutorService = Executors
			.newSingleThreadScheduledExecutor();

	private Handler handlerFlipper = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			advFlipper.setInAnimation(leftInAnimation);
			advFlipper.setOutAnimation(leftOutAnimation);
			advFlipper.showNext();
		}
	};

	private TextView titleView;
	private ImageView contributeBtn;
	private ImageView header_loginBtn;
	SharedPreferences preferences;

	// 页面初始化
	public void initControls(View view) {
		// Loaded here so handlerFlipper can set both animations before each showNext.
		leftInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.left_in_animation);
		leftOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.right_out_animation);
		
		// 投稿按钮
		contributeBtn = (ImageView) view.findViewById(R.id.contribute_btn);
		contributeBtn.setOnClickListener(this);

		// 设置文字
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.app_name);

		// 幻灯广告flipper
		advFlipper = (ViewFlipper) view.findViewById(R.id.advFlipper);
		// 隐藏顶部广告图按钮
		hideAdvImageLayout = (RelativeLayout) view
				.findViewById(R.id.hideAdvImageLayout);
		contactus_title = (RelativeLayout) view
				.findViewById(R.id.contactus_title);
		
		progressBar = (ProgressBar) view.findViewById(R.id.mainProgressBar);

		// 顶部导航
		nav_news = (TextView) view.findViewById(R.id.nav_news);
		nav_hot = (TextView) view.findViewById(R.id.nav_hot);
		nav_random = (TextView) view.findViewById(R.id.nav_random);
		// 导航下方的移动线
		nav_move_line = (TextView) view.findViewById(R.id.nav_move_line);
	
		nav_news.setOnClickListener(this);
		nav_hot.setOnClickListener(this);
		nav_hot.setSelected(true);
		nav_random.setOnClickListener(this);
		// 顶部导航结束

		mainPager = (ViewPager) view.findViewById(R.id.mainViewPager);
		// Page order in the adapter fixes the tab index meaning used by pageFlag, changeTopNav and
		// onClick.
		mPagerAdapter = new MainPagerAdapter(this.getActivity());
		progressBar = (ProgressBar) view.findViewById(R.id.mainProgressBar);
		// 设置用户头像
		header_loginBtn = (ImageView) view.findViewById(R.id.user_header);
		header_loginBtn.setOnClickListener(this);
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn,
					getImageUrl(preferences), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new task is built here and again on every onResume, each time with the current
		// preferences.
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();

		mainPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Swipes and programmatic page changes both reach changeTopNav here, while
				// pageFlag still holds the old index.
				changeTopNav(arg0);
			}
		});

		mPagerAdapter.addTab(FirstFragment.class, null);
		mPagerAdapter.addTab(FreshFragment.class, null);
		mPagerAdapter.addTab(RadomFragment.class, null);
		
		mainPager.setAdapter(mPagerAdapter);
	}

	/**
	 * 顶部切换导航动画
	 * @param arg0
	 */
	public void changeTopNav(int arg0) {
		switch (arg0) {
		case 0:
			if (pageFlag == 1) {
				animation = new TranslateAnimation(basicLenth, 0, 0, 0);
				nav_news.setTextColor(Color.parseColor("#969696"));
				nav_news.setSelected(false);
			} else if (pageFlag == 2) {
				animation = new TranslateAnimation(basicLenth_one, 0, 0, 0);
				nav_random.setTextColor(Color.parseColor("#969696"));
				nav_random.setSelected(false);
			}
			nav_hot.setTextColor(Color.parseColor("#34a63d"));
			nav_hot.setSelected(true);
			break;
		case 1:
			if (pageFlag == 0) {
				animation = new TranslateAnimation(0, basicLenth, 0, 0);
				nav_hot.setTextColor(Color.parseColor("#969696"));
				nav_hot.setSelected(false);
			} else if (pageFlag == 2) {
				animation = new TranslateAnimation(basicLenth_one, basicLenth, 0, 0);
				nav_random.setTextColor(Color.parseColor("#969696"));
				nav_random.setSelected(false);
			}
			nav_news.setTextColor(Color.parseColor("#34a63d"));
			nav_news.setSelected(true);
			break;
		case 2:
			if (pageFlag == 0) {
				animation = new TranslateAnimation(0, basicLenth_one, 0, 0);
				nav_hot.setTextColor(Color.parseColor("#969696"));
				nav_hot.setSelected(false);
			}else if (pageFlag == 1) {
				animation = new TranslateAnimation(basicLenth, basicLenth_one, 0, 0);
				nav_news.setTextColor(Color.parseColor("#969696"));
				nav_news.setSelected(false);
			}
			nav_random.setTextColor(Color.parseColor("#34a63d"));
			nav_random.setSelected(true);
			break;
		default:
			break;
		}
		// 记录当前页面
		pageFlag = arg0;
		DefineSession.pageFlag = arg0;
		// fillAfter keeps the line at its end offset after the 300 ms slide, since the view itself
		// is not moved.
		animation.setFillAfter(true);
		animation.setDuration(300);
		nav_move_line.startAnimation(animation);
	}

	// 请求参数
	public List<NameValuePair> getUpDownNameValuePairs() {
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("type", "hotugc"));
		return nvp;
	}

	/**
	 * For nav taps, setCurrentItem fires onPageSelected when the page changes, so changeTopNav
	 * runs first with the old pageFlag; the assignments afterwards store the same index again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_header:// 点击用户头像
			// The "flag" extra of 4 is read by MyContributeActivity.
			Intent intent = new Intent(this.getActivity(), MyContributeActivity.class);
			intent.putExtra("flag", 4);
			this.getActivity().startActivity(intent);
			break;
		case R.id.contribute_btn:
			Intent intent2 = new Intent(this.getActivity(), ContributeActivity.class);
			startActivity(intent2);
			break;
		case R.id.nav_news:
			mainPager.setCurrentItem(1);
			// 更改flag
			pageFlag = 1;
			DefineSession.pageFlag = 1;
			break;
		case R.id.nav_hot:
			mainPager.setCurrentItem(0);
			pageFlag = 0;
			DefineSession.pageFlag = 0;
			break;
		case R.id.nav_random:
			mainPager.setCurrentItem(2);
			pageFlag = 2;
			DefineSession.pageFlag = 2;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * The avatar and the GetIntegralAsyncTask are refreshed on every resume, so changes made on
	 * other screens show up when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		
		if(adapterList.size()!=0){
			adapterList.get(0).notifyDataSetChanged();
			adapterList.get(1).notifyDataSetChanged();
			if(adapterList.size()>2){
				adapterList.get(2).notifyDataSetChanged();
			}
		}
		
		//个人中心刷新
		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn,
					getImageUrl(preferences), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//获取用户积分
		mGetIntegralAsyncTask = new GetIntegralAsyncTask(preferences);
		mGetIntegralAsyncTask.execute();
	}

	/**
	 * Stops the flip schedule and removes queued flip messages so no showNext reaches a destroyed
	 * view, and clears the static title reference so it does not outlive the view.
	 */
	@Override
	public void onDestroyView() {
		scheduledExecutorService.shutdownNow();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		handlerFlipper.removeCallbacksAndMessages(null);
		contactus_title = null;
		super.onDestroyView();
	}

	/**
	 * Static so refreshFillScreen can reach it without an instance; it is null between
	 * onDestroyView and the next initControls.
	 */
	private static RelativeLayout contactus_title;
	// 判断登录标志
	public static Boolean isLogin;
	private GetIntegralAsyncTask mGetIntegralAsyncTask;

	public int getCurrentPage() {
		return pageFlag;
	}

	/**
	 * Toggles the title bar only when the is_auto_full_screen preference is true and a view is
	 * live; otherwise it does nothing.
	 */
	public static void refreshFillScreen(boolean isGone, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		boolean isSrceenFull = pref
				.getBoolean("is_auto_full_screen", false);

		if (isSrceenFull && contactus_title != null) {
			if (isGone) {
				contactus_title.setVisibility(View.GONE);
			} else {
				contactus_title.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the custom notification layout, starts JPushInterface and registers the alias;
	 * exceptions are printed and then ignored.
	 */
	private void initJPush() {
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				getActivity(), R.layout.customize_notification_layout, R.id.icon,
				R.id.title, R.id.content);
		builder.statusBarDrawable = R.drawable.launch;
		builder.layoutIconDrawable = R.drawable.launch;
		String myAlias = getActivity().getString(R.string.pushAlias);
		try {
			JPushInterface.init(getActivity().getApplicationContext());
			JPushInterface.setDefaultPushNotificationBuilder(builder);
			// With is_push_joke false the alias passed is empty instead of the pushAlias string;
			// the preference defaults to true.
			boolean isPushJoke = preferences.getBoolean("is_push_joke", true);
			if (!isPushJoke) {
				myAlias = "";
			}
			JPushInterface.setAliasAndTags(getActivity(), myAlias, null,
					mAliasCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			// Per its own message, 6002 means the request timed out and should be retried after 60
			// s.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
			// Every result, success included, is logged at error level under the same tag.
			Log.e("Jpush error", logs);
		}
	};
}
