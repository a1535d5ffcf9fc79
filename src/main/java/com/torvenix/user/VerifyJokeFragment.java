/*
 * Shows one submitted joke for moderation and sends the moderator's verdict to a server.
 * onCreateView reads the joke and its position from the fragment arguments. It renders the joke's
 * HTML text with its link and emoticon spans rebuilt, and loads the author photo and picture
 * through a Volley queue and cache. The first three bottom buttons build an audit URL with a
 * verdict code and run VerifyAsyncTask, which fetches it off the main thread behind a shared
 * progress dialog. handleVerify then parses the JSON reply, records the joke id in shared
 * preferences and hands the position back to the host activity, while the fourth button skips
 * ahead without any request.
 */
package com.torvenix.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.ui.VerifyJokeActivity;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.NetWorkUtils;
import com.torvenix.util.RSAUtils;
import com.elraro.joke.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Must be created through newInstance, because onCreateView dereferences mItem from the arguments
 * without checking it for null.
 */
public class VerifyJokeFragment extends Fragment implements View.OnClickListener {

	private static final String ARG_ITEM = "item";
	/**
	 * newInstance and onCreateView both use this constant, so the key only has to match itself.
	 */
	private static final String ARG_POSITION = "positiion";
	private CircleImageView mIvUserPhoto;
	private TextView jokeContent;
	private ImageView jokeImg;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private ImageView mItemLine;
	private LinearLayout agreeLayout, disagreeLayout;
	private TextView agree, disagree;
	private JokeInfo mItem;
	private ProgressDialog mProgressDialog;
	private LinearLayout mLinearBottomContainer;
	private Button mBtnUserLevel;
	private ImageView mTvText1;
	private ImageView mTvText2;
	private ImageView mTvText3;
	private ImageView mTvText4;
	private VerifyAsyncTask mAsyncTask;
	/**
	 * onClick sets this label before each request, and handleVerify reads it for the success
	 * toast; "0" is only the starting value.
	 */
	private String mVerifyJokeType = "0";
	private int mPosition;
	/**
	 * myImageGetter fills this list in document order while Html.fromHtml parses img tags. The
	 * ImageSpan loop then takes entries from the front, so it works as a first-in, first-out
	 * queue.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	/**
	 * Returning null makes Html insert placeholder ImageSpans, which get real drawables after
	 * parsing.
	 */
	private Html.ImageGetter myImageGetter;

	public static VerifyJokeFragment newInstance(JokeInfo item, int position) {
		VerifyJokeFragment jokeFragment = new VerifyJokeFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_ITEM, item);
		// The int is boxed to an Integer here, which is why getInt can read it back.
		bundle.putSerializable(ARG_POSITION, position);
		jokeFragment.setArguments(bundle);
		return jokeFragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		// Each view gets its own request queue, and onDestroyView stops it.
		mQueue = Volley.newRequestQueue(getActivity());
		mImageLoader = new ImageLoader(mQueue, new BitmapImageCache());
		if (getArguments() != null) {
			mPosition = getArguments().getInt(ARG_POSITION, 0);
			mItem = (JokeInfo) getArguments().getSerializable(ARG_ITEM);
		}
		myImageGetter = new Html.ImageGetter() {

			public Drawable getDrawable(String source) {
				mImageUrls.add(source);
				return null;
			}

		};
		int frontSize = FrontUtil.getFrontSize(getActivity());
			View view = inflater.inflate(R.layout.fragment_joke, null);
			RelativeLayout jokeItemRel = (RelativeLayout) view
					.findViewById(R.id.content_layout);
			jokeItemRel.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.white));
			jokeImg = (ImageView) view.findViewById(R.id.joke_img);
			mBtnUserLevel = (Button) view.findViewById(R.id.user_level);
			mBtnUserLevel.setVisibility(View.GONE);
			jokeContent = (TextView) view.findViewById(R.id.joke_content);
			jokeContent.setTextSize(frontSize);
			mItemLine = (ImageView) view.findViewById(R.id.joke_item_line);
			agreeLayout = (LinearLayout) view.findViewById(R.id.agree_layout);
			disagreeLayout = (LinearLayout) view
					.findViewById(R.id.disagree_layout);
			agree = (TextView) view.findViewById(R.id.agree);
			disagree = (TextView) view.findViewById(R.id.disagree);
			View tmpView = view.findViewById(R.id.joke_item_foot);
			mLinearBottomContainer = (LinearLayout) view
					.findViewById(R.id.linear_bottom_container);
			mIvUserPhoto = (CircleImageView) view
					.findViewById(R.id.head_sculpture);
			mIvUserPhoto.setVisibility(View.GONE);
			tmpView.setVisibility(View.GONE);
			mItemLine.setVisibility(View.GONE);

			// Content counts as absent both when it is empty and when it is the literal string
			// "null".
			if (TextUtils.isEmpty(mItem.getContent())
					|| "null".equals(mItem.getContent())) {
				jokeContent.setVisibility(View.GONE);
			} else {
				jokeContent.setVisibility(View.VISIBLE);
				try {
					// Every % is escaped before decoding, so decoding leaves percent sequences
					// literal and only turns '+' into a space. For example, "50%" becomes "50%25"
					// and decodes back to "50%", and "%41" stays "%41". The empty TagHandler makes
					// unknown tags add nothing.
					jokeContent
							.setText(Html.fromHtml(
									URLDecoder.decode(mItem.getContent().trim()
											.replaceAll("%", "%25"), "UTF-8"),
									myImageGetter, new Html.TagHandler() {

										@Override
										public void handleTag(boolean opening,
												String tag, Editable output,
												XMLReader xmlReader) {
										}
									}));
					jokeContent
							.setMovementMethod(LinkMovementMethod.getInstance());// 如果一个字符串同时含有图片和链接的HTML标签，想让图片与链接同时生效需要加这句代码
					// The text is read back from the TextView, and only a Spannable result gets
					// its spans rebuilt.
					CharSequence text = jokeContent.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) jokeContent.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						// Besides URLSpans, clearSpans drops every span copied from the parsed
						// HTML, including ImageSpans and text styles. Only the spans re-added
						// below remain.
						style.clearSpans();// 移除父类URLSpan，改用自定义MyURLSpan，重写onClick方法。

						// Span positions come from sp, the original text, because style no longer
						// holds any spans.
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),
									sp.getSpanEnd(url),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Each placeholder ImageSpan, in text order, gets the drawable for the URL
						// at the head of mImageUrls, and that URL is then removed. This pairs the
						// nth img tag with the nth source, so the list must hold at least as many
						// entries as there are spans.
						ImageSpan[] imageUrls = sp.getSpans(0, end,
								ImageSpan.class);
						for (ImageSpan url : imageUrls) {
							style.setSpan(
									new ImageSpan(
											getExpressionFromResource(mImageUrls
													.get(0))), sp
											.getSpanStart(url), sp
											.getSpanEnd(url),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							mImageUrls.remove(0);
						}
						jokeContent.setText(style);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// 审核内容

			mTvText1 = (ImageView) view.findViewById(R.id.tv_text1);
			mTvText2 = (ImageView) view.findViewById(R.id.tv_text2);
			mTvText3 = (ImageView) view.findViewById(R.id.tv_text3);
			mTvText4 = (ImageView) view.findViewById(R.id.tv_text4);
			// The container holds the four verdict buttons, all routed to onClick.
			mLinearBottomContainer.setVisibility(View.VISIBLE);
			mTvText1.setOnClickListener(this);
			mTvText2.setOnClickListener(this);
			mTvText3.setOnClickListener(this);
			mTvText4.setOnClickListener(this);

			// The photo is used only for URLs starting with "http". A copy in the queue's cache
			// under that URL is decoded on the main thread. Otherwise ImageLoader fetches it,
			// showing the default user icon while loading and on error.
			if (mItem.getPhoto() != null && !"null".equals(mItem.getPhoto())
					&& mItem.getPhoto().startsWith("http")) {
				Cache.Entry entity = mQueue.getCache().get(mItem.getPhoto());
				if (entity != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(entity.data,
							0, entity.data.length);
					if (bitmap != null) {
						System.out.println("图片已经存在缓存中::"
								+ mItem.getPhoto());
						mIvUserPhoto.setImageBitmap(bitmap);
					}
				} else {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							mIvUserPhoto, R.drawable.ic_default_user,
							R.drawable.ic_default_user);
					mImageLoader.get(mItem.getPhoto(), listener);
				}

			}
			// The empty branch leaves the picture at its layout visibility when the URL is
			// missing, "null" or not http.
			if (mItem.getPic() == null || "null".equals(mItem.getPic())
					|| !mItem.getPic().startsWith("http")) {
			} else {
				jokeImg.setVisibility(View.VISIBLE);
				DisplayMetrics dm = getActivity().getResources()
						.getDisplayMetrics();
				Cache.Entry entity = mQueue.getCache().get(mItem.getPic());
				if (entity != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first decode only measures the image: it fills outWidth and outHeight
					// without producing pixels.
					options.inJustDecodeBounds = true;
					Bitmap bitmap = BitmapFactory.decodeByteArray(entity.data,
							0, entity.data.length, options);
					int originWidth = options.outWidth;
					int originHeight = options.outHeight;
					System.out.println("图片原来信息   originWidth = "
							+ originWidth + " originHeight = " + originHeight);
					// Integer division gives how many screen sizes fit in the image. For example,
					// a 2160x3840 image on a 1080x1920 screen gives 2 and 2, so sampleSize is 2.
					// An image smaller than the screen gives 0, which BitmapFactory treats as 1.
					int widthSampleSize = originWidth / dm.widthPixels;
					int heightSampelSize = originHeight / dm.heightPixels;
					int sampleSize = widthSampleSize > heightSampelSize ? widthSampleSize
							: heightSampelSize;
					System.out.println("widthSampleSize = " + widthSampleSize
							+ " heightSampelSize = " + heightSampelSize
							+ " sampleSize = " + sampleSize);
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					bitmap = BitmapFactory.decodeByteArray(entity.data, 0,
							entity.data.length, options);
					if (bitmap != null) {
						System.out.println("图片已经存在缓存中::" + mItem.getPic());
						jokeImg.setImageBitmap(bitmap);
					}
				} else {
					ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(
							jokeImg, R.drawable.icon, R.drawable.icon);
					// On a cache miss the picture is requested at no more than half the screen in
					// each dimension, and the icon drawable shows while loading and on error.
					mImageLoader
							.get(mItem.getPic(), listener2, (dm.widthPixels / 2),
									(dm.heightPixels / 2));
				}
			}

		// Every VerifyAsyncTask shares this one dialog: onPreExecute shows it and onPostExecute
		// dismisses it.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage("正在和服务器通信中……");
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mProgressDialog.dismiss();
						// mAsyncTask is the task most recently started by performOnClick.
						// cancel(true) interrupts its thread, so the one-second sleep ends in
						// InterruptedException, and onPostExecute does not run for a cancelled
						// task.
						if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							mAsyncTask.cancel(true);
						}
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stopping the queue means pending image requests are no longer dispatched after the view
		// is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public void onClick(View v) {
		// A verdict code is appended after "&t=": tv_text1 sends 2, tv_text2 sends 1 and tv_text3
		// sends 3. The matching label is kept for the toast.
		String url = "http://api.example/edit/userAudit4App.do?id="
				+ mItem.getId() + "&t=";
		switch (v.getId()) {
		case R.id.tv_text1:
			url = url + "2";
			mVerifyJokeType = "色情";
			performOnClick(url);
			break;
		case R.id.tv_text2:
			url = url + "1";
			mVerifyJokeType = "好笑";
			performOnClick(url);
			break;
		case R.id.tv_text3:
			url = url + "3";
			mVerifyJokeType = "垃圾";
			performOnClick(url);
			break;
		case R.id.tv_text4:
			// This button sends nothing and only passes the following position to the host
			// activity.
			if (getActivity() instanceof VerifyJokeActivity) {
				((VerifyJokeActivity) getActivity()).setNextPosition(mPosition + 1);
			}
			break;
		}
	}

	/**
	 * Each click creates a new task because an AsyncTask instance can run only once.
	 */
	private void performOnClick(String url) {
		if (NetWorkUtils.isNetworkAvailable(getActivity())) {
			mAsyncTask = new VerifyAsyncTask();
			mAsyncTask.execute(url);
		} else {
			Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The task's result is the trimmed response body, or null on failure, in which case errMsg may
	 * hold a message for the user.
	 */
	public class VerifyAsyncTask extends AsyncTask<String, Void, String> {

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
				try {
					// If the task is interrupted during this pause, the InterruptedException catch
					// leaves errMsg null, so no toast appears.
					Thread.sleep(1000);
					String url = params[0];
					connection = (HttpURLConnection) new URL(
							url).openConnection();
					// Only a 200 response is read. Any other status sets the server-unavailable
					// message and leaves the result null.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						byte[] buffer = new byte[1024];
						int len = 0;
						StringBuffer stringBuffer = new StringBuffer();
						// All bytes are collected before decoding as UTF-8, so a multi-byte
						// character split across two 1024-byte reads is not broken.
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						try {
							while ((len = in.read(buffer)) != -1) {
								bytes.write(buffer, 0, len);
							}
						} finally {
							in.close();
						}
						stringBuffer.append(new String(bytes.toByteArray(),
								"utf-8"));
						System.out.println("stringBuffer = "
								+ stringBuffer.toString().trim());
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
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
			// The result is null when params is null, the status is not 200 or any exception was
			// caught.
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
			// A detached fragment has no activity, so the method returns before any toast or
			// preference access.
			if (getActivity() == null) {
				return;
			}
			// A null result means the request failed. The error message is shown to the user.
			if (result == null) {
				if (errMsg != null) {
					Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// A body that is not valid JSON is only printed and gives the user no message.
				try {
					JSONObject response = new JSONObject(result);
					handleVerify(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Only "1" (success) and "0" (failure) are handled. optString returns an empty string for a
	 * missing field, so a missing or other value does nothing.
	 */
	private void handleVerify(JSONObject response) {
		if (response != null) {
			String result = response.optString("result");
			if ("1".equals(result)) {
				Toast.makeText(getActivity(), "已标记为" + mVerifyJokeType,
						Toast.LENGTH_SHORT).show();
				SharedPreferences preference = getActivity()
						.getSharedPreferences(getActivity().getPackageName(),
								Context.MODE_APPEND);
				// Verified ids are stored as a "$"-prefixed list such as "$12$37". Adding "$"
				// before the check lets the last id match: "$12$37$" contains "$37$", but id 3
				// does not match inside "$37".
				String ids = preference.getString("has_verified_ids", "");
				if (!(ids + "$").contains("$" + mItem.getId() + "$")) {
					preference
							.edit()
							.putString("has_verified_ids",
									ids + "$" + mItem.getId()).commit();
				}
				if (getActivity() instanceof VerifyJokeActivity) {
					VerifyJokeActivity activity = (VerifyJokeActivity) getActivity();
					activity.setNextPosition(mPosition, mItem);
				}

			} else if ("0".equals(result)) {
				// The server's message is decrypted through RSAUtils, and only the text before its
				// first "<br/>" is kept.
				String errMsg = response.optString("errMsg");
				if (!TextUtils.isEmpty(errMsg)) {
					String tmp = RSAUtils.decrypt(errMsg);
					if (tmp != null) {
	                   tmp = tmp.split("<br/>")[0];
					}
					errMsg = "审核失败 " + " :: " + tmp;
				} else {
					errMsg = "审核失败";
				}
				Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Builds the emoticon drawable by looking up a resource by name, with square bounds three
	 * times the font size; for example, a font size of 16 gives 48x48. An unknown name makes
	 * getIdentifier return 0, getDrawable throws NotFoundException, and list_dxt is used instead.
	 */
	public Drawable getExpressionFromResource(String url) {
		int frontSize = FrontUtil.getFrontSize(getActivity()) * 3;
		// The drawable name is the last path segment without its extension, so ".../smile01.gif"
		// gives "smile01". A last segment without an extension is used whole.
		int nameEnd = url.lastIndexOf(".");
		// The check also covers a dot that sits only in a directory name. For "a.b/smile", the dot
		// is at 1 and the slash at 3, so the whole tail "smile" is used.
		if (nameEnd <= url.lastIndexOf("/")) {
			nameEnd = url.length();
		}
		String pic_name = url.substring(url.lastIndexOf("/") + 1,
				nameEnd);
		Resources resource = getActivity().getResources();
		int id = resource.getIdentifier(pic_name, "drawable", getActivity()
				.getPackageName());
		Drawable d = null;
		try {
			d = resource.getDrawable(id);
			d.setBounds(0, 0, frontSize, frontSize);
		} catch (Resources.NotFoundException e) {
			d = resource.getDrawable(R.drawable.list_dxt);
			d.setBounds(0, 0, frontSize, frontSize);
		}
		return d;
	}

	/**
	 * Replaces each HTML link so that a click opens MyContributeActivity for the user id in the
	 * link, instead of opening the URL.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			int idIndex = mUrl.indexOf("id=");
			if (idIndex < 0) {
				return;
			}
			// Everything after the first "id=" is taken, including any later parameters; for
			// example, "...?id=42" gives "42".
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(getActivity(),
					MyContributeActivity.class);
			// The id is compared, ignoring case, with the decrypted "mi_id" stored in preferences.
			// A match sends flag 4 with no userId; otherwise flag 3 is sent together with the id.
			if (id.equalsIgnoreCase(RSAUtils.decrypt(getActivity()
					.getSharedPreferences(getActivity().getPackageName(), 0)
					.getString("mi_id", "")))) {
				intent.putExtra("flag", 4);
			} else {
				intent.putExtra("flag", 3);
				intent.putExtra("userId", id);
			}
			getActivity().startActivity(intent);
		}

	}

}
