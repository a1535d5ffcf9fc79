/*
 * Downloads the bitmap at the first URL parameter on a background thread and, back on the UI
 * thread, puts it into the given ImageView.
 */
package com.torvenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncImage extends android.os.AsyncTask<String, Integer, Bitmap> {

	private ImageView image;
	public AsyncImage(Context context, ImageView image) {
		this.image = image;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		String imageUrl = params[0];
		Log.i("Debug",imageUrl);
		Bitmap bit = null;
		InputStream stream = null;
		try {
			URL url = new URL(imageUrl);
			stream = (InputStream) url.getContent();
			bit = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bit;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result leaves the view's current image unchanged.
		if (result != null) {
			image.setImageBitmap(result);
		}
		super.onPostExecute(result);
	}
}
