/*
 * A bottom-docked confirm dialog showing a message, a cancel button and a confirm button with
 * caller-supplied text. Both constructors build the views and then call init, so a subclass's init
 * can use the protected views. Confirm calls onConfirm and then dismisses, while cancel only
 * dismisses. The message can optionally be made clickable, in which case a tap routes to
 * onTitleClick and then dismisses.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brasavel.capsule.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {

	protected Button cancelBtn;

	protected Button confirmBtn;

	protected TextView titleTV;

	public ConfirmDialog(Context context, String message, String ok) {
		super(context);
		createDialog(message, ok);
		init();
	}

	/**
	 * Resolves both resource ids to strings, then builds the dialog the same way as the string
	 * constructor.
	 */
	public ConfirmDialog(Context context, int message, int ok) {
		super(context);
		String strMsg = context.getString(message);
		String strOk = context.getString(ok);
		createDialog(strMsg, strOk);
		init();
	}

	/**
	 * Hook for subclasses; it runs after the views exist.
	 */
	protected void init(){
		
	}
	
	/**
	 * Passing false makes the message non-clickable but keeps any listener set earlier; onClick
	 * checks isClickable before calling onTitleClick.
	 */
	public void setTitleClickable(boolean clickable) {
		titleTV.setClickable(clickable);
		if (clickable) {
			titleTV.setOnClickListener(this);
		}
	}

	protected void onTitleClick() {

	}

	private void createDialog(String msg, String ok) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View rootView = getLayoutInflater().inflate(R.layout.dialog_confirm,
				null);
		cancelBtn = (Button) rootView.findViewById(R.id.btn_dialog_cancel);
		confirmBtn = (Button) rootView.findViewById(R.id.btn_dialog_confirm);
		titleTV = (TextView) rootView.findViewById(R.id.tv_dialog_msg);
		titleTV.setText(msg);
		confirmBtn.setText(ok);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		setContentView(rootView);
		// Transparent background so the layout draws its own shape, docked to the bottom and
		// stretched to full width.
		Window window = this.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(p);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		case R.id.btn_dialog_confirm:
			onConfirm();
			dismiss();
			break;
		// Any click that reaches here dismisses the dialog, whether or not onTitleClick runs.
		case R.id.tv_dialog_msg:
			if (titleTV.isClickable()) {
				onTitleClick();
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public abstract void onConfirm();
}
