/*
 * Shows the clear button only while the text field holds text, and empties the field when the
 * button is clicked; it tracks typing only after it is added as a watcher on that field.
 */
package com.brasavel.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class ClearTextWatcher implements TextWatcher {

	private EditText editText;

	private View button;

	public ClearTextWatcher(EditText editText, View button) {
		this.editText = editText;
		this.button = button;
		// Clearing the text fires onTextChanged, which then hides the button.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClearTextWatcher.this.editText.setText("");
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The field is read directly rather than through the callback arguments; empty text hides
		// the button with GONE, so it takes no layout space.
		String number = editText.getText().toString();
		if (!"".equals(number) && (number != null)) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
