/*
 * Runs a third-party OAuth login inside a WebView, for QQ when the "type" extra is 0 and for Sina
 * Weibo when it is 1. onCreate loads the provider's authorize page, and the WebViewClient watches
 * each page start for a redirect that carries the credentials. handleRedirectUrl parses those
 * credentials into the activity's fields and starts GetInfoAndLoginAsyncTask. In the background,
 * getLoginUrl uses the fields to fetch the user's profile and build a login URL with encrypted
 * account data. On success the task records which platform was used in SharedPreferences, and in
 * every case it closes the activity.
 */
package com.torvenix.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.user.LoginAsyncTask;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.JokeApplication;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthWebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ImageButton mIBtnTopBack;
    private TextView mTvTitle;

    private ProgressDialog mProgressDialog;

    private GetInfoAndLoginAsyncTask mTask;

    /**
     * Read once in onCreate and never changed; every later branch tests it against 0 and 1, so any
     * other value gives a null login URL.
     */
    private int mType;// 0 qq login; 1 sina login;
    /**
     * Filled by handleRedirectUrl for QQ or getSinaAccessTokenUID for Sina, then read by
     * getLoginUrl on the background thread to request the user profile.
     */
    private String mAccessToken = null;
    private String mUId = null;
    private String mOpenId = null;
    /**
     * Set only for Sina. It holds everything after "code=" in the redirect URL and is later
     * exchanged for a token.
     */
    private String mCode = null;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        initView();
        initWebView();
        mIBtnTopBack.setOnClickListener(this);
        // The preferences file is named after the package and is private to the app; onPostExecute
        // writes the chosen platform into it.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        mType = getIntent().getIntExtra("type", 0);

        String oauthUrl = "https://openmobile.qq.com/oauth2.0/m_authorize?client_id=YOUR_QQ_APP_ID&response_type=token&redirect_uri=auth://auth.qq.com&scope=get_user_info,list_album,upload_pic,do_like";
        // QQ uses the implicit flow (response_type=token), so the token comes back in the
        // redirect. Sina uses response_type=code, so its code must be exchanged in
        // getSinaAccessTokenUID.
        if (1 == mType) {
            oauthUrl = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY&response_type=code&redirect_uri=http://oauth-callback.example&display=mobile";
        }
        mWebView.loadUrl(oauthUrl);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_top_title);
        mTvTitle.setText(R.string.tv_oauth_login);
        mWebView = (WebView) findViewById(R.id.wv_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
        mIBtnTopBack = (ImageButton) findViewById(R.id.ibtn_top_back);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在和服务器通信中……");
        // The neutral button is the only way to close the dialog by hand, because touches outside
        // it are ignored. It also cancels the task, if one exists, so a stalled network call stops
        // being waited on.
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();

                        if (mTask != null) {
                            mTask.cancel(true);
                        }
                    }
                });
        // Created early so handleRedirectUrl can run this instance directly while it is still
        // PENDING, instead of building a new one.
        mTask = new GetInfoAndLoginAsyncTask(OAuthWebViewActivity.this, mProgressDialog);
    }

    /**
     * init web view
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        mWebView.cancelLongPress();
        // Returning true consumes every long press, so the page never shows a selection or context
        // menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // The page is never loaded from cache, and form data and passwords are never saved.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing all cookies means the login page opens with no earlier session, so the user has
        // to sign in and authorize again.
        cookieManager.removeAllCookie();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 keeps the bar visible, and only a fully loaded page hides
                // it. For example, 40 shows the bar and 100 removes it.
                switch (newProgress) {
                    default:
                        mProgressBar.setVisibility(View.VISIBLE);
                        break;

                    case 100:
                        mProgressBar.setVisibility(View.GONE);
                        break;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://oauth-callback.example")) {

                } else if (url.startsWith("http://news-portal.example/news/index.htm")) {

                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Every redirect is caught here, at page start, so credentials are read before the
                // target page loads. stopLoading then stops the WebView from trying to open the
                // callback host.
                if (url.startsWith("http://oauth-callback.example")) {
                    // A Sina callback with no "?code=" falls through to the title check and loads
                    // normally.
                    if (url.contains("?code=")) {
                        handleRedirectUrl(view, url);
                        view.stopLoading();
                        return;
                    }
                } else {
                    // These two QQ proxy pages are where the implicit flow lands with openid and
                    // access_token in the URL, so each one triggers the same handling.
                    if (url
                            .startsWith("http://qzs.qq.com/open/mobile/login/proxy.html")) {
                        handleRedirectUrl(view, url);
                        view.stopLoading();
                        return;
                    } else if (url
                            .startsWith("https://imgcache.qq.com/open/connect/widget/mobile/login/proxy.htm")) {
                        handleRedirectUrl(view, url);
                        view.stopLoading();
                        return;
                    } else if (url.startsWith("https://open.t.qq.com")) {
                        // A URL on this host that contains "error" is taken as a refused
                        // authorization: the activity shows a toast and closes without a result.
                        if (url.contains("error")) {
                            Toast.makeText(getApplicationContext(), "拒绝授权",
                                    Toast.LENGTH_SHORT).show();
                            view.stopLoading();
                            finish();
                        }
                    }
                }
                // This runs for any URL that did not return earlier. A page whose title matches
                // this text ends the login with a failure toast.
                if ("第三方授权错误".equals(view.getTitle())) {
                    Toast.makeText(getApplicationContext(), " 授权登录失败",
                            Toast.LENGTH_SHORT).show();
                    view.stopLoading();
                    finish();
                }
                super.onPageStarted(view, url, favicon);
            }

        });
    }

    /**
     * Fills the credential fields from the redirect URL, then runs the login task. For QQ,
     * "...openid=A&access_token=B" splits into "openid=A" and "access_token=B", so mOpenId becomes
     * "A" and mAccessToken becomes "B".
     */
    private void handleRedirectUrl(WebView view, String url) {
        String[] tokenArray = null;
        if (mType == 0) {
            int start = url.indexOf("openid=");
            tokenArray = url.substring(start).split("&");
            if (tokenArray != null && tokenArray.length > 0) {
                for (String str : tokenArray) {
                    if (str.contains("access_token")) {
                        // The length check skips a part with nothing after "=". Index 1 holds only
                        // the text up to the next "=", so "k=x=y" gives "x".
                        if (str.split("=").length > 1)
                            mAccessToken = str.split("=")[1];
                    }
                    if (str.contains("openid")) {
                        if (str.split("=").length > 1)
                            mOpenId = str.split("=")[1];
                    }

                }
            }
        } else if (mType == 1) {
            newMethodToHandleSinaLogin(url);
        }

        // A task still running from an earlier redirect is cancelled first, so two logins do not
        // overlap.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        // An AsyncTask can run only once, so a task that is running or finished is replaced before
        // execute. A PENDING one, such as the one made in initView, is reused.
        if (mTask == null || mTask.getStatus() != AsyncTask.Status.PENDING) {
            mTask = new GetInfoAndLoginAsyncTask(OAuthWebViewActivity.this, mProgressDialog);
        }
        mTask.execute();
    }

    private void newMethodToHandleSinaLogin(String url) {
        int start = url.indexOf("code=");
        // A URL without "code=" gives -1, so mCode stays as it was.
        if (start > 0) {
            mCode = url.substring(start + 5);
            System.out.println("Sina Code received");

        }

        if (mCode != null)
        {
        }
    }

    /**
     * Exchanges mCode for mAccessToken and mUId with a POST to the token endpoint. It runs on the
     * task's background thread through getLoginUrl. Any status other than 200 leaves both fields
     * unchanged, and optString with a null fallback keeps a missing key as null.
     */
    private void getSinaAccessTokenUID() throws ClientProtocolException, IOException,
            JSONException, ParseException {
        final String url = "https://api.weibo.com/oauth2/access_token?client_id=YOUR_WEIBO_APP_KEY&client_secret=YOUR_WEIBO_APP_SECRET&grant_type=authorization_code&redirect_uri=http://oauth-callback.example&code="
                + mCode;
        HttpPost httpPost = new HttpPost(URI.create(url));
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(httpPost);
        if (response.getStatusLine().getStatusCode() == 200) {
            String responseString = EntityUtils.toString(response.getEntity());
            System.out.println("responseString received");
            JSONObject jsonObject = new JSONObject(responseString);
            mAccessToken = jsonObject.optString("access_token", null);
            mUId = jsonObject.optString("uid", null);
        }
    }

    /**
     * Reads access_token and uid from the part of the URL that starts at "access_token=",
     * splitting on "&" and "=" the same way as the QQ branch of handleRedirectUrl.
     */
    private void oldMethodToHandleSinaLogin(String url) {
        int start = url.indexOf("access_token=");
        String[] tokenArray = null;

        tokenArray = url.substring(start).split("&");
        System.out.println("SINA url received");
        if (tokenArray != null && tokenArray.length > 0) {
            for (String str : tokenArray) {
                if (str.contains("access_token")) {
                    if (str.split("=").length > 1)
                        mAccessToken = str.split("=")[1];
                }
                if (str.contains("uid")) {
                    if (str.split("=").length > 1)
                        mUId = str.split("=")[1];
                }

            }
        }
        System.out.println("SINA : uid = " + mUId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_top_back:
                back();
                break;

            default:
                break;
        }
    }

    /**
     * Returns RESULT_OK even though no login has finished, then closes the activity.
     */
    private void back() {

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Adds to LoginAsyncTask a first step that builds the login URL. The inherited background work
     * runs only on that URL.
     */
    private class GetInfoAndLoginAsyncTask extends LoginAsyncTask {
        /**
         * Set only when getLoginUrl throws an IOException or a JSONException. onPostExecute reads
         * it to choose between the failure path and saving the platform.
         */
        private boolean mLoginFailed = false;

        public GetInfoAndLoginAsyncTask(Context context, ProgressDialog pd) {
            super(context, pd);
        }

        @Override
        protected String doInBackground(String... params) {
            String loingUrl = null;
            try {
                loingUrl = getLoginUrl();
            } catch (IOException e) {
                e.printStackTrace();
                mLoginFailed = true;
            } catch (JSONException e) {
                e.printStackTrace();
                mLoginFailed = true;
            }

            // A null URL skips the inherited work and passes null to onPostExecute. This happens
            // after a caught exception, or when mType is neither 0 nor 1.
            return  loingUrl == null ? null : super.doInBackground(new String[]{loingUrl});
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops any page the WebView may still be loading before the activity closes.
            mWebView.stopLoading();

            if (mLoginFailed) {
                Toast.makeText(getApplicationContext(), " 授权登录失败",
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // commit() writes to disk at once, before finish(). The stored value names the
            // platform used, "QQ" or "Sina".
            if (mType == 0) {
                preferences.edit().putString("mi_platform", "QQ").commit();
            } else if (mType == 1) {
                preferences.edit().putString("mi_platform", "Sina").commit();
            }
            finish();
        }
    }

    /**
     * 根据授权账号拼接登录的url
     * @return
     * @throws IOException
     * @throws JSONException
     */
    private String getLoginUrl() throws IOException, JSONException {
        String loginUrl = null;

        // For Sina, the code must first become a token and uid. The uid with the "@RB@1" suffix is
        // encrypted into the acc parameter, so a failed exchange makes the account value from a
        // null uid.
        if (mType == 1) {
            getSinaAccessTokenUID();
            String ecryptdUid = RSAUtils.encrypt(mUId + "@RB@1");
            loginUrl = JokeApplication.THIRD_LOGIN_URL + "?acc=" + ecryptdUid;

            String infoUrl = "https://api.weibo.com/2/users/show.json?uid=" + mUId
                    + "&access_token=" + mAccessToken;
            // The profile is optional. A status other than 200 leaves loginUrl with just the acc
            // parameter, while the finally block still disconnects.
            HttpURLConnection connection = (HttpURLConnection) new URL(infoUrl).openConnection();
            try {
                if (connection.getResponseCode() == 200) {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        // Copies the body in chunks of up to 1024 bytes until read returns -1. It
                        // is then decoded as UTF-8, trimmed and parsed as JSON.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    StringBuffer strBuffer = new StringBuffer(new String(out.toByteArray(), "utf-8"));
                	System.out.println("Sina User Info: " + strBuffer.toString().trim());
                    String result = strBuffer.toString().trim();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        String nickName = jsonObject.optString("screen_name", null);
                        String imgPath = jsonObject.optString("profile_image_url", null);
                        // The nickname is encrypted, and the photo URL is form-encoded so its ":"
                        // and "/" characters cannot break the query string.
                        if (nickName != null) {
                            loginUrl = loginUrl + "&nickName=" + RSAUtils.encrypt(nickName);
                        }
                        if (imgPath != null) {
                            loginUrl = loginUrl + "&photo=" + URLEncoder.encode(imgPath, "utf-8");
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } else if (mType == 0){
            // QQ uses the openid with the "@RB@2" suffix as the account value, and adds empty tel,
            // prov, city and birth-date parameters.
            String encryptedOpenId = RSAUtils.encrypt(mOpenId + "@RB@2");
            loginUrl = JokeApplication.THIRD_LOGIN_URL + "?acc=" + encryptedOpenId
                    + "&tel=&prov=&city=&ageYear=&ageMonth=&ageDay=";

            // The profile request needs the openid, the token from the redirect and the app id.
            String infoUrl = "https://graph.qq.com/user/get_user_info?openid="+ mOpenId + "&access_token=" + mAccessToken + "&appid=YOUR_QQ_APP_ID";
            HttpURLConnection connection = (HttpURLConnection) new URL(infoUrl).openConnection();
            try {
                if (connection.getResponseCode() == 200) {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    StringBuffer strBuffer = new StringBuffer(new String(out.toByteArray(), "utf-8"));

                    String result = strBuffer.toString().trim();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        String nickName = jsonObject.optString("nickname", null);
                        // The gender defaults to the given text when missing and is only logged,
                        // never added to the URL.
                        String gender = jsonObject.optString("gender", "女");
                        String imgPath = jsonObject.optString("figureurl_qq_2", null);
                        if (nickName != null) {
                            String encryptedNickName = RSAUtils.encrypt(nickName);
                            loginUrl = loginUrl + "&nickName=" + encryptedNickName;
                        }

                        if (imgPath != null) {
                            loginUrl = loginUrl + "&photo=" + URLEncoder.encode(imgPath, "utf-8");
                        }

                        System.out.println("nickName = " + nickName + " gender = " + gender + " imgPath = " + imgPath);
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
        System.out.println("loginUrl = " + loginUrl);
        // The URL is returned as built so far. It is null only when mType matches neither branch,
        // and it has no profile parameters when a profile request returns a status other than 200.
        return loginUrl;
    }

}
