// Plain stand-in for Huawei HMS (a push service, not rebuilt): the services are there (code 0) and no error needs
// the user.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public class HuaweiApiAvailability {
    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode, OnUpdateListener listener) {
        listener.onUpdateFailed(new ConnectionResult(errorCode));
    }
}
