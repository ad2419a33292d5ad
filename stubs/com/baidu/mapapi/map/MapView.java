// Stand-in for the Baidu Map SDK's MapView: a plain view holding one BaiduMap. It paints a light
// background, the route lines and a dot per marker, fitted to the area of what the map holds.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in view draws no zoom controls, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** The stand-in has no map engine to pause, resume or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Unlike the Baidu SDK's view, which renders map tiles around the status set on the map, this
     * paints only the overlays on a plain background, fitted to their bounding box, and ignores
     * the centre and tilt kept in BaiduMap's status.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        List<Overlay> shown = new ArrayList<Overlay>(map.overlays);
        Collections.sort(shown, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Overlay o : shown) {
            for (LatLng p : points(o)) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
        }
        if (minLat > maxLat) {
            return;
        }
        float pad = Math.min(getWidth(), getHeight()) * 0.1f;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
        double spanLat = Math.max(maxLat - minLat, 1e-6), spanLng = Math.max(maxLng - minLng, 1e-6);
        float dot = Math.max(6f, Math.min(getWidth(), getHeight()) / 40f);
        for (Overlay o : shown) {
            List<LatLng> pts = points(o);
            float[] xy = new float[pts.size() * 2];
            for (int i = 0; i < pts.size(); i++) {
                xy[2 * i] = pad + (float) ((pts.get(i).longitude - minLng) / spanLng * w);
                xy[2 * i + 1] = pad + (float) ((maxLat - pts.get(i).latitude) / spanLat * h);
            }
            if (o instanceof Marker) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(220, 60, 50));
                canvas.drawCircle(xy[0], xy[1], dot, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dot / 1.5f);
                paint.setColor(Color.rgb(40, 110, 230));
                for (int i = 0; i + 3 < xy.length; i += 2) {
                    canvas.drawLine(xy[i], xy[i + 1], xy[i + 2], xy[i + 3], paint);
                }
            }
        }
    }

    private static List<LatLng> points(Overlay o) {
        return o instanceof Marker ? Collections.singletonList(((Marker) o).getPosition()) : ((Polyline) o).points;
    }
}
