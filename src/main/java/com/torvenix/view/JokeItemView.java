/*
 * Wraps the joke_item layout in a LinearLayout at wrap_content size. The constructor keeps only
 * the context and does nothing with its other arguments.
 */
package com.torvenix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elraro.joke.R;

public class JokeItemView extends LinearLayout {

	private Context context;

	public JokeItemView(Context context, String jokeId,
			String collectType, BaseAdapter adapter) {
		super(context);
		this.context = context;
		View jokeView=LayoutInflater.from(context).inflate(R.layout.joke_item, null);
		addView(jokeView,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

}
