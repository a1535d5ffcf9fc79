/*
 * Keeps one indeterminate loading dialog in a static field, cancellable with back but not by
 * touching outside. getInstance compares the Context by reference, so any other Context object
 * causes a rebuild. A rebuild dismisses the old dialog first if it is showing.
 */
package com.torvenix.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 共用的加载进度框。同一个Context得到的是同一个实例，所以一处show()，另一处可以用
 * getInstance(同一个Context).dismiss()关掉它；换了Context则重新创建。
 */
public class MyProgressDialog extends ProgressDialog {

	/**
	 * Holds the last-built dialog, and through it its Context, until a call with another Context
	 * replaces it.
	 */
	private static MyProgressDialog instance;
	// 创建当前实例时传入的Context
	private Context ownerContext;

	private MyProgressDialog(Context context) {
		super(context);
		this.ownerContext = context;
		setMessage("正在加载，请稍候…");
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public static synchronized MyProgressDialog getInstance(Context context) {
		if (instance == null || instance.ownerContext != context) {
			// 换了页面，旧页面的进度框不能再用，先关掉再为新的Context建一个
			if (instance != null && instance.isShowing()) {
				try {
					instance.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			instance = new MyProgressDialog(context);
		}
		return instance;
	}
}
