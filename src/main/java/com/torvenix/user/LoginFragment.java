/*
 * Shows the login form and runs the username-and-password login. login() checks that both fields
 * are filled, hides the keyboard, passes each value through RSAUtils.encrypt and sends them as the
 * acc and pwd query parameters. The request runs in the nested LoginAsyncTask, which shares the
 * fragment's progress dialog and hands the parsed JSON to handleLogin. On success, loginSuccess
 * stores the user record in preferences named after the package, then on a worker thread loads
 * favourites, finishes the host activity and starts BottomBar. The register, QQ and Sina buttons
 * each start another activity and close this one. The views are looked up in onCreateView and
 * wired up in onActivityCreated, which runs after it.
 */
package com.torvenix.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.ui.OAuthWebViewActivity;
import com.torvenix.ui.RegisterActivity;
import com.torvenix.util.FavUtil;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Fragment
 * 
 */

public class LoginFragment extends Fragment implements View.OnClickListener,
        TextWatcher {
    private EditText mEtUsername;
    private EditText mEtPwd;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private Button mBtnQQ;
    private Button mBtnSina;
    /**
     * Holds the most recent task so the dialog's cancel button can stop it; each login attempt
     * replaces it.
     */
    private LoginAsyncTask mLoginAsyncTask;
    /**
     * Created in onActivityCreated and used by the nested task, so a login can start only after
     * that callback has run.
     */
    private ProgressDialog mProgressDialog;
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ImageButton mIBtnDel;

    /**
     * Takes no arguments and sets no bundle; all state comes from the inflated layout.
     */
    public static LoginFragment newInstance() {
        LoginFragment editFragment = new LoginFragment();
        return editFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so nothing is attached here; the framework attaches the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_user_login, null);
        mIBtnBack = (ImageButton) view.findViewById(R.id.ibtn_top_back);
        mBtnLogin = (Button) view.findViewById(R.id.btn_login);
        mBtnRegister = (Button) view
                .findViewById(R.id.btn_register_login_save);
        mBtnRegister.setVisibility(View.VISIBLE);
        mBtnQQ = (Button) view.findViewById(R.id.btn_qq);
        mTvTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mBtnSina = (Button) view.findViewById(R.id.btn_sina);
        mIBtnDel = (ImageButton) view.findViewById(R.id.ibtn_del);
        mEtPwd = (EditText) view.findViewById(R.id.et_pwd);
        mEtUsername = (EditText) view.findViewById(R.id.et_username);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvTitle.setText(R.string.tv_login);
        mBtnRegister.setText(R.string.tv_register);
        mBtnRegister.setVisibility(View.VISIBLE);
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mBtnSina.setOnClickListener(this);
        mBtnQQ.setOnClickListener(this);
        mIBtnDel.setOnClickListener(this);
        // The watcher only toggles the delete button, through onTextChanged.
        mEtUsername.addTextChangedListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在和服务器通信中……");
        // The neutral button both closes the dialog and cancels the running request.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();
                        if (mLoginAsyncTask != null) {
                            // cancel(true) may interrupt the worker thread; AsyncTask then calls
                            // onCancelled rather than onPostExecute, so no toast, parsing or
                            // saving follows.
                            mLoginAsyncTask.cancel(true);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // The ids here match the views given this listener in onActivityCreated; any other id is
        // ignored.
        switch (v.getId()) {
        case R.id.ibtn_del:
            del();
            break;
        case R.id.btn_login:
            login();
            break;
        case R.id.btn_qq:
            qq();
            break;
        case R.id.btn_sina:
            sina();
            break;
        case R.id.ibtn_top_back:
            getActivity().finish();
            break;
        case R.id.btn_register_login_save:
            register();
            break;
        default:
            break;
        }
    }

    /*
     * 清除用户名
     */
    private void del() {
        mEtUsername.setText("");

    }

    /**
     * Emptiness is checked before trimming. A username of two spaces passes the check and is sent
     * as "" after trim.
     */
    private void login() {

        if (TextUtils.isEmpty(mEtUsername.getText())) {
            Toast.makeText(getActivity(), "登录用户名不可以为空", Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(mEtPwd.getText())) {
            Toast.makeText(getActivity(), "登录密码不可以为空", Toast.LENGTH_SHORT).show();
        } else {
            String username = mEtUsername.getText().toString().trim();
            String pwd = mEtPwd.getText().toString().trim();
            login(username, pwd);
        }
    }

    private void login(String username, String pwd) {
        hideKeyBoard();
        // Each value is encrypted separately before it goes into the URL.
        String miUsername = RSAUtils.encrypt(username);
        String miPwd = RSAUtils.encrypt(pwd);

        String url = "http://passport.example/service/loginJson.do";
        // The request is a GET; the encrypted values are appended after the fixed service address.
        final String newurl = url + "?acc=" + miUsername + "&pwd=" + miPwd;
        test(newurl);
    }

    private void test(String url) {
        // The nested LoginAsyncTask shadows the package class of the same name, so this calls its
        // default constructor. A new task is needed each time because an AsyncTask instance can
        // execute only once.
        mLoginAsyncTask = new LoginAsyncTask();
        mLoginAsyncTask.execute(url);
    }

    /*
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's window token serves to hide the keyboard for the whole window.
        manager.hideSoftInputFromWindow(mEtPwd.getWindowToken(), 0);
    }

    /*
     * 注册
     */
    private void register() {
        // The host activity is finished after starting registration, so Back does not return to
        // this form.
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /*
     * Qq登录
     */
    private void qq() {
        Intent intent = new Intent(getActivity(), OAuthWebViewActivity.class);
        // The "type" extra is 0 here and 1 in sina(); these are the only two values this class
        // sends.
        intent.putExtra("type", 0);
        startActivity(intent);
        getActivity().finish();
    }

    /*
     * 新浪微博登录
     */
    private void sina() {

        Intent intent = new Intent(getActivity(), OAuthWebViewActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the delete button while the username has text; del() sets "", which triggers this
        // and hides it again.
        if (!TextUtils.isEmpty(s)) {
            mIBtnDel.setVisibility(View.VISIBLE);
        } else {
            mIBtnDel.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A non-static inner class, so it can use the fragment's mProgressDialog and handleLogin
     * directly.
     */
    public class LoginAsyncTask extends AsyncTask<String, Void, String> {


        private String errMsg = null;
        private String error_encoding = "不支持的字符集编码";
        private String error_timeout = "连接超时";
        private String error_io = "I/O异常";
        private String error_500 = "服务器暂时不可用";

        @Override
        protected String doInBackground(String... params) {
            String resultString = null;
            if (params != null) {
                HttpURLConnection connection = null;
                InputStream in = null;
                // connection and in are declared outside the try so that finally can close
                // whatever was opened before a failure.
                try {
                    String url = params[0];
                    connection = (HttpURLConnection) new URL(url)
                            .openConnection();
                    // Any status other than 200 gives the server-unavailable message and a null
                    // result.
                    if (connection.getResponseCode() == 200) {
                        in = connection.getInputStream();
                        byte[] buffer = new byte[1024];
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        int len = -1;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        StringBuffer stringBuffer = new StringBuffer(new String(out.toByteArray(), "utf-8"));
                        System.out.println("stringBuffer = "+stringBuffer.toString().trim());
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
                    // Both checks are needed: the failure may happen before the stream or the
                    // connection exists.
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
            // Runs on the UI thread before doInBackground starts, so the dialog is visible for the
            // whole request.
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The fragment may be detached by the time the reply arrives; the dialog is still
            // dismissed, but toasts and login handling are skipped.
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
            	// errMsg is null only when params was null, and then nothing is shown.
            	if (errMsg != null) {
            		Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            	}
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    handleLogin(response);
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "服务器端返回的不是格式良好的json数据",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }

    }

    private void handleLogin(JSONObject response) {
        if (response != null) {
            // A missing errCode becomes "", so only the literal "1" counts as success here.
            String errCode = response.optString("errCode");
            if (errCode != null && errCode.equalsIgnoreCase("1")) {
                Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT)
                        .show();
                // On success the user record is taken from the nested "result" object.
                loginSuccess(response.optJSONObject("result"));
            } else {
                // The server's errMsg is appended after the failure text when it is non-empty.
                String errorMsg = response.optString("errMsg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "登录失败,失败原因 :: " + errorMsg;
                } else {
                    errorMsg = "登录失败";
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Every field is written with its own synchronous commit(); numeric fields are stored as
     * strings, with 0 when missing, for example "0" under mi_coin.
     */
    private void loginSuccess(JSONObject response) {
        // 保存是否已经登录
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("is_login", true).commit();
        // 保存登录后返回的数据
        String miID = response.optString("id");
        System.out.println("ID:"
                + RSAUtils.decrypt(miID));
        Integer miLevel = response.optInt("level");
        String miPassword = response.optString("password");
        String miAccount = response.optString("account");
        String miNickName = response.optString("nickname");
        String miProv = response.optString("prov");
        String miCity = response.optString("city");
        String miSex = response.optString("sex");
        String miBirthday = response.optString("birthday");
        Integer miIntegral = response.optInt("integral");
        Integer miCoin = response.optInt("coin");
        String miPhoto = response.optString("photo");
        String miDatecreation = response.optString("datecreation");
        String miTelNum = response.optString("telnum");
        preferences.edit().putString("mi_id", miID).commit();
        preferences.edit().putString("mi_lv", miLevel.toString()).commit();
        preferences.edit().putString("mi_password", miPassword).commit();
        preferences.edit().putString("mi_datecreation", miDatecreation)
                .commit();
        preferences.edit().putString("mi_account", miAccount).commit();
        preferences.edit().putString("mi_nickname", miNickName).commit();
        preferences.edit().putString("mi_prov", miProv).commit();
        preferences.edit().putString("mi_city", miCity).commit();
        preferences.edit().putString("mi_sex", miSex).commit();
        preferences.edit().putString("mi_birthday", miBirthday).commit();
        preferences.edit().putString("mi_photo", miPhoto).commit();
        preferences.edit().putString("mi_telnum", miTelNum).commit();
        preferences.edit().putString("mi_integral", miIntegral.toString())
                .commit();
        preferences.edit().putString("mi_coin", miCoin.toString()).commit();

        // 使用线程池做处理,加载收藏
        final Activity activity = getActivity();
        // A new pool per login; the order inside run() loads favourites before finishing the host
        // activity and starting BottomBar.
        ExecutorService executorServiceForSet = Executors.newCachedThreadPool();
        executorServiceForSet.execute(new Runnable() {
            @Override
            public void run() {
                FavUtil.loadFavData(activity);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                Intent intent = new Intent(activity, BottomBar.class);
                activity.startActivity(intent);
            }
        });
        // shutdown() lets the single submitted task finish and accepts nothing further.
        executorServiceForSet.shutdown();

    }
}
