// Plain stand-in for the Google Maps SDK (a map renderer and Google Play services, not rebuilt): the error MapsInitializer
// declares when Google Play services are missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
