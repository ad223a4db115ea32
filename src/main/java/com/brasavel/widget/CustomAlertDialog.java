/*
 * A two-button alert with a title and message, configured through chained setters that each return
 * the dialog. Each button click first dismisses the dialog and then forwards the click to that
 * button's listener, if one is set. Listeners are set only by the four-argument constructor, which
 * gives both buttons the same one; the button view it receives tells it which was pressed. The
 * back key dismisses the dialog without calling any button listener.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasavel.capsule.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

	private Button leftBtn, rightBtn;

	private TextView titleTV, msgTV;

	private View diView;

	private Context mContext;

	private View.OnClickListener mLeftListener;

	private View.OnClickListener mRightListener;

	public CustomAlertDialog(Context context) {
		super(context, R.style.SW_Dialog);
		mContext = context;
		initDialog();
	}

	/**
	 * One listener serves both buttons; with the plain constructor no listener is set, so either
	 * button only dismisses.
	 */
	public CustomAlertDialog(Context context, int titleId, int msgId,
			View.OnClickListener l) {
		super(context, R.style.SW_Dialog);
		mContext = context;
		initDialog();
		setMsg(msgId);
		setTitle(titleId);
		mRightListener = l;
		mLeftListener = l;
	}

	private void initDialog() {
		View dView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_custom_alert, null);
		this.setContentView(dView);
		titleTV = (TextView) dView.findViewById(R.id.tv_title);
		msgTV = (TextView) dView.findViewById(R.id.tv_msg);
		leftBtn = (Button) dView.findViewById(R.id.btn_alert_left);
		rightBtn = (Button) dView.findViewById(R.id.btn_alert_right);
		diView = dView.findViewById(R.id.di_line);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	/**
	 * Sets the title and returns this dialog so calls can be chained.
	 */
	public CustomAlertDialog setCusTitle(int title) {
		titleTV.setText(title);
		return this;
	}

	/**
	 * The message view is made visible on every set.
	 */
	public CustomAlertDialog setMsg(int msg) {
		msgTV.setVisibility(View.VISIBLE);
		msgTV.setText(msg);
		return this;
	}

	public CustomAlertDialog setMsg(CharSequence msg) {
		msgTV.setVisibility(View.VISIBLE);
		msgTV.setText(msg);
		return this;
	}

	public CustomAlertDialog setLeftBtnText(int text) {
		leftBtn.setText(text);
		return this;
	}

	public CustomAlertDialog setRightBtnText(int text) {
		rightBtn.setText(text);
		return this;
	}

	public CustomAlertDialog setLeftBtnColor(int text) {
		leftBtn.setTextColor(text);
		return this;
	}

	public CustomAlertDialog setRightBtnColor(int text) {
		rightBtn.setTextColor(text);
		 return this;
	}
	/**
	 * Writes into the layout's own title view, not the window title.
	 */
	@Override
	public void setTitle(int id) {
		titleTV.setText(id);
	}

	/**
	 * Hides or shows the divider along with the left button; when the button is hidden, the right
	 * button gets the bottom background, and showing it again does not restore the previous
	 * background.
	 */
	public CustomAlertDialog setLeftButtonVisible(boolean visibility) {
		leftBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
		diView.setVisibility(visibility ? View.VISIBLE : View.GONE);
		if (!visibility) {
			rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
		}
		return this;
	}

	/**
	 * Left empty, so the default back handling, which would cancel the dialog, never runs from
	 * here.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Passes a click on the left button to its listener, if one is set.
	 */
	public void onLeftBtnClick() {
		if (mLeftListener != null) {
			mLeftListener.onClick(leftBtn);
		}
	}

	/**
	 * Passes a click on the right button to its listener, if one is set.
	 */
	public void onRightBtnClick() {
		if (mRightListener != null) {
			mRightListener.onClick(rightBtn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alert_left:
			// The dialog is dismissed before the listener runs, so a listener that opens another
			// dialog does so after this one is gone.
			dismiss();
			onLeftBtnClick();
			break;
		case R.id.btn_alert_right:
			dismiss();
			onRightBtnClick();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// Back is handled here instead: the key press is tracked, the dialog is dismissed and the
		// empty onBackPressed is called, and the event is consumed. Any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
			dismiss();
			onBackPressed();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
}
