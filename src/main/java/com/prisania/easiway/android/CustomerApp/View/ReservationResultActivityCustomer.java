/*
 * Shows one booked trip to a client. It reads the ScheduleCustomerEntity passed under "schedule"
 * and fills in the date, time, pickup and destination addresses, a payment icon and the fare. It
 * then starts a driving route search between the schedule's from and to coordinates. The result
 * comes back asynchronously through onGetDrivingRouteResult, which draws the first returned route
 * on the map. The activity forwards its lifecycle calls to the MapView and the route search. The
 * bottom button returns to the home screen and closes this one.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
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
import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.UIs.ScheduleResultActivity;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleCustomerEntity;
import com.prisania.easiway.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ReservationResultActivityCustomer extends ScheduleResultActivity implements OnGetRoutePlanResultListener {
	private String TAG = "ScheduleDetailActivityCustomer";
	MapView mMapView;
	BaiduMap mBaiduMap;
	private ScheduleCustomerEntity schedule;
	private TextView
		day,
		time,
		departure,
		destination,
		fare;

	RoutePlanSearch mSearch = null;
	private boolean routeRetried = false;
	int nodeIndex = -1;
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	boolean useDefaultIcon = false;
	private double test = 1.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 타입 설정
		userType = CommonActivity.USER_TYPE.CLIENT;
		// userType is assigned ahead of super.onCreate, so any use of it while the superclass is
		// created already sees CLIENT.
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before setContentView because the inflated layout contains
		// the MapView with id bmapView.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.customer_reservation_result_activity);

		// The caller must supply this extra: setData and initMap both dereference schedule without
		// a null check.
		schedule = (ScheduleCustomerEntity)getIntent().getSerializableExtra("schedule");

		// Order matters here: initBinding fills the TextView fields that setData writes to, and
		// initMap needs the map view from the layout set above.
		initBinding();
		setData();
		setNavbar();
		initMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// mSearch is created in initMap, and the search is released before the map view it draws
		// on.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

    /**
     * The title is the only visible part of the nav bar; all four nav buttons are hidden.
     */
    private void setNavbar() {
        setNavTitle(R.string.reservation_detail);
        displayNavImgBtnLeft(DISPLAY.HIDE);
        displayNavImgBtnRight(DISPLAY.HIDE);
        displayNavTextBtnLeft(DISPLAY.HIDE);
        displayNavTextBtnRight(DISPLAY.HIDE);
    }

	public void initMap(){
		BaiduMapOptions options;

		// Initialize baidu map
		options = new BaiduMapOptions();
		mMapView = new MapView(this, options);

		// 지도 객체 받아오기
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 지도상에 zoom 콘트롤 삭제
		mMapView.showZoomControls(false);
		
		// Initialize search route
        // 경로검색 구현
        mSearch = RoutePlanSearch.newInstance();
        // Registering this activity as the listener routes driving results to
        // onGetDrivingRouteResult. That method reuses mSearch for its single retry.
        mSearch.setOnGetRoutePlanResultListener(this);
        
    
        // The route runs from the schedule's from_latitude/from_longitude to its
        // to_latitude/to_longitude, not from the start_ or finish_ fields.
        PlanNode stNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getTo_latitude(), schedule.getTo_longitude()));
        DrivingRoutePlanOption dr = new DrivingRoutePlanOption().from(stNode).to(enNode);
        mSearch.drivingSearch(dr);

	}
	
	@Override
    public void onGetDrivingRouteResult(DrivingRouteResult result){
		
		// On a null or failed result, the same driving search is sent once more; its outcome comes
		// back through this method, and a failure after that draws nothing.
		if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
        	// Error: search the route again
        	if (!routeRetried) {
        	    routeRetried = true;
        	    PlanNode stNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));
        	    PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getTo_latitude(), schedule.getTo_longitude()));
        	    DrivingRoutePlanOption dr = new DrivingRoutePlanOption().from(stNode).to(enNode);
        	    mSearch.drivingSearch(dr);
        	}
        	return;
        }
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            // Only the first route line of a successful result is kept and drawn; nodeIndex is
            // reset to -1 alongside it.
            route = result.getRouteLines().get(0);
            
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // zoomToSpan moves the camera so that the whole drawn route fits on screen.
            overlay.zoomToSpan();                        
        }
        
    }
    /**
     * Present to satisfy the listener interface; this class issues only driving searches.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
        	// Error 
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            
        }
    } 
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if ((result == null) || ( result.error != SearchResult.ERRORNO.NO_ERROR)) {
        	// Error
        	
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            
        }    
	}
	
    /**
     * Draws the driving route with custom start and end markers. useDefaultIcon starts false and
     * is not changed in this class, so both getters here return null.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_point);	// Starting Point
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.a_icn_map_point_2);	// Ending point icon
            }
            return null;
        }
    }
	
	private void initBinding(){
		day = (TextView)findViewById(R.id.departureDate);
		time = (TextView)findViewById(R.id.departureTime);
		departure = (TextView)findViewById(R.id.pickUpLocation);
		destination = (TextView)findViewById(R.id.destination);
		fare = (TextView)findViewById(R.id.fare);
	}

	private void setData(){
		// Each formatter carries its own zone: date, weekday, hour and AM/PM all use GMT+8, as
		// the booking screen does.
		Date date = schedule.getBooked_at();
		// Example: a booked_at of 13:30 UTC becomes 21:30 in GMT+8. The day line then reads like
		// "Mar 05. Tue", and the time line reads "09:30PM", since "hh" is a 12-hour clock and the
		// AM/PM marker is appended with no space.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd.");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		SimpleDateFormat sdf_day = new SimpleDateFormat("EEE");
		sdf_day.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		SimpleDateFormat sdf_time = new SimpleDateFormat("hh:mm");
		sdf_time.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		SimpleDateFormat sdf_ampm = new SimpleDateFormat("a");
		sdf_ampm.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		

		
		day.setText(sdf.format(date) + " " + sdf_day.format(date));
		time.setText(sdf_time.format(date) + sdf_ampm.format(date));
		
		departure.setText(schedule.getFrom_address());
		destination.setText(schedule.getTo_address());
		ImageView payMethod = (ImageView)findViewById(R.id.payMethod);

		// payment option (CASH, CARD, ALIPAY)
		switch (schedule.getPayment_method()) {
			case ScheduleCustomerEntity.TRIPPAYMENTL_CASH: payMethod.setBackground(getResources().getDrawable(R.drawable.a_icn_cash)); break;
			case ScheduleCustomerEntity.TRIPPAYMENTL_CREDITCARD: payMethod.setBackground(getResources().getDrawable(R.drawable.a_icn_creditcard)); break;
			case ScheduleCustomerEntity.TRIPPAYMENTL_ALIPAY: payMethod.setBackground(getResources().getDrawable(R.drawable.a_icn_alipay)); break;
		}


		// Float.toString always shows a decimal part, so an amount of 30 is shown as "¥ 30.0" and
		// 25.5 as "¥ 25.5".
		fare.setText("¥ " + Float.toString(schedule.getPay_amount()));
	}

	@Override
	public void onClickBottomBtn(View v) {
		// The home screen is opened with the extra "signin" set to "auth", and finish removes this
		// result screen from the back stack.
		Intent n = new Intent();
		n.putExtra("signin", "auth");
		// 홈으로 이동
		goToHome(mContext, n);
		toDown();
		finish();
	}
	
}
