/*
 * Builds a real 1200x800 PNG in the app's cache, starts SelectPicActivity on its path and checks
 * the size of the picture it shows. It then turns the picture twice through its rotate control and
 * checks that confirming returns the same path with the summed angle.
 */
package com.torvenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elraro.joke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** SelectPicActivity: shows its picture scaled down, rotates it, and returns the path and the angle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SelectPicTest {

	@Test
	public void showsRotatesAndReturnsThePicture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A blank RGB image is enough because only the decoded size is checked. Halving 1200 by
		// 800 gives the 600 by 400 asserted below.
		ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", file);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class)
				.putExtra("picpath", file.getPath());
		SelectPicActivity activity = Robolectric.buildActivity(SelectPicActivity.class, start).setup().get();
		ImageView shown = activity.findViewById(R.id.my_selected_pic);
		// The cast needs the view to hold a BitmapDrawable; its bitmap carries the size the
		// activity decoded.
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(600, bitmap.getWidth());
		assertEquals(400, bitmap.getHeight());

		// One tap swaps width and height, 600x400 to 400x600, so each tap is a quarter turn.
		activity.findViewById(R.id.revolve_layout).performClick();
		bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(400, bitmap.getWidth());
		assertEquals(600, bitmap.getHeight());
		// The second tap brings the width back to 600. Two quarter turns add up to the 180
		// expected in the result.
		activity.findViewById(R.id.revolve_layout).performClick();
		assertEquals(600, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		activity.findViewById(R.id.affirm_layout).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(file.getPath(), result.getStringExtra("picpath"));
		// The delta is zero, so the angle must be exactly 180; the default of 0 would show up if
		// the extra were absent.
		assertEquals(180f, result.getFloatExtra("angle", 0), 0);
	}
}
