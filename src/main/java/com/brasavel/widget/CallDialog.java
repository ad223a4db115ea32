package com.brasavel.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import com.brasavel.capsule.R;

/**
 * Full-screen transparent overlay whose two buttons spin in. A tap anywhere other than the buttons
 * dismisses it.
 */
public abstract class CallDialog extends Dialog implements android.view.View.OnClickListener {

    private Handler handler = new Handler();
    protected ImageButton ibVoiceCall, ibRemoteCall;

    public CallDialog(Context context, int dialogLayoutId) {
        super(context);
        createDialog(dialogLayoutId);
    }

    private void createDialog(int dialogLayoutId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(dialogLayoutId, null);
        setContentView(v);
        ibVoiceCall = (ImageButton) v.findViewById(R.id.ibVoiceCall);
        ibRemoteCall = (ImageButton) v.findViewById(R.id.ibRemoteCall);
        ibVoiceCall.setOnClickListener(this);
        ibRemoteCall.setOnClickListener(this);
        // Root view clicks reach the else branch in onClick and dismiss the dialog.
        v.setOnClickListener(this);

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Staggered delays of 100 ms and 300 ms make the two buttons enter one after another.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonIn(ibVoiceCall);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                buttonIn(ibRemoteCall);
            }
        }, 300);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops pending entry runnables so a dialog closed within 300 ms does not start animations
        // after stop. Hiding the buttons makes the next onStart animate them in again.
        handler.removeCallbacksAndMessages(null);
        ibVoiceCall.setVisibility(View.INVISIBLE);
        ibRemoteCall.setVisibility(View.INVISIBLE);
    }

    private void buttonIn(final View view) {
        // Two full turns (720°) while sliding up from 300 px below to 1 px, over 800 ms.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 720);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "TranslationY", 300, 1);
        AnimatorSet rotationIn = new AnimatorSet();
        rotationIn.setDuration(800);
        // Overshoot makes the buttons pass their end position briefly, then settle.
        rotationIn.setInterpolator(new OvershootInterpolator());
        rotationIn.play(rotation).with(translationY);
        rotationIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // A button becomes visible only once its animation starts.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rotationIn.start();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ibVoiceCall) {
            voiceCall();
            dismiss();
        } else if (i == R.id.ibRemoteCall) {
            remoteCall();
            dismiss();
        } else {
            dismiss();
        }
    }

    protected abstract void voiceCall();

    protected abstract void remoteCall();
}
