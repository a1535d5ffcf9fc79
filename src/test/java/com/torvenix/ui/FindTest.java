/*
 * Robolectric tests drive the find tab of the bottom-bar activity and the tag search screen after
 * TestSupport.serve runs before each test. Each test builds activities, clicks views, then
 * advances the main looper through run until the expected adapter, visibility or toast appears, so
 * assertions read the screen only after asynchronous loads have landed. The bar and tab fields are
 * set by openFindTab, which must run before view, text, results, pickKind or search. The static
 * lastSearch stamp spaces searches over a second apart, and because it is static the spacing also
 * holds across tests in one JVM.
 */
package com.torvenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.iflytek.ui.RecognizerDialog;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The Robolectric runner supplies Android framework classes and shadows, so activities build and
 * views take clicks without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	/** The find tab's search counts a second "搜索" within a second as a repeated click. */
	private static long lastSearch;

	/**
	 * The activity built by openFindTab; null until then, and replaced by each call.
	 */
	private BottomBar bar;
	/**
	 * Root view of the fragment at index 2 of bar.list_fragment; view() searches only inside it,
	 * so ids outside that fragment are not found.
	 */
	private View tab;

	@Before
	public void serve() {
		// Runs before each test, so every test starts from what TestSupport.serve sets up.
		TestSupport.serve();
	}

	/** Lets the app's clock run along with real time until the condition holds. */
	private static void run(BooleanSupplier condition) {
		TestSupport.until(() -> {
			// Each poll advances the paused main looper by 50 ms, running any tasks due by then,
			// and only then checks the condition; without the idle, posted results would never
			// reach the views.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	private void openFindTab() {
		// setup drives the activity through create, start and resume, so its views and fragments
		// exist before the click.
		bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		bar.findViewById(R.id.nav_find).performClick();
		// The tab switch is handled on the main looper; idling runs it so the fragment's view
		// exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		tab = bar.list_fragment.get(2).getView();
	}

	/**
	 * The generic return lets callers assign to any View subtype without a cast; a wrong type
	 * fails with ClassCastException at the caller.
	 */
	private <T extends View> T view(int id) {
		return tab.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private ListView results() {
		// The pull-to-refresh wrapper holds the real ListView; adapters and rows are read from it.
		return ((PullToRefreshListView) view(R.id.ptr_listview)).getRefreshableView();
	}

	private void pickKind(String kind) {
		view(R.id.search_kind).performClick();
		// The popup is taken as the latest popup window the application shadow recorded, so the
		// click above must have shown it.
		ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String[] all = bar.getResources().getStringArray(R.array.joke_type);
		// The index in the joke_type array must match the popup's row order; a kind missing from
		// the array gives -1 and the click fails.
		int at = Arrays.asList(all).indexOf(kind);
		// getView builds a fresh row view for the click, and the same index serves as position and
		// id.
		kinds.performItemClick(kinds.getAdapter().getView(at, null, kinds), at, at);
		assertEquals(kind, text(R.id.search_kind));
	}

	/** The find tab takes a second press of "搜索" within a second for a repeated click. */
	private static void aSecondAfterTheLastSearch() {
		try {
			// Sleeps until 1100 ms after the last search, floored at zero: a search 300 ms ago
			// means an 800 ms sleep, one 2 s ago means none.
			Thread.sleep(Math.max(0, lastSearch + 1100 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			// An interruption is rethrown unchecked so the test fails instead of searching too
			// early.
			throw new IllegalStateException(e);
		}
		// The stamp is reset to now, so the next call measures from this search.
		lastSearch = System.currentTimeMillis();
	}

	/** Presses "搜索" and waits for the answer on screen. */
	private void pressSearch() {
		// The button reads 搜索 only while the box holds text; with an empty box it reads 取消 and a
		// click would leave search mode, as the history test shows.
		assertEquals("搜索", text(R.id.cancel));
		aSecondAfterTheLastSearch();
		// Keeping the old adapter lets the wait detect a fresh result list by a changed reference;
		// a search with no match shows the not-found view instead, which also ends the wait.
		Adapter before = results().getAdapter();
		view(R.id.cancel).performClick();
		run(() -> results().getAdapter() != before || view(R.id.search_notFound).getVisibility() == View.VISIBLE);
	}

	private void search(String kind, String words) {
		// Search mode shows contactus_title, so the entering click is skipped when a previous
		// search left the tab in that mode.
		if (view(R.id.contactus_title).getVisibility() != View.VISIBLE) {
			view(R.id.searchContext).performClick();
		}
		pickKind(kind);
		((EditText) view(R.id.searchKeys)).setText(words);
		pressSearch();
	}

	/** Taps the row of the list showing item i (the list's first row is the pull header). */
	private static void tapRow(ListView list, int i) {
		// Position i + 1 skips the header row, and the child index subtracts the first visible
		// position because getChildAt counts only rows on screen: item 0 with the list at the top
		// taps child 1 at position 1 with id 0.
		list.performItemClick(list.getChildAt(i + 1 - list.getFirstVisiblePosition()), i + 1, i);
	}

	/**
	 * Pulls up at the end of the list. (A drag needs the last row in full view, and the rows are
	 * taller than the test screen.)
	 */
	private static void pullUp(PullToRefreshListView ptr) {
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// setRefreshing starts the end-of-list load directly, without a drag.
		ptr.setRefreshing();
	}

	private static Intent started(android.app.Activity activity, Class<?> screen) {
		// getNextStartedActivity removes the oldest recorded start, so each call consumes one
		// intent; with none recorded it returns null and the next line throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void categoryGroupsOpenTheirTagSearch() {
		openFindTab();
		ExpandableListView groups = view(R.id.elv_goods_address);
		// The groups show 1.2 s after they arrive; the tags load meanwhile. The clock runs slow here
		// so that a busy machine still loads them in time.
		TestSupport.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return groups.getExpandableListAdapter() != null;
		});
		// Five category groups are expected, with group 0 open from the start.
		assertEquals(5, groups.getExpandableListAdapter().getGroupCount());
		assertTrue(groups.isGroupExpanded(0));
		// Each click waits until layout settles, so the next flat position is computed on the new
		// list; the states asserted after the loop fix how a group click changes the other groups.
		for (int group : new int[] { 1, 2, 0 }) {
			// Flat positions count the rows of expanded groups too, so a group's row shifts as
			// groups open and close and is recomputed on each pass.
			int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
			groups.performItemClick(groups.getChildAt(flat - groups.getFirstVisiblePosition()), flat, group);
			run(() -> !groups.isLayoutRequested());
		}
		assertTrue(groups.isGroupExpanded(0));
		assertFalse(groups.isGroupExpanded(1));
		assertTrue(groups.isGroupExpanded(2));

		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		// Child 0 of group 2 holds a grid of tag labels; its first cell is the tag tapped.
		GridView tags = groups.getChildAt(flat - groups.getFirstVisiblePosition()).findViewById(R.id.gv_toolbar);
		assertEquals("小猫", ((TextView) tags.getChildAt(0)).getText().toString());
		tags.performItemClick(tags.getChildAt(0), 0, 0);
		Intent intent = started(bar, TagSearchActivity.class);
		assertEquals("趣图", intent.getStringExtra("tyep"));

		// Robolectric records starts without launching them, so the captured intent is fed to a
		// newly built activity.
		TagSearchActivity found = Robolectric.buildActivity(TagSearchActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) found.findViewById(R.id.lookresult)).getRefreshableView();
		// The count includes two rows that are not results, with the header at 0, so more than 2
		// means at least one result and item 1 is the first.
		run(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("小猫", ((TextView) found.findViewById(R.id.title)).getText().toString());
		assertEquals("小猫的表情包", ((JokeInfo) list.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void tagSearchPagesToTheEndAndTellsWhenNothingMatches() {
		Intent words = new Intent(RuntimeEnvironment.getApplication(), TagSearchActivity.class);
		TagSearchActivity found = Robolectric.buildActivity(TagSearchActivity.class,
				words.putExtra("tyep", "段子").putExtra("keywords", "我")).setup().get();
		PullToRefreshListView ptr = found.findViewById(R.id.lookresult);
		ListView list = ptr.getRefreshableView();
		run(() -> list.getAdapter() != null);
		// The first page holds 10 results once the two extra rows are subtracted.
		assertEquals(10, list.getAdapter().getCount() - 2);
		pullUp(ptr);
		run(() -> list.getAdapter().getCount() - 2 > 10);
		// Pages at most five more times, stopping at the end toast; each wait ends when rows grow
		// or any toast appears, so the loop rechecks the toast's text.
		for (int i = 0; i < 5 && !"没有更多了!".equals(ShadowToast.getTextOfLatestToast()); i++) {
			int shown = list.getAdapter().getCount();
			pullUp(ptr);
			run(() -> list.getAdapter().getCount() > shown || ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals("没有更多了!", ShadowToast.getTextOfLatestToast());
		// Position 11 is the first row of the second page: header at 0, first page at 1 to 10.
		assertTrue(((JokeInfo) list.getItemAtPosition(11)).getContent().contains("我"));

		// new Intent(words) copies the first intent, and both puts replace its extras.
		TagSearchActivity none = Robolectric.buildActivity(TagSearchActivity.class, new Intent(words)
				.putExtra("tyep", "视频").putExtra("keywords", "火星人")).setup().get();
		run(() -> none.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE);
		assertEquals("未找到相关视频", ((TextView) none.findViewById(R.id.noinfo_tip)).getText().toString());
	}

	@Test
	public void searchModeKeepsAndFiltersTheHistory() {
		// Seeds the history preference with one entry; entries are kept comma-terminated, newest
		// first, as the later asserts show.
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0).edit()
				.putString("search_history", "闹钟,").commit();
		openFindTab();
		view(R.id.searchContext).performClick();
		assertEquals(View.VISIBLE, view(R.id.contactus_title).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.voiceSearch).getVisibility());
		ListView history = view(R.id.auto_listview);
		assertEquals(1, history.getAdapter().getCount());

		search("笑话", "老板");
		assertEquals(2, results().getAdapter().getCount() - 2);
		// The new term goes in front of the seeded one.
		assertEquals("老板,闹钟,", RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0)
				.getString("search_history", ""));

		EditText keys = view(R.id.searchKeys);
		keys.setText("");
		// Emptying the box turns the search button into cancel, which leaves search mode.
		assertEquals("取消", text(R.id.cancel));
		view(R.id.cancel).performClick();
		assertEquals(View.VISIBLE, view(R.id.myLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.contactus_title).getVisibility());

		view(R.id.searchContext).performClick();
		keys.setText("闹");
		// Typing filters the history to the entries matching the text; one entry matches here.
		assertEquals(1, history.getAdapter().getCount());
		run(() -> history.getChildCount() > 0);
		// Picking a history row starts a search, so the spacing helper runs first.
		aSecondAfterTheLastSearch();
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("闹钟", keys.getText().toString());
		run(() -> results().getAdapter() != null && results().getAdapter().getCount() - 2 == 1);
		assertTrue(((JokeInfo) results().getItemAtPosition(1)).getContent().contains("闹钟"));
		// A repeated term moves to the front instead of being stored twice.
		assertEquals("闹钟,老板,", RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0)
				.getString("search_history", ""));

		keys.setText("");
		view(R.id.cancel).performClick();
		view(R.id.searchContext).performClick();
		view(R.id.clearHistory).performClick();
		// Clearing empties both the shown list and the stored preference.
		assertEquals(0, history.getAdapter().getCount());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("search_history", 0)
				.getString("search_history", ""));
	}

	@Test
	public void eachKindOfResultOpensItsDetail() {
		openFindTab();
		// After a search paged on, the next search starts at its first page.
		search("段子", "说");
		// Row count after the first page, compared once the pull-up has loaded more.
		int first = results().getAdapter().getCount();
		pullUp(view(R.id.ptr_listview));
		run(() -> results().getAdapter().getCount() > first);
		// Each row holds the kind label, the keyword and the type the tapped result must carry.
		String[][] searches = { { "段子", "老板", "detail" }, { "趣图", "工资", "quTuDetail" }, { "短信", "晚安", "smsDetail" } };
		for (String[] kind : searches) {
			search(kind[0], kind[1]);
			tapRow(results(), 0);
			// Text kinds open the joke detail screen with the result under the jokeInfo extra.
			JokeInfo joke = (JokeInfo) started(bar, JokeDetailsActivity.class).getSerializableExtra("jokeInfo");
			assertEquals(kind[2], joke.getType());
			assertTrue((joke.getTitle() + joke.getContent()).contains(kind[1]));
		}
		search("视频", "魔术");
		tapRow(results(), 0);
		// Videos open their own detail screen with the result under videoDetailInfo.
		assertEquals("街头魔术", ((JokeInfo) started(bar, VideoDetailsActivity.class)
				.getSerializableExtra("videoDetailInfo")).getTitle());
		search("段友", "丽丽");
		assertEquals(1, results().getAdapter().getCount() - 2);
		tapRow(results(), 0);
		Intent user = started(bar, MyContributeActivity.class);
		// A found user opens the contribution screen with flag 3 and that user's id.
		assertEquals(3, user.getIntExtra("flag", 0));
		assertEquals("5", user.getStringExtra("userId"));

		search("短信", "火星人");
		// No match shows a not-found text that names the chosen kind.
		assertEquals("未找到相关短信", text(R.id.no_searchTv));
	}

	@Test
	public void voiceSearchFillsTheSearchBox() {
		openFindTab();
		view(R.id.searchContext).performClick();
		// The text set here is expected in the search box once the voice button is clicked.
		RecognizerDialog.setNextResult("晚安");
		view(R.id.voiceSearch).performClick();
		run(() -> "晚安".equals(text(R.id.searchKeys)));
		// With text in the box the button turns into search.
		assertEquals("搜索", text(R.id.cancel));
	}

	@Test
	public void followingAFoundUserNeedsALoginAndChangesTheCounts() {
		openFindTab();
		search("段友", "丽丽");
		// Child 1 is the first result row after the header, valid while the list is at the top.
		View row = results().getChildAt(1);
		TextView focus = row.findViewById(R.id.btn_focus_fans);
		String counts = ((TextView) row.findViewById(R.id.tv_address)).getText().toString();
		assertEquals("关注", focus.getText().toString());
		focus.performClick();
		// Without a login, following starts the contribution screen with flag 4 instead.
		assertEquals(4, started(bar, MyContributeActivity.class).getIntExtra("flag", 0));

		TestSupport.login("4", "dazhuang", "大壮");
		focus.performClick();
		// The row is fetched again on each poll because the list may rebuild its row views.
		run(() -> "取消关注".equals(((TextView) results().getChildAt(1).findViewById(R.id.btn_focus_fans)).getText().toString()));
		search("段友", "丽丽");
		String followed = ((TextView) results().getChildAt(1).findViewById(R.id.tv_address)).getText().toString();
		// A fresh search shows the fans count one higher.
		assertEquals(fans(counts) + 1, fans(followed));

		// The search's answer knows no viewer, so the button offers to follow again; the server
		// keeps one follow, and the page's own unfollow takes it back.
		TextView again = results().getChildAt(1).findViewById(R.id.btn_focus_fans);
		again.performClick();
		run(() -> "取消关注".equals(((TextView) results().getChildAt(1).findViewById(R.id.btn_focus_fans)).getText().toString()));
		results().getChildAt(1).findViewById(R.id.btn_focus_fans).performClick();
		run(() -> "关注".equals(((TextView) results().getChildAt(1).findViewById(R.id.btn_focus_fans)).getText().toString()));
		search("段友", "丽丽");
		// After the unfollow, a new search shows the count from before the follow.
		assertEquals(fans(counts), fans(((TextView) results().getChildAt(1).findViewById(R.id.tv_address)).getText().toString()));
	}

	private static int fans(String counts) {
		// Keeps only the digits inside 粉丝(...): "作品(3) 粉丝(12)" gives 12; a text without that
		// pattern is returned whole and parseInt throws NumberFormatException.
		return Integer.parseInt(counts.replaceAll(".*粉丝\\((\\d+)\\).*", "$1"));
	}

	@Test
	public void mentionListPutsTheCheckedFollowsInTheComment() throws Exception {
		TestSupport.login("1", "xiaoming", "小明");
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentActivity.class).putExtra("jokeInfoComment", JokeProcess.getJokeDetail("108"))).setup().get();
		comment.findViewById(R.id.atsomebody).performClick();
		Intent request = started(comment, AtSomeBodyList.class);
		AtSomeBodyList mention = Robolectric.buildActivity(AtSomeBodyList.class, request).setup().get();
		ListView friends = mention.findViewById(R.id.friendList);
		// Two followed users are expected in the unfiltered list.
		run(() -> friends.getAdapter() != null && friends.getChildCount() == 2);

		((EditText) mention.findViewById(R.id.textView_filter)).setText("红");
		mention.findViewById(R.id.searchbtn).performClick();
		run(() -> friends.getAdapter().getCount() == 1 && friends.getChildCount() == 1);
		View row = friends.getChildAt(0);
		assertEquals("小红", ((TextView) row.findViewById(R.id.item_textview)).getText().toString());
		((CheckBox) row.findViewById(R.id.item_checkbox)).performClick();

		ArrayList<View> done = new ArrayList<View>();
		// The finish button is found by its string text, and the first match is clicked.
		mention.getWindow().getDecorView().findViewsWithText(done, mention.getString(R.string.finish),
				View.FIND_VIEWS_WITH_TEXT);
		done.get(0).performClick();
		assertTrue(mention.isFinishing());
		assertEquals(100, shadowOf(mention).getResultCode());
		// Robolectric does not deliver results itself, so the mention screen's code and intent are
		// handed to the comment screen.
		shadowOf(comment).receiveResult(request, 100, shadowOf(mention).getResultIntent());
		// A pick is inserted as @ and the name followed by a space.
		assertEquals("@小红 ", ((TextView) comment.findViewById(R.id.comment_content)).getText().toString());

		// After the text, a second pick: 老王.
		((EditText) comment.findViewById(R.id.comment_content)).append("快看");
		comment.findViewById(R.id.atsomebody).performClick();
		Intent again = started(comment, AtSomeBodyList.class);
		AtSomeBodyList second = Robolectric.buildActivity(AtSomeBodyList.class, again).setup().get();
		ListView all = second.findViewById(R.id.friendList);
		run(() -> all.getAdapter() != null && all.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			if ("老王".equals(((TextView) all.getChildAt(i).findViewById(R.id.item_textview)).getText().toString())) {
				((CheckBox) all.getChildAt(i).findViewById(R.id.item_checkbox)).performClick();
			}
		}
		// This time the selection is finished by calling doneselect directly with a null view.
		second.doneselect(null);
		shadowOf(comment).receiveResult(again, 100, shadowOf(second).getResultIntent());

		// Sent, each mention is a link to its user's page, and the comment is in both @我 lists.
		comment.findViewById(R.id.submit_send).performClick();
		run(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		JokeDetailsActivity detail = DetailTest.details("108");
		// The stored text shows the second pick appended after the typed 快看.
		TextView text = CommentTest.commentRow(detail.pageViewList.get(1), "@小红 快看@老王").findViewById(R.id.users_comment);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (int i = 0; i < 2; i++) {
			links[i].onClick(text);
			// Spans come in text order, so the mentioned users' ids come out as 2, then 3.
			assertEquals(String.valueOf(i + 2), started(detail, MyContributeActivity.class).getStringExtra("userId"));
		}
		for (String account : new String[] { "xiaohong", "laowang" }) {
			// Each account's reminder feed is queried with the RSA-encrypted account name and must
			// hold the comment.
			assertTrue(ContributeTest.get("remindJson.htm?rmdType=at&acc=" + RSAUtils.encrypt(account)).toString().contains("快看"));
		}
	}
}
