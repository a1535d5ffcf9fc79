/*
 * Shows a dialog that asks the user to fill in an address first, on the same fragment_out_dialog
 * layout that AlertQuitDialog uses. Cancel only closes the dialog; OK opens ModifyAddressActivity
 * and then closes it.
 */
package com.torvenix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvenix.ui.ModifyAddressActivity;
import com.elraro.joke.R;

public class AlertAddAddressDialog extends Dialog {

	Context	context;

	Button		quitBtn;

	Button		cancelBtn;

	public AlertAddAddressDialog(Context context)
	{
		// Uses the WelcomeTheme style rather than the default dialog theme.
		super(context,R.style.WelcomeTheme);
		this.context=context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_out_dialog);

		TextView title=(TextView)findViewById(R.id.tv_title);
		title.setText("填写地址");

		TextView contain=(TextView)findViewById(R.id.tv_text);
		contain.setText("请先填写地址信息再抽奖");

		cancelBtn=(Button)findViewById(R.id.btn_cancle);
		quitBtn=(Button)findViewById(R.id.btn_ok);
		// The OK button is made visible here, so the layout may hide it by default.
		quitBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertAddAddressDialog.this.dismiss();
			}
		});

		quitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,ModifyAddressActivity.class);
				// The flag extra of 1 is read by ModifyAddressActivity; its meaning is defined
				// there.
				intent.putExtra("flag", 1);
				context.startActivity(intent);
				AlertAddAddressDialog.this.dismiss();
			}
		});
	}

}
