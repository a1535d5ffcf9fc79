/*
 * Plays an animated GIF with Movie, loaded from a stream or a file path. onDraw works out the
 * frame from elapsed time and invalidates itself, so the animation keeps redrawing while the view
 * is drawn.
 */
package com.torvenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifMovieView extends View {
	private Context mContext;

	private String TAG = "TTACGifMovieView";

	private Movie mMovie;

	private long mMoviestart;

	private int gifWidth;
	private int gifHeight;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public GifMovieView(Context context) {
		super(context);
		mContext = context;
		// Movie is drawn on a software layer here. The two-argument constructor leaves the layer
		// type unchanged.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifPath(InputStream ins) {
		// On failure mMovie becomes null and the width and height keep their earlier values.
		mMovie = Movie.decodeStream(ins);
		if (mMovie == null) {
			Log.e(TAG, "Movie decodeStream error.");
			return;
		}
		gifWidth = mMovie.width();
		gifHeight = mMovie.height();
	}

	public void setGifPath(String path) {

		// The path is read as a local file through the content resolver. If it cannot be opened,
		// the error is logged and the previous movie stays.
		Uri uri = Uri.parse("file://" + path);
		InputStream is;
		try {
			is = mContext.getContentResolver().openInputStream(uri);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return;
		}

		byte[] data = streamToBytes(is);
		mMovie = Movie.decodeByteArray(data, 0, data.length);

		if (mMovie == null) {
			Log.e(TAG, "Movie decodeByteArray error.");
			return;
		}

		gifWidth = mMovie.width();
		gifHeight = mMovie.height();
	}
	
	/**
	 * Reads until end of stream. On an IOException it returns the bytes read so far, and it closes
	 * the stream in every case.
	 */
	private byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return os.toByteArray();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero duration would make the modulo below divide by zero.
		if (mMovie == null)
			return;
		else if (mMovie.duration() == 0)
			return;

		canvas.drawColor(Color.TRANSPARENT);
		super.onDraw(canvas);

		final long now = SystemClock.uptimeMillis();
		// The start time is set only once, so a GIF loaded later begins at the offset the old one
		// had reached.
		if (mMoviestart == 0) { // first time
			mMoviestart = now;
		}

		// Loops the animation: with a 1000 ms duration and 2350 ms elapsed, the frame at 350 ms is
		// shown.
		int relTime = (int) ((now - mMoviestart) % mMovie.duration());
		mMovie.setTime(relTime);
		mMovie.draw(canvas, 0, 0);
		this.invalidate();
	}

	public int getGifWidth() {
		return gifWidth;
	}

	public int getGifHeight() {
		return gifHeight;
	}

	public int getGifDuration() {
		return mMovie == null ? 0 : mMovie.duration();
	}
}
