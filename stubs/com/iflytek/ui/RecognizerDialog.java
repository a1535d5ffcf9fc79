// Stand-in for the iFlytek speech SDK's RecognizerDialog: a recogniser that hears nothing unless a test hands it text.
package com.iflytek.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;

import java.util.ArrayList;

public class RecognizerDialog {

	/** Text the next show() recognises; taken by that show(). */
	private static String sNextResult;

	private final Context mContext;
	private final String mInitParams;
	private RecognizerDialogListener mListener;
	private String mEngine;
	private String mParams;
	private String mGrammar;
	private RATE mRate = RATE.rate16k;

	public RecognizerDialog(Context context, String initParams) {
		mContext = context;
		mInitParams = initParams;
	}

	/**
	 * Hands the recogniser the text the next show() will deliver (null: nothing heard).
	 */
	public static synchronized void setNextResult(String text) {
		sNextResult = text;
	}

	private static synchronized String takeNextResult() {
		String text = sNextResult;
		sNextResult = null;
		return text;
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
		mEngine = engine;
		mParams = params;
		mGrammar = grammar;
	}

	public void setSampleRate(RATE rate) {
		mRate = rate;
	}

	/**
	 * 在主线程上回答：有文字时先给一条结果（last=true），然后 onEnd(null)
	 */
	public void show() {
		final RecognizerDialogListener listener = mListener;
		final String text = takeNextResult();
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (text != null) {
					ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
					results.add(new RecognizerResult(text));
					listener.onResults(results, true);
				}
				listener.onEnd(null);
			}
		});
	}
}
