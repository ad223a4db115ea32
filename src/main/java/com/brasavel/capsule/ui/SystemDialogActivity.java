package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;

/**
 * A system message pushed to the member, shown over any screen.
 */
public class SystemDialogActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_dialog);
        ((TextView) findViewById(R.id.tv_push_dialog_title)).setText(R.string.system_message);
        ((TextView) findViewById(R.id.tv_push_dialog_msg)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btn_push_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
