package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;

/** Tells, over any screen, that the holder (extra "name") took the watch off. */
public class FallOffDialog extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_dialog);
        ((TextView) findViewById(R.id.tv_push_dialog_title)).setText(R.string.fall_off_title);
        ((TextView) findViewById(R.id.tv_push_dialog_msg)).setText(getString(R.string.fall_off_message, getIntent().getStringExtra("name")));
        findViewById(R.id.btn_push_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
