// Plain stand-in for the Baidu map SDK (a map renderer, not rebuilt): where the map looks (target) and how close
// (zoom, 3 to 21). A field the builder was not given is kept from the map's current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private Float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom == null ? Float.NaN : zoom);
        }
    }

    /** This status over the current one: unset fields keep the current values. */
    MapStatus over(MapStatus current) {
        return new MapStatus(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : Math.max(3f, Math.min(21f, zoom)));
    }
}
