/*
 * Wraps the account-related HTTP calls (login, field update, favourites, votes) and the locally
 * stored account and nickname. Each public request method builds a query URL, passing most
 * arguments through RSAUtils.encrypt first, then hands it to getResponseData. That method reads
 * the whole body on the calling thread, parses it as JSON and reports the "result" field to the
 * caller's Handler as one of the Message.what codes below. It also returns that field. Account and
 * nickname are read from a private SharedPreferences file named after the app's package.
 */
package com.torvenix.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torvenix.ui.LoginActivity;
import com.torvenix.view.BottomBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {
    private final static String ACTION = "name";
    /**
     * Keys inside the package-named preferences file read by getAccount and getNiName.
     */
    private static final String SHARE_PREFS_KEY_ACCOUNT = "mi_account";
    private static final String SHARE_PREFS_KEY_NICKNAME = "mi_nickname";

    /**
     * Values of Message.what posted to the caller's Handler. FAILURE carries the server's errMsg
     * string in obj, and SUCCESS carries either nothing or the object given to addFav. The
     * transport codes carry nothing.
     */
    public static final int SUCCESS = 234;
    public static final int FAILURE = 2324;
    public static final int ERROR_ENCODING = 213;
    public static final int ERROR_IO = 12365;
    public static final int ERROR_TIME_OUT = 23424;

    /**
     * Both account and password go through RSAUtils.encrypt before being appended to the query
     * string. The call blocks on network I/O and returns the server's "result" value, or null when
     * the request or parse fails.
     */
    public static String login(String account, String pwd, Handler handler) throws Exception {
        String miUserName = RSAUtils.encrypt(account);
        String miPwd = RSAUtils.encrypt(pwd);
        String urlString = "http://passport.humorsite.example/service/loginJson.do?acc=" + miUserName + "&pwd=" + miPwd;
        return getResponseData(urlString, handler);
    }


    /**
     * action, account and value are each passed through RSAUtils.encrypt and then sent as act,
     * value and acc. The outcome reaches the Handler through getResponseData.
     */
    public static String modify(String action, String account, String value, Handler handler) throws Exception {
        String miUserName = RSAUtils.encrypt(account);
        String miValue = RSAUtils.encrypt(value);
        String miAct = RSAUtils.encrypt(action);
        String urlString = "http://passport.humorsite.example/service/updateFieldJson.do?act=" + miAct + "&value=" + miValue + "&acc=" + miUserName;
        return getResponseData(urlString, handler);
    }


    /**
     * Passes a null object, so a SUCCESS message from this overload has a null obj.
     */
    public static String addFav(String account, String jokeId, String cStyle, String type, Handler handler) {
        return addFav(account, jokeId, cStyle, type, handler, null);
    }

    /**
     * jokeId, cStyle, type and account are appended as given, with no RSAUtils step and no URL
     * encoding. On success, the caller's object comes back in the SUCCESS message's obj.
     */
    public static String addFav(String account, String jokeId, String cStyle, String type, Handler handler, Object object) {
        String urlString = "http://mobileapi.humorsite.example/joke/favJson.do?id=" + jokeId + "&c=" + cStyle + "&type=" + type + "&acc=" + account;
        return getResponseData(urlString, handler, object);
    }

    /**
     * Only the account goes through RSAUtils.encrypt; act, jokeId and type are sent as given.
     */
    public static String up_down(String account, String act, String jokeId, String type, Handler handler) {
        String miUserName = RSAUtils.encrypt(account);
        String urlString = "http://mobileapi.humorsite.example/joke/upDownJson.do?act=" + act + "&rid=" + jokeId + "&type=" + type + "&acc=" + miUserName;
        return getResponseData(urlString, handler);
    }

    public static String cancleFav(String account, String jokeId, Handler handler) {
        String miUserName = RSAUtils.encrypt(account);
        String urlString = "http://mobileapi.humorsite.example/member/delFavApp.do?rid=" + jokeId + "&acc=" + miUserName;
        return getResponseData(urlString, handler);
    }


    /**
     * The return value depends on the outcome. A 200 response returns the JSON "result" field, and
     * optString gives "" if that field is absent. Results other than "1" or "0" are returned
     * without posting any message. A non-200 status posts ERROR_IO and returns null. A body that
     * is not a JSON object posts nothing and returns null.
     */
    private static String getResponseData(String urlString, Handler handler) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                StringBuffer stringBuffer = new StringBuffer();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // All bytes are collected before decoding, so a multi-byte UTF-8 character split
                // across two 1024-byte reads still decodes correctly.
                while ((len = inputStream.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, len);
                }
                inputStream.close();
                stringBuffer.append(byteStream.toString("utf-8"));
                System.out.println("stringBuffer = " + stringBuffer.toString().trim());
                String result = stringBuffer.toString().trim();
                // For example, the body {"result":"0","errMsg":"bad"} posts FAILURE with obj "bad"
                // and returns "0".
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj != null) {
                    result = jsonObj.optString("result");
                    if ("1".equals(result)) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else if ("0".equals(result)) {
                        Message message = handler.obtainMessage(FAILURE);
                        message.obj = jsonObj.optString("errMsg");
                        handler.sendMessage(message);
                    }
                }
                return result;
            }
            handler.sendEmptyMessage(ERROR_IO);
        } catch (UnsupportedEncodingException e) {
            handler.sendEmptyMessage(ERROR_ENCODING);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            handler.sendEmptyMessage(ERROR_TIME_OUT);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(ERROR_IO);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Identical to the two-argument version except that SUCCESS carries obj back to the caller.
     * Any change to one should be mirrored in the other.
     */
    private static String getResponseData(String urlString, Handler handler, Object obj) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                StringBuffer stringBuffer = new StringBuffer();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, len);
                }
                inputStream.close();
                stringBuffer.append(byteStream.toString("utf-8"));
                System.out.println("stringBuffer = " + stringBuffer.toString().trim());
                String result = stringBuffer.toString().trim();
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj != null) {
                    result = jsonObj.optString("result");
                    if ("1".equals(result)) {
                        Message message = handler.obtainMessage(SUCCESS);
                        message.obj = obj;
                        handler.sendMessage(message);
                    } else if ("0".equals(result)) {
                        Message message = handler.obtainMessage(FAILURE);
                        message.obj = jsonObj.optString("errMsg");
                        handler.sendMessage(message);
                    }
                }
                return result;
            }
            handler.sendEmptyMessage(ERROR_IO);
        } catch (UnsupportedEncodingException e) {
            handler.sendEmptyMessage(ERROR_ENCODING);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            handler.sendEmptyMessage(ERROR_TIME_OUT);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(ERROR_IO);
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Returns "" when no account is stored. Otherwise it returns the stored value after
     * RSAUtils.encrypt, which is the form the acc parameter of other requests expects.
     */
    public static String getAccount(Context context) {
        // A fragment's loader passes getActivity(), which is null once the user has left; it then
        // asks as nobody instead of throwing on its thread.
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String miAccount = sp.getString(SHARE_PREFS_KEY_ACCOUNT, null);
        if (miAccount == null) return "";
        String account = RSAUtils.encrypt(miAccount);
        return account;
    }

    /**
     * Unlike getAccount, this needs a non-null context. A missing or empty stored nickname gives
     * "", and otherwise the stored value goes through RSAUtils.decrypt.
     */
    public static String getNiName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String miNiName = sp.getString(SHARE_PREFS_KEY_NICKNAME, null);
        if (!TextUtils.isEmpty(miNiName)) {
            String niName = RSAUtils.decrypt(miNiName);
            return niName;
        }
        return "";
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity. Android
     * requires that flag when starting an activity from any other context.
     */
    public static void jumpToUserActivity(Context context) {
        Intent intent = new Intent(context, BottomBar.class);
        context.startActivity(intent);
    }

    public static void jumpToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
