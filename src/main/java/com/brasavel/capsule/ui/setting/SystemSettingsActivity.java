/*
 * Shows the system-settings screen: the signed-in user's nickname and avatar, an update row whose
 * status text follows App.isHasVersion, and rows that open account, alerts, offline map, help,
 * about, feedback, online service and repair pages. The header and update text are refreshed on
 * every onResume, and a missing user sends the app back to login. App.isHasVersion is shared
 * state. "0" means no newer version. "2" means the status is unknown, so a tap asks the server.
 * Any other value is taken as the download URL handed to DownloadService. The server reply arrives
 * in onApiResult. Logging out goes through a confirm dialog that is built once.
 */
package com.brasavel.capsule.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.CheckUpdateBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.WebViewActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.DownloadManager;
import com.brasavel.utils.DownloadService;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ConfirmDialog;
import com.brasavel.widget.imageview.CircleImageView;
import com.brasavel.widget.textview.SuperTextView;

/**
 * 系统设置
 *
 */
public class SystemSettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * These fields are filled by ViewUtils.inject(this) in onCreate, after the layout is set.
     */
    @ViewInject(R.id.imgHead)
    CircleImageView imgHead;

    @ViewInject(R.id.tvAccount)
    TextView tvAccount;

    @ViewInject(R.id.stvAccount)
    RelativeLayout stvAccount;

    @ViewInject(R.id.stvCheckUpdate)
    SuperTextView stvCheckUpdate;
    /**
     * The activity itself. The logout dialog's callback uses it for the UMShareAPI calls.
     */
    private Activity context;

    /**
     * Built on the first logout tap, reused after that, and dismissed in onDestroy.
     */
    private Dialog mExitDialong;
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before ViewUtils.inject, or the injected views would not exist yet.
        setContentView(R.layout.act_system_settings, R.string.system_settings, true);
        ViewUtils.inject(this);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, not only on creation, so the
        // header and update text are rebuilt each time.
        setVersionView();
    }

    private void setVersionView() {
        user = App.getUser(SystemSettingsActivity.this);
        if (user != null) {
            tvAccount.setText(user.getNickName());
            GlideUtil.showImage(SystemSettingsActivity.this, user.getAvatar(), imgHead, R.drawable.app_avatar_def);
        } else {
            // The method does not return here, so the update text below is still set.
            App.exitToLogin(SystemSettingsActivity.this);
        }

        // Maps App.isHasVersion to the row text: "2" shows nothing, "0" shows no new version, and
        // any other value shows that a new version exists. App.isHasVersion must not be null,
        // since equals is called on it.
        if (App.isHasVersion.equals("2")) {
            stvCheckUpdate.setRightString("");
        } else if (App.isHasVersion.equals("0")) {
            stvCheckUpdate.setRightString(getString(R.string.checking_no_newversion));
        } else {
            stvCheckUpdate.setRightString(getString(R.string.set_hasnewversion));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExitDialong != null)
            mExitDialong.dismiss();
    }

    private void showPopupMenu() {
        // Builds the dialog on the first call only, then shows the same instance each time.
        intDialog();
        mExitDialong.show();
    }

    private void intDialog() {
        if (mExitDialong == null) {
            mExitDialong = new ConfirmDialog(this, R.string.loginout_message, R.string.exit) {
                @Override
                public void onConfirm() {
                    // Removes the QQ, WEIXIN and SINA authorisations with no listener before
                    // leaving for the login screen.
                    UMShareAPI.get(context).deleteOauth(context, SHARE_MEDIA.QQ, null);// 移除授权
                    UMShareAPI.get(context).deleteOauth(context, SHARE_MEDIA.WEIXIN, null);// 移除授权
                    UMShareAPI.get(context).deleteOauth(context, SHARE_MEDIA.SINA, null);// 移除授权
                    App.exitToLogin(SystemSettingsActivity.this);
                }
            };
        }

    }

    /**
     * Each listed row opens its screen or page. Check-update and exit are the two rows handled in
     * other methods.
     */
    @OnClick({R.id.stvOfflineMap, R.id.stvAccount, R.id.stvMsgRemind, R.id.ll_cjwt, R.id.online_service, R.id.stvAbout, R.id.stvFeedback, R.id.apply_repair, R.id.query_repair, R.id.exit_layout, R.id.stvCheckUpdate})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stvOfflineMap:
                Intent offMapIntent = new Intent(this, OfflineMapActivity.class);
                startActivity(offMapIntent);
                break;

            case R.id.stvAccount:
                Intent infoIntent = new Intent(this, UserInfoActivity.class);
                startActivity(infoIntent);
                break;

            case R.id.stvMsgRemind:
                Intent msgIntent = new Intent(this, AlarmRemindSetActivity.class);
                startActivity(msgIntent);
                break;

            case R.id.ll_cjwt:
                Intent intentP = new Intent();
                intentP.setClass(this, WebViewActivity.class);
                intentP.putExtra("url", getString(R.string.about_cjwt_html));
                intentP.putExtra("title", getString(R.string.about_cjwt));
                startActivity(intentP);

                break;
            case R.id.online_service:
                startActivity(new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("http://wpa.qq.com/msgrd?v=3&uin=123456789&site=qq&menu=yes")));
                break;

            case R.id.stvAbout:
                Intent aboutIntent = new Intent(this, AboutCapsuleActivity.class);
                startActivity(aboutIntent);
                break;

            case R.id.stvCheckUpdate:
                checkUpdate();
                break;

            case R.id.stvFeedback:
                Intent feedIntent = new Intent(this, FeedBackActivity.class);
                startActivity(feedIntent);
                break;

            // Both repair rows open WebViewActivity with a fixed address and a title string as
            // extras.
            case R.id.apply_repair:
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", "http://service.example/index.php?c=Service&a=repair");
                intent.putExtra("title", getString(R.string.maintain));
                startActivity(intent);
                break;
            case R.id.query_repair:
                Intent intentqr = new Intent();
                intentqr.setClass(this, WebViewActivity.class);
                intentqr.putExtra("url", "http://service.example/index.php?c=Service&a=search");
                intentqr.putExtra("title", getString(R.string.maintain_query));
                startActivity(intentqr);

                break;

            case R.id.exit_layout:
                showPopupMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses by App.isHasVersion: "0" only shows a toast, "2" asks the server for the current
     * version code, and anything else is the download URL to fetch.
     */
    private void checkUpdate() {
        if (App.isHasVersion.equals("0")) {
            ToastUtil.show(this, R.string.checking_no_newversion);
        } else if (App.isHasVersion.equals("2")) {
            SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));
        } else {
            // App.isDownload is set to true before the service starts, so a second tap while it is
            // set only shows the downloading toast.
            if (App.isDownload) {
                ToastUtil.show(this, R.string.set_downloading);
            } else {
                App.isDownload = true;
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("downloadUrl", App.isHasVersion);
                startService(intent);
            }
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {

        if (success && result != null) {
            switch (apiInt) {
                case CHECK_UPDATE:
                    @SuppressWarnings("unchecked")
                    CheckUpdateBean checkUpdateBean = ((ReturnBean<CheckUpdateBean>) result).getObject();
                    // A non-zero status opens DownloadManager's dialog with that status and the
                    // server's download address and text. Status 0 means no newer version, and
                    // both a toast and the row report it.
                    if (checkUpdateBean.getStatus() != 0) {
                        DownloadManager downloadManager = new DownloadManager(SystemSettingsActivity.this, checkUpdateBean.getDownload(), checkUpdateBean.getContent());
                        downloadManager.showCheckDialog(checkUpdateBean.getStatus(), SystemSettingsActivity.this);
                        stvCheckUpdate.setRightString(getString(R.string.set_hasnewversion));
                    } else {
                        ToastUtil.show(this, R.string.checking_no_newversion);
                        stvCheckUpdate.setRightString(getString(R.string.checking_no_newversion));
                    }

                    break;
                default:
                    break;
            }
        } else {
            switch (apiInt) {
                case CHECK_UPDATE:
                    ToastUtil.show(this, R.string.unknown_network_error);
                    // After a failed check the value is kept at "2", so a later tap asks the
                    // server again.
                    App.isHasVersion = "2";
                    stvCheckUpdate.setRightString("");
                    break;
                default:
                    break;
            }
        }
    }
}
