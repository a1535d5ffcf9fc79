/*
 * Collects a username, password, confirmation and optional phone number, checks them locally, and
 * registers the account over HTTP. register() validates the fields in order and stops at the first
 * failure with a toast. Its overload encrypts the username and password with RSAUtils, builds the
 * query URL and starts RegisterAsyncTask. The task reads the response body on a background thread,
 * then on the main thread parses it as JSON and passes it to handleRegister, which on success logs
 * in straight away through LoginAsyncTask with the same fields. One shared mProgressDialog is
 * shown for the request and dismissed on each failure path; on success it is passed on to the
 * login task.
 */
package com.torvenix.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.ui.LoginActivity;
import com.torvenix.ui.RuleActivity;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.BottomBar;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener,TextWatcher{

	private ImageButton mIBtnBack,mIBtnDel;
	private Button mBtnLogin,mBtnRegister;
	private TextView mTvTitle,mTvRegisterRule;

	private EditText mEtUsername,mEtPhone,mEtPwd,mEtPwd2;
	private RegisterAsyncTask mRegisterAsyncTask;

	/**
	 * Shared by the register and login requests and created in onActivityCreated, so register()
	 * must not run before that callback.
	 */
	private ProgressDialog mProgressDialog;

	public static RegisterFragment newInstance(){
		RegisterFragment registerFragment = new RegisterFragment();
		return registerFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_user_register, null);

		mIBtnBack 	 	 = (ImageButton) view.findViewById(R.id.ibtn_top_back);
		mBtnLogin 	 	 = (Button) view.findViewById(R.id.btn_register_login_save);
		mTvTitle  	 	 = (TextView) view.findViewById(R.id.tv_top_title);
		mBtnRegister 	 = (Button) view.findViewById(R.id.btn_register);
		mEtPhone     	 = (EditText) view.findViewById(R.id.et_phone);
		mEtPwd 			 = (EditText) view.findViewById(R.id.et_pwd);
		mEtUsername		 = (EditText) view.findViewById(R.id.et_username);
		mEtPwd2    		 = (EditText) view.findViewById(R.id.et_pwd2);
		mIBtnDel		 =(ImageButton) view.findViewById(R.id.ibtn_del);
		mTvRegisterRule  = (TextView) view.findViewById(R.id.tv_register_rule);

		// getClickableSpan reads the text already on mTvRegisterRule, so it must run after the
		// view is found; LinkMovementMethod is what lets the ClickableSpan respond to taps.
		mTvRegisterRule.setText(getClickableSpan());
		mTvRegisterRule.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

	//为注册规则文字设置可点击的span
	private CharSequence getClickableSpan() {
		// Characters 23 up to 27 (end exclusive, four characters) get underline, click and colour,
		// so the rule text must be at least 27 characters long or setSpan throws
		// IndexOutOfBoundsException.
		SpannableString spanStr = new SpannableString(mTvRegisterRule.getText().toString());
		//设置下划线文字
		spanStr.setSpan(new UnderlineSpan(), 23, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		//设置文字的单击事件
		spanStr.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {

				rule();
			}
		}, 23, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 

		//设置文字的前景色
		spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_top_color)), 23, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 

		return spanStr;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTvTitle.setText(R.string.tv_register);
		mBtnLogin.setText(R.string.tv_login);
		mBtnLogin.setVisibility(View.VISIBLE);
		mIBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mEtUsername.addTextChangedListener(this);
		mIBtnDel.setOnClickListener(this);

		// Built once here, so show() in register() and in onPreExecute reuse the same dialog; the
		// neutral button only dismisses it and does not cancel the running task.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在和服务器通信中……");
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_del:
			//清空输入的用户名
			del();
			break;
		case R.id.btn_register:
			//注册事件
			register();
			break;
		case R.id.ibtn_top_back:
			//返回
			back();
			break;
		case R.id.btn_register_login_save:
			//登录
			login();
			break;
		default:

			break;	
		}

	}

	private void back() {
		// Finishes the host before opening BottomBar, so pressing back from there does not return
		// to the registration screen.
		getActivity().finish();
		Intent intent = new Intent(getActivity(), BottomBar.class);
		startActivity(intent);
	}
	//清空输入的用户名
	private void del() {

		mEtUsername.setText("");
	}
	//查看注册规则
	private void rule() {
		Intent intent = new Intent(getActivity(),RuleActivity.class);
		startActivity(intent);
	}
	//登录
	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}
	//校验输入后注册
	private void register() {
		// Checks run in a fixed order and stop at the first failure: empty username, empty
		// password, confirmation empty or different, username pattern, password pattern, then the
		// phone checks.
		if(TextUtils.isEmpty(mEtUsername.getText())){
			Toast.makeText(getActivity(), "用户名不可以为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(mEtPwd.getText())){
			Toast.makeText(getActivity(), "密码不可以为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both passwords are compared after trim, so "abc " and "abc" count as equal.
		if(TextUtils.isEmpty(mEtPwd2.getText()) || !mEtPwd.getText().toString().trim().equals(mEtPwd2.getText().toString().trim())){
			Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		String username = mEtUsername.getText().toString().trim();
		String pwd 		= mEtPwd.getText().toString().trim();
		//用户名的规则
		String regExp 	= getString(R.string.tv_username_reg);
		Pattern p			= Pattern.compile(regExp);
		Matcher matcher	= p.matcher(username);
		// find() accepts a match anywhere in the input, so the resource pattern needs its own ^
		// and $ anchors to constrain the whole value.
		if(!matcher.find()){
			Toast.makeText(getActivity(), getString(R.string.tv_login_username)+getString(R.string.tv_login_username_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		//密码的规则
		String regExp2 	= getString(R.string.tv_password_reg);
		Pattern p2			= Pattern.compile(regExp2);
		Matcher matcher2	= p2.matcher(pwd);
		if(!matcher2.find()){
			Toast.makeText(getActivity(), getString(R.string.tv_login_password)+getString(R.string.tv_login_password_hint), Toast.LENGTH_SHORT).show();
			return;
		}

		// An empty phone field becomes null, which skips the checks below and leaves telNum out of
		// the URL.
		String phone = TextUtils.isEmpty(mEtPhone.getText())?null:mEtPhone.getText().toString().trim();
		if(!TextUtils.isEmpty(phone)){
			if(!TextUtils.isDigitsOnly(phone)){
				Toast.makeText(getActivity(), "手机号码只可以为数字", Toast.LENGTH_SHORT).show();
				return;
			}
			// A ten-digit input such as "0123456789" passes the digit check but fails here, before
			// the pattern is tried.
			if(phone.length() != 11){
				Toast.makeText(getActivity(), "手机号码的长度应该是11位", Toast.LENGTH_SHORT).show();
				return;
			}

			//手机号码验证规则
			String regPhone  	= getString(R.string.tv_phone_reg);
			Pattern pPhone		= Pattern.compile(regPhone);
			Matcher matcherPhone= pPhone.matcher(phone);
			if(!matcherPhone.find()){
				Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		register(username,pwd,phone);
	}
	//注册
	private void register(String username,String pwd,String phone) {

		mProgressDialog.show();
		hideKeyBoard();

		String miUsername= RSAUtils.encrypt(username);
		String miPwd	 = RSAUtils.encrypt(pwd);

		StringBuffer  stringBuffer = new StringBuffer("http://passport2.app-service.example/service/regJson.do");
		stringBuffer.append("?acc="+miUsername+"&pwd="+miPwd);
		String registerUrl = null;
		// Only a non-empty phone adds the telNum parameter; acc and pwd are always present.
		if(phone != null && phone.length() > 0){
			stringBuffer.append("&telNum="+phone);
		}
		registerUrl = stringBuffer.toString();

		test(registerUrl);
	}
	
	private void test(String registerUrl)
	{
		// A new task is made for each request because an AsyncTask instance can be executed only
		// once.
		mRegisterAsyncTask = new RegisterAsyncTask();
		mRegisterAsyncTask.execute(registerUrl);
		System.out.println("registerUrl requested");
	}
	
	public class RegisterAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when params is null,
		 * so that run ends with no toast.
		 */
		private String errMsg		   = null;
		private String error_encoding  = "不支持的字符集编码";
		private String error_timeout   = "连接超时";
		private String error_io		   = "I/O异常";
		private String error_500  	   = "服务器暂时不可用";

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			HttpURLConnection connection = null;
			InputStream in = null;
			if(params != null){
				try {
					String url = params[0];
					connection	= (HttpURLConnection) new URL(url).openConnection();
					// Waits up to 20 seconds to connect and 5 seconds per read; a
					// SocketTimeoutException from either sets error_timeout.
					connection.setConnectTimeout(20 * 1000);
					connection.setReadTimeout(5 * 1000);

					int resultCode = connection.getResponseCode();
					// Any status other than 200, including other 2xx codes, gives a null result
					// with error_500.
					if(resultCode == 200){
						//服务器连接成功
						in = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int len 	  = 0;

						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Collects the body in 1024-byte chunks and decodes it as UTF-8 only once
						// at the end, so a multibyte character split across two chunks stays
						// intact.
						while((len = in.read(buffer)) != -1){
							out.write(buffer,0,len);
						}
						StringBuffer stringBuffer = new StringBuffer(new String(out.toByteArray(),"utf-8"));
						System.out.println("stringBuffer = "+stringBuffer.toString().trim());
						resultString = stringBuffer.toString().trim();
					}else{
						errMsg = error_500;
						System.out.println("出错");
					}
				} catch (UnsupportedEncodingException e) {
					errMsg = error_encoding;
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					errMsg = error_timeout;
					e.printStackTrace();
				} catch(IOException e){
					errMsg = error_io;
					e.printStackTrace();
				} finally {
					// The stream is closed before disconnecting, and each is skipped if it was
					// never opened.
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(connection != null){
						connection.disconnect();
					}
				}
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A detached fragment has no context for toasts, so the result is dropped and the
			// dialog is left as it is.
			if(getActivity() == null){
				return;
			}
			if(result == null){
				if(errMsg != null){
					Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
				}		
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}else{
				//解析服务器返回的json对象，处理注册结果
				try {
					// Throws JSONException when the body is not a JSON object, for example a bare
					// array or an HTML page.
					JSONObject response = new JSONObject(result);
					handleRegister(response);
				} catch (JSONException e) {
					//返回的result不是标准的由{}包裹的JsonObject
					Toast.makeText(getActivity(), "服务器端返回的不是格式良好的json数据", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Shows the clear button only while the username field has text, and that field is the
		// only one with this listener.
		if(!TextUtils.isEmpty(s)){
			mIBtnDel.setVisibility(View.VISIBLE);
		}else{
			mIBtnDel.setVisibility(View.GONE);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {

	}
	//处理注册结果
	private void handleRegister(JSONObject response){
		if(response != null){
			// optString returns an empty string when errCode is missing, so such a response is
			// treated as a failure.
			String result = response.optString("errCode");
			if("1".equals(result)){
				Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
				//注册成功后直接登录
				registerSuccess();
			}else{
				String errorMsg = response.optString("errMsg");
				if(!TextUtils.isEmpty(errorMsg)){
					// A server errMsg of "exists" is shown as "注册失败,失败原因 :: exists"; an empty or
					// missing one shows only "注册失败".
					errorMsg = "注册失败,失败原因 :: "+errorMsg;
				}else{
					errorMsg = "注册失败";
				}		
				Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_SHORT).show();
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		}else{
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}	
	}
	//注册成功后直接登录
	private void registerSuccess() {
		// Re-reads the fields instead of reusing the values from register(), with the same
		// trimming, so login uses the registered credentials unless the text changed while the
		// request ran.
		String username = mEtUsername.getText().toString().trim();
		String pwd  	= mEtPwd.getText().toString().trim();

		String miUsername= RSAUtils.encrypt(username);
		String miPwd	 = RSAUtils.encrypt(pwd);

		StringBuffer  stringBuffer = new StringBuffer("http://passport2.app-service.example/service/loginJson.do");
		stringBuffer.append("?acc="+miUsername+"&pwd="+miPwd);
		
		String loginUrl = stringBuffer.toString();
		// Passes the still-showing dialog to the login task; this method does not dismiss it.
		LoginAsyncTask loginAsyncTask = new LoginAsyncTask(getActivity(), mProgressDialog);
		//登录
		loginAsyncTask.execute(loginUrl);
	}

	//隐藏软键盘
	private void hideKeyBoard() {
		// Any view in the fragment's window would give the same token; the password field is used
		// for that.
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(mEtPwd.getWindowToken(), 0);	
	}
}
