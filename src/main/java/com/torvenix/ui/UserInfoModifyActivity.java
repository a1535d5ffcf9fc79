/*
 * Edits one account field chosen by the "type" extra: 0 the nickname, 1 the password (with a
 * confirmation field), 2 the phone number. save checks the input and sets mModifyType. modifyInfo
 * then builds a GET request whose account, new value and field name each pass through
 * RSAUtils.encrypt, and ModifyAsyncTask fetches it off the main thread. Back on the UI thread the
 * JSON reply goes to handleModify, which on result "1" calls modifySuccess to store the returned
 * value in the package-named SharedPreferences and finish with RESULT_OK. mModifyType is shared
 * between save and modifySuccess, so it must be set before the request is sent.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.util.ActivityUtils;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModifyActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	public TextView mTvTitle;
	public Button mBtnTopSave;
	public ImageButton mIBtnClearText;
	public EditText mEtUserinfo1;
	public EditText mEtUserinfo2;
	private String mTitle;
	private ImageButton mIBtnTopBack;
	private SharedPreferences mPreferences;
	private ProgressDialog mProgressDialog;
	/**
	 * Read from the "type" extra, which defaults to 0 when absent. Any value other than 1 or 2
	 * keeps the plain nickname layout, and save sends the text with no check.
	 */
	private int mType = 0;
	/**
	 * Sent as the act parameter and checked again in modifySuccess. save only ever assigns "pwd"
	 * or "tel", so a nickname edit relies on this initial value.
	 */
	private String mModifyType = "name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_modify);
		ActivityUtils.getInstance().pushActivity(this);
		mTitle = getIntent().getStringExtra("title");
		mType = getIntent().getIntExtra("type", 0);
		initView();
		switch (mType) {
			case 1:
				// 修改密码
				mEtUserinfo1.setHint(getString(R.string.tv_user_new_pwd_hint));
				// The password variation only takes effect together with a class flag, so both are
				// set to get masked text input.
				mEtUserinfo1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
				// The second field is shown only for passwords, where save compares the two
				// entries.
				mEtUserinfo2.setVisibility(View.VISIBLE);
				break;
			case 2:
				//修改手机号码
				mEtUserinfo1.setInputType(InputType.TYPE_CLASS_PHONE);
				mEtUserinfo1.setHint(getString(R.string.tv_user_new_phone_hint));
				break;
			default:
				break;
		}
		mTvTitle.setText(mTitle);
		mIBtnTopBack.setOnClickListener(this);
		mBtnTopSave.setOnClickListener(this);
		mEtUserinfo1.addTextChangedListener(this);
		mIBtnClearText.setOnClickListener(this);
		// This is the same preferences file that modifyInfo reads mi_account from and
		// modifySuccess writes to.
		mPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The thread's run body is empty, so it ends as soon as it starts.
		uploadThread.start();
	}

	private void initView() {
		mEtUserinfo1 = (EditText) findViewById(R.id.et_userinfo1);
		mEtUserinfo2 = (EditText) findViewById(R.id.et_userinfo2);
		mIBtnClearText = (ImageButton) findViewById(R.id.ibtn_clear_text);
		mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mBtnTopSave = (Button) findViewById(R.id.btn_register_login_save);
		mBtnTopSave.setVisibility(View.VISIBLE);
		mBtnTopSave.setText(R.string.tv_save);
		// The dialog is shown in ModifyAsyncTask.onPreExecute and dismissed in onPostExecute. Its
		// Cancel button only dismisses it, so the request keeps running and its reply is still
		// handled.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在和服务器通信中……");
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_clear_text:
				clear();
				break;
			case R.id.ibtn_top_back:
				back();
				break;
			case R.id.btn_register_login_save:
				save();
				break;
			default:
				break;
		}
	}

	private void clear() {
		mEtUserinfo1.setText("");
	}

	/**
	 * Each failed check shows a toast and returns before modifyInfo, so no request is sent. When
	 * all checks pass, text1 is sent exactly as typed.
	 */
	private void save() {
		// The keyboard is hidden first so that any toast below is not covered by it.
		hideSoftKeyBoard();
		String text1 = mEtUserinfo1.getText().toString();
		String text2 = null;
		Intent intent = new Intent();
		switch (mType) {
			case 0:
				if (!TextUtils.isEmpty(mEtUserinfo1.getText())) {
					intent.putExtra("new_name", text1);
				} else {
					Toast.makeText(this, "用户昵称不可以空", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case 1:
				// 修改密码,验证两次输入的密码是否相同
				if (!TextUtils.isEmpty(mEtUserinfo1.getText())) {
					text2 = mEtUserinfo2.getText().toString();
					// The entries must match exactly, including case and spaces. An empty
					// confirmation fails here because text1 is already known to be non-empty.
					if (text1.equals(text2)) {
						mModifyType = "pwd";
					} else {
						Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(this, "密码不可以空", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case 2:
				if (!TextUtils.isEmpty(mEtUserinfo1.getText())) {
					String telNum = mEtUserinfo1.getText().toString().trim();
					// The check runs on the trimmed text, so leading and trailing spaces pass, but
					// a "+" or an inner space is rejected.
					if (!TextUtils.isDigitsOnly(telNum)) {
						Toast.makeText(this, "手机号码只可以为数字", Toast.LENGTH_SHORT).show();
						return;
					}
					// Length is checked before the pattern: ten digits get the length toast,
					// eleven go on to tv_phone_reg. find() accepts a match anywhere in the text
					// unless the pattern itself is anchored.
					if (telNum.length() == 11) {
						Pattern p = Pattern.compile(getString(R.string.tv_phone_reg));
						Matcher matcher = p.matcher(telNum);
						if (matcher.find()) {
							mModifyType = "tel";
						} else {
							Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(this, "手机号码的长度应该是11位", Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(this, "手机号码不可以空", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			default:
				break;
		}

		modifyInfo(text1);
	}

	/**
	 * The stored mi_account is decrypted and then encrypted again before use. When no account is
	 * stored, the literal "helloworld" is passed in its place.
	 */
	private void modifyInfo(String newInfo) {
		ModifyAsyncTask asyncTask = new ModifyAsyncTask();
		String mi_account = mPreferences.getString("mi_account", "helloworld");
		String account = RSAUtils.decrypt(mi_account);
		String miAcc = RSAUtils.encrypt(account);
		String miValue = RSAUtils.encrypt(newInfo);
		String miAct = RSAUtils.encrypt(mModifyType);
		String modifyUrl = "http://passport.joke-service.example/service/updateFieldJson.do?act=" + miAct
				+ "&value=" + miValue + "&acc=" + miAcc;
		asyncTask.execute(modifyUrl);
	}

	/**
	 * doInBackground returns the trimmed body, or null with errMsg set. errMsg is written on the
	 * worker thread and read in onPostExecute, which AsyncTask runs only after doInBackground
	 * finishes. A task runs once, so modifyInfo creates a new one for each save.
	 */
	public class ModifyAsyncTask extends AsyncTask<String, Void, String> {

		private String error_timeout = "连接超时";
		private String error_io = "I/O异常";
		private String errMsg = null;
		private String error_encoding = "不支持的字符集编码";
		private String error_500 = "服务器暂时不可用";

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			if (params != null) {
				HttpURLConnection connection = null;
				InputStream in = null;
				try {
					String url = params[0];
					URL u = new URL(url);
					connection = (HttpURLConnection) u.openConnection();
					int responseCode = connection.getResponseCode();
					// Only status 200 is read. Every other status shows the "server unavailable"
					// message.
					if (responseCode == 200) {
						in = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						// The whole body is buffered before decoding as UTF-8, so a multi-byte
						// character split across two 1024-byte reads is still decoded correctly.
						StringBuffer stringBuffer = new StringBuffer(new String(out.toByteArray(), "utf-8"));
						System.out.println("stringBuffer = " + stringBuffer.toString().trim());
						resultString = stringBuffer.toString().trim();
					} else {
						errMsg = error_500;
						System.out.println("出错");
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
			}
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result == null) {
				if (errMsg != null) {
					Toast.makeText(UserInfoModifyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					JSONObject response = new JSONObject(result);
					handleModify(response);
				} catch (JSONException e) {
					Toast.makeText(UserInfoModifyActivity.this, "服务器端返回的不是格式良好的json数据", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * RESULT_OK is returned even when nothing was saved.
	 */
	private void back() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * client.execute blocks, so this must run off the main thread. Looper.prepare lets a Toast be
	 * created on that worker thread, and Looper.loop then blocks the thread until its looper
	 * quits. Every exception, including a second Looper.prepare on the same thread, is swallowed
	 * by the empty catch.
	 */
	public void uploadJokeByHttpClient(String upLoadUrl, String username, String jokeContent,
			String jokeImgPath) {
		try {

			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(upLoadUrl);
			MultipartEntity entity = new MultipartEntity();
			String miUserName = RSAUtils.encrypt(username);
			entity.addPart("acc", new StringBody(miUserName));
			// An empty path sends no image part, but the "ext" part is still added.
			if (!"".equals(jokeImgPath)) {
				File file = new File(jokeImgPath);
				if (!file.exists()) {
					Looper.prepare();
					Toast.makeText(getApplicationContext(), "图片不存在", Toast.LENGTH_SHORT).show();
					Looper.loop();
					return;
				}
				FileBody fileBody = new FileBody(file);
				entity.addPart("img", fileBody);
			}
			entity.addPart("ext", new StringBody("image/png"));
			entity.addPart("brief", new StringBody(jokeContent));
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			int stateCode = response.getStatusLine().getStatusCode();
			String tempLine = null;
			StringBuffer stringBuffer = new StringBuffer();
			if (stateCode == 200) {// 请求响应
				HttpEntity mhttpEntity = response.getEntity();
				if (mhttpEntity != null) {
					InputStream is = mhttpEntity.getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					while ((tempLine = br.readLine()) != null) {
						stringBuffer.append(tempLine);
					}
				}
			}
			// With a non-200 status the buffer stays empty, so new JSONObject("") throws and the
			// catch ends the method.
			httpPost.abort();
			JSONObject jsonObject = new JSONObject(stringBuffer.toString());
			String errorMsg = jsonObject.optString("errMsg");
			System.out.println("errorMsg = " + RSAUtils.decrypt(errorMsg));
			System.out.println("stringBuffer = " + stringBuffer.toString());
			String result = jsonObject.optString("result");
			if ("1".equals(result)) {
				Looper.prepare();
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard() {
		InputMethodManager mInputMethodService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mInputMethodService.isActive()) {
			mInputMethodService.hideSoftInputFromWindow(mEtUserinfo1.getWindowToken(), 0);
		}
	}

	/**
	 * 处理服务器端返回的修改用户信息结果
	 * 
	 * @param response
	 */
	private void handleModify(JSONObject response) {
		if (response != null) {
			String result = response.optString("result");
			if ("1".equals(result)) {
				String value = response.optString("value");// 拿到新的值
				modifySuccess(value);
			} else if ("0".equals(result)) {
				String errorMsg = response.optString("errMsg");
				if (!TextUtils.isEmpty(errorMsg)) {
					String tmp = RSAUtils.decrypt(errorMsg);
					if (tmp != null) {
						String[] split = tmp.split("<br/>");
						tmp = split[0];
					}
					errorMsg = "修改失败,失败原因 :: " + tmp;
				} else {
					errorMsg = "修改失败";
				}
				Toast.makeText(UserInfoModifyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 修改成功后所需要做的工作
	 * 
	 * @param newValue
	 */
	private void modifySuccess(String newValue) {
		String tmp = "";
		SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if ("tel".equals(mModifyType)) {
			tmp = "手机号码";
			edit.putString("mi_telnum", newValue).commit();
		} else if ("name".equals(mModifyType)) {
			tmp = "昵称";
			edit.putString("mi_nickname", newValue).commit();
		} else if ("pwd".equals(mModifyType)) {
			tmp = "密码";
			edit.putString("mi_pwd", newValue).commit();
		}
		Toast.makeText(UserInfoModifyActivity.this, "修改" + tmp + "成功", Toast.LENGTH_SHORT)
				.show();
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);// 带着数据回到用户信息界面
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is visible only while the first field holds text.
		if (!TextUtils.isEmpty(mEtUserinfo1.getText())) {
			mIBtnClearText.setVisibility(View.VISIBLE);
		} else {
			mIBtnClearText.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private Thread uploadThread = new Thread() {
		@Override
		public void run() {
		}
	};

}
