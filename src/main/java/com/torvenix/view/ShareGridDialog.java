/*
 * Builds a share sheet in code and shows it at the bottom of the screen. The sheet is a vertical
 * layout holding a title, a three-column grid backed by ShareGridAdapter, and a cancel button.
 * Callers hand over the text, picture URL and detail URL through setJokeDate before the user taps.
 * A tap on a grid cell passes those three values, plus the platform name at the same position in
 * allPlatName, to the ShareUtil singleton and then dismisses the dialog. If setJokeDate was never
 * called, all three values are still null when the share runs.
 */
package com.torvenix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.ui.ShareGridAdapter;
import com.torvenix.util.share.ShareUtil;
import com.elraro.joke.R;

/**
 * 分享对话框（ShareGridPopWin 的 Dialog 版，只有分享网格和取消）：显示在屏幕底部，
 * 点击某个平台后用 ShareUtil 分享 setJokeDate 给出的内容并关闭。
 */
public class ShareGridDialog extends Dialog {
	// 与 ShareGridAdapter 中各项的位置一一对应
	private String[] allPlatName = { "Wechat", "WechatMoments", "SinaWeibo", "QQ", "QZone", "sms" };
	/**
	 * Set only by setJokeDate and read when a grid cell is tapped; null until setJokeDate is
	 * called.
	 */
	private String content;
	private String picUrl;
	private String detailUrl;

	public ShareGridDialog(final Context context) {
		super(context);
		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 12 dp to pixels; for example, density 2.0 gives 24 px. The same value is used
		// for the root padding, the grid's row spacing and both top margins.
		int padding = (int) (12 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText("分享到");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView gridView = new MyGrideView(context);
		gridView.setNumColumns(3);
		gridView.setGravity(Gravity.CENTER);
		gridView.setVerticalSpacing(padding);
		// A transparent selector means a tapped cell draws no highlight behind it.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new ShareGridAdapter(context));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes allPlatName directly, so the adapter must not report more
				// cells than the array holds (six); a larger position would throw
				// ArrayIndexOutOfBoundsException.
				ShareUtil.getInstance().share(content, picUrl, context, allPlatName[position], detailUrl);
				dismiss();
			}
		});
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		gridParams.topMargin = padding;
		root.addView(gridView, gridParams);

		Button cancelBtn = new Button(context);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = padding;
		root.addView(cancelBtn, cancelParams);

		setContentView(root);
		// Tapping outside the sheet dismisses it, just like the cancel button does.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Called after setContentView so the window spans the full screen width and only as tall
		// as its content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
	}

	/**
	 * @param content 分享的文字
	 * @param picUrl 分享的图片地址
	 * @param detailUrl 详情页地址
	 */
	public void setJokeDate(String content, String picUrl, String detailUrl) {
		this.content = content;
		this.picUrl = picUrl;
		this.detailUrl = detailUrl;
	}
}
