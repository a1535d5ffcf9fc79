/*
 * Adapter that builds one row per JokeComment for a list view and turns each comment's HTML into
 * styled, clickable text. getView inflates a row and picks what to show from CmtNum and the
 * comment id: the empty-state panel, the follow-us QR panel or a normal comment. It also wires
 * clicks that open CommentActivity or MyContributeActivity. Inline images are handled in two
 * passes: myImageGetter queues each image source in mImageUrls while Html.fromHtml runs, then
 * getView swaps each resulting ImageSpan for a local drawable from getExpressionFromResource.
 * Long-pressing the QR image offers to save it, and SaveImageTask writes it to external storage
 * off the main thread.
 */
package com.torvenix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

/* 类功能说明 评论内容适配器 */
public class CommentListAdapter extends BaseAdapter {

	/**
	 * 内容列表
	 */
	List<JokeComment> jokeComments;
	JokeInfo jokeInfo;
	public Context mcontext;
	public String userid;
	public String userNick;
	public static int currentPage = 1;
	public String ridId;
	int commentNum_num = 0;
	String comment_content;
	int currentPostion;
	SpannableStringBuilder styleDZAccount;
	// 判断是否加载更多
	boolean hasloadmore;
	/**
	 * Total comment count as text; getView reads it to choose the empty state and the load-more
	 * tip.
	 */
	String CmtNum;
	/**
	 * These row views are reassigned on every getView call, so they point at the most recently
	 * built row, not at any particular position.
	 */
	TextView user_name;
	TextView loadmoretip;
	ProgressBar progressBarLoad;
	RelativeLayout comment_noinfo_linear;
	RelativeLayout comment_focus;
	ImageView focus_us_img;
	TextView focus_us_text;
	private TextView reportTo;
	CommentListAdapter commentListAdapter;// 自定义的adapter
	/**
	 * Static, so every adapter instance shares it; getView overwrites it with each row's
	 * initiative nick.
	 */
	static String nickName;
	static String company;

	MyScrollView myScrollView;

	/**
	 * The %s is replaced by the account name in getView.
	 */
	private static final String FOCUS_US = "通过微信搜索公众号 %s 或扫描下方二维码,关注我们";

	/**
	 * Queue of image sources filled by myImageGetter and emptied front-first by getView.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();

	public CommentListAdapter(Context context, List<JokeComment> jokeComments,
			JokeInfo jokeInfo) {
		this.mcontext = context;
		this.jokeComments = jokeComments;
		this.jokeInfo = jokeInfo;
	}

	/** 重新赋值 */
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
		// Positions double as ids, so an id follows the slot, not the comment, after resetData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Used both as the comment text size and, tripled, as the emoji size.
		int frontSize = FrontUtil.getFrontSize(mcontext);

		// A fresh row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(mcontext).inflate(
				R.layout.comment_list_item, null);

		user_name = (TextView) view.findViewById(R.id.users_names);
		TextView user_comment = (TextView) view
				.findViewById(R.id.users_comment);
		TextView passivityNick_tv = (TextView) view.findViewById(R.id.passivityNickTv);

		comment_noinfo_linear = (RelativeLayout) view
				.findViewById(R.id.comment_noinfo);
		TextView comment_datatime = (TextView) view.findViewById(R.id.comment_datatime);
		CircleImageView comment_users_image = (CircleImageView) view
				.findViewById(R.id.comment_users_image);
		reportTo = (TextView) view.findViewById(R.id.reportTo);
		comment_focus = (RelativeLayout) view.findViewById(R.id.comment_focus);
		focus_us_text = (TextView) view.findViewById(R.id.focus_us_text);
		String DZAccount = "acme-pub";
		styleDZAccount = new SpannableStringBuilder(
				String.format(FOCUS_US, DZAccount));
		// The formatted prefix is 10 characters, so 10 to 18 colours exactly the 8-character
		// account name.
		styleDZAccount.setSpan(new ForegroundColorSpan(0xFFff0000), 10, 18,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		focus_us_text.setText(styleDZAccount);
		focus_us_img = (ImageView) view.findViewById(R.id.focus_us_img);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.fulllinear);
		LinearLayout commentlinear = (LinearLayout) view
				.findViewById(R.id.commentlinear);
		// The comment header block appears only on the first row.
		if (position == 0) {
			commentlinear.setVisibility(View.VISIBLE);
		} else {
			commentlinear.setVisibility(View.GONE);
		}

		// A count of 0 hides the whole content layout and shows only the empty-state panel.
		if (CmtNum != null && Integer.valueOf(CmtNum) != null
				&& Integer.valueOf(CmtNum) == 0) {
			linearLayout.setVisibility(View.GONE);
			comment_noinfo_linear.setVisibility(View.VISIBLE);
		} else {
			comment_noinfo_linear.setVisibility(View.GONE);

			if (loadmoretip != null) {
				// For example, CmtNum "16" shows the pull-up prompt and "15" shows the no-more
				// message; both branches make the tip visible. This is skipped while loadmoretip
				// is null.
				if (Integer.valueOf(CmtNum) > 15) {
					loadmoretip.setVisibility(View.VISIBLE);
					loadmoretip.setText("上拉加载更多...");
				} else {
					loadmoretip.setVisibility(View.VISIBLE);
					loadmoretip.setText("没有更多了");
				}

			}

			JokeComment comments = jokeComments.get(position);
			nickName = comments.getInitiativeNick();
			user_name.setText(comments.getInitiativeNick());
			String passivityNick = comments.getPassivityNick();
			String passivityId = comments.getPassivityUserId();
			comment_content = comments.getContent();

			// "hasnoinfo" and "scanCodeElraro" are placeholder ids rather than real comments.
			// getId() must not be null.
			if (comments.getId().equals("hasnoinfo")) {// 判断评论是否有内容
				reportTo.setVisibility(View.INVISIBLE);
				comment_users_image.setVisibility(View.INVISIBLE);
				comment_noinfo_linear.setVisibility(View.VISIBLE);
			}

			// Any id other than scanCodeElraro hides the QR panel, hasnoinfo rows included.
			if (comments.getId().equals("scanCodeElraro")) {// 显示关注二维码
				reportTo.setVisibility(View.INVISIBLE);
				comment_users_image.setVisibility(View.INVISIBLE);
				comment_focus.setVisibility(View.VISIBLE);
			} else {
				comment_focus.setVisibility(View.GONE);
			}


			// The reply prefix appears only when the target nick is non-null and the target id is
			// non-empty.
			if(passivityNick == null || TextUtils.isEmpty(passivityId)){
				passivityNick_tv.setVisibility(View.GONE);

			}else{
				passivityNick_tv.setVisibility(View.VISIBLE);
				String commentsBuffer = "回复%s:";
				SpannableStringBuilder styleUserComments = new SpannableStringBuilder(String.format(commentsBuffer, passivityNick));
				// The span covers the whole string: for nick "Tom" the text is "回复Tom:", length 6
				// = 3 + 3.
				styleUserComments.setSpan(new ForegroundColorSpan(mcontext.getResources().getColor(R.color.button_shape)), 0, passivityNick.length()+3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				passivityNick_tv.setText(styleUserComments);
				passivityNick_tv.setTextSize(16);
			}



			// For each img tag, fromHtml calls myImageGetter, which queues the source and returns
			// null, so the parsed text holds placeholder ImageSpans.
			user_comment.setText(Html.fromHtml(comment_content, myImageGetter, null));
			user_comment.setMovementMethod(LinkMovementMethod.getInstance());

			CharSequence text = user_comment.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) user_comment.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(
						text);
				// Dropping every copied span leaves only the replacements added below; each
				// URLSpan is rebuilt as a MyURLSpan over the same range.
				style.clearSpans();

				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ImageSpan[] imageUrls = sp.getSpans(0, end,
						ImageSpan.class);
				// Each ImageSpan takes the front of mImageUrls. For example, tags a.png then b.png
				// queue [a, b]: the first span gets a and removes it, the second gets b, and the
				// queue is empty again for the next row.
				for (ImageSpan url : imageUrls) {
					style.setSpan(
							new ImageSpan(
									getExpressionFromResource(mImageUrls
											.get(0))), sp
									.getSpanStart(url), sp
									.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mImageUrls.remove(0);
				}

				user_comment.setText(style);
			}
			user_comment.setTextSize(frontSize);// 设置字体大小
			comment_datatime.setText(comments.getDate());
			// A null, empty or whitespace-only photo URL falls back to the launch drawable.
			if (comments.getInitiativePhoto() != null
					&& !comments.getInitiativePhoto().trim()
							.equals("")) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration
						.createDefault(mcontext));
				imageLoader.displayImage(
						comments.getInitiativePhoto(),
						comment_users_image);
			}

			else {
				comment_users_image
						.setImageResource(R.drawable.launch);
			}

			view.setBackgroundColor(Color.WHITE);
			// position is captured as final, so the report opens for this row's comment.
			reportTo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mcontext,
							CommentActivity.class);
					intent.putExtra("reportTo", true);
					intent.putExtra("jokeInfoComment", jokeInfo);
					intent.putExtra("jokeComments",
							jokeComments.get(position));
					mcontext.startActivity(intent);
				}
			});
			focus_us_img
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									mcontext);
							builder.setItems(new String[] { mcontext
									.getResources().getString(
											R.string.save_picture) },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// The drawing cache is enabled to capture the
											// long-pressed image as a bitmap; if the bitmap is
											// null, nothing is saved. onPostExecute turns the
											// cache off again.
											focus_us_img = (ImageView) v;
											focus_us_img
													.setDrawingCacheEnabled(true);
											Bitmap imageBitmap = focus_us_img
													.getDrawingCache();
											if (imageBitmap != null) {
												new SaveImageTask()
														.execute(imageBitmap);
											}
										}
									});
							builder.show();
							return true;
						}
					});

		}

		return view;
	}

	/**
	 * Returning null makes Html insert a placeholder image; the real drawable is attached later in
	 * getView from the queued source.
	 */
	Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			mImageUrls.add(source);
			return null;
		}

	};

	public Drawable getExpressionFromResource(String src) {
		int frontSize = FrontUtil.getFrontSize(mcontext);
		// For example, a font size of 16 gives 48 by 48 bounds.
		frontSize = frontSize * 3;
		// Takes the file name between the last "/" and the last "." as the drawable name, e.g.
		// ".../face/smile.png" gives "smile". A last segment without an extension is used whole.
		int nameEnd = src.lastIndexOf(".");
		if (nameEnd <= src.lastIndexOf("/")) {
			nameEnd = src.length();
		}
		String rawKey = src.substring(src.lastIndexOf("/") + 1, nameEnd);
		Resources resource = mcontext.getResources();
		// getIdentifier returns 0 when no drawable matches, and getDrawable(0) throws
		// NotFoundException, which selects list_dxt instead.
		int resId = resource.getIdentifier(rawKey, "drawable", mcontext.getPackageName());
		Drawable drawable;
		try {
			drawable = resource.getDrawable(resId);
			drawable.setBounds(0, 0, frontSize, frontSize);
		} catch (Resources.NotFoundException e) {
			drawable = resource.getDrawable(R.drawable.list_dxt);
			drawable.setBounds(0, 0, frontSize, frontSize);
		}
		return drawable;
	}

	private class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {
			// The failure message stays unless the compress, flush and close all finish; any
			// exception is printed and the failure text is returned.
			String msg = "保存二维码失败";

			try {
				String root = Environment.getExternalStorageDirectory()
						.toString();
				File myDir = new File(root + "/SampleApp_ScanCode");

				if (!myDir.exists()) {
					myDir.mkdirs();
				}

				// Files are named by the current time in milliseconds, so each save creates a new
				// file.
				File imgFile = new File(myDir.getAbsolutePath(), new Date()
						.getTime() + ".jpg");

				FileOutputStream fos = new FileOutputStream(imgFile);

				try {
					params[0].compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.flush();
				} finally {
					// Closing in finally releases the stream even when compress or flush throws.
					fos.close();
				}

				msg = "成功保存二维码到" + myDir.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the main thread, shows the result, and disables the cache on the image
			// the dialog handler stored in focus_us_img.
			Toast.makeText(mcontext, result, Toast.LENGTH_SHORT).show();
			focus_us_img.setDrawingCacheEnabled(false);
		}
	}

	public class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// Everything after the first "id=" is taken as the user id; for example, "u?id=42"
			// gives "42". A URL without "id=" does nothing.
			int idIndex = mUrl.indexOf("id=");
			if (idIndex < 0) {
				return;
			}
			String id = mUrl.substring(idIndex + 3);
			Intent intent = new Intent(mcontext, MyContributeActivity.class);
			String userId = mcontext.getSharedPreferences(
					mcontext.getPackageName(), Context.MODE_PRIVATE).getString(
					"mi_id", "");
			// The stored mi_id is decrypted before comparing and defaults to an empty string when
			// absent.
			userId = RSAUtils.decrypt(userId);
			// A case-insensitive match with the current user sends flag 4; any other id sends flag
			// 3 plus that id as userId.
			if (id.equalsIgnoreCase(userId)) {
				intent.putExtra("flag", 4);
			} else {
				intent.putExtra("flag", 3);
				intent.putExtra("userId", id);
			}
			mcontext.startActivity(intent);
		}

	}

}
