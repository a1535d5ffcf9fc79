/*
 * Main browser screen: a JavaScript-enabled WebView opens a fixed start page, and a bottom menu
 * gives back, forward, favorite and menu actions. Each finished page load is stored in the history
 * table and updates the back and forward icons. A shared-preference flag "is_full_screen" is read
 * in onResume to hide or show the bottom menu; showBottomMenu clears it. Favorite and menu taps
 * open a PopWin in mode 1 or 0, and the back key walks WebView history before asking PopWin about
 * exiting.
 */
package com.elraro.joke;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.elraro.joke.dao.IHistoryJokeItemDao;
import com.elraro.joke.dao.IJokeItemDao;
import com.elraro.joke.dao.impl.HistoryJokeItemDaoImpl;
import com.elraro.joke.dao.impl.JokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.model.JokeItem;
import com.elraro.joke.utils.CheckUpdateUitls;

public class MainActivity extends BaseActivity implements OnClickListener {

	private WebView mWebView;
	private View mMenuContianer;
	private ImageButton mIBtnMenuBack;
	private ImageButton mIBtnMenuFavorite;
	private ImageButton mIBtnMenuForward;
	private ImageButton mIBtnMenuMenu;
	/**
	 * Start page, loaded once in onCreate; later pages come from links or from a "url" extra in
	 * onNewIntent.
	 */
	private String mUrl = "http://joke.example/proxy/sms/index_cpb.jsp";
	private ProgressBar mProgressBar;
    private ImageButton mIBtnFullScreen;
    private PopWin mPopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views must be found before initBottomMenu, initWebView and setListener use them.
		// JavaScript and the clients are set before loadUrl, so the first page already uses them.
		initView();
		// 初始化底部菜单
		initBottomMenu();
		
		initWebView();
		mWebView.loadUrl(mUrl);
		setListener();
		// 检查更新
		CheckUpdateUitls.checkUpdate(this);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		mIBtnMenuBack.setOnClickListener(this);
		mIBtnMenuFavorite.setOnClickListener(this);
		mIBtnMenuForward.setOnClickListener(this);
		mIBtnMenuMenu.setOnClickListener(this);
		mIBtnFullScreen.setOnClickListener(this);
	}

	private void initBottomMenu() {
		mMenuContianer = findViewById(R.id.menu_container);
		mIBtnMenuBack = (ImageButton)mMenuContianer.findViewById(R.id.ibtn_menu_back);
		mIBtnMenuFavorite = (ImageButton) mMenuContianer.findViewById(R.id.ibtn_menu_favorite);
		mIBtnMenuForward = (ImageButton) mMenuContianer.findViewById(R.id.ibtn_menu_forward);
		mIBtnMenuMenu = (ImageButton) mMenuContianer.findViewById(R.id.ibtn_menu_menu);
		mIBtnFullScreen = (ImageButton) findViewById(R.id.ibtn_cancle_full_screen);
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.wv_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
		mPopWin = new PopWin(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		setWebViewClient();
	}

	private void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every completed load, reloads included, so the same URL can be recorded
				// in history many times.
				JokeItem jokeItem = new JokeItem(view.getTitle(), url);
				// 如果为无标题网页，添加为无标题
				if (view.getTitle() == null || "".equals(view.getTitle())) {
					jokeItem.setJokeTitle(getString(R.string.tv_no_title));
				}
				// 存储历史
				IHistoryJokeItemDao histroyJokeItemDao = new HistoryJokeItemDaoImpl(new DBHelper(MainActivity.this));
				histroyJokeItemDao.insert(jokeItem);

				// The icons are refreshed only when a load finishes, so they can lag behind during
				// navigation.
				if (view.canGoBack()) {
					mIBtnMenuBack.setImageResource(R.drawable.ic_bottom_menu_back);
				} else {
					mIBtnMenuBack.setImageResource(R.drawable.ic_bottom_menu_back_disable);
				}

				if (view.canGoForward()) {
					mIBtnMenuForward.setImageResource(R.drawable.ic_bottom_menu_forward);
				} else {
					mIBtnMenuForward.setImageResource(R.drawable.ic_bottom_menu_forward_disable);
				}
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is shown while progress is below 100 and hidden at
				// exactly 100.
				if (newProgress < 100) {
					// Each callback below 100 re-shows the bar, so it stays visible through a load
					// and is hidden only on exactly 100.
					mProgressBar.setVisibility(View.VISIBLE);
				}
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handed entirely to goBack. Its false result, when there is no history,
		// reports the key as unhandled after PopWin's exit prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.ibtn_cancle_full_screen:
            showBottomMenu();
            break;
		case R.id.ibtn_menu_back:
			// Unlike the forward button, this calls goBack with no canGoBack check.
			mWebView.goBack();
			break;
		case R.id.ibtn_menu_forward:
			goForward();
			break;
		case R.id.ibtn_menu_menu:
			showMenu();
			break;
		case R.id.ibtn_menu_favorite:
            showFavorite();
			break;
		default:
			break;
		}
	}

	public void showBottomMenu() {
	    // Clears the full-screen flag, so the next onResume keeps the menu visible. hideBottomMenu
	    // does not set the flag itself.
	    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("is_full_screen", false).commit();
        mIBtnFullScreen.setVisibility(View.GONE);
		mMenuContianer.setVisibility(View.VISIBLE);
	}

	private void showMenu() {
	    // Mode 0 for the menu button and mode 1 for the favorite button; the same PopWin is
	    // reused, anchored at the tapped button.
	    mPopWin.setMode(0);
		mPopWin.show(mIBtnMenuMenu);
	}

	private void showFavorite() {
	    mPopWin.setMode(1);
        mPopWin.show(mIBtnMenuFavorite);
	}

	private void goForward() {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	public boolean goBack() {
		// 如果可以回退就回退到上一页，反之询问退出客户端
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			// Only with no page left to go back to; goBack then returns false.
			mPopWin.isEexitClient();
		}

		return false;
	}

	public void hideBottomMenu() {
		mMenuContianer.setVisibility(View.GONE);
        mIBtnFullScreen.setVisibility(View.VISIBLE);
	}

	public void refresh() {
		mWebView.reload();
	}
	
	@Override
	protected void onResume() {
	    // Restores the bottom-menu state saved in preferences before the activity becomes visible.
	    // The default false means the menu is shown.
	    if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("is_full_screen", false)){
	        hideBottomMenu();
	    }else{
	        showBottomMenu();
	    }
		super.onResume();
	}

	public JokeItem getJokeItem() {
		// Starts from the WebView's current title and URL. If the joke table already has a row for
		// that URL, the stored item replaces it, so callers can see whether the page is saved.
		JokeItem jokeItem = new JokeItem();
		jokeItem.setJokeTitle(mWebView.getTitle());
		jokeItem.setJokeUrl(mWebView.getUrl());
		IJokeItemDao jokeItemDao = new JokeItemDaoImpl(new DBHelper(this));
		JokeItem item = jokeItemDao.getJokeItem(mWebView.getUrl());
		if (item != null) {
			jokeItem = item;
		}
		return jokeItem;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		// An intent without a "url" extra leaves the current page as it is.
		if (url != null){
			mWebView.loadUrl(url);
		}
		super.onNewIntent(intent);
	}

	@Override
	public void finish() {
		// Releases WebView memory and halts any load in progress before the activity is finished.
		mWebView.freeMemory();
		mWebView.stopLoading();
		super.finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
