/*
 * Shows a web page under a title bar built in code. onCreate reads the "title" and "adlink"
 * extras, builds the view tree, configures the WebView and then loads the link. The bar's back
 * button finishes the activity, while the hardware back key first steps back through the page
 * history. A thin progress bar under the title tracks loading and hides at 100, and the WebView is
 * destroyed with the activity.
 */
package com.torvenix.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenix.util.ActivityUtils;

/**
 * 广告页：在WebView里打开Intent里的"adlink"，标题栏显示"title"。界面在代码里搭建。
 */
public class AdPullShowActivity extends BaseActivity {

	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String adlink = getIntent().getStringExtra("adlink");

		// Must run before initWebView, because buildContentView is what creates mWebView and
		// mProgressBar.
		setContentView(buildContentView(title));
		initWebView();
		// With a null or empty link nothing is loaded and the page stays blank.
		if (!TextUtils.isEmpty(adlink)) {
			mWebView.loadUrl(adlink);
		}
	}

	private View buildContentView(String title) {
		// Sets the bar's height and the size of the square back button and right spacer, so at
		// density 2 all three are 96px.
		int barHeight = ActivityUtils.dip2px(this, 48);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏：返回按钮 + 标题
		LinearLayout topBar = new LinearLayout(this);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		root.addView(topBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

		ImageButton back = new ImageButton(this);
		back.setImageResource(android.R.drawable.ic_menu_revert);
		back.setBackgroundColor(Color.TRANSPARENT);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.addView(back, new LinearLayout.LayoutParams(barHeight, barHeight));

		TextView titleView = new TextView(this);
		titleView.setText(title == null ? "" : title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		// Zero width with weight 1 gives the title all the space left between the two square
		// slots.
		topBar.addView(titleView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		// 右侧留出与返回按钮同宽的空位，使标题居中
		topBar.addView(new View(this), new LinearLayout.LayoutParams(barHeight, barHeight));

		mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		root.addView(mProgressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ActivityUtils.dip2px(this, 3)));

		mWebView = new WebView(this);
		// Zero height with weight 1 lets the WebView fill whatever is left below the bar and the
		// progress bar.
		root.addView(mWebView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only http and https links are loaded into this same WebView; for any other
				// scheme false is returned and the WebView handles the URL itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
					return true;
				}
				return false;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Hidden once loading reports 100, and shown again as soon as a new load reports
				// less.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The null check covers an onCreate that ended before buildContentView created the
		// WebView.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
