/*
 * Opens a joke's detail screens under Robolectric against the backend that TestSupport.serve
 * starts. JokeDetailsActivity keeps its pages in pageViewList: index 1 is the joke passed in, 0 is
 * the previous joke and 2 the next, and each page has its own comment list that pages on pull-up.
 * JokeItemDetailsActivity opens a joke by its "rid" extra and shows one list, with the joke as the
 * header row and its comments below. The helpers lay a view out very tall so every row exists,
 * drag upward to start a pull-up load, and read comment texts through the adapters. Every load is
 * asynchronous, so each check waits with until.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.login;
import static com.elraro.joke.TestSupport.serve;
import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.elraro.joke.R;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;
import com.torvenix.view.BottomBar;
import com.torvenix.view.JokeDetailItemView;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** A joke's detail screens: the swipeable one opened from a list row, and the one opened by id. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/** Lays a view out tall enough to show all its rows. */
	static void layOut(View view) {
		// A fixed 480 width and a 30000 height make a ListView create child views for all its
		// rows, which row relies on when it calls getChildAt.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
		// Children get their positions only from layout; measuring alone leaves them unplaced, so
		// the touch handling in dragUp would have nothing to work on.
		view.layout(0, 0, 480, 30000);
	}

	/** A finger dragging a laid-out view upward (past a list's end: its pull-up). */
	static void dragUp(View view) {
		// Every event shares this down time t, while the event times advance 50 ms per move.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 60 px each carry the finger from y 10 up to y -590.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 100, 10 - 60 * i, 0));
		}
		// The finger lifts at -590, which is 10 - 60 * 10, the same point as the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 100, -590, 0));
	}

	/** The home tab's list (BottomBar's first tab), loaded. */
	static ListView homeList(BottomBar bar) {
		// list_fragment.get(0) is the home tab; its pull-to-refresh wrapper holds the actual
		// ListView.
		PullToRefreshListView ptr = bar.list_fragment.get(0).getView().findViewById(R.id.ptr_listview);
		ListView list = ptr.getRefreshableView();
		// More than three rows means real jokes are present, not just the list's extra rows.
		until(() -> list.getAdapter() != null && list.getCount() > 3);
		return list;
	}

	static View row(ListView list, String jokeId) {
		layOut(list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof JokeInfo && jokeId.equals(((JokeInfo) item).getId())) {
				// ListView children cover only the visible rows, so the child index is the
				// position minus the first visible position; the tall layout keeps the wanted row
				// visible.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// Thrown when no loaded item has the id, for example when the joke is not on the first
		// page.
		throw new AssertionError("no row for joke " + jokeId);
	}

	/** The swipeable detail screen on a joke, as the lists start it. */
	static JokeDetailsActivity details(String jokeId) {
		// Fetches the joke the way a list row's tap passes it in the "jokeInfo" extra.
		JokeInfo joke = JokeProcess.getJokeDetail(jokeId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeDetailsActivity.class).putExtra("jokeInfo", joke);
		JokeDetailsActivity detail = Robolectric.buildActivity(JokeDetailsActivity.class, intent).setup().get();
		// Waits for the current page's comments so that callers start from a loaded screen.
		until(() -> !comments(detail.pageViewList.get(1)).isEmpty());
		return detail;
	}

	static String id(JokeDetailItemView page) {
		return page.getCurrentJokeInfo().getId();
	}

	/** The comment texts a detail page lists (without its closing row). */
	static List<String> comments(JokeDetailItemView page) {
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptr_list)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Skips the header rows and stops before the footers and the closing row. With one header,
		// one footer and 20 adapter items, i runs from 1 to 17, giving 17 comments.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount() - 1; i++) {
			// A null convertView makes the adapter inflate a fresh row each time, so the texts
			// come from the adapter and not from recycled views.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.users_comment)).getText().toString());
		}
		return texts;
	}

	static void pullUp(JokeDetailItemView page) {
		PullToRefreshListView ptr = page.findViewById(R.id.ptr_list);
		// The list needs a size before a drag can reach its end.
		layOut(ptr);
		dragUp(ptr);
	}

	@Test
	public void rowOpensTheJokeSwipesToItsNeighboursAndPagesComments() {
		serve();
		BottomBar bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		row(homeList(bar), "102").findViewById(R.id.joke_content).performClick();
		// The tap starts the detail screen asynchronously. peek waits without consuming the
		// intent, and get then takes it.
		until(() -> shadowOf(bar).peekNextStartedActivity() != null);
		Intent intent = shadowOf(bar).getNextStartedActivity();
		assertEquals(JokeDetailsActivity.class.getName(), intent.getComponent().getClassName());

		JokeDetailsActivity detail = Robolectric.buildActivity(JokeDetailsActivity.class, intent).setup().get();
		List<JokeDetailItemView> pages = detail.pageViewList;
		// Both neighbour pages and the current page's comments load asynchronously, so the test
		// waits for all three.
		until(() -> !pages.get(0).isEmpty() && !pages.get(2).isEmpty() && !comments(pages.get(1)).isEmpty());
		JokeDetailItemView shown = pages.get(1);
		assertEquals("102", id(shown));
		assertEquals("我问老板能不能涨工资，老板说：“可以，等你涨了能力再说。”",
				((TextView) shown.findViewById(R.id.joke_content)).getText().toString());
		// All of this joke's comments fit on the first page, so the count shown matches its
		// cmtNum.
		assertEquals(Integer.parseInt(shown.getCurrentJokeInfo().getCmtNum()), comments(shown).size());
		// The previous joke is the newer one of its kind, the next the older one.
		assertEquals("103", id(pages.get(0)));
		assertEquals("101", id(pages.get(2)));

		// Swiping to the next joke shows its comments; pulling up pages them (15 a page).
		ViewPager pager = detail.findViewById(R.id.myViewPager);
		pager.setCurrentItem(2);
		JokeDetailItemView next = pages.get(2);
		// The first page of comments holds 15.
		until(() -> comments(next).size() == 15);
		pullUp(next);
		until(() -> comments(next).size() > 15);
		// After paging, the distinct texts equal cmtNum, so no comment was lost or loaded twice.
		assertEquals(Integer.parseInt(next.getCurrentJokeInfo().getCmtNum()), new HashSet<String>(comments(next)).size());

		// Swiping back past the first page adds the joke before it.
		pager.setCurrentItem(0);
		// Moving to index 0 grows the page list to five, with joke 104 now in front. The pager's
		// current item still shows 103.
		until(() -> pages.size() == 5 && !pages.get(0).isEmpty());
		assertEquals("104", id(pages.get(0)));
		assertEquals("103", id(pages.get(pager.getCurrentItem())));
	}

	@Test
	public void missingJokesAndTheEndOfTheComments() {
		serve();
		// A joke the server no longer has (what a row's tap passes when detailJson.do fails).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeDetailsActivity.class)
				.putExtra("jokeInfo", JokeProcess.getJokeDetail("99999"));
		// Index 1 is the page of the joke that was passed in.
		JokeDetailItemView gone = Robolectric.buildActivity(JokeDetailsActivity.class, intent).setup().get().pageViewList.get(1);
		assertTrue(gone.isEmpty());
		assertTrue(shadowOf(gone).innerText().contains("这条段子已经不存在了"));

		// The newest joke has no previous one: an empty page there, the next one still loads.
		JokeDetailsActivity newest = details(JokeProcess.JokeList(1, 1).get(0).getId());
		// The newest joke has no previous page, so only the next page is awaited.
		List<JokeDetailItemView> pages = newest.pageViewList;
		until(() -> !pages.get(2).isEmpty());
		assertTrue(pages.get(0).isEmpty());
		assertEquals(JokeProcess.JokeList(2, 1).get(0).getId(), id(pages.get(2)));

		// The oldest: no next one; its comments end on page 2.
		JokeDetailsActivity oldest = details("101");
		JokeDetailItemView page = oldest.pageViewList.get(1);
		until(() -> !oldest.pageViewList.get(0).isEmpty());
		assertTrue(oldest.pageViewList.get(2).isEmpty());
		// The first pull-up loads comment page 2.
		pullUp(page);
		until(() -> comments(page).size() > 15);
		int all = comments(page).size();
		PullToRefreshListView ptr = page.findViewById(R.id.ptr_list);
		// A second pull-up finds nothing more, so the count must stay where it was.
		pullUp(page);
		// Waiting for the refresh to end makes sure the empty load has finished before the count
		// is compared.
		until(() -> !ptr.isRefreshing());
		assertEquals(all, comments(page).size());
	}

	/** The comment rows JokeItemDetailsActivity lists: their texts. */
	static List<String> itemComments(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Unlike comments, this counts every row after the headers and excludes no footer.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// In these rows the comment text sits in the joke_title view.
			texts.add(((TextView) row.findViewById(R.id.joke_title)).getText().toString());
		}
		return texts;
	}

	static JokeItemDetailsActivity itemDetails(String rid) {
		// The screen loads everything from the "rid" extra alone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeItemDetailsActivity.class).putExtra("rid", rid);
		return Robolectric.buildActivity(JokeItemDetailsActivity.class, intent).setup().get();
	}

	@Test
	public void byIdShowsTheJokeItsCommentsAndTakesVotes() {
		serve();
		// The votes below are made as this logged-in user.
		login("6", "axin", "阿鑫");
		JokeItemDetailsActivity detail = itemDetails("101");
		ListView list = detail.findViewById(R.id.lv_list);
		// The first page holds 15 comments.
		until(() -> list.getAdapter() != null && itemComments(list).size() == 15);
		// Position 0 is the header that shows the joke itself.
		View header = list.getAdapter().getView(0, null, list);
		TextView up = header.findViewById(R.id.agree);
		assertEquals("老师问：“你为什么上课睡觉？”学生答：“因为下课要玩。”",
				((TextView) header.findViewById(R.id.joke_content)).getText().toString());
		assertEquals("小明", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
		// The header's count of 18 matches the 15 + 3 comments that are loaded after one pull-up.
		assertEquals("18", ((TextView) header.findViewById(R.id.comment_tv)).getText().toString());
		assertEquals(15, new HashSet<String>(itemComments(list)).size());

		// Scrolling to the end of the comments loads the next page.
		layOut(list);
		dragUp(list);
		until(() -> itemComments(list).size() == 18);

		// Records the vote count before the tap so the test can check the increase of one.
		int before = Integer.parseInt(up.getText().toString());
		header.findViewById(R.id.agree_layout).performClick();
		// Waits for both the success toast and the updated count, since they may arrive at
		// different times.
		until(() -> "顶成功了".equals(ShadowToast.getTextOfLatestToast()) && up.getText().equals(String.valueOf(before + 1)));
		header.findViewById(R.id.disagree_layout).performClick();
		// A second vote on the same joke is refused at once with a toast, without any wait.
		assertEquals("已经顶过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picturesOfPictureJokes() {
		serve();
		ListView list = itemDetails("121").findViewById(R.id.lv_list);
		until(() -> list.getAdapter() != null);
		// Position 0 is the header row holding the joke's picture.
		ImageView picture = list.getAdapter().getView(0, null, list).findViewById(R.id.joke_img);
		// The picture from the server, not a drawable of the app (the placeholder of one that failed).
		until(() -> picture.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromResId() == -1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGifDrawnAtTheScreensWidth() {
		serve();
		// The swipeable page of a GIF joke (120 x 90), its neighbours' pictures loading beside it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeDetailsActivity.class)
				.putExtra("jokeInfo", JokeProcess.getJokeDetail("122"));
		JokeDetailItemView page = Robolectric.buildActivity(JokeDetailsActivity.class, intent).setup().get().pageViewList.get(1);
		GifView gif = page.findViewById(R.id.gif_movie);
		until(() -> gif.getVisibility() == View.VISIBLE && gif.getLayoutParams().height > 0);
		// The GIF is drawn at the full display width.
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		assertEquals(width, gif.getLayoutParams().width);
		// The height keeps the GIF's 90 : 120 ratio; a width of 480 gives 360.
		assertEquals(width * 90 / 120, gif.getLayoutParams().height);
		// Its frame is drawn: the middle of the view is the GIF's red, #E53935.
		gif.layout(0, 0, width, width * 90 / 120);
		// An ARGB bitmap the size of the view receives the drawing.
		Bitmap shot = Bitmap.createBitmap(gif.getWidth(), gif.getHeight(), Bitmap.Config.ARGB_8888);
		gif.draw(new Canvas(shot));
		// The centre pixel must be the opaque GIF red, with alpha FF.
		assertEquals(0xFFE53935, shot.getPixel(gif.getWidth() / 2, gif.getHeight() / 2));
	}

	@Test
	public void byIdCommentsEndAndAJokeThatIsGone() {
		serve();
		JokeItemDetailsActivity detail = itemDetails("102");
		ListView list = detail.findViewById(R.id.lv_list);
		until(() -> list.getAdapter() != null && itemComments(list).size() == 3);
		layOut(list);
		dragUp(list);
		// Pulling past joke 102's three comments yields the no_result toast and loads no more
		// rows.
		until(() -> detail.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, itemComments(list).size());

		// Clearing the toasts keeps the next wait from matching the no_result toast already shown.
		ShadowToast.reset();
		JokeItemDetailsActivity gone = itemDetails("99999");
		until(() -> gone.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));
		ListView none = gone.findViewById(R.id.lv_list);
		// Position 1, after the header, is a plain TextView placeholder that stands in for the
		// missing comments.
		View row = none.getAdapter().getView(1, null, none);
		assertEquals("暂无评论,小伙伴们快来抢沙发吧~", ((TextView) row).getText().toString());
		// A missing joke leaves the screen open instead of closing it.
		assertFalse(gone.isFinishing());
	}
}
