/*
 * Runs the Discover screen: a grouped list of categories to browse, plus a keyword search across
 * several content kinds. initData fetches the top-level categories on a background thread. It then
 * fires handler_detail, which fills the shared swapHashMap with sub-entries for five fixed ids. It
 * also posts a delayed message to handler, which merges those entries into the ExpandableListView
 * adapter. A search is started from the cancel label, which reads "搜索" while text is entered, and
 * its kind comes from searchKindText. The results are paged by the page field through
 * loadSearchList or loadPersonSearchList. handler_dy follows or unfollows a user from a
 * person-search row.
 */
package com.torvenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.torvenix.adapter.LookFindExAdater;
import com.torvenix.adapter.SearchAutoAdapter;
import com.torvenix.adapter.VideoViewAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.AllJokeInfos;
import com.torvenix.entity.EditSystemField;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.SearchAutoData;
import com.torvenix.entity.TagDetailTextEntity;
import com.torvenix.user.TableScoreAdapter;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.BaiduModAd;
import com.torvenix.util.ClearEditText;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.UserUtils;
import com.torvenix.view.PopWindow;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshBase.OnRefreshListener2;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.elraro.joke.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that reaches its host through getActivity(). Callbacks that arrive after a background
 * step check getActivity() for null before touching views, so results that land after detach are
 * dropped.
 */
public class LookFindActivity extends BaseFragment implements OnClickListener {

	private ExpandableListView findtypeExlistview;
	private LookFindExAdater lookfindAddressAdapter;
	private PopWindow popWindow;
	
	/**
	 * These four lists and the map are static, so every instance of this fragment shares them.
	 * swapHashMap is written by the handler_detail thread and read by handler, and both sides lock
	 * on the map itself.
	 */
	private static ArrayList<EditSystemField> esLink_list = new ArrayList<EditSystemField>();
	private static ArrayList<ArrayList<EditSystemField>> esLinklist_list = new ArrayList<ArrayList<EditSystemField>>();
	private static HashMap<Integer, ArrayList<EditSystemField>> swapHashMap = new HashMap<Integer, ArrayList<EditSystemField>>();
	private static ArrayList<EditSystemField> esLink_list_advice = new ArrayList<EditSystemField>();
	private JokeInfo JokeInfo;
	private AllJokeInfos allPicsInfos, moreJokeInfos;
	private ProgressBar picsProgressBar;
	private TextView titleView, clearHistory;
	private LinearLayout search_top;
	private ImageView voiceSearch;
	private ListView mAutoListView;
	private TextView mSearchButtoon;
	private ClearEditText mAutoEdit;
	private TextView cancel;
	private ExecutorService executorService;
	private ImageView searchJokeBtn;
	private ClearEditText searchKeys;
	int flag;

	
	/**
	 * One-based page number for the current search. It is reset to 1 by a pull-down or a new
	 * search and incremented by a pull-up. The background tasks read it when they run.
	 */
	private int page = 1;
	private RelativeLayout search_notFound, contactus_title;
	private TextView searchKindText, no_searchTv;
	private Button searchContext;
	private ListView keyslistView = null;
	private ArrayList<TextView> keyslist = null;
	public static Boolean isLogin;
	SharedPreferences preferences;
	ListViewAdapter findListviewAdapter;
	VideoViewAdapter findVideoviewAdapter;

	/**
	 * Used both as the SharedPreferences file name and as the key of the single comma-joined
	 * history string inside that file.
	 */
	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * Time of the last search click that isRepeatClick examined. It is static, so it is shared
	 * across instances.
	 */
	private static long lastClickTime;

	Spinner spinner;
	
	private RelativeLayout myListViewLayout;
	private PullToRefreshListView lookresult_lv;
	private BaiduModAd baiduModAd;
	ArrayList<JokeInfo> jokeinfo_searchList = new ArrayList<JokeInfo>();
	private TableScoreAdapter mTableScoreAdapter;
	public static RequestQueue queue;
	private ImageView header_loginBtn, contributeBtn;
	/**
	 * Row index parsed from the most recent handler_dy message.
	 */
	private int mBtnItemPosition;
	

	/**
	 * The order matters. initData starts the network thread first. init binds every widget.
	 * initPopView must run after init, because it writes into searchKindText, which init looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.lookfind, container, false);
		ActivityUtils.getInstance().pushActivity(getActivity());
		
		initData();
		init(view);
		initPopView();
		
		return view;
	}

	/**
	 * Looks up the widgets and wires their listeners. It also installs the text watcher that
	 * switches the cancel label between its two modes.
	 */
	public void init(View view) {
		contributeBtn = (ImageView) view.findViewById(R.id.contribute_btn);
		contributeBtn.setOnClickListener(this);

		voiceSearch = (ImageView) view.findViewById(R.id.voiceSearch);
		findtypeExlistview = (ExpandableListView) view.findViewById(R.id.elv_goods_address);
		findtypeExlistview.setGroupIndicator(null);
		picsProgressBar = (ProgressBar) view.findViewById(R.id.picsProgressBar);
		
		
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("发现");
		myListViewLayout = (RelativeLayout) view.findViewById(R.id.myLayout);
		header_loginBtn = (ImageView) view.findViewById(R.id.user_header);
		header_loginBtn.setOnClickListener(this);
		// Private preferences named after the package. onResume reads them for the avatar URL, and
		// handler_dy reads "mi_id" from them for follow requests.
		preferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Activity.MODE_PRIVATE);
		search_notFound = (RelativeLayout) view.findViewById(R.id.search_notFound);
		no_searchTv = (TextView) view.findViewById(R.id.no_searchTv);
		searchContext = (Button) view.findViewById(R.id.searchContext);
		searchContext.setOnClickListener(this);
		contactus_title = (RelativeLayout) view.findViewById(R.id.contactus_title);
		search_top = (LinearLayout) view.findViewById(R.id.search_top);
		searchKindText = (TextView) view.findViewById(R.id.search_kind);
		cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		lookresult_lv = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
		// The ad helper wraps the inner ListView. loadSearchList calls obtainAD on page 1 and
		// passes every fetched page through its sort.
		baiduModAd = new BaiduModAd(getActivity(), lookresult_lv.getRefreshableView());
		hideKeyBoard(view);
		lookresult_lv.getRefreshableView().setHeaderDividersEnabled(false);//取消顶部线条
		lookresult_lv.getRefreshableView().setDividerHeight(9);

		// Both directions reuse the selected kind. The kind "段友" goes to the person search and any
		// other kind goes to the content search. Pull-down restarts at page 1, and pull-up asks
		// for the next page, which is then appended.
		lookresult_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				if (!searchKindText.getText().toString().equals("段友"))
					loadSearchList();
				else {
					loadPersonSearchList();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page += 1;
				if (!searchKindText.getText().toString().equals("段友"))
					loadSearchList();
				else {
					loadPersonSearchList();
				}
			}

		});

		lookresult_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Position 0 is treated as a non-data row, so position - 1 is the index into mData
				// or mpData. Tapping the first result gives position 1, which maps to index 0.
				intent.putExtra("position", position - 1);
				String s = searchKindText.getText().toString();
				// The four text kinds and "趣图" all open JokeDetailsActivity with the JokeInfo.
				// "视频" opens the video screen instead. For "段友", mpData holds JSON strings, so the
				// user id is parsed out of the tapped row's JSON.
				if (s.equals("段子") || s.equals("糗事") || s.equals("笑话") || s.equals("短信")) {
					intent.setClass(getActivity(), JokeDetailsActivity.class);
					intent.putExtra("jokeInfo", mData.get(position - 1));
				} else if (s.equals("趣图")) {
					intent.setClass(getActivity(), JokeDetailsActivity.class);
					intent.putExtra("jokeInfo", mData.get(position - 1));
				} else if (s.equals("段友")) {
					intent.setClass(getActivity(), MyContributeActivity.class);
					intent.putExtra("flag", 3);
					intent.putExtra("userId", com.alibaba.fastjson.JSON.parseObject((String) mpData.get(position - 1)).getString("id"));
				} else if(s.equals("视频")){
					intent.setClass(getActivity(), VideoDetailsActivity.class);
					intent.putExtra("videoDetailInfo", mData.get(position - 1));
				}
				startActivity(intent);
			}

		});
		// The results list stays hidden until a search returns data. The text watcher below only
		// offers suggestions while it is hidden.
		lookresult_lv.setVisibility(View.GONE);

		voiceSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The speech dialog is keyed by the app_id string resource. Its recognized text
				// comes back through recoListener.
				RecognizerDialog isrDialog = new RecognizerDialog(getActivity(), "appid="+ getActivity().getString(R.string.app_id).toString());
				isrDialog.setEngine("sms", null, null);
				isrDialog.setListener(recoListener);
				isrDialog.show();
			}
		});

		// 加载自动补全
		mSearchAutoAdapter = new SearchAutoAdapter(getActivity().getApplicationContext(), -1, this);
		mAutoListView = (ListView) view.findViewById(R.id.auto_listview);
		mAutoListView.setAdapter(mSearchAutoAdapter);
		// Picking a suggestion first sets the edit text. That synchronously fires the text
		// watcher, which turns the cancel label into "搜索" for non-empty content. performClick
		// therefore runs the search branch of onClick.
		mAutoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter.getItem(position);
				mAutoEdit.setText(data.getContent());
				cancel.performClick();
			}
		});
		clearHistory = (TextView) view.findViewById(R.id.clearHistory);
		clearHistory.setOnClickListener(this);
		mAutoEdit = (ClearEditText) view.findViewById(R.id.searchKeys);
		// Suggestions are refreshed only while no results list is showing. The clear-history link
		// appears only when the filtered adapter has rows. The label set at the end is what
		// onClick reads to choose between leaving search mode and searching.
		mAutoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (lookresult_lv.getVisibility() == View.GONE) {
					mAutoListView.setVisibility(View.VISIBLE);
					mSearchAutoAdapter.initSearchHistory();
					mSearchAutoAdapter.performFiltering(s);
					if (mSearchAutoAdapter.getCount() > 0) {
						clearHistory.setVisibility(View.VISIBLE);
						search_notFound.setVisibility(View.GONE);
					} else {
						clearHistory.setVisibility(View.GONE);
					}
				}
				if (s == null || s.length() == 0) {
					cancel.setText("取消");
				} else {
					cancel.setText("搜索");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private SearchAutoAdapter mSearchAutoAdapter;
	/**
	 * Holds the last recognized text. onResults overwrites it with the first result of each batch.
	 * onEnd then copies it into the edit box, which goes through the text watcher like typed
	 * input. If no batch arrived, the previous value is written again.
	 */
	String text = "";
	RecognizerDialogListener recoListener = new RecognizerDialogListener() {

		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			text = results.get(0).text;
			results.clear();
		}

		public void onEnd(SpeechError arg0) {
			mAutoEdit.setText(text.toString());
		}
	};

	/**
	 * The running content-search task. Both onPostExecute and onCancelled reset it to null.
	 */
	private AsyncTask<String, Void, ArrayList<JokeInfo>> mGetDataTask;

	private LayoutInflater inflater;

	/**
	 * Handles the result of initData. what 1 means the category fetch came back empty, so it only
	 * hides the progress indicators. what 0 carries the category list and builds the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The message can arrive after the fragment has left its activity; in that case it is
			// dropped.
			if (getActivity() == null) return;
			switch (msg.what) {
			case 1:
				MyProgressDialog.getInstance(getActivity()).dismiss();
				picsProgressBar.setVisibility(View.GONE);
				break;
			case 0:
				ArrayList<EditSystemField>  editSystemFields_list2_temp = new ArrayList<EditSystemField>();
				ArrayList<EditSystemField>  editSystemFields_list2 = new ArrayList<EditSystemField>();
				ArrayList<EditSystemField> editSystemFields_list = (ArrayList<EditSystemField>) msg.obj;
				ArrayList<TagDetailTextEntity> tagDetailArrayList__2 = new ArrayList<TagDetailTextEntity>();
				// Each category is copied into a new EditSystemField. Its tag details are every
				// entry that swapHashMap holds under a key equal to the category id. For example,
				// a category whose id matches a key holding 4 entries gets 4 TagDetailTextEntity
				// objects. Each object carries the entry's title and image, plus the parent
				// category title in its id field. Categories with no matching key get an empty
				// list.
				for (int i = 0; i < editSystemFields_list.size(); i++) {
					EditSystemField editSystemField = new EditSystemField();
					editSystemField.setBrief(editSystemFields_list.get(i).getBrief());
					editSystemField.setId(editSystemFields_list.get(i).getId());
					editSystemField.setImageUrl(editSystemFields_list.get(i).getImageUrl());
					editSystemField.setLinkUrl(editSystemFields_list.get(i).getLinkUrl());
					editSystemField.setTitle(editSystemFields_list.get(i).getTitle());
					
					ArrayList<TagDetailTextEntity> tagDetailArrayList = new ArrayList<TagDetailTextEntity>();
					// Locked because the handler_detail thread may still be storing entries.
					// initData posts this message 1200 ms after starting that thread. Entries
					// stored by then are included; any stored later do not appear until the
					// adapter is rebuilt.
					synchronized (swapHashMap) {
					for (Integer jk : swapHashMap.keySet()) {
						if (jk.intValue() == editSystemFields_list.get(i).getId()) {
							for (int k = 0; k < swapHashMap.get(jk).size(); k++) {
								TagDetailTextEntity tagDetailTextEntity = new TagDetailTextEntity();
								tagDetailTextEntity.setSearchOption(swapHashMap.get(jk).get(k).getTitle());
								tagDetailTextEntity.setImageUrl(swapHashMap.get(jk).get(k).getImageUrl());
								tagDetailTextEntity.setId(editSystemFields_list.get(i).getTitle());
								tagDetailArrayList.add(tagDetailTextEntity);
								tagDetailArrayList__2.add(tagDetailTextEntity);
							}
						}
					}
					}
					editSystemField.setTagDetail(tagDetailArrayList);
					editSystemFields_list2.add(editSystemField);
				}

			

				lookfindAddressAdapter = new LookFindExAdater(getActivity(),
						editSystemFields_list2);
				findtypeExlistview.setAdapter(lookfindAddressAdapter);
				// Group 0 starts expanded. The collapse listener re-expands it at once, so it
				// always stays open.
				findtypeExlistview.expandGroup(0); 
				findtypeExlistview
						.setOnGroupCollapseListener(new OnGroupCollapseListener() {
							@Override
							public void onGroupCollapse(int groupPosition) {
								if (groupPosition == 0)
									findtypeExlistview.expandGroup(0);
							}
						});
				findtypeExlistview
						.setOnGroupExpandListener(new OnGroupExpandListener() {
							@Override
							public void onGroupExpand(int groupPosition) {
								// When any group other than 0 expands, every index from 1 to size
								// is collapsed except the one just opened. With 4 categories,
								// opening group 2 collapses 1, 3 and 4. This leaves group 0 plus
								// at most one other group open.
								for (int i = 1; i <= editSystemFields_list2.size(); i++) {
									if (groupPosition != i && groupPosition != 0) {
										findtypeExlistview.collapseGroup(i);
									}
								}
							}
						});
				MyProgressDialog.getInstance(getActivity()).dismiss();
				picsProgressBar.setVisibility(View.GONE);
				
				
				break;
			}
		};
	};

	/**
	 * On what 0, starts a thread that fetches the entries for each of five fixed ids with
	 * JokeProcess.EsLink. Each result is stored in swapHashMap under its id, inside the same lock
	 * that handler uses.
	 */
	private Handler handler_detail = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Integer[] intg = new Integer[] { 3947, 3948, 3949,
								3950, 3951 };
						for (int i = 0; i < intg.length; i++) {
							esLink_list = JokeProcess.EsLink(intg[i], false);
							synchronized (swapHashMap) {
								swapHashMap.put(intg[i], esLink_list);
							}
						}

					}
				}).start();

				break;
			}
		};
	};

	/**
	 * A single dispatcher for the fragment's clickable views, keyed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:

			// The "取消" mode leaves search. It shows the category layout and the search entry
			// button again, and hides the search title, suggestions, results and not-found panel.
			if (cancel.getText().toString().equals("取消")) {
				myListViewLayout.setVisibility(View.VISIBLE);
				searchContext.setVisibility(View.VISIBLE);
				contactus_title.setVisibility(View.GONE);
				search_top.setVisibility(View.VISIBLE);
				mAutoListView.setVisibility(View.GONE);
				clearHistory.setVisibility(View.GONE);
				lookresult_lv.setVisibility(View.GONE);
				voiceSearch.setVisibility(View.GONE);
				search_notFound.setVisibility(View.GONE);
				hideKeyBoard();

			} else if (cancel.getText().toString().equals("搜索")) {
				// The search mode is debounced by isRepeatClick. It stores the query first and
				// then reloads the suggestion history. The old results are cleared in place, so an
				// adapter still bound to mData empties, and the first page of the selected kind is
				// requested.
				if (!isRepeatClick()) {
					saveSearchHistory();
					mSearchAutoAdapter.initSearchHistory();
					
					if (mData != null && mData.size() > 0) {
						mData.clear();
					}
					page = 1;
					if (!TextUtils.isEmpty(searchKindText.getText().toString())) {
						getSearchListInfo(searchKindText.getText().toString());
						voiceSearch.setVisibility(View.GONE);
					}
				}
			}
			break;
		case R.id.clearHistory:
			// Clears the whole history preferences file and the adapter's loaded copy, then hides
			// the clear link.
			SharedPreferences sp = getActivity().getSharedPreferences(SEARCH_HISTORY, 0);
			Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			mSearchAutoAdapter.deleteSearchHistory();
			mSearchAutoAdapter.notifyDataSetChanged();
			clearHistory.setVisibility(View.GONE);
			break;
		case R.id.user_header:
			Intent intent = new Intent(getActivity(), MyContributeActivity.class);
			// Opens MyContributeActivity with flag 4. The row click for "段友" results opens the
			// same screen with flag 3 and a userId.
			intent.putExtra("flag", 4);
			getActivity().startActivity(intent);
			break;

		case R.id.contribute_btn:
			Intent intent2 = new Intent(getActivity(), ContributeActivity.class);
			startActivity(intent2);
			break;
		// Enters search mode. It hides the browse layout, shows the search title and voice button,
		// and loads the history with an empty filter. The suggestion list is shown only if the
		// first suggestion has non-blank content, so a single blank entry counts as no history.
		case R.id.searchContext:
			myListViewLayout.setVisibility(View.GONE);
			searchContext.setVisibility(View.GONE);
			contactus_title.setVisibility(View.VISIBLE);
			search_top.setVisibility(View.GONE);
			voiceSearch.setVisibility(View.VISIBLE);
			mSearchAutoAdapter.performFiltering("");
			mSearchAutoAdapter.initSearchHistory();
			if (mSearchAutoAdapter.getCount() > 0) {
				SearchAutoData searchAutoData = (SearchAutoData) mSearchAutoAdapter.getItem(0);
				if (!searchAutoData.getContent().trim().equals("")) {
					clearHistory.setVisibility(View.VISIBLE);
					mAutoListView.setVisibility(View.VISIBLE);
					search_notFound.setVisibility(View.GONE);
				}
			}else {
				clearHistory.setVisibility(View.GONE);
				mAutoListView.setVisibility(View.GONE);
			}
			
			lookresult_lv.setVisibility(View.GONE);
			break;
		case R.id.searchKeys:
			openInputMethod();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Ends the analytics page span that onResume started, keyed by the class's simple name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * Starts the analytics page span. It then reloads the header avatar from the URL held in
	 * preferences, with nav_menu as the fallback drawable. Any exception is only printed, which
	 * leaves the image as it was.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());

		try {
			AsynImageLoader.getInstance().showImageAsyn(header_loginBtn, getImageUrl(preferences), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Fetches the top-level categories off the main thread. A non-empty list wakes handler_detail
	 * at once and reaches handler 1200 ms later with what 0. An empty list is sent immediately
	 * with what 1.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				ArrayList<EditSystemField> editSystemFields_list = new ArrayList<EditSystemField>();
				editSystemFields_list = JokeProcess.lookfindTypeItems(3946, "");
				if (editSystemFields_list.size() != 0) {
					msg.obj = editSystemFields_list;
					msg.what = 0;
					Message msg1 = new Message();
					// A new Message has what 0, which is the only case handler_detail acts on.
					handler_detail.sendMessage(msg1);
					handler.sendMessageDelayed(msg, 1200);
				} else {
					msg.what = 1;
					msg.obj = editSystemFields_list;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Builds the kind picker from the joke_type string array. The array must have at least one
	 * entry, because level[0] becomes the default kind. Tapping a row copies its string into
	 * searchKindText and closes the popup. Opening the popup anchors it below searchKindText.
	 */
	public void initPopView() {
		final String[] level = getResources().getStringArray(R.array.joke_type);
		keyslist = new ArrayList<TextView>();
		for (int i = 0; i < level.length; i++) {
			TextView textView = new TextView(getActivity());
			textView.setLayoutParams(new ListView.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)));
			textView.setPadding(10, 5, 0, 10);
			textView.setText(level[i]);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextSize(20);
			keyslist.add(textView);
		}
		searchKindText.setText(level[0]);
		keyslistView = new ListView(getActivity());
		keyslistView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		keyslistView.setBackgroundResource(R.drawable.dialog_box_bubble_backgound);
		keyslistView.setCacheColorHint(Color.parseColor("#00000000"));
		// The adapter returns the same prebuilt TextView for each position and ignores
		// convertView. getItem returns null, so callers must read the kind from level by position.
		keyslistView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = keyslist.get(position);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int paramInt) {
				return null;
			}

			@Override
			public int getCount() {
				return keyslist.size();
			}
		});
		keyslistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				searchKindText.setText(level[position]);
				keyslist.get(flag).setTextColor(Color.BLACK);
				popWindow.dismiss();
			}
		});

		popWindow = new PopWindow(getActivity(), keyslistView);
		popWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});  
		searchKindText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.showAsDropDown(v);  
			}
		});
		

	}

	/**
	 * Keeps the history as one comma-joined string, newest first, with a trailing comma. A
	 * repeated query is moved to the front instead of being duplicated. For example, stored "a,b,"
	 * and query "b" split to [a, b]; removing b and inserting it at the front gives [b, a], which
	 * is saved as "b,a,". Blank or whitespace-only input is not stored.
	 */
	private void saveSearchHistory() {
		String text = mAutoEdit.getText().toString().trim();
		if (text.length() >= 1) {
			SharedPreferences sp = getActivity().getSharedPreferences(SEARCH_HISTORY, 0);
			String longhistory = sp.getString(SEARCH_HISTORY, "");
			String[] tmpHistory = longhistory.split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			
			if (history.size() > 0) {
				for (int i = 0; i < history.size(); i++) {
					if (text.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, text);
			}
			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
			}

		}
	}

	/*------------------------------感兴趣段子搜索开始-------------------------*/
	private ArrayList<JokeInfo> mData = null;

	/**
	 * Fetches one page of 10 results in the background. "视频" uses the video list call, and every
	 * other kind goes to JokeSearch with the selected kind and the current account. On page 1 it
	 * first asks the ad helper for an ad, and each page is passed through its sort. Any exception
	 * yields null, which is handled the same way as an empty page.
	 */
	private void loadSearchList() {
		mGetDataTask = new AsyncTask<String, Void, ArrayList<JokeInfo>>() {
			@Override
			protected ArrayList<JokeInfo> doInBackground(String... params) {
				ArrayList<JokeInfo> arr = null;
				try {

					if(page==1&&baiduModAd!=null)
					{
						baiduModAd.obtainAD();

					}
					ArrayList<JokeInfo> arrS = new ArrayList<JokeInfo>();
					String userName = UserUtils.getAccount(getActivity());
					if(!searchKindText.getText().toString().equals("视频")){
						arr = JokeProcess.JokeSearch(searchKindText.getText()
								.toString(), mAutoEdit.getText().toString(), page, 10,
								userName);
						 arrS = baiduModAd.sort(arr);
					}else{
						arr = JokeProcess.videoJokeList(mAutoEdit.getText().toString(), page, 10);
						arrS = baiduModAd.sort(arr);
					}
					return arrS;
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			// Ends the pull animation before anything else, so the list never stays stuck
			// refreshing. On page 1, data replaces mData and gets a new adapter chosen by kind;
			// later pages are appended and redrawn. An empty page 1 shows "未找到相关" followed by the
			// kind. An empty later page only stops the spinners.
			protected void onPostExecute(ArrayList<JokeInfo> result) {
				super.onPostExecute(result);
				lookresult_lv.onRefreshComplete();
				mGetDataTask = null;
				if (getActivity() == null) return;
				if (result != null && result.size() > 0) {
					mAutoListView.setVisibility(View.GONE);
					clearHistory.setVisibility(View.GONE);
					myListViewLayout.setVisibility(View.GONE);
					search_notFound.setVisibility(View.GONE);
					hideKeyBoard();
					lookresult_lv.setVisibility(View.VISIBLE);
					no_searchTv.setVisibility(View.GONE);
					if (page == 1) {
						mData = new ArrayList<JokeInfo>();
						mData.addAll(result);
						if(!searchKindText.getText().toString().equals("视频")){
							findListviewAdapter = new ListViewAdapter(getActivity(), mData, "msginfo");
							lookresult_lv.setAdapter(findListviewAdapter);
						}else{
							findVideoviewAdapter = new VideoViewAdapter(getActivity(), mData, "msginfo");
							lookresult_lv.setAdapter(findVideoviewAdapter);
						}
						
					} else {
						mData.addAll(result);
					}
					
					if(!searchKindText.getText().toString().equals("视频")){
						findListviewAdapter.notifyDataSetChanged();
					}else{
						findVideoviewAdapter.notifyDataSetChanged();
					}
				} else {
					if (page == 1) {
						mAutoListView.setVisibility(View.GONE);
						clearHistory.setVisibility(View.GONE);
						myListViewLayout.setVisibility(View.GONE);
						lookresult_lv.setVisibility(View.GONE);
						search_notFound.setVisibility(View.VISIBLE);
						lookresult_lv.setVisibility(View.GONE);
						no_searchTv.setVisibility(View.VISIBLE);
						no_searchTv.setText("未找到相关"
								+ searchKindText.getText().toString());
					} else {
						lookresult_lv.onRefreshComplete();
						picsProgressBar.setVisibility(View.GONE);
					}

				}
			};

			protected void onCancelled() {
				super.onCancelled();
				mGetDataTask = null;
			};
		};
		mGetDataTask.execute();
	}

	/*------------------------------感兴趣段子搜索结束-------------------------*/

	/*-----------------------------段友搜索开始-------------------------------*/
	private AsyncTask<String, Void, ArrayList<String>> mpGetDataTask;
	private LinkedList mpData = null;

	/**
	 * Starts only when no person search is in flight, so a pull made while one runs is ignored.
	 * Results are JSON strings. On page 1 they replace mpData and are wrapped in a
	 * TableScoreAdapter that reports row button taps to handler_dy; later pages are appended.
	 */
	private void loadPersonSearchList() {
		if (mpGetDataTask == null) {
			mpGetDataTask = new AsyncTask<String, Void, ArrayList<String>>() {
				@Override
				protected ArrayList<String> doInBackground(String... params) {
					ArrayList<String> result = null;
					try {
						ArrayList<String> arr = new ArrayList<String>();
						result = JokeProcess.JokePersonSearch(
								mAutoEdit.getText().toString(), page, 10);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return result;
				}

				protected void onPostExecute(ArrayList<String> result) {
					super.onPostExecute(result);
					lookresult_lv.onRefreshComplete();
					mpGetDataTask = null;
					if (getActivity() == null) return;
					if (result != null && result.size() != 0) {
						mAutoListView.setVisibility(View.GONE);
						clearHistory.setVisibility(View.GONE);
						myListViewLayout.setVisibility(View.GONE);
						hideKeyBoard();
						lookresult_lv.setVisibility(View.VISIBLE);
						no_searchTv.setVisibility(View.GONE);
						search_notFound.setVisibility(View.GONE);
						if (page == 1) {
							mpData = new LinkedList<String>();
							mpData.addAll(result);
							mTableScoreAdapter = new TableScoreAdapter(mpData,
									getActivity(), 6, handler_dy);
							lookresult_lv.setAdapter(mTableScoreAdapter);
						} else {
							mpData.addAll(result);
						}
						mTableScoreAdapter.notifyDataSetChanged();
					} else {
						if (page == 1) {
							mAutoListView.setVisibility(View.GONE);
							clearHistory.setVisibility(View.GONE);
							myListViewLayout.setVisibility(View.GONE);
							lookresult_lv.setVisibility(View.GONE);
							search_notFound.setVisibility(View.VISIBLE);
							lookresult_lv.setVisibility(View.GONE);
							no_searchTv.setVisibility(View.VISIBLE);
							no_searchTv.setText("未找到相关"
									+ searchKindText.getText().toString());
						} else {
							lookresult_lv.onRefreshComplete();
							picsProgressBar.setVisibility(View.GONE);
						}

					}
				};

				protected void onCancelled() {
					super.onCancelled();
					mpGetDataTask = null;
				};
			};
			mpGetDataTask.execute();
		}
	}

	/*-----------------------------段友搜索结束-------------------------------*/

	
	/*------------------------------搜索方法开始--------------------------------*/
	public JSONObject getJokeJson(String strURL)
			throws MalformedURLException, IOException, JSONException {
		// Fetches a URL and parses the body as a JSON object. It uses a 20 s connect timeout and a
		// 5 s read timeout. The body is read fully in 4096-byte chunks, decoded as UTF-8 and
		// trimmed. A non-200 status returns null. Network and parse errors propagate to the
		// caller, and the connection is always disconnected in the finally block.
		JSONObject jsonObject;
		URL url = new URL(strURL);// 根据地址创建URL对象
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();// 获取连接对象
		try {
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(20000);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();// 获取输入流
				try {
					byte[] buffer = new byte[4096];
					int len = 0;
					ByteArrayOutputStream sb = new ByteArrayOutputStream();
					while ((len = in.read(buffer)) != -1) {
						sb.write(buffer, 0, len);
					}
					jsonObject = new JSONObject(new String(sb.toByteArray(), "UTF-8").trim());
				} finally {
					in.close();
				}
			} else {
				return null;
			}
			return jsonObject;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The person kind "段友" goes straight to loadPersonSearchList. Every other kind starts a thread
	 * that refreshes the static esLink lists with fixed arguments and the current page.
	 * loadSearchList runs alongside that thread without waiting for it.
	 */
	public void getSearchListInfo(String searchFlag) {
		if (!searchFlag.equals("段友")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					esLink_list = JokeProcess.EsLink();
					esLink_list_advice = JokeProcess.EsLink(3947, true, page,
							8);
				}
			}).start();

			loadSearchList();
		} else {
			loadPersonSearchList();
		}

	}

	
	/**
	 * Receives "position,json" from a person-search row. For
	 * "2,{\"id\":\"7\",\"relation\":\"1\"}", row 2 has relation 1, so the unfollow endpoint is
	 * called. Relations 1 or 2 unfollow and any other value follows. The from parameter is the
	 * decrypted "mi_id" preference and to is the row's id.
	 */
	private Handler handler_dy = new Handler() {

		public void handleMessage(Message msg) {
			String string = msg.obj.toString();
			String p = string.substring(0,
					string.indexOf(",")).toString().trim(); // 位置
			mBtnItemPosition = Integer.valueOf(p);
			// Captures the row index and the list instance now. The callback then edits the list
			// the tap came from, even if a new page-1 search has replaced mpData meanwhile.
			final int itemPosition = mBtnItemPosition;
			final LinkedList itemData = mpData;
			try {
				JSONObject jj = new JSONObject(string.substring(
						string.indexOf(",") + 1).toString().trim());
				String relation = jj.optString("relation");
				String url = "";
				if (relation.equalsIgnoreCase("1")
						|| relation.equalsIgnoreCase("2"))
					url = "http://api.jokeapp.example/joke/delFocusJson.do?from="
							+ RSAUtils.decrypt(preferences.getString("mi_id", ""))
							+ "&to=" + jj.optString("id"); // 取消关注
				else
					url = "http://api.jokeapp.example/joke/focusJson.do?from="
							+ RSAUtils.decrypt(preferences.getString("mi_id", ""))
							+ "&to=" + jj.optString("id"); // 关注

				new AsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						boolean flag = false;
						try {
							// 非200响应时返回null
							JSONObject json = getJokeJson(params[0]);
							// Counts as success only when the body has result "1"; a missing field
							// defaults to "0". A null body from a non-200 status, or any caught
							// exception, leaves flag false and the row unchanged.
							if(json != null && json.optString("result", "0").equalsIgnoreCase("1")) {
								flag = true;
							} 
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return flag;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							String item = (String) itemData.get(itemPosition);
							try {
								JSONObject jj = new JSONObject(item);
								String relation = jj.optString("relation");
								// Flips the stored relation in pairs, 1↔3 and 2↔4. The next tap on
								// the same row therefore picks the opposite endpoint.
								if (relation.equalsIgnoreCase("1"))
									jj.put("relation", "3");
								else if (relation.equalsIgnoreCase("2"))
									jj.put("relation", "4");
								else if (relation.equalsIgnoreCase("3"))
									jj.put("relation", "1");
								else if (relation.equalsIgnoreCase("4"))
									jj.put("relation", "2");
								itemData.set(itemPosition, jj.toString());
								mTableScoreAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
					}
				}.execute(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	/*------------------------------搜索方法结束--------------------------------*/

	private void openInputMethod() {
		// Calls toggleSoftInput with HIDE_IMPLICIT_ONLY, but only when the input method manager
		// reports itself active.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	private static boolean clickflag = true;

	/**
	 * Returns true when less than 1000 ms have passed since the previous call. lastClickTime is
	 * updated even for rejected clicks. With taps at 0, 600 and 1500 ms, the tap at 600 is
	 * rejected (600 < 1000) and so is the tap at 1500 (900 < 1000). Steady tapping therefore keeps
	 * being rejected until a full second passes with no tap.
	 */
	private static boolean isRepeatClick() { 
		if (clickflag) {
			clickflag = false;
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 1000) {
				clickflag = true;
				lastClickTime = time;
				return true;
			}
			lastClickTime = time;
			clickflag = true;
			return false;
		}
		return true;
	}

	private void hideKeyBoard() {
		// Uses the cancel label's window token, which is the same window as the search box, to
		// hide the soft keyboard.
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(cancel.getWindowToken(), 0);
	}

}
