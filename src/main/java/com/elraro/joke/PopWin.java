/*
 * Shows a popup of buttons at the bottom of MainActivity and runs the chosen action there. setMode
 * fills one vertical container with a button per string resource of the chosen list, tagging each
 * button with its resource id. onClick dismisses the popup and switches on that tag. Call setMode
 * before show, since show only displays whatever buttons the container holds at that moment.
 */
package com.elraro.joke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elraro.joke.dao.impl.JokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.model.JokeItem;

/**
 * The popup of the bottom menu. Mode 0 is the menu (refresh, full screen, night, day, history,
 * favourites, exit), mode 1 the favourite choices (add this page, open the favourites).
 */
public class PopWin implements View.OnClickListener {

	private static final int[] MENU = { R.string.tv_refresh, R.string.tv_full_screen, R.string.tv_night_mode,
			R.string.tv_day_mode, R.string.tv_history, R.string.tv_favorite, R.string.tv_exit };

	private static final int[] FAVORITE = { R.string.tv_add_favorite, R.string.tv_favorite };

	private MainActivity mActivity;

	private LinearLayout mContainer;

	private PopupWindow mPopupWindow;

	public PopWin(MainActivity activity) {
		mActivity = activity;
		mContainer = new LinearLayout(activity);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
	}

	public void setMode(int mode) {
		mContainer.removeAllViews();
		// Any mode other than 0 gives the favourite list; the container is emptied first so
		// buttons never pile up across calls.
		for (int text : mode == 0 ? MENU : FAVORITE) {
			Button button = new Button(mActivity);
			button.setText(text);
			button.setTag(text);
			button.setOnClickListener(this);
			mContainer.addView(button);
		}
	}

	public void show(View anchor) {
		// With bottom gravity the y offset is counted up from the bottom edge, so the popup sits
		// one anchor height above it.
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight());
	}

	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();
		// The tag is the button's string resource id; tv_favorite sits in both lists and opens the
		// favourites from either one.
		switch ((Integer) v.getTag()) {
		case R.string.tv_refresh:
			mActivity.refresh();
			break;
		case R.string.tv_full_screen:
			// Stored in the preferences file named after the package; commit writes it
			// synchronously before the menu is hidden.
			mActivity.getSharedPreferences(mActivity.getPackageName(), MainActivity.MODE_PRIVATE).edit()
					.putBoolean("is_full_screen", true).commit();
			mActivity.hideBottomMenu();
			break;
		case R.string.tv_night_mode:
			mActivity.nightMode();
			break;
		case R.string.tv_day_mode:
			mActivity.dayTimeMode();
			break;
		case R.string.tv_history:
			mActivity.startActivity(new Intent(mActivity, HistoryActivity.class));
			break;
		case R.string.tv_favorite:
			mActivity.startActivity(new Intent(mActivity, FavoriteActivity.class));
			break;
		case R.string.tv_add_favorite:
			JokeItem item = mActivity.getJokeItem();
			// The item is marked before it is stored, so the item handed to addFavorite already
			// has the flag set to 1.
			item.setJokeIsFavorite(1);
			new JokeItemDaoImpl(new DBHelper(mActivity)).addFavorite(item);
			Toast.makeText(mActivity, R.string.tv_favorite_added, Toast.LENGTH_SHORT).show();
			break;
		case R.string.tv_exit:
			isEexitClient();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks whether to leave the client; yes exits through JokeApplication.
	 */
	public void isEexitClient() {
		new AlertDialog.Builder(mActivity).setMessage(R.string.tv_exit_prompt)
				.setPositiveButton(R.string.tv_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JokeApplication.exitClient();
					}
				}).setNegativeButton(R.string.tv_cancel, null).show();
	}
}
