/*
 * Shows a centred, full-width dialog with title and content text fields and one confirm button.
 * The button hands both field texts to the registered OnShareListener and then closes the dialog.
 * The layout is inflated and wired once, in the constructor, so fields keep their text if the same
 * dialog is shown again.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.brasavel.capsule.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View view;
    private EditText titleEt;
    private EditText contentEt;
    private Button button;
    private OnShareListener listener;

    public interface OnShareListener {
        public void onConfirmButtonClick(String title, String content);
    }

    public ShareDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        titleEt = (EditText) view.findViewById(R.id.dialog_share_title_et);
        contentEt = (EditText) view.findViewById(R.id.dialog_share_content_et);
        button = (Button) view.findViewById(R.id.dialog_share_btn);

        titleEt.setVisibility(View.VISIBLE);
        contentEt.setVisibility(View.VISIBLE);

        button.setOnClickListener(this);

        setContentView(view);
        // A transparent background (colour 0) lets the layout draw its own shape, and the width is
        // set to MATCH_PARENT because dialog themes otherwise keep the window narrower than the
        // screen.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams p = window.getAttributes();
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(p);
        }

    }

    public void setShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Texts are passed unchecked and may be empty; with no listener set, the button only
        // dismisses.
        switch (v.getId()) {
            case R.id.dialog_share_btn:
                String title = titleEt.getText().toString();
                String content = contentEt.getText().toString();
                if (listener != null) {
                    listener.onConfirmButtonClick(title, content);
                }
                dismiss();
                break;
        }
    }
}
