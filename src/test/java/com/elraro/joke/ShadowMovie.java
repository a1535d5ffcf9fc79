// Robolectric shadow of android.graphics.Movie, for the host only: Robolectric 4.18.1 decodes no
// Movie (decodeByteArray answers null). Here a Movie is the GIF's first frame, still: its width and
// height are the GIF's own and draw shows that frame. Registered in robolectric.properties.
package com.elraro.joke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Movie.class)
public class ShadowMovie {

	private Bitmap frame;

	@Implementation
	protected static Movie decodeByteArray(byte[] data, int offset, int length) {
		Bitmap frame = BitmapFactory.decodeByteArray(data, offset, length);
		if (frame == null) {
			return null;
		}
		// Movie refuses a native handle of 0; this one stands for the frame.
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		((ShadowMovie) Shadow.extract(movie)).frame = frame;
		return movie;
	}

	@Implementation
	protected int width() {
		return frame.getWidth();
	}

	@Implementation
	protected int height() {
		return frame.getHeight();
	}

	@Implementation
	protected int duration() {
		return 0;
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
		canvas.drawBitmap(frame, x, y, paint);
	}
}
