// Plain stand-in for the Baidu location SDK (a positioning device service, not rebuilt): a started client reports
// the device's fix to its listeners on the main thread: when it starts, when asked, and whenever the host sets a
// new fix through setDeviceLocation (the host's part: the device's position).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> STARTED = new ArrayList<LocationClient>();
    private static BDLocation deviceLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public LocationClient(Context context, LocationClientOption option) {
    }

    /** The host's part: the device now is at this fix (null: it has none); started clients report it. */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
        for (LocationClient c : new ArrayList<LocationClient>(STARTED)) {
            c.report();
        }
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void setForBaiduMap(boolean forBaiduMap) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return STARTED.contains(this);
    }

    public void start() {
        if (!isStarted()) {
            STARTED.add(this);
            report();
        }
    }

    public void stop() {
        STARTED.remove(this);
    }

    /** 0 when the request is taken, 1 when the client is not started (the SDK's codes). */
    public int requestLocation() {
        if (!isStarted()) {
            return 1;
        }
        report();
        return 0;
    }

    private void report() {
        final BDLocation fix = deviceLocation;
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isStarted()) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
            }
        });
    }
}
