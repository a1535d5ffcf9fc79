package com.elraro.joke;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The process-wide handler for uncaught exceptions. Each activity binds it to itself on create; a
 * crash is appended to crash.log in that activity's files, then handed on to the handler that was
 * installed before this one.
 */
public class CrashException implements Thread.UncaughtExceptionHandler {

	private static CrashException mInstance;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private Context mContext;

	private CrashException(Thread.UncaughtExceptionHandler defaultHandler) {
		mDefaultHandler = defaultHandler;
	}

	public static synchronized CrashException getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CrashException(Thread.getDefaultUncaughtExceptionHandler());
		}
		mInstance.mContext = context;
		return mInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			writer.println(System.currentTimeMillis() + " " + mContext.getClass().getName() + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
