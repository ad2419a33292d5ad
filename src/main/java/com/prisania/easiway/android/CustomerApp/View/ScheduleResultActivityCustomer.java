/*
 * Shows one customer trip. It reads a schedule entity from the launching intent and fills the
 * date, addresses, driver, van, payment icon and fare from it, then requests the trip detail and
 * refills the same views from the JSON reply. At the same time it requests a driving route between
 * the schedule's from and to coordinates and draws the first returned route on the Baidu map. When
 * the "from" extra is "last", the screen switches to rating mode, and the bottom button posts a
 * star rating instead of opening a claim. The schedule object is shared state: updateScheduleData
 * overwrites it, while setData and the route searches read it.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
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
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleResultActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogCustomerBottomBtnStackHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleResultActivityCustomer extends ScheduleResultActivity implements OnGetRoutePlanResultListener{

    private String TAG = "ScheduleDetailActivityCustomer";
    /**
     * Only the CLOSE state opens the call-center sheet in onNavBarRightBtnPressed; any other state
     * makes the right button close the open popup instead.
     */
    private CommonActivity.POPUP_STATE popupState = CommonActivity.POPUP_STATE.CLOSE;
    /**
     * Comes from the launching intent; updateScheduleData later overwrites its fields from the
     * server, and setData, initMap and the route retry all read it.
     */
    private ScheduleCustomerEntity schedule;
    private PopupWindow popupWindow;
    private TextView time;
    private TextView day;
    private TextView departure;
    private TextView destination;
    private TextView fare;
    private TextView driver_name;
    private TextView driver_rate;
    private TextView van_number;
    private TextView vehicle;
    private ImageView driver_picture;


    /**
     * Bound to the layout's map view in initMap; the lifecycle callbacks forward resume, pause and
     * destroy to it, so initMap has to run in onCreate before any of them.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * Created in initMap with this activity as its listener and released in onDestroy.
     */
    RoutePlanSearch mSearch = null;
    /**
     * Set on the first failed driving search and never cleared, so each activity instance searches
     * at most twice.
     */
    private boolean routeRetried = false;
    /**
     * Reset to -1, together with route, each time a driving route result is drawn.
     */
    int nodeIndex = -1;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    /**
     * Read by MyDrivingRouteOverlay: while false, both marker getters return null; nothing in this
     * class sets it to true.
     */
    boolean useDefaultIcon = false;
    private double test = 1.0;
    /**
     * Set by setRatingMode; onClickBottomBtn uses it to choose between posting a rating and
     * opening a claim.
     */
    private boolean isRatingMode = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate, so anything that call reads from userType already
        // sees CLIENT.
        userType = CommonActivity.USER_TYPE.CLIENT;
        super.onCreate(savedInstanceState);


        /*
         * set basic settings
         */
        SDKInitializer.initialize(getApplicationContext());
        // The Baidu SDK initialization just above comes before this inflate because the layout
        // holds the map view; every findViewById below depends on this layout being set.
        setContentView(R.layout.customer_schedule_result_activity);


        /*
         * get schedule from intent
         */
        Intent intent = getIntent();
        // A missing extra leaves schedule null, and the getId call below then throws, so every
        // caller must pass a ScheduleCustomerEntity under "schedule".
        schedule = (ScheduleCustomerEntity)intent.getSerializableExtra("schedule");

        /*
         * set XML values
         */
        initBinding();
        // Fills the views from the intent's copy first; updateScheduleData calls setData again
        // once the server detail arrives.
        setData();
        // Must run before setRatingMode, or the SHOW here would undo rating mode's hiding of the
        // right nav button.
        setNavbar();

        /*
         * request trip detail when page loads
         */

        requestTripDetail(schedule.getId());
        Log.i("schedule", intent.getSerializableExtra("schedule").toString());

        /*
         * set rating mode if an user finished the trip
         */

        if(intent.getStringExtra("from").equals("last")){
            // Reached only when the "from" extra equals "last"; that extra must be present, since
            // equals is called on it directly.
            setRatingMode();
        }

        /*
         * initial map
         */
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view follows the activity lifecycle, so each callback is forwarded after the
        // base call.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The route search is released before the map view, and the base onDestroy runs last.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /*
     * to show there are rating mode UI for the pages
     * show stars for rating
     * switch bottom button to the driver rating label
     * hide the right image button on the navbar
     */
    private void setRatingMode(){
        ((LinearLayout)findViewById(R.id.ratingContainer)).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.bottomBtn)).setText(R.string.rating_driver);
        displayNavImgBtnRight(CommonActivity.DISPLAY.HIDE);
        isRatingMode = true;
    }

    /**
     * The right image button opens the call-center sheet; in rating mode, setRatingMode hides it
     * again afterwards.
     */
    private void setNavbar() {
        setNavTitle(R.string.menu_trip_history_detail);
        displayNavImgBtnLeft(CommonActivity.DISPLAY.SHOW);
        displayNavImgBtnRight(CommonActivity.DISPLAY.SHOW);
        displayNavTextBtnLeft(CommonActivity.DISPLAY.HIDE);
        displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);

        setNavBarImgBtnLeft(R.drawable.nav_btn_back);
        setNavBarImgBtnRight(R.drawable.nav_btn_etc);
    }


    @Override
    public void onNavBarLeftBtnPressed(View v) {
        Intent intent = new Intent();
        // Both this button and the system back press return to the trip history with the leftward
        // transition and close this screen.
        goToScheduleHistory(this);
        toLeft();
        this.finish();
    }


    @Override
    public void onNavBarRightBtnPressed(View v) {

        if (popupState == CommonActivity.POPUP_STATE.CLOSE) {
            String callCenter= getResources().getString(R.string.call_center);
            String cancelText = getResources().getString(R.string.cancel);

            Log.i("cancel", callCenter);
            Log.i("send", cancelText);

            // button4Click takes no action of its own; only button3Click opens the dialer.
            AlertDialogCustomerBottomBtnStackHandler btnHandler=new AlertDialogCustomerBottomBtnStackHandler(callCenter, cancelText) {
                @Override
                public void button3Click() {

                    //open the dialer with the driver's company phone number
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Dials the company phone of the assigned driver; a trip that never had a
                    // driver dials the app's own number, as Contact us does.
                    intent.setData(Uri.parse("tel:" + (schedule.getDriver() != null
                            ? schedule.getDriver().getCompany().getPhone() : getResources().getString(R.string.phone_company))));
                    ScheduleResultActivityCustomer.this.startActivity(intent);
                }
                @Override
                public void button4Click() {

                }
            };
            // Opened only from the CLOSE state checked above.
            showBottomBtnStackForCustomer(mContext, btnHandler);
        }
        else{
            // Reached when a popup is already showing; the button then dismisses it instead of
            // opening another.
            popupClose();
        }
    }



    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        goToScheduleHistory(this);
        toLeft();
        this.finish();
    }

    public  void initMap(){


        // init map
        BaiduMapOptions options = new BaiduMapOptions();
        mMapView = new MapView(this, options);


        // The map view in use is the one from the layout, so lifecycle forwarding and the route
        // overlay act on the visible map.
        mMapView = (MapView)findViewById(R.id.bmapView);
        mBaiduMap= mMapView.getMap();

        // Zoom buttons are hidden; once a route is drawn, zoomToSpan sets the zoom instead.
        mMapView.showZoomControls(false);


        // init search module
        mSearch = RoutePlanSearch.newInstance();
        // Results arrive asynchronously through onGetDrivingRouteResult and the other listener
        // methods of this class.
        mSearch.setOnGetRoutePlanResultListener(this);

        // Built from the intent's coordinates; if the trip detail changes them, only a retry
        // search picks up the new values.
        PlanNode stNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getTo_latitude(), schedule.getTo_longitude()));


        //search
        mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));


    }




    /**
     * locate car locations here
     */

    private void carLocationTracking(){

        // test code
        LatLng point = new LatLng(39.963175, 116.400244);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.a_icn_van);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

     }

    /**
     * A null or failed result issues the same search once more; a failure after that draws nothing.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            if (!routeRetried) {
                // Marked before searching again, so a second failure returns without a third
                // search.
                routeRetried = true;
                PlanNode stNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));
                PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getTo_latitude(), schedule.getTo_longitude()));

                // The retry rebuilds its nodes from schedule, so it uses any coordinates that
                // updateScheduleData has stored since the first search.
                mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode));
            }
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        }

        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            // Only the first returned route line is kept and drawn, however many come back.
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            // The route data is set before addToMap so the overlay has something to draw;
            // zoomToSpan then fits the camera to the drawn route.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * This activity issues only driving searches; the walking and transit callbacks draw nothing.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        }

    }


    /**
     * Must run after setContentView and before setData, which writes into these fields.
     */
    private void initBinding() {
        day = (TextView)findViewById(R.id.departureDate);
        time = (TextView)findViewById(R.id.departureTime);
        departure = (TextView)findViewById(R.id.pickUpLocation);
        destination = (TextView)findViewById(R.id.destination);
        fare = (TextView)findViewById(R.id.fare);
        driver_name = (TextView)findViewById(R.id.driver_name);
        driver_rate = (TextView)findViewById(R.id.driver_rate);
        van_number = (TextView)findViewById(R.id.van_number);
        vehicle = (TextView)findViewById(R.id.driver_vehicle);
        driver_picture = (ImageView)findViewById(R.id.driver_picture);
    }

    /**
     * All parts are formatted in GMT+8, as in the list and detail. For example, 14:05 GMT+8 shows
     * as "02:05" followed by the locale's PM marker, because "hh" is the 12-hour clock.
     */
    private void setData() {
        Date date = schedule.getBooked_at();

        SimpleDateFormat monthDay = new SimpleDateFormat("MMM dd.");
        monthDay.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        SimpleDateFormat weekDay = new SimpleDateFormat("EEE");
        weekDay.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        SimpleDateFormat timeText = new SimpleDateFormat("hh:mm");
        timeText.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        SimpleDateFormat amPm = new SimpleDateFormat("a");
        amPm.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        // The day line joins the "MMM dd." part and the "EEE" part with a space: month
        // abbreviation, two-digit day and a dot, then the weekday abbreviation, in the default
        // locale.
        day.setText(monthDay.format(date)+ " " + weekDay.format(date));
        time.setText(timeText.format(date) + amPm.format(date));


        // Name, vehicle and van number are written only when a driver is attached; otherwise they
        // keep whatever the layout or an earlier call left.
        if(schedule.getDriver() != null){
            driver_name.setText("NAME: " + schedule.getDriver().getName());
            vehicle.setText("VEHICLE: " + schedule.getDriver().getVan().getMaker()+ " " + schedule.getDriver().getVan().getModel());
            // Shows both plate numbers, separated by a slash.
            van_number.setText("VAN NUMBER: " + schedule.getDriver().getVan().getNumber_cn() + "/" + schedule.getDriver().getVan().getNumber_hk());
        }


        departure.setText(schedule.getFrom_address());
        destination.setText(schedule.getTo_address());

        ImageView payMethod = (ImageView) findViewById(R.id.payMethod);
        // A payment method that matches none of the three constants leaves the icon's background
        // unchanged.
        switch (schedule.getPayment_method()){
            case ScheduleCustomerEntity.TRIPPAYMENTL_CASH:
                payMethod.setBackground(getResources().getDrawable(R.drawable.a_icn_cash));
                break;
            case ScheduleCustomerEntity.TRIPPAYMENTL_CREDITCARD:
                payMethod.setBackground(getResources().getDrawable(R.drawable.a_icn_creditcard));
                break;
            case ScheduleCustomerEntity.TRIPPAYMENTL_ALIPAY:
                payMethod.setBackground(getResources().getDrawable(R.drawable.a_icn_alipay));
                break;
        }

        // Float.toString keeps a fractional part here, so an amount of 150 shows as "¥ 150.0".
        fare.setText("¥ " + Float.toString(schedule.getPay_amount()));
    }


    @Override
    public void onClickBottomBtn(View v){
        // Rating mode posts the chosen stars; otherwise the same button opens the claim screen.
        if(isRatingMode){
            requestRating();
        }else{
            goToClaim(mContext);
        }
    }



    private void requestRating(){

        /*
         * set handler for sending rating
         */

        final RatingBar ratingBar = ((RatingBar)findViewById(R.id.ratingBar));

        // On success, a dialog's OK leads to the schedule screen; on failure, the fail_rate dialog
        // is shown without overriding confirm.
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("rating", response.toString());

                AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(R.string.rate), "OK", true) {
                    @Override
                    public void confrim() {
                        goToSchedule(mContext);
                    }
                };
                showAlertDialog(mContext, alert);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_rate), "OK", true);
                showAlertDialog(mContext, alert);
            }

        };

        /*
         * params for rating
         */

        RequestParams params = new RequestParams();
        // The float rating is cast to int, which drops any half star: 3.5 stars are sent as "3".
        params.put("rate", Integer.toString((int)ratingBar.getRating()));
        Log.i("params", params.toString());
        boolean basicRequest = false;
        // The trip id in the path comes from schedule, so after updateScheduleData it is the id
        // the server returned.
        EasiwayRestUsage.getInstance().post(this, "trips/" + schedule.getId() + "/rate", params, handler, basicRequest);
    }


    public void requestTripDetail(long id){

        /*
         * set handler for server response
         */

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("trip detail", response.toString());
                // Refreshes schedule and the text views through updateScheduleData; the map route
                // is not searched again.
                updateScheduleData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("trip detail fail", String.valueOf(errorResponse));
                // Any failure, whatever its status code, shows the same network error dialog, and
                // the views keep the intent's data.
                AlertDialogHandler dialogHandler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.network_err), "OK", true);
                showAlertDialog(mContext, dialogHandler);
            }

        };

        /*
         * params for trip detail
         */

        RequestParams params = new RequestParams();
        // GET trips/<id> with empty parameters; the reply comes back on the handler above.
        EasiwayRestUsage.getInstance().get(this, "trips/" + Long.toString(id), params, handler);
    }


    public void updateScheduleData(JSONObject row){

        //server and java simple date formatting
        Log.i("sch data", row.toString());

        try {
            // The trailing 'Z' is a literal, so timestamps must end in Z and are read as UTC:
            // T06:05:00.000Z parses to 06:05 UTC, which setData later shows as 02:05 with the PM
            // marker in GMT+8.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            //check variables from server. if it exists, set them to the schedule
            if (checkResponse(row, "start_latitude"))
                schedule.setStart_latitude(row.getDouble("start_latitude"));

            // Each key is copied only when checkResponse accepts it; any other field keeps its
            // previous value.
            if (checkResponse(row, "start_longitude"))
                schedule.setStart_longitude(row.getDouble("start_longitude"));

            if (checkResponse(row, "finish_latitude"))
                schedule.setFinish_latitude(row.getDouble("finish_latitude"));

            if (checkResponse(row, "finish_longitude"))
                schedule.setFinish_longitude(row.getDouble("finish_longitude"));

            if (checkResponse(row, "from_latitude"))
                schedule.setFrom_latitude(row.getDouble("from_latitude"));

            if (checkResponse(row, "from_longitude"))
                schedule.setFrom_longitude(row.getDouble("from_longitude"));

            if (checkResponse(row, "from_address"))
                schedule.setFrom_address(row.getString("from_address"));

            if (checkResponse(row, "to_latitude"))
                schedule.setTo_latitude(row.getDouble("to_latitude"));

            if (checkResponse(row, "to_longitude"))
                schedule.setTo_longitude(row.getDouble("to_longitude"));

            if (checkResponse(row, "to_address"))
                schedule.setTo_address(row.getString("to_address"));

            if (checkResponse(row, "id"))
                schedule.setId(row.getLong("id"));

            // Timestamps go through the UTC parser above; a string in any other form throws
            // ParseException, which ends the update at that key.
            if (checkResponse(row, "booked_at"))
                schedule.setBooked_at(dateFormat.parse(row.getString("booked_at")));

            if (checkResponse(row, "from_name"))
                schedule.setFrom_name(row.getString("from_name"));

            if (checkResponse(row, "to_name"))
                schedule.setTo_name(row.getString("to_name"));

            if (checkResponse(row, "started_at"))
                schedule.setStarted_at(dateFormat.parse(row.getString("started_at")));

            if (checkResponse(row, "finished_at"))
                schedule.setFinished_at(dateFormat.parse(row.getString("finished_at")));

            if (checkResponse(row, "payment_method"))
                schedule.setPayment_method(row.getString("payment_method"));

            // The amount is read as a string and then parsed, so "150.00" becomes 150.0f.
            if (checkResponse(row, "pay_amount"))
                schedule.setPay_amount(Float.parseFloat(row.getString("pay_amount")));

            if (checkResponse(row, "read"))
                schedule.setRead(row.getBoolean("read"));

            if (checkResponse(row, "status"))
                schedule.setStatus(row.getInt("status"));

            if (checkResponse(row, "user_id"))
                schedule.setUser_id(row.getInt("user_id"));



            // The nested Driver object is handed over as raw JSON; setData later reads the
            // driver's name and van through getDriver.
            if (checkResponse(row, "Driver"))
                schedule.setDriver(row.getJSONObject("Driver"));

            if (checkResponse(row, "User"))
                schedule.setUser(row.getJSONObject("User"));



            // Redraws the views only after every present key has been copied; a JSONException or
            // ParseException above skips this call, leaving the earlier keys applied and the
            // screen as it was.
            setData();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Draws the driving route on the map; its two marker getters supply the start and end icons.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_point);
            }
            // Returning null leaves the start icon to the base DrivingRouteOverlay.
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_point_2);
            }
            // Returning null leaves the end icon to the base DrivingRouteOverlay.
            return null;
        }
    }
}
