// Stand-in for the Baidu Map SDK's Overlay: something drawn on a BaiduMap (a marker or a line).
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    /** Takes this overlay off the map it was added to; does nothing if it is on none. */
    public void remove() {
        if (map != null) {
            map.remove(this);
        }
    }
}
