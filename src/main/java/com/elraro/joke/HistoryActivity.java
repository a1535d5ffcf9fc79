/*
 * Shows browsing history in a HistoryFragment, with back and clear buttons. Clearing deletes all
 * rows through the history DAO and then swaps in a new fragment so the list is read again.
 */
package com.elraro.joke;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.elraro.joke.dao.IHistoryJokeItemDao;
import com.elraro.joke.dao.impl.HistoryJokeItemDaoImpl;
import com.elraro.joke.database.DBHelper;
import com.elraro.joke.fragment.HistoryFragment;

public class HistoryActivity extends BaseActivity implements OnClickListener {
    private Button mBtnBack;
    private Button mBtnEmpty;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, HistoryFragment.newInstance()).commit();
		initView();
		setListener();
	}

	private void setListener() {
		mBtnBack.setOnClickListener(this);
		mBtnEmpty.setOnClickListener(this);
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnEmpty = (Button) findViewById(R.id.btn_empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
        case R.id.btn_empty:
            emptyHistory();
            break;
		default:
			break;
		}
	}

    private void emptyHistory() {
        // Builds a new DBHelper and DAO for each clear rather than keeping one open.
        IHistoryJokeItemDao historyJokeItemDao = new HistoryJokeItemDaoImpl(new DBHelper(this));
        // The toast and fragment reload happen only when empty() reports success. On failure the
        // old list stays on screen and no message is shown.
        if(historyJokeItemDao.empty()){
            Toast.makeText(this, "清空成功", Toast.LENGTH_SHORT).show();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, HistoryFragment.newInstance()).commit();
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
