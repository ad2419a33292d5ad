// Stand-in for the Baidu Map SDK's DrivingRouteLine: a driving route between two points. The stand-in
// has no road network, so the route runs straight and its length is the great-circle distance.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine extends RouteLine {
    private static final double EARTH_RADIUS_M = 6371008.8;

    DrivingRouteLine(LatLng from, LatLng to) {
        super(new RouteNode(from), new RouteNode(to), (int) Math.round(greatCircle(from, to)));
    }

    private static double greatCircle(LatLng a, LatLng b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double dLa = la2 - la1, dLo = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
