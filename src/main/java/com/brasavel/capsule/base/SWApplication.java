/*
 * Android application class that, once the base app has started, wraps the default shared
 * preferences in an SwConfig, stores itself in a static field and exposes that config plus a
 * remembered Activity and an account id kept inside the config.
 */
package com.brasavel.capsule.base;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.lidroid.xutils.util.LogUtils;

import brasavel.xmpp.base.BaseApp;
import brasavel.xmpp.base.BaseConfig;

public class SWApplication extends BaseApp {

    private static SWApplication swApplication = null;

    public boolean m_bKeyRight = true;

    private Activity activity = null;

    public static final String strKey = "YOUR_SERVICE_KEY";

    private SwConfig mConfig;

    @Override
    public void onCreate() {
        // must be set before super.onCreate()
        LogUtils.allowWtf = true;
        super.onCreate();
        mConfig = new SwConfig(
                PreferenceManager.getDefaultSharedPreferences(this
                        .getApplicationContext()));
        this.swApplication = this;

    }

    public static SWApplication getInstance() {
        // Before onCreate has run, each call returns a new instance that is not stored and whose
        // config is still null.
        return swApplication == null ? new SWApplication() : swApplication;
    }

    @Override
    public BaseConfig getConfig() {
        return mConfig;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    public long getAccountId() {
        return mConfig.mAccountId;
    }

    public void setAccountId(long id) {
        mConfig.mAccountId = id;
    }

}
