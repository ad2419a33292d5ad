// Stand-in for the overlayutil DrivingRouteOverlay of the Baidu Map demos: shows one driving route as a
// line with a start and a terminal marker.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /** Icon of the start marker; null (no icon) unless a subclass gives one. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Icon of the terminal marker; null (no icon) unless a subclass gives one. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (routeLine == null) {
            return options;
        }
        LatLng start = routeLine.getStarting().getLocation();
        LatLng end = routeLine.getTerminal().getLocation();
        options.add(new PolylineOptions().points(Arrays.asList(start, end)));
        options.add(new MarkerOptions().position(start).icon(getStartMarker()));
        options.add(new MarkerOptions().position(end).icon(getTerminalMarker()));
        return options;
    }
}
