// Stand-in for the Baidu Map SDK's MapStatus: the map's centre, tilt (overlook) and shown area.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
    final LatLng target;
    final float overlook;
    final LatLngBounds bound;

    MapStatus(LatLng target, float overlook, LatLngBounds bound) {
        this.target = target;
        this.overlook = overlook;
        this.bound = bound;
    }

    public static class Builder {
        private float overlook;

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(null, overlook, null);
        }
    }
}
