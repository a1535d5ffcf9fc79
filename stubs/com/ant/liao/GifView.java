// Replacement for the GifView widget of the com.ant.liao library: a small View that decodes the GIF bytes it is given with Movie and plays them.
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示 GIF 动图的 View：setGifImage 给图片数据，setShowDimension 给显示大小（不设时按图片原大小）。
 * 不能作为动图解码的数据按静态图显示。
 */
public class GifView extends View {

	private Movie mMovie;
	private Bitmap mBitmap;
	private long mMovieStart;
	private int mShowWidth = -1;
	private int mShowHeight = -1;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Movie 只能在软件绘制的画布上画
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImage(byte[] data) {
		mMovie = null;
		mBitmap = null;
		mMovieStart = 0;
		if (data != null && data.length > 0) {
			// Frames come from android.graphics.Movie, not from the library's own GIF decoder
			// thread.
			Movie movie = Movie.decodeByteArray(data, 0, data.length);
			if (movie != null && movie.width() > 0 && movie.height() > 0) {
				mMovie = movie;
			} else {
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			mShowWidth = width;
			mShowHeight = height;
			requestLayout();
			invalidate();
		}
	}

	private int imageWidth() {
		return mMovie != null ? mMovie.width() : (mBitmap != null ? mBitmap.getWidth() : 0);
	}

	private int imageHeight() {
		return mMovie != null ? mMovie.height() : (mBitmap != null ? mBitmap.getHeight() : 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mShowWidth > 0 ? mShowWidth : imageWidth();
		int h = mShowHeight > 0 ? mShowHeight : imageHeight();
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		w = Math.max(w, getSuggestedMinimumWidth());
		h = Math.max(h, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int imgW = imageWidth();
		int imgH = imageHeight();
		if (imgW <= 0 || imgH <= 0) {
			return;
		}
		int availW = getWidth() - getPaddingLeft() - getPaddingRight();
		int availH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (availW <= 0 || availH <= 0) {
			return;
		}
		int save = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.scale((float) availW / imgW, (float) availH / imgH);
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
			mMovie.draw(canvas, 0, 0);
			if (duration > 0 && getVisibility() == View.VISIBLE) {
				postInvalidateOnAnimation();
			}
		} else {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		canvas.restoreToCount(save);
	}
}
