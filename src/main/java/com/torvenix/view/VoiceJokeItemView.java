/*
 * Provides a container view for one voice joke that inflates the voice_joke_item layout and adds
 * it at wrap-content size.
 */
package com.torvenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elraro.joke.R;

/**
 * 自定义View，用于展现语音段子
 * 
 */
public class VoiceJokeItemView extends LinearLayout {

	/**
	 * Builds the view from code; the layout it adds matches the XML constructor's.
	 */
	public VoiceJokeItemView(Context context, String jokeId, String type) {
		super(context);
		View speekContent = LayoutInflater.from(context).inflate(
				R.layout.voice_joke_item, null);
		
		addView(speekContent, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

	}


	/**
	 * Lets the view be declared in XML; it adds the same inflated layout.
	 */
	public VoiceJokeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View speekContent = LayoutInflater.from(context).inflate(
				R.layout.voice_joke_item, null);
		
		addView(speekContent, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

}
