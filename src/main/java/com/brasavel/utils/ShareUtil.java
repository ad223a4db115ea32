package com.brasavel.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brasavel.capsule.base.App;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a picture to WeChat (a chat or the moments) or Weibo through Umeng.
 */
public class ShareUtil {

    public interface OnShareListener {
        void onResult(boolean isSucceed);
    }

    private static ShareUtil instance;

    public static synchronized ShareUtil getInstance() {
        if (instance == null) {
            instance = new ShareUtil();
        }
        return instance;
    }

    /** isSession true shares to a chat, false to the moments. */
    public void shareToWechat(Bitmap bitmap, boolean isSession) {
        new ShareAction(App.appContext)
                .setPlatform(isSession ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(App.appContext, bitmap))
                .share();
    }

    public void shareToWeibo(Activity activity, Bitmap bitmap, final OnShareListener listener) {
        new ShareAction(activity)
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(new UMImage(activity, bitmap))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        listener.onResult(true);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        listener.onResult(false);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        listener.onResult(false);
                    }
                })
                .share();
    }
}
