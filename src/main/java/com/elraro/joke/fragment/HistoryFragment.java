/*
 * Shows the history_list table ordered by time descending and opens a tapped joke.
 * onActivityCreated loads the cursor through HistoryJokeItemDaoImpl, binds joke_title and joke_url
 * to each row's two text views with a SimpleCursorAdapter, and hands the cursor to the activity to
 * manage. Tapping a row starts MainActivity with that row's URL as the url extra and finishes this
 * activity.
 */
package com.elraro.joke.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.elraro.joke.MainActivity;
import com.elraro.joke.R;
import com.elraro.joke.dao.IHistoryJokeItemDao;
import com.elraro.joke.dao.impl.HistoryJokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;

public class HistoryFragment extends ListFragment {

	private SimpleCursorAdapter mAdapter;

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment HistoryFragment.
	 */
	public static HistoryFragment newInstance() {
		// No arguments are set, since the fragment reads none.
		HistoryFragment fragment = new HistoryFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IHistoryJokeItemDao historyJokeItemDao = new HistoryJokeItemDaoImpl(
				new DBHelper(getActivity()));
		Cursor cursor = historyJokeItemDao.getCursor();
		System.out.println("cursor = " + cursor.getCount());
		if (cursor != null) {
			mAdapter = new SimpleCursorAdapter(getActivity(),
					R.layout.fragment_history_list_item, cursor, new String[] {
							"joke_title", "joke_url" }, new int[] {
							android.R.id.text1, android.R.id.text2 });
			setListAdapter(mAdapter);
			// The activity closes the cursor with its lifecycle, and the DAO leaves the database
			// open for it.
			getActivity().startManagingCursor(cursor);
		}
		setEmptyText(getString(R.string.tv_no_history));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				String url = cursor.getString(cursor
						.getColumnIndex("joke_url"));
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}
}
