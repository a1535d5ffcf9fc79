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
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, SettingsFragment.newInstance())
					.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is consumed here, and it finishes the activity; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
