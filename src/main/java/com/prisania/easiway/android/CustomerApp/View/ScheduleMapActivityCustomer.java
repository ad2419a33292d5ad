/*
 * Shows a customer's trip on a Baidu map and keeps the driver's van position updated while the
 * trip is under way. onCreate, or onNewIntent for a reused activity, reads the schedule from the
 * intent, restores any saved first driver location, asks the server for trip details and then
 * calls initMap, which chooses what to draw from the trip status. In the pickup and driving states
 * a background thread posts a Runnable to a main-thread Handler every ten seconds; that Runnable
 * calls requestDriverLocation, whose response moves the van and current-location markers. Route
 * searches return asynchronously to onGetDrivingRouteResult, and onPause clears the flags and
 * Runnable fields that keep the polling loops alive.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleMapActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen for the client side, implementing the route-plan listener so that drivingSearch
 * results from mSearch come back to this activity.
 */
public class ScheduleMapActivityCustomer extends ScheduleMapActivity implements OnGetRoutePlanResultListener {

    private static final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);
    /**
     * Main-thread Handler shared by both polling loops; it is replaced on each start and set to
     * null in onPause.
     */
    Handler handler;
    /**
     * Current driving-poll Runnable; each loop thread compares it with its own captured instance
     * to decide whether to keep running, so it is volatile for reads from those threads.
     */
    volatile DrivingPoll driving;
    /**
     * Current join-poll Runnable, checked by the join loop in the same way as driving.
     */
    volatile JoinPoll join;
    BaiduMap mBaiduMap;
    MapView mMapView;
    Marker mMarkerVan;
    Marker mMarkerCur;
    BitmapDescriptor vanMarker;
    BitmapDescriptor curMarker;
    /**
     * Driver position saved the first time a location arrives in JOIN mode; it is the start point
     * of the pickup route.
     */
    private LatLng driverFirstLocation;
    private ScheduleCustomerEntity schedule;
    private String TAG = "ScheduleDetailMapActivityCustomer";
    /**
     * Latest driver position from the server; initMarkOverlay places the van marker here.
     */
    private LatLng driverLocation;
    /**
     * Selects which response handler requestDriverLocation builds: JOIN and DRIVING each have one,
     * while NORMAL has none.
     */
    private enum MODE {
        NORMAL,
        DRIVING,
        JOIN
    }
    RoutePlanSearch mSearch = null; // search module

    int nodeIndex = -1; // the node index of activated route
    RouteLine route = null;
    OverlayManager routeOverlay = null;

    boolean useDefaultIcon = true;

    private double test = 1.0;

    /**
     * Set by initMap together with the matching flag before the polling thread starts.
     */
    MODE mode = MODE.NORMAL;
    /**
     * Loop condition for the join thread; written on the main thread and read by the background
     * thread.
     */
    volatile boolean isJoin = false;
    volatile boolean isDriving = false;
    /**
     * True once a first driver location exists in preferences or was just saved; it decides
     * whether the pickup route can be drawn yet.
     */
    boolean isDriverFisrstloc = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The client user type is assigned before super.onCreate runs.
        userType = CommonActivity.USER_TYPE.CLIENT;

        Log.i("map a", "start");

        super.onCreate(savedInstanceState);

        // The Baidu SDK must be initialized before inflating a layout that contains a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.customer_schedule_detail_map_activity);

        // get schedule entity passed by last intent
        schedule = (ScheduleCustomerEntity) this.getIntent().getSerializableExtra("schedule");
        // The schedule has to be read before loadDriverFirstLocation and initMap, because both use
        // its id or status.
        Log.i("sche", schedule.toString());

        vanMarker = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_van);
        curMarker = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_mylocation);

        // Runs before initMap so that isDriverFisrstloc is set when the pickup case checks it.
        loadDriverFirstLocation();

        // get trip detail from server
        requestTripDetail(schedule.getId());

        // set up the routes
        initMap();
    }

    /**
     * Repeats the onCreate setup for the new intent's schedule, rebuilding the layout and map and
     * starting a new poll; the identity checks in the loops end any loop from the earlier start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        userType = CommonActivity.USER_TYPE.CLIENT;

        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.customer_schedule_detail_map_activity);
        
        loadDriverFirstLocation();

        schedule = (ScheduleCustomerEntity) this.getIntent().getSerializableExtra("schedule");

        vanMarker = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_van);
        curMarker = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_mylocation);
        
        loadDriverFirstLocation();

        requestTripDetail(schedule.getId());

        initMap();
    }

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        onBackPressed();
    }

    /**
     * Return from the map to the schedule detail
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        toDown();
        finish();
    }

    /**
     * The map is set up from the schedule values held at call time; the trip detail response
     * arrives later and only updates the schedule fields, not what was already drawn.
     */
    public void initMap() {
        mMapView = new MapView(this, new BaiduMapOptions());
        // The map view in use is the one from the inflated layout.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false); // hide the zoom controls
        // register route search listener; a new intent's initMap frees the previous search first
        if (mSearch != null) mSearch.destroy();
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);


        // Example: a trip in pickup state with no saved first location draws nothing at first; the
        // first JOIN response saves the location and then starts the pickup route search.
        switch (schedule.getStatus()) {
            case ScheduleCustomerEntity.TRIPSTATUS_PICKUP:
                Log.i("init", "init");
                // driver on the way to pick up: show route from driver's first location
                if (isDriverFisrstloc) {
                    routePickUpDisplay();
                }
                isJoin = true;
                mode = MODE.JOIN;
                startJoinThred();
                break;
            case ScheduleCustomerEntity.TRIPSTATUS_DRIVING:
                // driver is driving
                routeDrivingDisplay();
                isDriving = true;
                mode = MODE.DRIVING;
                startDrivingThred();
                break;
            // An arrived trip draws its route without starting any polling thread.
            case ScheduleCustomerEntity.TRIPSTATUS_ARRIVED:
                routeDrivingDisplay();
                break;
            // Other statuses also show the customer's current location marker.
            default:
                routeDrivingDisplay();
                initMyLocationOverlay();
                break;
        }

    }

    /**
     * Adds a van marker at a fixed location
     */
    private void carLocationTracking() {

        LatLng point = new LatLng(39.963175, 116.400244);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.a_icn_van);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    public void onClickClose(View v) {
        onBackPressed();
    }

    /**
     * Centers the map on getCurrentLocation and then redraws the current-location marker there.
     */
    public void onClickMoveToCurrentLocation(View v) {
        new MapStatus.Builder().overlook(-20).build();
        MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(getCurrentLocation());
        mBaiduMap.setMapStatus(u2);
        initMyLocationOverlay();
    }

    /**
     * Display the route to pick up a customer
     */
    private void routePickUpDisplay() {
        // Locate the origin and destination of the routes
        PlanNode stNode = PlanNode.withLocation(driverFirstLocation);
        // The pickup route runs from the driver's first saved position to the trip's from
        // coordinates.
        PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));

        // use the interface of searching the routes provided by Baidu Map
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
    }

    /**
     * Display the route to the destination
     */
    private void routeDrivingDisplay() {
        
        // Locate the origin and destination of the routes
        PlanNode stNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getTo_latitude(), schedule.getTo_longitude()));
        // The result arrives asynchronously in onGetDrivingRouteResult.
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
        
    }

    /**
     * Initialize Markers of current location overlay.
     */
    public void initMyLocationOverlay() {
        if(mMarkerCur != null) mMarkerCur.remove();
        OverlayOptions ooCur = new MarkerOptions().position(getCurrentLocation()).icon(curMarker).zIndex(8).draggable(true);
        mMarkerCur = (Marker) mBaiduMap.addOverlay(ooCur);
    }

    /**
     * Initialize Markers for driver's location and current location to track and compare with the route.
     */
    public void initMarkOverlay() {
        if(mMarkerCur != null) mMarkerCur.remove();
        if(mMarkerVan != null) mMarkerVan.remove();

        // The van is given a higher zIndex (12) than the current-location marker (11), so it is
        // drawn on top when the two overlap.
        OverlayOptions ooA = new MarkerOptions().position(driverLocation).icon(vanMarker).zIndex(12).draggable(true);
        OverlayOptions ooCur = new MarkerOptions().position(getCurrentLocation()).icon(curMarker).zIndex(11).draggable(true);

        mMarkerVan = (Marker) mBaiduMap.addOverlay(ooA);
        mMarkerCur = (Marker) mBaiduMap.addOverlay(ooCur);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                Toast.makeText(mContext, "拖拽结束，新位置：" + marker.getPosition().latitude + ", " + marker.getPosition().longitude,
                        Toast.LENGTH_LONG).show();
                // Returning false reports the click as not consumed by this listener.
                return false;
            }

        });
    }

    /**
     * 驾车线路显示
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null or failed search leaves the map unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        Log.i("driving route", "driving");
        nodeIndex = -1;

        // Only the first route line is used, both for route and for the drawn overlay;
        // routeOverlay keeps only the latest overlay.
        route = result.getRouteLines().get(0);
        DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
        routeOverlay = overlay;
        overlay.setData(result.getRouteLines().get(0));
        overlay.addToMap();
        // Zooms the map so the whole route is in view.
        overlay.zoomToSpan();
    }

    /**
     * 步行线路显示
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        }
    }

    /**
     * 公交线路显示
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        }
    }

    /**
     * Route overlay whose start and end icons are the pickup and final destination drawables while
     * useDefaultIcon is true, and null otherwise.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_pickup);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_final_destination);
            }
            return null;
        }
    }

    /**
     * Sends GET trips/<id>; on success the JSON goes to updateScheduleData, and on failure a
     * network-error dialog with an OK button is shown.
     */
    private void requestTripDetail(long id) {
        // create parameters object
        RequestParams params = new RequestParams();

        // create custom JsonHttpResponseHandler
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("trip detail", response.toString());
                updateScheduleData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("trip detail fail", String.valueOf(errorResponse));
                AlertDialogHandler handler = new AlertDialogHandler(
                        AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                        getResources().getString(R.string.network_err),
                        "OK",
                        true);

                showAlertDialog(mContext, handler);
            }
        };

        // use easiway rest client to send request
        EasiwayRestUsage.getInstance().get(this, "trips/" + Long.toString(id), params, handler);
    }

    /**
     * Copies server fields into the schedule. Each field is set only when checkResponse(row, key)
     * returns true, so any other field keeps its value from the intent.
     */
    private void updateScheduleData(JSONObject row) {
        try {
            // Timestamps are parsed as ISO-like text with literal T and Z and milliseconds, read
            // in UTC; for example 2000-01-02T03:04:05.678Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Fields are assigned in this order, so a JSON or date parse exception jumps to the
            // catch and leaves every later field, including status, unchanged.
            if (checkResponse(row, "start_latitude")) {
                schedule.setStart_latitude(row.getDouble("start_latitude"));
            }
            if (checkResponse(row, "start_longitude")) {
                schedule.setStart_longitude(row.getDouble("start_longitude"));
            }
            if (checkResponse(row, "finish_latitude")) {
                schedule.setFinish_latitude(row.getDouble("finish_latitude"));
            }
            if (checkResponse(row, "finish_longitude")) {
                schedule.setFinish_longitude(row.getDouble("finish_longitude"));
            }
            if (checkResponse(row, "from_latitude")) {
                schedule.setFrom_latitude(row.getDouble("from_latitude"));
            }
            if (checkResponse(row, "from_longitude")) {
                schedule.setFrom_longitude(row.getDouble("from_longitude"));
            }
            if (checkResponse(row, "from_address")) {
                schedule.setFrom_address(row.getString("from_address"));
            }
            if (checkResponse(row, "to_latitude")) {
                schedule.setTo_latitude(row.getDouble("to_latitude"));
            }
            if (checkResponse(row, "to_longitude")) {
                schedule.setTo_longitude(row.getDouble("to_longitude"));

            }
            if (checkResponse(row, "to_address")) {
                schedule.setTo_address(row.getString("to_address"));

            }
            if (checkResponse(row, "id")) {
                schedule.setId(row.getLong("id"));

            }
            if (checkResponse(row, "booked_at")) {
                schedule.setBooked_at(dateFormat.parse(row.getString("booked_at")));

            }
            if (checkResponse(row, "from_name")) {
                schedule.setFrom_name(row.getString("from_name"));

            }
            if (checkResponse(row, "to_name")) {
                schedule.setTo_name(row.getString("to_name"));

            }
            if (checkResponse(row, "started_at")) {
                schedule.setStarted_at(dateFormat.parse(row.getString("started_at")));

            }
            if (checkResponse(row, "finished_at")) {
                schedule.setFinished_at(dateFormat.parse(row.getString("finished_at")));

            }
            if (checkResponse(row, "payment_method")) {
                schedule.setPayment_method(row.getString("payment_method"));

            }
            if (checkResponse(row, "pay_amount")) {
                // pay_amount is read as a string and then parsed to a float.
                schedule.setPay_amount(Float.parseFloat(row.getString("pay_amount")));

            }
            if (checkResponse(row, "read")) {
                schedule.setRead(row.getBoolean("read"));

            }
            if (checkResponse(row, "status")) {
                schedule.setStatus(row.getInt("status"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatch new thread in background to refresh location of driver when the trip is started
     */
    private void startDrivingThred() {
        Log.i("driving thread", "starting");
        handler = new Handler();
        driving = new DrivingPoll();
        final DrivingPoll current = driving;

        // One loop thread is started per initMap call that reaches status 5. It runs until
        // isDriving is cleared or a later initMap makes another runnable current.
        Thread drivingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isDriving && driving == current) {
                        Log.i("driving thread", "start");
                        // The Runnable runs on the main thread, where the handler was created, so
                        // the response handling and marker updates happen there.
                        handler.post(driving);
                        // One location request every ten seconds; the flag and identity checks are
                        // re-evaluated only after each sleep.
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        drivingThread.start();
    }

    /**
     * Driving-state poll step; its identity, not its behavior, separates it from JoinPoll.
     */
    public class DrivingPoll implements Runnable {
        @Override
        public void run() {
            requestDriverLocation();
        }
    }

    /**
     * Dispatch new thread in background to refresh location of driver when the trip is matched
     */
    private void startJoinThred() {
        Log.i("join thread", "starting");
        handler = new Handler();
        join = new JoinPoll();
        final JoinPoll current = join;

        Thread joinThead = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isJoin && join == current) {
                        Log.i("join thread", "start");
                        handler.post(join);
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        joinThead.start();
    }

    /**
     * Pickup-state poll step, checked by identity in the join loop.
     */
    public class JoinPoll implements Runnable {
        @Override
        public void run() {
            requestDriverLocation();
        }
    }

    /**
     * Requests GET drivers/<driverId>/position and chooses the response handler from the current
     * mode.
     */
    private void requestDriverLocation() {
        // create parameters object
        RequestParams params = new RequestParams();
        // create custom JsonHttpResponseHandler
        JsonHttpResponseHandler handler = null;
        if (mode == MODE.JOIN) {
            handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i("location", response.toString());
                        // Each JOIN response sets the live driver position before the
                        // first-location check.
                        driverLocation = new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));

                        // Save the first location of driver
                        if (!isDriverFisrstloc) {
                            driverFirstLocation = new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));

                            SharedPreferences.Editor editor = SharePreferencesUsage.getInstance().getEditor();
                            // Keys are built from the trip id; for trip id 42 they are
                            // tripId:42_driverFirstLat and tripId:42_driverFirstLon. The values
                            // are stored as strings, and loadDriverFirstLocation parses them back
                            // with Double.parseDouble.
                            editor.putString("tripId:" + Long.toString(schedule.getId()) + "_driverFirstLat", response.getString("latitude"));
                            editor.putString("tripId:" + Long.toString(schedule.getId()) + "_driverFirstLon", response.getString("longitude"));
                            editor.commit();
                            Log.i("first", "save in map");

                            // Reading back from preferences sets driverFirstLocation and the flag
                            // before the pickup route search uses them.
                            loadDriverFirstLocation();
                            routePickUpDisplay();

                        }

                        initMarkOverlay();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i("gps gather fail", String.valueOf(errorResponse));
                }
            };
        } else if (mode == MODE.DRIVING) {
            handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i("location", response.toString());
                        // DRIVING responses only move the markers; they save nothing and start no
                        // route search.
                        driverLocation = new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));
                        initMarkOverlay();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i("gps gather fail", String.valueOf(errorResponse));
                }
            };
        }

        // use easiway rest client to send request
        EasiwayRestUsage.getInstance().get(this, "drivers/" + schedule.getDriver().getId() + "/position", params, handler);
    }

    /**
     * When activity pause, stop the location refresh threads
     */
    @Override
    protected void onPause() {
        Log.i("pause", "in detail");
        super.onPause();
        isJoin = false;
        isDriving = false;
        handler = null;
        join = null;
        driving = null;
        // The MapView lifecycle calls are forwarded in onPause, onResume and onDestroy as the
        // Baidu MapView requires.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the route search before the map view is destroyed.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Check whether driver's first location was saved before, if it is retrieve driver's first location
     */
    private void loadDriverFirstLocation() {
        SharedPreferences pref = SharePreferencesUsage.getInstance().getSharedPreferences();
        String lat = pref.getString("tripId:" + Long.toString(schedule.getId()) + "_driverFirstLat", null);
        String lon = pref.getString("tripId:" + Long.toString(schedule.getId()) + "_driverFirstLon", null);
        Log.i("isFirst map", lat + "/" + lon);
        if (lat != null && lon != null) {
            isDriverFisrstloc = true;
            driverFirstLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        } else {
            isDriverFisrstloc = false;
        }

    }
}
