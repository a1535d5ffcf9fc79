/*
 * Hosts the app-recommendation list fragment in frame_container under a top bar titled from
 * resources. Its back button closes the screen without setting a result.
 */
package com.torvenix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvenix.user.AppRecommendListFragment;
import com.torvenix.util.ActivityUtils;
import com.elraro.joke.R;

public class AppRecommendActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mIBtnTopBack;
    private TextView mTvTitle;

    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);

        ActivityUtils.getInstance().pushActivity(this);

        initView();
        mIBtnTopBack.setOnClickListener(this);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the earlier fragment itself, so adding another would stack a second copy.
        // commitAllowingStateLoss commits even if the state has already been saved, at the cost of
        // that transaction possibly being lost.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, AppRecommendListFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    private void initView() {
        mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
        mTvTitle = (TextView) findViewById(R.id.tv_top_title);
        mTvTitle.setText(R.string.tv_settings_app_recommend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_top_back:
            back();
            break;

        default:
            break;
        }
    }

    private void back(){
        // No result is set, so a caller waiting on onActivityResult receives RESULT_CANCELED.
        finish();
    }
    
}
