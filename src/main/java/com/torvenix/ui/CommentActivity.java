/*
 * Provides a screen for writing a comment on the joke passed in the launching intent, or a reply
 * to an existing comment when the "reportTo" extra is true. The user types text, inserts emoticon
 * images from a two-page ViewPager of grids, and picks friends through AtSomeBodyList; each pick
 * appends a highlighted "@nick" and records that friend's id and nick in two parallel lists. On
 * send, mCommentRunnable runs on a worker thread. It rewrites known mentions to ids with
 * replaceId, calls JokeProcess.editCommentJokeDetail and posts the numeric result to mHandler,
 * which shows a toast. On code 1 the handler also sends a broadcast and closes the screen.
 * mIsCancled, set in onDestroy, keeps the worker from posting once the activity is gone.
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

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	ProgressDialog progressDialog;

	/**
	 * Set to true in onDestroy and read by the submit thread just before it posts to mHandler, so
	 * a late server reply is dropped rather than handled by a destroyed activity.
	 */
	private boolean mIsCancled = false;

	/**
	 * Filled only in reply mode, from the joke; ridId becomes the target id of a reply, and all
	 * three are forwarded to AtSomeBodyList so it can pass the reply context on.
	 */
	public String ridId;
	public String userNick;// 被回复评论人的昵称
	public String userid; //被回复评论人的ID

	/**
	 * Static, so shared by every instance; initViewControl writes them and
	 * getExpressionFromResource reads them to size emoticons.
	 */
	private static int m_dispWidth;
	private static int m_dispHeight;
	private static DisplayMetrics dm;

	LinearLayout picture_linearLayout;
	LinearLayout face_linearLayout;
	ImageButton atsomebody_btn;
	ImageButton faceshape;
	LinearLayout face_pageLayout;
	private Button submit_send;
	private TextView comment_title;
	private ViewPager viewPager;
	private EditText contribute_content;
	private ArrayList<GridView> grids;
	private GridView face_shape1_gv, face_shape2_gv;
	private ImageView face_page1, face_page2;
	private String userName = "";
	/**
	 * Each index in an id array must match the same index in its names array, because a grid
	 * position selects both the image and the text that is put under the image span.
	 */
	private int[] firstPageFaces;
	private int[] secondPageFaces;
	/**
	 * One entry per friend picked, in pick order; the submit thread joins each list's entries with
	 * nothing between them.
	 */
	private ArrayList<String> friendId_list;
	private ArrayList<String> friendNick_list;
	private String[] FirstPageFacesNames;
	private String[] SecondPageFaceNames;
	SpannableString spannableString_friendList;
	String friendID = "";
	String friendNick = "";
	AbsoluteLayout.LayoutParams lp;
	private Object objectJoke;
	private JokeComment jokeComment;

	int currentPostion;
	int type;

	/**
	 * Matches "@" followed by any run of CJK ideographs, ASCII letters, digits or underscores,
	 * including an empty run, so a lone "@" also matches.
	 */
	final String Match = "@([\u4e00-\u9fa5A-Za-z0-9_]*)";
	final String START = "start";
	final String END = "end";
	/**
	 * Key to nick; the submit thread replaces this map with AtSomeBodyList.friendInfoMap_total
	 * before calling replaceId.
	 */
	private Map<String, String> friendInfo = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_edit);
		// The joke being commented on always comes from "jokeInfoComment"; jokeComment, read next,
		// supplies the replied-to author on the reply path.
		if (getIntent().getSerializableExtra("jokeType") != null
				&& getIntent().getSerializableExtra("jokeType").equals("video")) {
			objectJoke = (JokeInfo) getIntent().getSerializableExtra(
					"jokeInfoComment");
		} else {
			objectJoke = (JokeInfo) getIntent().getSerializableExtra(
					"jokeInfoComment");
		}
		jokeComment = (JokeComment) getIntent().getSerializableExtra(
				"jokeComments");
		// initViewControl must run first: it loads the emoticon arrays that initViewPager indexes
		// and records the screen size.
		initViewControl();
		initViewPager();
		// In reply mode the reply target id and the author's id and nick are copied from the joke
		// for later use by the mention picker and the submit thread.
		if (getIntent().getBooleanExtra("reportTo", false)) {
			if (objectJoke instanceof JokeInfo) {
				ridId = ((JokeInfo) objectJoke).getId();
				userid = ((JokeInfo) objectJoke).getUserId();
				userNick = ((JokeInfo) objectJoke).getUserName();
			} else if (objectJoke instanceof JokeInfo) {
				ridId = ((JokeInfo) objectJoke).getId();
				userid = "";
				userNick = "";
			}
		}
	}

	/**
	 * 界面控件初始化
	 */
	public void initViewControl() {
		getResources().getDisplayMetrics();
		DisplayMetrics dm = new DisplayMetrics();
		// Screen size in pixels drives both the fixed layout heights below and the emoticon size
		// in getExpressionFromResource.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_dispWidth = dm.widthPixels;
		m_dispHeight = dm.heightPixels;
		comment_title = (TextView) findViewById(R.id.title);
		comment_title.setText("发表评论");
		submit_send = (Button) findViewById(R.id.submit_send);
		submit_send.setText("发送");
		submit_send.setOnClickListener(this);
		contribute_content = (EditText) this
				.findViewById(R.id.comment_content);
		contribute_content.setHint(R.string.comment_unlogin_edit);
		// In reply mode jokeComment must be non-null, since its nick is read for the hint.
		if (getIntent().getBooleanExtra("reportTo", false))
			contribute_content.setHint("回复" + jokeComment.getInitiativeNick()
					+ ":");
		friendId_list = new ArrayList<String>();
		friendNick_list = new ArrayList<String>();

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		faceshape = (ImageButton) this.findViewById(R.id.faceshape);
		face_pageLayout = (LinearLayout) this.findViewById(R.id.page_select);
		face_page1 = (ImageView) this.findViewById(R.id.face_page1);
		face_page1.setOnClickListener(this);
		face_page2 = (ImageView) this.findViewById(R.id.face_page2);
		face_page2.setOnClickListener(this);
		firstPageFaces = FaceShapeImg.FirstPageFaces;
		secondPageFaces = FaceShapeImg.SecondPageFaces;
		FirstPageFacesNames = FaceShapeImg.FirstPageFacesNames;
		SecondPageFaceNames = FaceShapeImg.SecondPageFacesNames;

		progressDialog = MyProgressDialog.getInstance(this);

		atsomebody_btn = (ImageButton) this.findViewById(R.id.atsomebody);
		atsomebody_btn.setOnClickListener(this);

		face_linearLayout = (LinearLayout) this.findViewById(R.id.face_linear);
		face_linearLayout.setOnClickListener(this);

		// Prefills the editor when the caller passes a non-blank "atfriend" text.
		if (getIntent().getStringExtra("atfriend") != null &&
				!getIntent().getStringExtra("atfriend").trim()
						.equals("")) {
			contribute_content.setText(getIntent()
					.getStringExtra("atfriend"));
		}
		// Three size bands set fixed pixel heights for the pager and the editor; for example,
		// 1080x1920 falls in the first band and gets 720 and 780. Screens outside every band, such
		// as 1080x2160 or any width of 480 or less, keep the heights from the layout file. The
		// heights are changed on the existing LayoutParams objects in place.
		if (720 < m_dispWidth && m_dispWidth <= 1080 && 1280 < m_dispHeight
				&& m_dispHeight <= 1920) {// 1080*1920
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) contribute_content
					.getLayoutParams();
			linearParams.height = 720;
			linearParams2.height = 780;
		} else if (480 < m_dispWidth && m_dispWidth <= 720
				&& 800 < m_dispHeight && m_dispHeight <= 1280) {// 720*1280
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) contribute_content
					.getLayoutParams();
			linearParams.height = 485;
			linearParams2.height = 500;
		} else if (m_dispWidth > 1080 && m_dispHeight > 1920) {
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) contribute_content
					.getLayoutParams();
			linearParams.height = 800;
			linearParams2.height = 850;
		}
		hideKeyBoard(face_linearLayout);
	}

	/**
	 * "取消"的点击事件
	 * 
	 * @param view
	 */
	public void cancelContribute(View view) {
		hideKeyBoard(view);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the soft keyboard, then reveals the emoticon pager and its page indicator.
		case R.id.face_linear:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(face_linearLayout.getWindowToken(), 0);
			viewPager.setVisibility(viewPager.VISIBLE);
			face_pageLayout.setVisibility(face_pageLayout.VISIBLE);
			faceshape.setVisibility(faceshape.VISIBLE);
			face_pageLayout.setVisibility(face_pageLayout.VISIBLE);
			break;
		case R.id.atsomebody:
			Intent intent = new Intent();
			userName = UserUtils.getAccount(CommentActivity.this);
			// An empty account name means nobody is logged in: a toast is shown and the login
			// screen opens 1000 ms later through mHandler.
			if ("".equals(userName)) {
				Toast.makeText(CommentActivity.this, "请先到个人中心登录！",
						Toast.LENGTH_SHORT).show();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UserUtils.jumpToLoginActivity(CommentActivity.this);
					}
				}, 1000);
			} else {
				// In reply mode the reply context and the text typed so far travel to the picker.
				if (getIntent().getBooleanExtra("reportTo", false)) {
					intent.putExtra("reportTo", true);
					intent.putExtra("ridId", ridId);
					intent.putExtra("userid", userid);
					intent.putExtra("userNick", userNick);
					intent.putExtra("tempText", contribute_content.getText()
							.toString());
				}
				intent.setClass(getApplicationContext(), AtSomeBodyList.class);
				if (objectJoke instanceof JokeInfo)
					intent.putExtra("jokeInfoComment", (JokeInfo) objectJoke);
				else if (objectJoke instanceof JokeInfo)
					intent.putExtra("jokeInfoComment", (JokeInfo) objectJoke);
				// The result is handled in onActivityResult, which tests the result code 100, not
				// this request code.
				startActivityForResult(intent, 100);
			}

			break;
		case R.id.submit_send:
			// Empty text sends nothing; otherwise the progress dialog stays up until mHandler
			// cancels it for result code 0 or 1.
			if (!TextUtils.isEmpty(contribute_content.getText().toString())) {
				progressDialog.show();
				// The network call runs on its own thread so the UI thread is not blocked.
				new Thread(mCommentRunnable).start();
				hideKeyBoard(v);
			} else {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 加载表情
	 */
	public void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();

		face_shape1_gv = (GridView) inflater.inflate(R.layout.face_shape_g1,
				null);
		List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		// The first page has 28 cells, so firstPageFaces needs at least 28 entries; cell 27 acts
		// as a delete key.
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", firstPageFaces[i]);
			listItems1.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems1,
				R.layout.faceshow_layout, new String[] { "image" },
				new int[] { R.id.image });
		face_shape1_gv.setAdapter(simpleAdapter);
		face_shape1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// Selecting the last cell deletes instead of inserting, via keyPressed.
				if (postion == 27) {
					keyPressed();
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							firstPageFaces[postion
									% firstPageFaces.length]);
					ImageSpan imageSpan = new ImageSpan(
							getExpressionFromResource(bitmap));
					// The face name minus its first and last characters becomes the inserted text,
					// and the image span covers all of it; a 5-character name gives 3 characters
					// of text spanned from 0 to 3. The span is appended at the end of the text,
					// not at the cursor.
					SpannableString spannableString = new SpannableString(
							FirstPageFacesNames[postion].substring(1,
									FirstPageFacesNames[postion].length() - 1));
					spannableString.setSpan(imageSpan, 0,
							FirstPageFacesNames[postion].length() - 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contribute_content.append(spannableString);
				}
			}
		});
		grids.add(face_shape1_gv);

		// The second grid gets no adapter here; onPageSelected fills it, and refills it, each time
		// page 1 is selected.
		face_shape2_gv = (GridView) inflater.inflate(R.layout.face_shape_g2,
				null);
		grids.add(face_shape2_gv);
		// 设置数据适配
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {// 此函数与instantiateItem对应,不能不重写
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView((View) grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int postion) {
			// Swaps the focused and unfocused dot images to match the visible page.
			switch (postion) {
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
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				// Page two shows only two cells: index 0 inserts an emoticon and index 1 is the
				// delete key.
				for (int i = 0; i < 2; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", secondPageFaces[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						CommentActivity.this, listItems2,
						R.layout.faceshow_layout, new String[] { "image" },
						new int[] { R.id.image });
				face_shape2_gv.setAdapter(simpleAdapter);
				face_shape2_gv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int itemPosition, long id) {
								if (itemPosition == 1) {
									keyPressed();
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeResource(
													getResources(),
													secondPageFaces[itemPosition
															% secondPageFaces.length]);
									ImageSpan imageSpan = new ImageSpan(
											getExpressionFromResource(bitmap));
									SpannableString spannableString = new SpannableString(
											SecondPageFaceNames[itemPosition]
													.substring(
															1,
															SecondPageFaceNames[itemPosition]
																	.length() - 1));
									spannableString.setSpan(
											imageSpan,
											0,
											SecondPageFaceNames[itemPosition]
													.length() - 2,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									contribute_content.append(spannableString);
								}
							}
						});
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with code 100 is treated as a pick from AtSomeBodyList; data and its extras
		// must be present. The "atfriend" text is colored by heightLight, which writes spans into
		// spannableString_friendList, so that field must be created first.
		if (100 == resultCode) {
			spannableString_friendList = new SpannableString(data.getExtras()
					.getString("atfriend"));
			heightLight(
					Match,
					getResources().getColor(R.color.button_shape),
					data.getExtras()
							.getString("atfriend"));
			contribute_content.append(spannableString_friendList);
			if (data.getExtras().getString("atfriend") != null &&
					!data.getExtras().getString("atfriend")
							.trim().equals("")) {
				// Both "atfriendId" and "atfriendNick" lose their last character, so they must be
				// non-empty, because substring(0, -1) throws.
				friendID = data.getExtras()
						.getString("atfriendId")
						.substring(
								0,
								data.getExtras()
										.getString("atfriendId")
										.length() - 1);
				// Only the first id is stored bare; later ids get "@" appended, so picking ids "7"
				// then "9" stores "7" and "9@". Nicks follow the same order with "@" put in front.
				if (friendId_list.size() == 0) {
					friendId_list.add(friendID);
				} else if (friendId_list.size() > 0) {
					friendId_list.add(friendID + "@");
				}

				friendNick = data.getExtras()
						.getString("atfriendNick")
						.substring(
								0,
								data.getExtras()
										.getString("atfriendNick")
										.length() - 1);
				if (friendNick_list.size() == 0) {
					friendNick_list.add(friendNick);
				} else if (friendNick_list.size() > 0) {
					friendNick_list.add("@" + friendNick);
				}
			}
		}
	}

	/**
	 * 获取匹配内容的起止位置
	 * 
	 * @param pattern
	 * @param atobject
	 * @return
	 */
	private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern,
			String atobject) {
		// Returns one map per match, holding the start and end offsets within atobject as decimal
		// strings under START and END; with no match the list is empty.
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>(
				0);
		Matcher matcher = pattern.matcher(atobject);
		Map<String, String> map;
		while (matcher.find()) {
			map = new HashMap<String, String>(0);
			map.put(START, "" + matcher.start());
			map.put(END, "" + matcher.end());
			lists.add(map);
		}
		return lists;
	}

	/**
	 * 实现AT显示是高亮颜色
	 * 
	 * @param pattern
	 * @param color
	 * @param atobject
	 */
	private void heightLight(String pattern, int color, String atobject) {
		ArrayList<Map<String, String>> lists = getStartAndEnd(
				Pattern.compile(pattern), atobject);
		// Each match gets its own color span; SPAN_EXCLUSIVE_INCLUSIVE lets text typed right after
		// a mention in the editor take on its color.
		for (Map<String, String> map : lists) {
			ForegroundColorSpan graySpan = new ForegroundColorSpan(color);
			spannableString_friendList
					.setSpan(graySpan, Integer.parseInt(map.get(START)),
							Integer.parseInt(map.get(END)),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

	}

	/**
	 * 反向替换掉文本中位置的ID为用的ID
	 * 
	 * @param pattern
	 * @param atobject
	 * @return
	 */
	private String replaceId(String pattern, String atobject) {
		// Each mention whose text equals "@" plus a nick in friendInfo is replaced, wherever it
		// occurs whole, by that nick's key plus "@". With {"42": "Tom"}, "hi @Tom" becomes
		// "hi 42@". The mention text is used as a regex; the characters Match allows are all
		// literal in a regex.
		String replacedId = atobject;
		List<String> friendList = new ArrayList<String>();
		if (friendInfo != null && friendInfo.size() != 0) {
			for (String key : friendInfo.keySet()) {
				friendList.add("@" + friendInfo.get(key));
			}
		}
		ArrayList<Map<String, String>> lists = getStartAndEnd(
				Pattern.compile(pattern), atobject);

		// For every match, each nick in friendList and then each key is compared, so a mention
		// found several times reruns the same replaceAll, which does nothing once the text is
		// already replaced.
		for (Map<String, String> map : lists) {
			for (int i = 0; i < friendList.size(); i++) {
				if (friendList.get(i).equals(
						atobject.substring(
								Integer.parseInt(map.get(START)),
								Integer.parseInt(map.get(END))))) {
					for (String key : friendInfo.keySet()) {
						if (atobject.substring(
								Integer.parseInt(map.get(START)),
								Integer.parseInt(map.get(END))).equals(
								"@" + friendInfo.get(key))) {
							// The negative lookahead keeps "@Tom" from being rewritten inside
							// "@Tommy", since the next character there is a letter.
							replacedId = replacedId.replaceAll(atobject
									.substring(Integer.parseInt(map
											.get(START)), Integer
											.parseInt(map.get(END)))
									+ "(?![\u4e00-\u9fa5A-Za-z0-9_])", key + "@");
						}
					}
				}
			}
		}
		return replacedId;
	}

	/**
	 * Sends a DEL key-down to the editor, which deletes one character at the cursor as a backspace
	 * would.
	 */
	private void keyPressed() {
		KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL);
		contribute_content.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
	}

	/**
	 * Setting mIsCancled stops a running submit thread from posting; both mention lists are
	 * emptied.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsCancled = true;
		friendNick_list.clear();
		friendId_list.clear();
	}

	/**
	 * Emoticons are drawn as squares sized from FrontUtil.getFrontSize: twice that value for
	 * screens from 480 to 720 wide and 800 to 1280 high (bounds included), otherwise four times. A
	 * 720x1280 screen gets 2x and a 1080x1920 screen gets 4x. This band includes width 480, unlike
	 * the layout bands in initViewControl.
	 */
	public Drawable getExpressionFromResource(Bitmap bitmap) {
		Drawable drawable = null;
		int width = 0;
		int height = 0;
		if (480 <= m_dispWidth && m_dispWidth <= 720 && 800 <= m_dispHeight
				&& m_dispHeight <= 1280) {
			width = FrontUtil.getFrontSize(this.getApplicationContext()) * 2;
			height = width;
		} else {
			width = FrontUtil.getFrontSize(this.getApplicationContext()) * 4;
			height = width;
		}
		try {
			drawable = new BitmapDrawable(bitmap);
			drawable.setBounds(0, 0, width, height);
		} catch (Resources.NotFoundException e) {
			drawable.setBounds(0, 0, width, height);
		}
		return drawable;
	}

	/**
	 * 提交评论
	 */
	private Runnable mCommentRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread; known mentions in the text become ids before upload,
			// using the picker's shared map.
			String commitWord = contribute_content.getText().toString();
			friendInfo = AtSomeBodyList.friendInfoMap_total;
			commitWord = replaceId(Match, commitWord);
			String username = UserUtils.getAccount(CommentActivity.this);
			UpDownResult result = null;
			int i;
			StringBuffer friendID_sb = new StringBuffer();
			StringBuffer friendNick_sb = new StringBuffer();
			for (i = 0; i < friendId_list.size(); i++) {
				friendID_sb.append(friendId_list.get(i));
			}
			for (i = 0; i < friendNick_list.size(); i++) {
				friendNick_sb.append(friendNick_list.get(i));
			}
			try {
				// A reply targets ridId, names jokeComment's author and sends type "cmt". A plain
				// comment targets the joke's id and owner and sends an empty type, and is skipped
				// when the joke id is empty. A skipped call or any exception leaves result null,
				// which posts code 0.
				if (getIntent().getBooleanExtra("reportTo", false)) {
					result = JokeProcess.editCommentJokeDetail(ridId,
							jokeComment.getInitiativeUserId(), "cmt",
							commitWord, friendID_sb.toString(), username,
							friendNick_sb.toString());
				} else {
					if (objectJoke instanceof JokeInfo) {
						if (!TextUtils.isEmpty(((JokeInfo) objectJoke).getId()))
							result = JokeProcess.editCommentJokeDetail(
									((JokeInfo) objectJoke).getId(),
									((JokeInfo) objectJoke).getUserId(), "",
									commitWord, friendID_sb.toString(),
									username, friendNick_sb.toString());

					} else if (objectJoke instanceof JokeInfo) {
						if (!TextUtils.isEmpty(((JokeInfo) objectJoke).getId()))
							result = JokeProcess.editCommentJokeDetail(
									((JokeInfo) objectJoke).getId(), "", "",
									commitWord, friendID_sb.toString(),
									username, friendNick_sb.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!mIsCancled) {
				if (result != null) {
					Message msg = new Message();
					// The server's result string is read as the message code; mHandler acts only
					// on 0 (failure) and 1 (success).
					msg.what = Integer.parseInt(result.getResult());
					if (!getIntent().getBooleanExtra("reportTo", false)) {
						if (objectJoke instanceof JokeInfo)
							msg.obj = (JokeInfo) objectJoke;
						else if (objectJoke instanceof JokeInfo)
							msg.obj = (JokeInfo) objectJoke;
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
	 * Created with the activity on the main thread, so worker messages are handled on the UI
	 * thread; on success it sends the "com.torvenix.broadcast.CommentBroadCast" action before
	 * finishing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(CommentActivity.this, "评论失败!", Toast.LENGTH_SHORT)
						.show();
				progressDialog.cancel();
				break;
			case 1:
				Toast.makeText(CommentActivity.this, "评论成功!", Toast.LENGTH_SHORT)
						.show();
				progressDialog.cancel();
				Intent broadcast = new Intent("com.torvenix.broadcast.CommentBroadCast");
				sendBroadcast(broadcast, null);
				finish();
				break;

			}
		}
	};
}
