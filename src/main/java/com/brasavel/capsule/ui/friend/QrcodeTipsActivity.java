/*
 * Shows a static tips screen when no QR code is found, using BaseActivity's three-argument
 * setContentView with the not_find_qrcode string.
 */
package com.brasavel.capsule.ui.friend;

import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

public class QrcodeTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_tips, R.string.not_find_qrcode, true);
    }
}
