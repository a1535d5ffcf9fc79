/*
 * Shows a static about screen whose top-bar title is set in code. The back button returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.torvenix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvenix.util.ActivityUtils;
import com.elraro.joke.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mIBtnTopBack;
	private TextView mTvTitle;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().pushActivity(this);
		setContentView(R.layout.activity_about);
		
		initView();
		// The listener is attached only after initView, because mIBtnTopBack is null until
		// initView looks it up.
		mIBtnTopBack.setOnClickListener(this);
	}

	private void initView() {
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mTvTitle.setText(R.string.tv_about);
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
		// The result is set before finish so that the caller's onActivityResult receives RESULT_OK
		// rather than the default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
