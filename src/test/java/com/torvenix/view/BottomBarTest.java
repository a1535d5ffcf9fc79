/*
 * A Robolectric test that clicks each of BottomBar's five nav tabs and checks that the fragment at
 * the same index of list_fragment has the expected class and is the only visible one.
 */
package com.torvenix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elraro.joke.R;
import com.torvenix.ui.FunningPicsActivity;
import com.torvenix.ui.JokeActivity;
import com.torvenix.ui.LookFindActivity;
import com.torvenix.ui.MainActivity;
import com.torvenix.ui.VideoJokeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

	@Test
	public void eachTabShowsItsFragment() {
		BottomBar bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		int[] tabs = { R.id.nav_home, R.id.nav_joke, R.id.nav_find, R.id.nav_pics, R.id.nav_video };
		Class<?>[] pages = { MainActivity.class, JokeActivity.class, LookFindActivity.class,
				FunningPicsActivity.class, VideoJokeActivity.class };
		// Clicking from the last tab back to the first makes each click move away from a different
		// tab.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.findViewById(tabs[i]).performClick();
			// Idling the main looper runs the pending fragment transaction before visibility is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = bar.list_fragment.get(i);
			assertEquals(pages[i], shown.getClass());
			assertTrue(shown.isVisible());
			for (Fragment other : bar.list_fragment) {
				assertTrue(other == shown || !other.isVisible());
			}
		}
	}
}
