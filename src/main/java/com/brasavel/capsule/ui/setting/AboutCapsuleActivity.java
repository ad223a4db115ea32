/*
 * Shows the app's about screen: it fills in the version label, hides one link row and its divider,
 * and sends each row tap to one of three actions. A tap either opens this app's store listing,
 * opens WebViewActivity with an address and a title taken from string resources, or shows a
 * QR-code dialog. Views reach the fields through xUtils injection, so the injected fields are
 * usable only after onCreate has set the layout and called ViewUtils.inject.
 */
package com.brasavel.capsule.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.widget.MessageDialog;

public class AboutCapsuleActivity extends BaseActivity {
    /**
     * Intent extra keys under which every web-link row passes the page address and the screen
     * title to WebViewActivity.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    @ViewInject(R.id.ll_gfwx)
    private View mWechat;
    @ViewInject(R.id.ll_gfwb)
    private View mMicroBlog;
    @ViewInject(R.id.ll_facebook)
    private View mFacebookView;
    @ViewInject(R.id.version_name)
    private TextView tvVersion;

    /**
     * Divider views that sit under the link rows; each one is shown or hidden together with its
     * row.
     */
    @ViewInject(R.id.v_wx)
    private View mWechatLine;
    @ViewInject(R.id.v_wb)
    private View mMicroBlogLine;
    @ViewInject(R.id.v_facebook)
    private View mFacebookLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_capsule, R.string.about, true);
        // Injection looks the annotated ids up in the inflated layout, so it has to come after
        // setContentView or the fields stay null.
        ViewUtils.inject(this);

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // Flags 0 ask only for basic package data. If the lookup fails, packInfo stays null and
        // the version label keeps its layout text.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            // The label is the app name, then " v", then versionName.
            tvVersion.setText(getString(R.string.app_name) + " v" + packInfo.versionName);
        }

        // This row and its divider are hidden every time the screen is created.
        mFacebookLine.setVisibility(View.GONE);
        mFacebookView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Click binding uses literal resource ids, while the switch below dispatches on v.getId(); an
     * id with no matching case does nothing.
     */
    @OnClick({2131558560, 2131558562, 2131558972, 2131558559, 2131558558, 2131558566, 2131558564})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_rate:
                // A market: URI with this app's own package name asks a store app to show this
                // app's listing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intentm = new Intent(Intent.ACTION_VIEW, uri);
                intentm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intentm);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_gfwz:// 官方网站
                // Explicit intent to WebViewActivity. The page address and the title both come
                // from string resources, so changing a link needs no code change.
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra(EXTRA_URL, getString(R.string.about_gfwz_html));
                intent.putExtra(EXTRA_TITLE, getString(R.string.about_gfwz));
                startActivity(intent);
                break;
            case R.id.ll_gfwb:// 官方微博
                Intent intent1 = new Intent();
                intent1.setClass(this, WebViewActivity.class);
                intent1.putExtra(EXTRA_URL, getString(R.string.about_gfwb_html));
                intent1.putExtra(EXTRA_TITLE, getString(R.string.about_gfwb));
                startActivity(intent1);
                break;
            case R.id.ll_gfwx:// 微信
                weixinShow();
                break;
            case R.id.ll_facebook: {
                Intent fb = new Intent();
                fb.setClass(this, WebViewActivity.class);
                // Unlike the other web rows, this one uses the app name as the screen title.
                fb.putExtra(EXTRA_URL, getString(R.string.about_facebook));
                fb.putExtra(EXTRA_TITLE, getString(R.string.app_name));
                startActivity(fb);
                break;
            }
            case R.id.ll_use_protocol:
                Intent intentP = new Intent();
                intentP.setClass(this, WebViewActivity.class);
                intentP.putExtra(EXTRA_URL, getString(R.string.set_user_install_html));
                intentP.putExtra(EXTRA_TITLE, getString(R.string.set_user_install_xieyi));
                startActivity(intentP);
                break;
        }
    }

    /**
     * Builds a new dialog on each tap: it inflates the QR-code layout without a parent, wraps it
     * in a MessageDialog with the dw_dialog style and shows it. The dialog is final so the cancel
     * listener can capture it and dismiss it.
     */
    private void weixinShow() {
        View dialogView;
        final Button btnCancel;
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_weixin_qrcode, null);

        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        final MessageDialog dialog = new MessageDialog(this, R.style.dw_dialog, dialogView);
        dialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
