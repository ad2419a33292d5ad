/*
 * Formats dates as display text and request strings, always in the fixed GMT+8:00 zone with a
 * locale built once in the constructor, so one instant gives the same text whatever the device
 * zone is. Each method makes its own formatter, so the calls share no formatter state.
 */
package com.prisania.easiway.android.CommonAPI.UIs;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeManager extends CommonActivity{
	
	private static final String TAG = "TimeManager";
	Locale locale;

	public TimeManager() {
		// The language and country come from the values returned for SYS_LANG and SYS_COUNTRY.
		locale = new Locale(getSystemPropertyValue(SYS_LANG), getSystemPropertyValue(SYS_COUNTRY));
	}
	public Date currentDate(){
		return new Date();
	}
	
	public String currentDateStr(){
    	SimpleDateFormat sdf = new SimpleDateFormat("MMMM d. EE", locale);
    	
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	String dateStr = sdf.format(currentDate());
    	// Month and day names are upper-cased, so the text reads like "MARCH 5. TUE" in an English
    	// locale.
    	return dateStr.toUpperCase();
    }
	
	public Date getDate(Long timestamp){
		Log.v(TAG, "timestamp: " + timestamp);
		// The timestamp is taken as seconds: 1 becomes 1000 ms.
		return new Date(timestamp*1000);
	}
	
	public String dateStr(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d. EE", locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String dateStr = sdf.format(date);
		return dateStr.toUpperCase();
	}
	
	public String timeStr(Date date){
    	SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", locale);
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	String dateStr = sdf.format(date);
    	return dateStr.toUpperCase();
    }
    public Integer getYear(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("y", locale);
		
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String dateStr = sdf.format(date);
		// Formatting with "y" gives the full year digits, which are parsed back as a number.
		return Integer.valueOf(dateStr);
	}
	public String getMonth(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM", locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String dateStr = sdf.format(date);
		return dateStr.toUpperCase();
	}
	
	public Integer getDay(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("d", locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String dateStr = sdf.format(date);
		return Integer.valueOf(dateStr);
	}

	public String getTime(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return sdf.format(date);
	}
	
	public String getStartTime(Date date){
		// The time part is literal text, so any instant gives midnight of its GMT+8 day;
		// getEndTime gives 23:59:59 the same way.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return sdf.format(date);
	}
	
	public String getEndTime(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'23:59:59", locale);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return sdf.format(date);
	}
}
