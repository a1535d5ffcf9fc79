/*
 * Runs a full-screen, half-dimmed popup for one joke that offers platform sharing through a grid
 * plus copy, delete and favourite actions. Network work such as the favourite lookup, delete and
 * add-favourite runs on new threads and reports back through two Handlers, which update labels,
 * show toasts and dismiss on the UI side. Callers must pass the joke text and URLs through
 * setJokeDate before a grid item or copy is used, and may call setMyJoke to reveal the delete row.
 * userName and currentJokeId are static, so each new popup overwrites them for every instance.
 */
package com.torvenix.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.FavCommentActivity;
import com.torvenix.ui.ShareGridAdapter;
import com.torvenix.util.UserUtils;
import com.torvenix.util.share.ShareUtil;
import com.elraro.joke.R;

public class ShareGridPopWin extends PopupWindow implements View.OnClickListener {
	String content;
	String picUrl;
	/**
	 * Static, so it holds the id of the most recently constructed popup; popJokeId keeps this
	 * instance's own id.
	 */
	static String currentJokeId; // 当前笑话的id
	private String popJokeId; // 本弹窗对应的笑话id
	/**
	 * Read from UserUtils at construction; an empty string is treated as not logged in by the
	 * favourite button.
	 */
	static String userName; // 用户名
	private String detailUrl;// 笑话分享的url信息

	private Context context;
	private View mMenuView;
	private Button cancelBtn;
	private GridView gridView;
	private TextView mycollect_tv;
	private Button mycollect_btn;

	// 与分享网格中各项的位置一一对应
	private String[] allPlatName = { "Wechat", "WechatMoments",
			"SinaWeibo", "QQ", "QZone", "sms" };
	private Button mycopy_btn;
	private Button mydelete;
	private LinearLayout copyLin;
	private LinearLayout collectionLin;
	private String addFavUrl = "http://api.example/joke/favJson.do?";
	private JokeInfo joke;
	private boolean isMyJoke = false;
	private boolean hideCollection = true;

	/**
	 * Result codes: 1 marks the joke as favoured, 2 and 3 report delete success or failure, and 0
	 * re-checks favourite status on the handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (JokeProcess.isFav(userName, popJokeId)) {
					mycollect_tv.setText("取消收藏");
				}
				break;
			case 1:
				mycollect_tv.setText("取消收藏");
				break;
			case 2:// 删除成功
				dismiss();
				Intent intent = new Intent();
				intent.setAction("com.elraro.updateUI");
				// Listeners for this action receive position 3 so they know which page to refresh
				// after the delete.
				intent.putExtra("position", 3);
				context.sendBroadcast(intent);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:// 删除失败
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Receives add-favourite results; msg.obj carries the joke id used as the key in the shared
	 * favourite map.
	 */
	final Handler collectHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 收藏异常
				Toast.makeText(context, "收藏失败!", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 收藏成功
				// The label text decides the direction: if it already shows 取消收藏 the success is
				// treated as a removal, otherwise as an addition, and the label flips either way.
				if (mycollect_tv.getText().toString().equals("取消收藏")) {
					JokeData.getInstance().getIsFavMap().remove(msg.obj);
					Toast.makeText(context, "取消收藏成功!", Toast.LENGTH_SHORT)
							.show();
					mycollect_tv.setText("收藏");
				} else {
					JokeData.getInstance().getIsFavMap().put((String) msg.obj, true);
					Toast.makeText(context, "收藏成功!", Toast.LENGTH_SHORT).show();
					mycollect_tv.setText("取消收藏");
				}

				break;
			case 2:// 取消收藏
				Toast.makeText(context, "取消收藏成功!", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every result code so a favourites screen reflects the change at once.
			if (context instanceof FavCommentActivity) {
				((FavCommentActivity) context).updateUI();

			}
		}

	};

	public ShareGridPopWin(Context context, View.OnClickListener itemsOnClick,
			String jokeId) {
		super(context);
		this.context = context;
		currentJokeId = jokeId;
		popJokeId = jokeId;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.share_gridview, null);
		userName = UserUtils.getAccount(context);
		gridView = (GridView) mMenuView.findViewById(R.id.myGrid);
		gridView.setAdapter(new ShareGridAdapter(context));
		mycopy_btn = (Button) mMenuView.findViewById(R.id.mycopy);
		mycopy_btn.setOnClickListener(this);
		mydelete = (Button) mMenuView.findViewById(R.id.mydelete);
		copyLin = (LinearLayout) mMenuView.findViewById(R.id.copyLin);
		collectionLin = (LinearLayout) mMenuView
				.findViewById(R.id.collectionLin);
		mydelete.setOnClickListener(this);
		// isMyJoke still holds its initial false here; the delete row is shown through setMyJoke
		// after construction.
		if (isMyJoke) {
			mMenuView.findViewById(R.id.deleteLin).setVisibility(
					View.VISIBLE);
		}

		mycollect_tv = (TextView) mMenuView.findViewById(R.id.mycollect_tv);
		// Queries favourite status off the UI thread and posts code 1 only when the joke is
		// already favoured, so the label stays at its layout default otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (JokeProcess.isFav(userName, popJokeId)) {

					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
		mycollect_btn = (Button) mMenuView.findViewById(R.id.mycollect);
		mycollect_btn.setOnClickListener(this);
		cancelBtn = (Button) mMenuView.findViewById(R.id.shareCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes allPlatName, so the grid adapter must list exactly
						// these six platforms in the same order; content, picUrl and detailUrl are
						// null unless setJokeDate ran first.
						ShareUtil.getInstance().share(content, picUrl, context, allPlatName[position], detailUrl);
						dismiss();
					}
				});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// y is relative to mMenuView, so a release above the title bar's top edge means a
				// tap in the dimmed area and closes the popup.
				int height = mMenuView.findViewById(R.id.shareTitleLiner)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that do
				// not dismiss.
				return true;
			}
		});
	}

	public boolean isMyJoke() {
		return isMyJoke;
	}

	/**
	 * Setting false does not hide a row that an earlier true call already made visible.
	 */
	public void setMyJoke(boolean isMyJoke) {
		this.isMyJoke = isMyJoke;
		if (isMyJoke) {
			mMenuView.findViewById(R.id.deleteLin).setVisibility(
					View.VISIBLE);
		}
	}

	public void setJokeDate(String content, String picUrl, String detailUrl) {
		this.content = content;
		this.picUrl = picUrl;
		this.detailUrl = detailUrl;
	}

	public void setJokeDate(String content, String picUrl, String detailUrl,
			JokeInfo joke) {
		this.content = content;
		this.picUrl = picUrl;
		this.detailUrl = detailUrl;
		this.joke = joke;
	}

	/**
	 * hideCollection must not be null, since unboxing it for the check would throw; false swaps
	 * the copy row for the collection row.
	 */
	public ShareGridPopWin(Context context, View.OnClickListener itemsOnClick,
			String jokeId, Boolean hideCollection) {
		this(context, itemsOnClick, jokeId);
		this.hideCollection = hideCollection;
		if (!hideCollection) {
			copyLin.setVisibility(View.GONE);
			collectionLin.setVisibility(View.VISIBLE);
		}
	}

	public GridView getGridView() {
		return gridView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycopy:

			ClipboardManager clipboard =
					(ClipboardManager)context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies whatever content setJokeDate last stored for this popup.
			clipboard.setText(content);
			Toast.makeText(context, "段子内容已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case R.id.mydelete:
			// The delete request identifies the joke by popJokeId and the account by userName;
			// JokeProcess reports back through mHandler with codes 2 or 3.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String deleteUrl = "http://api.example/joke/delJokeJson.do?id="
							+ popJokeId + "&acc=" + userName;
					JokeProcess.deleteJoke(deleteUrl, mHandler);
				}
			}).start();
			break;
		case R.id.mycollect:// 我的收藏
			// An empty account sends the user to log in instead of starting a request.
			if ("".equals(userName)) {

				Toast.makeText(context, "请先到个人中心登录！", Toast.LENGTH_SHORT).show();
				UserUtils.jumpToLoginActivity(context);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The same button both adds and removes; collectHandler decides which by
						// the current label.
						String favType = "detail";
						JokeProcess.addFav(addFavUrl, userName, popJokeId,
								favType, collectHandler);
					}
				}).start();
			}
			break;
		}
	}
}
