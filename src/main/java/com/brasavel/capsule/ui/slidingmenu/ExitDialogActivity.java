/*
 * Shows an exit confirmation with two buttons as a separate activity, hands the user's choice back
 * to the caller as the result code, then closes. Both buttons share one listener, which tells them
 * apart by comparing the clicked view with the stored button references.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasavel.capsule.R;

/**
 * 退出对话框
 */
public class ExitDialogActivity extends Activity {

	Button button_exit;
	Button dismissButton;
	Intent intent;

	private View.OnClickListener popupButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The exit button yields code 1, and any other view, here the dismiss button, yields
			// 2. The launching intent goes back unchanged as the result data.
			if (v == button_exit)
				setResult(1, intent);
			else
				setResult(2, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_exit_act_dialog);

		button_exit = (Button) findViewById(R.id.button_exit);
		dismissButton = (Button) findViewById(R.id.button_dismiss);

		button_exit.setOnClickListener(popupButtonOnClickListener);
		dismissButton.setOnClickListener(popupButtonOnClickListener);

		intent = getIntent();

	}
}
