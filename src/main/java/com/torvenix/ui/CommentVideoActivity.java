/*
 * Composes a comment on a video joke item, or a reply to an existing comment when the "reportTo"
 * extra is true, with a two-page emoji picker and an @-mention picker. onCreate reads the joke and
 * comment extras, then builds the views and the picker pages; emoji taps append image-backed text
 * to the editor. The @ button opens AtSomeBodyList, and its result appends coloured mention text
 * and records friend ids and nicks in two lists. Send runs mCommentRunnable on a new thread, which
 * turns known mention nicknames into ids, calls JokeProcess.editCommentJokeDetail and posts the
 * numeric result to mHandler on the UI thread.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.FaceShapeImg;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.UserUtils;
import com.elraro.joke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短视频评论 
 * */

public class CommentVideoActivity extends BaseActivity implements View.OnClickListener {

	private EditText contribute_content;
	int currentPostion;
	/**
	 * Matches "@" followed by any run of CJK characters, ASCII letters, digits or underscore; the
	 * run may be empty, so a bare "@" matches too. Used both to colour returned mentions and to
	 * find mentions to swap for ids.
	 */
	final String Match="@([\u4e00-\u9fa5A-Za-z0-9_]*)";
	/**
	 * START and END are the map keys that getStartAndEnd uses to store each match's offsets as
	 * decimal strings.
	 */
	final String START="start";
	final String END="end";
	private String userName="";
	SpannableString spannableString_friendList;
	String friendID="";
	String friendNick="";
	/**
	 * Filled by onActivityResult, one entry per returned pick: the first id is stored as is and
	 * later ones get "@" appended, while later nicks get "@" prepended. mCommentRunnable
	 * concatenates each list, so nicks "a" then "b" are sent as "a@b".
	 */
	private ArrayList<String>friendId_list;
	private ArrayList<String>friendNick_list;	
	/**
	 * Replaced by AtSomeBodyList.friendInfoMap_total when sending. replaceId treats each value as
	 * a nickname and writes its key in place of the mention.
	 */
	private Map<String,String>friendInfo=new HashMap<String,String>();
	/**
	 * Read by the worker after the network call; while true, no result message is posted.
	 */
	private boolean mIsCancled = false;	// 是否取消评论
	private TextView comment_title;		// 标题栏
	public String userid;				//回复评论时，原评论发表用户id
	public String userNick;
	public String ridId;				// 报料文章id
	private JokeComment jokeComment;	// 块友评论
	private Button submit_send;			// 发送评论
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate.
	 */
	static JokeInfo jokeInfo;			// 报料信息
	/**
	 * Screen size in pixels, set in initViewControl and read again when sizing emoji images.
	 */
	private static int m_dispWidth;
	private static int m_dispHeight;
	private static DisplayMetrics dm;
	int type;
	AbsoluteLayout.LayoutParams lp;
	/** 表情页的ViewPager */
	private ViewPager viewPager;
	ProgressDialog progressDialog;
	private ArrayList<GridView> grids;
	private GridView face_shape1_gv,face_shape2_gv;
	private ImageView face_page1, face_page2;
	/**
	 * Image ids and names are paired by index: entry i of a names array describes entry i of the
	 * matching faces array.
	 */
	private int[] firstPageFaces, secondPageFaces;
	private String[] FirstPageFacesNames, SecondPageFaceNames;

	LinearLayout face_linearLayout;
	ImageButton faceshape;
	LinearLayout face_pageLayout;
	LinearLayout picture_linearLayout;

	ImageButton atsomebody_btn;
	/** 
	 * onCreate[UI界面]}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_edit);  
		// Both extras must be read before initViewControl, because in reply mode it reads the nick
		// from jokeComment.
		jokeInfo = (JokeInfo) getIntent().getSerializableExtra("jokeInfoComment");
		jokeComment=(JokeComment)getIntent().getSerializableExtra("jokeComments");
		initViewControl();
		initViewPager();
		// Reply mode targets the joke's id and leaves the reply-to user fields blank; those fields
		// are forwarded to the @ picker.
		if (getIntent().getBooleanExtra("reportTo", false)) {
			ridId =jokeInfo.getId();
			userid=""; 
			userNick="";
		}
	}
	
	/** 
	 * initViewControl[初始化控件]}
	 */
	public void initViewControl() {
		/**
		 * 获取屏幕高宽
		 */
		Resources mResources = getResources();
		DisplayMetrics dm = mResources.getDisplayMetrics();
		// The local dm hides the static field, and the metrics are refilled from the default
		// display into a fresh object.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_dispWidth = dm.widthPixels;
		m_dispHeight = dm.heightPixels;
		//标题栏设置
		comment_title = (TextView) findViewById(R.id.title);
		comment_title.setText("发表评论");
		submit_send=(Button)findViewById(R.id.submit_send);
		submit_send.setText("发送");
		submit_send.setOnClickListener(this);
		//评论内容
		contribute_content = (EditText) findViewById(R.id.comment_content);
		contribute_content.setHint(R.string.comment_unlogin_edit);
		if(getIntent().getBooleanExtra("reportTo",false)){
			// Reply mode assumes the "jokeComments" extra was supplied, because its nick fills the
			// hint.
			contribute_content.setHint("回复"+jokeComment.getInitiativeNick()+":" );
		}
		// 初始化对应@的好友变量
		friendId_list=new ArrayList<String>();
		friendNick_list=new ArrayList<String>();
		// 初始化控件
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		faceshape=(ImageButton)findViewById(R.id.faceshape);
		face_pageLayout=(LinearLayout)findViewById(R.id.page_select);
		face_page1 = (ImageView) findViewById(R.id.face_page1);
		face_page1.setOnClickListener(this);
		face_page2 = (ImageView) findViewById(R.id.face_page2);
		face_page2.setOnClickListener(this);
		firstPageFaces=FaceShapeImg.FirstPageFaces;
		secondPageFaces=FaceShapeImg.SecondPageFaces;
		FirstPageFacesNames=FaceShapeImg.FirstPageFacesNames;
		SecondPageFaceNames=FaceShapeImg.SecondPageFacesNames;
		progressDialog = MyProgressDialog.getInstance(CommentVideoActivity.this);
		
		atsomebody_btn=(ImageButton)findViewById(R.id.atsomebody);
		atsomebody_btn.setOnClickListener(this);
	
		face_linearLayout=(LinearLayout)findViewById(R.id.face_linear);
		face_linearLayout.setOnClickListener(this);
		
		// Prefills the editor with the "atfriend" extra only when that text is not blank.
		if (getIntent().getStringExtra("atfriend") != null && !getIntent().getStringExtra("atfriend").trim().equals("")) {
			contribute_content.setText(getIntent().getStringExtra("atfriend"));
		}
		// Fixed pixel heights are picked by resolution band. For example, 1080x1920 hits this
		// first band (pager 720, editor 780), 720x1280 hits the second, and 1440x2560 the third. A
		// size outside every band, such as 1080x2340, keeps the layout's heights. The params are
		// edited in place, which works here because the first layout pass has not run yet.
		if (720 < m_dispWidth && m_dispWidth <= 1080 && 1280 < m_dispHeight && m_dispHeight <= 1920) {
       		RelativeLayout.LayoutParams  linearParams = (RelativeLayout.LayoutParams )viewPager.getLayoutParams();
       		LinearLayout.LayoutParams  linearParams2 = (LinearLayout.LayoutParams )contribute_content.getLayoutParams();
 			linearParams.height = 720;
 			linearParams2.height  = 780;
 		} else if (480 < m_dispWidth && m_dispWidth <= 720 && 800 < m_dispHeight && m_dispHeight <= 1280) {
 			RelativeLayout.LayoutParams  linearParams = (RelativeLayout.LayoutParams )viewPager.getLayoutParams();
 	       	LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams )contribute_content.getLayoutParams();
 	       	linearParams.height = 485;
 	       	linearParams2.height   = 500;
 		} else if (m_dispWidth > 1080 && m_dispHeight > 1920) {
 			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
 			LinearLayout.LayoutParams  linearParams2 = (LinearLayout.LayoutParams )contribute_content.getLayoutParams();
 			linearParams.height = 800;
 			linearParams2.height  = 850;
 		} 
		 // 隐藏软键盘
		hideKeyBoard(face_linearLayout);
	}

	/**
	 * cancelContribute[取消发表]
	 */
	public void cancelContribute(View v) {
		hideKeyBoard(v);
		this.finish();
	}
	
	/** 
	 * onClick[点击事件处理]}
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.face_linear:
			// The keyboard is hidden first so the emoji pager and page dots show in its place.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(face_linearLayout.getWindowToken(), 0);//强制隐藏键盘 

			viewPager.setVisibility(View.VISIBLE);
			face_pageLayout.setVisibility (View.VISIBLE);
			faceshape.setVisibility(View.VISIBLE);
			face_pageLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.atsomebody:
			Intent intent=new Intent();
			// An empty account means nobody is logged in. The toast shows, and after 1000 ms a
			// Runnable posted to mHandler opens login; it is not a Message, so handleMessage never
			// sees it.
			userName=UserUtils.getAccount(this);		
			//未登录状态，跳转到登录页面
			if("".equals(userName)){
				Toast.makeText(this, "请先到个人中心登录！", Toast.LENGTH_SHORT).show();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						UserUtils.jumpToLoginActivity(CommentVideoActivity.this);
					}
				}, 1000);
				break ;
			}
			// In reply mode the reply context and the current draft travel to the picker so they
			// can be handed back.
			if (getIntent().getBooleanExtra("reportTo",false)) {
				intent.putExtra("reportTo",true);
				intent.putExtra("ridId",ridId);
				intent.putExtra("userid",userid);
				intent.putExtra("userNick",userNick);
				intent.putExtra("tempText",contribute_content.getText().toString());
			}
			intent.setClass(getApplicationContext(),AtSomeBodyList.class);
			intent.putExtra("jokeInfoComment", jokeInfo);
			intent.putExtra("jokeType","video");
			// Launched with request code 100, although onActivityResult checks the result code for
			// 100, not the request code.
			startActivityForResult(intent,100);
			break;

		/**
		 * 点击提交后的操作
		 */
		case R.id.submit_send:
			// The dialog is shown on the UI thread while the network work runs on a new thread;
			// mHandler cancels the dialog when the worker reports.
			if(!TextUtils.isEmpty(contribute_content.getText().toString())) {
				progressDialog.show();

				new Thread(mCommentRunnable).start();
				hideKeyBoard(v);
			} else {
				Toast.makeText(CommentVideoActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/** 
	 * initViewPager[初始化viewpager中布局]}
	 */
	public void initViewPager() {

		LayoutInflater inflater = LayoutInflater.from(CommentVideoActivity.this);
		grids = new ArrayList<GridView>();

		face_shape1_gv=(GridView)inflater.inflate(R.layout.face_shape_g1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(); 
		// The first page always shows 28 cells from firstPageFaces[0..27], so that array needs at
		// least 28 entries.
		for(int i=0;i<28;i++)	
		{ 
			Map<String, Object> listItem = new HashMap<String, Object>(); 
			listItem.put("image", firstPageFaces[i]); 
			listItems.add(listItem); 
		} 

		SimpleAdapter simpleAdapter = new SimpleAdapter(this,listItems,
				R.layout.faceshow_layout,
				new String[] {"image"}, new int[]{R.id.image});
		face_shape1_gv.setAdapter(simpleAdapter);
		face_shape1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				// 最后一格为删除键
				if(postion==27)
				{
					keyPressed();
				}
				else
				{
					// Because postion is below 28, the modulo leaves it unchanged whenever the
					// array has at least 28 entries.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							firstPageFaces[postion%firstPageFaces.length]);
					ImageSpan imageSpan = new ImageSpan(getExpressionFromResource(bitmap));
					// The face name without its first and last characters becomes the inserted
					// text, and the image span covers all of it. A 6-character name gives 4
					// characters of text with the span over [0,4).
					SpannableString spannableString = new SpannableString(FirstPageFacesNames[postion].substring(1,FirstPageFacesNames[postion].length()-1));

					spannableString.setSpan(
							imageSpan,
							0,
							FirstPageFacesNames[postion].length()-2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					contribute_content.append(spannableString);
				}
			}
		});

		grids.add(face_shape1_gv);
		// The second grid gets no adapter here; GuidePageChangeListener fills it when page 1 is
		// selected.
		face_shape2_gv=(GridView)inflater.inflate(R.layout.face_shape_g2, null);
		grids.add(face_shape2_gv);


		// Each page's key object is its GridView itself, so isViewFromObject is an identity check.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}

		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}



	/**
	 * 表情页切换监听
	 * */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		// 监听页面切换到那个页面
		@Override
		public void onPageSelected(int index) {
			// Swaps the focused and unfocused dot images to match the selected page.
			switch (index) {
			case 0:
				face_page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				face_page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				face_page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				face_page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				// The adapter is rebuilt on every selection of page 1 and has only two cells: cell
				// 0 inserts secondPageFaces[0], and cell 1 acts as backspace.
				final List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>(); 
				for(int i=0;i<2;i++)	
				{ 
					Map<String, Object> listItem = new HashMap<String, Object>(); 
					listItem.put("image", secondPageFaces[i]); 
					listItems.add(listItem); 
				} 

				SimpleAdapter simpleAdapter = new SimpleAdapter(CommentVideoActivity.this,listItems,
						R.layout.faceshow_layout,
						new String[] {"image"}, new int[]{R.id.image});
				face_shape2_gv.setAdapter(simpleAdapter);
				face_shape2_gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(arg2==1)
						{
							keyPressed();
						}
						else
						{
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
									secondPageFaces[arg2%secondPageFaces.length]);
							ImageSpan imageSpan = new ImageSpan(getExpressionFromResource(bitmap));
							SpannableString spannableString = new SpannableString(SecondPageFaceNames[arg2].substring(1,SecondPageFaceNames[arg2].length()-1));

							spannableString.setSpan(
									imageSpan,
									0,
									SecondPageFaceNames[arg2].length()-2,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							contribute_content.append(spannableString);

						}
					}

				});
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {


		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
//子线程发送评论信息	
	
	/** 
	 * mCommentRunnable[发表评论runnable线程]}
	 */
	
	private Runnable mCommentRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads the editor off the UI thread; the raw text is kept in word_temp, and
			// commitWord is then replaced by the id-substituted version.
			String commitWord = contribute_content.getText().toString();
			String word_temp=contribute_content.getText().toString();
          //  replaceId中传入要被替换的字符串与所需要替换的正则表达式
			friendInfo=AtSomeBodyList.friendInfoMap_total;          //获得针对所有@后好友的昵称及所对应的ID
			commitWord=replaceId(Match,word_temp);
			UpDownResult result = null;	
			String username=UserUtils.getAccount(CommentVideoActivity.this);
			
			StringBuffer friendID_sb=new StringBuffer();
			StringBuffer friendNick_sb=new StringBuffer();
			
			// Concatenates the lists; the separators were already added when each pick came back.
			for(int i=0;i<friendId_list.size();i++){
				friendID_sb.append(friendId_list.get(i));
			}
			for(int i=0;i<friendNick_list.size();i++){
				friendNick_sb.append(friendNick_list.get(i));
			}
			
		   //默认评论，进入此控制结构
			try {
				//默认发布评论
				if(!getIntent().getBooleanExtra("reportTo",false)) {
					if (!TextUtils.isEmpty(jokeInfo.getId())) {
						result = JokeProcess.editCommentJokeDetail(jokeInfo.getId(),"", "", commitWord, friendID_sb.toString(),username,friendNick_sb.toString());
					}					
				
				} else {//回复发布   
					
					// A reply sends the original comment author's id with type "cmt" against
					// ridId.
					result = JokeProcess.editCommentJokeDetail(ridId, jokeComment.getInitiativeUserId(), "cmt", commitWord,friendID_sb.toString(),username,friendNick_sb.toString());               
				}
			} catch (Exception e) {
				// A thrown exception leaves result null, which is reported to the UI as failure
				// code 0.
				e.printStackTrace();
			}
			if (!mIsCancled) 
			{
				if (result != null) 
				{
					Message msg = new Message();
					// The server's result string becomes the message code: "1" is success, "0" is
					// failure, and the handler ignores any other number.
					msg.what = Integer.parseInt(result.getResult()); 
					if(!getIntent().getBooleanExtra("reportTo",false)){
						msg.obj = jokeInfo;
					}
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0; 
					mHandler.sendMessage(msg);
				}
			}
		}

	};
	/** 
	 * mHandler[Handler传递消息，修改ＵＩ界面]}
	 */
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				Toast.makeText(CommentVideoActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				break;
			// 调用评论后的回调跳转到相应界面
			case 1:
				Toast.makeText(CommentVideoActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				// Other screens can listen for this action to refresh after a successful comment.
				Intent broadcast = new Intent("com.torvenix.broadcast.CommentBroadCast");
				sendBroadcast(broadcast,null);
				CommentVideoActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 重写onActivityResult方法实现跳转返回调回调方法
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Colours each Match span in the returned "atfriend" text, then appends it to the draft.
		if (100 == resultCode) {
			spannableString_friendList=new SpannableString(data.getExtras().getString("atfriend"));		
			heightLight(Match,getResources().getColor(R.color.button_shape),data.getExtras().getString("atfriend"));
			contribute_content.append(spannableString_friendList);
			if (data.getExtras().getString("atfriend")!=null&&!data.getExtras().getString("atfriend").trim().equals("")) 
			{
				 friendID=data.getExtras().getString("atfriendId");
				 // Drops the last character from the returned id and nick strings, so "12x"
				 // becomes "12", before storing them with the separators described on the fields.
				 friendID=friendID.substring(0,friendID.length()-1);
				if(friendId_list.size()==0){
					friendId_list.add(friendID);
				}else if(friendId_list.size()>0){
					friendId_list.add(friendID+"@");
				}
				friendNick=data.getExtras().getString("atfriendNick");
				friendNick=friendNick.substring(0,friendNick.length()-1);
				if(friendNick_list.size()==0){
					friendNick_list.add(friendNick);
				}else if(friendNick_list.size()>0){
					friendNick_list.add("@"+friendNick);
				}
			}
		}

	}
	// 获取字符串数组中所有符合正则表达式的字符位置
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern p,
			String atobject) {
		// Returns an empty list when nothing matches; offsets are stored as strings and parsed
		// back by callers.
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>(
				0);
		Matcher m = p.matcher(atobject);// 获取匹配器
		while (m.find()) {// 遍历整个字符串中可以被正则表达式匹配的字串
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, "" + m.start());
			map.put(END, "" + m.end());
			lists.add(map);
		}
		return lists;
	}
	// 字符变色
	private void heightLight(String pattern, int color, String atobject) {

		// Writes into spannableString_friendList, so that field must be set before this is called,
		// as onActivityResult does.
		ArrayList<Map<String, String>> lists = getStartAndEnd(
				Pattern.compile(pattern), atobject);
		// 遍历得出符合正则表达式的字串的首尾索引，然后利用
		// ForegroundColorSpan对象设置对应字串变色
		for (Map<String, String> map : lists) {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
			// EXCLUSIVE_INCLUSIVE means text typed right after a mention also takes its colour.
			spannableString_friendList.setSpan(colorSpan,
					Integer.parseInt(map.get(START)),
					Integer.parseInt(map.get(END)),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

	}
	// 传入两个参数，一个字符串，一个是正则表达式 
	private String replaceId(String pattern,String atobject){         
		// Example: with friendInfo {"42": "Tom"}, "hi @Tom" becomes "hi 42@", while "@Tommy" is
		// left alone because the lookahead blocks a longer name. Mentions not in the map stay as
		// typed.
		String replacedId=atobject;
		List<String> friendList = new ArrayList<String>();
		if (friendInfo == null || friendInfo.size() == 0) {
				
		} else {
			for (String nickName : friendInfo.keySet()) {
	     		friendList.add("@" + friendInfo.get(nickName));
		   }
		}          
		Pattern p=Pattern.compile(pattern);          
		ArrayList<Map<String,String>> lists=getStartAndEnd(p,atobject); 
			for (Map<String, String> nameList : lists) {
				for (int j = 0; j < friendList.size(); j++) {
					if (friendList.get(j).equals(
							atobject.substring(Integer.parseInt(nameList
									.get(START)), Integer.parseInt(nameList
									.get(END))))) {
						for (String key : friendInfo.keySet()) {
							if (atobject.substring(Integer.parseInt(nameList
									.get(START)), Integer.parseInt(nameList
									.get(END))).equals(
									"@" + friendInfo.get(key))) {
								// replaceAll treats the matched mention as a regex. This only
								// works because Match limits it to "@" plus letters, digits, CJK
								// and underscore. Every whole occurrence of the mention is
								// replaced, not only this match.
								replacedId = replacedId.replaceAll(atobject
										.substring(Integer.parseInt(nameList
												.get(START)), Integer
												.parseInt(nameList.get(END)))
										+ "(?![\u4e00-\u9fa5A-Za-z0-9_])",
										key+"@");

							}
						}
					}
				}
			}
	     return replacedId;
	}
	
	// 模拟按下删除键
	private void keyPressed()
	{
		// Sends a single DEL key-down straight to the editor, removing one character before the
		// cursor as a backspace would.
		int keyCode = KeyEvent.KEYCODE_DEL;
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		contribute_content.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the mention lists so no ids or nicks remain once the screen is gone.
		friendNick_list.clear();
		friendId_list.clear();
	}
	
	public Drawable getExpressionFromResource(Bitmap bitmap) {
		Drawable drawable = null;
		int num =  0;
		// The factor is 2 in the inclusive 480–720 by 800–1280 band and 4 elsewhere; a font size
		// of 20 gives 40 px or 80 px. These bounds are inclusive, unlike initViewControl's, so
		// 480x800 gets factor 2 here but no height change there.
		if (480 <= m_dispWidth && m_dispWidth <= 720 && 800 <= m_dispHeight && m_dispHeight <= 1280) {
			num =  2*FrontUtil.getFrontSize(getApplicationContext());
		} else {
			num =  4*FrontUtil.getFrontSize(getApplicationContext());
		}
		/**
		 * 获取图片资源异常捕获
		 */
		try {
			 drawable = new BitmapDrawable(bitmap);
			 // Square bounds of num by num px make the ImageSpan draw at that size whatever the
			 // bitmap's own size.
			 drawable.setBounds(0, 0,  num,  num);
		} catch (Resources.NotFoundException e) {
			drawable.setBounds(0, 0,  num,  num);
		}
		return drawable;
	}
}
