/*
 * Robolectric tests of FavCommentActivity, whose "type" extra picks the list it shows: 0
 * favourites, 1 one's own comments, 2 recommended users, 3 followed users, 4 fans. Each test makes
 * an account and sets up server data through UserCentreTest and AccountTest requests. It then
 * opens the screen with open(type), waits with rows() for the expected number of data rows, and
 * clicks rows, row menus or follow buttons. Results are read from started intents, toasts, the
 * empty-list text and the server's follow count.
 */
package com.torvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.FavCommentActivity;
import com.torvenix.ui.JokeItemDetailsActivity;
import com.torvenix.ui.VoiceDetailsActivity;
import com.torvenix.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	private FavCommentActivity open(int type) {
		Intent intent = new Intent(app, FavCommentActivity.class).putExtra("type", type).putExtra("title", "t");
		return Robolectric.buildActivity(FavCommentActivity.class, intent).setup().get();
	}

	/** The list, once it shows this many data rows (-1: some); row i is at list position i + 1, after the pull header. */
	private static ListView rows(Activity activity, int count) {
		ListView list = activity.findViewById(android.R.id.list);
		// The adapter counts two entries besides the data rows, so rows(a, 1) waits for getCount()
		// == 3 and rows(a, 0) for 2, which is how a test waits for a removed row; with -1, any
		// count above 2 (at least one row) is enough.
		TestSupport.until(() -> list.getAdapter() != null && (count < 0 ? list.getAdapter().getCount() > 2 : list.getAdapter().getCount() - 2 == count));
		return list;
	}

	private static String empty(int type) {
		// empty is static, so it builds a throwaway instance to reach open(), which reads the
		// instance field app; it returns the no-data text once that view turns visible.
		FavCommentActivity activity = new UserListsTest().open(type);
		TextView text = activity.findViewById(R.id.iv_no_data);
		TestSupport.until(() -> text.getVisibility() == View.VISIBLE);
		return text.getText().toString();
	}

	private static Button followButton(ListView list, int row) {
		// Position row + 1 skips the header; passing null as convertView inflates a fresh view
		// from the adapter's current data, which is why the tests call this again after a click
		// instead of keeping the old button.
		return list.getAdapter().getView(row + 1, null, list).findViewById(R.id.btn_focus_fans);
	}

	@Test
	public void favouritesAndCommentsOpenTheirJokesAndEmptyListsSaySo() throws Exception {
		UserCentreTest.newAccount("lists01");
		AccountTest.favourite("lists01", "105");
		// The comment on joke 102 is posted straight to the server with its text URL-encoded and
		// the account name RSA-encrypted, as every acc value in these tests is.
		AccountTest.get("http://api.example/joke/commentJson.do?rid=102&to=&cmttype=&content=" + URLEncoder.encode("我的吐槽", "UTF-8")
				+ "&acc=" + RSAUtils.encrypt("lists01"));

		FavCommentActivity favourites = open(0);
		ListView list = rows(favourites, 1);
		assertEquals("105", ((JokeInfo) list.getAdapter().getItem(1)).getId());
		list.performItemClick(null, 1, 0);
		Intent joke = shadowOf(favourites).getNextStartedActivity();
		assertEquals(JokeItemDetailsActivity.class.getName(), joke.getComponent().getClassName());
		assertEquals("105", joke.getStringExtra("rid"));
		// Edit mode can't be reached (nothing calls topRight()); a favourite is cancelled from its row's menu.
		list.getAdapter().getView(1, null, list).findViewById(R.id.more_options).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestSupport.until(() -> "取消收藏".equals(((TextView) menu.findViewById(R.id.mycollect_tv)).getText().toString()));
		menu.findViewById(R.id.mycollect).performClick();
		// Cancelling the favourite must empty the list, so this waits for zero data rows before
		// the toast is checked.
		rows(favourites, 0);
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());

		FavCommentActivity comments = open(1);
		list = rows(comments, 1);
		// Comment rows hold JSON strings, not JokeInfo; the comment text is under "title", and
		// clicking the row opens the joke it was made on, 102.
		assertEquals("我的吐槽", new JSONObject((String) list.getAdapter().getItem(1)).getString("title"));
		list.performItemClick(null, 1, 0);
		assertEquals("102", shadowOf(comments).getNextStartedActivity().getStringExtra("rid"));

		UserCentreTest.newAccount("lists02");
		assertEquals("还没有收藏的段子", empty(0));
		assertEquals("还没有吐槽过段子", empty(1));
		assertEquals("还没有关注任何人", empty(3));
		assertEquals("还没有粉丝", empty(4));
		assertEquals("暂无数据", empty(5));
	}

	@Test
	public void aFavouriteVoiceJokeOpensItsEpisodes() throws Exception {
		UserCentreTest.newAccount("lists04");
		AccountTest.favourite("lists04", "v1");

		FavCommentActivity favourites = open(0);
		ListView list = rows(favourites, 1);
		list.performItemClick(null, 1, 0);
		Intent voice = shadowOf(favourites).getNextStartedActivity();
		// Unlike joke 105 in the first test, the favourite v1 opens VoiceDetailsActivity and
		// passes its id as jokeId, not rid.
		assertEquals(new ComponentName(app, VoiceDetailsActivity.class), voice.getComponent());
		assertEquals("v1", voice.getStringExtra("jokeId"));
	}

	@Test
	public void followingFansAndRecommendedUsersFollowAndUnfollow() throws Exception {
		String id = UserCentreTest.newAccount("lists03");
		// The new account follows user 1 and user 2 follows it, so the following list (type 3) and
		// the fans list (type 4) each start with one row.
		AccountTest.get("http://api.example/joke/focusJson.do?from=" + id + "&to=1");
		AccountTest.get("http://api.example/joke/focusJson.do?from=2&to=" + id);

		FavCommentActivity following = open(3);
		ListView list = rows(following, 1);
		assertEquals("取消关注", followButton(list, 0).getText().toString());
		followButton(list, 0).performClick();
		rows(following, 0);
		assertEquals("还没有关注任何人", ((TextView) following.findViewById(R.id.iv_no_data)).getText().toString());

		FavCommentActivity fans = open(4);
		ListView fanList = rows(fans, 1);
		assertEquals("相互关注", followButton(fanList, 0).getText().toString());
		followButton(fanList, 0).performClick();
		TestSupport.until(() -> "取消关注".equals(followButton(fanList, 0).getText().toString()));
		assertEquals("小红", ((TextView) fanList.getAdapter().getView(1, null, fanList).findViewById(R.id.tv_name)).getText().toString());

		FavCommentActivity recommended = open(2);
		ListView users = rows(recommended, -1);
		assertEquals("小明", new JSONObject((String) users.getAdapter().getItem(1)).getString("nickname"));
		assertEquals("关注", followButton(users, 0).getText().toString());
		assertEquals("取消关注", followButton(users, 1).getText().toString());
		followButton(users, 0).performClick();
		TestSupport.until(() -> "取消关注".equals(followButton(users, 0).getText().toString()));
		// The count is traced through this test: following user 1 gives 1, unfollowing gives 0,
		// following the fan back gives 1, following recommended row 0 gives 2.
		assertTrue(AccountTest.get("http://api.example/joke/userNumsJson.do?acc=" + RSAUtils.encrypt("lists03")).contains("\"focuscount\":2"));
	}
}
