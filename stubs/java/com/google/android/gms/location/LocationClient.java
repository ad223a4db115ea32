// Plain stand-in for Google Play services location (a location service, not rebuilt): a listener that asks for updates
// is told the device's last known fix (GPS, else network) on the main thread, then every request interval while
// it stays registered.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, Runnable> updates = new HashMap<LocationListener, Runnable>();

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context.getApplicationContext();
    }

    public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                Location fix = lastFix();
                if (fix != null) {
                    listener.onLocationChanged(fix);
                }
                main.postDelayed(this, Math.max(1000, request.getInterval()));
            }
        };
        updates.put(listener, report);
        main.post(report);
    }

    public void removeLocationUpdates(LocationListener listener) {
        Runnable report = updates.remove(listener);
        if (report != null) {
            main.removeCallbacks(report);
        }
    }

    private Location lastFix() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return fix != null ? fix : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
