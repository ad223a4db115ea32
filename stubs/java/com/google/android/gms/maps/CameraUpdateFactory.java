// Plain stand-in for the Google Maps SDK (a map renderer and Google Play services, not rebuilt): the camera moves. A move to
// bounds centres them and picks the largest zoom at which they fit the view (256 px tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((from, w, h) -> position);
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((from, w, h) -> {
            double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
            double width = Math.max(w - 2 * padding, 1);
            double height = Math.max(h - 2 * padding, 1);
            double zoomX = Math.log(width * 360 / (256 * lngSpan)) / Math.log(2);
            double zoomY = Math.log(height * 180 / (256 * latSpan)) / Math.log(2);
            float zoom = (float) Math.max(2, Math.min(21, Math.floor(Math.min(zoomX, zoomY))));
            return new CameraPosition(bounds.getCenter(), zoom, from.tilt, from.bearing);
        });
    }
}
