/*
 * Shows the signed-in user's profile fields and lets the user change them through
 * UserInfoModifyDialogFragment dialogs opened from the buttons. The fields are read from the app's
 * private shared preferences under "mi_*" keys. onResume copies each stored field into its text
 * view, so an edit saved by a dialog appears once this screen resumes or update is called. A new
 * photo goes from a gallery or camera result through the system crop activity into imgAndCamera.
 * That method finds the cropped image as a file path or an in-memory bitmap, scales it down,
 * writes it as a PNG to external storage and uploads it with ModifyPhotoAsyncTask. On a success
 * reply the task stores the returned photo address under "mi_photo" and shows the local file in
 * the avatar view.
 */
package com.torvenix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.user.UserInfoModifyDialogFragment;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserInfoActivity
 * @Description: 用户信息 修改
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Name of the camera capture file in the external storage root; for the camera request codes
	 * onActivityResult reads the image back from that path before cropping.
	 */
	public static final String IMAGE_FILE_NAME = "cinemaFaceImage.jpg";
	/**
	 * Request code for a gallery pick; it is public so code outside this class can start the pick
	 * with it and land in the crop branch of onActivityResult.
	 */
	public static final int REQUEST_IMG_CODE = 0xEA;
	private static final int GET_PHOTO_FAILURE = 2560 - 1408;
	private static final int REQUEST_MODIDY_PWD_CODE = 23045;
	/**
	 * The nickname and phone request codes each make onActivityResult re-read just that one
	 * preference into its text view.
	 */
	private static final int REQUEST_MODIDY_USER_NICKNAME_CODE = 23345;
	private static final int REQUEST_MODIDY_PHONE_CODE = 23845;
	/**
	 * A result with this code makes onActivityResult reload the avatar from the stored "mi_photo"
	 * address, with nav_menu as the placeholder.
	 */
	public static final int REQUEST_MODIDY_USER_PHOTO_DEFAULT_CODE = 13345;
	/**
	 * Camera capture request code; its image is read from the external-storage file named
	 * IMAGE_FILE_NAME, not from the returned intent.
	 */
	public static final int REQUEST_CAMERA_CODE = 2560 + 563;
	/**
	 * Request code that startPhotoZoom uses for the crop activity; its result is handled by
	 * imgAndCamera.
	 */
	public static final int REQUEST_CUT_CODE = 45505;
	public ImageButton mIBtnTopRight;
	private ImageButton mIBtnTopBack;
	private Button mBtnUserGender;
	private Button mBtnUserPhoto;
	private Button mBtnUsername;
	private Button mBtnUserArea;
	private Button mBtnUserBirthday;
	private Button mBtnUserPhone;
	private Button mBtnModifyPwd;
	public TextView mTvUserGender;
	private TextView mTvUserArea;
	private TextView mTvUserBirthday;
	private TextView mTvUserPhone;
	private TextView mTvUserNickName;
	private TextView mTvTitle;
	private TextView mTvAccount;
	/**
	 * Opened in initView under the package name in private mode; every getter below and the upload
	 * task read or write the user's fields through it.
	 */
	private SharedPreferences mPreferences = null;
	private ImageView mIvUserPhoto;
	/**
	 * One dialog is reused for every upload: ModifyPhotoAsyncTask shows it before the request and
	 * dismisses it when the reply arrives.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * The order of calls matters: initView assigns mIBtnTopBack, which setListener then uses, so
	 * swapping them would hit a null view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);// 设置视图
		ActivityUtils.getInstance().pushActivity(this);// 将UserInfoActivity加入到Activity管理类当中
		initView();// 查找视图
		setListener();// 设置监听器
	}

	/**
	 * @Title: setListener
	 * @Description: 设置监听器
	 * @return: void
	 */
	private void setListener() {
		// Only the back button is wired here, because initView registers the profile buttons
		// itself; this must run after initView.
		mIBtnTopBack.setOnClickListener(this);// 点击返回
	}

	/**
	 * @Title: initView
	 * @Description: 查找视图
	 * @return: void
	 */
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);// 标题
		mTvTitle.setText(R.string.tv_user_info);// [用户信息]
		// Set here because onCreate always runs before onResume, which reads every field through
		// this object.
		mPreferences = this.getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);// 返回键
		mBtnUserArea = (Button) findViewById(R.id.btn_user_area);// 用戶區域
		mBtnUserBirthday = (Button) findViewById(R.id.btn_user_birthday);// 出生日期
		mBtnUserGender = (Button) findViewById(R.id.btn_user_gender);// 性別
		mBtnUsername = (Button) findViewById(R.id.btn_user_nickname);// 用戶昵稱
		mBtnUserPhoto = (Button) findViewById(R.id.btn_user_photo);// 用戶頭像
		mBtnUserPhone = (Button) findViewById(R.id.btn_user_phone);// 用戶手機
		mTvUserArea = (TextView) findViewById(R.id.tv_user_area);
		mTvUserBirthday = (TextView) findViewById(R.id.tv_user_birthday);
		mTvUserGender = (TextView) findViewById(R.id.tv_user_gender);
		mTvUserNickName = (TextView) findViewById(R.id.tv_user_nickname);
		mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		mIvUserPhoto = (ImageView) findViewById(R.id.iv_user_img);
		mBtnModifyPwd = (Button) findViewById(R.id.btn_user_modify_pwd);
		mTvAccount = (TextView) findViewById(R.id.tv_user_account);
		
		mBtnUserArea.setOnClickListener(this);
		mBtnUserBirthday.setOnClickListener(this);
		mBtnUserGender.setOnClickListener(this);
		mBtnUsername.setOnClickListener(this);
		mBtnUserPhone.setOnClickListener(this);
		mBtnUserPhoto.setOnClickListener(this);
		mBtnModifyPwd.setOnClickListener(this);
		// Built once; its neutral cancel button only dismisses the dialog and does not cancel a
		// running upload, which still delivers its result and toast.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在和服务器通信中……");
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Runs after onCreate and again whenever the screen comes back to the foreground, so text
	 * changed by a dialog shows up; update calls it directly for the same refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mTvAccount.setText(getAccount());
		mTvUserNickName.setText(getNickName()); // 昵称
		mTvUserPhone.setText(getPhoneNum()); // 手机
		// 获取用户所在的地区
		mTvUserArea.setText(getArea()); // 区域
		mTvUserGender.setText(getGender()); // 性别
		mTvUserBirthday.setText(getBirthday()); // 出生日期
		// 头像
		try {
			// Loads the stored photo address in the background into the avatar view, using
			// nav_menu as the fallback image; any exception is only printed, so the other fields
			// still show.
			AsynImageLoader.getInstance().showImageAsyn(mIvUserPhoto, mPreferences.getString("mi_photo", ""), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns "" when no account is stored. When the stored platform matches one of two names,
	 * ignoring case, a fixed sign-in label replaces the account; otherwise the raw account text is
	 * shown.
	 */
	private CharSequence getAccount() {
		String mi_account = mPreferences.getString("mi_account", "");
		String mi_platform = mPreferences.getString("mi_platform", "");
		if ( TextUtils.isEmpty(mi_account)) 
			mi_account = "";
		else if ( !TextUtils.isEmpty(mi_platform) ) {
			if ( "Sina".equalsIgnoreCase(mi_platform)) {
				mi_account = "来自微博登陆";
			} else if ( "QQ".equalsIgnoreCase(mi_platform) ) {
				mi_account = "来自QQ登陆";
			}
		}
		return mi_account;
	}

	/**
	 * @Title: getImageUrl
	 * @Description: 获取用户头像 的链接
	 * @return: String 返回的用户头像链接地址
	 */
	private String getImageUrl() {
		// Maps a missing or empty "mi_photo" value to null rather than "", so callers test only
		// one case.
		String mi_photo = null;
		mi_photo = mPreferences.getString("mi_photo", "");
		if ( TextUtils.isEmpty(mi_photo) ) {
			mi_photo = null;
		}
		return mi_photo;
	}

	/**
	 * Dispatches by view id. Each profile button except back opens a UserInfoModifyDialogFragment
	 * built with a mode number and a title, and the dialog carries out the edit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_photo: // 更换头像
			userPhoto();
			break;
		case R.id.btn_user_nickname: // 昵称
			userNickName();
			break;
		case R.id.btn_user_phone: // 手机号码
			userPhone();
			break;
		case R.id.btn_user_gender: // 个人性别
			userGender();
			break;
		case R.id.btn_user_area: // 个人位置
			userArea();
			break;
		case R.id.btn_user_birthday: // 出生日期
			userBirthday();
			break;
		case R.id.btn_user_modify_pwd: // 修改密码
			modifyPwd();
			break;
		case R.id.ibtn_top_back: // 返回键
			back();
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: back
	 * @Description: [用户信息界面] 返回键
	 * @return: void
	 */
	private void back() {
		finish();
	}

	/**
	 * @Title: modifyPwd
	 * @Description: [用户信息界面] 修改密码
	 * @return: void
	 */
	private void modifyPwd() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(11, "密码修改");// 11
		dialogFragment.show(this.getSupportFragmentManager(), "pwd");
	}

	/**
	 * @Title: userPhoto
	 * @Description: 调用fragment 用户头像选择 
	 * @return: void
	 */
	private void userPhoto() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(1, "头像选择");
		// Shown without a tag, unlike the other dialogs, so the fragment manager cannot look it up
		// by tag.
		dialogFragment.show(this.getSupportFragmentManager(), null);
	}

	/**
	 * @Title: userNickName
	 * @Description: 调用fragment 用户修改昵称
	 * @return: void
	 */
	
	private void userNickName() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(9, "昵称修改");// 昵称修改
		dialogFragment.show(this.getSupportFragmentManager(), "name");
	}

	/**
	 * @Title: userPhone
	 * @Description: 调用fragment 用户修改手机
	 * @return: void
	 */
	
	private void userPhone() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(10, "手机修改");// 手机修改
		dialogFragment.show(getSupportFragmentManager(), "tel");
	}

	/**
	 * @Title: userGender
	 * @Description: 调用fragment 选择性别
	 * @return: void
	 */
	private void userGender() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(2, "性别");
		dialogFragment.show(getSupportFragmentManager(), "userGender");
	}

	/**
	 * @Title: userBirthday
	 * @Description: 调用fragment 用户选择生日
	 * @return: void
	 */
	private void userBirthday() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(3, "出生日期");
		dialogFragment.show(getSupportFragmentManager(), "birth");
	}
	/**
	 * @Title: userArea
	 * @Description: 调用fragment 用户选择 区域
	 * @return: void
	 */

	private void userArea() {
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment.newInstance(4, "选择城市");
		if ( !dialogFragment.isAdded() )
			dialogFragment.show(getSupportFragmentManager(), "area");
		else System.out.println("");
		
	}

	/**
	 * Any non-OK result, including a cancelled pick or crop, returns before touching the views.
	 * Otherwise each request code leads to one step: a picked or captured image goes to the
	 * cropper, a crop result goes to imgAndCamera, and the edit codes refresh one view.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( resultCode  != Activity.RESULT_OK ) {
			return;
		}
		switch (requestCode) {
		case REQUEST_IMG_CODE:
		case 65770:
			// For a gallery pick, the returned intent's data URI is the image to crop.
			Uri uri = data.getData();
			startPhotoZoom(uri);
			break;
		case REQUEST_CAMERA_CODE:
		case 68659:
			
			// The camera branch ignores the returned intent and expects the capture at the
			// external storage root under IMAGE_FILE_NAME.
			File  tempFile = new File(Environment.getExternalStorageDirectory() + "/"
					+ UserInfoActivity.IMAGE_FILE_NAME);
			startPhotoZoom(Uri.fromFile(tempFile));
			break;
		case REQUEST_CUT_CODE:
			imgAndCamera(data);
			break;
		case REQUEST_MODIDY_PHONE_CODE:
			mTvUserPhone.setText(getPhoneNum());
			break;
		case REQUEST_MODIDY_USER_NICKNAME_CODE:
			mTvUserNickName.setText(getNickName());
			break;
		case REQUEST_MODIDY_USER_PHOTO_DEFAULT_CODE:
			try {
				AsynImageLoader.getInstance().showImageAsyn(mIvUserPhoto, mPreferences.getString("mi_photo", ""), R.drawable.nav_menu);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 调用系统的裁剪功能
	 */
	public void startPhotoZoom(Uri uri) {
		// Starts the system crop activity on a square 1:1 selection scaled to 320 by 320 pixels.
		// Because "return-data" is true, the cropper may return the bitmap in the result extras
		// under "data" instead of a URI; imgAndCamera handles both cases.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// 设置裁剪的类型
		intent.putExtra("crop", "true");// 设置是否支持裁剪功能
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		this.startActivityForResult(intent, REQUEST_CUT_CODE);
	}

	/***
	 * 判断系统版本，进行不同情况获取更新的图片
	 */
	private void imgAndCamera(Intent data) {
		// Finds the cropped image either as a file path, when the result carries a URI, or as a
		// Bitmap in the extras, and passes it to the matching showSelectedImg overload; a null
		// intent does nothing.
		String imgPath = "";
		if ( data != null ) {
			Uri uri = data.getData();
			if ( uri != null ) {
				ContentResolver cr = this.getContentResolver();
				String[] proj = {Media.DATA};
				// First asks the content provider for the DATA column of the returned URI
				// directly.
				Cursor cursor = cr.query(uri, proj, null, null, null);
				// On API levels above 18, a URI path holding ":" is treated as a prefix and an id.
				// For a path ending in "image:42", _id is "42" and the external images table is
				// queried by that _ID. The first cursor is closed before it is replaced.
				if ( Build.VERSION.SDK_INT > 18 ) {
					imgPath = uri.getPath();
					if ( !TextUtils.isEmpty(imgPath) ) {
						if ( imgPath.contains(":") ) {
							String _id = imgPath.split(":")[1];
							if ( cursor != null )
								cursor.close();
							cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, proj,
									MediaColumns._ID + "=?", new String[]{_id}, null);
						}
					}
				}
				// If a query returned a row, imgPath becomes its DATA column. Otherwise it keeps
				// the raw URI path, or "" below API 19, and showSelectedImg skips it if it is
				// empty or cannot be decoded.
				if ( cursor != null && cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex(proj[0]);
					imgPath = cursor.getString(index);
				}
				if ( cursor != null )
					cursor.close();
				showSelectedImg(imgPath);// 展示选择的图片
			} else {
				// uri 为空
				Bundle bundle = data.getExtras();
				Object obj = bundle.get("data");
				if ( obj != null && obj instanceof Bitmap ) {
					Bitmap bitmap = (Bitmap) obj;
					showSelectedImg(bitmap);
				}
				
			}
		}
	}

	/**
	 * @Title: getNickName
	 * @Description: 获取昵称
	 * @return: String 
	 */
	private String getNickName() {
		// A missing or empty "mi_nickname" gives "", never null, so setText always receives a
		// string; getPhoneNum and getGender follow the same rule.
		String nickName = null;
		nickName = mPreferences.getString("mi_nickname", "");
		if ( TextUtils.isEmpty(nickName) ) {
			nickName = "";
		}
		return nickName;
	}

	/**
	 * @Title: getPhoneNum
	 * @Description: 获取手机
	 * @return: String 
	 */
	private String getPhoneNum() {
		String phoneNum = null;
		phoneNum = mPreferences.getString("mi_telnum", "");
		if ( TextUtils.isEmpty(phoneNum) )
			phoneNum = "";
		return phoneNum;
	}

	/**
	 * @Title: getArea
	 * @Description: 获取用户所在地区 开始为空
	 * @return: String 
	 */
	private String getArea() {
		// Builds "province-city" from "mi_prov" and "mi_city". A city without "@" is prefixed with
		// the province and "@": province "A" and city "B" give "A@B", then "A-B". A city already
		// holding "@", such as "A@B", is used as it is. With both empty the string is "@", which
		// split turns into an empty array, so the area stays "". An empty province with city "B"
		// gives "@B" and then "-B".
		String area = "";
		String tmpProv = mPreferences.getString("mi_prov", "");
		String provCity = mPreferences.getString("mi_city", "");
		if ( provCity != null ) {
			if ( !provCity.contains("@") ) {
				provCity = tmpProv + "@" + provCity;
			}
			System.out.println("provCity =" + provCity );
			if ( provCity.split("@").length > 1 ) {
				area = provCity.split("@")[0] + "-" + provCity.split("@")[1];
			}
		} else area=  "";
		return area;
	}

	/**
	 * @Title: getGender
	 * @Description: 获取性别
	 * @return: String 
	 */
	private String getGender() {
		String gender = null;
		gender = mPreferences.getString("mi_sex", "");
		if ( TextUtils.isEmpty(gender) ) {
			gender = "";
		}
		return gender;
	}

	/**
	 * @Title: getBirthday
	 * @Description: 获取出生日期
	 * @return: String 
	 */
	private String getBirthday() {
		// A missing or empty "mi_birthday" and the value "0-0-0" both give "". A value with "@"
		// separators is rebuilt with dashes, so "1990@5@3" becomes "1990-5-3". Any other value is
		// returned as stored.
		String birthday = null;
		birthday = mPreferences.getString("mi_birthday", null);
		if ( !TextUtils.isEmpty(birthday)) {
			System.out.println("birthday = " + birthday);
			if ( "0-0-0".equals(birthday) ) {
				birthday = "";
				return birthday;
			}
		} else {
			birthday = "";
			return birthday;
		}
		if ( birthday != null ) {
			if ( birthday.split("@").length > 1 )
				birthday = birthday.split("@")[0] + "-" + birthday.split("@")[1] + "-" + birthday.split("@")[2];
		}
		return birthday;
	}

	/**
	 * @Title: showSelectedImg
	 * @Description: 压缩从图库获取的图片并上传
	 * @return: void
	 */
	private void showSelectedImg (String imgPath) { 
		// The display density sets the target decoded size at about 90 density-independent pixels.
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		System.out.println("imgPath = " + imgPath);
		if ( !TextUtils.isEmpty(imgPath)) {
			Options opts = new Options();
			// This first decode only fills outWidth and outHeight and returns no bitmap, so the
			// sample size can be chosen before any pixels are loaded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opts);
			int imageWidth = opts.outWidth;
			int imageHeight = opts.outHeight;
			System.out.println("  imageWidth = " + imageWidth + " imageHeight = " + imageHeight);
			
			
			// Each sample factor is an image side divided by 90dp in pixels, truncated, and the
			// larger of the two is used. With density 2.0 the target is 180 pixels, so a 1440 by
			// 1080 image gives 8 and 6, and inSampleSize becomes 8.
			int widthSample = (int) (imageWidth / (90 * dMetrics.density));
			int heightSample = (int) (imageHeight / (90 * dMetrics.density));
			System.out.println("widthSample = " + widthSample + " heightSample = " + heightSample);
			
			int inSample = widthSample;
			if ( widthSample < heightSample ) {
				inSample = heightSample;
			}
			opts.inSampleSize = inSample;
			opts.inJustDecodeBounds = false;
			// An image smaller than the target gives a factor of 0, which is replaced with 2, so
			// such images are still halved when decoded.
			if ( opts.inSampleSize < 1 )
				opts.inSampleSize = 2;
			
			// A null result, from an unreadable path or format, ends the method with nothing saved
			// or uploaded.
			Bitmap newBitmap = BitmapFactory.decodeFile(imgPath, opts);
			if ( newBitmap == null )
				return;
			System.out.println("newBitmap.size = " + newBitmap.getRowBytes() * newBitmap.getHeight() );
			// Both overloads write to this same external storage path, so each new pick overwrites
			// the previous one and the upload task always sends the newest image.
			File file = new File(Environment.getExternalStorageDirectory(), "android/cache/photo.png");
			if ( !file.getParentFile().exists() ) {
				file.getParentFile().mkdirs();
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// The upload runs only when compress reports success. The bitmap is recycled
				// before the task starts because the task reads the file, not the bitmap.
				boolean saved = newBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.close();
				if ( saved )
				{
					System.out.println("保存图片成功");
					// A missing "mi_id" is sent as the literal string "null".
					String userId = mPreferences.getString("mi_id", "null");
					newBitmap.recycle();
					new ModifyPhotoAsyncTask(file).execute(new String[]{userId});// 调用异步类
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Title: showSelectedImg
	 * @Description: 显示图库返回的图片 bitmap
	 * @param bitmap 图库返回的图片
	 * @return: void
	 */
	private void showSelectedImg(Bitmap bitmap ) { 
		// The returned bitmap is scaled to a fixed 90 by 90 pixels, ignoring density, before the
		// same save and upload steps as the path overload.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 90, 90, true);
		System.out.println("newBitmap.size = " + newBitmap.getRowBytes() * newBitmap.getHeight() );
		File file = new File(Environment.getExternalStorageDirectory(), "android/cache/photo.png");
		if ( !file.getParentFile().exists() ) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean saved = newBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.close();
			if ( saved )
			{
				System.out.println("保存图片成功");
				String userId = mPreferences.getString("mi_id", "null");
				newBitmap.recycle();
				new ModifyPhotoAsyncTask(file).execute(new String[]{userId});// 调用异步类
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uploads the saved PNG on a background thread, then parses the JSON reply on the main thread.
	 * When a step fails, doInBackground stores a user-facing message in errMsg and returns null.
	 * onPostExecute reads errMsg only after doInBackground has finished, so the two never touch it
	 * at the same time.
	 */
	private class ModifyPhotoAsyncTask extends AsyncTask<String, Void, String> {
		private File file;
		/**
		 * Set only on failure. It stays null for a success reply and for a null data argument, and
		 * in that last case a null result shows no toast.
		 */
		private String errMsg = null;
		private String error_encoding = "不支持的字符集编码";
		private String error_timeout = "连接超时";
		private String error_io = "I/O异常";
		private String error_500 = "服务器暂时不可用";
		public ModifyPhotoAsyncTask(File file) {
			super();
			this.file = file;
		}  

		@Override
		protected String doInBackground(String... data) {
			// Sends a multipart POST with the fields userId, ext and img; if the file is missing,
			// errMsg is set and nothing is sent.
			HttpClient httpClient = null;
			String resultString = null;
			if ( data != null ) {
				try {
					httpClient = new DefaultHttpClient();
					String uri = "http://mobileapi1.example/photoUpload";
					HttpPost httpPost = new HttpPost(uri);
					MultipartEntity me = new MultipartEntity();
					String miUserName = data[0];
					me.addPart("userId", new StringBody(miUserName));
					if ( !file.exists() ) {
						errMsg = "图片不存在";
					} else {
						me.addPart("ext", new StringBody("png"));
						me.addPart("img", new FileBody(file));
						httpPost.setEntity(me);
						HttpResponse response = httpClient.execute(httpPost);
						// Any status other than 200 is reported with the server-unavailable
						// message. A 200 body is read whole in 1024-byte chunks and decoded as
						// UTF-8 only after all bytes have arrived, so a multi-byte character split
						// across chunks stays intact.
						if ( response.getStatusLine().getStatusCode() == 200 ) {
							InputStream is = response.getEntity().getContent();
							byte[] bt = new byte[1024];
							int len = -1;
							StringBuffer mBuffer = new StringBuffer();
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							try {
								while((len=is.read(bt)) != -1) {
									bos.write(bt, 0, len);
								}
							} finally {
								is.close();
							}
							mBuffer.append(new String(bos.toByteArray(), "utf-8"));
							System.out.println("stringBuffer = "+  mBuffer.toString().trim());
							resultString = mBuffer.toString().trim();
						} else { 
							errMsg = error_500;
							System.out.println("出错");
						}
					} 
				} catch (UnsupportedEncodingException e) {
					errMsg = error_encoding;
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					errMsg = error_timeout;
					e.printStackTrace();
				} catch (IOException e) {
					errMsg = error_io;
					e.printStackTrace();
				} finally {
					if ( httpClient != null )
						httpClient.getConnectionManager().shutdown();
				}
			}
			return resultString;
		}
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground starts.
			mProgressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses only if the dialog is still showing, since its cancel button may already
			// have closed it.
			if ( mProgressDialog.isShowing() )
				mProgressDialog.dismiss();
			// Only a null result can lead to the error toast; a non-null reply that is not valid
			// JSON is only printed, and the user sees nothing.
			if ( result == null ) {
				if ( errMsg != null ) {
					Toast.makeText(UserInfoActivity.this.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					JSONObject jsonData = new JSONObject(result);
					handleModify(jsonData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * The reply field "result" decides the outcome: "1" passes "value" to modifySuccess, and
		 * "0" shows a fixed failure toast. Any other code, or a missing field (optString gives
		 * ""), shows nothing.
		 */
		private void handleModify(JSONObject result) {
			if ( result != null ) {
				String resultCode = result.optString("result");
				if ( "1".equals(resultCode) ) {// 修改成功
					String value = result.optString("value");
					modifySuccess(value);
				} else if ( "0".equals(resultCode) ) {// 修改失败
					String failureCause = result.optString("errMsg");
					if ( failureCause != null ) {
						failureCause = RSAUtils.decrypt(failureCause);
						if ( failureCause != null )
							failureCause = failureCause.split("<br/>")[0];
						failureCause = "修改失败,失败原因 :: " + failureCause;
					}
					Toast.makeText(UserInfoActivity.this.getApplicationContext(), "头像修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		/**
		 * Stores the server's new photo address under "mi_photo" so that onResume and the
		 * default-photo result load it later. It also shows the uploaded local file right away
		 * instead of waiting for a download; commit writes synchronously on the main thread.
		 */
		private void modifySuccess(String newValue) {
			Toast.makeText(getApplicationContext(), "头像修改成功", Toast.LENGTH_SHORT).show();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			mPreferences.edit().putString("mi_photo", newValue).commit(); // 成功，保存新的头像地址
			mIvUserPhoto.setImageBitmap(bitmap);
		}
	}

	/**
	 * Re-runs onResume so every profile view is refreshed from preferences.
	 */
	public void update() { 
		onResume();
	}
}
