/*
 * The comment flow runs against JokeServer, with accounts written straight into the preferences.
 * From a detail page, CommentActivity is opened, and the typed text plus an emoticon are sent; the
 * page's pull-to-refresh list must later show the new row. Requests finish in the background, so
 * each step waits with until for a toast, a finishing screen or a matching row.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.login;
import static com.elraro.joke.TestSupport.serve;
import static com.elraro.joke.TestSupport.until;
import static com.torvenix.ui.DetailTest.details;
import static com.torvenix.ui.DetailTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.torvenix.bll.JokeProcess;
import com.torvenix.view.JokeDetailItemView;
import com.torvenix.view.ptr.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a comment on a joke and replying to one. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** The comment row of a detail page whose text starts so, or null. */
	static View commentRow(JokeDetailItemView page, String text) {
		// Rows are built through the adapter instead of taken from laid-out children. Positions
		// run from after the headers to before the footers, so only comment rows are checked.
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.ptr_list)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Each call builds the row for position i, since no old view is passed for reuse.
			View row = adapter.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.users_comment)).getText().toString().startsWith(text)) {
				return row;
			}
		}
		return null;
	}

	/** Writes the text in the comment screen and sends it. */
	static CommentActivity write(Intent intent, String text) {
		CommentActivity write = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		((EditText) write.findViewById(R.id.comment_content)).append(text);
		// Reset before sending, so the wait below reacts only to a toast raised by this send.
		ShadowToast.reset();
		write.findViewById(R.id.submit_send).performClick();
		// Waits for any toast at all; the callers check which one it was.
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		return write;
	}

	@Test
	public void writesACommentWithAnEmoticonAndRepliesToIt() {
		serve();
		// login writes the preferences only, passing the id through RSAUtils.encrypt.
		login("4", "dazhuang", "大壮");
		JokeDetailsActivity detail = details("105");
		// The page at index 1 of pageViewList is the one watched for the new comment.
		JokeDetailItemView page = detail.pageViewList.get(1);
		detail.findViewById(R.id.comment_text).performClick();
		// The comment box is started for a result, and its intent is reused to build
		// CommentActivity.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		CommentActivity write = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		EditText box = write.findViewById(R.id.comment_content);
		box.append("笑得停不下来");
		write.findViewById(R.id.face_linear).performClick();
		ViewPager faces = write.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The ViewPager and then its first GridView are laid out by hand, so their children exist
		// before the click.
		layOut(faces);
		GridView firstPage = (GridView) faces.getChildAt(0);
		layOut(firstPage);
		firstPage.performItemClick(firstPage.getChildAt(0), 0, 0);
		// Picking the first emoticon appends its code text, which the box covers with one
		// ImageSpan.
		assertEquals("笑得停不下来/bx", box.getText().toString());
		assertEquals(1, box.getText().getSpans(0, box.length(), ImageSpan.class).length);
		write.findViewById(R.id.submit_send).performClick();
		// The send counts as done only when the success toast has shown and the screen is
		// finishing.
		until(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()) && write.isFinishing());

		// The detail page reloads its comments: the new one shows with its emoticon.
		until(() -> commentRow(page, "笑得停不下来") != null);
		View row = commentRow(page, "笑得停不下来");
		assertEquals("大壮", ((TextView) row.findViewById(R.id.users_names)).getText().toString());
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.users_comment)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		// Another user replies to it from its row.
		login("5", "lili", "丽丽");
		// The row's reply button starts a plain activity, not one for a result. The reply box's
		// hint names the user being replied to.
		row.findViewById(R.id.reportTo).performClick();
		CommentActivity reply = write(shadowOf(detail).getNextStartedActivity(), "同意");
		assertEquals("回复大壮:", ((EditText) reply.findViewById(R.id.comment_content)).getHint().toString());
		until(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()) && reply.isFinishing());
		until(() -> commentRow(page, "同意") != null);
		row = commentRow(page, "同意");
		assertEquals("丽丽", ((TextView) row.findViewById(R.id.users_names)).getText().toString());
		// The reply row shows the replier's name and, in passivityNickTv, the same reply hint.
		assertEquals("回复大壮:", ((TextView) row.findViewById(R.id.passivityNickTv)).getText().toString());
	}

	@Test
	public void aCommentNeedsTextAndAnAccount() {
		serve();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("jokeInfoComment", JokeProcess.getJokeDetail("106"));
		// An empty text is refused without a request: a prompt toast shows and the screen stays
		// open.
		CommentActivity empty = write(intent, "");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		// Logged out, the server refuses it.
		CommentActivity refused = write(intent, "没登录也想说两句");
		// No login is written in this test, so the send fails with a failure toast. The screen
		// stays open and the joke's comment count stays 0.
		until(() -> "评论失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertEquals("0", JokeProcess.getJokeDetail("106").getCmtNum());
	}
}
