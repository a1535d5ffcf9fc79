/*
 * Settings screen that binds its layout views, restores each option from the app's private
 * preferences and writes every change straight back. Each toggle option has a row Button and a
 * CheckBox: the button calls the same helper with the inverse of the box's state, and the helper
 * stores the value, sets the box and applies the effect (theme, fullscreen or push alias). Font
 * size and image auto-load open SettingsDialogFragment through the child fragment manager, so that
 * dialog can update mTvFontsize and mTvAutoLoadImg when OK is pressed. initView runs in
 * onCreateView and preferences are loaded in onActivityCreated, so the views exist before
 * initSettings fills them.
 */
package com.torvenix.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torvenix.ui.AboutActivity;
import com.torvenix.ui.AppRecommendActivity;
import com.torvenix.ui.BaseActivity;
import com.elraro.joke.JokeApplication;
import com.torvenix.util.CheckUpdateUitls;
import com.torvenix.util.FavUtil;
import com.torvenix.util.FileHelper;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.NetWorkUtils;
import com.torvenix.view.BottomBar;
import com.elraro.joke.R;

import java.util.Set;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private TextView mTvTitle;
    private ImageButton mIBtnTopBack;
    private Button mBtnFontsize;
    private Button mBtnAutoLoadImg;
    private Button mBtnAutoFullscreen;
    private Button mBtnJokePush;
    private Button mBtnNightMode;
    private Button mBtnClearCache;
    private Button mBtnSaveSchedule;
    private Button mBtnCheckVersion;
    private Button mBtnUserRecommend;
    private Button mBtnAppRecommend;
    private Button mBtnLogout;
    private Button mBtnAbout;
    private SharedPreferences mPreferences;
    /**
     * Callback for the push alias request; it only logs the result code, where 0 means success and
     * 6002 a timeout.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String arg1, Set<String> arg2) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
            Log.e("Jpush error", logs);
        }
    };
    private CheckBox mCbAutoFullscreen;
    private CheckBox mCbJokePush;
    private CheckBox mCbNightMode;
    private CheckBox mCbSaveSchedule;
    /**
     * Protected so SettingsDialogFragment, in the same package, can update these after its OK.
     */
    protected TextView mTvAutoLoadImg;
    protected RadioGroup mTvFontsize;
    
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.fragment_settings, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mTvTitle = (TextView) v.findViewById(R.id.tv_top_title);
        mTvTitle.setText(R.string.tv_settings);
        mIBtnTopBack = (ImageButton) v.findViewById(R.id.ibtn_top_back);
        mBtnAbout = (Button) v.findViewById(R.id.btn_about);
        mBtnAppRecommend = (Button) v.findViewById(R.id.btn_app_recommend);
        mBtnAutoLoadImg = (Button) v.findViewById(R.id.btn_auto_load_img);
        mBtnCheckVersion = (Button) v.findViewById(R.id.btn_check_version);
        mBtnClearCache = (Button) v.findViewById(R.id.btn_clear_cache);
        mBtnFontsize = (Button) v.findViewById(R.id.btn_fontsize);
        //退出按钮
        mBtnLogout = (Button) v.findViewById(R.id.btn_logout);
        mBtnUserRecommend = (Button) v.findViewById(R.id.btn_user_recommend);
        
        mCbAutoFullscreen = (CheckBox) v.findViewById(R.id.cb_auto_fullscreen);
        mCbJokePush = (CheckBox) v.findViewById(R.id.cb_joke_push);
        mCbNightMode = (CheckBox) v.findViewById(R.id.cb_night_mode);
        mCbSaveSchedule = (CheckBox) v.findViewById(R.id.cb_save_schedule);
        mTvAutoLoadImg = (TextView) v.findViewById(R.id.tv_auto_load_img);
        mTvFontsize = (RadioGroup) v.findViewById(R.id.setting_text);
        mBtnNightMode = (Button) v.findViewById(R.id.btn_night_mode);
        mBtnAutoFullscreen = (Button) v.findViewById(R.id.btn_auto_fullscreen);
        mBtnJokePush = (Button) v.findViewById(R.id.btn_joke_push);
        mBtnSaveSchedule = (Button) v.findViewById(R.id.btn_save_schedule);
        // The logout row is hidden unless mi_account is stored; logout removes that key, so the
        // button only shows while an account is saved.
        String acc = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("mi_account", null);
        if(acc == null){
           mBtnLogout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mIBtnTopBack.setOnClickListener(this);
        mCbAutoFullscreen.setOnCheckedChangeListener(this);
        mCbJokePush.setOnCheckedChangeListener(this);
        mCbNightMode.setOnCheckedChangeListener(this);
        mCbSaveSchedule.setOnCheckedChangeListener(this);
        
        mBtnAbout.setOnClickListener(this);
        mBtnAppRecommend.setOnClickListener(this);
        mBtnAutoLoadImg.setOnClickListener(this);
        mBtnCheckVersion.setOnClickListener(this);
        mBtnClearCache.setOnClickListener(this);
        mBtnFontsize.setOnClickListener(this);
        mBtnUserRecommend.setOnClickListener(this);
        mBtnNightMode.setOnClickListener(this);
        mBtnAutoFullscreen.setOnClickListener(this);
        mBtnJokePush.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mBtnSaveSchedule.setOnClickListener(this);
        // Maps radio ids to stored values large 0, middle 1, small 2, the same order initSettings
        // and SettingsDialogFragment use; an unknown id stores the default 1. It is registered
        // before initSettings, so restoring the radio there fires it and rewrites the stored value
        // unchanged.
        mTvFontsize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int size = 1;
                switch (checkedId) {
                case R.id.text_small:
                    size = 2;
                    break;
                case R.id.text_middle:
                    size = 1;
                    break;
                case R.id.text_large:
                    size = 0;
                    break;
                default:
                    break;
                }
                mPreferences.edit().putInt("font_size", size).commit();
            }
        });
        // Listeners are attached first, so any setChecked in initSettings that changes a box from
        // unchecked also runs its helper; restoring night mode or push as on, for example,
        // reapplies the theme or re-registers the alias.
        initSettings();
    }
    

    private void initSettings() {
        // A stored value outside 0 to 2 leaves the group with no radio checked.
        switch (mPreferences.getInt("font_size", 1)) {
        case 0:
            mTvFontsize.check(R.id.text_large);
            break;
        case 1:
            mTvFontsize.check(R.id.text_middle);
            break;
        case 2:
            mTvFontsize.check(R.id.text_small);
            break;
        default:
            break;

        }
        // The stored auto_load_img index picks the label from the same array the dialog lists,
        // defaulting to entry 0.
        mTvAutoLoadImg.setText(getActivity().getResources().getStringArray(R.array.array_auto_load_img)[mPreferences.getInt("auto_load_img", 0)]);
        mCbAutoFullscreen.setChecked(mPreferences.getBoolean("is_auto_full_screen", false));
        // Push defaults to on when nothing is stored; the other three toggles default to off.
        mCbJokePush.setChecked(mPreferences.getBoolean("is_push_joke", true));
        mCbNightMode.setChecked(mPreferences.getBoolean("is_night_mode", false));
        mCbSaveSchedule.setChecked(mPreferences.getBoolean("is_save_schedule", false));
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("SettingsFragment :: onResume");
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each helper calls setChecked on this same box; because the state already matches,
        // CompoundButton does not notify again, so no loop arises.
        switch (buttonView.getId()) {
        case R.id.cb_night_mode:
            nightMode(isChecked);
            break;
        case R.id.cb_auto_fullscreen:
            autoFullscreen(isChecked);

            break;
        case R.id.cb_joke_push:
            pushJoke(isChecked);
            break;
        case R.id.cb_save_schedule:
            saveSchedule(isChecked);

            break;

        default:
            break;
        }
    }
    
    /**
     * Signs the account out: sets is_login to false, removes the stored mi_ profile keys one
     * commit at a time, clears favourites and the static review counters, then starts BottomBar
     * and finishes this activity.
     */
    private void logout() {
    	mPreferences.edit().putBoolean("is_login", false).commit();
    	mPreferences.edit().remove("mi_account").commit();
    	mPreferences.edit().remove("mi_nickname").commit();
    	mPreferences.edit().remove("mi_prov").commit();
    	mPreferences.edit().remove("mi_city").commit();
    	mPreferences.edit().remove("mi_sex").commit();
    	mPreferences.edit().remove("mi_birthday").commit();
    	mPreferences.edit().remove("mi_photo").commit();
    	mPreferences.edit().remove("mi_telnum").commit();
    	mPreferences.edit().remove("mi_integral").commit();
    	mPreferences.edit().remove("mi_id").commit();
    	
    	mPreferences.edit().remove("mi_lv").commit();
        mPreferences.edit().remove("mi_password").commit();
        mPreferences.edit().remove("mi_datecreation").commit();// 创建时间
        mPreferences.edit().remove("mi_prov").commit();
        mPreferences.edit().remove("mi_city").commit();
        mPreferences.edit().remove("mi_sex").commit();// 性别
        mPreferences.edit().remove("mi_coin").commit();
        mPreferences.edit().remove("mi_platform").commit();// 第三方登陆平台。
    	FavUtil.clearMyFav();
    	// Reads back the flag that was just committed, so the toast appears once is_login has been
    	// stored as false.
    	if(!mPreferences.getBoolean("is_login", false)){
    		Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
    	}
    	//清空未审核标记
    	JokeApplication.mNotVerified = 0;
		JokeApplication.mHasVerifiedCount = 0;
		JokeApplication.mVerifingCount = 0;
    	
		// The new BottomBar is started before this activity finishes, so the user lands there
		// instead of on the previous screen.
		getActivity().startActivity(new Intent(getActivity(), BottomBar.class));
		getActivity().finish();
	}
    
    /**
     * Only stores the flag and syncs the box; nothing else in this code acts on it.
     */
    private void saveSchedule(boolean isChecked) {
        mPreferences.edit().putBoolean("is_save_schedule", isChecked).commit();
        mCbSaveSchedule.setChecked(isChecked);
    }
    
    /**
     * Stores the flag, syncs the box, then switches the host BaseActivity between nightMode and
     * dayTimeMode.
     */
    private void nightMode(boolean isChecked) {
        mPreferences.edit().putBoolean("is_night_mode", isChecked).commit();
        mCbNightMode.setChecked(isChecked);
        BaseActivity activity = null;
        if (getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        if (isChecked ) {
            activity.nightMode();
        } else {
            activity.dayTimeMode();
        }
    }
    
    private void pushJoke(boolean isChecked) {
        mPreferences.edit().putBoolean("is_push_joke", isChecked).commit();
        mCbJokePush.setChecked(isChecked);
        // Enabling sets the alias from the pushAlias string resource, and mAliasCallback logs the
        // outcome; disabling sets an empty alias with no callback.
        if (isChecked) {
        	String pushAlias = getActivity().getString(R.string.pushAlias);
            JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), pushAlias, null, mAliasCallback);
        } else {
            JPushInterface.setAliasAndTags(getActivity(), "", null, null);
        }
    }
    
    private void autoFullscreen(boolean isChecked) {
        mPreferences.edit().putBoolean("is_auto_full_screen", isChecked).commit();
        mCbAutoFullscreen.setChecked(isChecked);
        // The top and bottom bars are hidden or shown only when the host is a BaseActivity, while
        // the window's fullscreen flag below is set or cleared for any host.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)getActivity();
            activity.hideOrShowTopAndBottomBar(isChecked);
        } 
        if (isChecked) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        // Toggle rows pass the inverse of their checkbox's current state, so tapping the row flips
        // the option just as tapping the box does.
        switch (v.getId()) {
        case R.id.btn_night_mode:
            nightMode(!mCbNightMode.isChecked());
            break;
        case R.id.btn_auto_load_img:
            autoLoadImg((Button)v);
            break;
        case R.id.btn_fontsize:
            fontsize((Button)v);
            break;
        case R.id.btn_auto_fullscreen:
            autoFullscreen(!mCbAutoFullscreen.isChecked());

            break;
        case R.id.btn_joke_push:
            pushJoke(!mCbJokePush.isChecked());
            break;
        case R.id.btn_clear_cache:
            clearCache();
            break;
        case R.id.btn_save_schedule:
            saveSchedule(!mCbSaveSchedule.isChecked());
            break;
        case R.id.btn_check_version:
            checkVersion();
            break;
        case R.id.btn_user_recommend:
            userRecommend((Button)v);
            break;
        case R.id.btn_app_recommend:
            appRecommend();
            break;
        case R.id.btn_about:
            about();
            break;
        case R.id.btn_logout:
        	logout();
        	break;
        case R.id.ibtn_top_back:
            back();
            break;
        default:
            break;
        }
    }

    private void back() {
        getActivity().finish();
    }

    private void appRecommend() {
        Intent intent = new Intent(getActivity(), AppRecommendActivity.class);
        startActivity(intent);
    }

    private void about() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void checkVersion() {
        // Without a network only a toast is shown and no update check is made.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            CheckUpdateUitls.checkUpdate(getActivity());
        }
    }

    private void userRecommend(Button btn) {
        // Opens UserInfoModifyDialogFragment with type 16 through the parent fragment manager,
        // unlike the child manager used for the settings dialogs.
        UserInfoModifyDialogFragment fragment = UserInfoModifyDialogFragment.newInstance(16, "推荐给好友");
        fragment.show(getFragmentManager(), "recommend");
        
    }

    private void clearCache() {
        // The shown progress dialog is handed to FileHelper.deleCacheImages with the context; this
        // method does not dismiss it itself.
        MyProgressDialog progressDialog = MyProgressDialog.getInstance(getActivity());
        progressDialog.show();
        FileHelper.deleCacheImages(getActivity(), progressDialog);
    }

    private void fontsize(Button btn) {
        // The button text becomes the dialog title. Showing it through getChildFragmentManager
        // makes the dialog's getParentFragment return this fragment, so its OK can save the choice
        // and check the matching radio.
        SettingsDialogFragment fragment = SettingsDialogFragment.newInstance(1, btn.getText().toString());
        fragment.show(getChildFragmentManager(), "SettingsDialogFragment");
    }

    private void autoLoadImg(Button btn) {
        // Same pattern with type 2; on OK the dialog sets mTvAutoLoadImg to the chosen label and
        // saves the index.
        SettingsDialogFragment fragment = SettingsDialogFragment.newInstance(2, btn.getText().toString());
        fragment.show(getChildFragmentManager(), "SettingsDialogFragment");
    }

}
