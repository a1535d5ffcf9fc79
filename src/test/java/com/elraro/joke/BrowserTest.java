/*
 * MainActivity's browser screen is checked by calling the shadow WebView's clients directly, since
 * no page really loads. Progress changes drive the bar, finished pages feed the history table and
 * the back and forward icons, and the bottom menu buttons open popups whose entries are clicked by
 * their text. On the first page, the back key leads to an exit prompt. Database checks open their
 * own DBHelper on the same activity.
 */
package com.elraro.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.elraro.joke.dao.impl.HistoryJokeItemDaoImpl;
import com.elraro.joke.dao.impl.JokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * JUnit makes a new instance for each test method, so these initializers give every test its
	 * own created, started and resumed activity.
	 */
	private ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private MainActivity activity = controller.get();
	private WebView webView = activity.findViewById(R.id.wv_webview);

	/**
	 * loadUrl records the URL in the shadow. onPageFinished is then delivered by hand because the
	 * shadow WebView never finishes a page by itself.
	 */
	private void finishPage(String url) {
		webView.loadUrl(url);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	/**
	 * Reads the row count and then closes the cursor, so repeated checks leave no cursor open.
	 */
	private int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** Clicks the entry of the popup that the last menu button opened. */
	private void choose(View menuButton, int text) {
		menuButton.performClick();
		// The application's latest popup is the one this click just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The content view is cast to a ViewGroup, and each child to a Button; a child of another
		// type fails with ClassCastException.
		ViewGroup items = (ViewGroup) popup.getContentView();
		for (int i = 0; i < items.getChildCount(); i++) {
			Button item = (Button) items.getChildAt(i);
			// Entries are matched by their displayed string resource, not by position.
			if (item.getText().toString().equals(activity.getString(text))) {
				item.performClick();
				// Runs whatever the click posted to the main looper before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + activity.getString(text));
	}

	@Test
	public void finishedPagesGoToHistoryOnceAndSetTheArrows() {
		View bar = activity.findViewById(R.id.pb_progress);
		// A progress of 100 hides the bar, and any lower value shows it again.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
		assertEquals(View.VISIBLE, bar.getVisibility());
		webView.loadUrl(""); // Robolectric's WebView takes its title from the last loaded URL
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://joke.example/untitled.jsp");
		// The same URL finished twice leaves one history row, so the count below is 2: the
		// untitled page plus a.jsp.
		finishPage("http://joke.example/a.jsp");
		finishPage("http://joke.example/a.jsp");
		HistoryJokeItemDaoImpl history = new HistoryJokeItemDaoImpl(new DBHelper(activity));
		// A page finished with an empty title is stored under the tv_no_title string.
		assertEquals(activity.getString(R.string.tv_no_title), history.getJokeItem("http://joke.example/untitled.jsp").getJokeTitle());
		assertEquals(2, count(history.getCursor()));

		ImageButton back = activity.findViewById(R.id.ibtn_menu_back);
		ImageButton forward = activity.findViewById(R.id.ibtn_menu_forward);
		// getCreatedFromResId names the drawable resource the icon was built from; with nothing to
		// go back to, the disabled back icon is shown.
		assertEquals(R.drawable.ic_bottom_menu_back_disable, shadowOf(back.getDrawable()).getCreatedFromResId());
		// The icons follow canGoBack and canGoForward as they stand when the next page finishes;
		// canGoForward stays false, so the forward icon stays disabled.
		shadowOf(webView).setCanGoBack(true);
		finishPage("http://joke.example/b.jsp");
		assertEquals(R.drawable.ic_bottom_menu_back, shadowOf(back.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_bottom_menu_forward_disable, shadowOf(forward.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bottomMenuGoesBackAndFullScreenIsKept() {
		shadowOf(webView).setCanGoBack(true);
		activity.findViewById(R.id.ibtn_menu_back).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		View menu = activity.findViewById(R.id.menu_container);
		choose(activity.findViewById(R.id.ibtn_menu_menu), R.string.tv_full_screen);
		assertEquals(View.GONE, menu.getVisibility());
		// A pause and resume check that full-screen mode survives returning to the foreground. The
		// restore button is the way out, and the menu then stays visible after another resume.
		controller.pause().resume();
		assertEquals(View.GONE, menu.getVisibility());
		View restore = activity.findViewById(R.id.ibtn_cancle_full_screen);
		assertEquals(View.VISIBLE, restore.getVisibility());
		restore.performClick();
		controller.pause().resume();
		assertEquals(View.VISIBLE, menu.getVisibility());
	}

	@Test
	public void menuRefreshesDimsAndOpensTheLists() {
		View menu = activity.findViewById(R.id.ibtn_menu_menu);
		choose(menu, R.string.tv_refresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		choose(menu, R.string.tv_night_mode);
		// Night mode sets the window brightness to 0.04 and day mode sets it back to 1, compared
		// with a 0.001 tolerance for float rounding.
		assertEquals(0.04f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		choose(menu, R.string.tv_day_mode);
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		choose(menu, R.string.tv_history);
		// getNextStartedActivity removes the intent it returns, so each menu entry's start is
		// checked on its own.
		assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		choose(menu, R.string.tv_favorite);
		assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favoritePopupAddsThePageAndOpensTheList() {
		finishPage("http://joke.example/c.jsp");
		View favorite = activity.findViewById(R.id.ibtn_menu_favorite);
		choose(favorite, R.string.tv_add_favorite);
		JokeItemDaoImpl jokes = new JokeItemDaoImpl(new DBHelper(activity));
		// The favorite flag reads 1, and the favorite cursor holds exactly this one row.
		assertEquals(1, jokes.getJokeItem("http://joke.example/c.jsp").getJokeIsFavorite());
		assertEquals(1, count(jokes.getFavoriteCursor()));
		choose(favorite, R.string.tv_favorite);
		assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newIntentWithUrlLoadsIt() {
		// newIntent delivers to the running activity, which loads the url extra in its existing
		// WebView.
		controller.newIntent(new Intent().putExtra("url", "http://joke.example/d.jsp"));
		assertEquals("http://joke.example/d.jsp", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backOnTheFirstPageAsksToExitAndExitFinishesEverything() {
		// A second activity is running so the exit can be shown to finish it as well as
		// MainActivity.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		shadowOf(webView).setCanGoBack(false);
		// With no page to go back to, onKeyDown returns false and shows an exit prompt instead of
		// navigating.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		SecurityManager previous = System.getSecurityManager();
		// System.exit would end the test JVM. This manager allows every permission but turns
		// checkExit into a SecurityException that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if no exit was attempted after the positive button was clicked and the
			// posted work ran.
			throw new AssertionError("exitClient did not end the process");
		} catch (SecurityException stopped) {
			assertEquals("exit 10", stopped.getMessage());
		} finally {
			// Put back even when the test fails, so later tests run under the usual manager.
			System.setSecurityManager(previous);
		}
		// Both activities were finished before the exit call, so the flags hold even though the
		// exit was stopped.
		assertTrue(activity.isFinishing());
		assertTrue(history.isFinishing());
	}

	@Test
	public void crashOnTheMainThreadReachesTheHandler() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The app installs CrashException as the default handler during setup; the test calls it
		// directly with the main thread instead of throwing.
		assertTrue(handler instanceof CrashException);
		handler.uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));
		java.io.File log = new java.io.File(activity.getFilesDir(), "crash.log");
		assertNotNull(log);
		// readAllBytes throws if the handler wrote no crash.log; the text must contain the
		// exception's class and message.
		assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom"));
	}
}
