/*
 * Pages through jokes awaiting review, 15 per request, and shows one per page in MyViewPager
 * through VerifyJokeAdapter. GetDataTask fetches page mCurrentPage with getJokeJson, drops ids
 * listed in has_verified_ids, and appends the rest to mData; on page 1 it first replaces both the
 * list and the adapter. The public setNextPosition overloads move the pager on. The first requests
 * the next page when position runs past mData but is below the server total; the second removes a
 * handled item first. length is written on the worker thread and read by setNextPosition.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.entity.JokeInfo;
import com.torvenix.user.MyViewPager;
import com.torvenix.user.VerifyJokeFragment;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.JSonUtils;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyJokeActivity extends BaseActivity {

	private TextView mTvTitle;
	private ImageButton mIBtnTopBack;
	private MyViewPager mViewPager;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	/**
	 * An AsyncTask can execute only once, so setNextPosition replaces this instance before
	 * fetching each further page.
	 */
	private GetDataTask mDataTask = new GetDataTask();
	private int mCurrentPage = 1;
	private LinkedList<JokeInfo> mData = new LinkedList<JokeInfo>();
	private VerifyJokeAdapter mAdapter;
	/**
	 * Holds the server's "total", which is the bound that setNextPosition compares a position
	 * against.
	 */
	private int length = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().pushActivity(this);
		setContentView(R.layout.activity_verify_joke);
		initView();
		mDataTask.execute();
		mIBtnTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mTvTitle.setText(R.string.tv_user_verify);
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
		mViewPager = (MyViewPager) findViewById(R.id.mvp_pager);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
		mTextView = (TextView) findViewById(R.id.tv_text);
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null for any status other than 200. The stored account (empty if none) passes
	 * through RSAUtils.encrypt. The connection is disconnected in finally even when reading or
	 * parsing throws.
	 */
	private JSONObject getJokeJson() throws MalformedURLException, IOException,
			SocketTimeoutException, JSONException {
		SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		String account = preferences.getString("mi_account", "");
		String miAcc = RSAUtils.encrypt(account);
		String url = "http://api.joke-service.example/joke/auditJson.do?ps=15&p=" + mCurrentPage + "&acc=" + miAcc;
		System.out.println("url = " + url);
		URL u = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) u.openConnection();
		try {
			connection.setReadTimeout(20000);
			connection.setConnectTimeout(30000);
			if (connection.getResponseCode() == 200) {
				InputStream in = connection.getInputStream();
				try {
					byte[] buffer = new byte[4096];
					int len = -1;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while ((len = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, len);
					}
					// Decoding only after all bytes are buffered keeps multi-byte characters that
					// cross a 4096-byte read intact.
					JSONObject json = new JSONObject(new String(bytes.toByteArray(), "UTF-8").trim());
					return json;
				} finally {
					in.close();
				}
			}
			return null;
		} finally {
			connection.disconnect();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<JokeInfo>> {

		@Override
		protected LinkedList<JokeInfo> doInBackground(Void... params) {
			try {
				JSONObject jokeJson = getJokeJson();
				if (jokeJson != null) {
					length = jokeJson.optInt("total");
					LinkedList<JokeInfo> infos = JSonUtils.handleVerifyJsonData(jokeJson);
					if (infos != null && infos.size() > 0) {

						String ids = getSharedPreferences(getPackageName(), Context.MODE_APPEND)
								.getString("has_verified_ids", null);
						if (ids != null) {
							LinkedList<JokeInfo> tmpData = new LinkedList<JokeInfo>();
							for (JokeInfo item : infos) {
								System.out.println("item【 " + item + " 】");
								// The "$" delimiters make only whole ids match. For example,
								// "$12$34" plus "$" contains "$34$" but not "$3$". Each stored id
								// must therefore be preceded by "$".
								if ((ids + "$").contains("$" + item.getId() + "$")) {
									tmpData.add(item);
								}
							}
							// Matches are collected first and removed after the loop, because
							// removing from infos while iterating it would throw
							// ConcurrentModificationException.
							infos.removeAll(tmpData);
						} else {
							for (JokeInfo item : infos) {
								System.out.println("item【 " + item + " 】");
							}
						}

						return infos;
					}
					// A null or empty list is returned unchanged, and onPostExecute treats it as
					// "nothing to show".
					return infos;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(LinkedList<JokeInfo> result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			if (result != null && result.size() > 0) {
				mTextView.setVisibility(View.GONE);
				// Page 1 creates a fresh list and adapter. Later pages append to the same list, so
				// positions keep counting across pages.
				if (mCurrentPage == 1) {
					mData = new LinkedList<JokeInfo>();
					mAdapter = new VerifyJokeAdapter(getSupportFragmentManager(), mData);
					mViewPager.setAdapter(mAdapter);
				}
				mData.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else {
				mTextView.setText("");
				mTextView.setBackgroundResource(R.drawable.list_myshl);
			}
		}
	}

	/**
	 * Example: mData holds 15 items, position 15 and length 40 loads page 2. Position 40 with
	 * length 40 shows the last-item toast.
	 */
	public void setNextPosition(int position) {
		if (mData != null) {
			if (mData.size() > position) {// 当前页面中还有未审核的帖子
				mViewPager.setCurrentItem(position);
			} else {
				if (position < length) {
					mCurrentPage += 1;
					mDataTask = new GetDataTask();
					mDataTask.execute();
				} else {
					Toast.makeText(this, "已经是最后一条了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The item is removed before the size checks, so the count tested is the one left after
	 * removal.
	 */
	public void setNextPosition(int position, JokeInfo item) {
		if (mData != null) {
			mData.remove(item);
			mAdapter.notifyDataSetChanged();
			if (mData.size() == 0) {
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText("");
				mTextView.setBackgroundResource(R.drawable.list_myshl2);
			}
			if (mData.size() >= position) {// 当前页面中还有未审核的帖子
				mViewPager.setCurrentItem(position);
			} else {
				Toast.makeText(this, "已经是最后一条了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class VerifyJokeAdapter extends FragmentStatePagerAdapter {

		private LinkedList<JokeInfo> data;

		public VerifyJokeAdapter(FragmentManager fm, LinkedList<JokeInfo> data) {
			super(fm);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			// Removed items therefore disappear, and each page gets its current index.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment from the item and its index in data.
			return VerifyJokeFragment.newInstance(data.get(position), position);
		}

	}

}
