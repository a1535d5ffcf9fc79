/*
 * Shows an AlertAddAddressDialog with an optional message and the given cancel behavior, and
 * returns the dialog so the caller can dismiss it.
 */
package com.torvenix.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.torvenix.view.AlertAddAddressDialog;
import com.elraro.joke.R;

/**
 * 提示先添加收货地址的对话框：确定进入地址编辑页，取消关闭。
 */
public class DialogUtil {

	/**
	 * @param activity 所在页面，页面已关闭时不弹出
	 * @param message 提示内容
	 * @param cancelable 能否用返回键或点对话框外关闭
	 * @return 弹出的对话框，没有弹出时为null
	 */
	public static Dialog showDialog(Activity activity, String message, boolean cancelable) {
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		AlertAddAddressDialog dialog = new AlertAddAddressDialog(activity);
		TextView text = (TextView) dialog.findViewById(R.id.tv_text);
		// When the layout has no tv_text or the message is null, the layout's own text stays.
		if (text != null && message != null) {
			text.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		return dialog;
	}
}
