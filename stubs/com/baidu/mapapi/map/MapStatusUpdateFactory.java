// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory: makes centre and area changes for a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target, null);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, bounds);
    }

    /** The stand-in map is drawn fitted to what it holds, so a zoom level leaves its status as it is. */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, null);
    }
}
