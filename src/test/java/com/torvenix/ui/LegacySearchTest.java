/*
 * Drives the search screen under Robolectric, one search kind at a time. The helpers build the
 * screen with a flag extra, wait for its hot-word grid, type a word and press search, and read or
 * tap list rows. The first test follows a hot word into results, paging and details. The second
 * switches kind through the popup, then reopens the screen to use the history list, voice input
 * and the clear-history row. The third adds an accelerometer before the screen starts, so a shake
 * can change the words shown when nothing matches.
 */
package com.torvenix.ui;

import static com.elraro.joke.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elraro.joke.R;
import com.elraro.joke.TestSupport;
import com.iflytek.ui.RecognizerDialog;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The classic search: hot words per kind, history, results and pages, no-result words, voice input. */
@RunWith(RobolectricTestRunner.class)
public class LegacySearchTest {

	@Before
	public void serve() {
		// Runs before each test, because each test reads the words and results the screen loads
		// after opening.
		TestSupport.serve();
	}

	/**
	 * Builds the controller without running any lifecycle step, so a caller can change the
	 * environment between create and start. The activity reads the flag extra; this class passes 0
	 * and the voice tests pass 1.
	 */
	private static ActivityController<SearchJokeActivity> controller(int flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchJokeActivity.class).putExtra("flag", flag);
		return Robolectric.buildActivity(SearchJokeActivity.class, intent);
	}

	/** The screen once its hot words are shown. */
	static SearchJokeActivity open(int flag) {
		// setup runs create, start, resume and visible, and shown then waits for the hot words.
		return shown(controller(flag).setup().get());
	}

	private static SearchJokeActivity shown(SearchJokeActivity search) {
		GridView grid = (GridView) search.findViewById(R.id.hot_word_grid);
		// The words arrive after setup returns, so this polls until the grid has an adapter with
		// at least one row. The null check keeps getCount from being called before an adapter
		// exists.
		until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return search;
	}

	static void search(SearchJokeActivity search, String word) {
		((TextView) search.findViewById(R.id.searchKeys)).setText(word);
		// Results arrive later, so callers wait on the result layout after this click.
		search.findViewById(R.id.searchResult).performClick();
	}

	private static String text(ListAdapter adapter, int position, ViewGroup parent) {
		View row = adapter.getView(position, null, parent);
		// A grid row is either a bare TextView or a layout holding hot_text, and both are handled
		// here. A null convertView makes the adapter build a fresh row.
		return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.hot_text))).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// A freshly built row is passed as the clicked view, and its position is also used as the
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void hotWordsFillTheFieldAndResultsPage() {
		SearchJokeActivity search = open(0);
		GridView grid = (GridView) search.findViewById(R.id.hot_word_grid);
		assertEquals(6, grid.getAdapter().getCount());
		// Tapping the word at position 1 copies it into the search field.
		grid.performItemClick(null, 1, 1);
		assertEquals("老板", ((TextView) search.findViewById(R.id.searchKeys)).getText().toString());

		search(search, "我");
		ViewGroup results = (ViewGroup) search.findViewById(R.id.myLayout);
		// The result list is added to myLayout as its only child once the search answers.
		until(() -> results.getChildCount() == 1);
		// The text jokes that hold the word (other tests publish more): 10 on the first page,
		// between the pull and more rows, the rest next.
		int found = JokeProcess.getAllJokeInfos(JokeProcess.SEARCHPATH, search.getNameValuePairs()).getTotal();
		ListView list = (ListView) results.getChildAt(0);
		assertEquals(12, list.getAdapter().getCount());
		// A result row opens its own joke's details.
		list.performItemClick(null, 1, 0);
		// The next started activity is read from the shadow; assertSame then checks that the
		// intent carries the very object the adapter returned for row 1.
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(JokeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertSame(list.getAdapter().getItem(1), details.getSerializableExtra("jokeInfo"));
		// The last adapter row is the more row, and its view is clicked directly.
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		// One more click loads every remaining match, so the count becomes found plus the pull and
		// more rows; for example, 14 matches give 16 rows.
		until(() -> list.getAdapter().getCount() == found + 2);
		more.performClick();
		TextView moreText = (TextView) ((ViewGroup) more).getChildAt(1);
		// A click with nothing left to load hides the more row's text, which is its second child,
		// and leaves the count at found + 2.
		until(() -> moreText.getVisibility() == View.GONE);
		assertEquals(found + 2, list.getAdapter().getCount());
		assertTrue(JokeData.getInstance().getHistoryWords().containsKey("我"));
	}

	@Test
	public void otherKindHistoryAndVoiceInput() {
		SearchJokeActivity first = open(0);
		// The kind button opens a popup list, and its item 2 switches the kind; the grid then
		// reloads with that kind's words and the field's hint changes.
		first.findViewById(R.id.search_kind).performClick();
		ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		kinds.performItemClick(null, 2, 2);
		GridView grid = (GridView) first.findViewById(R.id.hot_word_grid);
		until(() -> "小猫".equals(text(grid.getAdapter(), 0, grid)));
		assertEquals("搜索趣图", ((TextView) first.findViewById(R.id.searchKeys)).getHint().toString());
		grid.performItemClick(null, 0, 0);
		first.findViewById(R.id.searchResult).performClick();
		ViewGroup results = (ViewGroup) first.findViewById(R.id.myLayout);
		// The condition waits for both the list to exist and its adapter to hold 3 rows.
		until(() -> results.getChildCount() == 1 && ((ListView) results.getChildAt(0)).getAdapter().getCount() == 3);

		// The first screen's search stored the word in the JokeData singleton, so a new screen's
		// history already lists it.
		SearchJokeActivity search = open(0);
		TextView field = (TextView) search.findViewById(R.id.searchKeys);
		ListView history = (ListView) search.findViewById(R.id.hot_word_list);
		field.requestFocus();
		assertEquals(View.VISIBLE, history.getVisibility());
		int words = JokeData.getInstance().getKeys().size();
		// The history list holds one row per stored key plus one extra last row.
		assertEquals(words + 1, history.getAdapter().getCount());
		// The row index comes from the position of the word in JokeData's keys, which assumes the
		// list keeps the keys' order.
		tapRow(history, JokeData.getInstance().getKeys().indexOf("小猫"));
		assertEquals("小猫", field.getText().toString());

		// This primes the result that the recognizer dialog returns when the voice button is
		// pressed.
		RecognizerDialog.setNextResult("同事");
		search.findViewById(R.id.voiceBtn).performClick();
		until(() -> "同事".equals(field.getText().toString()));

		field.requestFocus();
		// Tapping the extra row at index words clears the stored keys, which leaves the list
		// empty.
		tapRow(history, words);
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, JokeData.getInstance().getKeys().size());
	}

	@Test
	public void noResultShowsWordsThatAShakeChanges() {
		// Only create runs here, so the accelerometer is added before start and the later
		// lifecycle steps.
		ActivityController<SearchJokeActivity> controller = controller(0).create();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The remaining lifecycle steps are run by hand, and shown waits for the hot words.
		SearchJokeActivity search = shown(controller.start().postCreate(null).resume().visible().get());
		search(search, "没有这样的段子");
		GridView words = (GridView) search.findViewById(R.id.no_result_grid);
		until(() -> search.findViewById(R.id.no_result_view).getVisibility() == View.VISIBLE);
		// When nothing matches, the no-result view is shown and the result view is gone.
		assertEquals(View.GONE, search.findViewById(R.id.search_result_view).getVisibility());
		assertEquals("老师", text(words.getAdapter(), 0, words));

		// These readings count as a shake for the screen, which vibrates for 500 ms and then loads
		// different words.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 15, 15, 9 }).build());
		assertEquals(500, shadowOf((Vibrator) search.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		until(() -> !"老师".equals(text(words.getAdapter(), 0, words)));
	}
}
