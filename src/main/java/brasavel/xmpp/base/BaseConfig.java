package brasavel.xmpp.base;

import android.content.SharedPreferences;

/**
 * The XMPP client's configuration: who the client is, and the settings it writes to the
 * preferences when it is made.
 */
public abstract class BaseConfig {

    public BaseConfig(SharedPreferences prefs) {
        initParam(prefs);
    }

    public abstract String getIdentityName();

    public abstract String getIdentityType();

    protected abstract void initParam(SharedPreferences prefs);
}
