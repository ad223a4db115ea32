/*
 * Supplies the base config with fixed storage paths, placeholder drawables, the server port and a
 * phone identity, and writes server defaults into the preferences it is given.
 */
package com.brasavel.capsule.base;

import android.content.SharedPreferences;
import android.os.Environment;

import com.brasavel.capsule.R;
import com.brasavel.capsule.utils.App;

import brasavel.xmpp.base.BaseConfig;

public class SwConfig extends BaseConfig {

    /**
     * Computed once at class load; a storage root of /storage/emulated/0, for example, gives
     * /storage/emulated/0/sw, and the two cache paths extend it.
     */
    public static final String RootDir = new StringBuilder(String.valueOf(Environment
            .getExternalStorageDirectory().getAbsolutePath())).append("/sw").toString();

    public static final String ImageCaheDir = new StringBuilder(String.valueOf(RootDir)).append(
            "/imagecahe").toString();

    public static final String VoiceCaheDir = new StringBuilder(String.valueOf(RootDir)).append(
            "/voicerecord").toString();

    public static final int FailedRes = R.drawable.user_default_image_g;

    public static final int LoadingRes = R.drawable.user_default_image_g;

    public static final int ServerPort = 5222;

    public long mAccountId;

    @Override
    public String getIdentityName() {
        return "SwPhone";
    }

    @Override
    public String getIdentityType() {
        return "phone";
    }

    /**
     * mAccountId is set only after super(_prefs) returns, so until then it reads 0, not 7.
     */
    public SwConfig(SharedPreferences _prefs) {
        super(_prefs);

        // default values
        mAccountId = 7;
    }

    @Override
    protected void initParam(SharedPreferences _prefs) {

        // Each call overwrites the server host, the port as the text "5222" and foregroundService
        // false, and saves them with a blocking commit.
        _prefs.edit().putString("account_customserver",
                App.ServerHost).putString("account_port", String.valueOf(ServerPort))
                .putBoolean("foregroundService", false).commit();
    }
}
