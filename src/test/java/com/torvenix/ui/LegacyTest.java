/*
 * Covers push notifications, the text-message tab and a banner row's ad page. openNotification
 * broadcasts a notification-opened intent with a JSON extra, drains the main looper so the
 * receiver runs, and returns the activity the application started, or null. The message tab is
 * hosted as a fragment in a bare FragmentActivity and paged through its pull-to-refresh list. The
 * banner test builds a VideoViewAdapter directly with the ads from JokeProcess.EsLink, follows the
 * click into AdPullShowActivity and looks for its views with find.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.adapter.VideoViewAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push notifications, the text message tab and the ad page of a banner row. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {

	/**
	 * Activities that a broadcast starts are recorded on the application, so notification intents
	 * are read from here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serve() {
		TestSupport.serve();
	}

	private Intent openNotification(String extras) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast before the started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// This takes the next recorded start and returns null when none happened, which the last
		// two assertions rely on for bad JSON and empty values.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void notificationOpensMessagesOnItsTabOrTheJoke() {
		Intent messages = openNotification("{\"type\":\"a\"}");
		assertEquals(MyContributeActivity.class.getName(), messages.getComponent().getClassName());
		// The flag extra of 1 makes MyContributeActivity open its pager on page 1, as the next
		// lines check.
		assertEquals(1, messages.getIntExtra("flag", 0));
		Activity shown = Robolectric.buildActivity(MyContributeActivity.class, messages).setup().get();
		assertEquals(1, ((ViewPager) shown.findViewById(R.id.mvp_pager)).getCurrentItem());

		Intent joke = openNotification("{\"jokeId\":\"103\"}");
		assertEquals(JokeItemDetailsActivity.class.getName(), joke.getComponent().getClassName());
		assertEquals("103", joke.getStringExtra("rid"));

		assertNull(openNotification("not json"));
		assertNull(openNotification("{\"type\":\"\",\"jokeId\":\"\"}"));
	}

	@Test
	public void textMessageTabPagesAndOpensARow() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its list can be found on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SMSActivity()).commitNow();
		PullToRefreshListView refresh = (PullToRefreshListView) host.findViewById(R.id.ptr_listview);
		ListView list = refresh.getRefreshableView();
		// the pinned message first, then the others: 8 rows between the loading rows
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(JokeDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("137", ((JokeInfo) detail.getSerializableExtra("jokeInfo")).getId());

		// the next page starts with a recommended user's row; no more messages follow
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Refreshing from the end asks for the next page; the wait ends at 11 rows with the
		// refresh finished.
		refresh.setRefreshing();
		until(() -> list.getAdapter().getCount() == 11 && !refresh.isRefreshing());
		// This renders the recommended user's row with no assertion, so the test fails only if
		// building that row throws.
		list.getAdapter().getView(9, null, list);
	}

	@Test
	public void bannerRowOpensItsAdPage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		List<EditSystemField> ads = JokeProcess.EsLink();
		List<JokeInfo> rows = Collections.singletonList(new JokeInfo());
		VideoViewAdapter adapter = new VideoViewAdapter(host, rows, "视频", ads, new ArrayList<EditSystemField>(), 1,
				JokeProcess.friendsRecommend(""));
		View row = adapter.getView(0, null, new ListView(host));
		// Clicking the banner image of row 0 starts a page titled after the first ad.
		row.findViewById(R.id.list_bj_img).performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(ads.get(0).getTitle(), intent.getStringExtra("title"));

		Activity page = Robolectric.buildActivity(AdPullShowActivity.class, intent).setup().get();
		// The page's WebView has to have loaded the first ad's link.
		WebView web = find(page.getWindow().getDecorView(), WebView.class);
		assertEquals(ads.get(0).getLinkUrl(), shadowOf(web).getLastLoadedUrl());
		assertTrue(find(page.getWindow().getDecorView(), TextView.class).getText().toString().equals(ads.get(0).getTitle()));
	}

	/**
	 * Depth-first search in child order that returns the first view of the given type, or null.
	 * Buttons are skipped because Button extends TextView, which would otherwise stop a TextView
	 * search at a button.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && !(view instanceof android.widget.Button)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
