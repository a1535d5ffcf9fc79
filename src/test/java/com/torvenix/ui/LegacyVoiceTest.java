/*
 * Follows voice jokes from a voice search to their episode list and the player. Before each test,
 * serve supplies the data, every MediaPlayer is given a one-minute length, and a create listener
 * adds each new player's shadow to players, so the last entry is the one playing. The first test
 * downloads an episode, then pauses, seeks and steps through episodes, checking that the
 * downloaded one plays from its file. The second blocks player creation with a semaphore until the
 * player screen has been paused and stopped, then checks that the late player is released.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.VoiceJokeInfo;
import com.torvenix.util.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/** Voice jokes: found by the classic search, their episodes, the player. */
@RunWith(RobolectricTestRunner.class)
public class LegacyVoiceTest {

	/**
	 * Shadows of the media players in the order they were created; the listener fills the list and
	 * the tests read the last entry.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void serve() {
		TestSupport.serve();
		// every episode lasts a minute
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Any test can replace this listener, as the second test does to block creation.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void forgetPlayers() {
		// Clears whichever create listener is set, so one holding this test's list or semaphore is
		// not used after the test.
		ShadowMediaPlayer.setCreateListener(null);
	}

	private static void toast(String text) {
		// Toasts are shown after background work, so this polls for the latest toast text.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void episodesDownloadAndPlayer() {
		SearchJokeActivity search = LegacySearchTest.open(1);
		View entry = search.findViewById(R.id.soundJoke);
		// The voice entry appears only after the screen has loaded for flag 1; clicking it and
		// searching fills voiceLayout.
		until(() -> entry.getVisibility() == View.VISIBLE);
		entry.performClick();
		search.findViewById(R.id.searchResult).performClick();
		ViewGroup voices = (ViewGroup) search.findViewById(R.id.voiceLayout);
		until(() -> voices.getChildCount() == 1);
		ListView jokes = (ListView) voices.getChildAt(0);
		// Subtracting the two extra list rows leaves the two voice jokes.
		assertEquals(2, jokes.getAdapter().getCount() - 2);
		jokes.performItemClick(null, 1, 1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("v1", open.getStringExtra("jokeId"));

		VoiceDetailsActivity details = Robolectric.buildActivity(VoiceDetailsActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) details.findViewById(R.id.myViewPager);
		until(() -> pager.getChildCount() == 1);
		// The page's first child holds the title and its second child is the episode list.
		ViewGroup page = (ViewGroup) ((ViewGroup) pager.findViewById(R.id.voiceScroll)).getChildAt(0);
		assertEquals("爆笑校园", ((TextView) page.getChildAt(0)).getText().toString());
		ListView episodes = (ListView) page.getChildAt(1);
		assertEquals(3, episodes.getAdapter().getCount());
		View second = episodes.getAdapter().getView(1, null, episodes);
		assertEquals("第2集", ((TextView) second.findViewById(R.id.voice_set_number)).getText().toString());
		// Tapping the download icon of episode 2 saves the file under voiceJoke, named after the
		// title and the episode.
		second.findViewById(R.id.voice_download_ico).performClick();
		toast("下载完成");
		File saved = FileHelper.getFile(details, "voiceJoke", "爆笑校园_第2集.map3");
		assertTrue(saved.length() > 0);

		episodes.performItemClick(null, 0, 0);
		VoicePlayerActivity player = Robolectric
				.buildActivity(VoicePlayerActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		TextView episode = (TextView) player.findViewById(R.id.pageIndex);
		// The end time shows 1:00 because the media info gives 60000 ms.
		until(() -> "1:00".equals(((TextView) player.findViewById(R.id.end_time)).getText().toString()));
		ShadowMediaPlayer playing = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
		assertEquals("第1集", episode.getText().toString());
		player.findViewById(R.id.pre_btn).performClick();
		// Pressing previous on the first episode only shows a toast.
		assertEquals("已是第一集", ShadowToast.getTextOfLatestToast());

		ImageView pause = (ImageView) player.findViewById(R.id.pause_btn);
		pause.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, playing.getState());
		// A pause swaps the button to the play drawable, and a second tap starts the same player
		// again.
		assertEquals(R.drawable.play, shadowOf(pause.getDrawable()).getCreatedFromResId());
		pause.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());

		SeekBar seek = (SeekBar) player.findViewById(R.id.seekBar);
		// The bar's maximum is the length in ms, so progress 30000 with fromUser true seeks the
		// player to half way.
		assertEquals(60000, seek.getMax());
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
		until(() -> playing.getCurrentPositionRaw() == 30000);

		// the downloaded episode plays from its file, the next one from its address
		player.findViewById(R.id.next_btn).performClick();
		assertEquals("第2集", episode.getText().toString());
		// The same player shadow gets the next source, which shows that the player is reused
		// across episodes.
		assertEquals(DataSource.toDataSource(saved.getPath()), playing.getDataSource());
		until(() -> playing.getState() == ShadowMediaPlayer.State.STARTED);
		player.findViewById(R.id.next_btn).performClick();
		assertEquals("第3集", episode.getText().toString());
		assertEquals(DataSource.toDataSource("http://jokes.example/sound/voice.wav?id=v1-3"), playing.getDataSource());
		until(() -> playing.getState() == ShadowMediaPlayer.State.STARTED);
		player.findViewById(R.id.next_btn).performClick();
		// Pressing next on the last episode shows a toast and leaves playback running.
		assertEquals("已是最后一集", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
	}

	@Test
	public void leavingBeforeThePlayerLoadsReleasesIt() {
		// holds the loader inside MediaPlayer.create until the player has been left
		Semaphore created = new Semaphore(0);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(shadow);
			// Creation blocks here until the release below; setup could not return otherwise,
			// which shows the player is created off the main thread.
			created.acquireUninterruptibly();
		});
		VoiceJokeInfo episode = new VoiceJokeInfo();
		episode.setTitle("第1集");
		episode.setPlayUrl("http://jokes.example/sound/voice.wav?id=v1-1");
		ArrayList<VoiceJokeInfo> episodes = new ArrayList<VoiceJokeInfo>();
		episodes.add(episode);
		Intent open = new Intent().putExtra("position", 0).putExtra("voiceTitle", "爆笑校园")
				.putExtra("setVoiceList", episodes);
		ActivityController<VoicePlayerActivity> controller = Robolectric.buildActivity(VoicePlayerActivity.class, open)
				.setup();
		SeekBar seek = (SeekBar) controller.get().findViewById(R.id.seekBar);
		// The screen is left while the player is still being created.
		controller.pause().stop();
		created.release();
		// the loader's message has been handled once the player is released or its length is shown
		until(() -> players.size() == 1
				&& (players.get(0).getState() == ShadowMediaPlayer.State.END || seek.getMax() == 60000));
		// END shows that the player, created after the screen was left, was released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
