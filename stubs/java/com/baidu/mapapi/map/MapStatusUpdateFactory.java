// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): the status changes the app asks for.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return status.over(current);
            }
        };
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return newMapStatus(new MapStatus.Builder().target(target).build());
    }

    /** Centres the box and takes the closest zoom at which it fits in the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                double[] ne = BaiduMap.world(bounds.northeast, 0);
                double[] sw = BaiduMap.world(bounds.southwest, 0);
                double spanX = Math.abs(ne[0] - sw[0]), spanY = Math.abs(ne[1] - sw[1]);
                float zoom = 21;
                while (zoom > 3 && (spanX * Math.pow(2, zoom) > Math.max(width, 1)
                        || spanY * Math.pow(2, zoom) > Math.max(height, 1))) {
                    zoom--;
                }
                LatLng centre = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                        (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
                return new MapStatus(centre, zoom);
            }
        };
    }
}
