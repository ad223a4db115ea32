// Plain stand-in for the Google Maps SDK (a map renderer and Google Play services, not rebuilt): a camera move, computed
// from the camera it starts from and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition from, int width, int height) {
        return move.apply(from, width, height);
    }
}
