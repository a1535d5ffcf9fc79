/*
 * A single screen whose content and header depend on the integer "flag" extra. initView sets the
 * title and shows the widgets for that mode, then onCreate places a UserFragment (flag 4) or a
 * MainFragment built from the flag into frame_container. For flag 3 the screen shows another
 * user's profile: onResume starts a GetDataTask that fetches the profile as JSON, and
 * onPostExecute fills the header and stores the follow relation. The follow button reuses the same
 * task. It sets flag to 4 so the reply is read as a follow status, and onPostExecute then puts
 * flag back to 3 and reloads the profile when the reply reports success.
 */
package com.torvenix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.user.MainFragment;
import com.torvenix.user.UserFragment;
import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContributeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTvTitle,myAddress_tv;
	private ImageView mIBtnContribute,mIvUserImg,mIvUserSex;
	private ImageButton mIBtnTopBack;
	public ImageView mIBtnTopRight;
	private Button mBtnDel, mBtnSelectAll,mBtnFocus;
	private LinearLayout mBottomLinearLayout,head;
	private LinearLayout LinearButtons;
	private TextView tv_user_title,mTvUserNickName,mTvUserLv,mTvUserCoin,mTvUserIntegral,mTvRule;

	/**
	 * Toggled by topRight in every mode except 4, and it decides whether the bottom delete/select
	 * bar is shown.
	 */
	private boolean isEdit = false;
	private boolean mIsLogin = false;
	/**
	 * Read from the intent, but focus() and onPostExecute also change it at runtime, so its value
	 * when a task finishes decides how that task's result is read.
	 */
	private int flag=0;
	private static final String ARG_IS_LOGIN = "is_login";
	private SharedPreferences mPerferences;
	/**
	 * Null until the first flag-3 profile load completes; focus() does nothing while it is null.
	 */
	private String relation;
	/**
	 * Set only in flag-3 mode, from the "userId" extra.
	 */
	private String userId;
	private int scrollX;
	private int scrollY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contribute);
		ActivityUtils.getInstance().pushActivity(this);
		// Must be read before initView, which branches on it. initView also creates mPerferences,
		// which the flag-4 branch below needs.
		flag=getIntent().getIntExtra("flag", 0);
		initView();
		setListener();
		// After recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second one into the container.
		if(savedInstanceState==null){
			if(flag==4){
				getSupportFragmentManager().beginTransaction().add(R.id.frame_container, UserFragment.newInstance(mPerferences.getBoolean(ARG_IS_LOGIN, false))).commitAllowingStateLoss();
			}else{
				getSupportFragmentManager().beginTransaction().add(R.id.frame_container, MainFragment.newInstance(flag)).commitAllowingStateLoss();			
			}
		}
	}
	@Override
	protected void onResume() {
		// Runs on every resume, so the profile and follow state reload when the user returns, for
		// example after signing in on the flag-4 screen that focus() opens.
		if(flag==3){
			new GetDataTask().execute("http://api.jokeservice.example/joke/userInfoJson.do?id="+userId+"&acc="+RSAUtils.encrypt(mPerferences.getString("mi_account", "")));
		}
		super.onResume();
	}

	private void initView() {
		mPerferences=getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		// Stores the encrypted account string in a static field on JokeApplication every time this
		// screen is created, in every mode.
		JokeApplication.accout=RSAUtils.encrypt(mPerferences.getString("mi_account", ""));
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mTvTitle.setText(R.string.tv_user_contribute);
		myAddress_tv= (TextView) findViewById(R.id.myAddress);
		findViewById(R.id.noLoginLinear).setVisibility(View.GONE);
		if(flag==1){
			mTvTitle.setText(R.string.tv_user_message);
		}else if(flag==2){
			mTvTitle.setText(R.string.tv_user_elraro_mall);
			myAddress_tv.setVisibility(View.VISIBLE);
			myAddress_tv.setOnClickListener(this);		
		}else if(flag==3){
				mTvTitle = (TextView) findViewById(R.id.tv_top_title);
				userId=getIntent().getStringExtra("userId");
				// Also saves the viewed user's id in preferences under "userId".
				mPerferences.edit().putString("userId", userId).commit();
				mTvTitle.setText(R.string.tv_private_center);
		        head=(LinearLayout) findViewById(R.id.head);
				head.setVisibility(View.VISIBLE);
				mIvUserImg=(ImageView) findViewById(R.id.iv_user_img);
				mTvUserNickName=(TextView) findViewById(R.id.tv_user_nickname);
				mTvUserLv=(TextView) findViewById(R.id.tv_user_lv);
				mIvUserSex=(ImageView) findViewById(R.id.ibtn_user_sex);
				mTvUserIntegral=(TextView) findViewById(R.id.tv_user_integral);
				mTvUserCoin=(TextView) findViewById(R.id.tv_user_coin);
				mTvRule=(TextView) findViewById(R.id.tv_rule);
				mTvRule.setVisibility(View.GONE);
				LinearButtons=(LinearLayout) findViewById(R.id.linear_buttons);
				LinearButtons.setVisibility(View.GONE);
				mBtnFocus=(Button) findViewById(R.id.btn_focus);
				mBtnFocus.setVisibility(View.VISIBLE);

				mBtnFocus.setOnClickListener(this);
				tv_user_title = (TextView) findViewById(R.id.tv_user_title);
		}
		mIBtnContribute = (ImageView) findViewById(R.id.ibtn_top_contribute);
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
		mIBtnTopRight = (ImageView) findViewById(R.id.ibtn_top_right);
		mIBtnTopRight.setImageResource(R.drawable.ic_user_top_right);

		mBottomLinearLayout = (LinearLayout) findViewById(R.id.linear_bottom_container);
		mBtnDel = (Button) findViewById(R.id.btn_del);
		mBtnSelectAll = (Button) findViewById(R.id.btn_select_all);
		// This overrides the title set at the top of initView for the user-center mode.
		if(flag==4){
			mTvTitle.setText(R.string.tv_user_center);
			mIBtnContribute.setVisibility(View.VISIBLE);
			mIBtnTopRight.setImageResource(R.drawable.btn_item_setting_drawable_left_selector);
			mIBtnTopRight.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		mIBtnContribute.setOnClickListener(this);
		mIBtnTopBack.setOnClickListener(this);
		mIBtnTopRight.setOnClickListener(this);
		mBtnDel.setOnClickListener(this);
		mBtnSelectAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_top_back:
			finish();
			break;
		case R.id.myAddress:
			Intent intent=new Intent(this,RuleActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.ibtn_top_right:
			topRight();			
			break;
		case R.id.ibtn_top_contribute:
			contribute();
			break;
		case R.id.btn_focus:
			focus();
			break;
		}
	}

	private void contribute() {
		startActivity(new Intent(this, ContributeActivity.class));
	}
	private void focus(){
		// An empty "mi_id" means no signed-in user. Instead of following, this opens this same
		// screen in user-center mode.
		if(mPerferences.getString("mi_id", "").toString().trim().length()==0){
			Intent intent=new Intent(this,MyContributeActivity.class);
			intent.putExtra("flag", 4);
			startActivity(intent);
		}else if(relation!=null){
			// relation 1/2: already followed, so unfollow; 3/4: not followed, so follow
			if(relation.equalsIgnoreCase("1")||relation.equalsIgnoreCase("2")){
				// Switching flag to 4 before the request makes onPostExecute treat the reply as a
				// follow status rather than profile data.
				flag=4;
				new GetDataTask().execute("http://api.jokeservice.example/joke/delFocusJson.do?from="+RSAUtils.decrypt(mPerferences.getString("mi_id", ""))+"&to="+userId);
			}else if(relation.equalsIgnoreCase("3")||relation.equalsIgnoreCase("4")){
				flag=4;
				new GetDataTask().execute("http://api.jokeservice.example/joke/focusJson.do?from="+RSAUtils.decrypt(mPerferences.getString("mi_id", ""))+"&to="+userId);
			}
		}
	}

	private void topRight() {
		if(flag == 4){
			startActivity(new Intent(this, SettingsActivity.class));
		}else{
			// In every mode except 4 this toggles edit mode, and each toggle replaces the fragment
			// with MainFragment.newInstance(0) whatever the current flag is.
			if (!isEdit) {
				// edit mode
				mBottomLinearLayout.setVisibility(View.VISIBLE);
			} else {
				// normal mode
				mBottomLinearLayout.setVisibility(View.GONE);
			}
			isEdit = !isEdit;

			getSupportFragmentManager()
					.beginTransaction()
				.replace(R.id.frame_container,
						MainFragment.newInstance(0)).commitAllowingStateLoss();
		}
	}
	/**
	 * Fetches the single URL passed in and returns a list holding one parsed JSONObject on
	 * success, or nothing.
	 */
	public class GetDataTask extends AsyncTask<String, Void, LinkedList> {
		@Override
		protected LinkedList doInBackground(String... params) {
			String url=params[0];
			LinkedList list=new LinkedList<>();
			HttpURLConnection connection=null;
			try {
				connection=(HttpURLConnection) new URL(url).openConnection();
				// The read timeout is 5 seconds and the connect timeout is 20 seconds.
				connection.setReadTimeout(5000);
				connection.setConnectTimeout(20000);
				// A non-200 response leaves the list empty, as does any exception caught below, so
				// callers treat an empty list as failure.
				if (connection.getResponseCode()==200) {
					InputStream in=connection.getInputStream();
					try {
						byte[] buffer=new byte[4096];
						ByteArrayOutputStream out=new ByteArrayOutputStream();
						// Reads the whole body into memory in 4096-byte chunks until read returns
						// -1.
						for (int len=0;(len=in.read(buffer))!=-1;) {
							out.write(buffer, 0, len);
						}
						// The body is decoded as UTF-8 and trimmed. If it is not a JSON object, a
						// JSONException leaves the list empty.
						JSONObject jsonObject=new JSONObject(out.toString("UTF-8").trim());
						list.add(jsonObject);
					} finally {
						in.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (connection!=null) {
					connection.disconnect();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(LinkedList result) {
			// This branch handles a profile reply: flag is 3 and data arrived.
			if(flag==3&&result.size()>0){
				JSONObject jsonObject = (JSONObject) result.get(0);
				relation = jsonObject.optString("relation");
				// Any relation value outside 1 to 4, including the empty string optString gives
				// for a missing key, leaves the button text unchanged.
				if(relation.equalsIgnoreCase("1")||relation.equalsIgnoreCase("2")){
					mBtnFocus.setText(R.string.btn_user_head_del_focus);
				}else if(relation.equalsIgnoreCase("3")||relation.equalsIgnoreCase("4")){
					mBtnFocus.setText(R.string.btn_user_head_focus);
				}
				// Without a nested "user" object the header is left as it was, but relation has
				// already been updated above.
				jsonObject=jsonObject.optJSONObject("user");
				if(jsonObject==null){
					return;
				}
				try {
					AsynImageLoader.getInstance().showImageAsyn(mIvUserImg, jsonObject.optString("photo"),R.drawable.nav_menu);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// optString gives an empty string rather than null for a missing key, so the title
				// becomes the nickname or an empty string.
				mTvTitle.setText(jsonObject.optString("nickname")!=null?jsonObject.optString("nickname"):"");
	            mTvUserNickName.setText(jsonObject.optString("nickname"));
	            // optInt yields 0 when "level" is missing or not numeric, and the same holds for
	            // coin and integral below.
	            mTvUserLv.setText(""+jsonObject.optInt("level"));
	            tv_user_title.setText("段位:"+jsonObject.optString("userTitle")+" ");
	            mTvUserCoin.setText("招财币("+jsonObject.optInt("coin")+")");
				// A "sex" value matching this fixed string picks the first icon. Anything else,
				// including a missing value, gets the second.
				if(jsonObject.optString("sex").equalsIgnoreCase("男")){
					mIvUserSex.setImageResource(R.drawable.list_xbn);
				}else{
					mIvUserSex.setImageResource(R.drawable.list_xbnv);
				}
				mTvUserIntegral.setText("积分("+jsonObject.optInt("integral")+")");
			}else if(flag==4){
				// For a follow or unfollow reply, only a "result" of "1" counts as success. For
				// example, {"result":"1"} sets flag to 3 and reloads the profile, which refreshes
				// relation and the button text. An empty list gives a null status and shows the
				// failure toast.
				String status=result.size()>0?((JSONObject) result.get(0)).optString("result"):null;
				// Resetting flag before the reload lets the reloaded data be parsed as a profile.
				flag=3;
				if("1".equalsIgnoreCase(status)){
					new GetDataTask().execute("http://api.jokeservice.example/joke/userInfoJson.do?id="+userId+"&acc="+RSAUtils.encrypt(mPerferences.getString("mi_account", "")));
				}else{
					Toast.makeText(MyContributeActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
				}
			}else if(flag==3){
				Toast.makeText(MyContributeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

}
