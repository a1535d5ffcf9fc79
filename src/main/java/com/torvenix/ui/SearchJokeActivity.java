/*
 * Runs a joke search screen in which the user picks one of four categories from a popup and then
 * types, taps a hot or history word, or dictates a query, and pressing the search label starts a
 * background fetch of either a voice-joke list or a paged search result. Worker threads store what
 * they fetch in fields and in the shared JokeData singleton, then send a numbered message to
 * handler, whose cases switch the screen between the hot-word grid, the history list, the two
 * result lists and a no-result grid of suggestion words. When the no-result grid is showing, the
 * accelerometer listener (registered in onResume, removed in onPause and onStop) replaces those
 * suggestions after a strong shake. The page counters are raised by worker threads and reset or
 * rolled back by handler cases, so paging depends on that message order.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.AllChannelInfos;
import com.torvenix.entity.AllJokeInfos;
import com.torvenix.entity.ChannelInfos;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.VoiceJokeInfo;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.NetWorkHelper;
import com.torvenix.view.PopWindow;
import com.torvenix.view.RefreshListView;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchJokeActivity extends BaseActivity implements SensorEventListener{
	private RefreshListView listView;
	private ListViewAdapter adapter;
	/**
	 * Sent as the "type" request parameter; loadItems overwrites it from keys[flag] before every
	 * first-page search, so load-more reuses the category of the last search.
	 */
	private String searchType = "段子";
	private RelativeLayout searchResultView,noResult;
	private AllJokeInfos allJokeInfos,moreJokeInfos;
	private ArrayList<JokeInfo> jokeItems;
	private ImageView jokeImg,voiceBtn;
	private List<ChannelInfos> words;
	private GridView wordsGrid;
	private AutoCompleteTextView mCompleteTextView;
	private TextView sendComment;
    private Button send_back_btn;
    
	private List<ChannelInfos> hot_words = null;
	private GridView hotWordsGrid = null;
	private PopWindow popWindow;
	/**
	 * The four categories; the index held in flag selects the red popup entry, the search type and
	 * the hot-word channel fetched in initHotWords.
	 */
	private String[] keys = {"段子","笑话","趣图","短信"};
	private ArrayList<TextView> keyslist = null;
	private TextView searchKindText;
	private RelativeLayout jokeLayout,voiceJokeLayout;
	private RelativeLayout top;
	
	private ArrayList<VoiceJokeInfo> voiceJokeItems,moreVoiceJokeItems;
	private String allVoiceJokePathUrl;
	private VoiceJokeListAdapter voiceListAdapter;
	private RefreshListView voiceListView;
	/**
	 * vibratorFlag is set only by handler case 9, when the no-result view appears, and is cleared
	 * when a new search starts, so shakes are ignored at all other times.
	 */
	private boolean voiceJokeFlag,vibratorFlag;//有声笑话和笑话的切换
	private int pageFlag;//标识当前搜索类别
	
	private JokeInfo jokeInfo;
	private ListView keyslistView = null;
	private AsynImageLoader imageLoader;
	private RelativeLayout soundJoke = null;
	/**
	 * Index into keys, seeded from the "flag" intent extra and changed by popup selection;
	 * initWords and handler case 1 declare locals with the same name that hide it.
	 */
	private int flag = 0;
	private EditText searchWordEditText;
	private ProgressDialog progressDialog;
	///////随机布局
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private Random random = new Random();
	/**
	 * Last category drawn by a shake; the next shake loops until it draws a different value in
	 * 0..3.
	 */
	private int num;
	
	/**
	 * One background per suggestion cell, which is why WordsAdapter never reports more than eight
	 * cells.
	 */
	private String[] colors = new String[]{"#E04444","#77B4C0","#9FB0B1","#DE84AB","#6CA9E3","#B0C600","#B08FF5","#56C5AA"};
	////////
	private String searchWord = "";
	private ListView historyWords; 
	private BaseAdapter historyWordsAdapter;
	
	/**
	 * App-private preferences named after the package; showIatDialog reads the recognizer engine
	 * and sample rate from them.
	 */
	SharedPreferences mSharedPreferences; 
	private RecognizerDialog iatDialog; 
	/**
	 * 按当前类别和关键词加载搜索结果
	 */
	public void loadItems() {
		// Called on a worker thread, either from the search thread or from refreshRunnable. A null
		// response and an empty item list are handled alike: suggestion words for category 0 are
		// fetched and message 9 shows the no-result view. Only a non-empty list reaches message 3.
		searchType = keys[flag];
		allJokeInfos = JokeProcess.getAllJokeInfos(JokeProcess.SEARCHPATH, getNameValuePairs());
		if (allJokeInfos!=null) {
			
			jokeItems = allJokeInfos.getItems();
			
			if (jokeItems!=null&&jokeItems.size()!=0) {
				// Stores the same list object that message 3 then hands to the joke list adapter.
				JokeData.getInstance().setItems(jokeItems);
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}else {
				initWords(0);
				Message msg = new Message();
				msg.what = 9;
				handler.sendMessage(msg);
			}
		}else {
			initWords(0);
			Message msg = new Message();
			msg.what = 9;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Starts its own thread even when called from the search thread. It fetches the first voice
	 * page and resets pageIndexForVoice to 1 so that the next load-more asks for page 2, then
	 * message 0 shows the voice list.
	 */
	public void loadVoiceJoke(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				voiceJokeItems = JokeProcess.getVoiceJokeList(allVoiceJokePathUrl).getList();
				pageIndexForVoice = 1;
				JokeData.getInstance().setVoiceItems(voiceJokeItems);
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);				
			}
		}).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// With no extra, category 0 is used.
		flag = getIntent().getIntExtra("flag", 0);
		ActivityUtils.getInstance().pushActivity(this);
		imageLoader = new AsynImageLoader();
		progressDialog = MyProgressDialog.getInstance(this);
		//初始化
		voiceJokeFlag = true;
		
		////////////////////随机变化
		 mSensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);  
		 vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		///////////////////
		voiceBtn = (ImageView)findViewById(R.id.voiceBtn);
		

    	// The literal must keep the exact substring "p=1", because loadmoreForVoice builds later
    	// pages by replacing it.
    	allVoiceJokePathUrl = "http://jokes.example/sms/soundList.do?ps=15&p=1&acc=";
    	mSharedPreferences = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		// The recognizer dialog is built once with the app id from resources; VoiceListener copies
		// the recognized text into the search box.
		iatDialog = new RecognizerDialog(SearchJokeActivity.this,"appid=" + getString(R.string.iat_appid));
		iatDialog.setListener(new VoiceListener());

		searchResultView = (RelativeLayout)findViewById(R.id.search_result_view);
		jokeLayout = (RelativeLayout)findViewById(R.id.myLayout);
		voiceJokeLayout = (RelativeLayout)findViewById(R.id.voiceLayout);
		top = (RelativeLayout)findViewById(R.id.search_top);
		soundJoke = (RelativeLayout)findViewById(R.id.soundJoke);
		wordsGrid = (GridView)findViewById(R.id.no_result_grid);
		searchWordEditText = (EditText)findViewById(R.id.searchKeys);
		
		historyWords = (ListView)findViewById(R.id.hot_word_list);
		// The row at position equal to the history size is the extra "clear" row added by
		// historyWordsAdapter; it empties both the history map and the ordered key list. Any other
		// row copies its word into the box and brings back the hot-word grid.
		historyWords.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (arg2 == JokeData.getInstance().getHistoryWords().size()) {
					JokeData.getInstance().getHistoryWords().clear();
					JokeData.getInstance().getKeys().clear();
					historyWordsAdapter.notifyDataSetChanged();
				}else {
					TextView word = (TextView)view.findViewById(R.id.hot_word_list_text);
					mCompleteTextView.setText(word.getText().toString());
					
					historyWords.setVisibility(View.GONE);
					hotWordsGrid.setVisibility(View.VISIBLE);
					changeFocus();
				}
			}
		});
		
		voiceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showIatDialog();
			}
		});
		
		// Rows follow the insertion order of JokeData's key list, and each key is looked up in the
		// history map. getCount adds the clear row only when history is non-empty. For example,
		// three stored words give four rows, and position 3 is the clear row.
		historyWordsAdapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (position == JokeData.getInstance().getHistoryWords().size()) {
					TextView view1 = new TextView(SearchJokeActivity.this);
					view = view1;
					view1.setText("清除搜索记录");
					view1.setTextSize(18);
					view1.setPadding(0, 10, 0, 10);
					view1.setGravity(Gravity.CENTER);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
					view1.setLayoutParams(params);
					
				}else {
					view = LayoutInflater.from(SearchJokeActivity.this).inflate(R.layout.hot_word_list_item, null);
					TextView historyWord = (TextView)view.findViewById(R.id.hot_word_list_text);
					historyWord.setText(JokeData.getInstance().getHistoryWords().get(JokeData.getInstance().getKeys().get(position)));
				}
				
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return 	JokeData.getInstance().getHistoryWords().size()>0?JokeData.getInstance().getHistoryWords().size()+1:0;
			}
		};
		
		
		noResult = (RelativeLayout)findViewById(R.id.no_result_view);
		send_back_btn = (Button) findViewById(R.id.send_back_btn);
		send_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Moving focus away first runs the text box's focus-lost branch, which hides the
				// keyboard before the screen closes.
				changeFocus();
				finish();
			}
		});
		searchKindText = (TextView)findViewById(R.id.search_kind);
		sendComment = (TextView)findViewById(R.id.searchResult);
		hotWordsGrid = (GridView)findViewById(R.id.hot_word_grid);
		
		initAutoCompleteData();
		initPopView();
		
		soundJoke.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only puts the text in the box; a search for this exact word is routed to the
				// voice list at the check in the search thread.
				mCompleteTextView.setText("有声笑话");
			}
		});
		
		// Hidden at start; initHotWords reveals it for category 1 while voiceJokeFlag is still
		// true.
		soundJoke.setVisibility(View.GONE);
		
		// A transparent selector, so tapped cells show no highlight.
		hotWordsGrid.setSelector(new ColorDrawable(0));
		hotWordsGrid.setFocusable(false);
		hotWordsGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Fills the box without searching; the user still has to press the search label.
				searchWord = hot_words.get(arg2).getTitle();
				searchWordEditText.setText(searchWord);
			}
		});
		
		// The label doubles as a cancel button. afterTextChanged sets it to "取消" when the box is
		// empty, and pressing it then closes the screen. Otherwise the keyboard is hidden, the
		// progress dialog is shown, the shake flag is cleared and a worker thread runs the search.
		sendComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFocus();
				if ("取消".equals(sendComment.getText().toString())) {
					finish();
					return;
				}
				voiceBtn.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchWordEditText.getWindowToken(), 0);
				progressDialog.show();
				
				noResult.setVisibility(View.GONE);
				vibratorFlag = false;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						searchWord = searchWordEditText.getText().toString();
						// Only non-empty words that are not yet in history are recorded. The map
						// prevents duplicates and the key list keeps their order. The adapter
						// refresh is posted because this code runs off the UI thread.
						if (!"".equals(searchWord)&&!JokeData.getInstance().getHistoryWords().containsKey(searchWord)) {
							JokeData.getInstance().getKeys().add(searchWord);
							JokeData.getInstance().getHistoryWords().put(searchWord, searchWord);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									historyWordsAdapter.notifyDataSetChanged();
								}
							});
							
						}  
												
						// Either of these two exact words loads the voice-joke list instead of a
						// text search.
						if ("有声笑话".equals(searchWord)||"有声".equals(searchWord)) {
							loadVoiceJoke();
						}else {
							loadItems();
						}
					}
				}).start();
				
			}
		});
		
		searchKindText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeFocus();
				// The first category gets a different pressed background; the popup's dismiss
				// listener restores the normal one.
				if ("段子".equals(keys[flag])) {
					searchKindText.setBackgroundResource(R.drawable.search_top_02);
				}else {
					searchKindText.setBackgroundResource(R.drawable.search_top_04);
				}
				popWindow.showAsDropDown(v);
			}
		});
		
		// Hot words load only when a network is detected; message 8 then installs the grid adapter
		// and sets the label and hint for the current category. With no network, no grid adapter
		// is set here.
		if (NetWorkHelper.detectNetWork(this)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					initHotWords();
					
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
					
				}
			}).start();
		}else {
			hot_words = null;
		}
		
		// Takes focus off the text box at start-up; otherwise its focus listener would show the
		// history list instead of the hot-word grid.
		changeFocus();
		hotWordsGrid.setVisibility(View.VISIBLE);
		historyWords.setVisibility(View.GONE);
		
	}
	/**
	 * Always requests page 1 with 10 results per page; loadmoreRunnable builds its own list with
	 * the raised page number and no "acc" entry.
	 */
	public List<NameValuePair> getNameValuePairs(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("p", "1"));
		nameValuePairs.add(new BasicNameValuePair("type", searchType));
		nameValuePairs.add(new BasicNameValuePair("q", searchWord));
		nameValuePairs.add(new BasicNameValuePair("ps", "10"));
		nameValuePairs.add(new BasicNameValuePair("acc", ""));
		return nameValuePairs;
	}
	public void initAutoCompleteData(){
		// This is the same view id as searchWordEditText, so text set through either field shows
		// in the other.
		mCompleteTextView =(AutoCompleteTextView)findViewById(R.id.searchKeys);
		mCompleteTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the history list, but only while neither kind of result has
				// been loaded, since both lists stay null until the first successful search.
				if("".equals(mCompleteTextView.getText().toString())){
					if (jokeItems==null&&voiceJokeItems==null) {
						hotWordsGrid.setVisibility(View.GONE);
						historyWords.setVisibility(View.VISIBLE);
					}
					sendComment.setText("取消");
				}else{
					sendComment.setText("搜索");
				}
			}
    	});
		
		// Gaining focus swaps the back button for the search label. Losing focus hides the
		// keyboard and, again only before any result has loaded, puts the hot-word grid back in
		// place of history.
		mCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {		
					soundJoke.setVisibility(View.GONE);
					send_back_btn.setVisibility(View.GONE);
					sendComment.setVisibility(View.VISIBLE);
					if (jokeItems==null&&voiceJokeItems==null) {
						hotWordsGrid.setVisibility(View.GONE);
						historyWords.setVisibility(View.VISIBLE);
						historyWords.setAdapter(historyWordsAdapter);
					}
				}else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchWordEditText.getWindowToken(), 0);
					if (jokeItems==null&&voiceJokeItems==null) {
						hotWordsGrid.setVisibility(View.VISIBLE);
						historyWords.setVisibility(View.GONE);
					}
				}
			}
		});
	}   	
	
	public void initPopView(){
		
		// One TextView per key is built once and returned again by getView, so the colors set at
		// click time stay on the same views.
		keyslist = new ArrayList<TextView>();
		for (int i = 0; i < keys.length; i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new AbsListView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)));
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 5, 0, 10);
			textView.setText(keys[i]);
			textView.setTextSize(20);
			keyslist.add(textView);
		}		   		
		keyslistView = new ListView(this);
		keyslistView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		keyslistView.setBackgroundResource(R.drawable.dialog_box_bubble_backgound);
		keyslistView.setCacheColorHint(Color.parseColor("#00000000"));
		keyslistView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				TextView tv = keyslist.get(position);	
				if(position!=flag){
					tv.setTextColor(Color.BLACK);
				}else{
					tv.setTextColor(Color.RED);
				}
				return tv;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount(){
				return keyslist.size();
			}
		});
		keyslistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The item click recolors the old and new entries, stores the new index, updates
				// the hint and refetches that category's hot words on channelRunnable. With no
				// network it sends message 7 instead.
				soundJoke.setVisibility(View.GONE);
				searchKindText.setBackgroundResource(R.drawable.search_top_01);
				
				keyslist.get(flag).setTextColor(Color.BLACK);
				flag = position;		
				keyslist.get(flag).setTextColor(Color.RED);
				mCompleteTextView.setHint("搜索" + keys[position]);
				if (NetWorkHelper.detectNetWork(SearchJokeActivity.this)) {
					new Thread(channelRunnable).start();
				} else {
					Message msg = new Message();
					msg.what = 7;
					handler.sendMessage(msg);
					hot_words = null;
				}
				popWindow.dismiss();
			}
		});
		popWindow = new PopWindow(this, keyslistView);
		// On dismiss, the first category shows an empty label on the base background; the others
		// show their name.
		popWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if ("段子".equals(keys[flag])) {
					searchKindText.setText("");
					searchKindText.setBackgroundResource(R.drawable.search_top_01);
				}else {
					searchKindText.setText(keys[flag]);
					searchKindText.setBackgroundResource(R.drawable.search_top_03);
				}
			}
		});
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 shows the voice list. The list view and its adapter are created only on the
			// first voice search and added to voiceJokeLayout; later searches only switch
			// visibility.
			case 0:
				searchResultView.setVisibility(View.VISIBLE);
				voiceJokeFlag = false;
				if (voiceListView==null) {
					voiceListView = getView(loadmoreForVoice, loadLastestForVoice);
					voiceListAdapter = new VoiceJokeListAdapter(SearchJokeActivity.this, voiceJokeItems,new AsynImageLoader(),"soundDetail");
					voiceListView.setAdapter(voiceListAdapter);
					voiceJokeLayout.addView(voiceListView);
					
					
					jokeLayout.setVisibility(View.GONE);
					hotWordsGrid.setVisibility(View.GONE);
					historyWords.setVisibility(View.GONE);
					soundJoke.setVisibility(View.GONE);
					voiceJokeLayout.setVisibility(View.VISIBLE);
				}else {
					jokeLayout.setVisibility(View.GONE);
					hotWordsGrid.setVisibility(View.GONE);
					historyWords.setVisibility(View.GONE);
					soundJoke.setVisibility(View.GONE);
					voiceJokeLayout.setVisibility(View.VISIBLE);
				}
				send_back_btn.setVisibility(View.VISIBLE);
				sendComment.setVisibility(View.GONE);
				progressDialog.cancel();
				break;
			// Case 1 handles a load-more result. A null or empty page rolls page back by one and
			// hides the footer. For example, if the request for page 3 returns nothing, page goes
			// back to 2 and the next load-more asks for page 3 again.
			case 1: {
				List<JokeInfo> moreItems = null;
				if (moreJokeInfos!=null) {
					moreItems = moreJokeInfos.getItems();
				}
				
				boolean flag = false;
				if (moreItems==null||moreItems.size()==0) {
					flag = true;
					page = page -1;
				}else {
					changeItems(moreItems);
					adapter.notifyDataSetChanged();
				}
				listView.setFootGone(flag);
				break;
			}
			// Case 2 finishes a pull refresh: the adapter is refilled with the jokeItems that
			// loadItems just fetched, and paging restarts at 1.
			case 2:
				adapter.resetListData(jokeItems);
				adapter.notifyDataSetChanged();
				historyWords.setVisibility(View.GONE);
				page = 1;
				listView.sendRefreshDone();
				break;
			// Case 3 shows a new search result: it removes the old joke list and builds a fresh
			// list view and adapter.
			case 3:
				jokeLayout.removeAllViews();
				searchResultView.setVisibility(View.VISIBLE);
				//关闭有声笑话
				voiceJokeFlag = false;
				View view = getView(jokeItems);
				jokeLayout.addView(view);	
				page = 1;
				hotWordsGrid.setVisibility(View.GONE);
				historyWords.setVisibility(View.GONE);
				soundJoke.setVisibility(View.GONE);
				jokeLayout.setVisibility(View.VISIBLE);
				voiceJokeLayout.setVisibility(View.GONE);
				progressDialog.cancel();
				send_back_btn.setVisibility(View.VISIBLE);
				sendComment.setVisibility(View.GONE);
				break;
			case 5://有声笑话 列表更新时候的状态更新
				voiceListAdapter.resetListData(voiceJokeItems);
				voiceListAdapter.notifyDataSetChanged();
				voiceListView.invalidate();
				// arg1 is 0 after load-more and 1 after pull refresh; after load-more, the footer
				// is hidden only when the fetched page was empty.
				if (msg.arg1==0) {
					if (moreVoiceJokeItems.size()>0) {
						voiceListView.setFootGone(false);
					}else{
						voiceListView.setFootGone(true);
					}
				}else{
					voiceListView.sendRefreshDone();
				}
				if (hotWordsGrid!=null&&hotWordsGrid.getAdapter()!=null) {
					((BaseAdapter)hotWordsGrid.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 6:
				// The adapter is installed the first time; after that the existing one is only
				// told to redraw from the new hot_words.
				if (hotWordsGrid!=null&&hotWordsGrid.getAdapter()==null) {
					hotWordsGrid.setAdapter(new hotWordsGridAdapter());
				} else if (hotWordsGrid!=null) {
					((BaseAdapter)hotWordsGrid.getAdapter()).notifyDataSetChanged();
				}
				break;
			case 7:
				// hot_words is null on this path, so the new adapter shows an empty grid.
				hotWordsGrid.setAdapter(new hotWordsGridAdapter());
				Toast.makeText(SearchJokeActivity.this, 
						"更新栏目失败!", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				hotWordsGrid.setAdapter(new hotWordsGridAdapter());
				if ("段子".equals(keys[flag])) {
					searchKindText.setText("");
					searchKindText.setBackgroundResource(R.drawable.search_top_01);
				}else {
					searchKindText.setText(keys[flag]);
					searchKindText.setBackgroundResource(R.drawable.search_top_03);
				}
				mCompleteTextView.setHint("搜索"+keys[flag]);
				break;
			// Case 9 shows the no-result grid of suggestion words that the worker fetched before
			// sending this message, and arms the shake handler.
			case 9:
				wordsGrid.setAdapter(new WordsAdapter());
				searchResultView.setVisibility(View.GONE);
				//开启摇晃标记，出现无结果视图后摇晃才会随机换词
				vibratorFlag = true;
				noResult.setVisibility(View.VISIBLE);	
				voiceJokeFlag = false;
				hotWordsGrid.setVisibility(View.GONE);
				historyWords.setVisibility(View.GONE);
				soundJoke.setVisibility(View.GONE);
				progressDialog.cancel();
				send_back_btn.setVisibility(View.VISIBLE);
				sendComment.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Runs on a worker thread from onCreate and channelRunnable. pageFlag is set for categories 0,
	 * 1 and 3 and for the default branch. Category 1 also posts the reveal of the voice-joke entry
	 * to the UI thread.
	 */
	public void initHotWords() {
		try {
			String path = "";
			// Each category fetches its own channel of hot words. Any exception is swallowed and
			// clears hot_words.
			switch (flag) {
			case 0:
				pageFlag = 0;
				path = JokeProcess.CHANNELPATH + "3693";
				AllChannelInfos allChannelInfos = JokeProcess.getAllChannelInfos(path);
				// A null channel response for category 0 gives an empty list instead of null, so
				// channelRunnable sends message 6 rather than 7.
				if (allChannelInfos == null) {
					hot_words = new ArrayList<ChannelInfos>();
					return;
				}
				hot_words = JokeProcess.getAllChannelInfos(path).getItem();
				break;
			case 1:
				pageFlag = 1;
				path = JokeProcess.CHANNELPATH + "3694";
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (voiceJokeFlag) {
							soundJoke.setVisibility(View.VISIBLE);
						}
					}
				});
				hot_words = JokeProcess.getAllChannelInfos(path).getItem();
				break;
			case 2:
				path = JokeProcess.CHANNELPATH + "3697";
				hot_words = JokeProcess.getAllChannelInfos(path).getItem();
				break;
			case 3:
				path = JokeProcess.CHANNELPATH + "3695";
				pageFlag = 3;
				hot_words = JokeProcess.getAllChannelInfos(path).getItem();
				break;
			default:
				pageFlag = 0;
				hot_words = null;
				break;
			}
		} catch (Exception e) {
			hot_words = null;
		} 

	}

	/**
	 * Reports zero cells while hot_words is null and inflates a new cell for each call.
	 */
	class hotWordsGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hot_words != null ? hot_words.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(SearchJokeActivity.this).inflate(R.layout.grid_item, null);
			TextView hotText = (TextView)view.findViewById(R.id.hot_text);
			hotText.setText(hot_words.get(position).getTitle());
			hotText.setTextColor(Color.BLACK);		
			hotText.setTextSize(15);
			return view;
		}
	}
	
	/**
	 * Shows at most eight cells to match the eight colors, so twelve words give eight cells and
	 * position also picks the cell's color.
	 */
	class WordsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return words.size()<=8?words.size():8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(SearchJokeActivity.this);
			
			text.setText(words.get(position).getTitle());
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, 8, 0, 8);
			text.setBackgroundColor(Color.parseColor(colors[position]));
			text.setTextColor(Color.WHITE);
			return text;
		}
		
	}

	/**
	 * The parameter hides the field of the same name. Values 0 to 3 choose a channel. Any other
	 * value leaves the path empty and still calls getAllChannelInfos with it. A null response
	 * leaves words as an empty list.
	 */
	public void initWords(int flag) {
		String path = "";
		switch (flag) {
		case 0:path = JokeProcess.CHANNELPATH + "3693";break;
		case 1:path = JokeProcess.CHANNELPATH + "3694";break;
		case 2:path = JokeProcess.CHANNELPATH + "3695";break;
		case 3:path = JokeProcess.CHANNELPATH + "3697";break;
		default:words = new ArrayList<ChannelInfos>();break;
		}
		AllChannelInfos channelInfos = JokeProcess.getAllChannelInfos(path);
		if (channelInfos == null) {
			words = new ArrayList<ChannelInfos>();
		}else {
			words = channelInfos.getItem();
		}
	}

	/**
	 * Sends message 7 when the fetch failed or was cleared by the catch, and message 6 otherwise.
	 */
	Runnable channelRunnable = new Runnable() {

		@Override
		public void run() {
			initHotWords();
			Message msg = new Message();
			if (hot_words == null) {
				msg.what = 7;
			} else {
				msg.what = 6;
			}
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * The current search page: raised before each load-more request, set back to 1 by handler
	 * cases 2 and 3, and rolled back by case 1 on an empty page.
	 */
	private int page = 1;
	private int pageIndexForVoice = 1;
	private String channelUrl = "";
	Runnable loadmoreRunnable = new Runnable() {
		public void run() {
			// The page is raised before the request, so handler case 1 must undo it when nothing
			// comes back.
			page = page + 1;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("p", page+""));
			nameValuePairs.add(new BasicNameValuePair("type", searchType));
			nameValuePairs.add(new BasicNameValuePair("q", searchWord));
			nameValuePairs.add(new BasicNameValuePair("ps", "10"));
			moreJokeInfos = JokeProcess.getAllJokeInfos(JokeProcess.SEARCHPATH, nameValuePairs);
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	
	//有声笑话
	Runnable loadmoreForVoice = new Runnable() {
		
		@Override
		public void run() {
			pageIndexForVoice = pageIndexForVoice +1;
			// The replacement always starts from the unchanged base URL, so the counter alone sets
			// the page. For example, a counter of 2 turns "p=1" into "p=2".
			String moreVoicePathUrl = allVoiceJokePathUrl.replace("p=1", "p="+pageIndexForVoice);
			moreVoiceJokeItems = JokeProcess.getVoiceJokeList(moreVoicePathUrl).getList();
			// A null page ends the thread without sending a message, so the list and footer stay
			// as they were.
			if (moreVoiceJokeItems==null) {
				return;
			}
			for (int i = 0; i < moreVoiceJokeItems.size(); i++) {
				voiceJokeItems.add(moreVoiceJokeItems.get(i));
			}
			JokeData.getInstance().setVoiceItems(voiceJokeItems);
			Message message = new Message();
			message.what = 5;
			message.arg1 = 0;
			handler.sendMessage(message);
			
		}
	};
	
	//下拉刷新有声笑话列表
	Runnable loadLastestForVoice = new Runnable() {
		
		@Override
		public void run() {
			// The focus change is posted because this runnable runs off the UI thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					changeFocus();
				}
			});
			voiceJokeItems = JokeProcess.getVoiceJokeList(allVoiceJokePathUrl).getList();
			// If the refresh fails, the current list and pageIndexForVoice are kept and no message
			// is sent.
			if (voiceJokeItems==null) {
				return;
			}
			pageIndexForVoice = 1;
			JokeData.getInstance().setVoiceItems(voiceJokeItems);
			Message message = new Message();
			message.what = 5;
			message.arg1 = 1;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * loadItems already sends message 3 or 9, and message 2 is queued after it. So the list is
	 * rebuilt (or the no-result view shown) before case 2 resets the adapter data and page.
	 */
	Runnable refreshRunnable = new Runnable() {

		public void run() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					changeFocus();
				}
			});
			
			loadItems();
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);	
		}
	};	
	 
	/**
	 * @param loadmore 加载更多的线程逻辑
	 * @param loadLastest 下拉刷新时启动的线程逻辑
	 */
	public  RefreshListView getView(Runnable loadmore,Runnable loadLastest) {
		// The load-more runnable is wrapped in one Thread object, which RefreshListView receives,
		// while the pull-refresh runnable is passed as it is.
		Thread loadMoreThread = new Thread(loadmore);
		final RefreshListView listView = new RefreshListView(this, loadMoreThread,loadLastest);
		listView.setFadingEdgeLength(0);
	    listView.setCacheColorHint(Color.parseColor("#00000000"));
	    listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(SearchJokeActivity.this, VoiceDetailsActivity.class);
				//这里一样要处理position，因为在ListView前多了一个列表头
				intent.putExtra("position", position-1);
				// 详情页按"jokeId"取这部有声笑话的各集
				intent.putExtra("jokeId", voiceJokeItems.get(position-1).getJokeId());
				JokeData.getInstance().setImageLoader(imageLoader);
				startActivity(intent);
			}
		});
		return listView;
	}
	
	
	public  View getView(List<JokeInfo> jokeItems) {
		// Binds load-more and pull refresh to this search's runnables; the adapter receives the
		// current category index and query.
		listView = new RefreshListView(this, loadmoreRunnable, refreshRunnable);
		listView.setFadingEdgeLength(0);
	    listView.setCacheColorHint(Color.parseColor("#00000000"));	    
		adapter = new ListViewAdapter(this, jokeItems, imageLoader, "joke", flag,4,4,searchWord);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(SearchJokeActivity.this, JokeDetailsActivity.class);
				intent.putExtra("upDownType", "joke");
				intent.putExtra("page", 4);
				// The detail screen receives the category index, a fixed page value of 4 and the
				// tapped item.
				intent.putExtra("flag", flag);
				//position位置必须-1,由于ListView上面多了一个视图头，所以现在获取position的时候必须-1
				intent.putExtra("position", position-1);
				intent.putExtra("jokeInfo", (JokeInfo) adapter.getItem(position-1));
				JokeData.getInstance().setImageLoader(imageLoader);
				startActivity(intent);
			}
		});
		// With fewer than two results the list header is hidden.
		if (jokeItems.size()<2) {
			listView.hideHeader();
		}
		return listView;
	}
	
	/**
	 * Appends the fetched page to jokeItems in place and stores the grown list in JokeData again.
	 */
	public void changeItems(List<JokeInfo> moreItems){
		for (int i = 0; i < moreItems.size(); i++) {
			jokeItems.add(moreItems.get(i));
		}
		//更新数据
		JokeData.getInstance().setItems(jokeItems);
	}
	
	
	/**
	 * Moving focus to the top bar triggers the text box's focus-lost branch, which hides the
	 * keyboard and, before any result has loaded, restores the hot-word grid.
	 */
	public void changeFocus() {
		top.setFocusable(true);
		top.setFocusableInTouchMode(true);
		top.requestFocus();
	}
	/**
	 * Adds searchWord to the history map when it is absent and refreshes the history list; unlike
	 * the search thread, it does not touch the ordered key list.
	 */
	public void changeHistoryWords() {
		if (!JokeData.getInstance().getHistoryWords().containsKey(searchWord)) {
			JokeData.getInstance().getHistoryWords().put(searchWord, searchWord);
			historyWordsAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	/**
	 * Acts only while vibratorFlag is set. A shake counts when the absolute x and y accelerations
	 * both exceed 14 in the same event, so (15, -16, 3) triggers and (20, 5, 9) does not. Each
	 * trigger vibrates for 500 ms and fetches new suggestion words on a separate thread.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (vibratorFlag) {
			int sensorType = event.sensor.getType();
			
			//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = event.values;
			
			if(sensorType == Sensor.TYPE_ACCELEROMETER){
				if (Math.abs(values[0]) > 14 && Math.abs(values[1]) > 14) {	
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// num starts at 0, so the first shake never picks category 0, and each
							// later shake differs from the one before.
							int i = random.nextInt(4);
							while (num==i) {
								i = random.nextInt(4);
							}
							num = i;
							
							System.out.println("----震了"+num);
							initWords(i);
							
							Message msg = new Message();
							msg.what = 0;
							mHandler.sendMessage(msg);
						}
					}).start();
					vibrator.vibrate(500);
				}
			}
			
		}
	}
	
	/**
	 * Redraws whichever list adapters exist and registers the accelerometer at game rate; the
	 * registration is paired with unregistration in onPause and onStop.
	 */
	@Override
	protected void onResume() {
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		if (voiceListAdapter!=null) {
			voiceListAdapter.notifyDataSetChanged();
		}
		mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);  
		super.onResume();
	}


	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}
	
	
	@Override
	public void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}
	/**
	 * Handles only message 0 from the shake thread. It relies on case 9 having installed a
	 * WordsAdapter on wordsGrid before vibratorFlag could become true.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				((BaseAdapter)wordsGrid.getAdapter()).notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Joins the text of every result fragment in order; an empty result leaves the box unchanged.
	 * Setting the text runs afterTextChanged, which switches the label to "搜索".
	 */
	class VoiceListener implements RecognizerDialogListener{

		@Override
		public void onEnd(SpeechError arg0) {
			
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> arg0, boolean arg1) {
			StringBuilder stringBuilder = new StringBuilder();
			for (RecognizerResult recognizerResult : arg0) {
				stringBuilder.append(recognizerResult.text);
			}
			if(!"".equals(stringBuilder.toString()))				
				searchWordEditText.setText(stringBuilder.toString());
		}
		
	}
	/**
	 * The engine and sample rate come from preferences, with resource defaults. A rate string that
	 * matches none of the four names leaves the dialog's sample rate as it was.
	 */
	private void showIatDialog() {

		// 获取引擎类型
		String engine = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_engine),
				getString(R.string.preference_default_iat_engine));
		iatDialog.setEngine(engine, "asr_ptt=0", null);
		
		// 获取采样率
		String rate = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(RATE.rate22k);
		}
		iatDialog.show();
	}
}
