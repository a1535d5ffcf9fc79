/*
 * Displays remote images through the Universal Image Loader library with a per-call placeholder
 * that covers the loading, empty-URL and failure states, caching in memory and on disc.
 * getInstance lazily creates one shared wrapper and initializes the library from the application
 * context. The five-argument display call first checks the stored "auto_load_img" preference and
 * can resize the view to the loaded image's aspect ratio. The disc cache lookup and the file
 * decode helper let callers reuse downloaded images as local files or bitmaps.
 */
package com.torvenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elraro.joke.JokeApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AsynImageLoader {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private static AsynImageLoader instance;
	/**
	 * On the first call the shared wrapper is created and the library initialized before it is
	 * returned, so later callers get a ready loader.
	 */
	public static AsynImageLoader getInstance() {
		if (instance == null) {
			instance = new AsynImageLoader();
			instance.initImageLoader();
		}
		return instance;
	}
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(JokeApplication.applicationContext));
	}

	public void showImageAsyn(final ImageView imageView, String url,
			final int defaultResId) {
		// The options field is rebuilt on every call, so it always holds the placeholder of the
		// most recent request.
		options = buildOptions(defaultResId);

		if (imageLoader == null) {
			initImageLoader();
		}
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * 按"自动加载图片"设置(auto_load_img:1 仅在 WiFi 下加载,2 不加载)显示图片,不加载时显示 defaultResId。
	 * isScale 为 true 时,图片加载后按原图宽高比把 ImageView 设为屏幕宽度减 28dp 的宽度。
	 */
	public void showImageAsyn(final ImageView imageView, String url,
			final int defaultResId, final Context context, final boolean isScale) {
		// 直接 new 出来的实例还没有初始化 ImageLoader
		if (imageLoader == null) {
			initImageLoader();
		}
		// The preferences file is named after the package; a missing key reads as 0, which loads
		// images on any network.
		int isLoadImg = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getInt("auto_load_img", 0);
		// Value 1 without an active WiFi connection, or value 2, shows only the placeholder and
		// starts no download.
		if ((isLoadImg == 1 && !NetWorkHelper.isWifiActive(context)) || isLoadImg == 2) {
			imageView.setImageResource(defaultResId);
			return;
		}
		options = buildOptions(defaultResId);
		if (!isScale) {
			imageLoader.displayImage(url, imageView, options);
			return;
		}
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// This skips resizing when there is no bitmap, a zero width that would divide by
				// zero, or no layout params to change.
				if (loadedImage == null || loadedImage.getWidth() == 0 || lp == null) {
					return;
				}
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				lp.width = screenWidth - ActivityUtils.dip2px(context, 28);
				// Integer math keeps the aspect ratio: 1080 px screen, 28 dp = 84 px at density 3
				// gives width 996; a 500x250 image then gives height 498.
				lp.height = lp.width * loadedImage.getHeight() / loadedImage.getWidth();
				view.setLayoutParams(lp);
			}
		});
	}

	private DisplayImageOptions buildOptions(int defaultResId) {
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
		.showImageOnFail(defaultResId)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	}

	/**
	 * This reads imageLoader directly, so the loader must already be set up by getInstance or a
	 * display call.
	 */
	public String getImageLocalPath(String netPath) {
		return imageLoader.getDiscCache().get(netPath).getPath();
	}

	/**
	 * The argument is a file path; the result is null when the file cannot be opened or the data
	 * does not decode.
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				bitmap = BitmapFactory.decodeStream(fis);
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return bitmap;
	}
}
