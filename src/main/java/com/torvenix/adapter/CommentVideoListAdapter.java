/*
 * Backs a list of comments on a video joke, building one row per JokeComment in getView. A row
 * shows the commenter, an optional reply prefix, the comment body parsed from HTML, the date and
 * an avatar, and two sentinel ids turn a row into an empty-list notice or a follow-us card with a
 * QR image. While the body is parsed, myImageGetter records each img source in mImageUrls, and
 * getView then swaps each image for a local drawable from getExpressionFromResource and each link
 * for a MyURLSpan that opens the linked user's contributions. Tapping report opens CommentActivity
 * for that comment, and long-pressing the QR image offers to save it through SaveImageTask.
 */
package com.torvenix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenix.entity.JokeComment;
import com.torvenix.entity.JokeInfo;
import com.torvenix.ui.CommentActivity;
import com.torvenix.ui.MyContributeActivity;
import com.torvenix.util.CircleImageView;
import com.torvenix.util.FrontUtil;
import com.torvenix.util.RSAUtils;
import com.torvenix.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elraro.joke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings ("ResourceType")
public class CommentVideoListAdapter extends BaseAdapter{
	private static final String FOCUS_US = "通过微信搜索公众号 %s 或扫描下方二维码,关注我们";
	public String ridId;
	private TextView reportTo;
	public String userNick;
	public String userid;
	ImageView focus_us_img;
	TextView focus_us_text;
	public Context mcontext;
	static String nickName;
	int commentNum_num = 0;
	List<JokeComment> jokeComments;
	String comment_content;
	JokeInfo jokeInfo;
	TextView user_name;
	MyScrollView myScrollView;
	boolean hasloadmore;
	public static int currentPage = 1;
	CommentVideoListAdapter commentListAdapter;
	ProgressBar progressBarLoad;
	TextView loadmoretip;
	RelativeLayout comment_noinfo_linear, comment_focus;
	int currentPostion;
	static String company;
	String CmtNum;
	public CommentVideoListAdapter(Context context, List<JokeComment> jokeComments, JokeInfo jokeInfo) {
		this.mcontext = context;
		this.jokeComments = jokeComments;
		this.jokeInfo = jokeInfo;
	}
	// Only the list reference is swapped; nothing here tells the list view to redraw.
	public void resetData(List<JokeComment> jokeComments) {
		this.jokeComments = jokeComments;
	}
	@Override
	public int getCount() {
		return jokeComments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int size = FrontUtil.getFrontSize(mcontext);
		// A fresh row is inflated on every call and convertView is not reused, so the fields set
		// below, such as user_name, reportTo and comment_focus, refer to the row built last.
		convertView = LayoutInflater.from(mcontext).inflate(R.layout.comment_list_item, null);
		user_name = (TextView) convertView.findViewById(R.id.users_names);
		TextView user_comment = (TextView) convertView.findViewById(R.id.users_comment);
		TextView passivityNick_tv = (TextView) convertView.findViewById(R.id.passivityNickTv);
		comment_noinfo_linear = (RelativeLayout) convertView.findViewById(R.id.comment_noinfo);
		TextView comment_datatime = (TextView) convertView.findViewById(R.id.comment_datatime);
		CircleImageView comment_users_image = (CircleImageView) convertView.findViewById(R.id.comment_users_image);
		reportTo = (TextView) convertView.findViewById(R.id.reportTo);
		comment_focus = (RelativeLayout) convertView.findViewById(R.id.comment_focus);
		focus_us_text = (TextView) convertView.findViewById(R.id.focus_us_text);
		styleDZAccount = new SpannableStringBuilder(String.format(FOCUS_US, "demo-pub"));
		// With "demo-pub" filled in, the nine characters before the space plus the space take
		// indices 0 to 9, so the red range 10..18 covers exactly the 8-character account name; a
		// name of another length would shift where the colour ends.
		styleDZAccount.setSpan(new ForegroundColorSpan(Color.RED), 10, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		focus_us_text.setText(styleDZAccount);
		focus_us_img = (ImageView) convertView.findViewById(R.id.focus_us_img);
		LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.fulllinear);
		LinearLayout commentlinear = (LinearLayout) convertView.findViewById(R.id.commentlinear);
		// Position 0 is the only row that keeps commentlinear visible, so that block appears once,
		// above the first comment.
		if (position == 0) {
			commentlinear.setVisibility(View.VISIBLE);
		} else {
			commentlinear.setVisibility(View.GONE);
		}
		// When CmtNum parses to 0 the row body is hidden and only the no-comments notice shows;
		// any other value, or a null CmtNum, draws the comment.
		if (CmtNum != null && Integer.valueOf(CmtNum) != null && Integer.valueOf(CmtNum) == 0) {
			linearLayout.setVisibility(View.GONE);
			comment_noinfo_linear.setVisibility(View.VISIBLE);
		} else {
			comment_noinfo_linear.setVisibility(View.GONE);
			if (loadmoretip != null) {
				// The end-of-list tip asks the user to pull up for more only when there are more
				// than 15 comments; at 15 or fewer it says there is no more.
				if (Integer.valueOf(CmtNum) > 15) {
					loadmoretip.setVisibility(View.VISIBLE);
					loadmoretip.setText("上拉加载更多...");
				} else {
					loadmoretip.setVisibility(View.VISIBLE);
					loadmoretip.setText("没有更多了");
				}
			}
			JokeComment comments = this.jokeComments.get(position);
			// nickName is static, so after a render pass it holds the nick of the last row drawn
			// and is shared by every adapter instance.
			nickName = comments.getInitiativeNick();
			user_name.setText(comments.getInitiativeNick());
			final String passivityNick = comments.getPassivityNick();
			final String passivityId = comments.getPassivityUserId();
			comment_content = comments.getContent();
			// The "hasnoinfo" sentinel hides the report link and avatar and shows the empty
			// notice, but the code below still fills the row from the comment.
			if (comments.getId().equals("hasnoinfo")) {
				// 没有评论信息
				reportTo.setVisibility(View.INVISIBLE);
				comment_users_image.setVisibility(View.INVISIBLE);
				comment_noinfo_linear.setVisibility(View.VISIBLE);
			}
			// The "scanCodeElraro" sentinel turns the row into the follow-us card; every other id
			// hides that card.
			if (comments.getId().equals("scanCodeElraro")) {
				// 扫描关注我们
				reportTo.setVisibility(View.INVISIBLE);
				comment_users_image.setVisibility(View.INVISIBLE);
				comment_focus.setVisibility(View.VISIBLE);
			} else {
				comment_focus.setVisibility(View.GONE);
			}
			// The prefix shows only with both a nick and a non-empty target id. For nick "Tom" the
			// text is "回复Tom:", 6 characters, and the range 0 to 3+3 colours all of it: 2 for the
			// leading word, 3 for the nick, 1 for the colon.
			if (passivityNick != null  &&  !TextUtils.isEmpty(passivityId)) {
				passivityNick_tv.setVisibility(View.VISIBLE);
				String commentsBuffer = "回复%s:";
				SpannableStringBuilder styleUserComments = null;
				styleUserComments=new SpannableStringBuilder(String.format(commentsBuffer, passivityNick));
				styleUserComments.setSpan(new ForegroundColorSpan(
						mcontext.getResources().getColor(R.color.button_shape)), 0, passivityNick.length()+3,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				passivityNick_tv.setText(styleUserComments);
				passivityNick_tv.setTextSize(16);
			} else {
				passivityNick_tv.setVisibility(View.GONE);
			}
			// Html.fromHtml calls myImageGetter once per img tag in document order, appending each
			// source to mImageUrls; the getter supplies no drawable, so the real picture is set in
			// the loop below.
			user_comment.setText(Html.fromHtml(comment_content, myImageGetter, null));
			user_comment.setMovementMethod(LinkMovementMethod.getInstance());/*添加点击响应 */
			// The rebuild runs only when parsing produced a Spannable; clearSpans drops every
			// span, so only links and images are put back and any other HTML styling, such as
			// bold, is lost.
			CharSequence text = user_comment.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) user_comment.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				// Each link keeps its range but becomes a MyURLSpan, so a tap opens a user page
				// instead of the default link action.
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				ImageSpan[] imageUrls = sp.getSpans(0, end, ImageSpan.class);
				// Image spans come back in text order, the same order their sources were added, so
				// the head of mImageUrls is the source for this span; removing it after use keeps
				// the list and the spans in step.
				for (ImageSpan url : imageUrls) {
					style.setSpan(new ImageSpan(getExpressionFromResource(mImageUrls.get(0))), sp.getSpanStart(url),
							sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mImageUrls.remove(0);
				}
				user_comment.setText(style);
			}
			user_comment.setTextSize(size);
			comment_datatime.setText(comments.getDate());
			// A non-blank avatar URL loads through ImageLoader, set up with its default
			// configuration right before use; a null or blank URL shows the launch drawable.
			if (comments.getInitiativePhoto() != null && !comments.getInitiativePhoto().trim().equals("")) {
				ImageLoader imageLoader;
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(mcontext));
				imageLoader.displayImage(comments.getInitiativePhoto(), comment_users_image);
			} else {
				comment_users_image.setImageResource(R.drawable.launch);
			}
			convertView.setBackgroundColor(Color.WHITE);
			// The listener reads jokeComments when clicked, so it sends whatever comment sits at
			// this position at that moment, along with the joke and the "video" type.
			reportTo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mcontext, CommentActivity.class);
							intent.putExtra("reportTo", true);
							intent.putExtra("jokeInfoComment", jokeInfo);
							intent.putExtra("jokeComments", jokeComments.get(position));
							intent.putExtra("jokeType", "video");
							mcontext.startActivity(intent);
						}
					});
			// Offers one action, saving the picture, and returns true so the long press is
			// consumed.
			focus_us_img.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
							builder.setItems(new String[] { mcontext.getResources().getString(R.string.save_picture) },
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The drawing cache stays enabled until SaveImageTask
											// finishes, and onPostExecute turns it off on
											// focus_us_img; pointing the field at the pressed view
											// here makes that the same view.
											focus_us_img = (ImageView) v;
											focus_us_img.setDrawingCacheEnabled(true);
											Bitmap imageBitmap = focus_us_img.getDrawingCache();
											if (imageBitmap != null) {
												new SaveImageTask().execute(imageBitmap);
											}
										}
									});
							builder.show();
							return true;
						}
					});
		}
		return convertView;
	}
	// 异步保存文件,返回保存结果信息
	private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
		@Override
		protected String doInBackground(Bitmap... params) {
			// Any exception, from creating the folder to writing the file, leaves the failure
			// message as the result; the success text names the folder.
			String result = "保存二维码失败";
			try {
				String sdcard = Environment.getExternalStorageDirectory().toString();
				File file = new File(sdcard + "/DemoJoke_ScanCode");
				if (!file.exists()) {
					file.mkdirs();
				}
				// Named by the current time in milliseconds plus ".jpg", so each save writes a new
				// file unless two land in the same millisecond.
				File imageFile = new File(file.getAbsolutePath(), new Date().getTime() + ".jpg");
				FileOutputStream outStream = new FileOutputStream(imageFile);
				try {
					// Quality 100 is the JPEG maximum; the inner finally closes the stream even
					// when compress or flush throws, and the outer catch then reports failure.
					params[0].compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
				result = "成功保存二维码到" + file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the toast and the cache release happen
			// there.
			Toast.makeText(mcontext, result, Toast.LENGTH_SHORT).show();
			focus_us_img.setDrawingCacheEnabled(false);
		}
	}
	/**
	 * 点击评论中的用户链接时跳转到该用户的投稿页
	 *
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;
		MyURLSpan(String url) {
			mUrl = url;
		}
		@Override
		public void onClick(View widget) {
			// The user id is everything after the first "id=". A link without "id=" does nothing.
			int idIndex = mUrl.indexOf("id=");
			if (idIndex < 0) {
				return;
			}
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(mcontext,MyContributeActivity.class);
			// The logged-in id is stored encrypted under "mi_id" in preferences named after the
			// package and decrypted with RSAUtils before being compared to the link id, ignoring
			// case.
			SharedPreferences sp = mcontext.getSharedPreferences(mcontext.getPackageName(),Activity.MODE_PRIVATE);
			String mi_id = sp.getString("mi_id", "");
			String login_id = RSAUtils.decrypt(mi_id);
			// A link to the logged-in user opens MyContributeActivity with flag 4 and no user id;
			// any other id opens it with flag 3 and that id.
			if(id.equalsIgnoreCase(login_id)){
				intent.putExtra("flag", 4);
			}else{
				intent.putExtra("flag", 3);
				intent.putExtra("userId", id);
			}
			mcontext.startActivity(intent);
		}
	}
	// Filled by myImageGetter while a body is parsed and drained by getView in the same call, one
	// entry per image span.
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	SpannableStringBuilder styleDZAccount;
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			mImageUrls.add(source);
			return null;
		}
	};
	// Turns an image source into a local drawable found by its file name among the app's
	// drawables, sized as a square at three times the FrontUtil font size; for size 16 that is 48
	// by 48.
	public Drawable getExpressionFromResource(String pic) {
		Drawable drawble = null;;
		int size = FrontUtil.getFrontSize(mcontext);
		int numSize = size * 3;
		// For "img/smile.gif" the name is "smile". A last segment without an extension is used
		// whole.
		int nameEnd = pic.lastIndexOf(".");
		// For "a.b/face" the last dot (1) is before the last slash (3), so the whole "face" is
		// used.
		if (nameEnd <= pic.lastIndexOf("/")) {
			nameEnd = pic.length();
		}
		String pic_name = pic.substring(pic.lastIndexOf("/") + 1, nameEnd);
		Resources resource = mcontext.getResources();// 取得资源
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
		// NotFoundException, which falls back to list_dxt at the same size.
		int id = resource.getIdentifier(pic_name, "drawable", mcontext.getPackageName());
		try {
			drawble = resource.getDrawable(id);
			// 显示大小为字体大小的三倍
			drawble.setBounds(0, 0, numSize, numSize);
		} catch (Resources.NotFoundException e) {
			drawble = resource.getDrawable(R.drawable.list_dxt);
			drawble.setBounds(0, 0, numSize, numSize);
		}
		return drawble;
	}
}
