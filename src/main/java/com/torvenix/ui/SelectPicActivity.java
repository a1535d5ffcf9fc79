/*
 * Shows a picture whose path comes in the "picpath" extra, scaled through BitMapUtil, and lets the
 * user rotate it in 90-degree steps. On confirm it returns the original path and the total angle
 * to the caller and finishes. It then saves the rotated bitmap to the media store on a background
 * thread and asks the media scanner to rescan external storage.
 */
package com.torvenix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvenix.util.ActivityUtils;
import com.torvenix.util.BitMapUtil;
import com.elraro.joke.R;

import java.util.Calendar;

public class SelectPicActivity extends BaseActivity {
	private RelativeLayout cancelPicSelect;
	private RelativeLayout revolvePic;
	private RelativeLayout affirmSelectPic;
	private Bitmap myBitmap;
	private ImageView mypic=null;
	private String picpath;
	/**
	 * Total degrees turned; the value never wraps, so four taps give 360.
	 */
	private float angle=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_pic);
		ActivityUtils.getInstance().pushActivity(this);
		// 初始化界面
		init();
		// 获取照片
		picpath = getIntent().getStringExtra("picpath");
		// 图片压缩处理
		myBitmap = BitMapUtil.createBitmap(picpath, 600, 400);
		// 把bitmap转成图片
		mypic.setImageBitmap(myBitmap);

	}

	/**
	 * 
	 * @方法名: init
	 * @描述: 选择照片界面
	 */
	public void init() {
		mypic = (ImageView) findViewById(R.id.my_selected_pic);
		cancelPicSelect = (RelativeLayout) findViewById(R.id.cancel_layout);
		revolvePic = (RelativeLayout) findViewById(R.id.revolve_layout);
		affirmSelectPic = (RelativeLayout) findViewById(R.id.affirm_layout);
		// 取消按钮事件
		cancelPicSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPicActivity.this.finish();
			}
		});
		// 旋转按钮
		revolvePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				angle+=90;
				Matrix matrix = new Matrix();
				// Each tap rotates the current bitmap and replaces it, so the turns add up while
				// angle keeps the running total.
				matrix.preRotate(90);
				myBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
						myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
				mypic.setImageBitmap(myBitmap);

			}
		});
		// 照片确认
		affirmSelectPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The path still points at the unrotated file, so the caller must apply angle
				// itself.
				intent.putExtra("picpath", picpath);
				intent.putExtra("angle", angle);
				SelectPicActivity.this.setResult(RESULT_OK, intent);
				SelectPicActivity.this.finish();
				
				// The thread runs after finish() and saves myBitmap, which includes every rotation
				// made.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Calendar c = Calendar.getInstance();
						// The fields are joined without padding, so month 1 day 12 and month 11
						// day 2 both produce the digits 112.
						String pictureTime = String.valueOf(c.get(Calendar.YEAR))
								+ String.valueOf(c.get(Calendar.MONTH) + 1)
								+ String.valueOf(c.get(Calendar.DAY_OF_MONTH))
								+ String.valueOf(c.get(Calendar.HOUR_OF_DAY))
								+ String.valueOf(c.get(Calendar.MINUTE));

						MediaStore.Images.Media.insertImage(
								getContentResolver(), myBitmap, pictureTime,
						"");
						SelectPicActivity.this.sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
					}
				}).start();
			
				
				
			}
		});
		

	}
}
