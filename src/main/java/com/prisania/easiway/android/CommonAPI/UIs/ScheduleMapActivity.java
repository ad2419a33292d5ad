/*
 * Shows a Baidu map to drivers and marks the device's current location with a van icon. onCreate
 * builds the map and nav bar only for drivers, so for other users no layout or map is set.
 * Pressing the bottom button clears the map, adds one marker at the position from
 * getCurrentLocation and flips the on flag.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.prisania.easiway.android.R;

public class ScheduleMapActivity extends CommonGpsActivity {

    private String TAG = "ScheduleMaActivity";
    public Schedule schedule;
    public Context mContext;

    MapView mMapView;
    BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if(isDriver()) {

            // The Baidu SDK is initialized with the application context before setContentView,
            // because inflating the layout's MapView needs the SDK ready.
            SDKInitializer.initialize(getApplicationContext());
            mMapView = new MapView(this, new BaiduMapOptions());
            setContentView(R.layout.common_schedule_map_activity);

            // From here on the map in use is the one from the layout; its BaiduMap is kept for
            // adding and clearing overlays.
            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();

            setNavbar();



        }

    }
    private boolean on = true;
    /**
     * Adds one van marker at the device's location. Overlays already on the map are kept.
     */
    private void carLocation() {
        // add marker overlay
        LatLng point = getCurrentLocation();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_van);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    private void setNavbar() {
        super.setNavBar();
        setNavTitle("location");
        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtn(DISPLAY.HIDE);
        setNavBarImgBtnLeft(R.drawable.nav_back_btn);
    }

    @Override
    public void onClickBottomBtn(View v) {
        super.onClickBottomBtn(v);

        // clear removes all overlays first, so after each press the map holds exactly one van
        // marker at the current location.
        mBaiduMap.clear();
        // add marker overlay
        LatLng point = getCurrentLocation();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_van);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);

        // on only flips between true and false with each press.
        if(on) {
            on = false;
        } else {
            on = true;
        }
    }

}
