/*
 * Shows the details of one trip to a user who is not a client. The trip passed in the launching
 * intent supplies the id, a GET to trips/<id> fetches its fields, and the reply is copied into
 * that same object before the views are filled from it. Control runs onCreate, then loadDetail,
 * then on a successful reply setData followed by showData. A failed reply shows an alert and
 * leaves the views unfilled. The bottom button returns to the schedule screen.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleDriverEntity;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

public class ScheduleResultActivity extends CommonActivity{

	/**
	 * Log tag for the duration trace written in showData.
	 */
	private String TAG = "ScheduleResultActivity";
	
	
	/*-----------------------------
	 *             VAR
	 * ----------------------------*/
	public ScheduleDriverEntity schedule;
	
	
	/*-----------------------------
	 *             Life
	 * ----------------------------*/
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	// Client users get no layout, nav bar or request from this class; only the work in the
    	// parent onCreate runs for them.
    	if(!isClient()){
    		setContentView(R.layout.common_schedule_result_activity);
    		// The intent must carry this extra under "schedule", because loadDetail reads its id
    		// right away to build the request path.
    		schedule = (ScheduleDriverEntity)getIntent().getSerializableExtra("schedule");
    		setNavBar();
    		loadDetail();
    	}
    }
    
    
    /*-----------------------------
	 *            Show Data
	 * ----------------------------*/
    private void showData(){
    	// Called only after setData, so the dates, addresses, fare and name come from the server
    	// reply where it held them.
    	TextView departureDate = (TextView)findViewById(R.id.departureDate);
    	TextView ridingTime = (TextView)findViewById(R.id.ridingTime);
    	TextView timeDuration = (TextView)findViewById(R.id.timeDuration);
    	TextView pickUpLocation = (TextView)findViewById(R.id.pickUpLocation);
    	TextView destination = (TextView)findViewById(R.id.destination);
    	TextView fare = (TextView)findViewById(R.id.fare);
    	TextView customerName = (TextView)findViewById(R.id.fareMember);
    	
    	TimeManager timeManager = new TimeManager();
    	departureDate.setText(timeManager.dateStr(schedule.getStarted_at()));
    	ridingTime.setText(String.format("%s-%s", timeManager.timeStr(schedule.getStarted_at()), timeManager.timeStr(schedule.getFinished_at())));
    	// A value above this constant is divided by 1000; the hour and minute maths below then
    	// reads the difference as seconds.
    	long finished_at = schedule.getFinished_at().getTime();
		if(finished_at > 14323466040L){
			finished_at = finished_at/1000;
		}

		long started_at = schedule.getStarted_at().getTime();
		if(started_at > 14323466040L){
			started_at = started_at/1000;
		}
		long duration = finished_at - started_at;
		Log.v(TAG, "started_at  : "+started_at);
		Log.v(TAG, "finished_at : "+finished_at);
		Log.v(TAG, "duration : "+duration);
		Log.v(TAG, "minute : "+duration/60);
		Log.v(TAG, "minute : "+(duration/60)%60);
		// Worked case: a duration of 5400 gives 5400/3600 = 1 hour and (5400/60)%60 = 90%60 = 30
		// minutes, shown as "1 Hrs 30 mins".
		int hour = (int) (duration/(60*60));
		int minute = (int) ((duration/60)%60);
		timeDuration.setText(String.format("%d Hrs %d mins", hour, minute));
    	pickUpLocation.setText(schedule.getFrom_address());
    	destination.setText(schedule.getTo_address());
    	fare.setText(String.valueOf(schedule.getPay_amount())+" RMB");
    	customerName.setText(schedule.getCustomer_name());
    }

    /*-----------------------------
	 *          Success Handler
	 * ----------------------------*/
	private void setData(JSONObject obj){
		// Server timestamps are read as UTC with milliseconds and a literal Z, for example
		// 2000-01-01T08:30:00.000Z.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		
		// A text field that is absent or JSON null is skipped. Any other missing key or a failed
		// parse here ends the whole block; setters that already ran keep their values and later
		// ones are skipped.
		try {
			if(obj.getDouble("start_latitude")!=Double.NaN) schedule.setStart_latitude(obj.getDouble("start_latitude"));
			if(obj.getDouble("start_longitude")!=Double.NaN) schedule.setStart_longitude(obj.getDouble("start_longitude"));
			if(obj.getDouble("finish_latitude")!=Double.NaN) schedule.setFinish_latitude(obj.getDouble("finish_latitude"));
			if(obj.getDouble("finish_longitude")!=Double.NaN) schedule.setFinish_longitude(obj.getDouble("finish_longitude"));;
			if(obj.getDouble("from_latitude")!=Double.NaN) schedule.setFrom_latitude(obj.getDouble("from_latitude"));
			if(obj.getDouble("from_longitude")!=Double.NaN) schedule.setFrom_longitude(obj.getDouble("from_longitude"));
			if(obj.isNull("from_address")==false) schedule.setFrom_address(obj.getString("from_address"));
			if(obj.getDouble("to_latitude")!=Double.NaN) schedule.setTo_latitude(obj.getDouble("to_latitude"));
			if(obj.getDouble("to_longitude")!=Double.NaN) schedule.setTo_longitude(obj.getDouble("to_longitude"));
			if(obj.isNull("to_address")==false) schedule.setTo_address(obj.getString("to_address"));
			// A nested User object, when present and not null, wins over the flat customer_name
			// and customer_phone fields, which are read only when User is absent or null.
			if(obj.isNull("User")==false){
				JSONObject user = obj.getJSONObject("User");
				if(user.isNull("name")==false) schedule.setCustomer_name(user.getString("name"));
				if(user.isNull("phone")==false) schedule.setCustomer_phone(user.getString("phone"));
			}else{
				if(obj.isNull("customer_name")==false) schedule.setCustomer_name(obj.getString("customer_name"));
				if(obj.isNull("customer_phone")==false) schedule.setCustomer_phone(obj.getString("customer_phone"));
			}
			// Unlike most fields, id has no null check, so a reply without it ends the block here.
			schedule.setId(obj.getLong("id"));
			if(obj.isNull("booked_at")==false) schedule.setBooked_at(dateFormat.parse(obj.getString("booked_at")));
			if(obj.isNull("from_name")==false) schedule.setFrom_name(obj.getString("from_name"));
			if(obj.isNull("to_name")==false) schedule.setTo_name(obj.getString("to_name"));
			// A started_at that fails to parse is swallowed by its own try, leaving the old start
			// time and letting the later fields still be read; finished_at below works the same
			// way.
			if(obj.isNull("started_at")==false){
				try{
					schedule.setStarted_at(dateFormat.parse(obj.getString("started_at")));	
				}catch(Exception e){
				}
				
			}
			if(obj.isNull("finished_at")==false){
				try{
					schedule.setFinished_at(dateFormat.parse(obj.getString("finished_at")));
				}catch(Exception e){
					
				}
			
			}
			// The amount is read as a string and parsed as a float, so a number or a numeric
			// string both work, while any other text ends the block.
			if(obj.isNull("pay_amount")==false) schedule.setPay_amount(Float.parseFloat(obj.getString("pay_amount")));
			// read, status and user_id are required; a missing key ends the block after everything
			// above is set.
			schedule.setRead(obj.getBoolean("read"));
			schedule.setStatus(obj.getInt("status"));
			schedule.setUser_id(obj.getInt("user_id"));
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    
    /*-----------------------------
	 *            Load
	 * ----------------------------*/
    private void loadDetail(){
    	// On success the reply is merged before showData runs, since showData only reads the
    	// schedule object.
    	JsonHttpResponseHandler res = new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, JSONObject response){
    			Log.i("load schedules", response.toString());
    			setData(response);
    			showData();
    		}
    		
    		@Override 
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
    			AlertDialogHandler alert = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, 
						getResources().getString(R.string.fail_data_load),
						"OK",
						true);
				showAlertDialog(mContext, alert);
			}
    	};
    	RequestParams params = new RequestParams();
    	EasiwayRestUsage.getInstance().get(this, "trips/"+schedule.getId(), params, res);
    }
    
	
	/*-----------------------------
	 *            Nav Bar
	 * ----------------------------*/
    public void setNavBar(){
		super.setNavBar();
		setNavTitle(R.string.schedule_result_navbar_text);
		displayNavImgBtn(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
	}
    
	
	/*-----------------------------
	 *            Bottom Bar
	 * ----------------------------*/
	public void onClickBottomBtn(View v){
		goToSchedule(this);
	}
}
