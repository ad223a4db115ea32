package brasavel.xmpp.base;

import android.app.Application;

/**
 * An application of the XMPP client: it names its configuration.
 */
public abstract class BaseApp extends Application {

    public abstract BaseConfig getConfig();
}
