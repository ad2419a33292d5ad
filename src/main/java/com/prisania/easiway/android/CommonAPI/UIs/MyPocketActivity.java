/*
 * Shows a driver's earnings for one month, one list row per week, and lets the arrows step month
 * by month. onCreate sets the month label and the list, then requests the month. Each arrow tap
 * moves the shared calendar, replaces targetDate, relabels the screen and requests again. Replies
 * go through dataLoad into insertWeeks, which refills the adapter. Tapping a week row opens the
 * detail screen with that week's start and a title built from the shown month and the week's days,
 * while targetDate also tells each reply whether its month is still the one on screen.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prisania.easiway.android.CommonAPI.Adapter.PocketEntity;
import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.TouchAreaExpand;
import com.prisania.easiway.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPocketActivity extends CommonActivity {

	private String TAG = "MyPocketActivity";
	/**
	 * Month currently shown; each arrow tap replaces it with a new Date from calendar, so requests
	 * compare it by reference to tell whether their month is still current.
	 */
	private Date targetDate;
	private Calendar calendar;
	private ArrayList<PocketEntity> pockets = new ArrayList<PocketEntity>();
	private PocketMonthArrayAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the driver user type is already in place when the base
		// class's onCreate runs.
		userType = USER_TYPE.DRIVER;
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.common_my_pocket_activity);
	    setNavbar();
	    
	    // set date
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy, MMM");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	    // calendar does its month arithmetic in UTC+8, the zone every label is formatted in, so a
	    // step of one month moves the label by one month.
	    calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	    targetDate = calendar.getTime();
	    setTargetDate(dateFormat.format(targetDate));
	    
	    // set content
	    pockets = new ArrayList<PocketEntity>();
	    ListView list = (ListView)findViewById(R.id.table);
	    // The adapter copies the list it is given, empty here, into its own list; later rows
	    // arrive through adapter.addItem, so changing pockets does not change what is shown.
	    adapter = new PocketMonthArrayAdapter(this, R.layout.pocket_month_view, pockets);
	    list.setAdapter(adapter);
	    
	    // request pocket
	    requestPocketMonthly();
	}
	
	private void setArrowTouchAreaExpand()
	{
		ImageButton leftArrow = (ImageButton)findViewById(R.id.leftArrow);
	    ImageButton rightArrow = (ImageButton)findViewById(R.id.rightArrow);
	    TouchAreaExpand.expandTouchArea(leftArrow, 50);
	    TouchAreaExpand.expandTouchArea(rightArrow, 50);
	}
	
	private void setTargetDate(String date)
	{	
		TextView dateText = (TextView)findViewById(R.id.date);
        dateText.setText(date);
	}
	
	private void setNavbar()
	{
		super.setNavBar();
		setNavTitle(R.string.my_pocket_navbar_text);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		setNavBarImgBtnLeft(R.drawable.nav_menu_btn);
	}
	
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		Intent intent = new Intent();
		intent.putExtra("from", this.getClass().getName());
		goToMenu(this, intent);
	    toLeft();
	}
	
	private void requestPocketMonthly()
    {
		// This object overload only runs when the body is a JSON object, which is expected to
		// carry "total" and "weeks". An answer for a month no longer shown is dropped.
		final Date requested = targetDate;
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	Log.i("load pocket m", response.toString());
            	// calendar.getTime() returns a new Date on every arrow tap, so even a reply for
            	// the same month can be dropped: stepping left and then right creates a new
            	// targetDate, and the first request's reply is ignored.
            	if (requested == targetDate)
            		dataLoad(response);
			}
			@Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// the month shown then has no data, rather than the previous month's
				if (requested == targetDate) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					((TextView)findViewById(R.id.totalFare)).setText("");
				}
	    		// The alert is shown even when the failed request belongs to a month no longer on
	    		// screen.
	    		AlertDialogHandler handler = new AlertDialogHandler(AlertDialogHandler.ALERT_TPYE.NOTITLE_OK, getResources().getString(R.string.fail_data_load), "OK", true);
	    	    showAlertDialog(mContext, handler);
			}
		};
		
		// The server receives the month as "yyyy-MM" in UTC+8, the same zone as the label, so the
		// request names the month that is shown.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Log.i("data", dateFormat.format(targetDate));
		RequestParams params = new RequestParams();
		params.put("date", dateFormat.format(targetDate));
		EasiwayRestUsage.getInstance().get(this, "drivers/me/pocket/monthly", params ,handler);
    }
	
	private void dataLoad(JSONObject res)
	{
		// Any exception stops the rest of this method: if reading total throws, weeks are not
		// loaded and the list keeps its previous rows.
		TextView totalFare = (TextView)findViewById(R.id.totalFare);
		try
		{
			if (checkResponse(res, "total"))
				totalFare.setText(res.getString("total")+" RMB");
			if (checkResponse(res, "weeks"))
				this.insertWeeks(res.getJSONArray("weeks"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void insertWeeks(JSONArray resRecords)
	{
		// Each reply replaces the whole list rather than adding to it.
		adapter.clear();
		
		int count = resRecords.length();
		for (int i=0; i<resRecords.length(); i++)
		{
			JSONObject row;
			try
			{
				row = resRecords.getJSONObject(i);
				// The 'Z' is a literal in the pattern, so the UTC zone set next is what makes
				// these times read as UTC; without it they would be read in the device's zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Rows for which checkResponse fails on total, start or end are left out without
				// an error.
				if (checkResponse(row, "total") && checkResponse(row, "start") && checkResponse(row, "end"))
				{
					Date s = dateFormat.parse(row.getString("start"));
					Date e = dateFormat.parse(row.getString("end"));
					PocketEntity p = new PocketEntity(s, e, row.getString("total"));
					Date now = new Date();
					// The comparisons are strict, so the current instant falling exactly on a
					// week's start or end does not mark that week as this week.
					if (now.after(s) && now.before(e))
						p.setThisWeek(true);
					adapter.addItem(p);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// One redraw after all rows are in, instead of one per row.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Arrow events
	 */
	
	@Override
	public void onClickLeftArrow(View v)
	{
		super.onClickLeftArrow(v);
		// Calendar.add carries into the year, so stepping back from January gives December of the
		// year before.
		calendar.add(Calendar.MONTH, -1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy, MMM");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		targetDate = calendar.getTime();
		setTargetDate(dateFormat.format(targetDate));
		requestPocketMonthly();
	}
	
	@Override
	public void onClickRightArrow(View v)
	{
		super.onClickRightArrow(v);
		calendar.add(Calendar.MONTH, 1);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy, MMM");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		targetDate = calendar.getTime();
		setTargetDate(dateFormat.format(targetDate));
		requestPocketMonthly();
	}

    /**
     * Keeps its own list and overrides getCount, getItem and clear to use it, so the list held by
     * ArrayAdapter itself stays as it was passed in and is not what is displayed.
     */
    private class PocketMonthArrayAdapter extends ArrayAdapter<PocketEntity>{
        List<PocketEntity> pockets = new ArrayList<PocketEntity>();
        
        Context tContext = null;
        
        public PocketMonthArrayAdapter(Context context, int textViewResourceId, List<PocketEntity> objects) {
            super(context, textViewResourceId, objects);
            
            this.tContext = context;
            
            this.pockets.addAll(objects);
        }
        
        @Override
        public int getCount() {
            return this.pockets.size();
        }

        @Override
        public PocketEntity getItem(int position) {
            return this.pockets.get(position);
        }
        
        public void addItem(PocketEntity p)
        {
        	this.pockets.add(p);
        }
        
        @Override
        public void clear()
        {
        	this.pockets.clear();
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
            // Recycled row views are reused; the click listener is set again on every bind so it
            // always refers to this position's pocket.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pocket_month_view, parent, false);
            }
            
            final PocketEntity pocket = getItem(position);
            
            v.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy, MMM");
                    monthFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                    dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    
                    // start is the week's start as UTC+8 local time with "+08:00" appended, so the
                    // detail screen receives a timestamp carrying its offset.
                    intent.putExtra("start", dateFormat.format(pocket.getStart())+"+08:00");
                    // The title uses the shown month rather than the week's own month, then the
                    // two-digit start and end days, so a week from day 28 to day 3 reads as the
                    // shown month's label followed by "28-03".
                    intent.putExtra("nav", monthFormat.format(targetDate) + " " + dayFormat.format(pocket.getStart())+"-"+dayFormat.format(pocket.getEnd()));
                    
                    Log.i("pass d", dateFormat.format(pocket.getStart())+"+08:00");
                    Log.i("pass n", monthFormat.format(targetDate) + " " + dayFormat.format(pocket.getStart())+"-"+dayFormat.format(pocket.getEnd()));
                    
                    goToMyPocketDetail(mContext, intent);
                }
            });
            
            TextView day = (TextView)v.findViewById(R.id.day);
            TextView fare = (TextView)v.findViewById(R.id.fare);
            TextView state = (TextView)v.findViewById(R.id.state);
            
            // Days are formatted in UTC+8, so a start stored as 16:00 UTC shows as the following
            // day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            day.setText(dateFormat.format(pocket.getStart())+"-"+dateFormat.format(pocket.getEnd()));
            fare.setText(pocket.getFare()+" RMB");
            // state is also reset for weeks that are not current, because a recycled row may still
            // show "This week" from its last bind.
            if (pocket.isThisWeek())
            	state.setText("This week");
            else
            	state.setText("");
            return v;
        }
        
    }
}
