// Plain stand-in for Google Play services location (not rebuilt): told each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
