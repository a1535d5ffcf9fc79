/*
 * Shows the saved favorites list in a FavoriteFragment. It toggles between a normal view (argument
 * 0) and an edit view (argument 1) by swapping in a fresh fragment each time.
 */
package com.elraro.joke;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.elraro.joke.fragment.FavoriteFragment;

public class FavoriteActivity extends BaseActivity implements OnClickListener {
	private Button mBtnBack;
	private Button mBtnEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		// Starts in normal mode, which matches the edit button's initial label.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, FavoriteFragment.newInstance(0)).commit();
		initView();
		setListener();
	}

	private void setListener() {
		mBtnBack.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnEdit = (Button) findViewById(R.id.btn_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The button's current label is the only record of the mode. Tapping "edit" swaps in a
		// mode-1 fragment and relabels it "finish"; tapping "finish" reverses this. A label
		// matching neither string does nothing.
		case R.id.btn_edit:
			// 0 为普通模式，1 为编辑模式
			if (mBtnEdit.getText().toString().equals(getString(R.string.tv_edit))) {
				mBtnEdit.setText(R.string.tv_finish);
				getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, FavoriteFragment.newInstance(1)).commit();
			} else if (mBtnEdit.getText().toString().equals(getString(R.string.tv_finish))) {
				mBtnEdit.setText(R.string.tv_edit);
				getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, FavoriteFragment.newInstance(0)).commit();
			}
			
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
