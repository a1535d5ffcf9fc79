/*
 * Shows one of several per-user lists (own jokes, reminders, fans, follows, exchanges) in a
 * pull-to-refresh list, or, for the "prize" type, a lottery web page. The type string from the
 * arguments, held in mType, picks both the request GetDataTask builds and the adapter
 * onPostExecute installs. mCurrentPage is reset or advanced by the pull listeners and rolled back
 * on failure, and it sets the page requested. A follow button in the list posts "position,JSON" to
 * handler, which switches mType to "updateFans" for one run of the shared task; onPostExecute then
 * flips that row's relation and restores the saved type. onResume starts each load and onPause
 * cancels a running one.
 */
package com.torvenix.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.JokeItemDetailsActivity;
import com.torvenix.ui.ListViewAdapter;
import com.torvenix.ui.ModifyAddressActivity;
import com.torvenix.util.JSonUtils;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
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

/**
 * Also serves as the click listener for the address dialog button, registered in onCreateView.
 */
public class PTRFragment extends Fragment implements View.OnClickListener {

	/**
	 * newInstance stores only ARG_TYPE, so ARG_IS_EDIT reads back false unless a caller adds it to
	 * the arguments itself.
	 */
	private static final String ARG_TYPE = "type";
	private static final String ARG_IS_EDIT = "is_edit";

	private PullToRefreshListView mPTRListView;
	/**
	 * One-based page number sent as the p parameter; pull-down resets it to 1, pull-up increments
	 * it, and a failed load decrements it again while it is above 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Rows of the current list; replaced on page 1 and appended to on later pages, and shared with
	 * whichever adapter is installed so notifyDataSetChanged shows edits.
	 */
	private LinkedList mData = null;
	/**
	 * Starts as an unexecuted task so onPause can query its status before any load; each load
	 * creates a new instance because an AsyncTask runs only once.
	 */
	private GetDataTask mDataTask = new GetDataTask();
	private TextView mTvEmptyView;
	private TextView mIVEmptyView;
	private ListViewAdapter mListViewAdapter;
	private TableScoreAdapter mTableScoreAdapter;
	private boolean mIsEdit;
	private WebView mWvLottery;
	private ProgressBar mProgressBar;
	private LinearLayout mLinearAddress;
	private static boolean isAddress = false;

	public static PTRFragment newInstance(String type) {
		Bundle args = new Bundle();
		args.putString(ARG_TYPE, type);
		PTRFragment fragment = new PTRFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private MyViewPager mViewPager;
	/**
	 * Row index taken from the follow message; onPostExecute uses it to find the mData entry to
	 * update.
	 */
	private int mBtnItemPosition;
	/**
	 * Holds the real type while a follow request borrows mType as "updateFans"; onPostExecute puts
	 * it back.
	 */
	private String tempType;

	public void setViewPager(MyViewPager viewPager) {
		mViewPager = viewPager;
	}

	/**
	 * Defaults to "1" but is overwritten from the arguments in onCreateView.
	 */
	private String mType = "1";

	/** 隐藏进度条和抽奖页，显示添加地址对话框 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message, whatever its content, switches the view to the address panel.
			mProgressBar.setVisibility(View.GONE);
			mWvLottery.setVisibility(View.GONE);
			mLinearAddress.setVisibility(View.VISIBLE);
		}
	};

	/** 处理关注/取消关注按钮，消息内容为 "位置,JSON" */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The text holds the row position before the first comma and the row's JSON after
				// it, e.g. "3,{"id":"42","relation":"1"}" gives position 3 and a JSON object with
				// id 42.
				String tempData = msg.obj.toString();
				String position = tempData.substring(0,
						tempData.indexOf(","));
				mBtnItemPosition = Integer.valueOf(position.toString()
						.trim());
				JSONObject jsonObject = new JSONObject(tempData.substring(
						tempData.indexOf(",") + 1).toString().trim());
				String jsonRelation = jsonObject.optString("relation");
				String focusUrl;
				// Relation "1" or "2" calls the unfollow endpoint and any other value calls the
				// follow endpoint; both send the decrypted stored id as from and the row's id as
				// to.
				if (jsonRelation.equalsIgnoreCase("1")
						|| jsonRelation.equalsIgnoreCase("2")) {
					focusUrl = "http://mobileapi1.jokeapp.example/joke/delFocusJson.do?from="
							+ RSAUtils.decrypt(mPreferences.getString(
									"mi_id", ""))
							+ "&to="
							+ jsonObject.optString("id");
				} else {
					focusUrl = "http://mobileapi1.jokeapp.example/joke/focusJson.do?from="
							+ RSAUtils.decrypt(mPreferences.getString(
									"mi_id", ""))
							+ "&to="
							+ jsonObject.optString("id");
				}
				// Saves the real type and marks this run as "updateFans" so onPostExecute treats
				// the result as a follow change rather than a page.
				tempType = mType;
				mType = "updateFans";
				mDataTask = new GetDataTask();
				mDataTask.execute(focusUrl);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments from newInstance carry the type; mIsEdit stays false unless ARG_IS_EDIT was
		// added.
		if (getArguments() != null) {
			mIsEdit = getArguments().getBoolean(ARG_IS_EDIT, false);
			mType = getArguments().getString(ARG_TYPE);
			System.out.println("mType = " + mType);
		}

		View view = inflater.inflate(R.layout.ptr_listview, null);
		mTvEmptyView = (TextView) view.findViewById(android.R.id.empty);
		mIVEmptyView = (TextView) view.findViewById(R.id.iv_no_data);
		mPTRListView = (PullToRefreshListView) view
				.findViewById(R.id.ptr_listview);
		ListView listView = mPTRListView.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		listView.setDividerHeight(9);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
		mProgressBar.setVisibility(View.VISIBLE);
		mWvLottery = (WebView) view.findViewById(R.id.wv_lottery);
		mLinearAddress = (LinearLayout) view.findViewById(R.id.address_dialog);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText("添加地址");
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText("请先填写地址信息再抽奖");
		Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
		btnCancle.setOnClickListener(this);

		if (mIsEdit) {
			mPTRListView.getRefreshableView().setChoiceMode(
					ListView.CHOICE_MODE_MULTIPLE);
		}
		// Preferences file named after the package; the stored account and id are read from it
		// later.
		mPreferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Copies the hosting activity's userId extra into the arguments, where onResume and the
		// load URLs read it; this needs the fragment to have arguments, which newInstance
		// provides.
		getArguments().putString("userId",
				getActivity().getIntent().getStringExtra("userId"));
		// The web view is set up for every type, though only the prize type loads a page.
		initWebView();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a running task is cancelled; a cancelled AsyncTask does not reach onPostExecute, so
		// the list is not touched afterwards.
		if (mDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			System.out.println("获取数据的任务应该结束");
			mDataTask.cancel(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPTRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The listener acts only while the list reports that a refresh is in
						// progress.
						if (mPTRListView.isRefreshing()) {
							mCurrentPage = 1;
							mDataTask = new GetDataTask();
							mDataTask.execute();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载下一页
						if (mPTRListView.isRefreshing()) {
							// Pull-up asks for the next page; if that fails, onPostExecute steps
							// mCurrentPage back, e.g. 3 returns to 2, so the next pull repeats
							// that page.
							mCurrentPage++;
							mDataTask = new GetDataTask();
							mDataTask.execute();
						}

					}
				});

		mPTRListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only these types hold JokeInfo rows, so only they open the detail
						// screen, passing the joke id as rid.
						if (mType.equalsIgnoreCase("1")
								|| mType.equalsIgnoreCase("comment")
								|| mType.equalsIgnoreCase("at")
								|| mType.equalsIgnoreCase("up")
								|| mType.equalsIgnoreCase("sms")) {
							Intent intent = new Intent(getActivity(),
									JokeItemDetailsActivity.class);
							JokeInfo jokeInfo = (JokeInfo) parent
									.getAdapter().getItem(position);
							intent.putExtra("rid", jokeInfo.getId());
							startActivity(intent);
						}
					}
				});
	}

	private SharedPreferences mPreferences;

	@Override
	public void onResume() {
		super.onResume();
		// Every type but "prize" reloads from page 1 each time the fragment resumes, after storing
		// the current userId in preferences.
		if (!mType.equalsIgnoreCase("prize")) {
			mCurrentPage = 1;
			mPreferences.edit()
					.putString("userId", getArguments().getString("userId"))
					.commit();
			mPTRListView.setRefreshing();
			mDataTask = new GetDataTask();
			mDataTask.execute();
			// The progress bar is hidden at once when rows from an earlier load are still shown;
			// otherwise onPostExecute hides it.
			if (mData != null && mData.size() > 0) {
				mProgressBar.setVisibility(View.GONE);
			}
		} else {
			// The prize type hides the list and the address panel, then loads the lottery page
			// with the account passed through RSAUtils.encrypt; the web client shows the view once
			// the page finishes.
			mLinearAddress.setVisibility(View.GONE);
			mPTRListView.setVisibility(View.GONE);
			mWvLottery.setVisibility(View.GONE);
			mWvLottery
					.loadUrl("http://mobileapi1.jokeapp.example/joke/lottery.htm?app=1&acc="
							+ RSAUtils.encrypt(mPreferences.getString(
									"mi_account", "")));
		}
	}

	/**
	 * 初始化WebView设置。
	 */
	private void initWebView() {
		Log.e("initWebView", "initWebView");
		WebSettings webSettings = mWvLottery.getSettings();
		mWvLottery.cancelLongPress();
		// Returning true consumes long presses, so the web view's default long-press handling does
		// not run.
		mWvLottery.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mWvLottery.setVerticalScrollBarEnabled(false);// 取消垂直滚动条
		mWvLottery.setHorizontalScrollBarEnabled(false);// 取消水平滚动条
		// No passwords, form data or cache are kept, and existing cookies are cleared, so each
		// lottery load starts without stored state.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		// Each of these JavaScript dialog hooks returns the default handling.
		mWvLottery.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				if (message.equalsIgnoreCase("请先填写地址信息再抽奖")) {
				}
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

		});

		mWvLottery.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress bar takes the web view's place while a page loads, and the two are
				// swapped back when it finishes.
				mProgressBar.setVisibility(View.VISIBLE);
				mWvLottery.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
				mWvLottery.setVisibility(View.VISIBLE);
				super.onPageFinished(view, url);
			}

		});
	}

	/**
	 * 获取投稿笑话
	 * 
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws JSONException
	 */
	public JSONObject getJokeJson(String url) throws MalformedURLException,
			IOException, JSONException {

		// Returns null for any status other than 200; callers treat null as a failed load.
		URL jokeURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) jokeURL.openConnection();
		// Reads time out after 5 seconds and connecting after 20.
		conn.setReadTimeout(5 * 1000);// 设置读取超时时间为5秒
		conn.setConnectTimeout(20 * 1000);
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				try {
					byte[] buffer = new byte[4096];
					int len = 0;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Collects the whole body before decoding, so multibyte UTF-8 characters split
					// across 4096-byte reads still decode correctly.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					StringBuffer sb = new StringBuffer(new String(out.toByteArray(), "UTF-8"));

					// Whitespace around the body is trimmed before it is parsed as a JSON object.
					return new JSONObject(sb.toString().trim());
				} finally {
					in.close();
				}
			}
			return null;
		} finally {
			// The connection is closed on every path, including a non-200 status or a parse error.
			conn.disconnect();
		}
	}

	/**
	 * 异步任务加载数据
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, LinkedList> {

		/**
		 * Set in doInBackground when a request fails; a non-null value makes onPostExecute show a
		 * failure toast.
		 */
		String errorMsg = null;

		@Override
		protected LinkedList<JokeInfo> doInBackground(String... params) {
			// With a URL argument the task is a follow change: the response is wrapped in a
			// one-element list, which is non-null even when getJokeJson returned null.
			if (params != null && params.length != 0) {
				try {

					JSONObject jokeJson = getJokeJson(params[0]);
					LinkedList jokeItems = new LinkedList<JokeInfo>();
					jokeItems.add(jokeJson);
					return jokeItems;
				} catch (MalformedURLException e) {
					errorMsg = "MalformedURLException异常";
					e.printStackTrace();
				} catch (IOException e) {
					errorMsg = "I/O异常";
					e.printStackTrace();
				} catch (JSONException e) {
					errorMsg = "JSONException异常";
					e.printStackTrace();
				}

			} else {
				// Without arguments the task loads page mCurrentPage, 15 rows per request, for
				// mType; sms, fans, focus and real call their endpoints directly, and any other
				// type goes through JokeProcess.getContributeJokeJson.
				try {
					JSONObject jokeJson = new JSONObject();
					if (mType.equalsIgnoreCase("sms")) {
						jokeJson = getJokeJson("http://mobileapi1.jokeapp.example/joke/userSmsJson.do?ps=15&id="
								+ getArguments().getString("userId")
								+ "&p="
								+ mCurrentPage
								+ "&acc="
								+ RSAUtils.encrypt(mPreferences.getString(
										"mi_account", "")));
					} else if (mType.equalsIgnoreCase("fans")) {
						jokeJson = getJokeJson("http://mobileapi1.jokeapp.example/joke/userFansJson.do?ps=15&id="
								+ getArguments().getString("userId")
								+ "&p="
								+ mCurrentPage
								+ "&acc="
								+ RSAUtils.encrypt(mPreferences.getString(
										"mi_account", "")));
					} else if (mType.equalsIgnoreCase("focus")) {
						jokeJson = getJokeJson("http://mobileapi1.jokeapp.example/joke/userFocusJson.do?ps=15&id="
								+ getArguments().getString("userId")
								+ "&p="
								+ mCurrentPage
								+ "&acc="
								+ RSAUtils.encrypt(mPreferences.getString(
										"mi_account", "")));
					} else if (mType.equalsIgnoreCase("real")) {
						jokeJson = getJokeJson("http://mobileapi1.jokeapp.example/joke/myExchangeJson.do?ps=15&&p="
								+ mCurrentPage
								+ "&acc="
								+ RSAUtils.encrypt(mPreferences.getString(
										"mi_account", "")));
					} else {
						jokeJson = JokeProcess.getContributeJokeJson(
								getActivity(), mType, mCurrentPage);
					}

					// The parser is chosen by type; a type that matches no branch returns an empty
					// list.
					if (jokeJson != null) {
						LinkedList dataList = new LinkedList<JokeInfo>();
						if (mType.equalsIgnoreCase("")
								|| mType.equalsIgnoreCase("0")
								|| mType.equalsIgnoreCase("1") || mType.equalsIgnoreCase("sms")) {

							dataList = JSonUtils.handleMyJokeJsonData(jokeJson);

						} else if (mType.equalsIgnoreCase("comment")
								| mType.equalsIgnoreCase("at")
								|| mType.equalsIgnoreCase("up")) {

							dataList = JSonUtils.handlerReminJsonDate(mType,
									jokeJson);
						} else if (mType.equalsIgnoreCase("newFans")
								|| mType.equalsIgnoreCase("fans")
								|| mType.equalsIgnoreCase("focus")) {

							dataList = JSonUtils.handleCmtJsonData(jokeJson);
						} else if (mType.equalsIgnoreCase("real")) {

							dataList = JSonUtils.handleCmtJsonData(jokeJson);
						} else if (mType.equalsIgnoreCase("all")) {

							dataList = JSonUtils.handleCmtJsonData(jokeJson);
						}

						return dataList;
					}
				} catch (SocketTimeoutException e) {
					errorMsg = "超时异常";
					e.printStackTrace();
				} catch (MalformedURLException e) {
					errorMsg = "MalformedURLException异常";
					e.printStackTrace();
				} catch (IOException e) {
					errorMsg = "I/O异常";
					e.printStackTrace();
				} catch (JSONException e) {
					errorMsg = "JSONException异常";
					e.printStackTrace();
				}

			}

			// Reached only after a caught failure or a null response, so the caller sees null.
			return null;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(LinkedList result) {
			super.onPostExecute(result);
			// Stops if the fragment was detached while the request ran, since the views and
			// activity used below would no longer be attached.
			if (!isAdded()) {
				return;
			}
			mPTRListView.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			// On failure a follow change is abandoned by restoring the saved type, or a failed
			// later page is rolled back so a retry asks for it again; a failed first page leaves
			// mCurrentPage at 1.
			if (result == null) {
				if (mType.equalsIgnoreCase("updateFans")) {
					mType = tempType;
				} else if (mCurrentPage > 1) {
					mCurrentPage--;
				}
			}
			if (result != null) {
				// For a follow change the row's relation is toggled, with 1 and 3 swapping and 2
				// and 4 swapping, e.g. relation "2" becomes "4", then the list is redrawn.
				if (mType.equalsIgnoreCase("updateFans")) {
					String str = (String) mData.get(mBtnItemPosition);
					try {
						JSONObject item = new JSONObject(str);
						String relation = item.optString("relation");
						if (relation.equalsIgnoreCase("1")) {
							item.put("relation", "3");
						} else if (relation.equalsIgnoreCase("2")) {
							item.put("relation", "4");
						} else if (relation.equalsIgnoreCase("3")) {
							item.put("relation", "1");
						} else if (relation.equalsIgnoreCase("4")) {
							item.put("relation", "2");
						}
						mData.set(mBtnItemPosition, item.toString());
						mTableScoreAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					/*** 发送广播 **/
					if (tempType.equalsIgnoreCase("fans")) {
						// The broadcast carries position 1 after a change made in the fans list
						// and 0 after one made in the focus list; other types send none.
						Intent intentResume = new Intent();// 创建Intent对象
						intentResume.setAction("com.elraro.updateUI"); // 为Intent设置Action属性
						intentResume.putExtra("position", 1);
						getActivity().sendBroadcast(intentResume);// 发送广播
					} else if (tempType.equalsIgnoreCase("focus")) {
						Intent intentResume = new Intent();// 创建Intent对象
						intentResume.setAction("com.elraro.updateUI"); // 为Intent设置Action属性
						intentResume.putExtra("position", 0);
						getActivity().sendBroadcast(intentResume);// 发送广播
					}
					// Restoring the type and returning here skips the page handling, the empty
					// state and the toast below.
					mType = tempType;
					return;
				}
				// Page 1 replaces the rows and builds a new adapter; later pages append to mData
				// and notify the existing adapters.
				if (mCurrentPage == 1) {
					mData = new LinkedList<JokeInfo>();
					mData.addAll(result);
					if (getActivity() != null) {
						// Mode 3 is the default, replaced by mode 0 for "1" and "sms" and by mode
						// 4 for comment, at and up; the later type checks then install a
						// TableScoreAdapter instead, whose handler receives the follow button
						// messages.
						mListViewAdapter = new ListViewAdapter(getActivity(),
								mData, false, 3, true);
						if ("1".equals(mType) || mType.equalsIgnoreCase("sms")) {
							mListViewAdapter = new ListViewAdapter(
									getActivity(), mData, false, 0, true);
							if ("1".equals(mType)) {
								mListViewAdapter.setMyJoke(true);
							}
						} else if ("comment".equals(mType)
								|| "at".equals(mType) || "up".equals(mType)) {
							mListViewAdapter = new ListViewAdapter(
									getActivity(), mData, false, 4, true);
						}
						mPTRListView.setAdapter(mListViewAdapter);
						if ("newFans".equalsIgnoreCase(mType)
								|| "focus".equalsIgnoreCase(mType)
								|| "fans".equalsIgnoreCase(mType)) {
							mTableScoreAdapter = new TableScoreAdapter(mData,
									getActivity(), 5, handler);
							mPTRListView.setAdapter(mTableScoreAdapter);
						}
						if ("all".equalsIgnoreCase(mType)) {
							mTableScoreAdapter = new TableScoreAdapter(mData,
									getActivity(), 10, handler);
							mPTRListView.setAdapter(mTableScoreAdapter);
						}
						if ("real".equalsIgnoreCase(mType)) {
							mTableScoreAdapter = new TableScoreAdapter(mData,
									getActivity(), 9, handler);
							mPTRListView.setAdapter(mTableScoreAdapter);
						}
					}

				} else {
					mData.addAll(result);
					mListViewAdapter.notifyDataSetChanged();
					if (mTableScoreAdapter != null) {
						mTableScoreAdapter.notifyDataSetChanged();
					}
				}
			}
			// An empty list after a load shows the type's own message in mIVEmptyView, which
			// becomes the list's empty view.
			if (mData != null
					&& mData.size() == 0) {
				mTvEmptyView.setText("没有投稿数据");
				mTvEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				mTvEmptyView.setGravity(Gravity.CENTER);
				mIVEmptyView.setVisibility(View.VISIBLE);
				if (mType.equalsIgnoreCase("1")) {
					mIVEmptyView.setText(R.string.no_examed_joke);
				} else if (mType.equalsIgnoreCase("")) {
					mIVEmptyView.setText(R.string.no_examing_joke);
				} else if (mType.equalsIgnoreCase("0")) {
					mIVEmptyView.setText(R.string.no_failed_joke);
				} else if (mType.equalsIgnoreCase("comment")) {
					mIVEmptyView.setText(R.string.no_comment);
				} else if (mType.equalsIgnoreCase("at")) {
					mIVEmptyView.setText(R.string.no_at_me);
				} else if (mType.equalsIgnoreCase("up")) {
					mIVEmptyView.setText(R.string.no_up);
				} else if (mType.equalsIgnoreCase("newFans")) {
					mIVEmptyView.setText(R.string.no_new_fans);
				} else if (mType.equalsIgnoreCase("sms")) {
					mIVEmptyView.setText(R.string.no_user_sms);
				} else if (mType.equalsIgnoreCase("focus")) {
					mIVEmptyView.setText(R.string.no_user_focus);
				} else if (mType.equalsIgnoreCase("fans")) {
					mIVEmptyView.setText(R.string.no_user_fans);
				} else if (mType.equalsIgnoreCase("real")) {
					mIVEmptyView.setText(R.string.no_charge);
					mIVEmptyView.setTextColor(getResources().getColor(R.color.black));
				}
				mTvEmptyView.setVisibility(View.GONE);
				mPTRListView.setEmptyView(mIVEmptyView);
			}

			// The toast appears for any caught request failure, while rows already shown stay in
			// place.
			if (errorMsg != null) {
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 根据所有子项的高度设置ListView的高度
	 * 
	 * @param listView
	 */
	private static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		// Measures each row unconstrained and adds the heights plus the dividers between rows,
		// e.g. three 100px rows with divider 9 give 300 + 9 × 2 = 318.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 子项总高度加上子项间分隔符的高度
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 点击添加地址按钮，打开地址编辑页 */
	@Override
	public void onClick(View v) {
		// Only the address button is handled: it closes the address panel and opens the address
		// editor with flag 1.
		switch (v.getId()) {
		case R.id.btn_cancle:
			mLinearAddress.setVisibility(View.GONE);
			Intent intent = new Intent(getActivity(), ModifyAddressActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
