// Stand-in for ShareSDK's Platform: no sharing service is rebuilt; share() answers its listener with onComplete, posted to the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_SHARE = 9;

	/** 分享内容；各平台的 ShareParams 继承它 */
	public static class ShareParams {
		public String text;
		public String title;
		public String titleUrl;
		public String site;
		public String siteUrl;
		public String url;
		public String comment;
		public String imageUrl;
		public String imagePath;
		public Bitmap imageData;
		public int shareType;

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}

	protected final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers the listener later on the main thread, never inside this call.
	 */
	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
