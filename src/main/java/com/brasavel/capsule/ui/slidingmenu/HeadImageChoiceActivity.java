/*
 * Shows a popup menu for picking a head image, returns the pick to the caller as a result code,
 * then finishes. The three buttons share one listener: taking a picture gives 2, choosing from
 * photos gives 3, and dismiss or any other view gives 1. The launching intent goes back as the
 * result data, so the caller gets back whatever extras it sent.
 */
package com.brasavel.capsule.ui.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brasavel.capsule.R;

public class HeadImageChoiceActivity extends Activity
{

	Button takePicButton;
	Button choicePicButton;
	Button dismissButton;
	Intent intent;

	private View.OnClickListener popupButtonOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == takePicButton)
				setResult(2, intent);
			else if (v == choicePicButton)
				setResult(3, intent);
			else
				setResult(1, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_popupmenu);

		takePicButton = (Button) findViewById(R.id.button_take_picture);
		choicePicButton = (Button) findViewById(R.id.button_choice_from_photo);
		dismissButton = (Button) findViewById(R.id.button_dismiss);

		takePicButton.setOnClickListener(popupButtonOnClickListener);
		choicePicButton.setOnClickListener(popupButtonOnClickListener);
		dismissButton.setOnClickListener(popupButtonOnClickListener);

		// This is set at the end of onCreate, so it is in place before any click can arrive and
		// reach setResult.
		intent = getIntent();
	}
}
