/*
 * Drives MyContributeActivity under Robolectric to check its per-user pages: a logged-in user's
 * contributions by review state, the message tabs that another account's actions fill, and someone
 * else's profile with its follow buttons. Helpers build the activity from a flag plus one string
 * extra. A tab is found as the PTRFragment whose "type" argument matches and whose view exists,
 * with TestSupport.until used to wait for it. Data is set up on the backend prepared by
 * TestSupport.serve, through AccountTest.get requests and UserCentreTest.newAccount.
 * TestSupport.login switches the current user before each activity is built, so the order of those
 * calls decides whose pages are shown.
 */
package com.torvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.JokeItemDetailsActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	/**
	 * Runs the activity up to resumed through setup(). The flag picks the set of pages, and the
	 * single extra carries either the tab type or a user id; a null value still puts the key into
	 * the intent.
	 */
	private static ActivityController<MyContributeActivity> pages(int flag, String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyContributeActivity.class).putExtra("flag", flag)
				.putExtra(extra, value);
		return Robolectric.buildActivity(MyContributeActivity.class, intent).setup();
	}

	private static PTRFragment tab(FragmentActivity activity, String type) {
		// The fragment is looked up a second time after the wait because the lambda does not keep
		// what it found.
		TestSupport.until(() -> find(activity, type) != null);
		return find(activity, type);
	}

	/** The tab (a page of MainFragment's pager) showing this PTRFragment type, if created. */
	private static PTRFragment find(FragmentActivity activity, String type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Requiring a view skips tabs the pager has created but not laid out, so callers can
			// use getView() at once. Every PTRFragment in the manager must have non-null
			// arguments.
			if (fragment instanceof PTRFragment && type.equals(fragment.getArguments().getString("type")) && fragment.getView() != null) {
				return (PTRFragment) fragment;
			}
		}
		return null;
	}

	/** The tab's list once it shows rows (row i at position i + 1, after the pull header). */
	private static ListView rows(FragmentActivity activity, String type) {
		ListView list = tab(activity, type).getView().findViewById(android.R.id.list);
		// More than two items means at least one data row besides the pull header and the last
		// item, which listed() also skips; a count of 3 is the smallest that passes.
		TestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	private static String emptyText(FragmentActivity activity, String type) {
		TextView text = tab(activity, type).getView().findViewById(R.id.iv_no_data);
		// An empty TextView means the tab has not reported yet; the wait ends on the first
		// non-empty text.
		TestSupport.until(() -> text.getText().length() > 0);
		return text.getText().toString();
	}

	private static boolean listed(ListView list, String user) throws Exception {
		// Only data rows are scanned: position 0 is the pull header and the last position is
		// skipped. An item is either a JokeInfo or a JSON string holding "nickname"; any other
		// type would make the cast throw.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			Object item = list.getAdapter().getItem(i);
			String name = item instanceof JokeInfo ? ((JokeInfo) item).getUserName() : new JSONObject((String) item).getString("nickname");
			if (user.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void contributionsByStateAndMessagesInTheirTabs() throws Exception {
		// User 3 owns the contributions listed below; flag 0 with a null type opens the
		// contribution pages.
		TestSupport.login("3", "laowang", "老王");
		FragmentActivity mine = pages(0, "type", null).get();
		// Each review state is its own tab keyed by type: "1" and "" show jokes 144 and 145, and
		// "0" is empty with its no-rejected-contributions text.
		ListView published = rows(mine, "1");
		assertEquals("144", ((JokeInfo) published.getAdapter().getItem(1)).getId());
		published.performItemClick(null, 1, 0);
		assertEquals(JokeItemDetailsActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		assertEquals("145", ((JokeInfo) rows(mine, "").getAdapter().getItem(1)).getId());
		assertEquals("没有未通过的投稿", emptyText(mine, "0"));

		// fan601 acts on user 4's content: a vote and a comment on joke 104, two comments on joke
		// 101 that mention user 4 through atArray, and a follow of user 4. Each action should then
		// show up in one of user 4's message tabs.
		String fan = UserCentreTest.newAccount("fan601");
		String acc = RSAUtils.encrypt("fan601");
		AccountTest.get("http://api.example/joke/upDownJson.do?id=104&to=4&act=1&acc=" + acc);
		AccountTest.get("http://api.example/joke/commentJson.do?rid=104&to=4&cmttype=&content=" + URLEncoder.encode("写得好", "UTF-8") + "&acc=" + acc);
		AccountTest.get("http://api.example/joke/commentJson.do?rid=101&to=1&cmttype=&content=" + URLEncoder.encode("4@ 快来看", "UTF-8") + "&atArray=4&acc=" + acc);
		AccountTest.get("http://api.example/joke/commentJson.do?rid=101&to=1&cmttype=&content=" + URLEncoder.encode("4@ 再看一遍", "UTF-8") + "&atArray=4&acc=" + acc);
		AccountTest.get("http://api.example/joke/focusJson.do?to=4&from=" + fan);
		TestSupport.login("4", "dazhuang", "大壮");
		// Flag 1 with type "a" opens the message pages with the pager on item 1; type "f" puts it
		// on item 3, as the last assertion checks.
		FragmentActivity messages = pages(1, "type", "a").get();
		assertEquals(1, ((MyViewPager) messages.findViewById(R.id.mvp_pager)).getCurrentItem());
		for (String type : new String[] { "comment", "at", "up", "newFans" }) {
			assertTrue(type, listed(rows(messages, type), "fan601"));
		}
		// Each @我 row about joke 101 shows its own mention, as the comment does: a link to 大壮's own page.
		ListView at = rows(messages, "at");
		// Laid out, a row is as wide as the list, so its texts show.
		TestSupport.until(() -> at.getChildCount() > 1);
		// Rows built by getAdapter().getView are detached, so only a laid-out child shows that the
		// row text gets a real width.
		assertTrue(at.getChildAt(1).findViewById(R.id.joke_title).getWidth() > 0);
		// The stored content starts with "4@", the id of the mentioned user; the row renders it as
		// "@大壮" followed by the text, e.g. "4@ 再看一遍" becomes "@大壮 再看一遍".
		assertEquals("@大壮 再看一遍", ((TextView) at.getAdapter().getView(2, null, at).findViewById(R.id.joke_title)).getText().toString());
		TextView said = at.getAdapter().getView(1, null, at).findViewById(R.id.joke_title);
		assertEquals("@大壮 快来看", said.getText().toString());
		((Spanned) said.getText()).getSpans(0, 3, ClickableSpan.class)[0].onClick(said);
		// The span over the first three characters, "@大壮", starts an activity with flag 4, the
		// same flag UserCentreTest uses to open the user centre.
		assertEquals(4, shadowOf(messages).getNextStartedActivity().getIntExtra("flag", 0));
		ListView replies = rows(messages, "comment");
		// Opening a comment row hands the joke's id to the next screen as "rid", the key the
		// commentJson requests also use.
		replies.performItemClick(null, 1, 0);
		assertEquals(((JokeInfo) replies.getAdapter().getItem(1)).getId(),
				shadowOf(messages).getNextStartedActivity().getStringExtra("rid"));
		assertEquals(3, ((MyViewPager) pages(1, "type", "f").get().findViewById(R.id.mvp_pager)).getCurrentItem());
	}

	@Test
	public void someonesPageFollowsAndTheBroadcastRebuildsItsTabsAfterComingBack() throws Exception {
		// star01 gets one follower, fan603. fan602 is created last, so newAccount leaves it as the
		// logged-in user who views star01's page with flag 3.
		String star = UserCentreTest.newAccount("star01");
		AccountTest.get("http://api.example/joke/focusJson.do?to=" + star + "&from=" + UserCentreTest.newAccount("fan603"));
		UserCentreTest.newAccount("fan602");
		ActivityController<MyContributeActivity> controller = pages(3, "userId", star);
		MyContributeActivity page = controller.get();
		Button focus = page.findViewById(R.id.btn_focus);
		TestSupport.until(() -> "关注".equals(focus.getText().toString()));
		assertEquals("star01", ((TextView) page.findViewById(R.id.tv_user_nickname)).getText().toString());
		// On another user's page the top-right button is hidden, and the sms tab shows its empty
		// text.
		assertEquals(View.GONE, page.findViewById(R.id.ibtn_top_right).getVisibility());
		assertEquals("没有私信", emptyText(page, "sms"));

		controller.pause().stop().restart().start().resume(); // as after opening a joke and coming back
		ListView fans = rows(page, "fans");
		// A one-element array lets the lambda count its calls; the wait ends once the counter
		// passes 10.
		int[] idles = { 0 };
		TestSupport.until(() -> ++idles[0] > 10); // the tab's second load (pull-to-refresh) ends too
		PTRFragment following = tab(page, "focus");
		// star01's only follower is fan603, so row 1 is its row, and its button offers to follow
		// it.
		Button follow = fans.getAdapter().getView(1, null, fans).findViewById(R.id.btn_focus_fans);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The "focus" tab must come back as a different fragment instance, which shows the tabs
		// were rebuilt; the backend then counts one followed user for fan602.
		TestSupport.until(() -> find(page, "focus") != null && find(page, "focus") != following);
		assertTrue(AccountTest.get("http://api.example/joke/userNumsJson.do?acc=" + RSAUtils.encrypt("fan602")).contains("\"focuscount\":1"));

		// The header button follows star01 and switches its text to 取消关注 (unfollow).
		focus.performClick();
		TestSupport.until(() -> "取消关注".equals(focus.getText().toString()));
		controller.pause().stop();
	}
}
