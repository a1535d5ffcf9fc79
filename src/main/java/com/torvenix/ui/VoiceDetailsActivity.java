/*
 * Shows the details of one voice joke. A background thread fetches the joke and its episode list
 * as JSON, and prepareDataHandler, on the main thread, splits the episodes into pages and builds
 * the ViewPager. Each pager page holds a title, an episode list shown twenty at a time with
 * previous and next buttons, and a comment list. Tapping an episode opens VoicePlayerActivity with
 * the whole episode list and that episode's absolute index. The episode paging state
 * (currentSetIndex, totalSetPage, setHashMap) is shared by the page builder, the button listener
 * and SetAdapter, so initSetHashMap has to run before any page is built.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvenix.bll.DataRetrieve;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.VoiceEachSetDetail;
import com.torvenix.entity.VoiceJokeInfo;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.FileHelper;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.UserUtils;
import com.torvenix.view.CommentEditText;
import com.torvenix.view.CommentListView;
import com.torvenix.view.MyScrollView;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoiceDetailsActivity extends BaseActivity{
	private ImageButton backBtn;
	private TextView title;
	private TextView titleTextView;
	private ViewPager viewPager;
	private CommentEditText commentEdit;
	private Button commitBtn;
	private ProgressDialog progressDialog;
	private AsynImageLoader  imageLoader;

	/**
	 * Index of the pager page in view; read from the "position" extra, then reset to 0 once data
	 * arrives, and used by the comment-success branch to find its cached page.
	 */
	private int pageIndex = 0;
	private String eachSetInfoUrl = "http://api.example/sms/playing.do?id=";
	private String voiceId;
	private String mp3PathString = "http://203.0.113.10:8090/readresource.jsp?resourcefile=0adb8dd4cbb177285d92ef1f33105fb500395f4c&title=%E5%BA%9F%E6%9F%B4%E9%81%93%E5%A3%AB%E7%9A%84%E7%88%86%E7%AC%91%E7%94%9F%E6%B4%BB_%E8%8B%8D%E9%A3%8E%E4%B9%8B%E7%BF%BC-%E7%AC%AC3%E9%9B%86";
	private String commnetsPath = "http://feedback.example/comment_list_code.jsp";
	private String voicedeString = "http://api.example/sms/soundJokeDetail.do";
	private String VoiceDownLoadDir = "voiceJoke";
	RelativeLayout.LayoutParams params1, params2, params3;
	private List<VoiceJokeInfo> items;
	ArrayList<VoiceJokeInfo> setlist;
	/**
	 * Built pages cached by pager position as a string key, so a page removed by destroyItem is
	 * reused with its state when it returns.
	 */
	private HashMap<String, RelativeLayout> views = new HashMap<String, RelativeLayout>();
	private String userName;
	int screenHeight;
	/**
	 * Zero-based episode page shown in the list; it also offsets the row numbers and the index
	 * passed to the player.
	 */
	private int currentSetIndex = 0;
	private int setCountEachPage = 20;
	/**
	 * Number of episode pages, set by initSetHashMap; stays 0 when there are no episodes.
	 */
	private int totalSetPage;
	/**
	 * Maps an episode page index to the sublist of setlist it shows.
	 */
	private HashMap<Integer,List<VoiceJokeInfo>> setHashMap =  new HashMap<Integer, List<VoiceJokeInfo>>();
	SetAdapter setAdapter;

	private LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.getInstance().pushActivity(this);
		screenHeight = ActivityUtils.getInstance().getWidthHeight(this)[1];
		params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The episode ListView gets a fixed height of one third of screenHeight.
		params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				screenHeight/3);
		progressDialog = MyProgressDialog.getInstance(this);
		// Overwritten with 0 in prepareDataHandler, since only one pager page is ever built.
		pageIndex = getIntent().getIntExtra("position", -1);
		voiceId = getIntent().getStringExtra("jokeId");
		imageLoader = new AsynImageLoader();
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.joke_details, null);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("笑话详情");
		backBtn = (ImageButton)view.findViewById(R.id.ibtn_top_back);
		commentEdit = (CommentEditText)view.findViewById(R.id.comment_text);
		commitBtn = (Button)view.findViewById(R.id.send_comment);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Handles the result of a comment submission: 0 = failure, 1 = success (reload comments)
		Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch(msg.what){
				case 0:
					Toast.makeText(VoiceDetailsActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Scrolls the current page back to the top, reloads the comments for this joke
					// and clears the input box.
					VoiceJokeInfo voiceJoke = items.get(pageIndex);
					MyScrollView scrollView = (MyScrollView)views.get(pageIndex+"").findViewById(R.id.voiceScroll);
					scrollView.scrollTo(0, 0);
					LinearLayout subLayout = (LinearLayout)scrollView.getChildAt(0);
					CommentListView listView = (CommentListView)subLayout.getChildAt(4);
					listView.loadComment(voiceJoke.getJokeId(), progressDialog);
					commentEdit.setText("");
					break;
				}
			};
		};
		commitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userName = UserUtils.getAccount(VoiceDetailsActivity.this);
				// An empty account means no login: a toast is shown and after 1000 ms mHandler
				// opens the user page.
				if("".equals(userName)){
					Toast.makeText(VoiceDetailsActivity.this, "请先到个人中心登录！", Toast.LENGTH_SHORT).show();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							UserUtils.jumpToUserActivity(VoiceDetailsActivity.this);
						}
					}, 1000);
				}else{
					progressDialog.show();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard while the progress dialog is showing.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
						}
					}).start();
				}
				
			}
		});
		this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		viewPager = (ViewPager)view.findViewById(R.id.myViewPager);
		// 取这部有声笑话和它的各集，交给 prepareDataHandler 建页
		progressDialog.show();
		// Network access and JSON parsing run off the main thread; a parse or fetch exception is
		// only printed and handled like a missing result.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				VoiceEachSetDetail voiceEachSetDetail = null;
				try {
					voiceEachSetDetail = JSON.parseObject(DataRetrieve.getData(eachSetInfoUrl + voiceId), VoiceEachSetDetail.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With no detail or no sound the dialog is dismissed on the main thread and no
				// pager is built.
				if (voiceEachSetDetail == null || voiceEachSetDetail.getSound() == null) {
					prepareDataHandler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.cancel();
						}
					});
					return;
				}
				Message msg = new Message();
				msg.obj = voiceEachSetDetail;
				prepareDataHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	Handler prepareDataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			VoiceEachSetDetail voiceEachSetDetail = (VoiceEachSetDetail) msg.obj;
			items = new ArrayList<VoiceJokeInfo>();
			pageIndex = 0;
			// The pager holds only this one item, so its getCount is 1.
			items.add(voiceEachSetDetail.getSound());
			// 各集按每页 setCountEachPage 集分页
			setlist = voiceEachSetDetail.getList();
			// Must come before initViewPager, because building a page reads setHashMap and
			// totalSetPage.
			initSetHashMap();
			progressDialog.cancel();
			initViewPager();
		};
	};
	
	public static final String cancelFavUrl = "http://api.example/member/delFavApp.do?";
	private String addFavUrl = "http://api.example/member/saveFavApp.do?";
	
	/**
	 * Result codes 2 to 5 become toasts, and 3 and 4 also refresh the pager adapter; the same
	 * handler schedules the delayed jump to the user page.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JokeInfo jok = (JokeInfo) msg.obj;
			switch (msg.what) {
			case 2:
				Toast.makeText(VoiceDetailsActivity.this, "失败了!", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				viewPager.getAdapter().notifyDataSetChanged();
				Toast.makeText(VoiceDetailsActivity.this, "赞成功了!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				viewPager.getAdapter().notifyDataSetChanged();
				Toast.makeText(VoiceDetailsActivity.this, "倒成功了!", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(VoiceDetailsActivity.this, "已经顶倒过!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	 private void initViewPager() {
		 	viewPager.setAdapter(new PagerAdapter() {
				public boolean isViewFromObject(View arg0, Object arg1) {
					// instantiateItem returns the page view itself as the key object, so identity
					// is enough.
					return arg0 == arg1;
				}
				public int getCount() {
					return items.size();
				}
				public void destroyItem(ViewGroup container, int position, Object object) {
					// The page stays in views, so it is only detached here and not rebuilt later.
					container.removeView(views.get(position + ""));
				}
				public Object instantiateItem(ViewGroup container, int position) {
					RelativeLayout page = views.get(position + "");
					if (page == null) {
						page = getPageView(items.get(position));
						views.put(position + "", page);
					}
					container.addView(page);
					return page;
				}
				
			});
		 	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(final int arg0) {
					pageIndex = arg0;
				}
				
				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				}
				public void onPageScrollStateChanged(int state) {
				}
			});
			viewPager.setCurrentItem(pageIndex);
			
		}
	
	/**
	 * 一页：滚动区(voiceScroll)里依次是标题、各集列表、上一页、下一页和评论列表。评论列表须是第5个子项，
	 * 评论成功后按这个位置取它。点一集打开播放页，从这一集放起。
	 */
	private RelativeLayout getPageView(final VoiceJokeInfo voiceJoke) {
		RelativeLayout page = new RelativeLayout(this);
		CommentListView commentListView = new CommentListView(this);
		MyScrollView scrollView = new MyScrollView(this, commentListView, voiceJoke.getJokeId());
		scrollView.setId(R.id.voiceScroll);
		LinearLayout subLayout = new LinearLayout(this);
		subLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = convertDIP2PX(this, 10);
		subLayout.setPadding(padding, padding, padding, padding);

		titleTextView = new TextView(this);
		titleTextView.setText(voiceJoke.getTitle());
		titleTextView.setTextSize(18);
		subLayout.addView(titleTextView);

		ListView setListView = new ListView(this);
		// With no episodes setHashMap has no key 0, and the empty list keeps the adapter from
		// holding null.
		setAdapter = new SetAdapter(setHashMap.containsKey(currentSetIndex) ? setHashMap.get(currentSetIndex)
				: new ArrayList<VoiceJokeInfo>(), voiceJoke);
		setListView.setAdapter(setAdapter);
		setListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(VoiceDetailsActivity.this, VoicePlayerActivity.class);
				// Converts the row to an index into the full setlist, e.g. row 3 on episode page 1
				// gives 3 + 20 × 1 = 23.
				intent.putExtra("position", position + setCountEachPage * currentSetIndex);
				intent.putExtra("voiceTitle", voiceJoke.getTitle());
				intent.putExtra("setVoiceList", setlist);
				startActivity(intent);
			}
		});
		subLayout.addView(setListView, params3);

		final Button buttonPre = new Button(this);
		buttonPre.setText("上一页");
		final Button buttonNext = new Button(this);
		buttonNext.setText("下一页");
		View.OnClickListener turnSetPage = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same listener serves both buttons; e.g. on episode page 1, Next moves to 2
				// and Previous back to 0.
				currentSetIndex += v == buttonNext ? 1 : -1;
				// Both buttons are hidden at the ends, so currentSetIndex stays within 0 to
				// totalSetPage-1 and this lookup finds a list.
				setAdapter.resetData(setHashMap.get(currentSetIndex));
				setAdapter.notifyDataSetChanged();
				checkBtnVisibility(buttonPre, buttonNext);
			}
		};
		buttonPre.setOnClickListener(turnSetPage);
		buttonNext.setOnClickListener(turnSetPage);
		subLayout.addView(buttonPre);
		subLayout.addView(buttonNext);
		// Sets the starting visibility for the current episode page before the page is shown.
		checkBtnVisibility(buttonPre, buttonNext);

		commentListView.loadComment(voiceJoke.getJokeId());
		subLayout.addView(commentListView);
		scrollView.addView(subLayout);
		page.addView(scrollView, params1);
		return page;
	}

	private void checkBtnVisibility(Button button_pre,Button button_next){
		// E.g. with totalSetPage 3: page 0 shows only Next, page 1 shows both, page 2 shows only
		// Previous; with 0 or 1 pages both are hidden.
		if(currentSetIndex<totalSetPage-1){
			button_next.setVisibility(View.VISIBLE);
		}else{
			button_next.setVisibility(View.GONE);
		}
		if(currentSetIndex>0){
			button_pre.setVisibility(View.VISIBLE);
		}else{
			button_pre.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lists the episodes of one episode page; voiceJokeInfo supplies the joke title used in
	 * download file names.
	 */
	class SetAdapter extends BaseAdapter{
		List<VoiceJokeInfo> setitems;
		VoiceJokeInfo voiceJokeInfo;
		public SetAdapter(List<VoiceJokeInfo> items,VoiceJokeInfo voiceJokeInfo){
			setitems = items;
			this.voiceJokeInfo = voiceJokeInfo;
		}
		public void resetData(List<VoiceJokeInfo> items){
			setitems = items;
		}
		@Override
		public int getCount() {
			return setitems.size();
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
			final VoiceJokeInfo voiceSet = setitems.get(position);
			// A fresh row is inflated on every call, ignoring convertView, so the number text
			// always comes from the layout with its "#" still in place.
			convertView = LayoutInflater.from(VoiceDetailsActivity.this).inflate(R.layout.voice_set_item, null);
			TextView setnumber = (TextView)convertView.findViewById(R.id.voice_set_number);
			final ImageView downIco = (ImageView)convertView.findViewById(R.id.voice_download_ico);
			downIco.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon is hidden first and then handed to FileHelper with the play URL,
					// the download folder and a file name built from the joke title, "_" and the
					// episode title.
					downIco.setVisibility(View.GONE);
					FileHelper.downLoadFile(downIco, VoiceDetailsActivity.this, voiceSet.getPlayUrl(),VoiceDownLoadDir,voiceJokeInfo.getTitle()+"_"+voiceSet.getTitle()+".map3");
				}
			});
			String txt = setnumber.getText().toString();
			// Shows a 1-based absolute episode number, e.g. row 4 on episode page 1 gives 4 + 1 +
			// 20 × 1 = 25.
			txt=txt.replace("#",(position+1+setCountEachPage*currentSetIndex)+"");
			setnumber.setText(txt);
			return convertView;
		}
		
	}
	/**
	 * Form fields for posting a comment on docId; account and nickname are read from UserUtils at
	 * call time.
	 */
	public List<NameValuePair> getCommitNameValuePair(String docId,String commentContent) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tbl","j"));
		params.add(new BasicNameValuePair("id",docId));
		params.add(new BasicNameValuePair("c",commentContent));
		params.add(new BasicNameValuePair("acc",UserUtils.getAccount(this)));
		params.add(new BasicNameValuePair("n",UserUtils.getNiName(this)));
		params.add(new BasicNameValuePair("orgin","elraro"));
		params.add(new BasicNameValuePair("type","soundDetail"));
		return params;
	}
	
	/**快速获取分页数据**/
	public List<NameValuePair> getNameValuePair(String docId){
		// Always asks for page 1 with a page size of 100 for the given docId.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("docId", docId));
		params.add(new BasicNameValuePair("tbl","j"));
		params.add(new BasicNameValuePair("p", "1"));
		params.add(new BasicNameValuePair("ps", "100"));
		return params;
	}
	private void initSetHashMap(){
		// Ceiling division of the episode count by setCountEachPage: 45 episodes give 45 % 20 = 5,
		// so totalSetPage = 2 + 1 = 3; 40 give exactly 2; 0 give 0 and no keys.
		int i = setlist.size()%setCountEachPage;
		if(i==0){
			totalSetPage = setlist.size()/setCountEachPage;
		}else{
			totalSetPage = setlist.size()/setCountEachPage+1;
		}
		for(int k=0;k<totalSetPage;k++){
			if(k==totalSetPage-1){
				// The last page takes the remainder, e.g. episodes 40 to 44 out of 45; the others
				// hold exactly 20, as with [0,20) and [20,40).
				setHashMap.put(k, setlist.subList(setCountEachPage*k, setlist.size()));
			}else{
				setHashMap.put(k, setlist.subList(setCountEachPage*k, setCountEachPage*(k+1)));
			}
		}
	}
    private int convertDIP2PX(Context context,int dip){
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 away from zero before truncating, so it rounds to the nearest pixel, e.g. 10
		// dip at density 2.75 gives 27.5 + 0.5 = 28.
		return (int)(dip * density + 0.5f*(dip>=0?1:-1));
	}
}
