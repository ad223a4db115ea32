/*
 * Shows a full-screen, transparent dialog offering three call options and leaves each option's
 * action to a subclass. Clicking an option runs its abstract hook and then dismisses; a click on
 * the root view outside the options only dismisses.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brasavel.capsule.R;

/**
 * 新的拨打电话对话框
 *
 */
public abstract class NewCallDialog extends Dialog implements View.OnClickListener {

    protected RelativeLayout normalCall;
    protected RelativeLayout voiceCall;
    protected RelativeLayout listenerCall;

    public NewCallDialog(Context context) {
        super(context);
        createDialog();
    }

    private void createDialog() {
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_new_call, null);
        setContentView(view);
        normalCall = (RelativeLayout) view.findViewById(R.id.normalCall);
        voiceCall = (RelativeLayout) view.findViewById(R.id.VoiceCall);
        listenerCall = (RelativeLayout) view.findViewById(R.id.ListenerCall);
        normalCall.setOnClickListener(this);
        voiceCall.setOnClickListener(this);
        listenerCall.setOnClickListener(this);
        // The root view shares this listener; its id matches no option, so the default branch
        // dismisses.
        view.setOnClickListener(this);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        final WindowManager.LayoutParams params = window.getAttributes();
        // The window fills the screen, so the root view covers the area around the options.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normalCall:
                // The subclass action runs before dismiss, so it executes while the dialog is
                // still showing.
                NormalCall();
                dismiss();
                break;
            case R.id.VoiceCall:
                VoiceCall();
                dismiss();
                break;
            case R.id.ListenerCall:
                ListenerCall();
                dismiss();
                break;

            default:
                dismiss();
                break;
        }
    }

    /**
     * Subclasses implement the three call actions that onClick invokes.
     */
    protected abstract void ListenerCall();

    protected abstract void VoiceCall();

    protected abstract void NormalCall();

}
