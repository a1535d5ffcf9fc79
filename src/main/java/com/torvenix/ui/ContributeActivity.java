/*
 * Runs a compose screen where the user writes a post, may attach one picture from an album grid,
 * the camera or the gallery, may insert emoticons, and may mention friends before the post is
 * uploaded. onCreate binds views and reads album buckets in initControl, reads intent extras in
 * initData, picks the grid's image list, then builds the emoticon pager and the picture grid. A
 * chosen picture moves from map into Bimp.drr, and then GridAdapter.loading stores it as
 * ResourcePool's current picture path, which contribute sends. Mentions returned by AtSomeBodyList
 * are kept in friendId_list and friendNick_list, and replaceId swaps mention text for ids on a
 * worker thread. The upload reports back through handler, which closes the screen.
 */
package com.torvenix.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.torvenix.adapter.ImageGridAdapter;
import com.torvenix.bll.JokeProcess;
import com.torvenix.entity.FaceShapeImg;
import com.torvenix.entity.ImageBucket;
import com.torvenix.entity.JokeInfo;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AlbumHelper;
import com.torvenix.util.Bimp;
import com.torvenix.util.DefineSession;
import com.torvenix.util.FileHelper;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.ImageItem;
import com.torvenix.util.MyProgressDialog;
import com.torvenix.util.ResourcePool;
import com.torvenix.util.UserUtils;
import com.torvenix.view.MyGrideView;
import com.torvenix.view.RemovePhotoPopWin;
import com.elraro.joke.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * Most taps reach onClick, which dispatches on the view id. initControl registers the listeners,
 * and the preview popups use itemsOnClick.
 */
public class ContributeActivity extends BaseActivity implements OnClickListener{

	private ImageView iv = null;// 点击显示的图片
	private ImageView camera = null;// 调用相机
	private ImageView openpics = null;// 打开相册
	private EditText contributeContent = null;// 投稿内容
	/**
	 * Endpoint passed to JokeProcess.uploadJokeByHttpClient from contribute's worker thread.
	 */
	private String upLoadUrl = "http://upload.example/fileUpload";

	/**
	 * Static, so it is shared by every instance; initData sets it to the decoded launch drawable.
	 */
	public static Bitmap bimap = null;

	/**
	 * Static flag that initData resets to false before onCreate scans the buckets. A bucket named
	 * "Camera" sets it true, which decides whether the grid shows that bucket or one image from
	 * each bucket.
	 */
	private static boolean isContainPhoto = false;

	private static DisplayMetrics dm;
	/**
	 * Screen size in pixels, captured in initControl, that sets layout heights there and emoticon
	 * size in getExpressionFromResource.
	 */
	private static int m_dispWidth, m_dispHeight;

	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * File under the external storage root that the grid's camera cell asks the camera to write
	 * to; the CAMERA_REQUEST_CODE branch of onActivityResult reads this same file for every camera
	 * result.
	 */
	private final static String IMAGE_FILE_NAME = "faceImage.jpg";
	private HashSet<String> mDirPaths = new HashSet<String>();
	/**
	 * contribute shows this dialog, and handler cancels it on every message it receives.
	 */
	ProgressDialog progressDialog;// 该投稿到远程服务器上的进程框
	private ProgressDialog mProgressDialog;
	private RemovePhotoPopWin menuWindow; // 自定义的弹出框类
	ImageItem item = null;
	/**
	 * Each selected grid path is stored as both key and value. The item-click handler clears it
	 * before storing a path from a different cell, and done_choose copies its values into
	 * Bimp.drr.
	 */
	public Map<String, String> map = new HashMap<String, String>();
	/**
	 * Static list backing the album grid, chosen in onCreate; the click handler treats positions 0
	 * and 1 as camera and gallery launchers rather than pictures.
	 */
	static List<ImageItem> dataList;
	List<ImageBucket> dataList2;
	GridView gridView;
	
	private MyGrideView localDCIMphoto_gv;
	private MyGrideView beselectimage;
	private RelativeLayout selectdone;
	Button done_choose;
	private ImageView take_photobyself, send_back_btn,isselected;
	AlbumHelper helper;
	/**
	 * Static adapter over dataList; cancel, done_choose and GridAdapter's handler call
	 * notifyDataSetChanged on it.
	 */
	static ImageGridAdapter adapter;// 自定义的适配器

	private GridView face_shape1_gv, face_shape2_gv, picture_gv;
	private ArrayList<GridView> grids, picture_grids;
	private ViewPager viewPager;
	ImageButton faceshape, picture;
	LinearLayout ll_anniu;
	// 存放第一个页面表情的数组
	private int[] firstPageFaces;
	private String[] FirstPageFacesNames;
	// 存放第二个页面表情的数组
	private int[] secondPageFaces;
	private String[] SecondPageFaceNames;
	// 第一个表情页的图片
	private ImageView face_page1;
	// 第二个表情页的图片
	private ImageView face_page2;
	// 显示表情页的LinearLayout
	LinearLayout face_pageLayout;
	// this is picture LinearLayout
	LinearLayout picture_linearLayout;
	LinearLayout face_linearLayout;

	String content;

	/**
	 * Filled from the "jokeInfoComment" intent extra in initData.
	 */
	static JokeInfo jokeInfo;

	int currentPostion;

	int type;

	private String userName = "";

	/**
	 * Mention pattern: "@" followed by zero or more CJK ideographs, ASCII letters, digits or
	 * underscores, so a lone "@" also matches. heightLight and replaceId both use it.
	 */
	final String Match = "@([\u4e00-\u9fa5A-Za-z0-9_]*)";
	/**
	 * START and END are the map keys that getStartAndEnd uses to store match offsets as decimal
	 * strings.
	 */
	final String START = "start";
	final String END = "end";

	/**
	 * One entry per mention returned with resultCode 100; after the first, nicknames get a leading
	 * "@" and ids a trailing "@", and contribute joins each list without separators.
	 */
	private ArrayList<String> friendNick_list;
	private ArrayList<String> friendId_list;
	/**
	 * contribute replaces this with AtSomeBodyList.friendInfoMap_total. replaceId treats each key
	 * as the id that replaces the mention text "@" plus its value.
	 */
	private Map<String, String> friendInfo = new HashMap<String, String>();
	/**
	 * Holds the latest mention text from AtSomeBodyList; heightLight colors it and
	 * onActivityResult appends it to the input.
	 */
	SpannableString spannableString_friendList;

	String friendID = "";
	String friendNick = "";
	AbsoluteLayout.LayoutParams lp;

	/**
	 * Every image source that myImageGetter is asked for is appended here.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();

	public GridAdapter adapter2;
	/**
	 * Created on the UI thread, so the upload worker's messages run there. Codes 0 and 1 report
	 * failure, code 2 reports success, and all three close the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.cancel();
			switch (msg.what) {

			case 0:
				System.out.println("上传失败");
				Toast.makeText(ContributeActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				System.out.println("上传失败,图片不存在!");
				Toast.makeText(ContributeActivity.this, "上传失败,图片不存在!",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(ContributeActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			// Runs after every message, including unknown codes, so the next compose starts with
			// no picture path.
			ResourcePool.getInstance().setCurrentPicPath("");
		}
	};

	// 记录Html中出现的图片地址
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Records the source and returns null, so no drawable is supplied for it.
			mImageUrls.add(source);
			return null;
		}
	};

	/**
	 * Ignores every tag Html does not handle itself.
	 */
	Html.TagHandler tagHandler = new Html.TagHandler() {
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribute);
		ActivityUtils.getInstance().pushActivity(this);

		// initControl must run first: it binds the views, fills dataList2 and loads the emoticon
		// arrays that the steps below rely on.
		initControl();

		// Resets isContainPhoto before the bucket scan that follows.
		initData();

		try {
			// Every bucket named "Camera" makes dataList refer to that bucket's own imageList; if
			// several match, the last one wins.
			if (dataList2 != null) {
				for (int i = 0; i < dataList2.size(); i++) {
					if (dataList2.get(i) != null
							&& dataList2.get(i).bucketName != null
							&& !dataList2.get(i).bucketName.equals("null")
							&& dataList2.get(i).bucketName.equals("Camera")) {
						dataList = dataList2.get(i).imageList;
						// When DefineSession.isAddImage is set, two entries taken from the front
						// of the list are inserted at positions 0 and 1, the cells the grid click
						// handler treats as camera and gallery.
						if (DefineSession.isAddImage) {
							dataList.add(0, dataList2.get(i).imageList.get(0));
							dataList.add(1, dataList2.get(i).imageList.get(1));
						}
						isContainPhoto = true;
					}
				}
				if (!isContainPhoto) {
					// Without a Camera bucket the grid gets the first image of each bucket, in
					// bucket order.
					dataList = new ArrayList<ImageItem>();
					for (int i = 0; i < dataList2.size(); i++) {
						dataList.add(dataList2.get(i).imageList.get(0));
					}
				}
			}
		} catch (Exception e) {
			// Any failure here, such as a bucket whose imageList is empty, leaves dataList as it
			// stood; initPictureChoose then skips the grid if it is null.
			e.printStackTrace();
		}
		// initViewPager needs firstPageFaces from initControl, and initPictureChoose needs the
		// dataList chosen above.
		initViewPager(); // 表情
		// 其他 图片 @
		initPictureChoose();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the static Bimp flag, emptying drr and clearing the stored picture path keep the
		// next instance from starting with this one's chosen picture.
		Bimp.act_bool = true;
		Bimp.drr.clear();
		ResourcePool.getInstance().setCurrentPicPath("");
		
		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}
		// Clearing the values view removes the map's entries.
		map.values().clear();
		preSelectedView = null;
		
		// Both lists were created in initControl and hold this instance's mentions.
		friendNick_list.clear();
		friendId_list.clear();
	}

	/**
	 * 取消投稿
	 * 
	 * @param view
	 */
	public void cancelContribute(View view) {

		hideKeyBoard(view);
		finish();
	}

	/**
	 * 投稿
	 * 
	 * @param view
	 */
	public void contribute(View view) {

		// Length rules: with no stored picture path the text must be 20 to 2000 characters; with a
		// picture only the 2000 maximum applies, so an empty text is accepted. For example, 15
		// characters without a picture shows a toast and returns.
		hideKeyBoard(view);
		final String userName = UserUtils.getAccount(this);
		content = contributeContent.getText().toString();
		if (ResourcePool.getInstance().getCurrentPicPath() == null
				|| "".equals(ResourcePool.getInstance().getCurrentPicPath())) {
			if (content.length() < 20) {
				Toast.makeText(ContributeActivity.this, "亲，您再写点吧！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (content.length() > 2000) {
				Toast.makeText(ContributeActivity.this, "亲，您写的内容太丰富了！",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			if (content.length() > 2000) {
				Toast.makeText(ContributeActivity.this, "亲，您写的内容太丰富了！",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The dialog stays up until handler receives the worker's result message.
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("-------");
				// Loads the friend map before replaceId, which reads friendInfo.
				friendInfo = AtSomeBodyList.friendInfoMap_total;
				// content is rewritten on the worker thread, with mentions of known friends
				// replaced by ids.
				content = replaceId(Match, content);
				StringBuffer friendID_sb = new StringBuffer();
				StringBuffer friendNick_sb = new StringBuffer();
				// Joins entries with no separator, for example nicknames "x" then "@y" give "x@y".
				for (int i = 0; i < friendId_list.size(); i++) {
					friendID_sb.append(friendId_list.get(i));
				}
				for (int i = 0; i < friendNick_list.size(); i++) {
					friendNick_sb.append(friendNick_list.get(i));
				}
				
				// The picture path is read at send time, so removing the picture through
				// itemsOnClick before sending leaves it out.
				JokeProcess.uploadJokeByHttpClient(handler, upLoadUrl,
						userName, content,
						ResourcePool.getInstance().getCurrentPicPath(),
						friendID_sb.toString(), friendNick_sb.toString());
			}
		}).start();
	}

	/**
	 * 照相机采集图片
	 * 
	 * @param view
	 */
	public void openCamera(View view) {
		// The path is stored before the camera returns. An empty path produces a toast asking the
		// user to check the SD card.
		String picPath = FileHelper.openCamera(this, CAMERA_REQUEST_CODE);
		if ("".equals(picPath)) {
			Toast.makeText(ContributeActivity.this, "请检查SD卡是否存在",
					Toast.LENGTH_SHORT).show();
		} else {
			//存储当前图片的路径
			ResourcePool.getInstance().setCurrentPicPath(picPath);
		}
	}

	/**
	 * 打开相册图片
	 * 
	 * @param view
	 */
	public void openAlbum(View view) {
		// The chosen image comes back under IMAGE_REQUEST_CODE, which onActivityResult sends to
		// cropping.
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 取得相片后返回本画面
		startActivityForResult(intent, IMAGE_REQUEST_CODE);

	}

	/**
	 * 得到图片的地址
	 * 
	 * @param data
	 * @return
	 */
	public String getPicPath(Intent data) {
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		System.out.println(uri);
		// Queries only the DATA column; moveToFirst is needed before getString can read the row.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// 获得用户选择的图片路径所在列的索引值
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// 将光标移至开头 ，这个很重要，不小心很容易引起越界
		cursor.moveToFirst();
		// 最后根据索引值获取图片路径
		String path = cursor.getString(column_index);
		return path;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the preview grid opens the remove-photo popup at the bottom of selectdone,
		// raised by 50 pixels.
		case R.id.beselectimage:
			// 实例化SelectPicPopupWindow
			menuWindow = new RemovePhotoPopWin(this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(
					(View) ContributeActivity.this.findViewById(R.id.selectdone),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50); // 设置layout在PopupWindow中显示的位置
			
			break;
		case R.id.take_photobyself_iv:
			// The popup only opens when the view yields a drawing cache, which initControl
			// enabled.
			if (take_photobyself.getDrawingCache() != null) {
				// 实例化SelectPicPopupWindow
				menuWindow = new RemovePhotoPopWin(this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) ContributeActivity.this.findViewById(R.id.selectdone),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50); // 设置layout在PopupWindow中显示的位置
			}
			break;
		// Switches the bottom panel to the emoticon pager: hides the keyboard, shows the pager and
		// page dots, and hides the album grid and done bar.
		case R.id.face_linear:
			 InputMethodManager imm = (InputMethodManager)
			 this.getSystemService(INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(face_linearLayout.getWindowToken(), 0);
			 viewPager.setVisibility(View.VISIBLE);
			 face_pageLayout.setVisibility(View.VISIBLE);
			 faceshape.setVisibility(View.VISIBLE);
			 faceshape.setSelected(true);
			 picture.setSelected(false);
			 ll_anniu.setVisibility(View.VISIBLE);
			 selectdone.setVisibility(View.GONE);
			 localDCIMphoto_gv.setVisibility(View.GONE);
			 viewPager.setVisibility(View.VISIBLE);
			break;
		// Switches to the album grid and hides the emoticon pager.
		case R.id.picture_linear:
			viewPager.setVisibility(View.GONE);
			localDCIMphoto_gv.setVisibility(View.VISIBLE);
			face_pageLayout.setVisibility(View.GONE);
			faceshape.setSelected(false);
			picture.setSelected(true);
			hideKeyBoard(v);
			break;
		case R.id.atsomebody:
			Intent intent = new Intent();
			userName = UserUtils.getAccount(this);
			// Without a logged-in account, the login screen opens after 1000 ms. It is posted as a
			// Runnable, so handleMessage and its dialog cancel are not triggered.
			if ("".equals(userName)) {
				Toast.makeText(this, "请先到个人中心登录！", Toast.LENGTH_SHORT).show();
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//重定向到登录界面
						UserUtils.jumpToLoginActivity(ContributeActivity.this);
					}
				},1000);
				break;
			}
			// Request code 100, but onActivityResult matches the reply by resultCode 100.
			intent.putExtra("attype", "contribute");
			intent.setClass(getApplicationContext(), AtSomeBodyList.class);
			startActivityForResult(intent, 100);
			break;
		// Cancel drops the pending choice: empties map, hides the done bar and unmarks every grid
		// item.
		case R.id.cancel:
			map.clear();
			adapter.notifyDataSetChanged();
			selectdone.setVisibility(View.GONE);
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).isSelected = false;
				}
			}
			break;
		case R.id.done_choose:
			// The loop only writes when drr holds at most one path. It clears drr and adds the
			// path, so drr ends with the last path in list; for example [p1, p2] leaves drr as
			// [p2].
			ArrayList<String> list = new ArrayList<String>();
			Collection<String> c = map.values();
			Iterator<String> it = c.iterator();
			while (it.hasNext()) {
				list.add(it.next());
			}
			for (int i = 0; i < list.size(); i++) {
				if (Bimp.drr.size() <= 1) {
					Bimp.drr.clear();
					Bimp.drr.add(list.get(i));
				}
			}
			// Bimp.act_bool is static, and onDestroy sets it back to true. When set, a new
			// GridAdapter loads drr's picture into the preview and replaces the camera preview.
			if (Bimp.act_bool) {
				beselectimage.setSelector(new ColorDrawable(0));
				take_photobyself.setVisibility(View.GONE);
				adapter2 = new GridAdapter(getApplicationContext());
				adapter2.update();
				beselectimage.setAdapter(adapter2);
				take_photobyself.setVisibility(View.GONE);
				beselectimage.setVisibility(View.VISIBLE);
				map.clear();
			}
			// Tapping the preview offers removal through the same popup, anchored with no offset.
			beselectimage.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// 实例化SelectPicPopupWindow
					menuWindow = new RemovePhotoPopWin(
							ContributeActivity.this, itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation(
							(View) ContributeActivity.this
									.findViewById(R.id.selectdone),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // //设置layout在PopupWindow中显示的位置
				}
			});

			// Ends in the same state as the cancel button, so the album grid starts unselected
			// again.
			map.clear();
			adapter.notifyDataSetChanged();
			selectdone.setVisibility(View.GONE);
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).isSelected = false;
				}
			}
			break;
		default:
			break;
		}
	}

	/******************************* 以下代码为初始化表情相关控件且监听相应事件 ******************************/

	/**
	 * 初始化表情分页界面
	 */
	public void initViewPager() {
		// The first emoticon page has 28 cells, which needs at least 28 entries in firstPageFaces.
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		face_shape1_gv = (GridView) inflater.inflate(R.layout.face_shape_g1,
				null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", firstPageFaces[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.faceshow_layout, new String[] { "image" },
				new int[] { R.id.image });
		face_shape1_gv.setAdapter(simpleAdapter);
		face_shape1_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// Cell 27 acts as a delete key and the other cells insert an emoticon.
				if (postion == 27) {
					keyPressed();
				} else {
					// The modulo keeps the index within firstPageFaces.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), firstPageFaces[postion
									% firstPageFaces.length]);
					ImageSpan imageSpan = new ImageSpan(
							getExpressionFromResource(bitmap));
					// Drops the name's first and last character and spans the rest. For a
					// 4-character name, the 2 middle characters get the image, span 0 to 2.
					SpannableString spannableString = new SpannableString(
							FirstPageFacesNames[postion].substring(1,
									FirstPageFacesNames[postion].length() - 1));
					spannableString
							.setSpan(
									imageSpan,
									0,
									FirstPageFacesNames[postion].length() - 2,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The size span uses frontSize from initControl so that the text under the
					// image matches the input's font size.
					span_size = new AbsoluteSizeSpan(frontSize);
					spannableString.setSpan(
							span_size,
							0,
							FirstPageFacesNames[postion].length() - 2,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					contributeContent.append(spannableString);
				}

			}
		});
		grids.add(face_shape1_gv);
		face_shape2_gv = (GridView) inflater.inflate(R.layout.face_shape_g2,
				null);
		grids.add(face_shape2_gv);
		// Uses the View-based overloads. isViewFromObject compares identity, which works because
		// instantiateItem returns the grid view it adds.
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
		// The second page's cells are filled only when that page is selected, in
		// GuidePageChangeListener.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void initData() {
		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.launch);
		jokeInfo = (JokeInfo) getIntent().getSerializableExtra(
				"jokeInfoComment");
		currentPostion = getIntent().getIntExtra("currentPostion", 0);
		// Falls back to 1001 when the intent has no "type" extra.
		type = getIntent().getIntExtra("type", 1001);
		isContainPhoto = false;
	}

	public void initPictureChoose() {
		LayoutInflater inflater = LayoutInflater.from(this);
		picture_grids = new ArrayList<GridView>();
		// The inflated view is not kept; the grid used is the one in the activity layout, the same
		// view as localDCIMphoto_gv.
		inflater.inflate(R.layout.contribute_picture_choose_gv, null);
		picture_gv = (GridView) findViewById(R.id.localDCIMphoto);
		// With no dataList, the grid gets no adapter or click handling.
		if (dataList != null) {
			adapter = new ImageGridAdapter(this, dataList, mHandler1);
			picture_gv.setAdapter(adapter);
			picture_gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					item = dataList.get(position);
					final String path = dataList.get(position).imagePath;
					// Sets the tapped item's state before acting. With an empty map the item
					// counts as selected. A tap on a different cell while one is selected marks it
					// as selected, and tapping the same cell keeps its state.
					if (map.size() == 0) {
						item.isSelected = true;
					} else {
						if (dataList.get(position).isSelected) { // 重新选择
							item.isSelected = dataList.get(position).isSelected;
						} else {
							if (preSelectedView!= null && (preSelectedView != view)) {
								item.isSelected = !dataList.get(position).isSelected;
							}
						}
					}
					ImageView selected = ((ImageView) view
							.findViewById(R.id.isselected));
					// Position 0 launches the camera, which writes to IMAGE_FILE_NAME; position 1
					// launches the gallery picker. Both results go to cropping in
					// onActivityResult.
					if (position == 0) {
						// 这是通过拍照选择图片
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
						startActivityForResult(intentFromCapture,
								CAMERA_REQUEST_CODE);
					} else if (position == 1) {
						// 这是通过照片选择图片
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*"); // 设置文件类型
						intentFromGallery
								.setAction(Intent.ACTION_PICK);
						intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);
						// A gallery pick discards any grid selection.
						map.clear();
					} else {
						// 选择其他的图片
						if (preSelectedView != null && (preSelectedView != view)) {
							((ImageView) preSelectedView
									.findViewById(R.id.isselected))
									.setImageResource(-1);
							// Picking a different cell unmarks the previous cell and drops its
							// path, so only one grid picture is pending.
							map.clear();
						}
						// Example: the first tap on cell 5 with an empty map marks it, stores its
						// path, shows the done bar, then flips isSelected to false. A second tap
						// on that cell finds it unselected, unmarks it, clears map, hides the bar
						// and flips back to true.
						if (item.isSelected) {
							selected.setImageResource(R.drawable.list_xz_pre);
							map.put(path, path);
							refreControl(true);
						} else {
							if (!item.isSelected) {
								selected.setImageResource(-1);
								map.clear();
								refreControl(false);
							}
						}
						// Remembers the tapped cell so the next tap can tell a repeat tap from a
						// new cell.
						preSelectedView = view;
						item.isSelected = !item.isSelected;
					}
				}
			});
		}
	}

	/**
	 * Last tapped album cell; onDestroy sets it to null.
	 */
	private View preSelectedView;
	/**
	 * Passed to ImageGridAdapter; every message falls to the empty default case.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * 为弹出窗口RemovePhotoPopWin的实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {

			// The popup is dismissed before the tapped id is checked, whatever the choice.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.remove_photo:
				beselectimage.setVisibility(View.INVISIBLE);
				take_photobyself.setVisibility(View.GONE);
				// Removing the photo empties drr and the stored path, so contribute then needs at
				// least 20 characters of text.
				Bimp.drr.clear();
				ResourcePool.getInstance().setCurrentPicPath("");
				break;
			default:
				break;
			}
		}

	};

	Button bt, cancel;

	/**
	 * 初始化相关控件且设置Listener
	 */
	public void initControl() {
		//首先实例化DisplayMetrics类
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		dm = new DisplayMetrics();
		// Only these window display metrics are used; the two earlier assignments to dm are
		// replaced.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕的宽和高
		m_dispWidth = dm.widthPixels;
		m_dispHeight = dm.heightPixels;
		// Font size from FrontUtil, used by the emoticon size span in initViewPager.
		frontSize = FrontUtil.getFrontSize(getApplicationContext());
		iv = (ImageView) this.findViewById(R.id.my_pic);
		camera = (ImageView) this.findViewById(R.id.camera);
		openpics = (ImageView) this.findViewById(R.id.pics);
		contributeContent = (EditText) this
				.findViewById(R.id.contribute_content);
		progressDialog = MyProgressDialog.getInstance(this);
		faceshape = (ImageButton) this.findViewById(R.id.faceshape);
		face_pageLayout = (LinearLayout) this.findViewById(R.id.page_select);
		ll_anniu = (LinearLayout) this.findViewById(R.id.ll_anniu);
		picture = (ImageButton) this.findViewById(R.id.picture);
		friendId_list = new ArrayList<String>();
		friendNick_list = new ArrayList<String>();
		atsomebody = (ImageButton) this.findViewById(R.id.atsomebody);
		atsomebody.setOnClickListener(this);
		// 初始化表情
		firstPageFaces = FaceShapeImg.FirstPageFaces;
		secondPageFaces = FaceShapeImg.SecondPageFaces;
		FirstPageFacesNames = FaceShapeImg.FirstPageFacesNames;
		SecondPageFaceNames = FaceShapeImg.SecondPageFacesNames;
		face_page1 = (ImageView) findViewById(R.id.face_page1);
		face_page1.setOnClickListener(this);
		face_page2 = (ImageView) findViewById(R.id.face_page2);
		face_page2.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		try {
			// getImagesBucketList(false) runs twice; any exception leaves dataList2 null, and
			// onCreate then builds no grid list.
			if(helper != null && helper.getImagesBucketList(false) != null) {
				dataList2 = helper.getImagesBucketList(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectdone = (RelativeLayout) findViewById(R.id.selectdone);
		done_choose = (Button) findViewById(R.id.done_choose);
		done_choose.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		localDCIMphoto_gv = (MyGrideView) findViewById(R.id.localDCIMphoto);
		beselectimage = (MyGrideView) findViewById(R.id.beselectimage);
		take_photobyself = (ImageView) findViewById(R.id.take_photobyself_iv);
		isselected = (ImageView) findViewById(R.id.isselected);
		take_photobyself.setOnClickListener(this);
		// Needed for the getDrawingCache check in onClick.
		take_photobyself.setDrawingCacheEnabled(true);

		// send_back_btn
		send_back_btn = (ImageView) this.findViewById(R.id.send_back_btn);

		// the picture LinearLayout Listener
		picture_linearLayout = (LinearLayout) findViewById(R.id.picture_linear);
		picture_linearLayout.setOnClickListener(this);

		// the face LinearLayout Listener
		face_linearLayout = (LinearLayout) findViewById(R.id.face_linear);
		face_linearLayout.setOnClickListener(this);

		// Starts the screen with the soft keyboard hidden.
		hideKeyBoard(face_linearLayout);
		
		// 按屏幕分辨率调整表情区和输入框的高度
        if(720 < m_dispWidth && m_dispWidth <= 1080 && 1280 < m_dispHeight && m_dispHeight <= 1920) {
               // Size bands, lower bound exclusive, upper inclusive. Width 720 to 1080 with height
               // 1280 to 1920 sets the pager to 720 px and the input to 780. Width 480 to 720 with
               // height 800 to 1280 sets 485 and 500. Both larger sets 800 and 850. For example,
               // 1080x1920 falls in the first band; other sizes keep the layout values. The
               // existing LayoutParams objects are changed in place.
               RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams(); //取viewPager当前的布局参数
               LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) contributeContent.getLayoutParams(); //取输入框当前的布局参数
       		   linearParams1.height = 720;
       		   linearParams2.height = 780;
        } else if(480 < m_dispWidth && m_dispWidth <= 720 && 800 < m_dispHeight && m_dispHeight <= 1280) {
               RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams(); //取viewPager当前的布局参数
               LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) contributeContent.getLayoutParams(); //取输入框当前的布局参数
       		   linearParams1.height = 480+5;
       		   linearParams2.height = 500;
        } else if(m_dispWidth > 1080 && m_dispHeight > 1920){
        	RelativeLayout.LayoutParams linearParams1 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams(); //取viewPager当前的布局参数
            LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) contributeContent.getLayoutParams(); //取输入框当前的布局参数
    		   linearParams1.height = 800;
    		   linearParams2.height = 850;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every non-cancelled result is dispatched by request code. The resultCode 100 reply from
		// AtSomeBodyList is handled separately below.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Crops the gallery image and stores its file path resolved by getRealFilePath.
				startPhotoZoom(data.getData());
				String UriForData = getRealFilePath(
						getApplicationContext(),
						Uri.parse(data.getData().toString()));
				ResourcePool.getInstance().setCurrentPicPath(UriForData);

				break;
			case CAMERA_REQUEST_CODE:
				// Reads the fixed camera file whether the picture came from openCamera or the
				// grid's camera cell.
				File tempFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
				ResourcePool.getInstance().setCurrentPicPath(
						tempFile.toString());
				break;
			// The cropped bitmap only updates the preview; the upload path stored earlier stays
			// unchanged.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		// Matched by resultCode, not request code, and checked even when the switch above already
		// ran.
		if (100 == resultCode) {
			spannableString_friendList = new SpannableString(data.getExtras()
					.getString("atfriend"));
			heightLight(Match,
					getResources().getColor(R.color.button_shape), data
							.getExtras().getString("atfriend"));
			Bitmap bitmap = null;
			ImageSpan imageSpan = new ImageSpan(ContributeActivity.this,
					bitmap);

			// Appends an empty string carrying an ImageSpan over 0 to 0, then the colored mention
			// text.
			SpannableString spannableString = new SpannableString("");

			spannableString.setSpan(imageSpan, 0, 0,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			contributeContent.append(spannableString);
			contributeContent.append(spannableString_friendList);// 评论内容
			if (data.getExtras().getString("atfriend") != null
					&& !data.getExtras().getString("atfriend").trim()
							.equals("")) {
				// Drops the last character of the returned id and nickname; for example, a
				// 5-character string keeps its first 4.
				friendID = data
						.getExtras()
						.getString("atfriendId")
						.substring(
								0,
								data.getExtras()
										.getString("atfriendId")
										.length()
										- 1);
				// The first mention is stored bare and later ones carry "@", so the strings joined
				// in contribute separate them.
				if (friendId_list.size() == 0) {
					friendId_list.add(friendID);
				} else if (friendId_list.size() > 0) {
					friendId_list.add(friendID + "@");
				}
				friendNick = data
						.getExtras()
						.getString("atfriendNick")
						.substring(
								0,
								data.getExtras()
										.getString("atfriendNick")
										.length()
										- 1);
				
				if(friendNick_list.size() == 0){
					friendNick_list.add(friendNick);
				} else if(friendNick_list.size() > 0){
					friendNick_list.add("@" + friendNick);
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 320x320 result returned inline as "data", which
		// getImageToView reads under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 显示裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Shows the cropped bitmap in take_photobyself and hides the album preview grid.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			take_photobyself.setVisibility(View.VISIBLE);
			beselectimage.setVisibility(View.GONE);
			take_photobyself.setImageDrawable(drawable);
			
		}
	}

	/******************************* 以下代码为@ 操作 ******************************/

	private ArrayList<Map<String, String>> getStartAndEnd(Pattern pattern,
			String atobject) {
		// Offsets come from Matcher.start and end, with the end exclusive. For example, "hi @ab x"
		// gives start 3 and end 6.
		ArrayList<Map<String, String>> currentStart = new ArrayList<Map<String, String>>(
				0);
		Matcher matcher = pattern.matcher(atobject);
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>(0);
			map.put(START, matcher.start() + "");
			map.put(END, matcher.end() + "");
			currentStart.add(map);
		}
		return currentStart;
	}

	/**
	 * atobject must be the same text as spannableString_friendList, since offsets found in one are
	 * applied to the other. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a mention's end take
	 * its color.
	 */
	private void heightLight(String pattern, int color, String atobject) {
		Pattern mPattern = Pattern.compile(pattern);
		ArrayList<Map<String, String>> currentStart = getStartAndEnd(
				mPattern, atobject);

		for (Map<String, String> str : currentStart) {
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			spannableString_friendList.setSpan(span,
					Integer.parseInt(str.get(START)),
					Integer.parseInt(str.get(END)),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

	}

	/******************************* 以下代码为处理 表情 ******************************/

	class GuidePageChangeListener implements OnPageChangeListener {

		/**
		 * Moves the focused dot to the selected page.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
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
				// The second page is rebuilt on every selection and has two cells, which needs at
				// least two secondPageFaces.
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 2; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", secondPageFaces[i]);
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						ContributeActivity.this, listItems,
						R.layout.faceshow_layout,
						new String[] { "image" },
						new int[] { R.id.image });
				face_shape2_gv.setAdapter(simpleAdapter);
				face_shape2_gv
						.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// Cell 1 deletes and cell 0 inserts an emoticon; unlike the first
								// page, no size span is added.
								if (arg2 == 1) {
									keyPressed();
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeResource(
													getResources(),
													secondPageFaces[arg2
															% secondPageFaces.length]);
									ImageSpan imageSpan = new ImageSpan(
											getExpressionFromResource(bitmap));
									SpannableString spannableString = new SpannableString(
											SecondPageFaceNames[arg2]
													.substring(
															1,
															SecondPageFaceNames[arg2]
																	.length() - 1));
									spannableString
											.setSpan(
													imageSpan,
													0,
													SecondPageFaceNames[arg2]
															.length() - 2,
													Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									contributeContent.append(spannableString);
								}
							}
						});
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * 模拟按下删除键，删除输入框中的一个字符
	 */
	private void keyPressed() {
		// Sends a synthetic delete-key press so the input removes text as if the user pressed
		// backspace.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		contributeContent.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
	}

	/**
	 * Stores a URL, but its click does nothing.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
		}
	}
	ImageButton atsomebody;

	
	CharacterStyle span_size;
	int frontSize;

	/**
	 * 根据Uri获取图片的真实路径
	 * 
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		// Returns null for a null uri. Null or "file" schemes use the path directly, "content"
		// reads the DATA column, and any other scheme gives null.
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// The cursor is closed on every non-null query result.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Shows or hides the done/cancel bar for a pending grid choice.
	 */
	public void refreControl(boolean isshow) {
		if (isshow) {
			selectdone.setVisibility(View.VISIBLE);
		} else {
			selectdone.setVisibility(View.GONE);
		}

	}

	private String replaceId(String pattern, String atobject) {
		String replacedId = atobject;
		List<String> friendList = new ArrayList<String>();
		// Builds the "@" plus nickname forms of every known friend.
		if (friendInfo != null && friendInfo.size() != 0) {
			for (String key : friendInfo.keySet()) {
				friendList.add("@" + friendInfo.get(key));
			}
		}
		ArrayList<Map<String, String>> currentStart = getStartAndEnd(
				Pattern.compile(pattern), atobject);

		// Each match is compared with every known nickname; when several ids share a nickname, the
		// first replaceAll rewrites every occurrence and the later ones find nothing.
		for (Map<String, String> str : currentStart) {

			for (int i = 0; i < friendList.size(); i++) {

				if (friendList.get(i).equals(
						atobject.substring(Integer.parseInt(str.get(START)),
								Integer.parseInt(str.get(END))))) {
					for (String key : friendInfo.keySet()) {
						if (atobject.substring(
								Integer.parseInt(str.get(START)),
								Integer.parseInt(str.get(END))).equals(
								"@" + friendInfo.get(key))) {
							// The matched text is used as a regex. It acts literally because Match
							// admits only "@", CJK ideographs, ASCII letters, digits and
							// underscore, and none of these are regex metacharacters. replaceAll
							// also rewrites every other whole occurrence of the same mention in
							// one pass.
							replacedId = replacedId.replaceAll(
									atobject.substring(
											Integer.parseInt(str.get(START)),
											Integer.parseInt(str.get(END)))
									+ "(?![\u4e00-\u9fa5A-Za-z0-9_])",
									key + "@");
						}
					}

				}

			}

		}

		return replacedId;
	}

	/**
	 * 把表情位图转换成可插入文本的Drawable
	 * 
	 * @param bitmap
	 *            表情位图
	 */
	public Drawable getExpressionFromResource(Bitmap bitmap) {
		 // Emoticons are square, sized from the font size. Screens 480 to 720 wide and 800 to 1280
		 // high, bounds inclusive, use twice the size and others four times; for example, font
		 // size 20 gives 40 or 80 pixels.
		 Drawable drawable =null;
		int FontSize;
		if ((480 <= m_dispWidth && m_dispWidth <= 720)
				&& (800 <= m_dispHeight && m_dispHeight <= 1280)) {
			FontSize = FrontUtil.getFrontSize(getApplicationContext()) * 2;
		} else {
			FontSize = FrontUtil.getFrontSize(getApplicationContext()) * 4;
		}
		try {
			drawable = new BitmapDrawable(bitmap);
			// 设置图片的大小
			drawable.setBounds(0, 0, FontSize, FontSize);
		} catch (Resources.NotFoundException e) {
			drawable.setBounds(0, 0, FontSize, FontSize);
		}
		return drawable;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * The count follows Bimp.bmp, which loading leaves with one bitmap.
		 */
		public int getCount() {
			return Bimp.bmp.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position != Bimp.bmp.size()) {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter on the UI thread. Message 1 refreshes the album grid's static
		 * adapter, not this adapter.
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Takes the drr entry at Bimp.max, stores it as the upload path, and replaces Bimp.bmp's
		 * contents with its downsized bitmap.
		 */
		public void loading() {
			try {
				if (Bimp.drr != null && Bimp.drr.size() > 0) {
					String path = Bimp.drr.get(Bimp.max);
					System.out.println(path);
					ResourcePool.getInstance().setCurrentPicPath(path);
					Bitmap bm = Bimp.revitionImageSize(path);
					if (null != Bimp.bmp) {
						Bimp.bmp.clear();
					}
					Bimp.bmp.add(bm);
					// The saved name is the file name without folder or extension; for example,
					// "/dcim/IMG_1.jpg" gives "IMG_1".
					String newStr = path.substring(path.lastIndexOf("/") + 1,
							path.lastIndexOf("."));
					FileHelper.saveBitmap(bm, "" + newStr);

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} else {
					// An empty or null drr shows a toast and leaves Bimp.bmp and the stored path
					// unchanged.
					Toast.makeText(getApplicationContext(), "未选择图片",
							Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
