/*
 * Hosts the login screen. It registers itself with ActivityUtils and adds a LoginFragment to the
 * content view only on first creation, since after recreation the fragment manager restores the
 * fragment. The back key closes it.
 */
package com.torvenix.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torvenix.user.LoginFragment;
import com.torvenix.util.ActivityUtils;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().pushActivity(this);
		if (savedInstanceState == null) {
			LoginFragment fragment = LoginFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Only back is consumed; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
