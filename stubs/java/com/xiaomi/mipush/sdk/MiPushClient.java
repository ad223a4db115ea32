// Plain stand-in for Xiaomi push (a push service, not rebuilt): registering gives the phone an id at once, and the
// aliases set are kept, so the host can tell whom a push would reach.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
    private static String regId;
    private static final List<String> aliases = new ArrayList<String>();

    public static void registerPush(Context context, String appId, String appKey) {
        regId = appId + ":" + context.getPackageName();
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    /** The aliases set on this phone (the host's part). */
    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }
}
