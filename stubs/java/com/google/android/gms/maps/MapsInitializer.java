// Plain stand-in for the Google Maps SDK (a map renderer and Google Play services, not rebuilt): nothing needs
// initialising here, so initialize always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
