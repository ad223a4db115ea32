package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.PushMessageData;

/**
 * The SOS alert a push opens over any screen: who sent it, where and when (extra "messagedata", a
 * PushMessageData, or the extras "name", "address" and "datatime").
 */
public class SOSDialogActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_dialog);
        ((TextView) findViewById(R.id.tv_push_dialog_title)).setText(R.string.message_type_sos);
        // the main version hands the push as "messagedata", the older one as separate extras
        PushMessageData data = (PushMessageData) getIntent().getSerializableExtra("messagedata");
        String text = String.format(getString(R.string.message_send_sos),
                data != null ? data.getName() : getIntent().getStringExtra("name"));
        for (String line : data != null ? new String[] {data.getAddress(), data.getDatatime()}
                : new String[] {getIntent().getStringExtra("address"), getIntent().getStringExtra("datatime")}) {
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
