/*
 * Runs a login request off the UI thread and applies its answer. The caller passes the full
 * request URL to execute(). doInBackground reads the whole reply body as UTF-8 text or records an
 * error message. onPostExecute then dismisses the progress dialog and either toasts that message
 * or parses the text as JSON. handleLogin decides success from the errCode field, and loginSuccess
 * writes the user record to shared preferences before a worker thread loads favourites, finishes
 * the calling activity and opens BottomBar.
 */
package com.torvenix.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvenix.util.FavUtil;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.BottomBar;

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
 * 登录网络访问数据
 * 
 */

public class LoginAsyncTask extends AsyncTask<String, Void, String> {


    /**
     * Must be an Activity: loginSuccess casts it to Activity to finish it and start the next
     * screen.
     */
    private Context context;
    /**
     * Owned by the caller; this task only shows it before the request and dismisses it afterwards.
     */
    private ProgressDialog mProgressDialog;
    
    /**
     * Stays null unless a failure path assigns it; onPostExecute shows it only when no result text
     * came back.
     */
    private String errMsg = null;
    private String error_encoding = "不支持的字符集编码";
    private String error_timeout = "连接超时";
    private String error_io = "I/O异常";
    private String error_500 = "服务器暂时不可用";

	public LoginAsyncTask(Context context, ProgressDialog progressDialog) {
		this.context = context;
		this.mProgressDialog = progressDialog;
	}
	@Override
	protected String doInBackground(String... params) {
		String resultString = null;
        // With null params nothing is fetched and errMsg stays null, so onPostExecute returns
        // silently.
        if (params != null) {
            try {
                String url = params[0];
                HttpURLConnection connection = (HttpURLConnection) new URL(url)
                        .openConnection();
                try {
                // Only status 200 counts as a reply; any other code, such as 404 or 503, sets the
                // server-unavailable message and leaves the result null.
                if (connection.getResponseCode() == 200) {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int len = -1;
                    // Copies the body in chunks of up to 1024 bytes until read() returns -1 at end
                    // of stream.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    StringBuffer stringBuffer = new StringBuffer(new String(out.toByteArray(), "utf-8"));
                    in.close();
                    System.out.println("stringBufferLoginAsydib= "+stringBuffer.toString().trim());
                    resultString = stringBuffer.toString().trim();
                } else {
                	errMsg = error_500;
                	System.out.println("出错");
                }
                } finally {
                    // Runs whether or not reading failed, so the connection is released before any
                    // catch below handles the error.
                    connection.disconnect();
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
            }
        }
        return resultString;
	}

	@Override
	protected void onPreExecute() {
        // Skips show() when the caller has already opened the dialog.
        if (!mProgressDialog.isShowing()) {
        	mProgressDialog.show();
        }
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
        if (mProgressDialog.isShowing()) {
        	mProgressDialog.dismiss();
        }
        // A null result means a failure message or null params; a non-null result must still parse
        // as JSON.
        if (result == null) {
        	if (errMsg != null) {
        		Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
        	}
        } else {
            try {
                JSONObject response = new JSONObject(result);
                handleLogin(response);
            } catch (JSONException e) {
                Toast.makeText(context, "服务器端返回的不是格式良好的json数据",
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }		
	}
    private void handleLogin(JSONObject response) {
        if (response != null) {
            // optString returns "" for a missing key, never null.
            String errCode = response.optString("errCode");
            if (errCode != null && errCode.equalsIgnoreCase("1")) {
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                loginSuccess(response.optJSONObject("result"));
            } else if(errCode != null && errCode.equalsIgnoreCase("")){
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                loginSuccess(response);                            	
            }else {
                // Any other errCode, for example "0", is a failure; the server's errMsg is
                // appended when present.
                String errorMsg = response.optString("errMsg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "登录失败,失败原因 :: " + errorMsg;
                } else {
                    errorMsg = "登录失败";
                }
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }           
        }
    }
    
    /**
     * Receives the user record: the nested "result" object or the whole reply, as chosen in
     * handleLogin.
     */
    private void loginSuccess(JSONObject response) {
        //保存是否已经登录
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // Each commit() is a separate synchronous write, so the login flag is stored before the
        // profile fields.
        preferences.edit().putBoolean("is_login", true).commit();
        //保存登录后返回的数据
        String miID = response.optString("id");
        System.out.print("ID:"
                + RSAUtils.decrypt(miID));
        // optInt yields 0 for a missing or non-numeric value, so a reply without "level" stores
        // "0" under mi_lv; integral and coin behave the same way.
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

        //加载收藏
        ExecutorService executorServiceForSet = Executors.newCachedThreadPool();
        executorServiceForSet.execute(new Runnable() {
            @Override
            public void run() {
            	FavUtil.loadFavData(context);
            	((Activity) context).setResult(Activity.RESULT_OK);
            	((Activity) context).finish();
            	Intent intent = new Intent(context, BottomBar.class);
            	((Activity) context).startActivity(intent);
            }
        });
        // shutdown() accepts no new work but lets the already submitted Runnable run to
        // completion.
        executorServiceForSet.shutdown();
 
    }    
}
