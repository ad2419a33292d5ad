// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: keeps the resource id it is given.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
