/*
 * Robolectric tests of the share popup opened from a joke's, a video's or a list row's
 * more_options button. Each test logs in through TestSupport where needed, opens the popup and
 * finds it with popup() among the activity's windows. It then clicks the popup's rows or, through
 * share(), an entry of its platform grid. Outcomes are read from toasts, started intents, the
 * clipboard, broadcasts and JokeProcess lookups.
 */
package com.torvenix.view;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.JokeItemDetailsActivity;
import com.torvenix.ui.ListViewAdapter;
import com.torvenix.ui.LoginActivity;
import com.torvenix.ui.VideoDetailsActivity;
import com.torvenix.util.RSAUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The share popup: copy, SMS, a platform share, favourites and deleting one's own joke. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() {
		TestSupport.serve();
	}

	/** The share popup last shown over this activity. */
	private static View popup(Activity activity) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		// Windows are scanned newest first, so when the popup is opened again in the same activity
		// the latest one is returned; windows without the myGrid grid are skipped.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i).findViewById(R.id.myGrid) != null) {
				return views.get(i);
			}
		}
		throw new AssertionError("no share popup");
	}

	private static void share(View popup, int platform) {
		GridView grid = popup.findViewById(R.id.myGrid);
		// The grid position is also passed as the id; the tests use 5 for SMS and 0 for the
		// network share.
		grid.performItemClick(null, platform, platform);
	}

	private static void toast(String text) {
		// Waits until the most recent toast has this text, since some answers arrive after the
		// click returns.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void copySmsAndShareFromAJokeDetail() {
		TestSupport.login("6", "axin", "阿鑫");
		// The integral read before sharing is the baseline; the last step expects it to grow by
		// exactly one.
		int integral = JokeProcess.getJokeDetail("106").getIntegral();
		JokeItemDetailsActivity detail = Robolectric
				.buildActivity(JokeItemDetailsActivity.class, new Intent().putExtra("rid", "105")).setup().get();
		TextView content = detail.findViewById(R.id.joke_content);
		// The joke text loads after setup returns, so the test waits for it before copying.
		until(() -> content.getText().length() > 0);
		String text = content.getText().toString();

		detail.findViewById(R.id.more_options).performClick();
		View popup = popup(detail);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.copyLin).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.deleteLin).getVisibility());
		popup.findViewById(R.id.mycopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getText().toString());
		assertEquals("段子内容已复制到剪切板", ShadowToast.getTextOfLatestToast());

		// SMS: the short URL can't be had, so the message carries the joke's long URL.
		share(popup, 5);
		until(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		// The body is the joke text, a colon and the joke's long URL for id 105.
		assertEquals(text + ":http://web.funnyapp.example/joke/detail.htm?id=105", sms.getStringExtra("sms_body"));

		// WeChat through the ShareSDK stand-in needs the network; a share earns the account a point.
		ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored after the offline attempt.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The popup is opened again before each share, and popup() returns the newest window.
		detail.findViewById(R.id.more_options).performClick();
		share(popup(detail), 0);
		toast("网络异常");
		shadowOf(connectivity).setActiveNetworkInfo(network);
		detail.findViewById(R.id.more_options).performClick();
		share(popup(detail), 0);
		toast("分享成功");
		until(() -> JokeProcess.getJokeDetail("106").getIntegral() == integral + 1);
	}

	/** Rows of one's own jokes, built as the contributions list (PTRFragment) builds them. */
	private static ListView ownJokes(JokeInfo... jokes) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The jokes are copied into a LinkedList rather than kept in the fixed-size Arrays.asList
		// view, on which removing a row would throw.
		ListViewAdapter adapter = new ListViewAdapter(host, new LinkedList<JokeInfo>(Arrays.asList(jokes)), false, 0, true);
		// Marks the rows as one's own jokes; the next test sees the delete row shown in their
		// menus.
		adapter.setMyJoke(true);
		ListView list = new ListView(host);
		list.setAdapter(adapter);
		host.setContentView(list);
		// Waiting for one child per joke ensures the rows are laid out before getChildAt is used.
		until(() -> list.getChildCount() == jokes.length);
		return list;
	}

	@Test
	public void deletingOnesOwnJokeOnly() {
		TestSupport.login("4", "dazhuang", "大壮");
		// The logged-in account owns 961 but not 101, so the two rows test a refused delete and an
		// accepted one.
		ListView list = ownJokes(JokeProcess.getJokeDetail("101"), JokeProcess.getJokeDetail("961"));
		Activity host = (Activity) list.getContext();

		// Joke 101 is 小明's: the server refuses and it stays.
		list.getChildAt(0).findViewById(R.id.more_options).performClick();
		View popup = popup(host);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.deleteLin).getVisibility());
		popup.findViewById(R.id.mydelete).performClick();
		toast("删除失败");
		assertNotNull(JokeProcess.getJokeDetail("101"));
		// A refused delete must not send the updateUI broadcast.
		assertTrue(shadowOf(host.getApplication()).getBroadcastIntents().stream()
				.noneMatch(intent -> "com.elraro.updateUI".equals(intent.getAction())));

		list.getChildAt(1).findViewById(R.id.more_options).performClick();
		popup(host).findViewById(R.id.mydelete).performClick();
		toast("删除成功");
		Intent update = shadowOf(host.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.elraro.updateUI", update.getAction());
		assertEquals(3, update.getIntExtra("position", 0));
		assertNull(JokeProcess.getJokeDetail("961"));
	}

	/** A video's detail screen, its share popup opened, once the popup has asked whether it is a favourite. */
	private static View videoPopup(String id, String label) {
		// The video's details come from JokeProcess.videoDetailView and travel as the
		// videoDetailInfo extra.
		Intent intent = new Intent().putExtra("videoDetailInfo", JokeProcess.videoDetailView(id));
		VideoDetailsActivity detail = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		detail.findViewById(R.id.more_options).performClick();
		View popup = popup(detail);
		assertEquals(View.GONE, popup.findViewById(R.id.copyLin).getVisibility());
		TextView state = popup.findViewById(R.id.mycollect_tv);
		// Waits for the favourite label to reach the expected text, which it does once the popup's
		// favourite query has come back.
		until(() -> label.equals(state.getText().toString()));
		return popup;
	}

	private static boolean favourite(String account, String id) {
		// The account name is RSA-encrypted before the query, as every acc value in these tests
		// is.
		return JokeProcess.isFav(RSAUtils.encrypt(account), id);
	}

	@Test
	public void favouritesToggleForTheLoggedInAccount() {
		// Logged out: the popup sends one to the login screen.
		View popup = videoPopup("134", "收藏");
		popup.findViewById(R.id.mycollect).performClick();
		assertEquals("请先到个人中心登录！", ShadowToast.getTextOfLatestToast());
		Activity detail = (Activity) popup.getContext();
		// While logged out, the click shows a login prompt and starts LoginActivity instead of
		// changing anything.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("6", "axin", "阿鑫");
		popup = videoPopup("134", "收藏");
		TextView state = popup.findViewById(R.id.mycollect_tv);
		popup.findViewById(R.id.mycollect).performClick();
		toast("收藏成功!");
		assertEquals("取消收藏", state.getText().toString());
		assertTrue(favourite("axin", "134"));
		// The favourite belongs to the logged-in account only; another account does not see it.
		assertFalse(favourite("lili", "134"));

		// Kept on the server: a new popup asks and shows it; a second click removes it.
		popup = videoPopup("134", "取消收藏");
		popup.findViewById(R.id.mycollect).performClick();
		toast("取消收藏成功!");
		assertEquals("收藏", ((TextView) popup.findViewById(R.id.mycollect_tv)).getText().toString());
		assertFalse(favourite("axin", "134"));
		// Removal also clears the entry in JokeData's favourite map, not only on the server.
		assertFalse(JokeData.getInstance().getIsFavMap().containsKey("134"));
	}
}
