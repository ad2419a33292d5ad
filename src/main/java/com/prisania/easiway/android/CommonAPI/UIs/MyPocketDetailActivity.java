/*
 * Shows one week's trips for the driver, opened from a week row on the monthly screen. onCreate
 * reads the "nav" extra as the title and the "start" extra as the week start, then requests the
 * weekly data. The reply is a JSON array of groups, each holding a total and a trips array, and it
 * is flattened into one list of trip entities. The first trip of each group carries the group's
 * total and is flagged so the adapter gives it the second view type. Both the back key and the
 * left nav button leave through onBackPressed.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.PocketWeekEntityView;
import com.prisania.easiway.android.CustomerApp.EntityAdapter.ScheduleDriverEntity;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPocketDetailActivity extends CommonActivity {
	private String TAG = "MyPocketDetailActivity";
	private String navText;
	private PocketWeeklyAdapter pAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userType = USER_TYPE.DRIVER;
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_my_pocket_detail_activity);
	    
	    // Created empty and filled only by insertData, so the list shows nothing until the reply
	    // arrives.
	    pAdapter = new PocketWeeklyAdapter(this.mContext);
	     
	    // Read before setNavbar, which uses it as the title.
	    navText = getIntent().getStringExtra("nav");
	    
	    setNavbar();
	    ListView list = (ListView)findViewById(R.id.trips);
	    list.setAdapter(pAdapter);
	    
	    // The start string is sent exactly as received, including its "+08:00" suffix.
	    requestData(getIntent().getStringExtra("start"));
	}
	
	private void setNavbar()
	{
		super.setNavBar();
		setNavTitle(navText);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_btn_back);
	}
	
	private void requestData(String date)
	{
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            	Log.i("load pocket w", response.toString());
            	insertData(response);
			}
			@Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_data_load), "OK", true);
	    	    showAlertDialog(mContext, handler);
			}
		};
		
		RequestParams params = new RequestParams();
		Log.i("date", date);
		params.put("date", date);
		EasiwayRestUsage.getInstance().get(this, "drivers/me/pocket/weekly", params ,handler);
	}
	
	private void insertData(JSONArray res)
	{
		// Each reply is appended to the adapter without clearing it first.
		for (int i=0; i<res.length(); i++)
		{
			JSONObject row;
			try
			{
				row = res.getJSONObject(i);
				// getJSONArray throws when a group has no trips array, which skips that group; a
				// group with an empty array adds nothing, so its total is never shown.
				JSONArray trips = row.getJSONArray("trips");
				for (int m = 0; m<trips.length(); m++)
				{
					JSONObject trip = trips.getJSONObject(m);
					Log.i("trip", trip.toString());
					
					ScheduleDriverEntity tripEntity = new ScheduleDriverEntity();
					
					// Only the first trip of a group carries the total. A group with three trips
					// adds three items, and only the first returns view type 1.
					if (m == 0)
					{
					tripEntity.setPocket(true);
					tripEntity.setPocketTotal(row.getString("total"));
					}
					
					// The 'Z' is a literal in the pattern, so UTC is set to read these times as
					// UTC.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    
					// isNull is true for both a JSON null and a missing key, so either case leaves
					// that field unset on the entity.
					if(!trip.isNull("booked_at"))
						tripEntity.setBooked_at(dateFormat.parse(trip.getString("booked_at")));
					
					if(!trip.isNull("from_address"))
						tripEntity.setFrom_address(trip.getString("from_address"));
					
					if(!trip.isNull("to_address"))
						tripEntity.setTo_address(trip.getString("to_address"));
					
					if(!trip.isNull("customer_name"))
						tripEntity.setCustomer_name(trip.getString("customer_name"));
					
					// The amount is parsed from its string form; a non-numeric value throws before
					// addItem, so this trip and the rest of its group are dropped while the
					// earlier trips stay.
					if(!trip.isNull("pay_amount"))
						tripEntity.setPay_amount(Float.parseFloat(trip.getString("pay_amount")));
					
					pAdapter.addItem(tripEntity);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		pAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
	    // super.onBackPressed finishes the screen first, and toLeft runs after it.
	    super.onBackPressed();
	    this.toLeft();
	}
	
	
	public class PocketWeeklyAdapter extends BaseAdapter{
        List<ScheduleDriverEntity> tSchedules = new ArrayList<ScheduleDriverEntity>();
        Context tContext;
        
        public PocketWeeklyAdapter(Context context) {
            tContext = context;
        }
        
        public PocketWeeklyAdapter(List<ScheduleDriverEntity> schedules, Context context) {
            tContext = context;
            tSchedules.addAll(schedules);
        }
        
        public void addItem(ScheduleDriverEntity schedule)
        {
        	tSchedules.add(schedule);
        }
        
        public void clear()
        {
        	tSchedules.clear();
        }
        
        @Override
        public int getViewTypeCount() {
            // Must be greater than every value getItemViewType returns, which here is 0 or 1.
            return 2;
        }                  

        @Override
        public int getItemViewType(int position) {
            return tSchedules.get(position).isPocket() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return tSchedules.size();
        }

        @Override
        public ScheduleDriverEntity getItem(int position) {
            return tSchedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PocketWeekEntityView pocketWeekEntityView;
            // A row view cannot be given another entry, so each position gets a new row view
            // built from its own item.
            pocketWeekEntityView = new PocketWeekEntityView(tContext, tSchedules.get(position));
            return pocketWeekEntityView;
        }
    }
}
