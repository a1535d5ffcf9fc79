/*
 * Hosts the app's main screen: a radio-group tab bar over a container. FragmentTabCategoryAdapter
 * swaps five fragments into that container. It also reports usage through MobclickAgent on resume
 * and pause, and applies a saved fullscreen preference on each resume. A back press exits only
 * when it comes within two seconds of the previous one. The static refreBottom lets other screens
 * hide or show the tab bar while fullscreen is on.
 */
package com.torvenix.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.adapter.FragmentTabCategoryAdapter;
import com.torvenix.ui.FunningPicsActivity;
import com.torvenix.ui.JokeActivity;
import com.torvenix.ui.LookFindActivity;
import com.torvenix.ui.MainActivity;
import com.torvenix.ui.VideoJokeActivity;
import com.elraro.joke.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends FragmentActivity {
	public static int index = 1;

	/**
	 * Static so the static refreBottom can reach it. It holds the bar of the last BottomBar
	 * created, so refreBottom must not run before onCreate has set it.
	 */
	private static LinearLayout relativelayout;

	private Context context;
	public List<Fragment> list_fragment = new ArrayList<Fragment>();
	private RadioGroup radiogroup;
	private int[] radioBtnIds = { R.id.nav_home, R.id.nav_joke,
			R.id.nav_find, R.id.nav_pics, R.id.nav_video };
	private RadioButton[] radioBtns = new RadioButton[radioBtnIds.length];
	RadioButton navHome;
	ViewGroup myMainlayout;
	TextView text_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottombar);
		MobclickAgent.setDebugMode(true);//true是测试，false是正式
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup_rg);
		relativelayout = (LinearLayout) findViewById(R.id.relativelayout);
		text_content = (TextView) findViewById(R.id.text_content);
		initResource();
	}

	/**
	 * The fragments go to the adapter in this order together with the radio group and the
	 * R.id.tab_content container. The extra listener is empty, so a tab change does nothing beyond
	 * what the adapter itself does.
	 */
	public void initResource() {
		list_fragment.add(new MainActivity());
		list_fragment.add(new JokeActivity());
		list_fragment.add(new LookFindActivity());
		list_fragment.add(new FunningPicsActivity());
		list_fragment.add(new VideoJokeActivity());
		FragmentTabCategoryAdapter mCategoryAdapter = new FragmentTabCategoryAdapter(
				this, list_fragment, R.id.tab_content, radiogroup);
		mCategoryAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabCategoryAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
					}
				});

	}

	private void updateTabBtnState(int i, View v) {
		hideKeyBoard(v);
		for (int j = 0; j < radioBtns.length; j++) {
			if (i == j) {
				radioBtns[j].setChecked(true);
				radioBtns[j].setChecked(true);
			} else {
				
				radioBtns[j].setSelected(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Read on every resume, so a change made in settings applies when the user comes back
		// here.
		if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("is_auto_full_screen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Example: a press at time T shows the toast and stores T. A press at T+1500 ms finishes
		// and exits, while one at T+2500 ms only shows the toast again. Returning true stops the
		// default back handling from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出 程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process, not only this activity.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void hideKeyBoard(View v) {
		InputMethodManager mInputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard without conditions; v only supplies the window token.
		mInputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Acts only while the fullscreen preference is on. Otherwise the bar's visibility stays as it
	 * is.
	 */
	public static void refreBottom(boolean isGone, Context content){
		if (content.getSharedPreferences(content.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("is_auto_full_screen", false)) {
			if(isGone){
				relativelayout.setVisibility(View.GONE);
			}else{
				relativelayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
