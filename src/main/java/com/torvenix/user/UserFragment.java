/*
 * Shows the signed-in user's profile page: the avatar, nickname, sex icon, level, points, coins
 * and activity counts, plus buttons that open the related screens. onCreateView reads the login
 * flag from the fragment arguments, binds every view and routes all clicks to onClick.
 * onCreateView and onResume both load the avatar from SharedPreferences and start a
 * GetIntegralAsyncTask to fetch the counts. onClick switches on the view id and sends a logged-out
 * user to the login screen instead of the requested action. The task parses the JSON reply, saves
 * the sign state, points and coins to the same preferences that sign() reads, and fills in the
 * labels.
 */
package com.torvenix.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.ui.FavCommentActivity;
import com.torvenix.ui.LoginActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.RegisterActivity;
import com.torvenix.ui.RuleActivity;
import com.torvenix.ui.UserInfoActivity;
import com.torvenix.ui.UserInfoModifyActivity;
import com.torvenix.ui.VerifyJokeActivity;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.RSAUtils;
import com.torvenix.util.UserUtils;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the listener for each clickable view, so all click handling
 * goes through onClick and its switch on view ids.
 */
public class UserFragment extends Fragment implements View.OnClickListener {
	/**
	 * 是否已经登录
	 */
	private boolean mIsLogin = false;

	/**
	 * newInstance writes the login flag under this key and onCreateView reads it back, so both
	 * must use the same key.
	 */
	private static final String ARG_IS_LOGIN = "is_login";

	private ImageView mNetworkImageView;

	private TextView mTvUserNickName;

	private TextView mTvModifyNickName;

	/**
	 * Reset in onClick to a FavCommentActivity intent on every click, so extras from an earlier
	 * click never carry over. The list helpers add their own title and type; modifyNickName
	 * replaces it with another target.
	 */
	private Intent mIntent = null;

	private Button mBtnUserMessage, mBtnUserInfo, mBtnUserSign, mBtnUserFavorite,
			mBtnUserComment, mBtnUserFocus, mBtnUserFans, mBtnUserTouGao,
			mBtnUserExchange, mBtnHotEvent, mBtnUserVerify, mBtnUserAddress,
			mBtnFrdRmd, mBtnUserMall;

	private ImageView mIBtnUserSex;

	private TextView mTvUserIntegral, mTvUserLV;

	/**
	 * Passed by modifyNickName and matched in onActivityResult; if the two drift apart, the
	 * nickname label stops refreshing after an edit.
	 */
	private static final int REQUEST_MODIFY_NICKNAME_CODE = 234;

	/**
	 * Holds the most recent task; every refresh builds a new instance because an AsyncTask can be
	 * executed only once.
	 */
	private GetIntegralAsyncTask mGetIntegralAsyncTask;

	private TextView mTvRule;

	private TextView mTvUserCoin;

	// 没登录
	private LinearLayout noLoginLinear;
	/**
	 * mBtnLogin and mBtnRegister are assigned only in DoAfterLogin, from the logged-out layout;
	 * until then they are null.
	 */
	private Button mBtnLogin, mBtnRegister, login_now;
	private TextView tv_user_title;
	private LinearLayout tv_user_nickname_linear, tv_user_title_linear;
	// 布局
	private View intentView;

	/**
	 * The flag goes into the arguments Bundle rather than a field so it survives the fragment
	 * being recreated; onCreateView depends on it being there.
	 */
	public static UserFragment newInstance(boolean isLogin) {
		UserFragment fragment = new UserFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_LOGIN, isLogin);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Read again each time the view is built; it falls back to false (logged out) when the key
		// is absent.
		mIsLogin = getArguments().getBoolean(ARG_IS_LOGIN, false);
		View rootView = inflater.inflate(R.layout.fragment_user, null);

		// A private preferences file named after the package. It must be set before the first
		// getValue call below, and it is shared with sign() and the async task.
		mPreferences = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		mBtnUserMessage = (Button) rootView.findViewById(R.id.btn_user_message);
		mBtnHotEvent = (Button) rootView.findViewById(R.id.btn_user_hot_event);
		mBtnUserExchange = (Button) rootView
				.findViewById(R.id.btn_user_exchange);
		// The exchange and address buttons are hidden but still get a click listener below, so
		// their cases in onClick can only fire if the button is shown again.
		mBtnUserExchange.setVisibility(View.GONE);
		mBtnFrdRmd = (Button) rootView.findViewById(R.id.btn_user_recommend);
		mNetworkImageView = (ImageView) rootView.findViewById(R.id.iv_user_img);
		mBtnUserComment = (Button) rootView.findViewById(R.id.btn_user_comment);
		mBtnUserFavorite = (Button) rootView
				.findViewById(R.id.btn_user_favorite);
		mBtnUserInfo = (Button) rootView.findViewById(R.id.btn_user_info);
		mBtnUserTouGao = (Button) rootView.findViewById(R.id.btn_user_tougao);
		mBtnUserVerify = (Button) rootView.findViewById(R.id.btn_user_verify);
		mBtnUserAddress = (Button) rootView.findViewById(R.id.btn_user_address);
		mBtnUserAddress.setVisibility(View.GONE);
		mBtnUserFocus = (Button) rootView.findViewById(R.id.btn_user_focus);
		mBtnUserFans = (Button) rootView.findViewById(R.id.btn_user_fans);
		mBtnUserSign = (Button) rootView.findViewById(R.id.btn_user_sign);
		mTvModifyNickName = (TextView) rootView
				.findViewById(R.id.tv_modify_user_nickname);
		mTvUserNickName = (TextView) rootView.findViewById(R.id.tv_user_nickname);
		mTvRule = (TextView) rootView.findViewById(R.id.tv_rule);
		mTvUserIntegral = (TextView) rootView
				.findViewById(R.id.tv_user_integral);
		mTvUserLV = (TextView) rootView.findViewById(R.id.tv_user_lv);
		mIBtnUserSex = (ImageView) rootView.findViewById(R.id.ibtn_user_sex);
		mBtnUserMall = (Button) rootView.findViewById(R.id.btn_user_elraro_mall);
		tv_user_title = (TextView) rootView.findViewById(R.id.tv_user_title);
		mTvUserCoin = (TextView) rootView.findViewById(R.id.tv_user_coin);
		// These image buttons sit next to the info and sign buttons; onClick passes them on to
		// those buttons.
		rootView.findViewById(R.id.ibtn_user_info).setOnClickListener(this);
		rootView.findViewById(R.id.ibtn_user_sign).setOnClickListener(this);
		tv_user_nickname_linear = (LinearLayout) rootView
				.findViewById(R.id.tv_user_nickname_linear);
		tv_user_title_linear = (LinearLayout) rootView
				.findViewById(R.id.tv_user_title_linear);
		noLoginLinear = (LinearLayout) rootView
				.findViewById(R.id.noLoginLinear);
		login_now = (Button) rootView.findViewById(R.id.login_now);
		// Setting the underline paint flag draws the modify-nickname text like a link.
		mTvModifyNickName.setPaintFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		mTvModifyNickName.setOnClickListener(this);
		mTvRule.setOnClickListener(this);
		mBtnUserSign.setOnClickListener(this);
		mBtnUserComment.setOnClickListener(this);
		mBtnUserFavorite.setOnClickListener(this);
		mBtnUserFocus.setOnClickListener(this);
		mBtnUserFans.setOnClickListener(this);
		mBtnUserInfo.setOnClickListener(this);
		mBtnUserTouGao.setOnClickListener(this);
		mBtnUserVerify.setOnClickListener(this);
		mBtnUserAddress.setOnClickListener(this);
		mNetworkImageView.setOnClickListener(this);
		mBtnFrdRmd.setOnClickListener(this);
		mBtnUserExchange.setOnClickListener(this);
		mBtnHotEvent.setOnClickListener(this);
		mBtnUserMessage.setOnClickListener(this);
		mBtnUserMall.setOnClickListener(this);
		login_now.setOnClickListener(this);
		// This logged-out layout is inflated but never attached; DoAfterLogin only looks up its
		// login and register buttons.
		intentView = inflater
				.inflate(R.layout.fragment_user_not_login, null);

		// The avatar URL comes from preferences (empty when none is stored), with nav_menu as the
		// placeholder; any exception is printed so a bad value cannot stop the view from being
		// built.
		try {
			AsynImageLoader.getInstance().showImageAsyn(mNetworkImageView,
					getValue("mi_photo"), R.drawable.nav_menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored account is encrypted with RSAUtils and appended as the acc query parameter;
		// the fetch starts whether or not mIsLogin is set.
		mGetIntegralAsyncTask = new GetIntegralAsyncTask();
		mGetIntegralAsyncTask
				.execute(new String[] { "http://mobileapi1.jokes.example/joke/userNumsJson.do?acc="
						+ RSAUtils.encrypt(getValue("mi_account")) });

		// Only one group is hidden: a logged-out user loses the nickname and title rows, and a
		// logged-in user loses the sign-in prompt panel.
		if (!mIsLogin) {
			tv_user_nickname_linear.setVisibility(View.GONE);
			tv_user_title_linear.setVisibility(View.GONE);
		} else {
			noLoginLinear.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The nickname view is non-null once onCreateView has run, so returning from another
		// screen rereads the nickname, sex, avatar and counts, picking up changes made there.
		if (mTvUserNickName != null) {
			mTvUserNickName.setText(getValue("mi_nickname"));
			// getValue returns "" instead of null, so this call cannot throw; any other value,
			// including empty, shows the second icon.
			if (getValue("mi_sex").equalsIgnoreCase("男")) {
				mIBtnUserSex.setImageResource(R.drawable.list_xbn);
			} else {
				mIBtnUserSex.setImageResource(R.drawable.list_xbnv);
			}
			try {
				AsynImageLoader.getInstance().showImageAsyn(mNetworkImageView,
						getValue("mi_photo"), R.drawable.nav_menu);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mGetIntegralAsyncTask = new GetIntegralAsyncTask();
			mGetIntegralAsyncTask
					.execute(new String[] { "http://mobileapi1.jokes.example/joke/userNumsJson.do?acc="
							+ RSAUtils.encrypt(getValue("mi_account")) });
		} else {
			mBtnLogin.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Built fresh for every click, before the switch, so helpers that use mIntent start with
		// no extras; helpers that open other screens build their own intents.
		mIntent = new Intent(getActivity(), FavCommentActivity.class);
		switch (v.getId()) {
		// Each gated case follows one pattern: when logged out, call DoAfterLogin, otherwise run
		// the action. Only btn_login, btn_register and login_now act without that check.
		case R.id.iv_user_img:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				showUserImg();
			}
			break;
		case R.id.btn_user_recommend:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				FrdRmd();
			}
			break;
		case R.id.btn_user_verify:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				verifyJoke();
			}
			break;
		case R.id.btn_user_elraro_mall:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				elraroMall();
			}
			break;
		case R.id.btn_user_hot_event:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				hotEvent();
			}
			break;
		case R.id.btn_user_message:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				myMessage();
			}
			break;
		case R.id.btn_user_tougao:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				contribute();
			}
			break;
		case R.id.btn_user_favorite:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				favorite();
			}
			break;
		case R.id.btn_user_comment:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				comment();
			}
			break;
		case R.id.btn_user_focus:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				myFocus();
			}
			break;
		case R.id.btn_user_fans:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				myFans();
			}
			break;
		case R.id.btn_user_exchange:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				myExchange();
			}
			break;
		case R.id.btn_user_address:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				address();
			}
			break;
		// These ids belong to the buttons of the detached logged-out layout, which get this
		// listener only through DoAfterLogin.
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.tv_modify_user_nickname:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				modifyNickName();
			}
			break;
		case R.id.tv_rule:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				rule();
			}
			break;
		case R.id.login_now:
			UserUtils.jumpToLoginActivity(getActivity());
			break;
		// performClick re-enters onClick with the button's id, so the icon does exactly what the
		// full button does, including the login check.
		case R.id.ibtn_user_info:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				mBtnUserInfo.performClick();
			}
			break;
		case R.id.btn_user_info:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				info();
			}
			break;
		case R.id.ibtn_user_sign:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				mBtnUserSign.performClick();
			}
			break;
		case R.id.btn_user_sign:
			if (!mIsLogin) {
				DoAfterLogin();
			} else {
				sign();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wires the login and register buttons of the detached layout to this listener, then opens the
	 * login screen through UserUtils. Repeated calls just set the same listeners again.
	 */
	private void DoAfterLogin() {
		mBtnLogin = (Button) intentView.findViewById(R.id.btn_login);
		mBtnRegister = (Button) intentView.findViewById(R.id.btn_register);
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		UserUtils.jumpToLoginActivity(getActivity());
	}

	/**
	 * MyContributeActivity is told which view to show through the flag extra: 2 here, 1 in
	 * myMessage, 0 in contribute.
	 */
	private void elraroMall() {
		Intent intent = new Intent(getActivity(), MyContributeActivity.class);
		intent.putExtra("flag", 2);
		startActivity(intent);
	}

	private void myMessage() {
		Intent intent = new Intent(getActivity(), MyContributeActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	/**
	 * RuleActivity also takes a flag extra: 8 here, 1 in address, and none in rule.
	 */
	private void hotEvent() {
		Intent intent = new Intent(getActivity(), RuleActivity.class);
		intent.putExtra("flag", 8);
		startActivity(intent);
	}

	/**
	 * 我的兑换
	 */
	private void myExchange() {
		// The type extra picks the list in FavCommentActivity: comment 1, FrdRmd 2, myFocus 3,
		// myFans 4, myExchange 5. favorite sets only the title, so it sends no type.
		mIntent.putExtra("title", getString(R.string.tv_user_exchange));
		mIntent.putExtra("type", 5);
		startActivity(mIntent);
	}

	/**
	 * 我的粉丝
	 */
	private void myFans() {
		mIntent.putExtra("title", getString(R.string.tv_user_fans));
		mIntent.putExtra("type", 4);
		startActivity(mIntent);
	}

	/**
	 * 我关注的人
	 */
	private void myFocus() {
		mIntent.putExtra("title", getString(R.string.tv_user_focus));
		mIntent.putExtra("type", 3);
		startActivity(mIntent);
	}

	/**
	 * 朋友推荐
	 */
	private void FrdRmd() {
		mIntent.putExtra("title", getString(R.string.tv_user_recommend));
		mIntent.putExtra("type", 2);
		startActivity(mIntent);

	}

	/**
	 * 显示图片
	 */
	private void showUserImg() {
		// Opens a dialog built with code 12 and a title, under the fragment tag "headimg".
		UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment
				.newInstance(12, "头像预览");
		dialogFragment.show(getFragmentManager(), "headimg");
	}

	/**
	 * 签到
	 */
	private void sign() {
		// The default is true, so when no sign state has been stored yet, the user is treated as
		// already signed: the notice dialog appears and no request is sent. Only a false value
		// saved by the task from the server's sign field triggers the sign-in request.
		boolean sign = mPreferences.getBoolean("mi_sign", true);
		if (sign) {
			// 已经签到过了
			UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment
					.newInstance(7, "温馨提示");
			dialogFragment.show(getFragmentManager(), "signed");
		} else {
			// The sign-in call reuses the counts task; the task sees signInJson.do in the URL and
			// sets signIn, which onPostExecute uses to choose its reply.
			mGetIntegralAsyncTask = new GetIntegralAsyncTask();
			mGetIntegralAsyncTask
					.execute(new String[] { "http://mobileapi1.jokes.example/joke/signInJson.do?acc="
							+ RSAUtils.encrypt(getValue("mi_account")) });
		}
	}

	/**
	 * 收货地址
	 */
	private void address() {
		Intent intent = new Intent(getActivity(), RuleActivity.class);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	/**
	 * 我的投稿
	 */
	private void contribute() {
		Intent intent = new Intent(getActivity(), MyContributeActivity.class);
		intent.putExtra("flag", 0);
		startActivity(intent);
	}

	/**
	 * 笑话审核
	 */
	private void verifyJoke() {
		Intent intent = new Intent(getActivity(), VerifyJokeActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的收藏
	 */
	private void favorite() {
		mIntent.putExtra("title", getString(R.string.tv_user_favorite));
		startActivity(mIntent);
	}

	/**
	 * 用户信息
	 */
	private void info() {
		Intent intent = new Intent(getActivity(), UserInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的吐糟
	 */
	private void comment() {
		mIntent.putExtra("title", getString(R.string.tv_user_comment));
		mIntent.putExtra("type", 1);
		startActivity(mIntent);
	}

	/**
	 * 修改昵称
	 */
	private void modifyNickName() {
		// Started for a result so that onActivityResult, keyed by REQUEST_MODIFY_NICKNAME_CODE,
		// can refresh the nickname label.
		mIntent = new Intent(getActivity(), UserInfoModifyActivity.class);
		mIntent.putExtra("title",
				getString(R.string.tv_user_modify_user_nickname));
		mIntent.putExtra("type", 0);
		startActivityForResult(mIntent, REQUEST_MODIFY_NICKNAME_CODE);
	}

	/***
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a cancelled result leaves the label unchanged; the new name is
		// read from preferences, not from the returned intent.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_MODIFY_NICKNAME_CODE) {
			mTvUserNickName.setText(getValue("mi_nickname"));
		}
	}

	/**
	 * 积分规则
	 */
	private void rule() {
		Intent intent = new Intent(getActivity(), RuleActivity.class);
		startActivity(intent);
	}

	/**
	 * 注册
	 */
	private void register() {
		// The host activity is finished first and the register screen is then started from it;
		// login() below does the same two steps in the other order.
		getActivity().finish();
		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录
	 */
	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().finish();
		startActivity(intent);
	}

	private SharedPreferences mPreferences;

	/**
	 * getValue never returns null: a missing or empty preference becomes "", so callers can
	 * concatenate the result or call string methods on it.
	 */
	private String getValue(String key) {
		String value = mPreferences.getString(key, "");
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		return value;
	}

	private String getIntegral() {
		String integral = "";
		if (mPreferences.getString("mi_integral", null) != null) {
			integral = mPreferences.getString("mi_integral", "0");
		} else {
			String miIntegral = mPreferences.getString("mi_integral", null);
			integral = RSAUtils.decrypt(miIntegral) == null ? "0" : RSAUtils
					.decrypt(miIntegral);
		}
		return integral;
	}

	/**
	 * 获取积分与签到的异步任务
	 * 
	 */
	public class GetIntegralAsyncTask extends
			AsyncTask<String, Void, JSONObject> {
		/**
		 * Set in doInBackground on any failure and read in onPostExecute on the UI thread; null
		 * means the request and the JSON parsing both succeeded.
		 */
		private String errMsg = null;
		private String error_encoding = "不支持的字符集编码";
		private String error_timeout = "连接超时";
		private String error_io = "I/O异常";
		private String error_500 = "服务器暂时不可用";
		private String error_json = "json数据出错";
		/**
		 * Worked out from the URL so that onPostExecute can tell a sign-in reply from a plain
		 * counts fetch.
		 */
		private boolean signIn = false; // 是否签到请求

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject data = null;
			HttpURLConnection connection = null;
			InputStream in = null;
			try {
				String url = params[0];
				signIn = url.contains("signInJson.do");
				System.out.println(url);
				// 使用JDK为我们提供的URLConnection对象
				connection = (HttpURLConnection) new URL(
						url).openConnection();
				// 服务器返回的响应码
				if (connection.getResponseCode() == 200) {
					in = connection.getInputStream();
					// 定义一次读取的缓存区大小
					byte buffer[] = new byte[1024];
					// read returns the number of bytes filled, from 1 to 1024, or -1 at end of
					// stream, which ends the loop.
					int len = -1; // 没有读到任何数据是返回-1
					// 开辟一个存储缓存
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// 开始循环读取数据
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					// The whole body is decoded as UTF-8 only after every chunk has been
					// collected, so a multi-byte character split across two 1024-byte reads is
					// still decoded correctly.
					StringBuffer stringBuffer = new StringBuffer(new String(out.toByteArray(), "utf-8"));
					System.out.println("stringBuffer = "
							+ stringBuffer.toString().trim());

					String resultString = stringBuffer.toString().trim();
					// Throws JSONException when the trimmed body is not a JSON object; that case
					// is reported with error_json.
					data = new JSONObject(resultString);
				} else {
					// Any status other than 200 is reported with the same server-unavailable
					// message.
					errMsg = error_500;
					System.out.println("出错");
				}
			} catch (UnsupportedEncodingException e) {
				errMsg = error_encoding;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				// UnsupportedEncodingException and SocketTimeoutException are both subclasses of
				// IOException, so they must be caught before the general IOException handler, or
				// the compiler rejects the unreachable catch.
				errMsg = error_timeout;
				e.printStackTrace();
			} catch (IOException e) {
				errMsg = error_io;
				e.printStackTrace();
			} catch (JSONException e) {
				errMsg = error_json;
				e.printStackTrace();
			} finally {
				// Runs on success and on every failure, closing the stream if it was opened and
				// then dropping the connection.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			// doInBackground never returns null. On failure onPostExecute gets an empty object,
			// and errMsg is what marks the failure.
			data = data != null ? data : new JSONObject();
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (errMsg == null) {
				// A missing integral becomes -1 and takes the error branch. For example,
				// {"integral":30,"coin":5,"level":2} stores "30" and "5" and shows level 2, "积分(
				// 30 )" and "招财币( 5 )"; absent counts show 0.
				Integer resultIntegral = result.optInt("integral", -1);
				if (resultIntegral != null && resultIntegral >= 0) {
					// Each of the three edits is committed on its own, so each one is written
					// synchronously before the labels are set.
					mPreferences
							.edit()
							.putBoolean("mi_sign", result.optBoolean("sign"))
							.commit();
					mPreferences.edit()
							.putString("mi_integral", resultIntegral.toString())
							.commit();
					mPreferences
							.edit()
							.putString("mi_coin",
									"" + result.optInt("coin", 0)).commit();
					mTvUserLV.setText("" + result.optInt("level", 0));
					mTvUserIntegral.setText("积分( " + resultIntegral + " )");
					tv_user_title.setText("段位:" + result.optString("userTitle")
							+ " ");
					mTvUserCoin.setText("招财币( "
							+ result.optInt("coin", 0) + " )");
					mBtnUserTouGao.setText("我的投稿( "
							+ result.optInt("pubcount", 0) + " )");
					mBtnUserFavorite.setText("我的收藏( "
							+ result.optInt("favcount", 0) + " )");
					mBtnUserComment.setText("我的吐槽( "
							+ result.optInt("cmtcount", 0) + " )");
					mBtnUserFocus.setText("我关注的人( "
							+ result.optInt("focuscount", 0) + " )");
					mBtnUserFans.setText("关注我的人( "
							+ result.optInt("fanscount", 0) + " )");

				} else if (isAdded()) {
					// This local variable shadows the task's errMsg field; it holds the message
					// sent by the server, not a transport error.
					String errMsg = result.optString("errMsg", null);
					if (errMsg != null && errMsg.toString().trim().length() > 0) {
						Toast.makeText(getActivity(), "errMsg = " + errMsg,
								Toast.LENGTH_SHORT).show();
					} else if (signIn) {
						UserInfoModifyDialogFragment dialogFragment = UserInfoModifyDialogFragment
								.newInstance(8, "温馨提示");
						dialogFragment.show(getFragmentManager(), "sign");
						onResume();
					}
				}
			}
		}
	}
}
