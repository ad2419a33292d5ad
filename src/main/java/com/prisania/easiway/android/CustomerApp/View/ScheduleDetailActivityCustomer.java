/*
 * Shows one booked trip to the customer: its time, addresses, fare, payment icon and driver
 * details, and a driving route on a Baidu map. The menu can cancel the booking or text its
 * details, and buttons call or text the driver. onStart takes the schedule from the intent, plans
 * the route from it and asks the server for fresh trip detail; onResume binds the views and fills
 * them, and the server reply overwrites schedule fields and fills them again. Filling the screen
 * runs stateUpdater, which for the pickup and driving statuses starts a background loop that posts
 * to a main-thread Handler every 10 seconds. Each post fetches the driver's position, turns it
 * into a remaining distance and redraws the progress bar, and onPause stops the loops by clearing
 * the shared flags and runnable fields.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleDetailActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.DownloadImageTask;
import com.prisania.easiway.android.CommonAPI.Utils.SharePreferencesUsage;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogCallDriverBottomBtnStackHandler;
import com.prisania.easiway.android.CustomerApp.Utils.AlertDialogCustomerBottomBtnStackHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the shared schedule detail screen with customer behavior and acts as its own route-plan
 * listener, so driving search results come back to onGetDrivingRouteResult.
 */
public class ScheduleDetailActivityCustomer extends ScheduleDetailActivity implements OnGetRoutePlanResultListener {
    /**
     * Init ScheduleDetailActivityCustomer ui elements
     */

    private TextView statusBar,day, tue, time, pm, departure, destination , fare;
    // ui for customer see driver info
    private TextView driver_name, driver_rate, van_number ,vehicle;
    private ImageView driver_picture;

    private PopupWindow popupWindow;
    private RelativeLayout locationContainer;
    private RelativeLayout timeContainer;
    private RelativeLayout confirmBackground;

    private String TAG = "ScheduleDetailActivityCustomer";
    /**
     * Read only by onNavBarRightBtnPressed: while it is CLOSE the bottom menu opens, otherwise
     * popupClose runs.
     */
    private POPUP_STATE popupState = POPUP_STATE.CLOSE;
    private ScheduleCustomerEntity schedule;

    // schedule statues
    private enum TRIPSTATE {
        DEACTIVE, ACTIVE
    }
    private TRIPSTATE state = TRIPSTATE.ACTIVE;

    // driver location
    private double driverHeading;
    /**
     * Latest driver position from the position endpoint, written by the poll response handlers.
     */
    private LatLng driverLocation = null;
    /**
     * Where the driver started toward the pickup, from the trip detail's pickup fields or from
     * saved preferences; driverInitDistance is measured from it.
     */
    private LatLng driverFirstLocation = null;
    /**
     * The background loops read these flags as their keep-running condition, hence volatile;
     * progressSet also reads them to decide whether to print a distance.
     */
    volatile boolean isJoin  = false;
    volatile boolean isDriving = false;
    boolean isDriverFisrstloc = false;

    // thearding
    Handler handler;
    /**
     * The runnable each loop currently posts. A loop keeps going only while the field still holds
     * the instance it started with, and null lets the matching start method create a new one.
     */
    volatile DrivingPoll driving;
    volatile JoinPoll join;
    /**
     * Chooses what requestDriverLocation measures and what updateDrivingStatusBar divides by: JOIN
     * tracks the driver to the pickup point, DRIVING tracks the trip to its destination, and
     * NORMAL leaves the bar full.
     */
    private enum MODE{
        NORMAL,
        DRIVING,
        JOIN

    }
    MODE mode = MODE.NORMAL;
    /**
     * Distances in meters from Location.distanceTo, where -1 means not known yet; a
     * remainingDistance of -1 keeps progressSet from writing the distance label.
     */
    float driverInitDistance = -1;
    float remainingDistance = -1;
    float tripDistance = -1;

    // baidu map
    MapView mMapView;
    BaiduMap mBaiduMap;

    // initRoute
    RoutePlanSearch mSearch = null;
    /**
     * Set on the first failed driving search and never cleared, so one activity instance retries
     * at most once, even across several onStart calls.
     */
    private boolean routeRetried = false;
    /**
     * Reset and filled when a driving route arrives; the overlay is kept so the drawn route stays
     * reachable from the activity.
     */
    int nodeIndex = -1;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    /**
     * Starts false, so MyDrivingRouteOverlay returns null for both route markers.
     */
    boolean useDefaultIcon = false;

    private double test = 1.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already finds CLIENT during its own
        // onCreate; onStart assigns it again.
        userType = USER_TYPE.CLIENT;
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        userType = USER_TYPE.CLIENT;
        // The map SDK is initialized before setContentView inflates the layout that holds the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        // Inflated on every start, so the views bound in onResume always belong to the latest
        // layout.
        setContentView(R.layout.customer_schedule_detail_activity);

        // setUp schedule info
        schedule = (ScheduleCustomerEntity) getIntent().getSerializableExtra("schedule");
        // initMap reads the coordinates carried by the intent's schedule, so the first route is
        // planned before the server's detail arrives.
        initMap();

        // request trip detail
        requestTripDetail(schedule.getId());

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("resume", "resume");
        // binding
        initBinding();

        // set data
        setData();

        // set navbar
        setNavbar();
        // Each resume starts with a full bar; later poll results narrow it.
        progressSet(1.0);
        // The map view needs the activity's lifecycle calls forwarded to it.
        mMapView.onResume();


    }

    @Override
    protected void onPause() {
        Log.i("pause", "in detail");
        super.onPause();
        mMapView.onPause();
        // Clearing the flags ends both polling loops at their next check. Nulling the runnables
        // lets startJoinThred and startDrivingThred pass their null guards when stateUpdater runs
        // after the next resume.
        isJoin = false;
        isDriving = false;
        handler = null;
        join = null;
        driving = null;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // mSearch is created in initMap from onStart, so it exists here whenever onStart has run;
        // it is released before the map view it draws into.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    public ScheduleCustomerEntity getSchedule(){
        return this.schedule;
    }


    // navbar
    private void setNavbar() {
        setNavTitle(getResources().getString(R.string.booking_detail));
        displayNavImgBtnLeft(DISPLAY.SHOW);
        displayNavImgBtnRight(DISPLAY.SHOW);
        displayNavTextBtnLeft(DISPLAY.HIDE);
        displayNavTextBtnRight(DISPLAY.HIDE);
        setNavBarImgBtnLeft(R.drawable.nav_btn_back);
        setNavBarImgBtnRight(R.drawable.nav_btn_etc);
    }

    @Override
    public void onNavBarLeftBtnPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the schedule list with a leftward transition and finishes this
        // screen, instead of just popping the stack.
        goToSchedule(mContext);
        toLeft();
        finish();
    }

    @Override
    public void onNavBarRightBtnPressed(View v) {
        if(this.popupState  == POPUP_STATE.CLOSE) {
            String cancel = null;
            String sendInfo = null;
            cancel = getResources().getString(R.string.cancel_reservation_in_detail);
            sendInfo = getResources().getString(R.string.send_info_sms_to_cutomer);
            Log.i("cancel", cancel);
            Log.i("send", sendInfo);
            // The two strings label buttons 3 and 4 of the stack: button 3 opens the cancel
            // confirmation, and button 4 opens an SMS composer with the pickup time and both
            // addresses.
            AlertDialogCustomerBottomBtnStackHandler bottomBtnStack = new AlertDialogCustomerBottomBtnStackHandler(cancel, sendInfo) {

                @Override
                public void button3Click() {
                    ScheduleDetailActivityCustomer.this.cancelReservation();
                }

                @Override
                public void button4Click() {
                    // The pickup time here comes from the Date's default toString, not the GMT+8
                    // format shown on screen.
                    ScheduleDetailActivityCustomer.this.smsToCustomer("easiway trip info\n" +
                            "PICK UPTIME:" + ScheduleDetailActivityCustomer.this.schedule.getBooked_at() +
                            "\nFrom:" + ScheduleDetailActivityCustomer.this.schedule.getFrom_address() +
                            "\nTo:" + ScheduleDetailActivityCustomer.this.schedule.getTo_address());
                }
            };

            showBottomBtnStackForCustomer(mContext, bottomBtnStack);
        } else {

            // While a popup is open, the same button closes it instead of opening the menu.
            popupClose();
        }
    }

    public void smsToCustomer(String body) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The message goes to the phone number of the schedule's user, read from the schedule at
        // the moment of the tap.
        sendIntent.setData(Uri.parse("sms:" + this.schedule.getUser().getPhone()));
        sendIntent.putExtra("sms_body", body);
        startActivity(sendIntent);
    }

    @Override
    public void initMap() {


        mMapView = new MapView(this, new BaiduMapOptions());
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        // 初始化搜索模块
        // Each start lays the screen out again; the previous start's search is freed first.
        if (mSearch != null) mSearch.destroy();
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);

        // 设置起终点信息
        PlanNode stNode = PlanNode.withLocation(new LatLng(
                this.schedule.getFrom_latitude(),
                this.schedule.getFrom_longitude()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(
                this.schedule.getTo_latitude(),
                this.schedule.getTo_longitude()));
        // Plans a driving route from the booked pickup point to the booked destination; the answer
        // comes back later to onGetDrivingRouteResult.
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode).to(enNode));


    }

    private void carLocationTracking() {
        // Puts the van icon at this fixed point as one marker; the method does not read
        // driverLocation.
        LatLng point = new LatLng(39.963175, 116.400244);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.a_icn_van);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any failure, including a null result, re-issues the same driving search once; a failure
        // after that draws nothing.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {

            // retry the same route search
            if (!routeRetried) {
                // Set before the search is sent again, so if the retried search also fails its
                // callback falls straight through to the return.
                routeRetried = true;
                PlanNode stNode = PlanNode.withLocation(new LatLng(
                        this.schedule.getFrom_latitude(),
                        this.schedule.getFrom_longitude()));
                PlanNode enNode = PlanNode.withLocation(new LatLng(
                        this.schedule.getTo_latitude(),
                        this.schedule.getTo_longitude()));
                mSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(stNode).to(enNode));
            }
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

            nodeIndex = -1;
            // Only the first of the returned route lines is kept and drawn.
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);

            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // Zooms the map so the whole route fits on screen.
            overlay.zoomToSpan();
        }
    }


    /**
     * The listener interface requires this and the transit callback; only driving searches are
     * issued in this class, so their bodies do nothing.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {

        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

        }
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {

        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {

        }
    }

    // binding
    private void initBinding() {
        // These views come from the layout inflated in onStart, so binding must run after it and
        // before setData.
        this.statusBar = (TextView)findViewById(R.id.status_bar_text);
        this.day = (TextView)findViewById(R.id.july);
        this.tue = (TextView)findViewById(R.id.tuesday);
        this.time = (TextView)findViewById(R.id.clock);
        this.pm = (TextView)findViewById(R.id.pm);
        this.departure = (TextView)findViewById(R.id.pickUpLocation);
        this.destination = (TextView)findViewById(R.id.destination);
        this.fare = (TextView)findViewById(R.id.fare);
        this.driver_name = (TextView)findViewById(R.id.driver_name);
        this.driver_rate = (TextView)findViewById(R.id.driver_rate);
        this.van_number = (TextView)findViewById(R.id.van_number);
        this.vehicle = (TextView)findViewById(R.id.driver_vehicle);
        this.driver_picture = (ImageView)findViewById(R.id.driver_picture);
    }

    // set data
    public void setData() {
        // time date tue
        Date date = this.schedule.getBooked_at();
        // Every header piece is formatted in GMT+8, whatever the device time zone; for example
        // 14:30 in that zone shows as 02:30 and PM.
        SimpleDateFormat month = new SimpleDateFormat("MMM dd.");
        month.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat weekday = new SimpleDateFormat("EEE");
        weekday.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat hour = new SimpleDateFormat("hh:mm");
        hour.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat ampm = new SimpleDateFormat("a");
        ampm.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        this.day.setText(month.format(date));
        this.tue.setText(weekday.format(date));
        this.time.setText(hour.format(date));
        this.pm.setText(ampm.format(date));

        // driver info
        Log.i("setData", "in detail");
        // Driver fields are filled only when a driver is attached; otherwise the driver views are
        // left as they were.
        if(this.schedule.getDriver() != null){

            // The photo path is appended to the API base URL and loaded by DownloadImageTask into
            // the picture view.
            new DownloadImageTask((ImageView) findViewById(R.id.driver_picture))
                    .execute(com.prisania.easiway.android.CommonAPI.config.ApiConfig.baseUrl + this.schedule.getDriver().getPhoto());
            this.driver_name.setText("NAME: " + this.schedule.getDriver().getName());
            this.vehicle.setText("VEHICLE: " + this.schedule.getDriver().getVan().getMaker() + " " +
                    this.schedule.getDriver().getVan().getModel());
            // Both plate numbers are shown, joined by a slash.
            this.van_number.setText("VAN NUMBER: " + this.schedule.getDriver().getVan().getNumber_cn() +
                    "/" + this.schedule.getDriver().getVan().getNumber_hk());
        }

        // location
        this.departure.setText(addressMerge(this.schedule.getFrom_name(), this.schedule.getFrom_address()));
        this.destination.setText(addressMerge(this.schedule.getTo_name(), this.schedule.getTo_address()));


        // payment method

        ImageView payMethod = (ImageView)findViewById(R.id.payMethod);
        // A payment method other than these three leaves the icon unchanged.
        switch(this.schedule.getPayment_method()){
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

        // pay amount
        this.fare.setText("¥ " + Float.toString(this.schedule.getPay_amount()));

        // Styles the tracking row and may start a polling loop; the status text below is chosen
        // separately from the same status.
        stateUpdater(this.schedule.getStatus());

        // Every status above the driving one shares the ending text; a status that matches none of
        // these leaves the text as it was.
        if(this.schedule.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PAYING)
            this.statusBar.setText(this.getResources().getString(R.string.paying));
        else if(this.schedule.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PAID)
            this.statusBar.setText(this.getResources().getString(R.string.paid));
        else if(this.schedule.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PENDING)
            this.statusBar.setText(this.getResources().getString(R.string.hold_on));
        else if(this.schedule.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_ASSIGNED)
            this.statusBar.setText(this.getResources().getString(R.string.driver_confirm));
        else if(this.schedule.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_PICKUP)
            this.statusBar.setText(this.getResources().getString(R.string.pickuping));
        else if(this.schedule.getStatus() == ScheduleCustomerEntity.TRIPSTATUS_DRIVING)
            this.statusBar.setText(this.getResources().getString(R.string.driving));
        else if(this.schedule.getStatus() > ScheduleCustomerEntity.TRIPSTATUS_DRIVING)
            this.statusBar.setText(this.getResources().getString(R.string.end_driving));

    }

    /**
     * Builds two lines, place name then address, with only the name tinted and enlarged 1.6 times.
     * location must not be null, because its length bounds the spans; for a 7-character name the
     * spans cover indices 0 to 7, and the address after the newline keeps the default style.
     */
    private Spannable addressMerge(String location, String address) {

        int locationLongth = location.length();
        String header = location + "\n" + address;
        Spannable wordtoSpan = new SpannableString(header);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bottom_btn_background)), 0, locationLongth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new RelativeSizeSpan(1.6f), 0, locationLongth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan;
    }
    /**
     * Serializable holder for one schedule, exposing it through getSchedule.
     */
    class SaveData implements Serializable {
        ScheduleCustomerEntity schedule;
        SaveData(ScheduleCustomerEntity tSchedule ){
            schedule = tSchedule;
        }
        public ScheduleCustomerEntity getSchedule() {
            return this.schedule;
        }
    }

    // tracking
    private void progressSet(double percent) {
        // Pixel width of a full row. A fraction in [0,1] scales the filled bar and moves the
        // distance label left by the unfilled part.
        double totalLengthOfRow = 653.052;
        LinearLayout progress = (LinearLayout) findViewById(R.id.progressStat);
        TextView distance = (TextView) findViewById(R.id.distance);
        if(percent >= 0)
        {

            // For percent 0.5 the bar becomes (int)326.526 = 326 px and the label margin (int)(8 +
            // 326.526) = 334 px; at 1.0 they are 653 and 8, and at 0 they are 0 and 661.
            progress.getLayoutParams().width = (int) (totalLengthOfRow * percent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)distance.getLayoutParams();

            params.setMargins((int) (8+(1-percent) *totalLengthOfRow),0,0,0);
            distance.requestLayout();
            progress.requestLayout();
            // Above 1000 m the label shows whole kilometers, truncated, so 2500 m gives 2km while
            // exactly 1000 m gives 1000m. With neither flag set, or no distance yet, the label
            // text is left alone.
            if(remainingDistance > 1000 && ( isJoin||  isDriving)  && remainingDistance != -1)
                distance.setText(Integer.toString((int)(remainingDistance / 1000)) + "km");
            else if((isJoin|| isDriving) && remainingDistance != -1)
                distance.setText(Integer.toString((int)remainingDistance) + "m");

        }
        else
        {
            // Negative or NaN input pins the van icon to the right edge, collapses the helper bar
            // and shows 0 m at a margin of (int)(35 + 653.052 + 8) = 696.
            ImageView img = (ImageView) findViewById(R.id.van_tacker);
            RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)img.getLayoutParams();
            params.removeRule(RelativeLayout.LEFT_OF);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            img.setLayoutParams(params);

            LinearLayout helper = (LinearLayout) findViewById(R.id.helper);
            helper.getLayoutParams().width = 0;

            helper.requestLayout();
            RelativeLayout.LayoutParams dparams = (RelativeLayout.LayoutParams)distance.getLayoutParams();
            dparams.setMargins((int)(35+totalLengthOfRow +8),0,0,0);
            distance.requestLayout();
            distance.setText("0 m");
        }


    }

    /**
     * Opens the map screen for this trip.
     */
    public void onClickTracking(View v){
        Intent data = new Intent();
        // The schedule travels as a Serializable extra under the same key that onStart reads.
        data.putExtra("schedule", this.schedule);
        goToScheduleMap(mContext, data);
    }

    public void cancelReservation() {
        Date date = this.schedule.getBooked_at();

        String ok = getResources().getString(R.string.modal_yes);
        String cancel = getResources().getString(R.string.modal_no);

        // The time here is formatted in GMT+8, like the header in setData.
        SimpleDateFormat month = new SimpleDateFormat("MMM dd. hh:mm");
        month.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat ampm = new SimpleDateFormat("a");
        ampm.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String info = getResources().getString(R.string.cancel_reservation_message) + " " + month.format(date) + " " + ampm.format(date)
               ;
        // Only confirm is overridden, so only the yes button triggers requestCancelReservation.
        AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL, info, ok, cancel, true, true) {
            @Override
            public void confrim() {
                ScheduleDetailActivityCustomer.this.requestCancelReservation();
            }
        };

        showAlertDialog(mContext, alert);
    }

    // reservation
    private void requestCancelReservation() {
        // POSTs empty parameters to trips/<id>/cancel. On success a dialog's OK goes back to the
        // schedule list and finishes this screen; on failure an error dialog leaves the screen as
        // it is.
        RequestParams params = new RequestParams();

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                AlertDialogHandler alertDialogHandler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,
                        getResources().getString(R.string.success_cancel_trip), "OK", true) {
                    @Override
                    public void confrim() {
                        ScheduleDetailActivityCustomer.this.goToSchedule(ScheduleDetailActivityCustomer.this.mContext);
                        ScheduleDetailActivityCustomer.this.toLeft();
                        ScheduleDetailActivityCustomer.this.finish();
                    }
                };
                showAlertDialog(mContext, alertDialogHandler);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                AlertDialogHandler alertDialogHandler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_cancel_trip), "OK", true);

                showAlertDialog(mContext, alertDialogHandler);
            }
        };
        EasiwayRestUsage.getInstance().post(this, "trips/" + this.schedule.getId() + "/cancel", params, handler, false);
    }

    // call driver
    @Override
    public void onClickCallToCustomer(View view) {
        boolean isMultipe = false;
        AlertDialogCallDriverBottomBtnStackHandler call;

        // A driver with exactly one mobile number gets a single-number sheet. Any other count uses
        // the first two entries, with button 1 dialing the second number and button 2 the first.
        if((this.schedule.getDriver().getMobile().length) == 1 ){

            call = new AlertDialogCallDriverBottomBtnStackHandler("", this.schedule.getDriver().getMobile()[0])
            {
                @Override
                public void button2Click() {
                    ScheduleDetailActivityCustomer.this.callDriver(ScheduleDetailActivityCustomer.this.schedule.getDriver().getMobile()[0]);
                }

            };

        }
        else {
            isMultipe = true;

            call = new AlertDialogCallDriverBottomBtnStackHandler(this.schedule.getDriver().getMobile()[1]
                    ,this.schedule.getDriver().getMobile()[0]) {

                @Override
                public void button1Click() {
                    ScheduleDetailActivityCustomer.this.callDriver(ScheduleDetailActivityCustomer.this.schedule.getDriver().getMobile()[1]);
                }
                @Override
                public void button2Click() {
                    ScheduleDetailActivityCustomer.this.callDriver(ScheduleDetailActivityCustomer.this.schedule.getDriver().getMobile()[0]);
                }
            };

        }
        showCallDriverStackCustomer(this.mContext,call,isMultipe);


    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    private void callDriver(String number){

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);
    }

    // sms to driver
    @Override
    public void onClickSmsToCustomer(View view) {
        // Each driver number is appended followed by ", ", so two numbers give sms:N1, N2, with a
        // trailing separator, and the whole list goes to the SMS app at once.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        StringBuilder sb = new StringBuilder();
        sb.append("sms:");
        for(int i =0  ; i<this.schedule.getDriver().getMobile().length   ;i++){
            sb.append(this.schedule.getDriver().getMobile()[i]).append(", " );
        }

        sendIntent.setData(Uri.parse(sb.toString()));
        startActivity(sendIntent) ;

    }
    // =======================================================================================
    // ==========================   driver location call  ====================================
    // =======================================================================================

    public void requestTripDetail(long tripId) {

        // GETs trips/<tripId>. Success merges the reply into the schedule and refreshes the
        // screen; failure only shows a network error dialog and leaves the intent's data on
        // screen.
        RequestParams params = new RequestParams();

        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("trip detail", response.toString());
                ScheduleDetailActivityCustomer.this.updateScheduleData(response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("trip detail fail", String.valueOf(errorResponse));

                AlertDialogHandler alertDialogHandler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,
                        getResources().getString(R.string.network_err), "OK", true) ;

                showAlertDialog(mContext, alertDialogHandler);
            }
        };

        EasiwayRestUsage.getInstance().get(this, "trips/" + Long.toString(tripId), params, handler);
    }

    /**
     * Copies each field present in the reply into the shared schedule object, and keys that are
     * missing keep their earlier values. A JSONException or ParseException stops the copy at that
     * key, keeps the keys already applied and skips setData.
     */
    public void updateScheduleData(JSONObject row) {
        Log.i("sch data", row.toString());
        try {
            // Server timestamps are read as UTC with milliseconds and a literal Z suffix; any
            // other shape throws ParseException.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            if (checkResponse(row, "start_latitude"))
                this.schedule.setStart_latitude(row.getDouble("start_latitude"));
            if (checkResponse(row, "start_longitude"))
                this.schedule.setStart_longitude(row.getDouble("start_longitude"));
            if (checkResponse(row, "finish_latitude"))
                this.schedule.setFinish_latitude(row.getDouble("finish_latitude"));
            if (checkResponse(row, "finish_longitude"))
                this.schedule.setFinish_longitude(row.getDouble("finish_longitude"));
            if (checkResponse(row, "from_latitude"))
                this.schedule.setFrom_latitude(row.getDouble("from_latitude"));
            if (checkResponse(row, "from_longitude"))
                this.schedule.setFrom_longitude(row.getDouble("from_longitude"));
            if (checkResponse(row, "from_address"))
                this.schedule.setFrom_address(row.getString("from_address"));
            if (checkResponse(row, "to_latitude"))
                this.schedule.setTo_latitude(row.getDouble("to_latitude"));
            if (checkResponse(row, "to_longitude"))
                this.schedule.setTo_longitude(row.getDouble("to_longitude"));
            if (checkResponse(row, "to_address"))
                this.schedule.setTo_address(row.getString("to_address"));
            if (checkResponse(row, "id"))
                this.schedule.setId(row.getLong("id"));
            if (checkResponse(row, "booked_at"))
                this.schedule.setBooked_at(dateFormat.parse(row.getString("booked_at")));
            if (checkResponse(row, "from_name"))
                this.schedule.setFrom_name(row.getString("from_name"));
            if (checkResponse(row, "to_name"))
                this.schedule.setTo_name(row.getString("to_name"));
            if (checkResponse(row, "started_at"))
                this.schedule.setStarted_at(dateFormat.parse(row.getString("started_at")));
            if (checkResponse(row, "finished_at"))
                this.schedule.setFinished_at(dateFormat.parse(row.getString("finished_at")));
            if (checkResponse(row, "payment_method"))
                this.schedule.setPayment_method(row.getString("payment_method"));
            // pay_amount is read as a string and then parsed to a float.
            if (checkResponse(row, "pay_amount"))
                this.schedule.setPay_amount(Float.parseFloat(row.getString("pay_amount")));
            if (checkResponse(row, "read"))
                this.schedule.setRead(row.getBoolean("read"));
            if (checkResponse(row, "status"))
                this.schedule.setStatus(row.getInt("status"));
            if (checkResponse(row, "user_id"))
                this.schedule.setUser_id(row.getInt("user_id"));
            // Driver and User are handed over as nested JSON objects for the entity to read.
            if (checkResponse(row, "Driver"))
                this.schedule.setDriver(row.getJSONObject("Driver"));
            if (checkResponse(row, "User"))
                this.schedule.setUser(row.getJSONObject("User"));
            // Both pickup coordinates must be present. They become driverFirstLocation, and its
            // distance to the booked pickup point becomes the full-bar mark for JOIN mode.
            if (checkResponse(row, "pickup_latitude") && checkResponse(row, "pickup_longitude")) {
                Log.i("pickup", "location");
                this.driverFirstLocation = new LatLng(row.getDouble("pickup_latitude"), row.getDouble("pickup_longitude"));
                this.driverInitDistance = distanceCalculate(driverFirstLocation.latitude, driverFirstLocation.longitude,
                        this.schedule.getFrom_latitude(), this.schedule.getFrom_longitude());


            }
            // Refreshes the screen, which reruns stateUpdater with the server's status.
            setData();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the latest distances into a bar fraction clamped to [0,1]. In JOIN, 300 m left of a
     * 1200 m start gives 0.25; in DRIVING, the same 300 m of a 6000 m trip gives 0.05.
     */
    private void updateDrivingStatusBar(){
        double result = 1.0;;
        if(mode == MODE.JOIN) {
            Log.i("diatance remaining", Float.toString(this.remainingDistance));
            Log.i("diatance dirverinit", Float.toString(this.driverInitDistance));
            // While driverInitDistance is still -1 the ratio is negative and the bar drops to 0. A
            // zero start distance gives Infinity, clamped to 1, and 0/0 gives NaN, which fails
            // both checks and reaches progressSet unclamped.
            result = this.remainingDistance / this.driverInitDistance;
        }
        else if(mode == MODE.DRIVING){
            // tripDistance is the straight-line distance from pickup to destination, recomputed on
            // every driving poll.
            result = this.remainingDistance / this.tripDistance;
        }
        if(result > 1.0) {
            progressSet(1.0);
        }
        else if(result < 0)
            progressSet(0);
        else
            progressSet(result);

    }

    /**
     * Styles the tracking row for a status. The pickup and driving cases also set the mode and
     * flags that the polling code reads, before starting its loop.
     */
    private void stateUpdater(int status) {
        LinearLayout progress = (LinearLayout) findViewById(R.id.progressStat);
        LinearLayout helper = (LinearLayout) findViewById(R.id.helper);
        TextView distance = (TextView) findViewById(R.id.distance);
        ImageView van = (ImageView) findViewById(R.id.van_tacker);
        ImageView rightCircle = (ImageView) findViewById(R.id.rightCircle);
        Log.i("status update",Integer.toString(status));

        // setData calls this from onResume and again after the trip detail response; status 4 or
        // 5 starts a polling thread only while none polls for this screen.
        switch (status) {
            // Pickup: the van is heading to the customer, so JOIN measures to the pickup point.
            // isJoin must be true before startJoinThred, because its loop checks the flag at once.
            case ScheduleCustomerEntity.TRIPSTATUS_PICKUP: // joining
                progress.setBackgroundColor(this.getResources().getColor(R.color.bottom_btn_background));
                helper.setBackgroundColor(this.getResources().getColor(R.color.bottom_btn_background));
                van.setImageResource(R.drawable.a_icn_tracking_van);
                rightCircle.setImageResource(R.drawable.a_icn_tracking_customer);
                distance.setVisibility(View.VISIBLE);
                displayNavImgBtnRight(DISPLAY.HIDE);
                mode = MODE.JOIN;
                isJoin = true;
                startJoinThred();
                break;

            // Driving: clearing isJoin ends any join loop at its next check, and the driving loop
            // takes over, measuring toward the destination.
            case ScheduleCustomerEntity.TRIPSTATUS_DRIVING: // driving
                progress.setBackgroundColor(this.getResources().getColor(R.color.bottom_btn_background));
                helper.setBackgroundColor(this.getResources().getColor(R.color.bottom_btn_background));
                van.setImageResource(R.drawable.a_icn_tracking_van);
                rightCircle.setImageResource(R.drawable.a_icn_tracking_destination);
                distance.setVisibility(View.VISIBLE);
                bottomDoubleBtnHidden();
                displayNavImgBtnRight(DISPLAY.HIDE);
                mode = MODE.DRIVING;
                isJoin = false;
                isDriving = true;
                startDrivingThred();


                break;

            // Arrived: both flags are cleared so any running loop stops, mode stays DRIVING, and
            // no new loop starts.
            case ScheduleCustomerEntity.TRIPSTATUS_ARRIVED:
                progress.setBackgroundColor(this.getResources().getColor(R.color.bottom_btn_background));
                helper.setBackgroundColor(this.getResources().getColor(R.color.bottom_btn_background));
                van.setImageResource(R.drawable.a_icn_tracking_van);
                rightCircle.setImageResource(R.drawable.a_icn_tracking_destination);
                distance.setVisibility(View.VISIBLE);
                this.displayNavImgBtnRight(DISPLAY.HIDE);
                setProgress(0);
                bottomDoubleBtnHidden();
                mode = MODE.DRIVING;
                isJoin = false;
                isDriving = false;

                break;

            // Any other status greys the row, hides the distance and disables the call and SMS
            // buttons.
            default:
                progress.setBackgroundColor(this.getResources().getColor(R.color.navbar_background));
                helper.setBackgroundColor(this.getResources().getColor(R.color.navbar_background));
                distance.setVisibility(View.GONE);
                van.setImageResource(R.drawable.a_icn_tracking_van_inactive);
                rightCircle.setImageResource(R.drawable.a_icn_tracking_customer_inactive);
                this.bottomDoubleBtnInactive();
                setProgress(1);
                break;
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, so the posted runnables run on the
     * thread that called stateUpdater.
     */
    private void startDrivingThred(){
        Log.i("driving thread", "starting");
        if (driving != null) return;
        handler = new Handler();
        driving = new DrivingPoll();
        // Captured so the loop can notice when onPause or a later start has replaced the field.
        final DrivingPoll current = driving;

        Thread drivingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts once at once, then every 10 s, until onPause or a status change clears
                    // isDriving, or a start after onPause makes another runnable current.
                    while (isDriving && driving == current) {
                        Log.i("driving thread", "start");
                        handler.post(driving);
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        drivingThread.start();
    }

    private void startJoinThred(){
        Log.i("join thread", "starting");
        // Uses the same guard and Handler setup as startDrivingThred. Both starts assign the
        // shared handler field, so both loops post through the most recently created one.
        if (join != null) return;
        handler = new Handler();
        join = new JoinPoll();
        final JoinPoll current = join;
        Thread joinThead = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts once at once, then every 10 s, until onPause or status 5 clears
                    // isJoin, or a start after onPause makes another runnable current.
                    while(isJoin && join == current) {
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
     * Runnables the polling loops post to the UI handler; each run issues one position
     * request.
     */
    public class DrivingPoll implements Runnable {
        @Override
        public void run() {
            requestDriverLocation();
        }
    }
    /**
     * Makes the same request as DrivingPoll; requestDriverLocation picks what to measure from mode
     * at the time it runs.
     */
    public class JoinPoll implements Runnable {
        @Override
        public void run() {
            requestDriverLocation();
        }
    }


    /**
     * Fetches drivers/<driverId>/position, whose latitude and longitude become driverLocation. The
     * response handler is chosen from mode when the request is built, so the mode at run time
     * decides which distances are updated.
     */
    private void requestDriverLocation() {

        RequestParams params = new RequestParams();
        JsonHttpResponseHandler handler = null;
        if(mode == MODE.JOIN) {


            handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i("location", response.toString());
                        // JOIN measures straight-line meters from the driver to the booked pickup
                        // point.
                        ScheduleDetailActivityCustomer.this.driverLocation =
                                new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));
                        ScheduleDetailActivityCustomer.this.remainingDistance =
                                distanceCalculate(driverLocation.latitude, driverLocation.longitude,
                                        ScheduleDetailActivityCustomer.this.schedule.getFrom_latitude(),
                                        ScheduleDetailActivityCustomer.this.schedule.getFrom_longitude());

                            updateDrivingStatusBar();

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // A failed poll is only logged; the bar keeps its last value until the next tick
                // tries again.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    Log.i("gps gather fail", String.valueOf(errorResponse));

                }
            };
        }
        else if(mode == MODE.DRIVING){
            handler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i("location", response.toString());
                        driverLocation =
                                new LatLng(response.getDouble("latitude"), response.getDouble("longitude"));
                        // DRIVING compares the driver-to-destination distance with the
                        // pickup-to-destination length.
                        tripDistance = distanceCalculate(schedule.getTo_latitude(), schedule.getTo_longitude(),
                                ScheduleDetailActivityCustomer.this.schedule.getFrom_latitude(),
                                ScheduleDetailActivityCustomer.this.schedule.getFrom_longitude());
                        remainingDistance = distanceCalculate(driverLocation.latitude, driverLocation.longitude,
                                ScheduleDetailActivityCustomer.this.schedule.getTo_latitude(),
                                ScheduleDetailActivityCustomer.this.schedule.getTo_longitude());

                        updateDrivingStatusBar();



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

        EasiwayRestUsage.getInstance().get(this, "drivers/" + this.schedule.getDriver().getId() + "/position",
                params,handler) ;

    }






    // utils for calculate distance
    private float distanceCalculate(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        // Straight-line distance in meters between two latitude/longitude pairs, from
        // Location.distanceTo; the provider strings only label the objects.
        Location pointA = new Location("point A");
        pointA.setLatitude(latitudeA);
        pointA.setLongitude(longitudeA);

        Location pointB = new Location("point B");
        pointB.setLatitude(latitudeB);
        pointB.setLongitude(longitudeB);

        return pointA.distanceTo(pointB);
    }



    /**
     * Route overlay whose start and end markers use app drawables only when useDefaultIcon is
     * true; otherwise both methods return null.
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
     * Hides the whole call and SMS row; the driving and arrived cases call this.
     */
    private void bottomDoubleBtnHidden(){
        LinearLayout container = (LinearLayout)findViewById(R.id.callContainer);

        container.setVisibility(View.GONE);
    }

    /**
     * Greys out and disables call and SMS; bottomDoubleBtnActivate below restores their drawable,
     * white text and enabled state.
     */
    private void bottomDoubleBtnInactive(){
        Button call, sms;
        call = (Button)findViewById(R.id.call);
        call.setBackgroundColor(getResources().getColor(R.color.bottom_btn_deavtivate_background));
        call.setTextColor(getResources().getColor(R.color.bottom_btn_text_deactivate));
        call.setEnabled(false);

        sms = (Button)findViewById(R.id.sms);
        sms.setBackgroundColor(getResources().getColor(R.color.bottom_btn_deavtivate_background));
        sms.setTextColor(getResources().getColor(R.color.bottom_btn_text_deactivate));
        sms.setEnabled(false);

    }

    private void bottomDoubleBtnActivate(){
        Button call, sms;
        call = (Button)findViewById(R.id.call);
        call.setBackground(getResources().getDrawable(R.drawable.bottom_button_background_new));
        call.setTextColor(getResources().getColor(R.color.white));
        call.setEnabled(true);

        sms = (Button)findViewById(R.id.sms);
        sms.setBackground(getResources().getDrawable(R.drawable.bottom_button_background_new));
        sms.setTextColor(getResources().getColor(R.color.white));
        sms.setEnabled(true);
    }

    /**
     * Restores the driver's first position from shared preferences under keys built from the trip
     * id, such as tripId:42_driverFirstLat and tripId:42_driverFirstLon. Both keys must exist:
     * they are parsed as doubles and set the JOIN bar's starting distance, and isDriverFisrstloc
     * records whether they were found.
     */
    private  void loadDriverFirstLocation(){
        SharedPreferences prefs = SharePreferencesUsage.getInstance().getSharedPreferences();
        String driverFirstLocationLat = prefs.getString("tripId:" + Long.toString(this.schedule.getId()) + "_driverFirstLat", null);
        String driverFirstLocationLon = prefs.getString("tripId:" + Long.toString(this.schedule.getId()) + "_driverFirstLon", null);
        Log.i("isFirst", driverFirstLocationLat+ "/" + driverFirstLocationLon);
        if(driverFirstLocationLat != null && driverFirstLocationLon != null){
            this.isDriverFisrstloc = true;
            this.driverFirstLocation = new LatLng( Double.parseDouble(driverFirstLocationLat), Double.parseDouble(driverFirstLocationLon));
            this.driverInitDistance = distanceCalculate(driverFirstLocation.latitude, driverFirstLocation.longitude,
                    this.schedule.getFrom_latitude(), this.schedule.getFrom_longitude());
        }
        else
            this.isDriverFisrstloc = false;

    }

}
