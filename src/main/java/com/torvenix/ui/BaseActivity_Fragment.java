/*
 * A base fragment that sets up its host activity's window when the view is created: it passes the
 * activity to ActivityUtils, locks portrait orientation, keeps the keyboard hidden and records the
 * screen size in static fields. On each resume it reads flags from the preference file named after
 * the package. It uses them to set night or day brightness and to call an overridable bar hook,
 * and it forwards resume and pause to the analytics agent when a string resource is "true". A
 * nested task fetches a points count over HTTP in the background and stores it in preferences on
 * the UI thread.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvenix.util.ActivityUtils;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity_Fragment extends Fragment{
    /**
     * Static, so the last measured size is shared by every instance and stays readable from other
     * code after any one fragment has created its view.
     */
    public static int m_dispWidth;		// スクリーン解像度
    public static int m_dispHeight;
    public static DisplayMetrics dm;
    
    private ImageView mImageView;
    private FrameLayout mFrameLayout ;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
        ActivityUtils.getInstance().pushActivity(getActivity());
        // タイトルバーを表示しないように
        try {
            // requestWindowFeature throws AndroidRuntimeException once the activity's content has
            // been set, so the catch lets this run when the fragment is added after
            // setContentView.
            getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (AndroidRuntimeException e) {
            // コンテンツ設定後は変更できない
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//設置竖屏
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  
		getResources().getDisplayMetrics();
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // スクリーン解像度
        m_dispWidth = dm.widthPixels;
        m_dispHeight = dm.heightPixels;
		return null;
	}

    /** （daytime mode）白天模式 */
  	public void dayTimeMode(){
  		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
  	    // A negative value clears the override, so the window follows the system brightness.
  	    params.screenBrightness = -1f;  //日间模式使用系统亮度
  	    getActivity().getWindow().setAttributes(params);
  	}

  	/**(night mode)夜间模式*/
  	public void nightMode(){
  		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
  	    // On the 0 to 1 scale this forces near-minimum brightness for this window only.
  	    params.screenBrightness = 0.04f;//夜间模式使用低亮度
  	    getActivity().getWindow().setAttributes(params);
  	}
  	
  	@Override
  	public void onResume() {
  		//日/夜间模式切换
  		SharedPreferences spf = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
  		// A missing key reads as false, so day mode is the default.
  		boolean is_night_mode =spf.getBoolean("is_night_mode", false);
  		if(is_night_mode)
  			nightMode();
  		else
  			dayTimeMode();
  		super.onResume();
  		boolean is_hide = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("is_auto_full_screen", false);
  		
  		// Same preference file; a missing flag passes false to the hook.
  		hideOrShowTopAndBottomBar(is_hide);
  		
  		// Exact string match, so any other resource value skips the analytics calls.
  		if("true".equals(getString(R.string.use_umeng))) {
  			MobclickAgent.onResume(getActivity());
  		}
  	};
  	
  	@Override
  	public void onPause() {
  		
  		super.onPause();
  		// The parent check avoids removing an image that is not attached.
  		if(mImageView != null && mImageView.getParent() != null) {
  			mFrameLayout.removeView(mImageView);
  		}
  		if("true".equals(getString(R.string.use_umeng))) {
  			MobclickAgent.onPause(getActivity());
  		}
  		
  		
  	};
  	
  	@Override
  	public void onStop() {
  		
  		super.onStop();
  			
  		
  	};
  	
  	/**
  	 * Empty here; subclasses override it to hide or show bars, and onResume calls it on every
  	 * resume.
  	 */
  	public void hideOrShowTopAndBottomBar(boolean isHide) {
  		
  	};
  	
  	 public String getImageUrl(SharedPreferences mPreferences){
         String miPhoto = mPreferences.getString("mi_photo", "");
         // TextUtils.isEmpty also covers null, so the result is never null.
         if(TextUtils.isEmpty(miPhoto)){
         	miPhoto="";
         }
         return miPhoto;
     }
  	 
  	 public void hideKeyBoard(View view) {
 		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view
				.getWindowToken(), 0);
 	}
  	 
  	 /**
  	  * doInBackground runs off the UI thread; onPostExecute then reads its result and errMsg on
  	  * the UI thread.
  	  */
  	 public class GetIntegralAsyncTask extends AsyncTask<Void, Void, Integer>{
	    	public SharedPreferences mPreferences;
	    	/**
	    	 * Set to one of the messages below on failure; stays null on success.
	    	 */
	    	private String errMsg = null;
	    	private String error_encoding = "不支持的字符集编码";
	    	private String error_timeout = "连接超时";
	    	private String error_io = "I/O异常";
	    	private String error_500 = "服务器暂时不可用";
	    	private String error_json = "json数据出错";
	    	
	    	
	    	public GetIntegralAsyncTask(SharedPreferences mPreferences) {
	    		this.mPreferences = mPreferences;
	    	}

			@Override
			protected Integer doInBackground(Void... params) {
				HttpURLConnection connection = null;
				InputStream in = null;
				try {
					String ming_acc = mPreferences.getString("mi_account", null);
					String jsonUrl = "http://mobileapi1.jokeapp.example/joke/userNumsJson.do"
							+ "?acc=" + RSAUtils.decrypt(ming_acc);
					URL url = new URL(jsonUrl);
					connection = (HttpURLConnection) url
							.openConnection();
					// 在这里做一个服务器响应码的判断
					if (connection.getResponseCode() == 200) {
						in = connection.getInputStream();
						byte[] buffer = new byte[1024];
						StringBuffer stringBuffer = new StringBuffer();
						// Reads 1024-byte chunks until read returns -1, then parses the whole text
						// as one JSON object.
						while (true) {
							int len = in.read(buffer);
							if (len == -1) {
								System.out.println("stringBuffer = "
										+ stringBuffer.toString().trim());
								String resultString = stringBuffer.toString().trim();
								JSONObject jsonObject = new JSONObject(resultString);
								
								// A missing integral key yields 0.
								return jsonObject.optInt("integral", 0);
							}
							stringBuffer.append(new String(buffer, 0, len, "utf-8"));
						}
					}else {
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
				} catch (JSONException e) {
					errMsg = error_json;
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

				// Reached on every failure path; the caller cannot tell this 0 from a real zero
				// count.
				return 0;
			}
	    	
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (errMsg != null) {
					System.out.println("errMsg = " + errMsg);
				}
				// Only positive counts are stored, as text; a response of 35 saves "35", while 0
				// leaves any earlier value in place.
				if(result > 0)
					mPreferences.edit().putString("ming_integral", result.toString()).commit();
			}
			
	    	 
	     }
}
