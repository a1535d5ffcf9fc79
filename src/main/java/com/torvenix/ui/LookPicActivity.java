/*
 * Shows one picture full-screen from the "picUrl" extra and lets the user save a copy from
 * "picDownUrl". The image takes multi-touch gestures through MulitPointTouchListener, and a tap on
 * it or on back closes the screen. Saving checks the network, shows a modal progress dialog, and
 * downloads the bitmap and inserts it into the MediaStore on a worker thread. It then posts the
 * outcome to handler, which shows a toast and closes the dialog.
 */
package com.torvenix.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torvenix.util.ActivityUtils;
import com.torvenix.util.AsynImageLoader;
import com.torvenix.util.NetWorkHelper;
import com.torvenix.util.PicUtil;
import com.elraro.joke.R;

public class LookPicActivity extends BaseActivity {
	private ImageView lookPicImg;
	private ImageView download;
	private RelativeLayout back;
	private String url;// 显示的图片路径
	private String downUrl;// 下载图片的路径
	private String saveName;// 保存的图片名称
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_pic);
		ActivityUtils.getInstance().pushActivity(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setIndeterminate(true);
		// Not cancelable, so it stays up until the handler cancels it when saving ends.
		progressDialog.setCancelable(false);
		url = getIntent().getStringExtra("picUrl");
		downUrl = getIntent().getStringExtra("picDownUrl");
		// Used as the title of the saved MediaStore image.
		saveName=getIntent().getStringExtra("picName");
		lookPicImg = (ImageView) findViewById(R.id.lookPicImg);
		download = (ImageView) findViewById(R.id.download);
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LookPicActivity.this.finish();
			}
		});
		// 点击图片关闭页面
		lookPicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LookPicActivity.this.finish();
			}
		});
		lookPicImg.setOnTouchListener(new MulitPointTouchListener());
		download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetWorkHelper.detectNetWork(LookPicActivity.this)){
					progressDialog.show();
					// The download and the MediaStore insert block, so they run off the main
					// thread. The result goes back through the handler: 1 means saved, 0 means any
					// failure.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message message=new Message();
							try {
								Bitmap bmp=PicUtil.getbitmap(downUrl);
								ContentResolver cr = getContentResolver();
								// A null bitmap skips the insert, and insertImage returns null
								// when it cannot save, so both cases report 0.
								String saved = bmp == null ? null : MediaStore.Images.Media.insertImage(cr, bmp,saveName,"");
								message.what = saved != null ? 1 : 0;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								message.what=0;
								handler.sendMessage(message);
							}
						}
					}).start();
				}else{
					Toast.makeText(LookPicActivity.this, "网络出错!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		try {
			
			// item_default is the placeholder while loading; any exception is printed and the
			// screen stays open.
			AsynImageLoader.getInstance().showImageAsyn(lookPicImg, url, R.drawable.item_default);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch the
	 * toast and dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(LookPicActivity.this, "图片保存失败！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(LookPicActivity.this, "图片保存成功！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for both outcomes, so the dialog closes whether or not the save worked.
			progressDialog.cancel();
		}
	};

}
