package com.brasavel.capsule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;

/** Tells, over any screen, that the holder (extra "holderId") called for help; its place comes later. */
public class SOSDialogNoAddressActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_dialog);
        HolderBean holder = DBAdapter.getHolderById(this, getIntent().getLongExtra("holderId", 0));
        ((TextView) findViewById(R.id.tv_push_dialog_title)).setText(R.string.sos_help);
        ((TextView) findViewById(R.id.tv_push_dialog_msg)).setText(getString(R.string.sos_no_address_message,
                holder == null ? "" : holder.getHolderName()));
        findViewById(R.id.btn_push_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
