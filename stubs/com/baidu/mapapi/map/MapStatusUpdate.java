// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of centre or shown area for BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLng target;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, LatLngBounds bounds) {
        this.target = target;
        this.bounds = bounds;
    }

    /** The status after this update: a new centre (the middle of the bounds, if given), none for a zoom; the tilt is kept. */
    MapStatus applyTo(MapStatus current) {
        if (target == null && bounds == null) {
            return current;
        }
        if (bounds != null) {
            LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new MapStatus(centre, current.overlook, bounds);
        }
        return new MapStatus(target, current.overlook, null);
    }
}
