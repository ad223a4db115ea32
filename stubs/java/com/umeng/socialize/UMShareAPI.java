// Plain stand-in for Umeng share/sign-in (a sign-in service, not rebuilt). getPlatformInfo answers with this device's
// identity on that platform: an open id kept in the app's preferences, a fresh access token and its lifetime;
// deleteOauth revokes that sign-in by forgetting the platform's stored identity (the next sign-in gets a new open id).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_GET_PROFILE = 2;
    private final Context context;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
        String openId = prefs.getString(platform.name(), null);
        if (openId == null) {
            openId = platform.name().toLowerCase() + "-" + UUID.randomUUID();
            prefs.edit().putString(platform.name(), openId).apply();
        }
        final Map<String, String> data = new HashMap<String, String>();
        data.put(platform == SHARE_MEDIA.SINA ? "id" : "openid", openId);
        data.put("accessToken", UUID.randomUUID().toString());
        data.put("expiration", "7776000");
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, data));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).edit().remove(platform.name()).apply();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
