/*
 * Robolectric tests of the picture pager and the full-picture screen. Each test opens the bottom
 * bar on the pictures tab so the shared JokeData singleton holds the picture list, then builds the
 * pager at a position into that list. Pages are matched to pictures by title, since child order in
 * a ViewPager need not follow item positions. Results are checked through toasts, data read back
 * through JokeProcess, and intents Robolectric recorded; TestSupport.login must run before actions
 * that need an account.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.view.BottomBar;
import com.torvenix.view.ShareGridDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture pager over the pictures tab's pictures, and the full picture. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPicturesTest {

	@Before
	public void serve() {
		// Runs before each test, so every test starts from what TestSupport.serve sets up.
		TestSupport.serve();
	}

	/** The pager opened at this position after the pictures tab has loaded its pictures. */
	private static PicDetailsActivity pager(int position) {
		// Clearing the shared list first makes the wait below end only once the tab has loaded
		// afresh, not on a list left by an earlier test.
		JokeData.getInstance().setPicsItems(null);
		BottomBar bar = Robolectric.buildActivity(BottomBar.class).setup().get();
		bar.findViewById(R.id.nav_pics).performClick();
		until(() -> JokeData.getInstance().getPicsItems() != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicDetailsActivity.class).putExtra("position", position);
		return Robolectric.buildActivity(PicDetailsActivity.class, intent).setup().get();
	}

	/** The page that shows this picture. */
	private static View page(PicDetailsActivity pager, JokeInfo pic) {
		ViewPager pages = (ViewPager) pager.findViewById(R.id.myViewPager);
		// Only the pages the pager keeps are children; a picture whose page is not kept raises
		// AssertionError.
		for (int i = 0; i < pages.getChildCount(); i++) {
			TextView title = (TextView) pages.getChildAt(i).findViewById(R.id.joke_title);
			if (pic.getTitle().equals(title.getText().toString())) {
				return pages.getChildAt(i);
			}
		}
		throw new AssertionError("no page for " + pic.getTitle());
	}

	private static void toast(String text) {
		// Polls through TestSupport.until until the latest toast shows exactly this text.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentOfFortyCharactersAndOneVote() {
		TestSupport.login("6", "axin", "阿鑫");
		PicDetailsActivity pager = pager(3);
		JokeInfo pic = JokeData.getInstance().getPicsItems().get(3);
		// The pager opens at the requested position.
		assertEquals(3, ((ViewPager) pager.findViewById(R.id.myViewPager)).getCurrentItem());
		View page = page(pager, pic);

		EditText comment = (EditText) pager.findViewById(R.id.comment_text);
		// An empty comment is refused with a toast.
		pager.findViewById(R.id.send_comment).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		comment.setText("哈".repeat(40));
		comment.setSelection(40);
		// A 41st character typed at the end is cut back to 40 with a warning toast.
		comment.getText().insert(40, "哈");
		assertEquals(40, comment.length());
		assertEquals("不能超过40个字", ShadowToast.getTextOfLatestToast());
		comment.setText("这张图笑死我了");
		pager.findViewById(R.id.send_comment).performClick();
		toast("评论成功！");
		assertEquals("", comment.getText().toString());
		boolean kept = false;
		// Reads page 1 of the picture's comments back through JokeProcess; one match is enough.
		for (JokeComment each : JokeProcess.loadJokeComment(pic.getId(), 1)) {
			kept |= "这张图笑死我了".equals(each.getContent());
		}
		assertTrue(kept);
		// The page's comment list (PicDetailsActivity gives it the id 2) shows it too.
		ListView shown = (ListView) page.findViewById(2);
		until(() -> {
			// Rows are built from the adapter rather than read as children, so rows off screen are
			// found too.
			for (int i = 0; shown.getAdapter() != null && i < shown.getAdapter().getCount(); i++) {
				TextView text = (TextView) shown.getAdapter().getView(i, null, shown).findViewById(R.id.users_comment);
				if ("这张图笑死我了".equals(text.getText().toString())) {
					return true;
				}
			}
			return false;
		});

		int up = Integer.parseInt(pic.getUp());
		TextView agree = (TextView) page.findViewById(R.id.agree);
		agree.performClick();
		toast("赞成功了!");
		assertEquals(String.valueOf(up + 1), agree.getText().toString());
		// The server's stored count rose by one as well as the label.
		assertEquals(String.valueOf(up + 1), JokeProcess.getJokeDetail(pic.getId()).getUp());
		page.findViewById(R.id.disagree).performClick();
		// Voting down after voting up is refused.
		toast("已经顶倒过!");
	}

	@Test
	public void refusedWithoutAKnownAccount() {
		PicDetailsActivity pager = pager(5);
		View page = page(pager, JokeData.getInstance().getPicsItems().get(5));
		page.findViewById(R.id.collect).performClick();
		assertEquals("请先到个人中心登录！", ShadowToast.getTextOfLatestToast());
		// A second of idle lets the delayed start of the bottom bar happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(BottomBar.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());

		// An account the server does not know, so comment and collect both fail.
		TestSupport.login("99", "nobody", "无名");
		((EditText) pager.findViewById(R.id.comment_text)).setText("写点什么");
		pager.findViewById(R.id.send_comment).performClick();
		toast("评论失败!");
		page.findViewById(R.id.collect).performClick();
		toast("收藏失败!");
	}

	@Test
	public void collectShareAndTheFullPicture() {
		TestSupport.login("5", "lili", "丽丽");
		PicDetailsActivity pager = pager(4);
		JokeInfo pic = JokeData.getInstance().getPicsItems().get(4);
		View page = page(pager, pic);
		page.findViewById(R.id.collect).performClick();
		toast("收藏成功!");
		page.findViewById(R.id.collect).performClick();
		toast("取消收藏成功!");

		page.findViewById(R.id.share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareGridDialog && share.isShowing());
		GridView platforms = LegacyTest.find(share.getWindow().getDecorView(), GridView.class);
		// Grid item 5 is clicked with a null view and leads to an SMS send intent.
		platforms.performItemClick(null, 5, 5);
		Intent[] sms = new Intent[1];
		// The array lets the lambda store the intent, since lambdas capture only effectively final
		// locals.
		until(() -> (sms[0] = shadowOf(pager).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
		assertTrue(sms[0].getStringExtra("sms_body").endsWith("http://site.example/sms/quTuDetail.htm?id=" + pic.getId()));

		page.findViewById(R.id.joke_img).performClick();
		Intent look = shadowOf(pager).getNextStartedActivity();
		assertEquals(LookPicActivity.class.getName(), look.getComponent().getClassName());
		// The full-picture screen gets the picture's id with .jpg as its name.
		assertEquals(pic.getId() + ".jpg", look.getStringExtra("picName"));
		LookPicActivity picture = Robolectric.buildActivity(LookPicActivity.class, look).setup().get();
		ImageView image = (ImageView) picture.findViewById(R.id.lookPicImg);
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		// A one-finger drag from (100, 100) to (160, 180) must move the matrix by 60 and 80.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 160, 180);
		touch(image, MotionEvent.ACTION_UP, 160, 180);
		image.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 60, after[Matrix.MTRANS_X], 0.1f);
		assertEquals(before[Matrix.MTRANS_Y] + 80, after[Matrix.MTRANS_Y], 0.1f);
		// The second finger goes down 100 apart, then the fingers move to 200 apart; the spacing
		// doubles, so the scale must double.
		pinch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(image, MotionEvent.ACTION_MOVE, 200);
		image.getImageMatrix().getValues(before);
		assertEquals(2 * after[Matrix.MSCALE_X], before[Matrix.MSCALE_X], 0.01f);

		picture.findViewById(R.id.download).performClick();
		toast("图片保存成功！");
		// Saving inserts one row into the external images store, named after the picture.
		ShadowContentResolver.InsertStatement saved = shadowOf(picture.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
		assertEquals(pic.getId() + ".jpg", saved.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertTrue(!picture.isFinishing());
		// A tap without movement closes the picture.
		touch(image, MotionEvent.ACTION_DOWN, 50, 50);
		touch(image, MotionEvent.ACTION_UP, 50, 50);
		assertTrue(picture.isFinishing());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are both now; the last argument is meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Two fingers on a horizontal line this far apart, centred at (200, 200). */
	private static void pinch(View view, int action, float distance) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half the distance left of x 200 and pointer 1 as far right: distance
			// 100 gives x 150 and 250.
			coords[i].x = 200 + (i == 0 ? -distance : distance) / 2;
			coords[i].y = 200;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, precision 1 on both axes, and zero device, edge
		// flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
