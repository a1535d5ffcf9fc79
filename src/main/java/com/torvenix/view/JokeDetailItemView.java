/*
 * Shows one joke in full, with its comment list below it, as a LinearLayout. The joke's header
 * view is added as the first row of a pull-to-refresh list, and initData fills that header from a
 * JokeInfo: author details, a static image or GIF, HTML content, vote counts and click handlers.
 * Votes and comment loads run off the UI thread and report back through mHandler as integer
 * message codes, which show toasts or update the list. Comments live in jokeComments:
 * reloadComments fetches page 1, a pull-up fetches the next page, and refreshComments adds marker
 * entries before giving the list to the adapter.
 */
package com.torvenix.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.torvenix.adapter.CommentListAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeData;
import com.torvenix.entity.JokeInfo;
import com.torvenix.entity.UpDownResult;
import com.torvenix.ui.CommentActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.ResourcePool;
import com.torvenix.util.UserUtils;
import com.torvenix.view.ptr.PullToRefreshBase;
import com.torvenix.view.ptr.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elraro.joke.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener because initData registers this view as the click listener of
 * the author's avatar.
 */
public class JokeDetailItemView extends LinearLayout implements  View.OnClickListener{
	private Context context;
	/**
	 * Built in the one-argument constructor and filled by initData; initData replaces it with a
	 * different layout when it gets no usable joke.
	 */
	View headerView; //头部View
	View convertView; //ptrListView view
	PullToRefreshListView listView;
	
	public JokeDetailItemView(Context context) {
		super(context);
		this.context = context;
		headerView= LayoutInflater.from(context).inflate(R.layout.details_item, null);
		convertView= LayoutInflater.from(context).inflate(R.layout.ptrlist_layout, null);
		listView=(PullToRefreshListView) convertView.findViewById(R.id.ptr_list);
		// The header is attached here, before initData sets the adapter, because older Android
		// releases reject a ListView header added after the adapter.
		listView.getRefreshableView().addHeaderView(headerView);

		listView.requestDisallowInterceptTouchEvent(false);
		this.addView(convertView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// OnRefreshListener2 reports the two pull directions separately; a pull-down does nothing
		// and only a pull-up loads more comments.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {	
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The index starts at 1, so the first pull-up asks for page 2. reloadComments
				// fetches page 1 and resets this index.
				mCommentsIndex += 1;
				loadmoreComments();
			}
		});
	}
	public JokeDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * A bare resource id from the joke's pic field is appended to this prefix to form the image
	 * address.
	 */
	private static String BASE_GET_IMG_URL = "http://mobileapi1.joke.example/readImage.jsp?rid=";
	JokeInfo jokeInfo;
	ImageView jokeImg;
	TextView jokecontent;
	GifView gif_movie;
	private RelativeLayout head_RelativeLayout;
	private TextView userName;

    TextView displayDateTime; 
	Button user_level;
	TextView user_score; 
	TextView user_comeToMoney; 
	TextView user_title; 

	RelativeLayout comment_noinfo;
	List<JokeComment> jokeComments = new ArrayList<JokeComment>();
	CommentListAdapter commentListAdapter;
	
	private LinearLayout comment_info_layout;//评论//用来跳转编辑发表评论的界面			
	/**
	 * The 1-based comment page last requested. The UI thread writes it on pull-up, and the pool
	 * threads in reloadComments and loadmoreComments write it too.
	 */
	private int mCommentsIndex = 1;
	private AsyncHttpClient asyncHttpClient;

	/**
	 * With a null joke or a blank id, swaps in an alternate layout, hides the list and returns,
	 * leaving jokeInfo unset so isEmpty stays true. Otherwise it stores the joke and binds every
	 * header widget. It may rewrite the joke's pic field in place.
	 */
	public void initData(final JokeInfo joke) {
		if (joke  == null || joke.getId() == null || joke.getId().isEmpty()) {
						
			// The replacement layout is added straight to this LinearLayout, not to the list,
			// because the list and its container are hidden just below.
			headerView= LayoutInflater.from(context).inflate(R.layout.detailchanged_item, null);
			// findViewById searches this view's descendants, which include the original header
			// already attached to the list.
			LinearLayout layout= (LinearLayout) findViewById(R.id.details_item);
			layout.setVisibility(GONE);
			listView.setVisibility(GONE);
			convertView.setVisibility(GONE);
			this.addView(headerView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			return;
		}
		
		jokeInfo = joke;
		int frontSize = FrontUtil.getFrontSize(context);
		LinearLayout agreeLayout = (LinearLayout) headerView.findViewById(R.id.agree_layout);
		LinearLayout disagreeLayout = (LinearLayout) headerView.findViewById(R.id.disagree_layout);
		CircleImageView headSculpture = (CircleImageView) headerView.findViewById(R.id.head_sculpture);
    	TextView comment_tv = (TextView) headerView.findViewById(R.id.comment_tv);
		TextView userNameText = (TextView) headerView.findViewById(R.id.user_name);
		
		TextView title =(TextView) headerView.findViewById(R.id.joke_title);
		jokecontent =(TextView)headerView.findViewById(R.id.joke_content);
		final TextView agree =(TextView) headerView.findViewById(R.id.agree);
		final TextView disagree =(TextView) headerView.findViewById(R.id.disagree);
		
		ImageView more_options = (ImageView) headerView.findViewById(R.id.more_options);
		
		head_RelativeLayout= (RelativeLayout) headerView.findViewById(R.id.head);
		user_score= (TextView) headerView.findViewById(R.id.user_score);
		user_comeToMoney = (TextView) headerView.findViewById(R.id.user_comeToMoney);
		user_level = (Button) headerView.findViewById(R.id.user_level);
		user_title= (TextView) headerView.findViewById(R.id.user_title);
		displayDateTime = (TextView) headerView.findViewById(R.id.deliver_datatime);
		userName=(TextView) headerView.findViewById(R.id.user_name);
		gif_movie = (GifView) headerView.findViewById(R.id.gif_movie);
		comment_info_layout = (LinearLayout) headerView.findViewById(R.id.comment_layout);
    	comment_noinfo = (RelativeLayout) headerView.findViewById(R.id.comment_noinfo);
		
		
    	more_options.setOnClickListener(new OnClickListener() {
		
				//更多选项菜单，弹出分享窗口
				@Override
				public void onClick(View v) {
					// The share link comes from the template by putting the type in place of '#'
					// and the id in place of '%'; type "pic" and id "42" give a path ending in
					// pic.htm?id=42. A joke with a video URL also passes the JokeInfo itself to
					// the popup.
					ShareGridPopWin shareGrid_pop = new ShareGridPopWin(context, itemsOnClick,joke.getId());
					if(!TextUtils.isEmpty(joke.getVideourl())){
						shareGrid_pop.setJokeDate(jokecontent.getText().toString(), joke.getPic(),
								"http://joke.example/joke/#.htm?id=%"
								.replace("#", joke.getType()).replace("%", joke.getId()),joke);		
					}else{
						shareGrid_pop.setJokeDate(jokecontent.getText().toString(), joke.getPic(),
								"http://joke.example/joke/#.htm?id=%"
								.replace("#", joke.getType()).replace("%", joke.getId()));
					}
					//窗体显示在底部居中
					shareGrid_pop.showAtLocation((View) findViewById(R.id.details_item), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, -50);
				}
			});
    	
    	
    	//展示头像
		if (null == joke.getPhoto() || "".equals(joke.getPhoto()) || "null".equals(joke.getUserName())) {
			headSculpture.setVisibility(View.GONE);
		}else{
			headSculpture.setVisibility(View.VISIBLE);
			try {
				// Load errors are caught and printed so that the rest of the header still binds.
				AsynImageLoader.getInstance().showImageAsyn(headSculpture, joke.getPhoto(), R.drawable.head_test);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		jokeImg = (ImageView) headerView.findViewById(R.id.joke_img);
		if (TextUtils.isEmpty(joke.getPic()) || "null".equals(joke.getPic())) {	
			jokeImg.setVisibility(View.GONE);
			gif_movie.setVisibility(View.GONE);
		} else {
			try {
				// A pic ending in "#gif" marks an animated image: the suffix is removed and the
				// bytes are downloaded by getGifImage, which swaps the GifView in only when the
				// download succeeds.
				if (joke.getPic().endsWith("#gif")) {
					getGifImage(joke.getPic().replace("#gif", ""));	
				} else {
					jokeImg.setVisibility(View.VISIBLE);
					if(!joke.getPic().contains("http://")) {
						if(!joke.getPic().contains("readImage.jsp")) {
							joke.setPic(BASE_GET_IMG_URL + joke.getPic());
						} else {
							// "readImage.jsp?rid=123" splits into ["readImage.jsp?rid", "123"] and
							// keeps "123". A value with no '=' has no second part and leaves pic
							// unchanged.
							String[] tmp = joke.getPic().split("=");
							String rid = null;
							if (tmp.length > 1) {
								rid = tmp[1];
							}
							if (rid != null) {
								joke.setPic(BASE_GET_IMG_URL + rid);
							}
						}
					}
					AsynImageLoader.getInstance().showImageAsyn(jokeImg, joke.getPic(), R.drawable.item_default);
					gif_movie.setVisibility(View.GONE);
				} 
				if (jokeImg.getVisibility() == View.VISIBLE) {
					if(gif_movie.getVisibility() == View.GONE) {
						AsynImageLoader.getInstance().showImageAsyn(jokeImg, joke.getPic(), R.drawable.item_default);
						gif_movie.setVisibility(View.GONE);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		
		if (joke.getUserName()!=null && !"".equals(joke.getUserName()) && !"null".equals(joke.getUserName())) {
			userNameText.setVisibility(View.VISIBLE);
			userNameText.setText(joke.getUserName());
			userNameText.setTextSize(frontSize);
		}else{
			userNameText.setVisibility(View.GONE);
		}
		if (joke.getTitle()!=null && !"null".equals(joke.getTitle()) && !"".equals(joke.getTitle())) {
			try{
				// Every '%' is escaped as "%25" before decoding, so percent signs come through
				// literally and the decode only turns '+' into spaces: "a+b%20c" becomes "a
				// b%20c".
				title.setVisibility(View.VISIBLE);
				//将title解码
				title.setText(URLDecoder.decode(joke.getTitle().replaceAll("%", "%25"), "utf-8"));
				//字体适配
				title.setTextSize(frontSize+2);
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
		}
		if (null == joke.getPhoto() || "".equals(joke.getPhoto()) || "null".equals(joke.getUserName())) {
			headSculpture.setVisibility(View.GONE);
		}else{
			headSculpture.setVisibility(View.VISIBLE);
			try {
				AsynImageLoader.getInstance().showImageAsyn(headSculpture, joke.getPhoto(), R.drawable.head_test);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("id", joke.getUserId());
				headSculpture.setTag(obj.toString());
				
				// The tag stores JSON such as {"id":"77"} holding the author's user id, for the
				// avatar click handler to read.
				headSculpture.setOnClickListener(this);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		if (joke.getUserName() == null || "".equals(joke.getUserName()) || "null".equals(joke.getUserName())) {
			//没有用户名时隐藏整个用户信息栏
			head_RelativeLayout.setVisibility(View.GONE);
			userName.setVisibility(View.GONE);
			
			headSculpture.setVisibility(View.GONE);
		}else{
			head_RelativeLayout.setVisibility(View.VISIBLE);
			userName.setVisibility(View.VISIBLE);
			userName.setText(joke.getUserName());
		}
		
		if ((joke.getDisplayDate() == null || "".equals(joke.getDisplayDate())) && (joke.getDate() == null || "".equals(joke.getDate())) ) {
			displayDateTime.setVisibility(View.GONE);  //发布时间
		} else {
			displayDateTime.setVisibility(View.VISIBLE);
			// The display date is preferred; the raw date is used only when the display date is
			// null or empty.
			displayDateTime.setText((joke.getDisplayDate() == null || "".equals(joke.getDisplayDate()))?joke.getDate():joke.getDisplayDate());	
		}
		
		if (joke.getUserLevel()>0) {//用户等级
			user_level.setText(String.valueOf(joke.getUserLevel()));		
			user_level.setVisibility(View.VISIBLE);
		}else{
			user_level.setVisibility(View.GONE);
		}
		
		if (joke.getUserTitle()!=null) {
			user_title.setText("段位:"+joke.getUserTitle()+" ");  //段位
			user_title.setVisibility(View.VISIBLE);
		} else 
			user_title.setVisibility(View.GONE);
		
		if (user_score!=null) {
			if(joke.getIntegral()!=0){
				user_score.setText("积分:"+joke.getIntegral()+" ");  //积分
				user_score.setVisibility(View.VISIBLE);
			}else {
				user_score.setVisibility(View.GONE);
			}
		}
		
		
		if (user_comeToMoney!=null) {
			// The coin counter is hidden whenever its string form is exactly "0".
			if(!"0".equals(String.valueOf(joke.getCoin()))){
				user_comeToMoney.setText("招财币:"+joke.getCoin());  //赚取招财币
				user_comeToMoney.setVisibility(View.VISIBLE);
			}else {
				user_comeToMoney.setVisibility(View.GONE);
			}
		}
		
		if (joke.getCmtNum() !=null &&  joke.getCmtNum().equals("0") != true) {  //评论数
			comment_tv.setText(joke.getCmtNum());
			comment_tv.setVisibility(View.VISIBLE);
    	}
    	else{
    		// INVISIBLE, not GONE, so the count's space in the row is kept.
    		comment_tv.setVisibility(View.INVISIBLE);
    	}
		
		
	
		agree.setText(joke.getUp());
		if (joke.getUp() != null) {
			agree.setText(joke.getUp());
		} else {
			agree.setVisibility(View.GONE);
		}
		if (joke.getDown() != null) {
			// Dislikes are always shown as zero or below: a stored "7" or "-7" both display as
			// "-7". A non-numeric value makes parseInt throw out of initData.
			disagree
					.setText((0 - Math.abs(Integer.parseInt(joke.getDown())))
							+ "");
			
		} else {
			disagree.setVisibility(View.GONE);
		}

		// While parsing, Html.fromHtml calls myImageGetter for each <img>; that getter records the
		// source in mImageUrls and returns null, so each image becomes a placeholder ImageSpan.
		jokecontent.setText(Html.fromHtml(joke.getContent(), myImageGetter, null));	
		jokecontent.setMovementMethod(LinkMovementMethod.getInstance());
		
		CharSequence text = jokecontent.getText();  
        if (text instanceof Spannable) {  
            int end = text.length();  
            Spannable sp =(Spannable) jokecontent.getText();  
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);  
            SpannableStringBuilder style = new SpannableStringBuilder(text);  
            // Every span is dropped from the copy, so only the links and images re-added below
            // keep their styling; other HTML formatting is lost.
            style.clearSpans();//should clear old spans  
            for (URLSpan url : urls) {  
               // Each link is replaced by a MyURLSpan, so a tap opens a user page inside the app
               // instead of the default URL handling.
               MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
              style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
            }  
            //把表情图片替换为本地资源
            ImageSpan[] imageUrls = sp.getSpans(0, end, ImageSpan.class);
            // Pairs each placeholder span with the oldest recorded source in mImageUrls and
            // removes that source, so the list drains as the spans are replaced.
            for(ImageSpan url : imageUrls){ 
            	style.setSpan(new ImageSpan(getExpressionFromResource(mImageUrls.get(0))), sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	mImageUrls.remove(0);
            }
            jokecontent.setText(style);  
        }  
		
		jokecontent.setTextSize(frontSize);
		// The vote runs on a new thread because JokeProcess.upDownJoke is called there. The lock
		// on the JokeData singleton makes the check of both vote maps and the recording of a vote
		// one atomic step across clicks.
		agreeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = new Message();    
							synchronized (JokeData.getInstance()) {
							// A joke that was already voted up or down gets code 5 or 9 and no
							// request, so each joke takes at most one vote of either kind.
							if (JokeData.getInstance().getIsUp().containsKey(joke.getId())) {
								msg.what = 5;
							} else if (JokeData.getInstance().getIsDown().containsKey(joke.getId())) {
								msg.what = 9;
							} else {
								final String userName = UserUtils.getAccount(context);
								UpDownResult upDownResult = JokeProcess.upDownJoke(joke.getId(), joke.getUserId(), 1, userName);
								// Counts as success when a result came back and its result field
								// is not "0".
								if (upDownResult != null && (upDownResult == null || !upDownResult.getResult().equals("0"))) {
									// The count is kept as a string: "12" becomes "13". The label
									// is updated through mHandler.post because this runs off the
									// UI thread.
									joke.setUp((Integer.parseInt(joke.getUp()) + 1) + "");
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											agree.setText(joke.getUp());
										}
									});
									msg.what =3;						
									JokeData.getInstance().getIsUp().put(joke.getId(), true);
								} else {
									msg.what = 2;
								}
							}
							}
							// The message is sent after the lock is released; mHandler turns the
							// code into a toast on its own thread.
							mHandler.sendMessage(msg);	
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		});

		disagreeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Message msg = new Message();   
							synchronized (JokeData.getInstance()) {
							if (JokeData.getInstance().getIsUp().containsKey(joke.getId()))	{	
								msg.what = 5;	
							}else if (JokeData.getInstance().getIsDown().containsKey(joke.getId())) {								
								msg.what = 9;
							} else {
								final String userName = UserUtils.getAccount(context);
								UpDownResult upDownResult = JokeProcess.upDownJoke(joke.getId(), joke.getUserId(),-1, userName);
								if (upDownResult != null && (upDownResult == null || !upDownResult.getResult().equals("0"))) {
									// Down counts are stored as negatives, so "7" or "-7" both
									// become "-8" after one more dislike.
									joke.setDown((0 - Math.abs(Integer.parseInt(joke.getDown())) - 1)+ "");
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											disagree.setText(joke.getDown());
										}
									});
									msg.what = 4;
									JokeData.getInstance().getIsDown().put(joke.getId(), true);
								} else {
									msg.what =2;
								}
								
							}
							}
							mHandler.sendMessage(msg);	
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		//------- 发表评论跳转
		comment_info_layout.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,CommentActivity.class);
				// Passing the JokeInfo as an extra requires it to be Serializable or Parcelable
				// for this putExtra overload.
				intent.putExtra("jokeInfoComment", joke);
				context.startActivity(intent);
			}
		});
		
		// The adapter receives the list instance held at this moment; when reloadComments or
		// initComments replace the field, refreshComments passes the new list through resetData.
		commentListAdapter =new CommentListAdapter(context,jokeComments,jokeInfo);
		listView.setAdapter(commentListAdapter);
		// An empty list shows the "hasnoinfo" row that refreshComments adds, so this stays hidden.
		comment_noinfo.setVisibility(View.GONE);
	
	}
	

	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};


	/**
	 * Must run on the UI thread because it changes the adapter's data; mHandler calls it for codes
	 * 6 and 7. When no adapter exists yet, a non-empty list is left as it is.
	 */
	public void refreshComments() {
		if (null != jokeComments && jokeComments.size() > 0) {
			if (commentListAdapter!=null) {
				for (int i = 0; i <jokeComments.size(); i++) {
            		// Removing and re-appending the "scanCodeElraro" entry keeps exactly one such
            		// marker, and always as the last item.
            		if (jokeComments.get(i).getId().equals("scanCodeElraro")) {
            			jokeComments.remove(jokeComments.get(i));
					}
				}
            	JokeComment jokeComment = new JokeComment();
            	jokeComment.setId("scanCodeElraro");
            	jokeComment.setContent("");
            	jokeComment.setInitiativeNick("");
            	jokeComments.add(jokeComment);
            	
            	// resetData gives the adapter the current list instance, since jokeComments may
            	// have been replaced since the adapter was built.
            	commentListAdapter.resetData(jokeComments);
            	commentListAdapter.notifyDataSetChanged();
            	comment_noinfo.setVisibility(View.GONE);	
			}
		}else{
        	// An empty list is filled with a "hasnoinfo" entry followed by the "scanCodeElraro"
        	// marker. From then on the list is non-empty, so later calls take the first branch.
        	JokeComment jokeComment = new JokeComment();  
        	jokeComment.setId("hasnoinfo");
        	jokeComment.setContent("");
        	jokeComment.setInitiativeNick("");
        	jokeComments.add(jokeComment);
        	
        	JokeComment jokeComment2 = new JokeComment();
        	jokeComment2.setId("scanCodeElraro");
        	jokeComment2.setContent("");
        	jokeComment2.setInitiativeNick("");
        	jokeComments.add(jokeComment2);
        	
        	
        	if (commentListAdapter!=null) {
				commentListAdapter.resetData(jokeComments);
        		commentListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Fetches page 1 on the shared executor, replaces the whole list, resets the page index, and
	 * posts code 7 so that the refresh runs on the UI thread. jokeInfo must already be set;
	 * otherwise getId throws inside the try and only a stack trace is printed.
	 */
	public void reloadComments() {
		ResourcePool.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					jokeComments = JokeProcess.loadJokeComment(jokeInfo.getId(), 1);
					mCommentsIndex = 1;
					Message message = new Message();
					message.what = 7;
					mHandler.sendMessage(message);	
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Replaces the list without notifying the adapter; the change shows on the next
	 * refreshComments.
	 */
	public void initComments(List<JokeComment> jokeComments) {
		this.jokeComments = jokeComments;
	}
	
	public boolean isEmpty() {
		return jokeInfo == null;
	}
	
	/**
	 * Loads page mCommentsIndex in the background. A non-empty page goes to code 6 as msg.obj and
	 * is appended on the UI thread; an empty page sends code 8, which only stops the spinner and
	 * leaves the index advanced.
	 */
	public void loadmoreComments() {
		ResourcePool.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<JokeComment> indexComments = new ArrayList<JokeComment>();
					indexComments = JokeProcess.loadJokeComment(jokeInfo.getId(), mCommentsIndex);
					if (indexComments != null && indexComments.size() > 0) {
						Message message = new Message();
						message.what = 6;
						message.obj = indexComments;
						mHandler.sendMessage(message);	
					} else {
						Message message = new Message();
						message.what = 8;
						mHandler.sendMessage(message);	
					}
				} catch(Exception e) {
					e.printStackTrace();
					// On failure the index is rolled back, so the next pull-up asks for the same
					// page again.
					mCommentsIndex -= 1;
					mHandler.sendEmptyMessage(8);
				}
			}
		});
	}
	public JokeInfo getCurrentJokeInfo() {
		return jokeInfo;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so the
	 * cases below run there. The senders in this file use 2 for a failed vote, 3 and 4 for a
	 * successful like or dislike, 5 and 9 for an earlier vote, 6 for a loaded page, 7 after a
	 * reload and 8 to end a pull.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "评论失败!", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "失败了!", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "顶成功了!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "倒成功了!", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "已经顶过了!", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// The new page is added after the current markers; refreshComments then moves the
				// "scanCodeElraro" marker back to the end.
				jokeComments.addAll((List<JokeComment>) msg.obj);
				refreshComments();
			    listView.onRefreshComplete();
				break;
			case 7:
				refreshComments();
				break;
			case 8:
				listView.onRefreshComplete();
				break;
			case 9:
				Toast.makeText(context, "已经倒过了!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * A link span whose tap opens MyContributeActivity for the user id found in the link.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;
		MyURLSpan(String url) {
		  mUrl = url; 
		}
		
		@Override
		public void onClick(View widget) {
			//跳转，抽出 id查询用户信息
			int idIndex = mUrl.indexOf("id=");
			// A link without "id=" does nothing when tapped.
			if (idIndex < 0) {
				return;
			}
			// Takes everything after the first "id=": a link ending in "u?id=88" gives "88".
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(context,MyContributeActivity.class);
			// An id that matches the decrypted "mi_id" preference opens the activity with flag 4
			// and no user id; any other id gets flag 3 plus the id as "userId".
			if (id.equalsIgnoreCase(RSAUtils.decrypt(context.getSharedPreferences(context.getPackageName(), 0).getString("mi_id", "")))) {
				intent.putExtra("flag", 4);
			}else{
				intent.putExtra("flag", 3);
				intent.putExtra("userId", id);
			}
			context.startActivity(intent);
		}  
      
    }

	@Override
	public void onClick(View v) {  //头像的点击事件
	}

	/**
	 * Creates a fresh client on each call and stores it in asyncHttpClient. When bytes arrive, the
	 * GifView replaces the static image and is scaled to the screen width.
	 */
	public void getGifImage(final String url) {
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] bytes) {
					if (bytes != null) {
						gif_movie.setVisibility(View.VISIBLE);
						gif_movie.setGifImage(bytes);
						jokeImg.setVisibility(View.GONE);
						
						//按屏幕宽度等比缩放gif
						Movie mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
						int gifWidth = mMovie.width();
						int gifHeight = mMovie.height();
						int screenWidth = ResourcePool.getInstance().getScreenWAndH()[0];
						// Keeps the aspect ratio: a 360x240 GIF on a 1080-pixel screen gives
						// (1080/360)*240 = 720.
						int height = (int) (((float) screenWidth/gifWidth)*gifHeight);
						gif_movie.setShowDimension(ResourcePool.getInstance().getScreenWAndH()[0],height);
						gif_movie.setLayoutParams(new LayoutParams(ResourcePool.getInstance().getScreenWAndH()[0],height));
					}else{
						gif_movie.setVisibility(View.GONE);
						jokeImg.setVisibility(View.VISIBLE);
					}
			}
			
			// On failure neither view's visibility changes.
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	/**
	 * Returning null makes Html.fromHtml use placeholder image spans; initData swaps them for
	 * local drawables in the same order the sources were recorded.
	 */
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			//记下图片地址，稍后替换为本地表情资源
			mImageUrls.add(source);
			return null;
		}
	};	
	/**
	 * Filled by myImageGetter while the HTML is parsed and drained by the span loop in initData,
	 * so each content bind starts and ends with it empty.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
    /**
     * Maps an image source to a drawable resource with the same base name, sized to three times
     * the font-size setting: with a setting of 16, "face/smile.png" gives "smile" at 48x48.
     */
    public Drawable getExpressionFromResource(String url) {     
	    Drawable drawable = null;
	    int size = FrontUtil.getFrontSize(context)*3;
	    int nameEnd = url.lastIndexOf(".");
	    // With no dot in the last path segment, as in "a.b/smile" or plain "smile", the name runs
	    // to the end of the string.
	    if (nameEnd <= url.lastIndexOf("/")) {
	    	nameEnd = url.length();
	    }
	    String pic_name = url.substring(url.lastIndexOf("/")+1,nameEnd);
	    Resources resource = context.getResources();
	    // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
	    // NotFoundException.
	    int id = resource.getIdentifier(pic_name,"drawable",context.getPackageName());
	    try {
	    	drawable = resource.getDrawable(id);
	    	drawable.setBounds(0, 0, size, size);
	    } catch  (Resources.NotFoundException e) {
	    	// Unknown names fall back to the list_dxt drawable at the same size.
	    	drawable = resource.getDrawable(R.drawable.list_dxt);
	    	drawable.setBounds(0, 0, size, size);
	    }
	    return drawable;
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
}
