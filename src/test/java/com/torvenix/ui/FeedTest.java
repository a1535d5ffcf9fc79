package com.torvenix.ui;

import static com.elraro.joke.TestSupport.serve;
import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.elraro.joke.R;
import com.torvenix.bll.DataRetrieve;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.AsynImageLoader_personcenter;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feeds of BottomBar's tabs against the replacement backend (stubs/data.json). The client's
 * transport (DataRetrieve.getData) runs as it is, except in the test of a backend answering garbage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedTest.Backend.class)
public class FeedTest {

	private static final List<String> USERS = Arrays.asList("1", "2", "3", "4", "5", "6");

	@Test
	public void homeHotListSlidesTagsUsersAndPaging() {
		BottomBar bar = start();
		Fragment hot = loaded(bar, FirstFragment.class);
		List<JokeInfo> rows = rows(hot);
		assertEquals(15, rows.size());
		// Pinned jokes (stickJson.do?cat=index) come first, then hotJson.do by votes.
		int pinned = pinned(rows);
		assertTrue(pinned > 0);
		for (int i = pinned + 1; i < rows.size(); i++) {
			assertTrue(Integer.parseInt(rows.get(i - 1).getUp()) >= Integer.parseInt(rows.get(i).getUp()));
		}

		// The slide ads (esLinkJson.do?cid=3711) are shown a second after the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewFlipper slides = (ViewFlipper) bar.list_fragment.get(0).getView().findViewById(R.id.advFlipper);
		assertTrue(slides.isShown());
		assertEquals(3, slides.getChildCount());
		slides.getChildAt(0).performClick();
		Intent link = shadowOf(bar).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://api.example/events/1.htm", link.getDataString());

		// Pulling up appends the next page after a blank row: the tag row and a recommended user.
		pull(hot, true);
		until(() -> rows(hot).size() > 15);
		rows = rows(hot);
		assertNull(rows.get(15).getId());
		for (JokeInfo joke : rows.subList(16, rows.size())) {
			assertFalse(ids(rows.subList(0, 15)).contains(joke.getId()));
		}
		View row = row(hot, 15);
		GridView tags = (GridView) row.findViewById(R.id.gridview);
		assertEquals(3, tags.getAdapter().getCount());
		String tag = ((EditSystemField) tags.getAdapter().getItem(0)).getTitle();
		assertTrue(tag, Arrays.asList("老师", "老板", "减肥").contains(tag));
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		Intent search = shadowOf(bar).getNextStartedActivity();
		assertEquals(TagSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("段子", search.getStringExtra("tyep"));
		assertEquals(tag, search.getStringExtra("keywords"));
		assertRecommendedUser(row);
		row.findViewById(R.id.linear_container).performClick();
		Intent user = shadowOf(bar).getNextStartedActivity();
		assertEquals(MyContributeActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(3, user.getIntExtra("flag", 0));
		assertTrue(USERS.contains(user.getStringExtra("userId")));

		// Past the last page a pull adds nothing and says so.
		int count = rows.size();
		int toasts = ShadowToast.shownToastCount();
		pull(hot, true);
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		assertEquals(count, rows(hot).size());

		// Pulling down loads page 1 again in place of the pages shown.
		pull(hot, false);
		until(() -> rows(hot).size() == 15);
		assertEquals(ids(rows.subList(0, pinned)), ids(rows(hot).subList(0, pinned)));
	}

	@Test
	public void homeNewAndRandomPages() {
		BottomBar bar = start();
		View home = bar.list_fragment.get(0).getView();
		home.findViewById(R.id.nav_news).performClick();
		assertTrue(newestFirst(rows(loaded(bar, FreshFragment.class))) > 0);

		home.findViewById(R.id.nav_random).performClick();
		Fragment random = loaded(bar, RadomFragment.class);
		List<JokeInfo> rows = rows(random);
		// 15 random jokes and a blank row for the tags and a recommended user, on every page.
		assertEquals(16, rows.size());
		assertNull(rows.get(15).getId());
		assertRecommendedUser(row(random, 15));
		// The loader of the user's photo ends its thread once it has nothing left to load.
		until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(AsynImageLoader_personcenter.class.getName())));
		pull(random, true);
		until(() -> rows(random).size() == 32);
		assertNull(rows(random).get(31).getId());
	}

	@Test
	public void jokeAndPictureTabsPage() {
		BottomBar bar = start();
		bar.findViewById(R.id.nav_joke).performClick();
		Fragment jokes = loaded(bar, JokeActivity.class);
		List<JokeInfo> rows = rows(jokes);
		// Pinned text jokes (cat=joke), then textJokeJson.do newest first.
		assertEquals(15, rows.size());
		assertTrue(newestFirst(rows) > 0);
		pull(jokes, true);
		until(() -> rows(jokes).size() > 15);
		List<JokeInfo> more = rows(jokes);
		assertNull(more.get(15).getId());
		assertEquals("elraroFriRecommend", more.get(16).getId());
		assertTrue(more.size() > 17);
		for (JokeInfo joke : more.subList(17, more.size())) {
			assertEquals("detail", joke.getType());
			assertTrue(joke.getDate().compareTo(rows.get(14).getDate()) < 0);
		}
		int toasts = ShadowToast.shownToastCount();
		pull(jokes, true);
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		assertEquals(more.size(), rows(jokes).size());

		bar.findViewById(R.id.nav_pics).performClick();
		Fragment pictures = loaded(bar, FunningPicsActivity.class);
		rows = rows(pictures);
		// The pinned picture (cat=img), then the other pictures of qutuJson.do: all on page 1.
		assertTrue(newestFirst(rows) > 0);
		for (JokeInfo picture : rows) {
			assertEquals("quTuDetail", picture.getType());
		}
		int before = ShadowToast.shownToastCount();
		pull(pictures, true);
		until(() -> ShadowToast.shownToastCount() > before);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		assertEquals(rows.size(), rows(pictures).size());
	}

	@Test
	public void videoTabListAndItsAdRow() {
		BottomBar bar = start();
		bar.findViewById(R.id.nav_video).performClick();
		Fragment videos = loaded(bar, VideoJokeActivity.class);
		List<JokeInfo> rows = rows(videos);
		assertEquals(0, newestFirst(rows));
		for (JokeInfo video : rows) {
			assertEquals("videoDetail", video.getType());
			assertTrue(video.getVideourl().startsWith("http://api.example/video/"));
		}
		// The first row comes to show the served picture (320 wide here), not item_default (160).
		ImageView picture = (ImageView) row(videos, 0).findViewById(R.id.joke_img);
		until(() -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 320);

		// The next page starts with the in-list ad row (scrollAdJson.htm).
		pull(videos, true);
		until(() -> rows(videos).size() > rows.size());
		View row = row(videos, rows.size());
		String title = ((TextView) row.findViewById(R.id.adContent)).getText().toString();
		List<String> ads = Arrays.asList("下载开心段子，每天笑一笑", "段子投稿赢积分");
		assertTrue(title, ads.contains(title));
		row(videos, rows.size()); // a later ad row, built before the tap, moves the shared cursor on
		row.findViewById(R.id.list_bj_img).performClick();
		Intent ad = shadowOf(bar).getNextStartedActivity();
		assertEquals(AdPullShowActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(title, ad.getStringExtra("title"));
		assertEquals("http://api.example/ads/" + (ads.indexOf(title) + 1) + ".htm", ad.getStringExtra("adlink"));
	}

	@Test
	public void gifPictureRowPlaysOnTap() {
		BottomBar bar = start();
		bar.findViewById(R.id.nav_pics).performClick();
		Fragment pictures = loaded(bar, FunningPicsActivity.class);
		int at = 0;
		while (!rows(pictures).get(at).getPic().endsWith("#gif")) {
			at++;
		}
		ListView list = ptr(pictures).getRefreshableView();
		list.setSelection(at + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = row(pictures, at);
		assertTrue(row.isShown());
		View play = row.findViewById(R.id.gif_play);
		ImageView still = (ImageView) row.findViewById(R.id.joke_img);
		ImageView gif = (ImageView) row.findViewById(R.id.joke_gif_iamge);
		assertTrue(play.isShown() && still.isShown());
		assertFalse(gif.isShown());

		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(gif.isShown());
		assertFalse(play.isShown() || still.isShown());
		// Glide fades from the still picture to the GIF (readImage.jsp serves stubs/www/anim.gif).
		until(() -> gif.getDrawable() instanceof TransitionDrawable);
		GifDrawable played = (GifDrawable) ((TransitionDrawable) gif.getDrawable()).getDrawable(1);
		assertEquals(2, played.getFrameCount());
	}

	/** The backend answers garbage: the feed stays empty, and a pull says there is no more; once it answers again, a pull-up fills it, on the hot and the newest jokes. */
	@Test
	public void garbageAnswersLeaveTheFeedEmpty() {
		Backend.garbage = true;
		try {
			garbageAnswers();
		} finally {
			Backend.garbage = false;
		}
	}

	private void garbageAnswers() {
		BottomBar bar = start();
		until(() -> fragment(bar, FirstFragment.class) != null
				&& !fragment(bar, FirstFragment.class).getView().findViewById(R.id.mainProgressBar).isShown());
		Fragment hot = fragment(bar, FirstFragment.class);
		assertTrue(rows(hot).isEmpty());
		assertEquals(0, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(bar.list_fragment.get(0).getView().findViewById(R.id.advFlipper).isShown());

		pull(hot, false);
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(hot).isEmpty());

		// The backend is back: a pull-up after the empty first page fills the feed.
		Backend.garbage = false;
		pull(hot, true);
		until(() -> !rows(hot).isEmpty());

		// The same on the newest jokes.
		Backend.garbage = true;
		bar.list_fragment.get(0).getView().findViewById(R.id.nav_news).performClick();
		until(() -> fragment(bar, FreshFragment.class) != null
				&& !fragment(bar, FreshFragment.class).getView().findViewById(R.id.mainProgressBar).isShown());
		Fragment fresh = fragment(bar, FreshFragment.class);
		assertTrue(rows(fresh).isEmpty());
		Backend.garbage = false;
		pull(fresh, true);
		until(() -> !rows(fresh).isEmpty());
	}

	/** The client's transport as it is, or a backend that answers garbage. */
	@Implements(DataRetrieve.class)
	public static class Backend {
		static boolean garbage;

		@Implementation
		protected static String getData(String url) {
			return garbage ? "<html><body>502 Bad Gateway</body></html>" : reflector(Transport.class).getData(url);
		}
	}

	@ForType(DataRetrieve.class)
	interface Transport {
		@Static
		@Direct
		String getData(String url);
	}

	private static BottomBar start() {
		serve();
		return Robolectric.buildActivity(BottomBar.class).setup().get();
	}

	private static Fragment fragment(BottomBar bar, Class<?> type) {
		for (Fragment fragment : bar.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		return null;
	}

	/** The fragment of this type once its first page is shown. */
	private static Fragment loaded(BottomBar bar, Class<?> type) {
		until(() -> fragment(bar, type) != null && !rows(fragment(bar, type)).isEmpty());
		return fragment(bar, type);
	}

	private static PullToRefreshListView ptr(Fragment fragment) {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.ptr_listview);
	}

	/** The jokes the list shows, without its loading rows. */
	private static List<JokeInfo> rows(Fragment fragment) {
		List<JokeInfo> rows = new ArrayList<JokeInfo>();
		ListAdapter adapter = ptr(fragment).getRefreshableView().getAdapter();
		for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
			rows.add((JokeInfo) adapter.getItem(i));
		}
		return rows;
	}

	/** The view the list's adapter gives for row i. */
	private static View row(Fragment fragment, int i) {
		ListView list = ptr(fragment).getRefreshableView();
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** A recommended user (scrollrcmdUserJson.do) shown in a blank row. */
	private static void assertRecommendedUser(View row) {
		assertFalse(((TextView) row.findViewById(R.id.tv_name)).getText().toString().isEmpty());
		assertTrue(((TextView) row.findViewById(R.id.user_title)).getText().toString().startsWith("段位:"));
		assertTrue(((TextView) row.findViewById(R.id.tv_address)).getText().toString().startsWith("投稿("));
	}

	/** Asserts that the pinned rows come first; returns how many there are. */
	private static int pinned(List<JokeInfo> rows) {
		int pinned = 0;
		while (!rows.get(pinned).getStatus().isEmpty()) {
			pinned++;
		}
		for (JokeInfo joke : rows.subList(pinned, rows.size())) {
			assertEquals("", joke.getStatus());
		}
		return pinned;
	}

	/** Asserts that the pinned rows come first and the others newest first; returns how many are pinned. */
	private static int newestFirst(List<JokeInfo> rows) {
		int pinned = pinned(rows);
		for (int i = pinned + 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getDate().compareTo(rows.get(i).getDate()) >= 0);
		}
		return pinned;
	}

	private static List<String> ids(List<JokeInfo> rows) {
		List<String> ids = new ArrayList<String>();
		for (JokeInfo joke : rows) {
			ids.add(joke.getId());
		}
		return ids;
	}

	/** A finger drags the list: down at its top, or up once scrolled to its end. */
	private static void pull(Fragment fragment, boolean up) {
		PullToRefreshListView view = ptr(fragment);
		ListView list = view.getRefreshableView();
		list.setSelection(up ? list.getCount() - 2 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		while (list.canScrollList(up ? 1 : -1)) {
			list.scrollListBy(up ? 300 : -300);
		}
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = up ? -30 : 30;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + step * 10, 0));
		assertTrue(view.isRefreshing());
	}
}
