/*
 * Lets the customer pick a reservation day on a month calendar and a time on a TimePicker, then
 * returns them to the caller. The calendar adapter owns the shown month. setMonthText copies its
 * year and zero-based month into curYear and curMonth and clears selDay, and a day tap records the
 * day again. The bottom button builds a date string from these fields and the picker, and reads it
 * as GMT+8 time. A time in the past brings up an alert, while a future one is returned with
 * RESULT_OK.
 */
package com.prisania.easiway.android.CustomerApp.View;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisania.easiway.android.CommonAPI.UIs.CommonActivity;
import com.prisania.easiway.android.CommonAPI.Utils.AlertDialogHandler;
import com.prisania.easiway.android.CommonAPI.Utils.CalendarMonthAdapter;
import com.prisania.easiway.android.CommonAPI.Utils.CalendarMonthView;
import com.prisania.easiway.android.CommonAPI.Utils.MonthItem;
import com.prisania.easiway.android.CommonAPI.Utils.OnDataSelectionListener;
import com.prisania.easiway.android.R;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReservationDatePickingActivityCustomer extends CommonActivity {
	
	//calendar related variables
	CalendarMonthView monthView;
	CalendarMonthAdapter monthViewAdapter;
	TextView monthText;
	int curYear;
	/**
	 * Zero-based, as the adapter gives it: 0 is January. It is sent as curMonth+1.
	 */
	int curMonth;
	Locale currentLocale;
	

    private String TAG = "reservationdatepicking";
    
    /**
     * -1 means no day picked. The bottom button then shows the no_pick_date alert instead of
     * returning.
     */
    int selDay=-1;
	
    /*
     * Android base functions - Start
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_reservation_date_picking_activity);

		// Stored once at startup. getLocalMonth uses the default locale from DateFormatSymbols,
		// not this value.
		currentLocale = getResources().getConfiguration().locale;
		
		setNavbar();
		
		setCalendar();
		set_timepicker_text_colour();
	}
	/*
     * Android base functions - End
     */
	private void set_timepicker_text_colour(){
		
		// The hour, minute and AM/PM wheels are looked up by the platform's internal id names,
		// because TimePicker does not expose them.
		Resources system =  Resources.getSystem();
		TimePicker time_picker = (TimePicker) findViewById(R.id.timepicker);
		int hour_numberpicker_id = system.getIdentifier("hour","id","android");
		int minute_numberpicker_id = system.getIdentifier("minute","id","android");
		int ampm_numberpicker_id = system.getIdentifier("amPm","id","android");
		
		NumberPicker hour_numberpicker = (NumberPicker) time_picker.findViewById(hour_numberpicker_id);
		NumberPicker minute_numberpicker = (NumberPicker) time_picker.findViewById(minute_numberpicker_id);
		NumberPicker ampm_numberpicker = (NumberPicker) time_picker.findViewById(ampm_numberpicker_id);
		
		set_numberpicker_text_colour(hour_numberpicker);
		set_numberpicker_text_colour(minute_numberpicker);
		set_numberpicker_text_colour(ampm_numberpicker);
	}	

	private void set_numberpicker_text_colour(NumberPicker number_picker){
		// Each child is handled as the wheel's EditText, and the private selector paint is
		// recoloured on every pass. If the field is missing or not accessible, the exception is
		// swallowed and the default colour stays.
		final int count = number_picker.getChildCount();
		final int color = getResources().getColor(R.color.input_field_title_text);
		
		for(int i = 0; i < count; i++){
			View child = number_picker.getChildAt(i);
			 
			try {
				Field wheelpaint_field = number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
				wheelpaint_field.setAccessible(true);
				
				((Paint)wheelpaint_field.get(number_picker)).setColor(color);
				((EditText)child).setTextColor(color);
				// invalidate makes the wheel redraw with the new paint colour.
				number_picker.invalidate();
			
			}catch (NoSuchFieldException e) {
			  } catch (IllegalAccessException e) {
			  } catch (IllegalArgumentException e) {
			  }
			
			}
	}
	
	private void setNavbar(){
		super.setNavBar();
		setNavTitle(R.string.reservation_schedule);
		displayNavImgBtnLeft(DISPLAY.SHOW);
		displayNavImgBtnRight(DISPLAY.HIDE);
		displayNavTextBtn(DISPLAY.HIDE);
		// Starts with no day picked, before setCalendar runs.
		selDay=-1;
		setNavBarImgBtnLeft(R.drawable.nav_btn_close);
	}
	
	private  void setTimePicker()
	{
		TimePicker picker=(TimePicker)findViewById(R.id.timepicker);
	}
	private void setCalendar(){
		// monthView here is a local variable, so the field of the same name is never assigned.
		CalendarMonthView monthView = (CalendarMonthView)findViewById(R.id.calendarView);
		monthViewAdapter = new CalendarMonthAdapter(this);
		monthView.setAdapter(monthViewAdapter);
		monthText = (TextView)findViewById(R.id.monthText);
		setMonthText();
		
		ImageButton monthPrevious = (ImageButton)findViewById(R.id.monthPrevious);
		//set previous button listener
		monthPrevious.setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						// The adapter moves its own month. notifyDataSetChanged redraws the grid,
						// and setMonthText syncs curYear and curMonth and clears the picked day.
						monthViewAdapter.setPreviousMonth();
						monthViewAdapter.notifyDataSetChanged();
						setMonthText();
					}
				}
				);
		
		ImageButton monthNext = (ImageButton)findViewById(R.id.monthNext);
		//set next button listener
		monthNext.setOnClickListener(
				new View.OnClickListener() {
					
					public void onClick(View v) {
						monthViewAdapter.setNextMonth();
						monthViewAdapter.notifyDataSetChanged();
						setMonthText();
					}
				}
				);
		
		monthView.setOnDataSelectionListener(new OnDataSelectionListener() {
			
			public void onDataSelected(AdapterView parent, View v, int position, long id) {
				// The day comes from the tapped cell. Year and month are reread from the adapter,
				// so they always match the month shown.
				MonthItem curItem = (MonthItem)monthViewAdapter.getItem(position);
				int day = curItem.getDay();
				selDay = day;
				int month=monthViewAdapter.getCurMonth();
				curMonth=month;
				int year=monthViewAdapter.getCurYear();
				curYear=year;
				Log.i(TAG,"YMD:"+day + ","+ month +"," + year);
			}
		});
		
	}

	private void setMonthText() {
		// A new month shows no picked day, so the day picked in another month is dropped too.
		selDay = -1;
		curYear = monthViewAdapter.getCurYear();
		curMonth = monthViewAdapter.getCurMonth();
		monthText.setText(curYear + " " + getLocalMonth(curMonth+1));
	}
	/*
	* For different local
	*/ 
	public String getLocalMonth(int month) {
		    // Expects a one-based month. For example, setMonthText passes curMonth 0 plus 1, and
		    // index 0 gives January.
		    return new DateFormatSymbols().getMonths()[month-1];
	}

	@Override
	public void onClickBottomBtn(View v) {
		// Tapping the bottom button before picking a day, or after changing month, only shows an
		// alert.
		if(selDay == -1){
			AlertDialogHandler handler = new AlertDialogHandler(
					AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(
							R.string.no_pick_date), "OK", true);

			showAlertDialog(mContext, handler);
		}
		else
			{
				Intent i = getIntent();
				TimePicker tPick = (TimePicker)findViewById(R.id.timepicker);
				Bundle b = new Bundle();
				b.putString("result","SUCESS");
				b.putInt("select_year", curYear);
				// The month is sent one-based, so the caller gets 1 to 12.
				b.putInt("select_month", curMonth+1);
				b.putInt("select_day",selDay);
				b.putInt("select_hour",tPick.getCurrentHour());
				b.putInt("select_min",tPick.getCurrentMinute());
				b.putInt("select_day",selDay);
				
				String dateText = curYear + "/"
				+ (curMonth+1) + "/"
				+ selDay + "/"
				+ tPick.getCurrentHour() + ":"
				+ tPick.getCurrentMinute() ;
				
				b.putString("select_date",dateText );
	
				// Single-digit parts still parse. A text ending "/3/5/9:7" reads as month 3, day
				// 5, 09:07, because each numeric field takes whatever digits come before the next
				// separator.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd/HH:mm");
				// The picked wall-clock time is read as GMT+8, whatever the device's own zone is.
				formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				
				Date utilDate = null;
				try {
					utilDate = formatter.parse(dateText);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Date date = new Date();
				// The picked instant is compared with now. If it lies in the past, the past_time
				// alert is shown and the activity stays open.
				if(  date.getTime() - utilDate.getTime() > 0)
				{
					AlertDialogHandler handler = new AlertDialogHandler(
							AlertDialogHandler.ALERT_TPYE.NOTITLE_LOGO_OK, getResources().getString(
									R.string.past_time), "OK", true);

					showAlertDialog(mContext, handler);
				}
				else
				{
					i.putExtras(b);
					setResult(Activity.RESULT_OK,i);
					finish();
					overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
				}
			}
	}

	
	public boolean dateValidation(){
		
		return false;
	}
	@Override
	public void onNavBarLeftBtnPressed(View v) {
		// Leaves without setting a result, using the same slide-down animation as a successful
		// pick.
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_there, R.anim.activity_push_out_down);
		
	}
}
