package com.brasavel.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brasavel.capsule.R;

/**
 * An input row: a text field and, when the layout gives rightText, a button at its right end.
 * android:hint and android:inputType go to the field.
 */
public class CommonEditText extends LinearLayout {

    public interface CommonTextWatcher extends TextWatcher {
    }

    public interface OnCommonRightViewClickListener {
        void onClick(View v);
    }

    public interface OnCommonEditTextKeyListener {
        boolean onKey(View v, int keyCode, KeyEvent event);
    }

    private final EditText mEditText;
    private final Button mRightButton;

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mRightButton = new Button(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
        mEditText.setHint(a.getString(R.styleable.CommonEditText_android_hint));
        mEditText.setInputType(a.getInt(R.styleable.CommonEditText_android_inputType, InputType.TYPE_CLASS_TEXT));
        String rightText = a.getString(R.styleable.CommonEditText_rightText);
        a.recycle();
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (rightText == null) {
            mRightButton.setVisibility(GONE);
        } else {
            mRightButton.setText(rightText);
        }
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public void addTextChangedListener(CommonTextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }

    public void setOnRightViewClickListener(final OnCommonRightViewClickListener listener) {
        mRightButton.setOnClickListener(listener::onClick);
    }

    public void setOnKeyListener(final OnCommonEditTextKeyListener listener) {
        mEditText.setOnKeyListener(listener::onKey);
    }
}
