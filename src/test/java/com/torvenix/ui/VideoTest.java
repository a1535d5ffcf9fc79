/*
 * Opens videos from the video tab of BottomBar and checks the details screen, commenting and
 * playback against Robolectric's ShadowMediaPlayer. Players are captured with a create listener
 * that is installed before the screen that makes them. A playable source is registered with its
 * duration before it is loaded. The surface has to be announced by hand because Robolectric makes
 * none. The details screen counts as ready once its comment list no longer comes back null.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.JokeInfo;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The video tab: a video's details and comments, commenting on it, and playing it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	/** The video tab's row of this video, once the tab has loaded. */
	private static View videoRow(BottomBar bar, String id) {
		bar.findViewById(R.id.nav_video).performClick();
		// Index 4 of list_fragment is the video tab's fragment, and its view exists only after the
		// tap has switched to that tab.
		until(() -> bar.list_fragment.get(4).getView() != null);
		View tab = bar.list_fragment.get(4).getView();
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.ptr_listview)).getRefreshableView();
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		// Items that are not JokeInfo are skipped, and the matching row is inflated anew with
		// getView.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof JokeInfo && id.equals(((JokeInfo) item).getId())) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row for video " + id);
	}

	/** The rows under the video on its details screen, null before its comments have come. */
	private static List<String> comments(VideoDetailsActivity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.ptr_list)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// Reading starts after the headers and stops before the footers, so only comment rows are
		// read. A missing adapter gives an end of 0, which means null.
		int end = adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
		// Null means no row lies between the headers and footers yet, which lets callers wait on
		// this. Video 135 shows that a video with no comments still has such a row with empty
		// text; that row is dropped below, giving a size of 0.
		if (end <= list.getHeaderViewsCount()) {
			return null;
		}
		List<String> comments = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < end; i++) {
			String text = ((TextView) adapter.getView(i, null, list).findViewById(R.id.users_comment)).getText().toString();
			if (!text.isEmpty()) {
				comments.add(text);
			}
		}
		return comments;
	}

	private static VideoDetailsActivity openDetails(String id) {
		BottomBar bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		// Tapping the title starts the details screen, and the wait allows for the start to happen
		// after an asynchronous step.
		videoRow(bar, id).findViewById(R.id.joke_title).performClick();
		until(() -> shadowOf(bar).peekNextStartedActivity() != null);
		Intent intent = shadowOf(bar).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
		VideoDetailsActivity detail = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		// Waits for the comments, so callers always get a loaded screen.
		until(() -> comments(detail) != null);
		return detail;
	}

	@Test
	public void videoRowOpensItsDetailsAndComments() {
		VideoDetailsActivity detail = openDetails("131");
		assertEquals("猫咪跳舞", ((TextView) detail.findViewById(R.id.joke_title)).getText().toString());
		assertEquals("丽丽", ((TextView) detail.findViewById(R.id.user_name)).getText().toString());
		List<String> comments = comments(detail);
		assertEquals(3, comments.size());
		assertEquals("这个我给满分", comments.get(0));
		assertTrue(comments.contains("楼上说得对"));
	}

	@Test
	public void leavingAVideoReleasesItsPlayer() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener records each player's shadow when it is created, so the player made by the
		// tap below can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		VideoDetailsActivity detail = openDetails("131");
		detail.findViewById(R.id.joke_img).performClick();
		until(() -> !players.isEmpty());
		// Destroying the activity through instrumentation runs onDestroy, and a player in the END
		// state shows that it was released.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void commentingOnAVideo() {
		VideoDetailsActivity detail = openDetails("135");
		assertEquals(0, comments(detail).size());
		detail.findViewById(R.id.comment_text).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentVideoActivity.class.getName(), intent.getComponent().getClassName());
		CommentVideoActivity write = Robolectric.buildActivity(CommentVideoActivity.class, intent).setup().get();
		View send = write.findViewById(R.id.submit_send);
		send.performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		// Logged out, the server refuses it.
		((EditText) write.findViewById(R.id.comment_content)).setText("这个魔术我看懂了");
		send.performClick();
		// A refused send leaves the comment screen open.
		until(() -> "评论失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());

		// After login the same text is sent again. It succeeds and finishes the comment screen,
		// and the details screen then shows exactly this one comment.
		TestSupport.login("3", "laowang", "老王");
		send.performClick();
		until(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.isFinishing());
		until(() -> comments(detail).contains("这个魔术我看懂了"));
		assertEquals(1, comments(detail).size());
	}

	@Test
	public void playingAVideo() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registers a duration of 75000 ms for the video's source; 75 seconds formats as the 01:15
		// total the screen shows.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.example/video/132.mp4"),
				new ShadowMediaPlayer.MediaInfo(75000, 0));
		BottomBar bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		videoRow(bar, "132").findViewById(R.id.joke_img).performClick();
		Intent intent = shadowOf(bar).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());

		VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		assertEquals("狗狗打滚", ((TextView) play.findViewById(R.id.joke_videotitle)).getText().toString());
		TextView total = play.findViewById(R.id.TotalProgress);
		// The total is awaited only after the surface is announced. The last player created is the
		// one this screen made.
		surfaceCreated(play);
		until(() -> "/01:15".equals(total.getText().toString()));
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());

		// btn_play toggles playback. Pausing shows the restart overlay, and a second tap plays
		// again.
		play.findViewById(R.id.btn_play).performClick();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, play.findViewById(R.id.joke_video_restart).getVisibility());
		play.findViewById(R.id.btn_play).performClick();
		assertTrue(player.isPlaying());
		play.findViewById(R.id.back).performClick();
		assertTrue(play.isFinishing());

		// A video that can't be loaded: the spinner goes and the failure is told.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://api.example/video/132.mp4"), new IOException());
		VideoPlayActivity failed = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		surfaceCreated(failed);
		until(() -> "视频加载失败,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the loading spinner is hidden.
		assertEquals(View.GONE, failed.findViewById(R.id.mainProgressBar).getVisibility());
	}

	/** Robolectric makes no surface: tells the player's surface callbacks it is there, as the window would. */
	private static void surfaceCreated(VideoPlayActivity play) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) play.findViewById(R.id.joke_vodeo)).getFakeSurfaceHolder();
		// Iterates over a copy, so a callback that changes the holder's callback list cannot
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}
}
