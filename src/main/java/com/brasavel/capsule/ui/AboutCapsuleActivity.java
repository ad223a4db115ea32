/*
 * Shows the About screen. onCreate fills the version label from the package's versionName, then
 * shows or hides ll_gfwx, ll_gfwb and the two divider views according to App.getMapType(). One
 * xUtils-bound click handler routes every row: three rows open WebViewActivity with a URL and
 * title read from string resources, and ll_gfwx instead opens an in-place dialog.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.ui.widget.MessageDialog;
import com.brasavel.capsule.utils.App;

public class AboutCapsuleActivity extends MyBaseActivity {

    @ViewInject(R.id.version_name)
    private TextView tvVersion;

    @ViewInject(R.id.ll_gfwx)
    private LinearLayout ll_gfwx;

    @ViewInject(R.id.ll_gfwb)
    private LinearLayout ll_gfwb;

    @ViewInject(R.id.v_wb)
    private View v_wb;

    @ViewInject(R.id.v_wx)
    private View v_wx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about_capsule);
        super.onCreate(savedInstanceState);
        // Injection must follow setContentView, because the @ViewInject fields are looked up in
        // the layout set there; injecting earlier would leave them unresolved.
        ViewUtils.inject(this);

        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // If the package lookup fails, packInfo stays null and the label keeps its layout text.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            tvVersion.setText("Version " + packInfo.versionName);
        }
        // Only map type 1 shows ll_gfwx and both dividers; ll_gfwb is hidden in both branches.
        if (App.getMapType() == 1) {
            ll_gfwb.setVisibility(View.GONE);
            ll_gfwx.setVisibility(View.VISIBLE);
            v_wb.setVisibility(View.VISIBLE);
            v_wx.setVisibility(View.VISIBLE);
        } else {
            ll_gfwb.setVisibility(View.GONE);
            ll_gfwx.setVisibility(View.GONE);
            v_wb.setVisibility(View.GONE);
            v_wx.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * xUtils binds this one method to all five ids, and the switch picks the action from the
     * clicked view's id.
     */
    @OnClick({ R.id.back_button, R.id.ll_gfwz, R.id.ll_cjwt, R.id.ll_gfwb, R.id.ll_gfwx })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_button:// 返回
            onBackPressed();
            break;
        case R.id.ll_gfwz:// 官方网站
            // Every web row passes its page address and title under the same two extra keys, "url"
            // and "title".
            Intent intent = new Intent();
            intent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
            intent.putExtra("url", getString(R.string.about_gfwz_html));
            intent.putExtra("title", getString(R.string.about_gfwz));
            startActivity(intent);
            break;
        case R.id.ll_cjwt:// 常见问题
            Intent cjwtIntent = new Intent();
            cjwtIntent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
            cjwtIntent.putExtra("url", getString(R.string.about_cjwt_html));
            cjwtIntent.putExtra("title", getString(R.string.about_cjwt));
            startActivity(cjwtIntent);
            break;
        case R.id.ll_gfwb:
            Intent gfwbIntent = new Intent();
            gfwbIntent.setClass(AboutCapsuleActivity.this, WebViewActivity.class);
            gfwbIntent.putExtra("url", getString(R.string.about_gfwb_html));
            gfwbIntent.putExtra("title", getString(R.string.about_gfwb));
            startActivity(gfwbIntent);
            break;
        case R.id.ll_gfwx:
            weixinShow();
            break;
        }
    }

    /**
     * The cancel listener is attached after show. That works because it sits on the same inflated
     * view the dialog displays, and dialog is final so the anonymous listener can capture it.
     */
    private void weixinShow() {
        View view = LayoutInflater.from(this).inflate(R.layout.weixin_dialog, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        final MessageDialog dialog = new MessageDialog(this, R.style.dw_dialog,
                view);
        dialog.show();
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
