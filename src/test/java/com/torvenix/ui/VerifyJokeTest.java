/*
 * Contributes jokes through the contribute screen as one account, then opens the verifying screen
 * as another and presses its buttons. A verdict button gets a toast, and the fourth button skips
 * to the next joke. Afterwards the server's hot and audit lists are fetched to see where each joke
 * ended up.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.user.VerifyJokeFragment;
import com.torvenix.util.RSAUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Verifying the pending jokes of others: one by one, each verdict sent and the next one shown. */
@RunWith(RobolectricTestRunner.class)
public class VerifyJokeTest {

	@Before
	public void serve() {
		TestSupport.serve();
	}

	/** Contributes a text joke as 阿鑫 through the contribute screen; it is pending. */
	static String contribute(String text) {
		TestSupport.login("6", "axin", "阿鑫");
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		EditText content = activity.findViewById(R.id.contribute_content);
		// nanoTime is appended so each run makes a distinct text that the finders below can match
		// exactly.
		content.setText(text + System.nanoTime());
		// The content view is passed as the source of the call; the wait below ends when the
		// activity finishes after contributing.
		activity.contribute(content);
		until(() -> activity.isFinishing());
		return content.getText().toString();
	}

	static VerifyJokeActivity open() {
		TestSupport.login("2", "xiaohong", "小红");
		VerifyJokeActivity activity = Robolectric.buildActivity(VerifyJokeActivity.class).setup().get();
		// Waits until a fragment is both visible and has a view, so the first joke is on screen
		// before any button is pressed.
		until(() -> shown(activity) != null);
		return activity;
	}

	/** The joke on screen. */
	static VerifyJokeFragment shown(VerifyJokeActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Only a fragment with the user-visible hint and a view counts, because other
			// VerifyJokeFragments can be held at the same time.
			if (fragment instanceof VerifyJokeFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
				return (VerifyJokeFragment) fragment;
			}
		}
		return null;
	}

	static String text(VerifyJokeActivity activity) {
		return ((TextView) shown(activity).getView().findViewById(R.id.joke_content)).getText().toString();
	}

	/** Skips (the fourth button) until this joke shows. */
	static void skipTo(VerifyJokeActivity activity, String joke) {
		// Skipping is capped at 100 taps, so a joke that never shows fails on the assertion
		// instead of looping forever.
		for (int i = 0; i < 100 && !joke.equals(text(activity)); i++) {
			shown(activity).getView().findViewById(R.id.tv_text4).performClick();
			until(() -> shown(activity) != null);
		}
		assertEquals(joke, text(activity));
	}

	static void verdict(VerifyJokeActivity activity, int button, String toast) {
		// Clears toasts first, so an identical toast from an earlier verdict cannot end the wait.
		ShadowToast.reset();
		shown(activity).getView().findViewById(button).performClick();
		until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static JSONObject find(String list, String joke) throws Exception {
		// Fetches page 1 of the named list, up to 1000 jokes, for the verifying account and looks
		// the text up in it; null means it is not there.
		return ContributeTest.find(ContributeTest.get(list + "?ps=1000&p=1&acc=" + RSAUtils.encrypt("xiaohong")), joke);
	}

	@Test
	public void verdictsPublishOrRejectAndTheNextShows() throws Exception {
		String funny = contribute("我问同事借了一支笔，他说你先写个借条。");
		String junk = contribute("这是一条没有意思的广告，快来买吧快来买吧。");
		VerifyJokeActivity activity = open();
		skipTo(activity, funny);
		verdict(activity, R.id.tv_text2, "已标记为好笑");
		until(() -> junk.equals(text(activity)));
		verdict(activity, R.id.tv_text3, "已标记为垃圾");
		String verified = RuntimeEnvironment.getApplication()
				.getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
				.getString("has_verified_ids", "");
		JSONObject published = find("hotJson.do", funny);
		assertNotNull(published);
		// Verified ids are stored after a dollar sign in has_verified_ids, so the published joke's
		// server id must appear with that prefix.
		assertTrue(verified.contains("$" + published.getString("id")));
		// Both verdicts take the jokes off the audit list, and only the funny one reaches the hot
		// list.
		assertNull(find("auditJson.do", funny));
		assertNull(find("auditJson.do", junk));
		assertNull(find("hotJson.do", junk));
	}

	@Test
	public void refusedVerdictAndTheEndOfTheList() throws Exception {
		String joke = contribute("老板说今天谁先完成任务谁就可以先下班，结果大家都在等别人。");
		VerifyJokeActivity first = open();
		// Two screens on the same account load the same pending joke, and the second one gives its
		// verdict first.
		VerifyJokeActivity second = open();
		skipTo(second, joke);
		verdict(second, R.id.tv_text1, "已标记为色情");
		// Another verifier was first: the server refuses, and its encoded message is shown decoded.
		skipTo(first, joke);
		verdict(first, R.id.tv_text2, "审核失败  :: 这条段子已经审核过了");
		assertNull(find("hotJson.do", joke));

		// Skips until the end-of-list toast appears, capped at 100 taps.
		for (int i = 0; i < 100 && !"已经是最后一条了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			shown(first).getView().findViewById(R.id.tv_text4).performClick();
			until(() -> shown(first) != null);
		}
		assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());
	}
}
