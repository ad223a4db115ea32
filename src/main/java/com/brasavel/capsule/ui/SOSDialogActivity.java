package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;

/**
 * The SOS alert a push opens over any screen: who sent it, where and when.
 */
public class SOSDialogActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_dialog);
        ((TextView) findViewById(R.id.tv_push_dialog_title)).setText(R.string.message_type_sos);
        String text = String.format(getString(R.string.message_send_sos), getIntent().getStringExtra("name"));
        for (String line : new String[] {getIntent().getStringExtra("address"), getIntent().getStringExtra("datatime")}) {
            if (line != null) {
                text += "\n" + line;
            }
        }
        ((TextView) findViewById(R.id.tv_push_dialog_msg)).setText(text);
        findViewById(R.id.btn_push_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
