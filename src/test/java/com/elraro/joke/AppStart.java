/*
 * Each launcher activity is built, created, started and resumed in turn, then the main looper gets
 * about two seconds of real and simulated time before its decor view is drawn into a bitmap and
 * its visible texts are walked. A dialog is printed only if it appeared during that activity's
 * start, so the latest dialog is read both before and after. JokeServer is started once, before
 * any activity is built.
 */
package com.elraro.joke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.JokeServer;

/**
 * The app's start under Robolectric (`mvn test -Dtest=AppStart`): starts the replacement server,
 * launches each launcher activity of the manifest, writes its screen to target/screen-NAME.png and
 * prints the texts shown on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		JokeServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// MAIN plus LAUNCHER, limited to this package, selects the activities to visit; if none
		// match, the loop never runs and the test passes with no output.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			// asSubclass makes a launcher entry that is not an Activity fail with
			// ClassCastException before buildActivity is reached.
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			// Remembered so that a dialog left over from an earlier activity is not printed again
			// for this one.
			Dialog before = ShadowDialog.getLatestDialog();
			Activity activity = Robolectric.buildActivity(type).setup().get();
			// Twenty rounds of a 100 ms real sleep plus 100 ms of idled looper time: background
			// threads get wall-clock time to post their results, and main-thread messages due
			// within each window run.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			View screen = activity.getWindow().getDecorView();
			// Sized from the decor view's laid-out width and height; createBitmap throws if either
			// is zero, so this relies on setup having laid out the window.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			String file = "target/screen-" + type.getSimpleName() + ".png";
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("== " + type.getName() + " (" + file + ")");
			printTexts(screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a showing dialog that differs from the one seen before this activity started
			// counts as this activity's dialog.
			if (dialog != null && dialog != before && dialog.isShowing()) {
				printTexts(dialog.getWindow().getDecorView());
			}
		}
	}

	/**
	 * Walks the tree depth first and prints every non-empty TextView text, which includes buttons
	 * and edit boxes. isShown is false when the view or any ancestor is not visible, so a hidden
	 * subtree is cut off at its root.
	 */
	private void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
