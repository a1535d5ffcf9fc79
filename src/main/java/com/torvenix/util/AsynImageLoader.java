package com.torvenix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elraro.joke.JokeApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AsynImageLoader {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private static AsynImageLoader instance;
	/**
	 * Lazily creates the single instance and initializes the shared ImageLoader once; later calls
	 * reuse both.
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
		// Options are rebuilt on every call so that defaultResId shows while loading, for an empty
		// url and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultResId)
		.showImageForEmptyUri(defaultResId)
		.showImageOnFail(defaultResId)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();

		imageLoader.displayImage(url, imageView, options);
	}

	public String getImageLocalPath(String netPath) {
		return imageLoader.getDiscCache().get(netPath).getPath();
	}

	/**
	 * Decodes the file at this local path; returns null when the file is missing or cannot be
	 * decoded.
	 */
	public Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return bitmap;
	}
}
