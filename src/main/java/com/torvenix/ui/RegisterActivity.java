/*
 * Hosts the registration screen. onCreate adds the activity to ActivityUtils and adds a
 * RegisterFragment to the content view on first creation only. Pressing back finishes it and opens
 * BottomBar.
 */
package com.torvenix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvenix.user.RegisterFragment;
import com.torvenix.util.ActivityUtils;
import com.torvenix.view.BottomBar;

public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().pushActivity(this);
        // After a recreation the FragmentManager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the commit go ahead even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, RegisterFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and opens BottomBar. Only the back key is consumed;
        // other keys get their normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            Intent intent = new Intent(RegisterActivity.this, BottomBar.class);
            startActivity(intent);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
