// Stand-in for the overlayutil OverlayManager of the Baidu Map demos: the base of a group of overlays
// that are added to, removed from and fitted on one BaiduMap together.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {
    private final BaiduMap baiduMap;
    private final List<Overlay> added = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /** The overlays this group puts on the map. */
    protected abstract List<OverlayOptions> getOverlayOptions();

    public void addToMap() {
        removeFromMap();
        for (OverlayOptions options : getOverlayOptions()) {
            added.add(baiduMap.addOverlay(options));
        }
    }

    public void removeFromMap() {
        for (Overlay overlay : added) {
            overlay.remove();
        }
        added.clear();
    }

    /** Sets the map status to the area that holds this group's markers. */
    public void zoomToSpan() {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Overlay overlay : added) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).getPosition();
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
        }
        if (minLat <= maxLat) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                    new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng))));
        }
    }
}
