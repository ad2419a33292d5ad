/*
 * Shows a driver's detail screen for one trip, loads the trip from the server and lets the driver
 * move it through its states or cancel it. onCreate takes a ScheduleDriverEntity from the
 * launching Intent and requests trips/{id}. setData copies the JSON reply into that same entity
 * and calls showData, which fills the text views and calls statusSetting. statusSetting picks the
 * layout and bottom-button label from the trip status, then starts a driving-route search whose
 * result onGetDrivingRouteResult draws on the Baidu map. The bottom button and the cancel menu
 * each open a confirm dialog; a confirmed choice posts to the server, and several success dialogs
 * reload the trip so the screen follows the new status.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.Utils;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleDriverEntity;
import com.prisania.easiway.android.DriverApp.Utils.AlertDialogDriverBottomBtnStackHandler;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

public class ScheduleDetailActivity extends CommonGpsActivity implements OnGetRoutePlanResultListener {
	
	/**
	 * Log tag used by customerCancel and sendSpecificGPS; other log calls pass literal tags.
	 */
	private String TAG = "ScheduleDetailActivity";
	
	/**
	 * Created fresh by initMap or showMap each time the map is set up, with this activity as its
	 * result listener.
	 */
	RoutePlanSearch mSearch = null;
	MapView mMapView;
	BaiduMap mBaiduMap;
	
	/**
	 * Shared state for every method here: filled first from the Intent extra, then overwritten
	 * field by field by setData. Its id builds every request path, and its status picks the layout
	 * and the bottom-button action.
	 */
	public ScheduleDriverEntity schedule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isOpened = true;

		// Only drivers get past this check; for anyone else no layout is inflated and no request
		// is sent.
		if(isDriver()){
			Intent intent = getIntent();
			
			// Runs before setContentView because the layout holds the Baidu MapView, which needs
			// the SDK initialised before it is inflated.
			SDKInitializer.initialize(getApplicationContext());
			setContentView(R.layout.common_schedule_detail_activity);
			
			// The caller must put a ScheduleDriverEntity under "schedule"; loadDetail reads its id
			// right away. The nav title built by setNavBar uses this object's booked_at, and
			// setData never rebuilds the title.
			schedule = (ScheduleDriverEntity)intent.getSerializableExtra("schedule");
			loadDetail();
			setNavBar();
		}
	}
	
	/**
	 * Called only from setData, after the reply has been copied into schedule, so the views show
	 * the server's values.
	 */
	private void showData(){
		TextView departureTime = (TextView)findViewById(R.id.departureTime);
		TextView pickUpLocation = (TextView)findViewById(R.id.pickUpLocation);
		TextView destination = (TextView)findViewById(R.id.destination);
		TextView fare = (TextView)findViewById(R.id.fare);
		TextView fareMember = (TextView)findViewById(R.id.fareMember);
		TimeManager timeManager = new TimeManager();
		departureTime.setText(timeManager.timeStr(schedule.getBooked_at()));
		
		
		// An empty address falls back to the place name; the destination below follows the same
		// rule.
		if(schedule.getFrom_address().isEmpty()){

				pickUpLocation.setText(schedule.getFrom_name());
				
		}else{

				pickUpLocation.setText(schedule.getFrom_address());
			}
			
			if(schedule.getTo_address().isEmpty()){
					destination.setText(schedule.getTo_name());
				
				
			}else{
					destination.setText(schedule.getTo_address());
				
				
			}
		// String.valueOf on the float keeps its decimal part, so 35f is shown as "35.0 RMB" and
		// 12.5f as "12.5 RMB".
		fare.setText(String.valueOf(schedule.getPay_amount()) + " RMB");
		fareMember.setText(schedule.getCustomer_name());
		statusSetting();
	}

	
	/**
	 * Binds the layout's map view, starts a driving-route search from the from_ point to the to_
	 * point, and makes a tap on the map open the schedule map screen. statusSetting calls it for
	 * each status it handles, so every reload repeats the search.
	 */
	public void initMap(){
		// 初始化地图 
		mMapView = new MapView(this, new BaiduMapOptions());
		mMapView=(MapView) findViewById(R.id.bmapView);
		
		mBaiduMap=mMapView.getMap();
		mMapView.showZoomControls(false);

		mSearch = RoutePlanSearch.newInstance();
		// The route result arrives later in onGetDrivingRouteResult; the listener must be set
		// before routeDrivingDisplay starts the search.
		mSearch.setOnGetRoutePlanResultListener(this);
		routeDrivingDisplay();
		final Context activity = this;
		//click Map > go to scheduleMapActivity
		mMapView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
					// Unlike onClickExpand, this Intent carries no schedule extra.
					Intent in = new Intent();
					goToScheduleMap(activity, in);
			}
		});
	}
	
	
	/**
	 * Maps schedule.getStatus() to a layout. PENDING and ASSIGNED show the info block, PICKUP and
	 * later hide it. Only PICKUP shows the call and SMS container and doubles the map padding. An
	 * unknown status leaves the layout untouched and does not set up the map.
	 */
	public void statusSetting(){
		
		Button bottomBtn = (Button)findViewById(R.id.bottomBtn);
		
		switch(schedule.getStatus()){
		case ScheduleDriverEntity.TRIPSTATUS_PENDING:
			infoVisible(true);
			bottomPaddingUp(false);
			callContainerVisible(false);
			bottomBtn.setText(R.string.accept);
			// Hides the cancel text button that setNavBar showed; ASSIGNED and PICKUP leave it as
			// it is, and nothing here shows it again.
			displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);
			initMap();
			break;
		case ScheduleDriverEntity.TRIPSTATUS_ASSIGNED:
			infoVisible(true);
			bottomPaddingUp(false);
			callContainerVisible(false);
			bottomBtn.setText(R.string.pickuping);
			initMap();
			break;
		case ScheduleDriverEntity.TRIPSTATUS_PICKUP:
			infoVisible(false);
			bottomPaddingUp(true);
			callContainerVisible(true);
			bottomBtn.setText(R.string.start_to_ride);
			initMap();
			break;
		case ScheduleDriverEntity.TRIPSTATUS_DRIVING:
			infoVisible(false);
			bottomPaddingUp(false);
			callContainerVisible(false);
			displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);
			bottomBtn.setText(R.string.end_ride);
			initMap();
			break;
		case ScheduleDriverEntity.TRIPSTATUS_ARRIVED:
			infoVisible(false);
			bottomPaddingUp(false);
			callContainerVisible(false);
			displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);
			// ARRIVED sets no button text; onClickBottomBtn has no action for this status either.
			bottomButtnDeactivate();
			initMap();
			break;
		default:
			break;
		}
		
	}


	/**
	 * GONE rather than INVISIBLE, so the hidden block frees its space in the layout.
	 */
	private void infoVisible(boolean visible){
		LinearLayout l = (LinearLayout) findViewById(R.id.infoContainer);
		
		if(visible){
			l.setVisibility(View.VISIBLE);
		}else{
			l.setVisibility(View.GONE);
		}
	}


	private void callContainerVisible(boolean visible){
		LinearLayout l = (LinearLayout) findViewById(R.id.callContainer);
		
		if(visible){
			l.setVisibility(View.VISIBLE);	
		}else{
			l.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Passes the current schedule, including anything setData has filled in, to the schedule map
	 * screen.
	 */
	public void onClickExpand(View v){
		Intent in = new Intent();
		in.putExtra("schedule", this.schedule);
		goToScheduleMap(mContext, in);
	}

	/**
	 * Sets up the same view as the DRIVING branch of statusSetting, builds the map the same way as
	 * initMap, and adds the van marker through carLocation.
	 */
	public void showMap(){
		
		LinearLayout callContainer = (LinearLayout) findViewById(R.id.callContainer);
		callContainer.setVisibility(View.GONE);
		
		LinearLayout infoContainer = (LinearLayout) findViewById(R.id.infoContainer);
		infoContainer.setVisibility(View.GONE);
		
		Button bottomBtn = (Button)findViewById(R.id.bottomBtn);
		bottomBtn.setText(R.string.end_ride);
		
		displayNavTextBtnRight(CommonActivity.DISPLAY.HIDE);
		
		mMapView = new MapView(this, new BaiduMapOptions());
		mMapView=(MapView) findViewById(R.id.bmapView);
		
		mBaiduMap=mMapView.getMap();
		mMapView.showZoomControls(false);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		routeDrivingDisplay();
		final Context activity = this;
		mMapView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				goToScheduleMap(activity, in);
			}
			
		});
		
		carLocation();
	}
	
		/**
		 * Plans from the from_ coordinates to the to_ coordinates; the start_ and finish_ values
		 * stored by setData are not used for the route.
		 */
		private void routeDrivingDisplay(){
			PlanNode stNode = PlanNode.withLocation(new LatLng(schedule.getFrom_latitude(), schedule.getFrom_longitude()));

			PlanNode enNode = PlanNode.withLocation(new LatLng(schedule.getTo_latitude(), schedule.getTo_longitude()));

			mSearch.drivingSearch((new DrivingRoutePlanOption())
					.from(stNode).to(enNode));
		}


		/**
		 * Adds one van-icon marker at the literal point below, not at the device's GPS reading.
		 * mBaiduMap must already be set, which showMap does before calling it.
		 */
		private void carLocation(){
			
			
			//定义Maker坐标点
			LatLng point = new LatLng(39.963175, 116.400244);
			//构建Marker图标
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
	 * The nav bar's right text button is labelled navbar_cancel in setNavBar, so pressing it opens
	 * the cancel menu.
	 */
	@Override
	public void onNavBarRightBtnPressed(View v){
		onClickCancel(v);
	}
	
	/**
	 * Left image button is the back arrow, right text button is cancel; the title is the booking
	 * date formatted by TimeManager.dateStr.
	 */
	@Override
	public void setNavBar(){
		super.setNavBar();
		TimeManager timeManager = new TimeManager();
		String dateStr = timeManager.dateStr(schedule.getBooked_at());
		setNavTitle(dateStr);
		displayNavImgBtnLeft(CommonActivity.DISPLAY.SHOW);
		displayNavImgBtnRight(CommonActivity.DISPLAY.HIDE);
		displayNavTextBtnLeft(CommonActivity.DISPLAY.HIDE);
		displayNavTextBtnRight(CommonActivity.DISPLAY.SHOW);
		setNavBarImgBtnLeft(R.drawable.nav_back_btn);
		setNavBarTextBtnRight(R.string.navbar_cancel);
	}
	
	
	/**
	 * Shows a four-button stack. The first three each close the stack and then open a yes/no
	 * confirm, so no cancel request is sent without a second tap; the fourth only closes the
	 * stack.
	 */
	public void onClickCancel(View v){
		

		// The order here fixes which handler runs: index 0 goes to button1Click, 1 to
		// button2Click, 2 to button3Click, 3 to button4Click.
		CharSequence[] items = {
				getApplicationContext().getString(R.string.customer_cancel),
				getApplicationContext().getString(R.string.no_show),
				getApplicationContext().getString(R.string.delegate),
				getApplicationContext().getString(R.string.cancel) };

			AlertDialogDriverBottomBtnStackHandler handler = new AlertDialogDriverBottomBtnStackHandler(
					items[0].toString(), items[1].toString(), items[2]
							.toString(), items[3].toString(), false, false, false,
					false) {

				@Override
				public void button1Click() {
					ScheduleDetailActivity.this.popupClose();
					customerCancel();
					
				}

				@Override
				public void button2Click() {
					ScheduleDetailActivity.this.popupClose();
					noShow();
				
				}

				@Override
				public void button3Click() {
					ScheduleDetailActivity.this.popupClose();
					delegate();
					
				}

				@Override
				public void button4Click() {
					ScheduleDetailActivity.this.popupClose();

				}

			};

			showBottomBtnStack(mContext, handler);
		
	}
	
	
	/**
	 * Fills schedule from the trips/{id} reply and then calls showData. The fields are read in
	 * order, so a required key missing near the end still leaves the earlier setters applied to
	 * schedule.
	 */
	private void setData(JSONObject row) {
		// Expects timestamps with milliseconds and a literal trailing Z, read as UTC; a value
		// without the ".SSS" part fails to parse.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// A text field that is absent or JSON null is skipped. Any other getX call throws when its
		// key is absent. That jumps to the outer catch, which skips every later field and showData
		// and tells the user the data could not be loaded.
		try{
			
			if(row.getDouble("start_latitude")!=Double.NaN){
				schedule.setStart_latitude(row.getDouble("start_latitude"));
			}
			
			if(row.getDouble("start_longitude")!=Double.NaN){
				schedule.setStart_longitude(row.getDouble("start_longitude"));
			}
			
			if(row.getDouble("finish_latitude")!=Double.NaN){
				schedule.setFinish_latitude(row.getDouble("finish_latitude"));
			}
			
			if(row.getDouble("finish_longitude")!=Double.NaN){
				schedule.setFinish_longitude(row.getDouble("finish_longitude"));
			}
			
			if(row.getDouble("from_latitude")!=Double.NaN){
				schedule.setFrom_latitude(row.getDouble("from_latitude"));
			}
			
			if(row.getDouble("from_longitude")!=Double.NaN){
				schedule.setFrom_longitude(row.getDouble("from_longitude"));
			}
			
			if(!row.isNull("from_address")){
				schedule.setFrom_address(row.getString("from_address"));
			}
			
			if(row.getDouble("to_latitude")!=Double.NaN){
				schedule.setTo_latitude(row.getDouble("to_latitude"));
			}
			
			if(row.getDouble("to_longitude")!=Double.NaN){
				schedule.setTo_longitude(row.getDouble("to_longitude"));
			}
			
			if(!row.isNull("to_address")){
				schedule.setTo_address(row.getString("to_address"));
			}
			
			// A nested "User" object takes precedence; only when it is absent or null are the flat
			// customer_name and customer_phone keys read.
			if(!row.isNull("User")){
				JSONObject user = row.getJSONObject("User");
				
				if(!user.isNull("name")){
					schedule.setCustomer_name(user.getString("name"));
				}
				
				if(!user.isNull("phone")){
					schedule.setCustomer_phone(user.getString("phone"));
				}
				
			}else{
				
				if(!row.isNull("customer_name")){
					schedule.setCustomer_name(row.getString("customer_name"));
				}
				
				if(!row.isNull("customer_phone")){
					schedule.setCustomer_phone(row.getString("customer_phone"));
				}
			}

			// Required: getLong throws when "id" is absent, and the outer catch then skips
			// showData.
			schedule.setId(row.getLong("id"));
			
			// A booked_at that fails to parse throws to the outer catch, so the remaining fields
			// and showData are skipped. started_at and finished_at below catch their own parse
			// errors instead, so loading continues.
			if(!row.isNull("booked_at")){
				schedule.setBooked_at(dateFormat.parse(row.getString("booked_at")));
			}
			
			if(!row.isNull("from_name")){
				schedule.setFrom_name(row.getString("from_name"));
			}
			
			if(!row.isNull("to_name")){
				schedule.setTo_name(row.getString("to_name"));
			}
			
			if(!row.isNull("started_at")){
				try{
					schedule.setStarted_at(dateFormat.parse(row.getString("started_at")));
				}catch(Exception e){
					
				}
			}
			
			if(!row.isNull("finished_at")){
				
				try{
					schedule.setFinished_at(dateFormat.parse(row.getString("finished_at")));
				}catch(Exception e){
					
				}
			}
			
			// getString turns a JSON number into its text form, so 12.5 becomes "12.5" and parses
			// back to 12.5f; a non-numeric string throws to the outer catch.
			if(!row.isNull("pay_amount")){
				schedule.setPay_amount(Float.parseFloat(row.getString("pay_amount")));
			}
			
			// read, status and user_id are required; status is the value statusSetting and
			// onClickBottomBtn switch on.
			schedule.setRead(row.getBoolean("read"));
			schedule.setStatus(row.getInt("status"));
			schedule.setUser_id(row.getInt("user_id"));
			
			showData();
			
		}catch(Exception e){
			e.printStackTrace();
			AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,getResources().getString(R.string.fail_data_load),"OK",true);
			showAlertDialog(mContext, handler);
		}
	    
	}

	/**
	 * GETs trips/{id} using schedule's current id. On success setData updates schedule and redraws
	 * through showData; on failure only an alert is shown and schedule is left unchanged.
	 */
	private void loadDetail(){
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i("load schedules", response.toString());
				setData(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String message = getResources().getString(R.string.fail_data_load);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,message,"OK",true);
				showAlertDialog(mContext, handler);
			}
			
		};
		
		RequestParams params = new RequestParams();
		
		// No query parameters; the trip is chosen only by the id in the path.
		EasiwayRestUsage.getInstance().get(this,"trips/"+schedule.getId(),params,handler);
	}
	
	/**
	 * delegate, noShow and customerCancel differ only in the reason constant passed to
	 * cancelByDriver, and each asks for confirmation with the same message.
	 */
	private void delegate(){
		String buttonYes = getResources().getString(R.string.modal_yes);
		String buttonNo = getResources().getString(R.string.modal_no);
		String message = getResources().getString(R.string.are_you_sure_to_cancel);
		
		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL,message,buttonYes,buttonNo,true,true){

			@Override
			public void confrim() {
				
				cancelByDriver(ScheduleDriverEntity.TRIPCANCEL_DELEGATE);
			}
			
		};
		
		showAlertDialog(mContext,handler);
	}
	
	
	private void noShow(){
		String buttonYes = getResources().getString(R.string.modal_yes);
		String buttonNo = getResources().getString(R.string.modal_no);
		String message = getResources().getString(R.string.are_you_sure_to_cancel);
		
		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL,message,buttonYes,buttonNo,true,true){

			@Override
			public void confrim() {
				
				cancelByDriver(ScheduleDriverEntity.TRIPCANCEL_NOSHOW);
			}
			
		};
		
		showAlertDialog(mContext,handler);
	}
	
	private void customerCancel(){
		Log.v(TAG,"customerCancel");
		String buttonYes = getResources().getString(R.string.modal_yes);
		String buttonNo = getResources().getString(R.string.modal_no);
		String message = getResources().getString(R.string.are_you_sure_to_cancel);
		
		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL,message,buttonYes,buttonNo,true,true){

			@Override
			public void confrim() {
				
				cancelByDriver(ScheduleDriverEntity.TRIPCANCEL_USER);
			}
			
		};
		
		showAlertDialog(mContext,handler);
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the customer's number filled in; the user still has to
	 * press call.
	 */
	public void onClickCallToCustomer(View v){
		
		Intent in = new Intent(Intent.ACTION_DIAL);
		
		in.setData(Uri.parse("tel:"+schedule.getCustomer_phone()));
		startActivity(in);
		
	}
	
	/**
	 * Opens a messaging app addressed to the customer, with the sms_body extra as the draft text.
	 */
	public void onClickSmsToCustomer(View v){
		
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:"+schedule.getCustomer_phone()));
		sendIntent.putExtra("sms_body","Example) ...");
		startActivity(sendIntent);
		
	}
	/*
	 * 1 : no show
	 * 2 : delegate
	 * 
	 * 0 : customer cancel
	 */
	public void cancelByDriver(int reason){
		// The reason goes in the "reason" field of the POST to trips/{id}/driver_cancel.
		RequestParams params = new RequestParams();
		params.put("reason",reason);
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				String message = getResources().getString(R.string.success_cancel_trip);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,message,"OK",true){

					@Override
					public void confrim() {
						
						// On success this screen closes before the schedule list opens, so back
						// does not return to the cancelled trip.
						ScheduleDetailActivity.this.finish();
						goToSchedule(mContext);
						
					}};
				
				showAlertDialog(mContext, handler);
						
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String message = getResources().getString(R.string.fail_cancel_trip);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,message,"OK",true);
				showAlertDialog(mContext, handler);
			}
			
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "trips/" + schedule.getId() + "/driver_cancel", params, handler , basicRequest);
	}
	
	/**
	 * Sends the device position from gps and POSTs to trips/{id}/finish. The success dialog opens
	 * the result screen with the current schedule but does not finish this activity.
	 */
	public void endRide(){
		RequestParams params = new RequestParams();
		params.put("latitude", gps.getLatitude());
		params.put("longitude", gps.getLongitude());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				String message = getResources().getString(R.string.driver_suc_end_drive);
				
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,message,"OK",true){

					@Override
					public void confrim() {
						Intent in = new Intent();
						in.putExtra("schedule", schedule);
						goToScheduleResult(mContext,in);
					}};
					
					showAlertDialog(mContext, handler);
			}
				
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String message = getResources().getString(R.string.fail_start_trip);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,message,"OK",true);
				showAlertDialog(mContext, handler);
			}
			
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "trips/" + schedule.getId() + "/finish", params, handler , basicRequest);
	}
	
	/**
	 * POSTs the device position to trips/{id}/pickup. Confirming the success dialog reloads the
	 * trip and reapplies the layout.
	 */
	public void pickup(){
		
		RequestParams params = new RequestParams();
		params.put("latitude", gps.getLatitude());
		params.put("longitude", gps.getLongitude());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				
				String message = getResources().getString(R.string.driver_suc_pickup_start);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,message,"OK",true){

					@Override
					public void confrim() {
						// statusSetting runs on whatever status schedule holds at this moment;
						// once the reloaded row reaches setData, showData calls statusSetting
						// again with the server's status.
						loadDetail();
						statusSetting();
						
					}};
				
				showAlertDialog(mContext, handler);
			}
				
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String message = getResources().getString(R.string.fail_start_trip);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,message,"OK",true);
				showAlertDialog(mContext, handler);
			}
			
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "trips/" + schedule.getId() + "/pickup", params, handler , basicRequest);
	}
	
	/**
	 * Same flow as pickup, but POSTs to trips/{id}/start.
	 */
	public void startRide(){
		
		RequestParams params = new RequestParams();
		params.put("latitude", gps.getLatitude());
		params.put("longitude", gps.getLongitude());
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				
				String message = getResources().getString(R.string.driver_suc_start_drive);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,message,"OK",true){

					@Override
					public void confrim() {
						loadDetail();
						statusSetting();
						
					}};
				
				showAlertDialog(mContext, handler);
			}
				
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String message = getResources().getString(R.string.fail_start_trip);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,message,"OK",true);
				showAlertDialog(mContext, handler);
			}
			
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "trips/" + schedule.getId() + "/start", params, handler , basicRequest);
	}
	
	/**
	 * Asks for confirmation with a message that fits the current status. For ARRIVED or an unknown
	 * status the message stays null, and confirming does nothing.
	 */
	@Override
	public void onClickBottomBtn(View v){
		String buttonYes = getResources().getString(R.string.modal_yes);
		String buttonNo = getResources().getString(R.string.modal_no);
		String message = null;
		
		switch(schedule.getStatus()){
		case ScheduleDriverEntity.TRIPSTATUS_PENDING:
			message = getResources().getString(R.string.driver_take_trip_accept);
			break;
		case ScheduleDriverEntity.TRIPSTATUS_ASSIGNED:
			message = getResources().getString(R.string.driver_pickup_message);
			break;
		case ScheduleDriverEntity.TRIPSTATUS_PICKUP:
			message = getResources().getString(R.string.driver_start_drive_message);
			break;
		case ScheduleDriverEntity.TRIPSTATUS_DRIVING:
			message = getResources().getString(R.string.driver_end_drive_message);
			break;
		default:
			break;
		
		}
		
		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK_CANCEL,message,buttonYes,buttonNo,true,true){

			@Override
			public void confrim() {
				
				// Status is read again at confirm time, not taken from when the dialog was built:
				// PENDING accepts, ASSIGNED picks up, PICKUP starts the ride, DRIVING ends it.
				switch(schedule.getStatus()){
				case ScheduleDriverEntity.TRIPSTATUS_PENDING:
					accept(schedule.getId());
					break;
				case ScheduleDriverEntity.TRIPSTATUS_ASSIGNED:
					pickup();
					break;
				case ScheduleDriverEntity.TRIPSTATUS_PICKUP:
					startRide();
					break;
				case ScheduleDriverEntity.TRIPSTATUS_DRIVING:
					endRide();
					break;
				default:
					break;
				
				}
				
			}
			
		};
		
		showAlertDialog(mContext,handler);
	}
	
	



	/**
	 * Draws only on a NO_ERROR result and always uses the first route line. A null or failed
	 * result leaves the map as it was.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
        	
        	Log.i("driving route", "driving");
    		
    		 // route, routeOverlay and nodeIndex keep only the latest search; each overlay drawn
    		 // earlier stays on the map.
    		 nodeIndex = -1;
             
           route = result.getRouteLines().get(0);
           DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            
            // Fits the camera to the whole route, from the pickup marker to the destination
            // marker.
            overlay.zoomToSpan();
        }
    }	
    /**
     * Replaces the overlay's start and end markers with the app's pickup and final-destination
     * icons while useDefaultIcon is true.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay{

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
	 * Written by onGetDrivingRouteResult on each successful search.
	 */
	RouteLine route = null;
    OverlayManager routeOverlay = null;
    boolean useDefaultIcon = true;
   
	int nodeIndex = -1;
	
    @Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
    	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        }
    }

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        }
	}
	
	
	
	/**
	 * Takes a pending trip for this driver by POSTing an empty body to
	 * drivers/catch_trip/{tripId}. Confirming the success dialog reloads the trip, reapplies the
	 * layout and then opens the schedule list.
	 */
	@Override
	public void accept(long tripId){
	
		RequestParams params = new RequestParams();
		
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				
				String message = getResources().getString(R.string.driver_suc_accept);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK,message,"OK",true){

					@Override
					public void confrim() {
						loadDetail();
						statusSetting();
						goToSchedule(mContext);
						
					}};
				
				showAlertDialog(mContext, handler);
			}
				
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String message = getResources().getString(R.string.fail_start_trip);
				AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK,message,"OK",true);
				showAlertDialog(mContext, handler);
			}
			
		};
		
		boolean basicRequest = false;
		EasiwayRestUsage.getInstance().post(this, "drivers/catch_trip/" + tripId, params, handler , basicRequest);
		
	}
		
	
	/**
	 * Sets the map container's bottom padding to one or two bottom-button heights. With h = 48.5
	 * px, up gives (int) 97.0 = 97 and down gives (int) 48.5 = 48, because the cast truncates.
	 */
	public void bottomPaddingUp(boolean up){
		
		// getDimension returns pixels already scaled for the screen density, so no further
		// conversion is needed.
		float h = getResources().getDimension(R.dimen.bottom_btn_height);
		
		if(up){
			RelativeLayout r = (RelativeLayout) findViewById(R.id.mapContainer);
			r.setPadding(r.getPaddingLeft(), r.getPaddingTop(), r.getPaddingRight(), (int)(2*h));
			r.requestLayout();
		}else{
			RelativeLayout r = (RelativeLayout) findViewById(R.id.mapContainer);
			r.setPadding(r.getPaddingLeft(), r.getPaddingTop(), r.getPaddingRight(), (int)(h));
			r.requestLayout();
		}
	}

	/**
	 * POSTs the literal latitude and longitude strings below, with a fixed gps_id, to gps/log. It
	 * goes through the activity held in Utils.activityContext, not through this one.
	 */
	public void sendSpecificGPS(){

	Log.i("send gps","send gps");

	String stringLatitude = "22.5128978";
	String stringLongitude = "113.9097302";
	Log.i(TAG,"lat:"+stringLatitude+",lon:"+stringLongitude);

	JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("send gps in service",response.toString());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	};


	RequestParams params = new RequestParams();
	params.put("latitude", stringLatitude);
	params.put("longitude", stringLongitude);
	params.put("gps_id", "driver_aa");
	// In synchronous mode the handler's callbacks run on the thread that made the request instead
	// of being posted back to the main looper.
	handler.setUseSynchronousMode(true);

	boolean basicRequest = false;
	// The cast throws ClassCastException if Utils.activityContext is not a CommonActivity.
	CommonActivity commonActivity = (CommonActivity)Utils.activityContext;
	EasiwayRestUsage.getInstance().post(commonActivity, "gps/log", params, handler, basicRequest);
}
}
