/*
 * Asks the user to confirm quitting, on the shared fragment_out_dialog layout. On confirm, it
 * saves JokeData's up and down sets to files, stops DownloadService, removes one notification and
 * closes the dialog. Cancel only closes it. The dialog itself finishes no activity: the activity
 * list is only handed to FileHelper.
 */
package com.torvenix.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.entity.JokeData;
import com.elraro.joke.DownloadService;
import com.torvenix.util.FileHelper;
import com.elraro.joke.R;

import java.util.List;

public class AlertQuitDialog extends Dialog {
	
	Context context;
	
	Button quitBtn;
	
	Button cancelBtn;


	/**
	 * The activity list is final because the click listener below captures it.
	 */
	public AlertQuitDialog(Context context,final List<Activity> activities)
	{
		super(context);
		this.context=context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_out_dialog);
		
		TextView title=(TextView)findViewById(R.id.tv_title);
		title.setText("退出提醒");
		
		TextView contain=(TextView)findViewById(R.id.tv_text);
		contain.setText("亲,确定退出"+context.getString(R.string.app_name)+"吗?");
		
		cancelBtn=(Button)findViewById(R.id.btn_cancle);
		quitBtn=(Button)findViewById(R.id.btn_ok);
		quitBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertQuitDialog.this.dismiss();
			}
		});
		
		quitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				System. out.println("保存updown");
				// Both sets are written to the same "objects" location under different names. They
				// are saved before the service is stopped.
				FileHelper.writeObjectToFile(context, JokeData.getInstance().getIsUp(), "objects", "顶", true,activities);
				FileHelper.writeObjectToFile(context, JokeData.getInstance().getIsDown(), "objects", "倒", true,activities);
				Intent intent = new Intent(context,DownloadService.class);
				// stopService returns whether a running service was stopped, so the log shows
				// false when it was not running.
				System. out.println("stopService(intent) = " + context.stopService(intent));
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The id must match the one the notification was posted with, or nothing is
				// removed.
				notificationManager.cancel(213);
				AlertQuitDialog.this.dismiss();
			}
		});
	}

}
