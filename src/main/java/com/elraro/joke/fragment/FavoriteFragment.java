/*
 * Lists favorite jokes from joke_list and, depending on a mode argument, either opens a tapped
 * joke or lets the user edit and delete entries. onActivityCreated reads the mode, loads the
 * favorite cursor through JokeItemDaoImpl and binds it with MyCursorAdapter, which gives each
 * row's buttons a listener holding that row's item. In mode 0 tapping a row starts MainActivity
 * with the joke URL and finishes this activity; in mode 1 the edit and delete buttons are shown.
 * Editing replaces the stored row and restarts FavoriteActivity, while deleting rebuilds the
 * cursor and adapter in place.
 */
package com.elraro.joke.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.elraro.joke.FavoriteActivity;
import com.elraro.joke.MainActivity;
import com.elraro.joke.R;
import com.elraro.joke.dao.IJokeItemDao;
import com.elraro.joke.dao.impl.JokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.model.JokeItem;

public class FavoriteFragment extends ListFragment {
    
    private static final String ARG_MODE = "mode";

    /**
     * Read from the arguments in onActivityCreated, defaulting to 0 when the argument is absent.
     */
    private int mMode = 0;
    
    /**
     * The current favorite cursor, managed by the activity; delete swaps it for a fresh one and
     * closes the old.
     */
    private Cursor mCursor;
    
    private MyCursorAdapter mAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * mMode == 0 用于点击跳转
     * mMode == 1 用于编辑删除
     * 
     * @return A new instance of fragment FavoriteFragment.
     */
    public static FavoriteFragment newInstance(int mode) {
    		FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    		// Set before any listener exists, since both the row click and bindView branch on it.
    		mMode = getArguments().getInt(ARG_MODE, 0);
        super.onActivityCreated(savedInstanceState);
        IJokeItemDao jokeItemDao = new JokeItemDaoImpl(new DBHelper(getActivity()));
        mCursor = jokeItemDao.getFavoriteCursor();
        System.out.println("cursor = " + mCursor.getCount());
        if (mCursor != null) {
        mAdapter = new MyCursorAdapter(getActivity(), 
        		R.layout.fragment_favorite_list_item, mCursor);
        	setListAdapter(mAdapter);
        	// Handing the cursor to the activity ties its deactivation and closing to the
        	// activity's lifecycle.
        	getActivity().startManagingCursor(mCursor);
        }
        setEmptyText(getString(R.string.tv_no_favorite));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In mode 1 row taps do nothing; only the buttons act.
				if (mMode == 0) {
					Cursor cursor = (Cursor) parent.getItemAtPosition(position);
					// The adapter's item is its cursor moved to this position, so the URL is read
					// straight from that row.
					String url = cursor.getString(cursor.getColumnIndex("joke_url"));
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					// Finishing removes this activity, so Back does not return to the list.
					getActivity().finish();
				}
			}
		});
    }

	private class MyCursorAdapter extends ResourceCursorAdapter {
		public MyCursorAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			System.out.println("view = " + view);
			// A new holder is filled on each bind and is not stored on the view.
			ViewHolder viewHolder = new ViewHolder();
			JokeItem item = new JokeItem(cursor.getString(cursor.getColumnIndex("joke_title")),
    					cursor.getString(cursor.getColumnIndex("joke_url")));
			// Rows come from the favorite cursor, so the flag is set to 1 to keep the joke a
			// favorite when edit re-adds it through addFavorite.
			item.setJokeIsFavorite(1);
			viewHolder.textView1 = (TextView) view.findViewById(android.R.id.text1);
			viewHolder.textView2 = (TextView) view.findViewById(android.R.id.text2);
			viewHolder.ibtnDelete = (ImageButton) view.findViewById(R.id.ibtn_delete);
			viewHolder.ibtnEdit = (ImageButton) view.findViewById(R.id.ibtn_edit);
			// The buttons are made visible only in mode 1; otherwise they keep the layout's
			// visibility.
			if (1 == mMode) {
				viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
				viewHolder.ibtnEdit.setVisibility(View.VISIBLE);
			}
			viewHolder.textView1.setText(item.getJokeTitle());
			viewHolder.textView2.setText(item.getJokeUrl());
			// Each button gets its own listener holding this row's item, and onClick tells the
			// buttons apart by view id.
			viewHolder.ibtnDelete.setOnClickListener(new OnClickListenerImpl(item));
			viewHolder.ibtnEdit.setOnClickListener(new OnClickListenerImpl(item));
		}
		
		private class ViewHolder {
			public TextView textView1;
			public TextView textView2;
			public ImageButton ibtnDelete;
			public ImageButton ibtnEdit;
		}
		
		private class OnClickListenerImpl implements View.OnClickListener { 
			
			private JokeItem item;
			private Dialog dialog;
			
			public OnClickListenerImpl(JokeItem item) {
				this.item = item;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					// btn_cancle only gets this listener inside edit, and it can only be tapped
					// once show has assigned dialog.
					case R.id.btn_cancle:
						dialog.dismiss();
					break;
					
					case R.id.ibtn_edit:
						edit();
					break;
					
					case R.id.ibtn_delete:
						delete();
					break;
				}
			}
			
			private void edit() {
				View view = LayoutInflater.from(getActivity())
	        			.inflate(R.layout.fragment_favorite_edit, null);
	    			final EditText etTitle = (EditText) view.findViewById(R.id.et_title);
	    			final EditText etUrl = (EditText) view.findViewById(R.id.et_url);
	    			Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
	    			Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
	    	
	    			// This same listener handles cancel through its dialog field, which is
	    			// assigned at the end of edit before the user can tap.
	    			btnCancle.setOnClickListener(this);
	    			btnFinish.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							IJokeItemDao jokeItemDao = new JokeItemDaoImpl(new DBHelper(getActivity()));
							// The row is found by its stored URL, so it goes before the URL changes.
							jokeItemDao.remove(item.getJokeUrl());
							item.setJokeTitle(etTitle.getText().toString());
							item.setJokeUrl(etUrl.getText().toString());
							// addFavorite then writes the edited item as a new row, its flag still
							// 1.
							jokeItemDao.addFavorite(item);
							
							// The list is refreshed by restarting FavoriteActivity rather than by
							// swapping the cursor.
							Intent intent = new Intent(getActivity(), FavoriteActivity.class);
							startActivity(intent);
							getActivity().finish();
						}
					});
	    			
	    			etTitle.setText(item.getJokeTitle());
	    			etUrl.setText(item.getJokeUrl());
	    			
	        dialog = new AlertDialog.Builder(getActivity())
	        .setView(view)
	    	.setTitle(getString(R.string.tv_edit_favorite_content)).show();
			}
			
			private void delete() {
				IJokeItemDao jokeItemDao = new JokeItemDaoImpl(new DBHelper(getActivity()));
				// Removes every joke_list row with this URL, not just the favorite flag.
				jokeItemDao.remove(item.getJokeUrl());
				// The old cursor is kept open until the new adapter is set, so the list never
				// reads a closed cursor.
				Cursor oldCursor = mCursor;
				mCursor = jokeItemDao.getFavoriteCursor();
				getActivity().startManagingCursor(mCursor);
				mAdapter = new MyCursorAdapter(getActivity(), 
		        		R.layout.fragment_favorite_list_item, mCursor);
				
				mAdapter.notifyDataSetChanged();
			        	setListAdapter(mAdapter);
				// Management stops before closing so the activity does not touch the closed cursor
				// later.
				getActivity().stopManagingCursor(oldCursor);
				oldCursor.close();
			}
		}
	}
}
