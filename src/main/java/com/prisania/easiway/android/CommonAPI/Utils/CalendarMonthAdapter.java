/*
 * Supplies the cells of a month grid laid out as six rows of seven days, with Sunday in the first
 * column. The shared Calendar is kept on the first of the shown month; recalculate derives the
 * offset and length of the month, resetDayNumbers rebuilds all 42 cells from them, and
 * requestEvent asks the server for that month's schedules. When the response arrives, the matching
 * days are flagged and the grid is redrawn. Selection is held as a cell position and is cleared on
 * every month change.
 */
package com.prisania.easiway.android.CommonAPI.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.prisania.easiway.android.CommonAPI.Networking.EasiwayRestUsage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarMonthAdapter extends BaseAdapter {

	public static final String TAG = "CalendarMonthAdapter";

    public static int oddColor = Color.rgb(225, 225, 225);
    public static int headColor = Color.rgb(12, 32, 158);

    /**
     * Position of the clicked cell, or -1 when nothing is selected; getView compares each position
     * with it.
     */
    private int selectedPosition = -1;
    /**
     * firstDay is the column of the first of the month (0 for Sunday), lastDay is the month's
     * length; startDay and mStartDay hold the locale's week-start values.
     */
    int firstDay, startDay, lastDay, mStartDay;
    int curYear, curMonth;
    Calendar mCalendar;
    /**
     * Always 42 entries, matching getCount; day 0 marks a blank cell before or after the month.
     */
    private MonthItem[] items;
    Context mContext;
    /**
     * Day-of-month numbers from the last schedules response; null until the first response
     * arrives.
     */
    private int[] eventDay;

    public CalendarMonthAdapter(Context context) {
        mContext = context;
        init();
    }

    public CalendarMonthAdapter(Context context, AttributeSet attrs) {
        mContext = context;
        init();
    }

    /**
     * The cells must exist before requestEvent, whose handler writes into them, and
     * resetDayNumbers fills them once the offsets are known.
     */
    private void init() {
        items = new MonthItem[42];
        mCalendar = Calendar.getInstance();
        recalculate();
        requestEvent();
        resetDayNumbers();
    }

    public void recalculate() {
        // Pinning the date to the first gives the first day's weekday, and it also keeps later
        // month steps from being clamped, because adding a month from the 1st always lands on the
        // 1st.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        firstDay = getFirstDay(dayOfWeek);

        Log.d(TAG, "firstDay : " + firstDay);

        mStartDay = mCalendar.getFirstDayOfWeek();
        curYear = mCalendar.get(Calendar.YEAR);
        curMonth = mCalendar.get(Calendar.MONTH);

        lastDay = getMonthLastDay(curYear, curMonth);

        startDay = getFirstDayOfWeek();
    }

    public void setPreviousMonth() {
        // Steps back one month, recomputes the layout, rebuilds the cells and drops the selection,
        // since a position from the old month would point at a different day.
        mCalendar.add(Calendar.MONTH, -1);
        recalculate();
        requestEvent();
        resetDayNumbers();
        selectedPosition = -1;
    }

    public void setNextMonth() {
        mCalendar.add(Calendar.MONTH, 1);
        recalculate();
        resetDayNumbers();
        requestEvent();
        selectedPosition = -1;
    }

    public void resetDayNumbers() {
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // Cell i shows day (i + 1) - firstDay. For a month starting on Wednesday, firstDay is 3,
        // so cells 0 to 2 are blank and cell 3 is the 1st; for 31 days cell 33 is the 31st and
        // cell 34 becomes blank because 32 exceeds lastDay.
        for (int i = 0; i < 42; i++) {
            int dayNumber = (i + 1) - firstDay;
            if ((dayNumber < 1) || (dayNumber > lastDay)) {
                dayNumber = 0;
            }

            // highlight today
            if (curMonth == today.month
                    && curYear == today.year
                    && dayNumber == today.monthDay) {
                // New items are created every time, which also clears any event flags from the
                // previous month.
                items[i] = new MonthItem(dayNumber, true);
            } else {
                items[i] = new MonthItem(dayNumber, false);
            }
        }
    }

    /**
     * Maps Calendar.SUNDAY through SATURDAY (1 to 7) to columns 0 to 6; any other input gives 0.
     */
    private int getFirstDay(int dayOfWeek) {
        int result = 0;
        if (dayOfWeek == 1) {
            result = 0;
        } else if (dayOfWeek == 2) {
            result = 1;
        } else if (dayOfWeek == 3) {
            result = 2;
        } else if (dayOfWeek == 4) {
            result = 3;
        } else if (dayOfWeek == 5) {
            result = 4;
        } else if (dayOfWeek == 6) {
            result = 5;
        } else if (dayOfWeek == 7) {
            result = 6;
        }
        return result;
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    /**
     * Reads the cell at selectedPosition, so it is only meaningful after a cell has been selected.
     */
    public int getSelectedDay() {
        return ((MonthItem) getItem(selectedPosition)).getDay();
    }

    public int getNumColumns() {
        return 7;
    }

    private int countColumn = 7;

    boolean recreateItems = false;

    @Override
    public int getCount() {
        return 42;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MonthItemView itemView;

        if (convertView == null) {
            itemView = new MonthItemView(mContext);
        } else {
            itemView = (MonthItemView) convertView;
        }

        // Each cell is given a fixed height of 120 pixels and the full column width.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, 120);

        int line = position / countColumn;
        int column = position % countColumn;

        itemView.setItem(items[position]);

        itemView.setLayoutParams(params);
        itemView.setPadding(2, 2, 2, 2);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);

        // The selected cell gets background variant 1 and the white event marker; all others get
        // variant 0 and the green marker.
        if (position == getSelectedPosition()) {
            itemView.setBackground(1);
            itemView.setEventWhiteVisible();
        } else {
            itemView.setBackground(0);
            itemView.setEventGreenVisible();
        }

        itemView.setTodayVisible();

        return itemView;
    }

    // column index of the locale's first day of the week
    public static int getFirstDayOfWeek() {
        int startDay = Calendar.getInstance().getFirstDayOfWeek();
        if (startDay == Calendar.SATURDAY) {
            return 6;
        } else if (startDay == Calendar.MONDAY) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * month is zero-based as in Calendar, so the default branch is February: 2000 gives 29, 1900
     * gives 28 because it is divisible by 100 but not 400.
     */
    private int getMonthLastDay(int year, int month) {
        int day = 0;
        switch (month) {
            case 0: // 1
            case 2: // 3
            case 4: // 5
            case 6: // 7
            case 7: // 8
            case 9: // 10
            case 11: // 12
                day = 31;
                break;
            case 3: // 4
            case 5: // 6
            case 8: // 9
            case 10: // 11
                day = 30;
                break;
            default: // 2
                if (((year % 4 == 0) && !(year % 100 == 0))
                        || (year % 400 == 0)) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
        }
        return day;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void requestEvent(){
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The array is sized to the response, and any entry that fails to parse keeps its
                // default 0.
                eventDay= new int[response.length()];
                for (int i = 0; i < response.length(); i++) {
                    try{
                        JSONObject obj= response.getJSONObject(i);
                        String date=obj.getString("date");
                        String[]days=date.split("-");
                        // Keeps only the third dash-separated part of "date", so a value ending in
                        // "-15" yields day 15; year and month are taken as matching the shown
                        // month.
                        eventDay[i]= Integer.parseInt(days[2]);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                eventCheck();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i("res", String.valueOf(errorResponse));
            }

        };
        // SimpleDateFormat with "ZZ" formats in the device's default zone, so the result is the
        // local UTC offset such as "+0800", not the GMT zone of this Calendar.
        Calendar c= Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = c.getTime();
        DateFormat date = new SimpleDateFormat("ZZ");
        RequestParams params=new RequestParams();
        String cYear=Integer.toString(curYear);
        // Calendar.MONTH is zero-based, so March (2) is sent as "3".
        String cMon=Integer.toString(curMonth+1);
        String localTime = date.format(currentLocalTime);
        try {
            // URL-encoding turns the offset's "+" into "%2B", so the query string does not read it
            // as a space.
            EasiwayRestUsage.getInstance().getAbsoluteUrl(mContext, "users/my/month_schedules?year=" + cYear + "&month=" + cMon + "&timezone=" + URLEncoder.encode(localTime, "UTF-8"), params, handler);
        }catch (Exception e){
            
        }
        }


    /**
     * Flags every cell whose day equals any event day, then asks the grid to redraw so the markers
     * appear.
     */
    private void eventCheck(){
        for(int i=0 ;i<eventDay.length;i++){
            for (int j=0;j<items.length;j++){
                if(items[j].getDay()==eventDay[i]){
                    items[j].setHasEvent(true);
                }
            }
        }
        notifyDataSetChanged();
    }
}
