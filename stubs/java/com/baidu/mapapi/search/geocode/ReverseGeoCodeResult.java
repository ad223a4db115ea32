// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): the name of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;

    ReverseGeoCodeResult(LatLng location, String address) {
        this.location = location;
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** The SDK's "near ..." text; the stand-in knows no places near a point. */
    public String getSematicDescription() {
        return "";
    }
}
