/*
 * Base fragment that applies the same window setup as the base activity to its host activity, and
 * records the display width and height in static fields. On resume it sets brightness from
 * is_night_mode and passes the is_auto_full_screen preference to hideOrShowTopAndBottomBar. On
 * pause it ends analytics page timing under the concrete class name. GetIntegralAsyncTask fetches
 * the user's points over HTTP for the decrypted mi_account. A positive value is stored under
 * ming_integral in the preferences it is given.
 */
package com.torvenix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
	/**
	 * The static width and height are shared by all fragments and overwritten each time any
	 * BaseFragment creates its view.
	 */
	public static DisplayMetrics dm;
	public static int m_dispWidth;
	public static int m_dispHeight;
	private FrameLayout mFrameLayout;
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ActivityUtils.getInstance().pushActivity(getActivity());
		getActivity().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getResources().getDisplayMetrics();
		// The metrics come from the host activity's default display and are in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_dispWidth = dm.widthPixels; // 窗口的宽度
		m_dispHeight = dm.heightPixels; // 窗口高度
		return container;
	}

	/**
	 * 切换至日间模式
	 */
	public void dayTimeMode() {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// 设置为负数，使用系统默认亮度
		lp.screenBrightness = -1f;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * 切换至夜间模式
	 */
	public void nightMode() {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.screenBrightness = 0.04f;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	public void onResume() {
		if (getActivity()
				.getSharedPreferences(getActivity().getPackageName(),
						Context.MODE_PRIVATE).getBoolean("is_night_mode", false)) {
			nightMode();
		} else {
			dayTimeMode();
		}
		super.onResume();
		// The full-screen preference is handed to the hook rather than applied to the window
		// directly as in the base activity.
		hideOrShowTopAndBottomBar(getActivity()
				.getSharedPreferences(getActivity().getPackageName(),
						Context.MODE_PRIVATE).getBoolean(
						"is_auto_full_screen", false));
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPageEnd(BaseFragment.this.getClass().getSimpleName());
		if (mImageView != null && mImageView.getParent() != null) {
			mFrameLayout.removeView(mImageView);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * 隐藏或显示底部按钮和顶部状态栏
	 * 
	 * @param isFullScreen
	 *            是否全屏
	 */
	public void hideOrShowTopAndBottomBar(boolean isFullScreen) {
	}

	/**
	 * 读取用户头像地址，没有时返回空字符串
	 * 
	 */
	public String getImageUrl(SharedPreferences mPreferences) {
		// TextUtils.isEmpty is true for both null and "", so the caller always gets a non-null
		// string.
		String miPhoto;
		miPhoto = mPreferences.getString("mi_photo", "");
		if (TextUtils.isEmpty(miPhoto)) {
			miPhoto = "";

		}
		return miPhoto;
	}

	/*
	 * 通过InputMethodManager关闭虚拟键盘的方法
	 */
	public void hideKeyBoard(View view) {
		// Uses getActivity, so this works only while the fragment is attached.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}
	/*
	 * 异步获取用户积分的AsyncTask
	 */
	public class GetIntegralAsyncTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Set by whichever failure occurs in doInBackground and printed in onPostExecute. It stays
		 * null when the request succeeds.
		 */
		private String errMsg = null;
		private String error_encoding = "不支持的字符集编码";
		private String error_timeout = "连接超时";
		private String error_io = "I/O异常";
		private String error_500 = "服务器暂时不可用";
		private String error_json = "json数据出错";

		/**
		 * The same preferences supply the encrypted account and receive the fetched points.
		 */
		public SharedPreferences mPreferences;

		public GetIntegralAsyncTask(SharedPreferences mPreferences) {
			this.mPreferences = mPreferences;
			
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 获取积分的接口
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				String path = "http://mobileapi1.jokeapp.example/joke/userNumsJson.do?acc="
						 + RSAUtils.decrypt(mPreferences.getString("mi_account", null));
				conn = (HttpURLConnection) new URL(path).openConnection();
				// Only HTTP 200 responses are read. Any other code records the server-unavailable
				// message and falls through to return 0.
				if (conn.getResponseCode() == 200) {
					in = conn.getInputStream();
					byte[] buf = new byte[1024];
					StringBuffer sbBuffer = new StringBuffer();
					int len;
					while ((len = in.read(buf)) != -1) {
						sbBuffer.append(new String(buf, 0, len, "utf-8"));
					}
					System.out.println("stringBuffer = "
							+ sbBuffer.toString().trim());
					String result = sbBuffer.toString().trim();

					JSONObject data = new JSONObject(result);
					// optInt returns 0 when "integral" is missing or not a number. For example,
					// {"integral":35} yields 35.
					return data.optInt("integral", 0);
					
				}else{
					errMsg = error_500;
					System.out.println("出错");
				}
				
			} catch (UnsupportedEncodingException e) {
				// UnsupportedEncodingException and SocketTimeoutException both extend IOException,
				// so their clauses must come before the IOException clause to keep their own
				// messages.
				errMsg = error_encoding;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				errMsg = error_timeout;
			 	e.printStackTrace();
			} catch (IOException e) {
				errMsg = error_io;
			 	e.printStackTrace();
			}catch (JSONException e) {
				errMsg = error_json;
				e.printStackTrace();
			} finally {
				// The finally block runs on success and on every caught failure, so the stream is
				// closed and the connection released either way.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Every failure path ends here with 0.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (errMsg != null) {
				System.out.println("errMsg = " + errMsg);
			}
			// Only positive values are saved, as a string. A 0 from a failure or a real zero
			// balance leaves the previously stored value unchanged. commit writes synchronously on
			// the UI thread.
			if (result>0) {
				mPreferences.edit().putString("ming_integral", result.toString()).commit();
			}
				}
	}


}
