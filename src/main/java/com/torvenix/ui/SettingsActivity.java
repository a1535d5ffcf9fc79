package com.torvenix.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torvenix.user.SettingsFragment;
import com.torvenix.util.ActivityUtils;

/**
 * 
 * @ClassName: SettingsActivity
 * @Description:系统设置
 * 
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().pushActivity(this);
		// No layout is set; the settings fragment fills the content root. commitAllowingStateLoss
		// lets the commit go through even after state has been saved.
		getSupportFragmentManager()
				.beginTransaction()
				.add(android.R.id.content, SettingsFragment.newInstance())
				.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because this returns true; only Back does anything, and it
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

}
