/*
 * Shows a row of five share-platform icons and tracks which one the user picked, so a caller can
 * read the chosen platform name through getCurrentPlatName. The constructor inflates the row,
 * keeps each icon and attaches one shared Listener to all of them. A click maps the view id to a
 * platform NAME constant and an index into the two icon arrays, and clickEvent swaps that icon to
 * its highlighted image while restoring the previous one.
 */
package com.torvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.elraro.joke.R;

/**
 * 自定义View，分享底部菜单
 * 
 */
public class ShareFootView extends LinearLayout {
	/**
	 * presSelectedIndex and previewSelectedView together describe the last pick; -1 and null mean
	 * nothing has been picked yet.
	 */
	private int presSelectedIndex = -1;
	private View previewSelectedView;
	/**
	 * Stays empty until the first click, so getCurrentPlatName returns "" before any icon is
	 * tapped.
	 */
	private String currentSelecedName = "";
	/**
	 * Both icon arrays follow the same order as the switch indices 0 to 4: sina, tx, renren,
	 * qzone, micro message.
	 */
	private int[] enableIcos = { R.drawable.sina_microblog_click,
			R.drawable.tx_microblog_click, R.drawable.renren_click,
			R.drawable.qq_qzone_click, R.drawable.mircro_message_click };

	private int[] disableIcos = { R.drawable.sina_microblog,
			R.drawable.tx_microblog, R.drawable.renren, R.drawable.qq_qzone,
			R.drawable.mircro_message };
	private ImageView sina_image;
	private ImageView wechat_image;
	private ImageView renren_image;
	private ImageView qqQone_image;
	private ImageView sms_image;

	public ShareFootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflated row is wrapped in this LinearLayout and sized to fill it.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.share_foot, null);
		sina_image = (ImageView) contentView.findViewById(R.id.sina_microblog);
		wechat_image = (ImageView) contentView.findViewById(R.id.tx_microblog);
		renren_image = (ImageView) contentView.findViewById(R.id.renren);
		qqQone_image = (ImageView) contentView.findViewById(R.id.qq_qzone);
		sms_image = (ImageView) contentView.findViewById(R.id.mircro_message);
		addView(contentView, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		Listener listener = new Listener();
		// 注册点击事件监听器
		sina_image.setOnClickListener(listener);
		wechat_image.setOnClickListener(listener);
		renren_image.setOnClickListener(listener);
		qqQone_image.setOnClickListener(listener);
		sms_image.setOnClickListener(listener);

	}

	/**
	 * this method， return the current selected platform name
	 * 
	 * @return a String refer the platform name
	 */
	public String getCurrentPlatName() {
		return currentSelecedName;
	}

	/**
	 * 控件点击事件处理方法
	 * 
	 * @param name
	 * @param view
	 * @param enableImageIndex
	 */
	private void clickEvent(String name, View view, int enableImageIndex) {
		// For example, tapping renren (index 2) after sina (index 0) sets renren to enableIcos[2]
		// and sina back to disableIcos[0]; tapping the same icon twice leaves it highlighted
		// because of the identity check.
		ImageView imageView = (ImageView) view;
		currentSelecedName = name;
		imageView.setImageResource(enableIcos[enableImageIndex]);
		if (previewSelectedView != null && presSelectedIndex != -1
				&& previewSelectedView != imageView) {
			((ImageView) previewSelectedView)
					.setImageResource(disableIcos[presSelectedIndex]);
		}
		previewSelectedView = imageView;
		presSelectedIndex = enableImageIndex;
	}

	class Listener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids not listed here fall through with no change to the selection.
			switch (v.getId()) {
			case R.id.sina_microblog:// 新浪微博
				clickEvent(SinaWeibo.NAME, v, 0);
				break;
			case R.id.tx_microblog:// 腾讯微博
				clickEvent(TencentWeibo.NAME, v, 1);
				break;
			case R.id.renren:// 人人网
				clickEvent(Renren.NAME, v, 2);
				break;
			case R.id.qq_qzone:// QQ空间
				clickEvent(QQ.NAME, v, 3);
				break;
			case R.id.mircro_message:// 微信
				clickEvent(Wechat.NAME, v, 4);
				break;
			}
		}

	}
}
