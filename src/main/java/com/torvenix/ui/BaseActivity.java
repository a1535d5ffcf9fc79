/*
 * Base activity for the app's screens. On create it registers itself with ActivityUtils, removes
 * the title bar, locks portrait orientation, hides the keyboard at start and resizes the window
 * when the keyboard shows. On each resume it reads the package-named preferences: is_night_mode
 * selects dim or system brightness, and is_auto_full_screen sets or clears the full-screen flag.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvenix.util.ActivityUtils;

public class BaseActivity extends FragmentActivity {

    private FrameLayout mFrameLayout;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.getInstance().pushActivity(this);
        // requestWindowFeature must run before content is set. Subclasses call super.onCreate
        // before setContentView, which keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 切换至日间模式
     */
    public void dayTimeMode() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置为负数，使用系统默认亮度
        lp.screenBrightness = -1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 切换至夜间模式
     */
    public void nightMode() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // screenBrightness runs from 0 to 1, so 0.04 is a very dim 4% of full brightness for this
        // window only.
        lp.screenBrightness = 0.04f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        // The preferences are read on every resume, so a change made on another screen takes
        // effect when the user returns here.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("is_night_mode", false)) {
            nightMode();
        } else {
            dayTimeMode();
        }

        super.onResume();
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("is_auto_full_screen", false)) {
            // 全屏时隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The image view is removed only while it is attached to a parent, which avoids a removal
        // call on a detached or null view.
        if (mImageView != null && mImageView.getParent() != null) {
            mFrameLayout.removeView(mImageView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 隐藏或显示底部按钮和顶部状态栏
     * 
     * @param isFullScreen 是否全屏
     */
    public void hideOrShowTopAndBottomBar(boolean isFullScreen) {
    }

	/*
     * 通过InputMethodManager关闭虚拟键盘的方法
	 */
    public  void hideKeyBoard(View view){
    	// Hiding needs a window token, so the view passed in must be attached to this activity's
    	// window. The flags value 0 applies no extra hide conditions.
    	InputMethodManager imm = (InputMethodManager) getApplicationContext()
    			.getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
