/*
 * Drives ContributeActivity under Robolectric against the backend that TestSupport.serve starts
 * before each test. Results are checked in two places: in the activity (toasts, whether it
 * finishes) and in the backend's own JSON lists, fetched over HTTP. get builds a URL under the
 * test host and parses the reply, bytes reads that reply in full, and find picks a joke out of a
 * list by the start of its content. The tests that need an account call TestSupport.login before
 * they build the activity.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.util.RSAUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Contributing a text joke: the emoticon pager, the length rules, "@" friends, the upload and its toasts. */
@RunWith(RobolectricTestRunner.class)
public class ContributeTest {

	@Before
	public void serve() {
		TestSupport.serve();
	}

	@Test
	public void textJokeWithEmoticonsLandsAsPending() throws Exception {
		TestSupport.login("4", "dazhuang", "大壮");
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		EditText text = activity.findViewById(R.id.contribute_content);
		activity.findViewById(R.id.face_linear).performClick();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Runs the queued main-thread work so that the pager has created its pages before
		// getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, pager.getVisibility());
		GridView page1 = (GridView) pager.getChildAt(0);
		// Cell 0 of the first page puts the three-character code "/bx" into the text with one
		// ImageSpan covering it, as the next two asserts check.
		page1.performItemClick(page1, 0, 0);
		assertEquals("/bx", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, 3, ImageSpan.class).length);
		// The delete cell removes the whole emoticon before the cursor.
		page1.performItemClick(page1, 27, 27);
		assertEquals("", text.getText().toString());
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		GridView page2 = (GridView) pager.getChildAt(1);
		page2.performItemClick(page2, 0, 0);
		assertEquals("/zy", text.getText().toString());
		assertEquals(1, text.getText().getSpans(0, 3, ImageSpan.class).length);

		// The nanoTime suffix makes the content unique, so find matches the joke from this run and
		// not one left over from an earlier run.
		text.append(" 今天去面试，面试官问我有什么特长，我说我特别能坚持。" + System.nanoTime());
		String joke = text.getText().toString();
		activity.contribute(text);
		// The upload completes asynchronously, so the test polls until a toast appears instead of
		// reading it at once.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The new joke appears in the audit list requested for account xiaoming, still marked with
		// the author's id 4. It appears neither in the hot list nor in the audit list requested
		// for the author's own account.
		JSONObject pending = find(get("auditJson.do?ps=1000&p=1&acc=" + RSAUtils.encrypt("xiaoming")), joke);
		assertEquals("4", pending.getString("userId"));
		assertEquals("detail", pending.getString("type"));
		assertNull(find(get("hotJson.do?ps=1000&p=1"), joke));
		assertNull(find(get("auditJson.do?ps=1000&p=1&acc=" + RSAUtils.encrypt("dazhuang")), joke));
	}

	@Test
	public void lengthRulesAndRefusedUpload() throws Exception {
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		EditText text = activity.findViewById(R.id.contribute_content);
		// Nineteen characters is rejected as too short before any upload.
		text.setText("一二三四五六七八九十一二三四五六七八九");
		activity.contribute(text);
		assertEquals("亲，您再写点吧！", ShadowToast.getTextOfLatestToast());
		// A new char array holds 2001 '\0' characters; replacing them gives 2001 copies of '哈',
		// which is rejected as too long.
		text.setText(new String(new char[2001]).replace('\0', '哈'));
		activity.contribute(text);
		assertEquals("亲，您写的内容太丰富了！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Logged out, the server refuses the contribution of an unknown account.
		text.setText("一二三四五六七八九十一二三四五六七八九十");
		// Twenty characters passes both length checks, so the request reaches the server, and the
		// activity finishes even though the upload is refused.
		activity.contribute(text);
		until(() -> activity.isFinishing());
		assertEquals("上传失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atFriendsNeedsLoginAndAddsTheChosenNicks() throws Exception {
		ContributeActivity loggedOut = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		loggedOut.findViewById(R.id.atsomebody).performClick();
		assertEquals("请先到个人中心登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loggedOut).getNextStartedActivity());
		// The login screen starts only after a delay, so nothing has started yet; advancing the
		// clock by one second lets it open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("4", "dazhuang", "大壮");
		ContributeActivity activity = Robolectric.buildActivity(ContributeActivity.class).setup().get();
		EditText text = activity.findViewById(R.id.contribute_content);
		text.setText("这个笑话一定要给我的好朋友看一看，笑死我了哈哈哈");
		activity.findViewById(R.id.atsomebody).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AtSomeBodyList.class.getName(), started.intent.getComponent().getClassName());
		// receiveResult below must pass this same request code back, or the result will not reach
		// the contribute screen's handler.
		assertEquals(100, started.requestCode);
		assertEquals("contribute", started.intent.getStringExtra("attype"));
		// The result as AtSomeBodyList.doneselect builds it for one chosen friend.
		Intent chosen = new Intent().putExtra("atfriend", "@小红 ").putExtra("atfriendId", "2@")
				.putExtra("atfriendNick", "小红@");
		// Delivers the chosen friend as the picker's result, the same way a finished
		// AtSomeBodyList would.
		shadowOf(activity).receiveResult(started.intent, 100, chosen);
		String shown = text.getText().toString();
		assertTrue(shown.endsWith("哈哈哈@小红 "));
		ForegroundColorSpan[] marks = text.getText().getSpans(0, shown.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals(shown.indexOf("@小红"), text.getText().getSpanStart(marks[0]));
		// The coloured span covers only the three characters "@小红" and leaves out the trailing
		// space.
		assertEquals(shown.indexOf("@小红") + 3, ((Spanned) text.getText()).getSpanEnd(marks[0]));

		activity.contribute(text);
		until(() -> activity.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The mention goes out as the friend's id once AtSomeBodyList has listed that friend.
		assertNotNull(find(get("auditJson.do?ps=1000&p=1&acc=" + RSAUtils.encrypt("xiaohong")), shown.substring(0, shown.indexOf('@'))));
	}

	/**
	 * Returns the first item whose content starts with the given text, or null. A prefix match
	 * lets a caller pass only the part of a joke before a mention; optString yields "" for an item
	 * without content.
	 */
	static JSONObject find(JSONObject list, String content) throws Exception {
		JSONArray items = list.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString("content").startsWith(content)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject get(String path) throws Exception {
		// The path is appended to a fixed base URL, and the reply is decoded as UTF-8 before being
		// parsed as a JSON object.
		return new JSONObject(new String(bytes("http://api.example/joke/" + path), StandardCharsets.UTF_8));
	}

	static byte[] bytes(String url) throws Exception {
		// try-with-resources closes the stream even when the read fails; readAllBytes reads until
		// the end of the stream.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
