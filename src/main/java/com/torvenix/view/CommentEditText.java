/*
 * An EditText that, once setEditSize is called, caps its text at a given length and hides the
 * keyboard when it loses focus. Each call adds another text watcher and replaces the focus
 * listener.
 */
package com.torvenix.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class CommentEditText extends EditText {

	public CommentEditText(Context context) {
		super(context);
	}

	public CommentEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;

	public void setEditSize(final int length) {

		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Holds the text after each change so afterTextChanged can check its length.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			} 

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = getSelectionStart();
				selectionEnd = getSelectionEnd();
				// Example with length 40: typing a 41st character with the caret at 41 deletes
				// range 40–41, so only the new character goes. With the caret at 0, everything
				// past the limit is cut off instead.
				if (temp.length() > length) {
					Toast.makeText(getContext(), "不能超过40个字",
							Toast.LENGTH_SHORT).show();
					if (selectionStart > 0) {
						s.delete(selectionStart - 1, selectionEnd);
					} else {
						s.delete(length, s.length());
					}
					int tempSelection = selectionStart;
					// setText fires the watcher again, and it stops once the text is within the
					// limit. The caret saved before the delete is then restored.
					setText(s);
					setSelection(tempSelection);
				}
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				System.out.println("失去焦点！");
				// Uses the view's current focus state instead of the hasFocus argument.
				if(!hasFocus()){
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(),0);
				}
			}
		});
		
	}

}
