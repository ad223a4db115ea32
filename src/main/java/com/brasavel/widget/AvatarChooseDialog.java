package com.brasavel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brasavel.capsule.R;

/**
 * Bottom-sheet chooser with three picture sources. Subclasses supply the action for each button.
 */
public abstract class AvatarChooseDialog extends Dialog implements
		android.view.View.OnClickListener {

	protected Button sysPic, localPic, takePic;
	protected Activity act;

	public AvatarChooseDialog(Activity act) {
		super(act);
		this.act = act;
		createDialog();
	}

	private void createDialog() {
		// Must run before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.dialog_pic_choose, null);
		setContentView(v);
		sysPic = (Button) v.findViewById(R.id.sysPic);
		localPic = (Button) v.findViewById(R.id.localPic);
		takePic = (Button) v.findViewById(R.id.takePic);
		sysPic.setOnClickListener(this);
		localPic.setOnClickListener(this);
		takePic.setOnClickListener(this);

		Window dialogWindow = this.getWindow();
		// A transparent window background lets the layout's own shape show. Bottom gravity with
		// full width makes it a sheet.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Each action runs before dismiss(). sysPic maps to takeAvatar and localPic maps to
		// takeImages.
		switch (v.getId()) {
		case R.id.sysPic:
			takeAvatar();
			dismiss();
			break;
		case R.id.takePic:
			takeCamera();
			dismiss();
			break;
		case R.id.localPic:
			takeImages();
			dismiss();
			break;
		}
	}

	protected abstract void takeImages();

	protected abstract void takeCamera();

	protected abstract void takeAvatar();

}
