/*
 * Hosts a swipeable pager with a tab strip whose tab titles come from one of four fixed label
 * sets, chosen by the integer passed through newInstance. onCreateView finds the pager and tabs
 * and builds the receiver. onActivityCreated then reads the argument, attaches the adapter and
 * tabs, picks a starting page from the host activity's "type" intent extra, and registers the
 * receiver. An update broadcast replaces one page's fragment with a new PTRFragment. Position 2
 * first asks the server on a background thread and passes the answer back to the main thread
 * through a Handler, which then swaps the page or shows a dialog.
 */
package com.torvenix.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.UpDownResult;
import com.elraro.joke.JokeApplication;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.DialogUtil;
import com.elraro.joke.R;

public class MainFragment extends Fragment {

	/**
	 * Label sets selected by the flag argument: 0 uses TEXT1, 1 TEXT2, 2 TEXT3 and 3 TEXT4, and
	 * the array length sets how many tabs the adapter gets.
	 */
	private static String[] TEXT1 = {"已通过","审核中","未通过"};
	private static String[] TEXT2 = {"回复","@我","顶","新粉丝"};
	private static String[] TEXT3 = {"商城商品","抽奖","我的兑换"};
	private static String[] TEXT4 = {"投稿","关注","粉丝"};
	private MVPAdapter mAdapter;

	private MyViewPager mViewPager;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private int flag;
	/**
	 * 广播
	 */
	private UpdateBroadcastReceiverHelper mBroadCast;
	/**
	 * Stores flag in the arguments Bundle so it survives fragment re-creation; onActivityCreated
	 * reads it back from there.
	 */
	public static MainFragment newInstance(int flag){
		MainFragment mainFragment = new MainFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("flag", flag);
		mainFragment.setArguments(bundle);
		return mainFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);

		mViewPager	=	(MyViewPager) view.findViewById(R.id.mvp_pager);

		mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

		mViewPager.setTransitionEffect(MyViewPager.TransitionEffect.Standard);
		// Keeps up to two pages on each side of the current one alive instead of re-creating them
		// on each swipe.
		mViewPager.setOffscreenPageLimit(2);

		mBroadCast = new UpdateBroadcastReceiverHelper();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/**
		 * 获取传过来的参数
		 */
		flag = getArguments().getInt("flag");

		// A flag outside 0..3 leaves mAdapter null, so the pager is given no adapter.
		if(flag == 0){
			mAdapter =	new MVPAdapter(getActivity().getSupportFragmentManager(), mViewPager, TEXT1,flag);
		}else if(flag == 1){
			mAdapter =	new MVPAdapter(getActivity().getSupportFragmentManager(), mViewPager,TEXT2,flag);
		}else if(flag == 2){
			mAdapter =	new MVPAdapter(getActivity().getSupportFragmentManager(), mViewPager,TEXT3,flag);
		}else if(flag ==3){
			mAdapter =	new MVPAdapter(getActivity().getSupportFragmentManager(), mViewPager,TEXT4,flag);
		}
		
		mViewPager.setAdapter(mAdapter);

		mPagerSlidingTabStrip.setViewPager(mViewPager);

		mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.main_top_color));

		mPagerSlidingTabStrip.updateHorizonalBackground(0);

		ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
		params.height = ActivityUtils.getInstance().getWidthHeight(getActivity())[1];

		mViewPager.setLayoutParams(params);

		String type	= getActivity().getIntent().getStringExtra("type");
		// A missing extra defaults to "c" and starts on page 0; "a" opens page 1, "f" page 3, and
		// any other value keeps the pager's default page.
		type = type == null ? "c" : type;
		if(type.equalsIgnoreCase("c")){
			mViewPager.setCurrentItem(0);

		}else if(type.equalsIgnoreCase("a")){
			mViewPager.setCurrentItem(1);
		}else if(type.equalsIgnoreCase("f")){
			mViewPager.setCurrentItem(3);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elraro.updateUI");

		getActivity().registerReceiver(mBroadCast, filter);
	}


	/**
	 * Rebuilds the tabs with the TEXT1 labels followed by the three counts held in
	 * JokeApplication, so a count of 5 gives TEXT1[0]+"(5)". Flag is always 0 here, and the tab
	 * strip is re-attached and restyled as in onActivityCreated.
	 */
	public void updateAdapter(){
		String[] tmpStrings = {TEXT1[0]+"("+JokeApplication.mHasVerifiedCount+")",
				TEXT1[1]+"("+JokeApplication.mVerifingCount+")", 
				TEXT1[2]+"("+JokeApplication.mNotVerified+")"};

		mAdapter =	new MVPAdapter(getActivity().getSupportFragmentManager(), mViewPager, tmpStrings,0);
		mViewPager.setAdapter(mAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.main_top_color));
		mPagerSlidingTabStrip.updateHorizonalBackground(0);
	}

	public class UpdateBroadcastReceiverHelper extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equalsIgnoreCase("com.elraro.updateUI")){
				// A missing position extra defaults to 0, which replaces the page at index 2.
				int position 	= intent.getIntExtra("position", 0);

				if(position == 0){
					//粉丝
					mViewPager.setObjectForPosition(PTRFragment.newInstance("fans"),2);
				}else if(position == 1){
					//关注
					mViewPager.setObjectForPosition(PTRFragment.newInstance("focus"),1);
				}else if(position == 2){
					// Position 2 runs the server check off the main thread, so
					// notifyDataSetChanged below runs before the reply arrives and the real swap
					// happens later in mHandler1.
					new Thread(hasdefaultAddress).start();
				}
				else if(position == 3){
					//投稿
					mViewPager.setObjectForPosition(PTRFragment.newInstance("1"),0);
				}

				mAdapter.notifyDataSetChanged();
			}		
		}
		//判断是否已经设置了默认的地址
		Runnable hasdefaultAddress = new Runnable() {
			public void run() {
				// A null result ends the thread without a message, leaving the page unchanged.
				UpDownResult r = JokeProcess.defaultAddress(JokeApplication.accout);
				if(r == null) return;
				if("1".equals(r.getResult())){
					Message msg = new Message();
					msg.what = 0;
					mHandler1.sendMessage(msg);
				}
				else{
					Message msg = new Message();
					msg.what = 1;
					mHandler1.sendMessage(msg);
				}
			}

		};

		/**
		 * Created with the no-argument constructor while the receiver is built on the main thread
		 * in onCreateView, so it binds to the main Looper and handleMessage may touch views.
		 */
		private Handler mHandler1 = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch(msg.what){
				//已设置了默认地址的请求
				case 0:
					mViewPager.setObjectForPosition(PTRFragment.newInstance("prize"),1);
					mAdapter.notifyDataSetChanged();
					break;
				case 1:
					// The reply can arrive after the fragment is detached, when getActivity()
					// returns null.
					if(getActivity() != null){
						DialogUtil.showDialog(getActivity(), "请先添加收货地址再抽奖", true);
					}
					break;

				}

			}
		};
	}

	// Registered once, in onActivityCreated: unregistered once, here (not in each onStop).
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mBroadCast);
	}
}
