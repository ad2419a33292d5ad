// Stand-in for the Baidu Map SDK's BaiduMap: keeps the overlays and map status it is given, and has
// its MapView redraw when they change. No map tiles are loaded.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    MapStatus status = new MapStatus(null, 0f, null);
    OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.postInvalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.postInvalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.postInvalidate();
    }
}
