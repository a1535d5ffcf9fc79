/*
 * The favorite and history list screens are exercised against the app's SQLite tables. Rows are
 * written through the DAOs before the activity is built. The ListFragment in frame_container is
 * found and laid out by hand so that its rows exist as children. Row clicks and the edit, delete
 * and clear buttons are then checked through the DAOs, the started intents and the toasts.
 */
package com.elraro.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.dao.impl.HistoryJokeItemDaoImpl;
import com.elraro.joke.dao.impl.JokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.model.JokeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Tests add their rows through this helper before building the activity, so the list reads
	 * them when it loads.
	 */
	private DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());

	/**
	 * Marks the item as a favorite before addFavorite stores it.
	 */
	private JokeItem favorite(String title, String url) {
		JokeItem item = new JokeItem(title, url);
		item.setJokeIsFavorite(1);
		new JokeItemDaoImpl(helper).addFavorite(item);
		return item;
	}

	/**
	 * Idling first lets the fragment transaction posted during setup run. Measuring with 0,0
	 * (unspecified) and then laying out at a fixed 480 by 800 makes the ListView create child rows
	 * that getChildAt can return.
	 */
	private ListView list(BaseActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
		ListView list = fragment.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * Opening an entry starts MainActivity with its URL in the url extra and finishes the list
	 * screen.
	 */
	private void assertOpensInBrowser(BaseActivity activity, String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void favoriteOpensInTheBrowser() {
		favorite("笑话一", "http://joke.example/1.jsp");
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = list(activity);
		assertEquals(1, list.getCount());
		// Outside edit mode, each row's edit button is hidden.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ibtn_edit).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertOpensInBrowser(activity, "http://joke.example/1.jsp");
	}

	@Test
	public void editModeEditsAndDeletesFavorites() {
		favorite("笑话一", "http://joke.example/1.jsp");
		favorite("笑话二", "http://joke.example/2.jsp");
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		Button edit = activity.findViewById(R.id.btn_edit);
		edit.performClick();
		// While editing, the button's label switches to tv_finish; pressing it again, at the end
		// of the test, restores tv_edit.
		assertEquals(activity.getString(R.string.tv_finish), edit.getText().toString());
		ListView list = list(activity);
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ibtn_edit).getVisibility());
		// The first row's URL, shown in text2, is read so that its removal can be checked after
		// the edit.
		String url = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();

		row.findViewById(R.id.ibtn_edit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_title)).setText("新标题");
		((EditText) dialog.findViewById(R.id.et_url)).setText("http://joke.example/new.jsp");
		// Saving replaces the entry: the old URL finds no row, and the new URL holds the new title
		// and keeps the favorite flag. The screen also restarts FavoriteActivity.
		dialog.findViewById(R.id.btn_finish).performClick();
		JokeItemDaoImpl jokes = new JokeItemDaoImpl(helper);
		assertNull(jokes.getJokeItem(url));
		JokeItem edited = jokes.getJokeItem("http://joke.example/new.jsp");
		assertEquals("新标题", edited.getJokeTitle());
		assertEquals(1, edited.getJokeIsFavorite());
		assertEquals(FavoriteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Deleting the second row leaves one row; list(activity) idles and lays the list out
		// again, so the count is current.
		list.getChildAt(1).findViewById(R.id.ibtn_delete).performClick();
		assertEquals(1, list(activity).getCount());

		edit.performClick();
		assertEquals(activity.getString(R.string.tv_edit), edit.getText().toString());
	}

	@Test
	public void historyOpensAnEntryAndClears() {
		new HistoryJokeItemDaoImpl(helper).insert(new JokeItem("看过的", "http://joke.example/seen.jsp"));
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = list(activity);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertOpensInBrowser(activity, "http://joke.example/seen.jsp");

		// Clearing shows a success toast and empties the list. The toasts are reset in between so
		// that a second clear, of an already empty list, can be seen to show none.
		activity.findViewById(R.id.btn_empty).performClick();
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(activity).getCount());
		ShadowToast.reset();
		activity.findViewById(R.id.btn_empty).performClick();
		assertNull(ShadowToast.getLatestToast());
	}
}
